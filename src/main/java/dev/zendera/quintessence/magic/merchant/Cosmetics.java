package dev.zendera.quintessence.magic.merchant;

import dev.zendera.quintessence.magic.necro.NecroStage;
import dev.zendera.quintessence.magic.path.Hybrid;
import dev.zendera.quintessence.magic.path.Paths;
import dev.zendera.quintessence.magic.progress.Progression;
import dev.zendera.quintessence.registry.QAttachments;

import java.util.List;
import java.util.Optional;

import net.minecraft.world.entity.player.Player;

/**
 * The catalogue of spell themes and the rules for which ones a player has unlocked.
 */
public final class Cosmetics {
    /** Themes unlocked through cosmetics, written as {@code theme:<id>}. */
    public static final List<String> THEMES = List.of("dusk", "verdant", "rose", "gilded");

    private Cosmetics() {
    }

    /** The cosmetic id that unlocks {@code themeId}. */
    public static String theme(String themeId) {
        return "theme:" + themeId;
    }

    /**
     * Whether {@code themeId} is locked for this player. {@code gravewax} needs
     * necromancy stage 2, hybrid themes need the hybrid's path mark, and the
     * themes in {@link #THEMES} need their cosmetic. Any other theme is open.
     */
    public static boolean locked(Player player, String themeId) {
        // gravewax is tested first, so only the necromancy stage decides it, whatever else lists
        // it.
        if (themeId.equals("gravewax")) {
            return NecroStage.of(player) < 2;
        }
        Optional<Hybrid> hybrid = Hybrid.byTheme(themeId);
        if (hybrid.isPresent()) {
            // A player without path data is locked out of every hybrid theme. The hasData test
            // comes first, so Paths.of is only reached when the attachment exists.
            return !player.hasData(QAttachments.PATHS)
                    || !Paths.of(player).hasMark(hybrid.get().mark());
        }
        // A theme that is not gravewax, not a hybrid theme and not in THEMES is never locked.
        return THEMES.contains(themeId)
                && !Progression.of(player).hasCosmetic(theme(themeId));
    }

    /** Every theme's cosmetic id. */
    public static List<String> all() {
        return THEMES.stream().map(Cosmetics::theme).toList();
    }
}

/*
 * Shares a grimoire slot as a chat line. share checks the config switch and a per-player cooldown,
 * then reads the slot. It compiles the drawing with Casting.compile, and only then encodes it
 * through SpellShare. The resulting line's link shows the compiled details on hover and copies the
 * code on click. A static map holds each player's last successful share tick, which forget and
 * reset clear. A failure returns a Fail reason with an empty line and code, and never starts the
 * cooldown.
 */
package dev.zendera.quintessence.magic.spells;

import dev.zendera.quintessence.core.QConfig;
import dev.zendera.quintessence.magic.pentagram.SpellMatrix;
import dev.zendera.quintessence.registry.QAttachments;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.network.chat.ClickEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.HoverEvent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;

/**
 * Shareable spell codes. Exports the exact drawing from a grimoire slot; the compiled parameters
 * it displays come from the same compile as casting.
 */
public final class SpellSharing {
    public enum Fail { NONE, DISABLED, COOLDOWN, EMPTY_SLOT, BAD_DRAWING }

    /**
     * line and code are filled only when fail is NONE; failed leaves them empty.
     */
    public record Result(Fail fail, Component line, String code) {
        static Result failed(Fail f) {
            return new Result(f, Component.empty(), "");
        }
    }

    /**
     * Game tick of each player's last successful share, read by the cooldown check in share.
     */
    private static final Map<UUID, Long> LAST = new HashMap<>();

    private SpellSharing() {}

    public static boolean enabled() {
        return QConfig.get(QConfig.SHARING_ENABLED);
    }

    public static Result share(ServerPlayer player, int slot, boolean broadcast) {
        if (!enabled()) return Result.failed(Fail.DISABLED);
        long now = player.level().getGameTime();
        Long last = LAST.get(player.getUUID());
        // Cooldown is configured in seconds and compared in ticks at 20 per second: with 30
        // seconds, a share at tick 1000 blocks further shares until tick 1600.
        if (last != null && now - last < QConfig.get(QConfig.SHARING_COOLDOWN_SECONDS) * 20L) {
            return Result.failed(Fail.COOLDOWN);
        }
        var grimoire = player.getData(QAttachments.GRIMOIRE);
        // An out-of-range slot reports EMPTY_SLOT before grimoire.get is reached.
        if (slot < 0 || slot >= Grimoire.rows(player)) return Result.failed(Fail.EMPTY_SLOT);
        Optional<SpellMatrix> matrix = grimoire.get(slot);
        if (matrix.isEmpty()) return Result.failed(Fail.EMPTY_SLOT);
        var compiled = Casting.compile(player.level().registryAccess(), matrix.get(), slot, player);
        // A drawing that compiles to no spell is refused before the cooldown is recorded, so the
        // player can retry at once.
        if (compiled.spell().isEmpty()) return Result.failed(Fail.BAD_DRAWING);
        LAST.put(player.getUUID(), now);
        String code = SpellShare.encode(matrix.get());
        Component line = Component.translatable("quintessence.share.line",
                player.getDisplayName(), link(compiled.spell().get(), matrix.get(), code));
        // With broadcast false the line is only returned, for the caller to show.
        if (broadcast) player.server.getPlayerList().broadcastSystemMessage(line, false);
        return new Result(Fail.NONE, line, code);
    }

    /** A compact chat link: hover shows the compiled parameters, click copies the code. */
    static Component link(CompiledSpell spell, SpellMatrix matrix, String code) {
        Component name = name(spell);
        var tip = Component.empty().append(name.copy().withColor(spell.color())).append("\n");
        tip.append(Component.translatable("quintessence.share.element",
                Component.translatable("element." + spell.element().getNamespace() + "."
                        + spell.element().getPath())));
        tip.append("\n").append(Component.translatable("quintessence.share.rarity",
                Component.translatable("quintessence.rarity."
                        + spell.def().rarity().name().toLowerCase(Locale.ROOT))));
        // Mana cost is rounded to a whole number with a fixed locale, e.g. 12.6 shows as 13.
        tip.append("\n").append(Component.translatable("quintessence.share.cost",
                String.format(Locale.ROOT, "%.0f", spell.manaCost())));
        List<ResourceLocation> runes = matrix.runeIds();
        if (!runes.isEmpty()) {
            var list = Component.empty();
            for (int i = 0; i < runes.size(); i++) {
                if (i > 0) list.append(", ");
                // A rune without a translation falls back to its bare path.
                list.append(Component.translatableWithFallback("rune." + runes.get(i).getNamespace() + "."
                        + runes.get(i).getPath(), runes.get(i).getPath()));
            }
            tip.append("\n").append(Component.translatable("quintessence.share.runes", list));
        }
        matrix.focus().ifPresent(f -> tip.append("\n").append(Component.translatable(
                "quintessence.share.focus", Component.translatable("quintessence.focus." + f.getSerializedName()))));
        tip.append("\n").append(Component.translatable("quintessence.share.click"));
        return Component.literal("[").append(name).append("]").withStyle(s ->
                s.withColor(spell.color())
                        .withHoverEvent(new HoverEvent(HoverEvent.Action.SHOW_TEXT, tip))
                        .withClickEvent(new ClickEvent(ClickEvent.Action.COPY_TO_CLIPBOARD, code)));
    }

    private static Component name(CompiledSpell spell) {
        // Formula and basic spells are named through a translation key built from the spell id.
        return spell.def().isFormula() || spell.def().basic()
                ? Component.translatable("spell." + spell.id().getNamespace() + "."
                        + spell.id().getPath())
                // A drawn spell has no name of its own; describe it by element and form.
                : Component.translatable("quintessence.share.drawn",
                        Component.translatable("element." + spell.element().getNamespace() + "."
                                + spell.element().getPath()),
                        Component.translatable("quintessence.form." + spell.form()));
    }

    /**
     * Drops one player's cooldown entry, so their next share is not blocked.
     */
    public static void forget(UUID player) {
        LAST.remove(player);
    }

    public static void reset() {
        LAST.clear();
    }
}

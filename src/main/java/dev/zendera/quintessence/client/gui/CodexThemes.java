package dev.zendera.quintessence.client.gui;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.JsonOps;

import dev.zendera.quintessence.client.ClientSpells;
import dev.zendera.quintessence.core.QClientConfig;
import dev.zendera.quintessence.core.Quintessence;
import dev.zendera.quintessence.magic.merchant.Cosmetics;
import dev.zendera.quintessence.magic.path.Hybrid;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.TreeMap;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.packs.resources.SimpleJsonResourceReloadListener;
import net.minecraft.util.profiling.ProfilerFiller;
import net.neoforged.neoforge.client.event.RegisterClientReloadListenersEvent;

/**
 * The codex themes, loaded from the {@code codex_themes} resource folder.
 * The neutral theme is always present.
 */
public final class CodexThemes extends SimpleJsonResourceReloadListener {

    public static final String NEUTRAL = "neutral";

    /** Not a theme but a choice: follow the selected spell's colour. */
    public static final String AUTO = "auto";

    /**
     * The map is replaced as a whole on each reload and never changed in place, so a reader sees
     * either the old set or the new one.
     */
    private static volatile Map<String, CodexTheme> themes = Map.of(NEUTRAL, CodexTheme.NEUTRAL);

    public CodexThemes() {
        super(new Gson(), "codex_themes");
    }

    public static void register(RegisterClientReloadListenersEvent event) {
        event.registerReloadListener(new CodexThemes());
    }

    @Override
    protected void apply(Map<ResourceLocation, JsonElement> files, ResourceManager manager,
                         ProfilerFiller profiler) {
        // Neutral goes in first, so a theme file named neutral replaces the built-in theme.
        Map<String, CodexTheme> found = new TreeMap<>();
        found.put(NEUTRAL, CodexTheme.NEUTRAL);
        for (var e : files.entrySet()) {
            DataResult<CodexTheme> parsed = CodexTheme.CODEC.parse(JsonOps.INSTANCE, e.getValue());
            if (parsed.result().isPresent()) {
                // The id is the file's path inside codex_themes with the namespace dropped. Files
                // with the same path in two namespaces overwrite each other.
                found.put(e.getKey().getPath(), parsed.result().get());
            } else {
                // A broken file is logged and skipped, and the other themes still load.
                Quintessence.LOG.warn("Quintessence: codex theme {} is broken: {}", e.getKey(),
                        parsed.error().map(r -> r.message()).orElse("?"));
            }
        }
        // Map.copyOf gives an immutable map with no fixed iteration order, which is why choices()
        // sorts.
        themes = Map.copyOf(found);
    }

    /** Every chooseable theme id: neutral, then "auto", then the unlocked
     *  themes in sorted order. */
    public static List<String> choices() {
        List<String> out = new ArrayList<>();
        out.add(NEUTRAL);
        out.add(AUTO);
        // Neutral has already been added and locked themes are hidden. Auto is not a key unless a
        // file is named auto.
        themes.keySet().stream().filter(id -> !id.equals(NEUTRAL) && !locked(id))
                .sorted().forEach(out::add);
        return out;
    }

    /** Whether the theme is locked for the local player. */
    public static boolean locked(String id) {
        LocalPlayer player = Minecraft.getInstance().player;
        // With no player, nothing is locked.
        return player != null && Cosmetics.locked(player, id);
    }

    public static Optional<CodexTheme> get(String id) {
        return Optional.ofNullable(themes.get(id));
    }

    /** The theme in force: high contrast always gives the neutral theme. */
    public static CodexTheme current() {
        // High contrast overrides any choice, including auto.
        if (QClientConfig.get(QClientConfig.CODEX_CONTRAST)) {
            return CodexTheme.NEUTRAL;
        }
        String id = QClientConfig.get(QClientConfig.CODEX_THEME);
        if (id.equals(AUTO)) {
            return auto();
        }
        // A locked choice shows as neutral, but the config keeps the choice.
        if (locked(id)) {
            return CodexTheme.NEUTRAL;
        }
        // An id with no loaded theme, such as one whose file was removed, falls back to neutral.
        return themes.getOrDefault(id, CodexTheme.NEUTRAL);
    }

    /** The theme nearest the selected spell's colour, or neutral when there
     *  is no player or no spell selected. */
    private static CodexTheme auto() {
        LocalPlayer player = Minecraft.getInstance().player;
        if (player == null) {
            return CodexTheme.NEUTRAL;
        }
        ClientSpells.SlotView view = ClientSpells.view(player, ClientSpells.selected(player));
        if (view.spell().isEmpty()) {
            return CodexTheme.NEUTRAL;
        }
        return nearest(view.spell().get().color());
    }

    /**
     * The theme whose {@code frameHi} colour is closest to {@code rgb}.
     * The neutral, cosmetic and hybrid themes are skipped.
     */
    public static CodexTheme nearest(int rgb) {
        // If every theme is skipped, the result is neutral.
        CodexTheme best = CodexTheme.NEUTRAL;
        double bestDistance = Double.MAX_VALUE;
        for (var e : themes.entrySet()) {
            if (e.getKey().equals(NEUTRAL)
                    || Cosmetics.THEMES.contains(e.getKey())
                    || Hybrid.byTheme(e.getKey()).isPresent()) {
                continue;
            }
            double d = distance(rgb, e.getValue().frameHi());
            // Ties keep the first theme met, and with Map.copyOf that order is not fixed.
            if (d < bestDistance) {
                bestDistance = d;
                best = e.getValue();
            }
        }
        return best;
    }

    /**
     * Squared RGB distance, with no square root because distances are only compared. 0xff0000
     * against 0x00ff00 gives 255² + 255² = 130050.
     */
    private static double distance(int a, int b) {
        int dr = ((a >> 16) & 0xff) - ((b >> 16) & 0xff);
        int dg = ((a >> 8) & 0xff) - ((b >> 8) & 0xff);
        int db = (a & 0xff) - (b & 0xff);
        return dr * dr + dg * dg + db * db;
    }

    /** Push the current theme into the interface. */
    public static void apply() {
        Draw.theme(current());
    }
}

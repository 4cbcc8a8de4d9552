package dev.zendera.quintessence.client.gui.codex;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;

/**
 * Quick-help lines for glossary terms.
 */
public final class Gloss {
    /** Terms that have a glossary line. */
    public static final List<String> TERMS = List.of("mana", "element", "hybrid", "pentagram",
            "link", "rune_socket", "rune_shape", "rune_path", "rune_time", "rune_power",
            "rune_trade", "rune_hex", "core", "form", "formula", "tier", "mastery", "path",
            "arcane_points", "scroll", "grimoire", "library");

    private Gloss() {
    }

    /** The italic glossary line for a term. */
    public static Component line(String term) {
        // Every entry in TERMS needs a matching key, for example "mana" reads
        // quintessence.gloss.mana.
        return Component.translatable("quintessence.gloss." + term)
                .withStyle(ChatFormatting.ITALIC).withColor(0x9A8FB5);
    }
}

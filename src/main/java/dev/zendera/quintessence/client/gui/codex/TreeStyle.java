package dev.zendera.quintessence.client.gui.codex;

import dev.zendera.quintessence.core.Quintessence;
import dev.zendera.quintessence.magic.progress.ModifierSpec;
import dev.zendera.quintessence.magic.progress.PerkCard;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.resources.ResourceLocation;

/**
 * Colors and icon glyphs for spell-tree nodes: each path has a color, and
 * each node gets a glyph from the tree icon sheet
 * (textures/gui/tree_icons.png, an 8x4 grid of 16px glyphs) chosen from the
 * first of the node's modifiers whose attribute has a glyph.
 */
public final class TreeStyle {
    public static final ResourceLocation SHEET = Quintessence.id("textures/gui/tree_icons.png");

    private static final int COLS = 8;
    /**
     * The sheet is 128x64: 8 columns by 4 rows, giving glyph indices 0 to 31.
     */
    private static final int SHEET_W = 8 * 16;
    private static final int SHEET_H = 4 * 16;

    /** Glyph index by attribute path. */
    private static final java.util.Map<String, Integer> INDEX = java.util.Map.ofEntries(
            java.util.Map.entry("max_mana", 1), java.util.Map.entry("mana_regen", 2),
            java.util.Map.entry("mana_efficiency", 3), java.util.Map.entry("cooldown_reduction", 4),
            java.util.Map.entry("cast_speed", 5), java.util.Map.entry("spell_power", 6),
            java.util.Map.entry("spell_size", 8), java.util.Map.entry("spell_range", 9),
            java.util.Map.entry("projectile_speed", 10), java.util.Map.entry("spell_duration", 11),
            java.util.Map.entry("spell_crit_chance", 12), java.util.Map.entry("spell_crit_damage", 12),
            java.util.Map.entry("element_penetration", 13), java.util.Map.entry("area_power", 14),
            java.util.Map.entry("channel_power", 15), java.util.Map.entry("summon_power", 16),
            java.util.Map.entry("command_limit", 16), java.util.Map.entry("soul_capacity", 17),
            java.util.Map.entry("healing_power", 18), java.util.Map.entry("effect_power", 19),
            java.util.Map.entry("effect_duration", 19), java.util.Map.entry("control_power", 20),
            java.util.Map.entry("control_resist", 20), java.util.Map.entry("spell_knockback", 21),
            java.util.Map.entry("mana_on_kill", 22), java.util.Map.entry("spell_lifesteal", 23),
            java.util.Map.entry("mana_shield", 24), java.util.Map.entry("combat_regen", 25),
            java.util.Map.entry("reservation_efficiency", 26), java.util.Map.entry("cast_move_speed", 27),
            java.util.Map.entry("post_cast_haste", 28), java.util.Map.entry("extra_slots", 29),
            java.util.Map.entry("charge_speed", 30));

    private TreeStyle() {}

    public static int color(PerkCard.Path path) {
        return switch (path) {
            case POWER -> 0xFFFF8A4A;
            case RESOURCES -> 0xFF5AB8FF;
            case TEMPO -> 0xFFFFD84A;
            case RESIST -> 0xFF7EE08A;
            case SHAPE -> 0xFFC896FF;
            case SUMMON -> 0xFF8FE6CC;
            case MANA_PATH -> 0xFFFF6A9A;
            case SPELLS -> 0xFFE4E4FF;
            case NONE -> 0xFFA8A0BC;
        };
    }

    /** The glyph for a node: utility nodes get their own glyph; other nodes
     *  get the glyph of the first modifier found in the table, or a generic
     *  resist/power glyph by suffix. */
    public static int icon(PerkCard card) {
        if (card.tree().kind() == PerkCard.Kind.UTILITY) return 31;
        // Modifiers are tried in list order, and the first that yields any glyph wins. The exact
        // table is checked before the suffixes, so "area_power" gets 14, not 0.
        for (ModifierSpec m : card.modifiers()) {
            String a = m.attribute().getPath();
            Integer i = INDEX.get(a);
            if (i != null) return i;
            if (a.endsWith("_resist")) return 7;
            if (a.endsWith("_power")) return 0;
        }
        // Non-utility nodes with no modifiers, or none matching, share the utility glyph.
        return 31;
    }

    /** Blits one glyph centered at (cx, cy) at the given on-screen size,
     *  tinted with the given color and alpha. */
    public static void blit(GuiGraphics g, int index, double cx, double cy, double size, int rgb, float alpha) {
        // Only the low 24 bits of rgb are used; the tint alpha comes from the alpha parameter.
        float r = ((rgb >> 16) & 0xFF) / 255f;
        float gr = ((rgb >> 8) & 0xFF) / 255f;
        float b = (rgb & 0xFF) / 255f;
        g.setColor(r, gr, b, alpha);
        // The size is rounded and never below 4px.
        int s = Math.max(4, (int) Math.round(size));
        // Glyph index to sheet cell: index 12 is column 4, row 1, so u=64 and v=16.
        g.blit(SHEET, (int) Math.round(cx - s / 2.0), (int) Math.round(cy - s / 2.0), s, s,
                (index % COLS) * 16f, (index / COLS) * 16f, 16, 16, SHEET_W, SHEET_H);
        // The tint is reset so later draws are not colored by it.
        g.setColor(1, 1, 1, 1);
    }
}

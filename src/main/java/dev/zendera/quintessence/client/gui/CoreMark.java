package dev.zendera.quintessence.client.gui;

import dev.zendera.quintessence.magic.spells.SpellLook;

import net.minecraft.client.gui.GuiGraphics;

/**
 * A small symbol for a spell's core, drawn in the spell's colour.
 */
final class CoreMark {

    private CoreMark() {
    }

    /**
     * core picks the shape, and any other value gets a plain disc. r is the mark's half-size.
     * Shapes use the opaque colour.
     */
    static void draw(GuiGraphics g, float x, float y, float r, int core, int rgb) {
        int c = Draw.opaque(rgb);
        switch (core) {
            case SpellLook.SHARD -> // a diamond
                    Draw.polygon(g, new float[][] {
                            {x, y - r}, {x + r * 0.7f, y}, {x, y + r}, {x - r * 0.7f, y}}, c);
            case SpellLook.RING -> Draw.ring(g, x, y, r, 1.1f, c); // a ring
            case SpellLook.STAR -> { // a cross with a dot
                Draw.line(g, x - r, y, x + r, y, 1.1f, c);
                Draw.line(g, x, y - r, x, y + r, 1.1f, c);
                Draw.disc(g, x, y, r * 0.35f, c);
            }
            case SpellLook.COMET -> { // a disc with a trailing line
                Draw.disc(g, x + r * 0.45f, y - r * 0.45f, r * 0.5f, c);
                // The trail uses alpha 170, so it reads fainter than the disc.
                Draw.line(g, x + r * 0.2f, y - r * 0.2f, x - r, y + r,
                        1.2f, Draw.alpha(rgb, 170));
            }
            case SpellLook.HELIX -> { // two slanted lines
                Draw.line(g, x - r, y - r * 0.6f, x + r, y - r * 0.2f, 1f, c);
                Draw.line(g, x - r, y + r * 0.2f, x + r, y + r * 0.6f, 1f, c);
            }
            default -> Draw.disc(g, x, y, r * 0.65f, c);
        }
    }
}

package dev.zendera.quintessence.client.fx;

import dev.zendera.quintessence.client.fx.glow.GlowFx;
import dev.zendera.quintessence.core.QClientConfig;
import dev.zendera.quintessence.magic.spells.FieldLook;
import dev.zendera.quintessence.network.FxPayload;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.util.RandomSource;

/**
 * Looks of the area effect fields - each style's own shape and motion.
 */
final class FieldFx {

    private FieldFx() {}

    /** The field of an area spell event around (x,y,z) in the shape of its style; walls run toward (ex,ez). density 0-1. */
    static void play(ClientLevel level, FxPayload fx, double density) {
        int style = fx.style();
        if (!GlowFx.on() || !FieldLook.known(style)) return;
        double amount = density * QClientConfig.get(QClientConfig.EFFECT_QUALITY).scale;
        // A zero quality scale or zero density skips the whole field.
        if (amount <= 0) return;
        RandomSource r = level.random;
        int rgb = fx.rgb() & 0xFFFFFF;
        // Radius is at least 0.5, so tiny or zero scales still draw a visible ring.
        float radius = Math.max(0.5F, fx.scale());
        double x = fx.x(), y = fx.y(), z = fx.z();
        switch (style) {
            case FieldLook.ZONE -> { // two floor rings + rune glyphs around + rising lights
                GlowFx.groundRing(level, x, y + 0.04, z, radius * 0.96F, radius, rgb, 12, 0.7F, 0.04F);
                GlowFx.groundRing(level, x, y + 0.05, z, radius * 0.55F, radius * 0.6F, rgb, 12, 0.5F, -0.06F);
                int marks = FieldLook.runeMarks(radius);
                // Rotation angle runs from 0 up to a full turn and wraps every 120 ticks.
                double turn = (level.getGameTime() % 120L) * (Math.PI * 2 / 120);
                for (int i = 0; i < marks; i++) { // runes slowly orbiting the ring
                    double a = turn + Math.PI * 2 * i / marks;
                    GlowFx.drift(level, "rune", x + Math.cos(a) * radius, y + 0.12, z + Math.sin(a) * radius, 0, 0.004, 0, rgb, 0.16F, 0.16F, 12, 0.85F);
                }
                int lights = FieldLook.risingLights(radius, amount);
                for (int i = 0; i < lights; i++) { // lights rising inside the ring
                    // The square root of a uniform value spreads the lights evenly over the disc's
                    // area instead of bunching them at the center.
                    double a = r.nextDouble() * Math.PI * 2, d = Math.sqrt(r.nextDouble()) * radius * 0.9;
                    GlowFx.drift(level, "mote", x + Math.cos(a) * d, y + 0.1, z + Math.sin(a) * d, 0, 0.03 + r.nextDouble() * 0.03, 0, rgb, 0.1F, 0.03F, 16, 0.85F);
                }
            }
            case FieldLook.AURA -> { // ring + motes rising on the circle
                GlowFx.groundRing(level, x, y + 0.04, z, radius * 0.92F, radius, rgb, 12, 0.4F, 0.03F);
                // At least one mote. Radius 5 at amount 1 gives 4.
                int n = (int) Math.max(1, Math.round(radius * 0.8 * amount));
                for (int i = 0; i < n; i++) {
                    double a = r.nextDouble() * Math.PI * 2;
                    GlowFx.drift(level, "mote", x + Math.cos(a) * radius * 0.9, y + 0.1, z + Math.sin(a) * radius * 0.9, 0, 0.025, 0, rgb, 0.08F, 0.02F, 14, 0.7F);
                }
            }
            case FieldLook.WALL -> { // wall: a curtain of motes between the ends, sparks on the crest
                double dx = fx.ex() - x, dz = fx.ez() - z;
                double len = Math.sqrt(dx * dx + dz * dz);
                double height = 2.2;
                int cols = FieldLook.wallColumns(len);
                int rows = FieldLook.wallRows(height);
                // Below 0.6 amount only every other row is drawn, halving the curtain.
                int thin = amount < 0.6 ? 2 : 1;
                // Inclusive bound gives cols + 1 columns, covering both ends of the wall.
                for (int c = 0; c <= cols; c++) {
                    double t = (double) c / cols;
                    for (int row = 0; row < rows; row += thin) {
                        double yy = y + 0.15 + (height * row) / rows + r.nextDouble() * 0.15;
                        // (fx.ez() - z) equals dz, so both coordinates follow the same line from
                        // (x,z) to (ex,ez).
                        GlowFx.drift(level, "mote", x + dx * t + r.nextGaussian() * 0.05, yy, z + (fx.ez() - z) * t + r.nextGaussian() * 0.05, 0, 0.004, 0, rgb, 0.22F, 0.12F, 12, 0.5F);
                    }
                    // Crest sparks sit on even columns only.
                    if (c % 2 == 0) GlowFx.drift(level, "spark", x + dx * t, y + height + 0.1, z + (fx.ez() - z) * t, 0, 0.01, 0, rgb, 0.1F, 0.03F, 10, 0.9F);
                }
            }
            case FieldLook.TRAP -> { // ring + a centered glow
                GlowFx.groundRing(level, x, y + 0.04, z, radius * 0.2F, radius * 0.85F, rgb, 18, 0.45F, 0.02F);
                GlowFx.drift(level, "glow", x, y + 0.2, z, 0, 0.005, 0, rgb, 0.15F, 0.35F, 18, 0.5F);
            }
            case FieldLook.SPRING -> { // particles gathering to the center, a bloom and a wide ring
                // Never fewer than 6 gathering particles, even at low amounts.
                int n = (int) Math.max(6, Math.round(16 * amount));
                for (int i = 0; i < n; i++) {
                    double a = r.nextDouble() * Math.PI * 2, d = radius * (0.6 + r.nextDouble() * 0.6);
                    GlowFx.gather(level, x + Math.cos(a) * d, y + 0.1 + r.nextDouble() * 0.5, z + Math.sin(a) * d, x, y + 0.4, z, 0.05F, rgb, 0.12F, 8, 0.9F);
                }
                GlowFx.bloom(level, x, y + 0.5, z, rgb, 0.3F, radius * 1.1F, 8, 0.9F);
                GlowFx.groundRing(level, x, y + 0.05, z, radius * 0.3F, radius * 1.6F, rgb, 8, 0.8F, 0);
            }
            case FieldLook.SUMMON -> { // column: two ground rings, rising motes, motes gathering to mid height, and a bloom there
                // This style reads the payload scale as the column height rather than a radius.
                float h = radius;
                GlowFx.groundRing(level, x, y + 0.04, z, 0.2F, 0.9F + h * 0.2F, rgb, 14, 0.85F, 0.08F);
                GlowFx.groundRing(level, x, y + 0.05, z, 0.1F, 0.5F + h * 0.15F, rgb, 10, 0.6F, -0.1F);
                int n = (int) Math.max(5, Math.round(14 * amount));
                for (int i = 0; i < n; i++) { // one mote rises from near the center, another gathers in from further out
                    double a = r.nextDouble() * Math.PI * 2, d = 0.4 + r.nextDouble() * 0.5;
                    GlowFx.drift(level, "mote", x + Math.cos(a) * d, y + 0.1, z + Math.sin(a) * d, 0, 0.05 + r.nextDouble() * 0.05, 0, rgb, 0.1F, 0.03F, 14, 0.9F);
                    // Gathering mote starts at the same angle as the rising one, 0.8 further out,
                    // and converges at half the column height.
                    GlowFx.gather(level, x + Math.cos(a) * (d + 0.8), y + r.nextDouble() * h, z + Math.sin(a) * (d + 0.8), x, y + h * 0.5, z, 0.04F, rgb, 0.1F, 10, 0.9F);
                }
                GlowFx.bloom(level, x, y + h * 0.5, z, rgb, 0.2F, 0.8F + h * 0.4F, 9, 0.8F);
            }
            default -> {}
        }
    }
}

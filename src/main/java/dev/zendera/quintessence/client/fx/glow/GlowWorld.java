/*
 * Spawns the client-side particle pattern for one spell effect payload, one shape for each of the
 * four effect kinds. play reads the payload's position, colour and scale, turns the density into a
 * count factor through GlowFx.amount, and builds a palette from the colour. It then configures and
 * spawns every particle through a GlowFx.sprite builder chain ending in spawn(). Any other kind
 * reaches the empty default branch, so handles must list exactly the kinds that have a case here.
 */
package dev.zendera.quintessence.client.fx.glow;

import dev.zendera.quintessence.api.FxKind;
import dev.zendera.quintessence.network.FxPayload;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.util.RandomSource;

/** The world effects per {@code FxKind}: radiating shockwaves, vortex whirls, inward implosions,
 *  vertical pillars. Chosen by the spell's {@code FxPayload}. */
final class GlowWorld {
    private GlowWorld() {}

    /**
     * The count factor multiplies every particle count and random chance below, while the payload
     * scale sets the radius or height of each shape.
     */
    static void play(ClientLevel level, FxPayload fx, double density) {
        double amount = GlowFx.amount(density);
        GlowFx.Pal pal = GlowFx.Pal.of(fx.rgb());
        RandomSource r = level.random;
        double x = fx.x(), y = fx.y(), z = fx.z();
        float s = fx.scale();

        switch (fx.fxKind()) {
            // Spawns n = round(18 × amount × max(0.6, s/2)) motes and sparks; with amount 1 and s
            // 4 that gives 36.
            case VORTEX -> {
                // Three spiral arms whirling around a vertical axis, drifting inward.
                int n = (int) Math.round(18 * amount * Math.max(0.6, s / 2f));
                // Game time offsets every angle, so repeated calls show the arms turned further.
                double turn = level.getGameTime() * 0.15;
                for (int i = 0; i < n; i++) {
                    // Each group of six consecutive indices is one arm, stepping outward along it;
                    // the group number modulo 3 picks which arm.
                    double t = (i % 6) / 6.0;
                    double arm = ((i / 6) % 3);
                    double a = turn + arm * (Math.PI * 2 / 3) + t * 2.4;
                    // The radius runs from 0.25s at t = 0 to 0.875s at t = 5/6.
                    double rad = s * (0.25 + t * 0.75);
                    double px = x + Math.cos(a) * rad;
                    double pz = z + Math.sin(a) * rad;
                    double py = y + (r.nextDouble() - 0.5) * 0.4 * s;
                    // Velocity combines a pull of 0.08 × the offset toward the axis with a
                    // tangential push of 0.12, which makes the arms whirl.
                    double vx = (x - px) * 0.08 - Math.sin(a) * 0.12;
                    double vz = (z - pz) * 0.08 + Math.cos(a) * 0.12;
                    GlowFx.sprite(level, i % 4 == 0 ? "spark" : "mote", px, py, pz).vel(vx, 0, vz)
                            .life(12 + r.nextInt(6)).size(0.16f, 0.04f).tint(i % 3 == 0 ? pal.hot() : pal.base(), pal.deep())
                            .alpha(0.95f).animate().flicker(0.30f).spawn();
                }
                if (GlowFx.roll(r, amount * 0.5))
                    GlowFx.sprite(level, "glow", x, y, z).life(9).size(0.30f * s, 0.9f * s)
                            .tint(pal.hot(), pal.base()).alpha(0.6f).fade(0.1f, 0.9f).spawn();
                if (GlowFx.roll(r, amount * 0.25))
                    GlowFx.sprite(level, "flare", x, y, z).life(10).size(0.15f * s, 0.6f * s)
                            .tint(0xFFFFFF, pal.hot()).alpha(0.9f).fade(0.1f, 0.8f).spin(0.1f).spawn();
            }
            case SHOCKWAVE -> {
                // Small waves show as two flat rings; larger ones as an outward sweep of ground motes.
                float R = Math.max(1f, s);          // radius, at least one block
                // At R ≤ 3.5 the ring branch runs; larger waves use ground motes instead.
                if (R <= 3.5f) {
                    GlowFx.sprite(level, "ring", x, y + 0.05, z).flat().life(12).size(0.30f, R * 1.15f)
                            .tint(pal.hot(), pal.base()).alpha(1f).fade(0f, 0.7f).spin(0.02f).spawn();
                    // This ring sits 0.01 lower than the first, so the two flat rings never share
                    // a plane.
                    GlowFx.sprite(level, "ring", x, y + 0.04, z).flat().life(16).size(0.20f, R * 1.3f)
                            .tint(pal.base(), pal.deep()).alpha(0.7f).fade(0f, 0.8f).spin(-0.02f).spawn();
                } else {
                    // Ground motes sweep outward evenly around the centre.
                    int bits = (int) Math.round(Math.min(150, 14 * R) * amount);
                    for (int i = 0; i < bits; i++) {
                        // Max(1, bits) guards the division in the angle.
                        double a = Math.PI * 2 * i / Math.max(1, bits);
                        // With drag 1 the speed is never damped, so over 12 ticks a mote travels
                        // 1.1 R beyond its 0.4 start offset.
                        double v = (R * 1.1) / 12.0;
                        GlowFx.sprite(level, "mote", x + Math.cos(a) * 0.4, y + 0.12, z + Math.sin(a) * 0.4)
                                .vel(Math.cos(a) * v, 0.004, Math.sin(a) * v).life(12)
                                .size(0.42f, 0.14f).tint(pal.hot(), pal.base()).alpha(0.95f).fade(0f, 0.7f).drag(1f).spawn();
                    }
                }
                // Central flash and glow.
                GlowFx.sprite(level, "shine", x, y + 0.6 + R * 0.12, z).life(9).size(0.6f, 1.2f + R * 0.25f)
                        .tint(0xFFFFFF, pal.hot()).alpha(1f).fade(0f, 0.8f).spin(0.05f).spawn();
                GlowFx.sprite(level, "glow", x, y + 0.5, z).life(12).size(0.5f, R * 0.5f)
                        .tint(pal.base(), pal.deep()).alpha(0.7f).fade(0f, 0.85f).spawn();
                // Outward sparks at ground level.
                int n = (int) Math.round(Math.min(120, 6 * R) * amount);
                double speed = R / 14.0;
                for (int i = 0; i < n; i++) {
                    double a = Math.PI * 2 * i / Math.max(1, n) + r.nextDouble() * 0.1;
                    double sp = speed * (0.8 + r.nextDouble() * 0.4);
                    GlowFx.sprite(level, i % 3 == 0 ? "spark" : "mote", x + Math.cos(a) * 0.6, y + 0.15, z + Math.sin(a) * 0.6)
                            .vel(Math.cos(a) * sp, 0.012 + r.nextDouble() * 0.02, Math.sin(a) * sp)
                            .life(10 + r.nextInt(6)).size(0.22f, 0.05f).tint(pal.hot(), pal.base()).alpha(0.95f).animate().drag(0.93f).spawn();
                }
            }
            case IMPLODE -> {
                // Motes on a sphere collapse to the centre, with a flash at the centre.
                int n = (int) Math.round(Math.min(120, 12 * s) * amount);
                for (int i = 0; i < n; i++) {
                    // A uniform height u with a uniform angle around it places points evenly over
                    // the sphere surface of radius s.
                    double u = r.nextDouble() * 2 - 1, a = r.nextDouble() * Math.PI * 2, k = Math.sqrt(1 - u * u);
                    double dx = Math.cos(a) * k * s, dy = u * s, dz = Math.sin(a) * k * s;
                    // Each mote moves a tenth of its offset per tick toward the centre.
                    GlowFx.sprite(level, i % 4 == 0 ? "spark" : "mote", x + dx, y + dy, z + dz)
                            .vel(-dx * 0.1, -dy * 0.1, -dz * 0.1).life(10).size(0.20f, 0.03f)
                            .tint(i % 2 == 0 ? pal.hot() : pal.base(), pal.deep()).alpha(0.95f).animate().spawn();
                }
                // The glow grows with scale but is capped at 3.5; for s = 4 its size is 0.35×4 +
                // 0.6 = 2.0.
                GlowFx.sprite(level, "glow", x, y, z).life(11).size(0.2f, Math.min(3.5f, 0.35f * s + 0.6f))
                        .tint(pal.base(), pal.hot()).alpha(0.85f).fade(0.1f, 0.9f).spawn();
                GlowFx.sprite(level, "shine", x, y, z).life(11).size(0.1f, Math.min(4f, 0.45f * s + 0.8f))
                        .tint(pal.hot(), 0xFFFFFF).alpha(0.9f).fade(0.3f, 0.6f).spin(0.08f).spawn();
            }
            case PILLAR -> {
                // Vertical column of rising glows, at least two blocks high.
                float H = Math.max(2f, s);
                int n = (int) Math.round(Math.min(90, 3 * H) * amount);
                for (int i = 0; i < n; i++) {
                    double h = r.nextDouble() * H;
                    GlowFx.sprite(level, "glow", x + r.nextGaussian() * 0.12, y + h, z + r.nextGaussian() * 0.12)
                            .vel(0, 0.05, 0).life(10 + r.nextInt(6)).size(0.55f, 0.25f)
                            .tint(i % 3 == 0 ? pal.hot() : pal.base(), pal.deep()).alpha(0.6f).fade(0.1f, 0.8f).spawn();
                }
                // rising sparks around the column
                int c = (int) Math.round(4 * amount);
                for (int i = 0; i < c; i++) {
                    double a = r.nextDouble() * Math.PI * 2;
                    GlowFx.sprite(level, "spark", x + Math.cos(a) * 0.5, y + r.nextDouble() * H, z + Math.sin(a) * 0.5)
                            .vel(0, 0.09, 0).life(14 + r.nextInt(8)).size(0.14f, 0.04f).tint(pal.hot(), pal.base()).animate().flicker(0.30f).spawn();
                }
                if (GlowFx.roll(r, amount * 0.3))
                    GlowFx.sprite(level, "ring", x, y + 0.05, z).flat().life(14).size(0.3f, 1.6f)
                            .tint(pal.hot(), pal.base()).alpha(0.8f).fade(0f, 0.8f).spawn();
            }
            default -> { }
        }
    }

    /** The kinds {@link #play} draws; it must match the cases there. */
    static boolean handles(FxKind kind) {
        // Adding a case to play without listing its kind here, or the reverse, leaves the two out
        // of step.
        return kind == FxKind.VORTEX || kind == FxKind.SHOCKWAVE || kind == FxKind.IMPLODE || kind == FxKind.PILLAR;
    }
}

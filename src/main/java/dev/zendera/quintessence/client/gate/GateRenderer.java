package dev.zendera.quintessence.client.gate;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import dev.zendera.quintessence.client.fx.glow.GlowFx;
import dev.zendera.quintessence.core.QClientConfig;
import dev.zendera.quintessence.core.Quintessence;
import dev.zendera.quintessence.network.GatesPayload;
import dev.zendera.quintessence.network.GhostsPayload;
import dev.zendera.quintessence.network.PanoramaPayload;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;

import org.joml.Matrix4f;

/**
 * Gate visuals: a chalk loop that traces out when the gate opens, a fill that
 * wipes in from the centre (the live view through {@link GateView}, or a
 * drifting veil when no view is available), and finally a frame around the
 * rim. Closing plays the same timeline backwards. Everything is drawn as
 * double-sided quads.
 */
public final class GateRenderer {
    private static final ResourceLocation CHALK = Quintessence.id("textures/effect/gate_chalk.png");
    private static final ResourceLocation FILL = Quintessence.id("textures/effect/gate_fill.png");
    private static final ResourceLocation FRAME = Quintessence.id("textures/effect/gate_frame.png");
    private static final ResourceLocation CORE = Quintessence.id("textures/fx/orb.png");

    // Open/close durations in ticks. CHALK_END and WIPE_END split the progress
    // into the chalk phase, the fill wipe and the frame phase.
    static final float OPEN_TICKS = 44f, CLOSE_TICKS = 28f;
    private static final float CHALK_END = 0.62f, WIPE_END = 0.82f;
    private static final double LIFT = 0.02;
    private static final double RANGE = 96.0;
    private static final float CHALK_WIDTH = 0.05f, GLOW_WIDTH = 0.20f;
    private static final float FRAME_WIDTH = 0.16f, FRAME_DEPTH = 0.10f;

    /** Client-side book-keeping for one gate. */
    private static final class Track {
        GatesPayload.View view;
        /**
         * The game time that progress() counts the close from.
         */
        float closedAt = -1f; // game time the gate vanished; -1 while open
        long lastSpark, lastFlow;

        Track(GatesPayload.View v) { view = v; }
    }

    /** Quantised identity, so views at (nearly) the same spot and facing match. */
    private record Key(long x, long y, long z, Direction facing) {
        static Key of(GatesPayload.View v) {
            // Quarter-block grid: centres at x 10.13 and x 10.2 both round to 41. A gate resent
            // with slightly different coordinates keeps its track and its animation instead of
            // restarting.
            return new Key(Math.round(v.x() * 4), Math.round(v.y() * 4), Math.round(v.z() * 4),
                    v.facing());
        }
    }

    private static final Map<Key, Track> TRACKS = new HashMap<>();
    private static volatile List<GatesPayload.View> views = List.of();

    /** Render-types used for views this frame, ended together at the end of the frame. */
    private static final List<RenderType> viewTypes = new ArrayList<>();

    private GateRenderer() {}

    /** Drops tracks and view textures when the player leaves the world. */
    @SubscribeEvent
    public static void onLogout(ClientPlayerNetworkEvent.LoggingOut event) {
        TRACKS.clear();
        GateView.clear();
    }

    public static void receive(GatesPayload payload) {
        views = List.copyOf(payload.views());
        var mc = Minecraft.getInstance();
        float now = mc.level == null ? 0f : mc.level.getGameTime();
        // Replace semantics for present views; absent ones start closing.
        var fresh = new HashMap<Key, GatesPayload.View>();
        for (var v : payload.views()) fresh.put(Key.of(v), v);
        for (var e : fresh.entrySet()) {
            var tr = TRACKS.computeIfAbsent(e.getKey(), k -> new Track(e.getValue()));
            tr.view = e.getValue();
            tr.closedAt = -1f; // seen again — re-open
        }
        for (var tr : TRACKS.values()) {
            if (!fresh.containsKey(Key.of(tr.view)) && tr.closedAt < 0) {
                boolean near = mc.player != null && mc.player.position()
                        .distanceToSqr(tr.view.x(), tr.view.y(), tr.view.z()) < 100 * 100;
                // Backdating by CLOSE_TICKS makes progress 0 at once, with or without animation,
                // so the render loop removes the track the first time it runs. This 100-block
                // radius is wider than the 96-block draw range.
                tr.closedAt = near ? now : now - CLOSE_TICKS; // far away: just evaporate
            }
        }
    }

    public static void receiveGhosts(GhostsPayload payload) { ViewGhosts.receive(payload); }

    public static void receivePanorama(PanoramaPayload payload) { GateView.receive(payload); }

    public static List<GatesPayload.View> views() { return views; }

    /** Open/close progress in ticks → draw fraction (0 = nothing, 1 = whole). */
    static float progress(GatesPayload.View v, float closedAt, float now, boolean animate) {
        // With animation off, a gate jumps straight to fully drawn, or to nothing once it is
        // closing.
        if (!animate) return closedAt >= 0 ? 0f : 1f;
        // Closing counts down from 1: 14 ticks after closing, 1 - 14/28 = 0.5.
        if (closedAt >= 0) return Mth.clamp(1f - (now - closedAt) / CLOSE_TICKS, 0f, 1f);
        return Mth.clamp((now - v.opened()) / OPEN_TICKS, 0f, 1f);
    }

    @SubscribeEvent
    public static void onRender(RenderLevelStageEvent event) {
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_TRANSLUCENT_BLOCKS) return;
        var mc = Minecraft.getInstance();
        // Nothing tracked, no world, or particles turned off.
        if (TRACKS.isEmpty() || mc.level == null || QClientConfig.particleDensity() <= 0) {
            // Tracks and view textures are dropped whenever there is no level.
            if (mc.level == null) { TRACKS.clear(); GateView.clear(); } // never leak across worlds
            return;
        }
        float pt = event.getPartialTick().getGameTimeDeltaPartialTick(false);
        float now = mc.level.getGameTime() + pt;
        Vec3 cam = event.getCamera().getPosition();
        var pose = event.getPoseStack();
        var buffers = mc.renderBuffers().bufferSource();
        boolean animate = QClientConfig.get(QClientConfig.GATE_ANIMATION);

        boolean any = false;
        GateView.beginFrame();
        viewTypes.clear();
        var it = TRACKS.values().iterator();
        while (it.hasNext()) {
            var tr = it.next();
            float p = progress(tr.view, tr.closedAt, now, animate);
            // Only closing tracks are removed. An opening gate whose progress is still 0 stays.
            if (tr.closedAt >= 0 && p <= 0) { it.remove(); continue; }
            // Out-of-range gates are skipped but kept. Closing ones are still removed above once
            // their progress reaches 0.
            if (cam.distanceToSqr(tr.view.x(), tr.view.y(), tr.view.z()) > 96 * 96) continue;
            draw(mc, pose, buffers, tr, p, cam, now);
            any = true;
        }
        if (!any) return;
        // Views are flushed first and the core last, so the frame, veil, chalk and core are drawn
        // over the view picture.
        for (var type : viewTypes) buffers.endBatch(type);
        buffers.endBatch(RenderType.entityCutoutNoCull(FRAME));
        buffers.endBatch(RenderType.eyes(FILL));
        buffers.endBatch(RenderType.eyes(CHALK));
        buffers.endBatch(RenderType.eyes(CORE));
    }

    /** One drawn plane: a frame on the portal's face, good for wipes and strips alike. */
    private record Basis(Vec3 c, Vec3 side, Vec3 up, Vec3 out, double hw, double hh) {
        Vec3 at(double x, double y, double z) {
            return c.add(side.scale(x)).add(up.scale(y)).add(out.scale(z));
        }
    }

    private static void draw(Minecraft mc, PoseStack pose, MultiBufferSource buffers, Track t,
                             float progress, Vec3 cam, float now) {
        var v = t.view;
        Vec3 n = new Vec3(v.facing().getStepX(), v.facing().getStepY(), v.facing().getStepZ());
        Vec3 up = new Vec3(v.top().getStepX(), v.top().getStepY(), v.top().getStepZ());
        // up × facing gives the in-plane horizontal axis; with up and the facing it spans the
        // plane and its normal.
        Vec3 side = up.cross(n);
        // LIFT moves the gate 0.02 out along its facing, off the surface it sits on. Positions are
        // camera-relative; particle spawns add cam back to get world coordinates.
        Vec3 c = new Vec3(v.x(), v.y(), v.z()).add(n.scale(LIFT)).subtract(cam);
        Basis b = new Basis(c, side, up, n, v.width() / 2.0, v.height() / 2.0);

        // Gate colour, lifted so it reads as chalk.
        int rgb = v.color();
        // Each channel gains 30, capped at 255: 0x40A0F0 becomes (94, 190, 255).
        int[] col = {Math.min(255, ((rgb >> 16) & 0xFF) + 30), Math.min(255, ((rgb >> 8) & 0xFF) + 30),
                Math.min(255, (rgb & 0xFF) + 30)};
        boolean linked = v.linked();

        // Phases of the timeline: chalk, then fill wipe, then frame. An unlinked
        // gate only ever draws its chalk.
        float chalk = Mth.clamp(progress / CHALK_END, 0f, 1f);
        // Example: progress 0.72 gives chalk 1, wipe 0.5 and frame 0. The frame only starts past
        // 0.82.
        float wipe = Mth.clamp((progress - CHALK_END) / (WIPE_END - CHALK_END), 0f, 1f);
        float frame = Mth.clamp((progress - WIPE_END) / (1f - WIPE_END), 0f, 1f);
        if (!linked) { frame = 0; wipe = 0; chalk = Mth.clamp(progress / CHALK_END, 0f, 1f); }

        // Unlinked gates draw at half strength.
        float dim = linked ? 1f : 0.5f;
        // Slow pulse, phased by the game clock so every gate pulses alike.
        float pulse = 0.88f + 0.12f * Mth.sin(now * 0.15f);

        var last = pose.last();
        // Live view wiping in from the centre; falls back to the veil when no view is available.
        var view = wipe > 0 && linked ? viewTexture(mc, v, b, cam) : null;
        if (view != null) {
            // The previous texture goes underneath at full alpha and the current one over it at
            // view.alpha. Both use the same wipe, so the two crossfade inside the same opening.
            if (view.previous() != null) {
                var prev = RenderType.text(view.previous());
                // Each render type goes into viewTypes once, so each is ended once per frame.
                if (!viewTypes.contains(prev)) viewTypes.add(prev);
                fill(buffers.getBuffer(prev), last, b, ease(wipe), 1f);
            }
            var cur = RenderType.text(view.current());
            if (!viewTypes.contains(cur)) viewTypes.add(cur);
            fill(buffers.getBuffer(cur), last, b, ease(wipe), view.alpha());
        } else if (wipe > 0) {
            fillVeil(buffers.getBuffer(RenderType.eyes(FILL)), last, b, ease(wipe), now, col, 0.9f * pulse);
        }
        chalkLine(buffers.getBuffer(RenderType.eyes(CHALK)), last, b, chalk, col, dim);
        // While the frame grows, the branch below draws a second rim as well.
        if (wipe > 0 && frame < 1f)
            rim(buffers.getBuffer(RenderType.eyes(CHALK)), last, b, col, 0.9f * pulse * Math.min(1f, wipe * 3f)); // rising with the fill
        if (frame > 0) {
            // The frame takes the light of the block just in front of the gate's
            // centre, with block light floored so it never goes fully dark.
            var at = BlockPos.containing(v.x() + n.x * 0.5, v.y() + n.y * 0.5, v.z() + n.z * 0.5);
            int light = LevelRenderer.getLightColor(mc.level, at);
            light = LightTexture.pack(Math.max(LightTexture.block(light), 5), LightTexture.sky(light));
            frame(buffers.getBuffer(RenderType.entityCutoutNoCull(FRAME)), last, b, ease(frame), light);
            rim(buffers.getBuffer(RenderType.eyes(CHALK)), last, b, col, 0.9f * pulse);
        }
        if (linked && frame >= 1f && progress >= 1f && QClientConfig.get(QClientConfig.GATE_ANIMATION))
            idle(mc, buffers, last, b, t, col, pulse, now, cam);

        // The chalk head throws the odd spark — density-scaled, at most once per tick.
        if (chalk > 0 && chalk < 1f && mc.level.getGameTime() != t.lastSpark
                && mc.level.random.nextFloat() < QClientConfig.particleDensity()) {
            // Storing the tick stops a second frame in the same tick from sparking again. Particle
            // density acts as a per-tick chance, so 1 or more sparks every tick.
            t.lastSpark = mc.level.getGameTime();
            for (int sgn = -1; sgn <= 1; sgn += 2) {
                double[] pt = chalkPoint(b, chalk * halfPerimeter(b));
                Vec3 w = b.at(sgn * pt[0], pt[1], 0.03).add(cam);
                mc.level.addParticle(ParticleTypes.END_ROD,
                        w.x, w.y, w.z, side.x * 0.01, 0.01, side.z * 0.01);
            }
        }
    }

    /**
     * The fully-open gate: a breathing glow along the rim, two spark trails
     * circling the chalk loop, a pulsing core, and (with glow effects on) a
     * few particles drifting in from the rim.
     */
    private static void idle(Minecraft mc, MultiBufferSource buffers, PoseStack.Pose last, Basis b, Track t,
                             int[] col, float pulse, float now, Vec3 cam) {
        double hw = b.hw(), hh = b.hh();
        float breath = 0.5f + 0.5f * Mth.sin(now * 0.11f);
        var chalk = buffers.getBuffer(RenderType.eyes(CHALK));
        // Broad, faint rim glow in the gate colour, breathing between 0.16 and 0.32.
        float rimGlow = 0.16f + 0.16f * breath;
        // The glow is 0.45 wide and lifted 0.012, in front of the chalk stroke.
        strip(chalk, last, b, -hw, -hh, hw, -hh, 0.45, 0.012, col, rimGlow);
        strip(chalk, last, b, hw, -hh, hw, hh, 0.45, 0.012, col, rimGlow);
        strip(chalk, last, b, hw, hh, -hw, hh, 0.45, 0.012, col, rimGlow);
        strip(chalk, last, b, -hw, hh, -hw, -hh, 0.45, 0.012, col, rimGlow);
        // Two sparks circle the chalk loop at once.
        double L = halfPerimeter(b);
        // A 1×2 gate has L = 3, which gives 0.034, so it runs at the 0.05 floor.
        double speed = Math.max(0.05, 0.045 * L / 4.0); // blocks/tick, scaled with the gate's size
        for (int k = 0; k < 2; k++) {
            // Adding L before the second modulo keeps head in [0, L) even when the first remainder
            // is negative. The second spark starts half a loop ahead.
            double head = (((now * speed + k * L * 0.5) % L) + L) % L;
            for (int i = 0; i < 6; i++) {
                double s = head - i * 0.22;
                // One wrap is enough while the loop is at least 1.1 blocks long (5 × 0.22).
                if (s < 0) s += L; // wrap the trail around
                double[] pt = chalkPoint(b, s);
                float fade = 1f - i / 6f;
                double w = 0.14 * (0.55 + 0.45 * fade);
                // Mirrored, so each spark runs along both halves of the loop.
                for (int sgn = -1; sgn <= 1; sgn += 2)
                    strip(chalk, last, b, sgn * pt[0] - w / 2, pt[1], sgn * pt[0] + w / 2, pt[1], w, 0.02,
                            i == 0 ? new int[]{255, 255, 255} : col, fade * 0.9f);
            }
        }
        // The core strength runs between 0.10 and 0.26, scaled by the pulse.
        float core = 0.10f + 0.16f * (0.5f + 0.5f * Mth.sin(now * 0.07f)) * pulse;
        orb(buffers.getBuffer(RenderType.eyes(CORE)), last, b, hw, hh, col, core);
        // With glow effects on, nearby gates drift a few motes and sparks from
        // the rim inwards, at most once per tick per gate.
        long tick = mc.level.getGameTime();
        if (t.lastFlow != tick && GlowFx.on() && b.c().lengthSqr() < 48 * 48) {
            t.lastFlow = tick;
            var rnd = mc.level.random;
            // This scales with gate size, capped at 2. A 1×2 gate (hw 0.5, hh 1) gets 0.6 + 0.225
            // = 0.825.
            double q = GlowFx.quantity() * Math.min(2.0, 0.6 + (hw + hh) * 0.15);
            // The fractional part of q is the chance of one extra particle: q = 1.3 gives 1
            // particle, or 2 with probability 0.3.
            for (int n = (int) q + (rnd.nextDouble() < q - (int) q ? 1 : 0); n > 0; n--) {
                double[] pt = chalkPoint(b, rnd.nextDouble() * L);
                double sx = rnd.nextBoolean() ? 1 : -1;
                double px = sx * pt[0], py = pt[1];
                // Velocity points from the rim back towards the centre. The 0.1 floor keeps a very
                // thin gate from dividing by zero.
                double inx = -px / Math.max(0.1, hw), iny = -py / Math.max(0.1, hh);
                Vec3 at = b.at(px, py, 0.05 + rnd.nextDouble() * 0.05).add(cam);
                Vec3 v = b.side().scale(inx * 0.03).add(b.up().scale(iny * 0.03))
                        .add(b.out().scale(0.004 + rnd.nextDouble() * 0.010));
                GlowFx.drift(mc.level, rnd.nextInt(3) == 0 ? "spark" : "mote", at.x, at.y, at.z, v.x, v.y, v.z,
                        (col[0] << 16) | (col[1] << 8) | col[2], 0.16f, 0.04f,
                        14 + rnd.nextInt(8), 0.85f);
            }
        }
    }

    /** The gate's core: a soft radial light-quad filling the interior. */
    private static void orb(VertexConsumer vc, PoseStack.Pose last, Basis b, double hw, double hh,
                            int[] col, float k) {
        // Strength is carried in the RGB values; alpha stays 255.
        int r = (int) (col[0] * k), g = (int) (col[1] * k), bl = (int) (col[2] * k);
        Vec3 n = b.out();
        double[][] corners = {{-hw, -hh, 0, 1}, {hw, -hh, 1, 1}, {hw, hh, 1, 0}, {-hw, hh, 0, 0}};
        for (int face = 0; face < 2; face++)
            for (int i = 0; i < 4; i++) {
                var c = corners[face == 0 ? i : 3 - i];
                vertex(vc, last, b.at(c[0], c[1], 0.01), (float) c[2], (float) c[3], r, g, bl, 255, 0xF000F0,
                        face == 0 ? n : n.scale(-1));
            }
    }

    /** Requests the view texture: camera position in the gate's plane space, and whether the gate is in view. */
    private static GateView.View viewTexture(Minecraft mc, GatesPayload.View v, Basis b, Vec3 cam) {
        // Gate centre relative to the camera, without the lift off the surface.
        Vec3 c0 = b.c().subtract(b.out().scale(LIFT));
        // The signs are negated because c0 points from the camera to the gate. cx, cy, cz are the
        // camera's coordinates along side, up and out.
        double cx = -c0.dot(b.side());
        double cy = -c0.dot(b.up());
        double cz = -c0.dot(b.out());
        // Up close the gate always counts as in view; further away the camera
        // must roughly face it.
        var look = new Vec3(mc.gameRenderer.getMainCamera().getLookVector());
        double dist = c0.length();
        // A dot product of 0.3 means the gate lies within roughly 72° of the look direction.
        boolean inView = dist < 4 || c0.normalize().dot(look) > 0.3;
        return GateView.texture(GateView.Key.of(v.x(), v.y(), v.z(), v.facing()),
                v.width(), v.height(), cx, cy, cz, inView);
    }

    /**
     * Example: 0.5 stays 0.5, and 0.25 becomes 0.15625.
     */
    private static float ease(float x) { return x * x * (3 - 2 * x); } // smoothstep

    private static double halfPerimeter(Basis b) { return 2 * b.hw() + 2 * b.hh(); }

    /**
     * Point at arc-length s along one half of the chalk loop: from the bottom
     * centre (s == 0) along the bottom edge, up the side and back along the top
     * to the top centre. The whole loop is this half mirrored.
     */
    private static double[] chalkPoint(Basis b, double s) {
        double hw = b.hw(), hh = b.hh();
        // Example with hw 0.5, hh 1: s = 1 passes the bottom edge and lands at (0.5, -0.5) on the
        // side.
        if (s <= hw) return new double[]{s, -hh};
        s -= hw; // up the side edge
        if (s <= 2 * hh) return new double[]{hw, -hh + s};
        s -= 2 * hh; // across the top
        // Past the end of the half loop, x clamps to 0 and the point stays at the top centre.
        return new double[]{Math.max(0, hw - s), hh};
    }

    /** One vertex with position, colour, UV, overlay, light and normal. */
    private static void vertex(VertexConsumer vc, PoseStack.Pose last, Vec3 p, float u, float v,
                               int r, int g, int bl, int a, int light, Vec3 n) {
        Matrix4f m = last.pose();
        vc.addVertex(m, (float) p.x, (float) p.y, (float) p.z).setColor(r, g, bl, a)
                .setUv(u, v).setOverlay(OverlayTexture.NO_OVERLAY).setLight(light)
                .setNormal(last, (float) n.x, (float) n.y, (float) n.z);
    }

    /** A strip across the portal face from (x0,y0) to (x1,y1) in plane-local coords. */
    private static void strip(VertexConsumer vc, PoseStack.Pose last, Basis b,
                              double x0, double y0, double x1, double y1,
                              double width, double z, int[] col, float alpha) {
        double dx = x1 - x0, dy = y1 - y0;
        double len = Math.sqrt(dx * dx + dy * dy);
        // A zero-length strip has no direction to offset, so it draws nothing.
        if (len < 1e-5) return;
        // The perpendicular (-dy, dx) is normalised and scaled to half the width.
        double px = -dy / len * width / 2, py = dx / len * width / 2;
        int a = (int) (255 * Mth.clamp(alpha, 0f, 1f));
        // Packed full block and sky light, so these strips ignore world lighting.
        int light = 0xF000F0;
        Vec3 n = b.out();
        Vec3[] p = {b.at(x0 + px, y0 + py, z), b.at(x1 + px, y1 + py, z),
                    b.at(x1 - px, y1 - py, z), b.at(x0 - px, y0 - py, z)};
        float[][] uv = {{0, 0}, {1, 0}, {1, 1}, {0, 1}};
        for (int face = 0; face < 2; face++)
            for (int i = 0; i < 4; i++) {
                // The second pass reverses the corner order and flips the normal, so the quad also
                // shows from behind.
                int k = face == 0 ? i : 3 - i;
                vertex(vc, last, p[k], uv[k][0], uv[k][1], col[0], col[1], col[2], a, light,
                        face == 0 ? n : n.scale(-1));
            }
    }

    /**
     * The chalk loop drawn up to fraction p: a white stroke over a broad glow
     * in the gate colour, with a bright cursor at the head while drawing.
     */
    private static void chalkLine(VertexConsumer vc, PoseStack.Pose last, Basis b,
                                  float p, int[] col, float dim) {
        if (p <= 0) return;
        // Arc length drawn along each half. Example: p 0.5 on a 1×2 gate gives 1.5.
        double total = halfPerimeter(b) * p;
        double hw = b.hw(), hh = b.hh();
        double[][] path = {{0, -hh}, {hw, -hh}, {hw, hh}, {0, hh}};
        int[] white = {255, 255, 255};
        double done = 0;
        // Three segments: half the bottom edge, one side, and half the top.
        for (int i = 0; i < 3 && done < total; i++) {
            double x0 = path[i][0], y0 = path[i][1], x1 = path[i + 1][0], y1 = path[i + 1][1];
            double len = Math.hypot(x1 - x0, y1 - y0);
            // Only the last segment reached is drawn partially; f is the covered fraction.
            double use = Math.min(len, total - done);
            double f = use / len;
            double ex = x0 + (x1 - x0) * f, ey = y0 + (y1 - y0) * f;
            // Mirrored: both halves of the loop draw at once and meet at the top.
            for (int sgn = -1; sgn <= 1; sgn += 2) {
                // Broad faint glow behind the stroke, then the stroke itself.
                strip(vc, last, b, sgn * x0, y0, sgn * ex, ey, CHALK_WIDTH * 4, 0, col, 0.55f * dim);
                // The stroke sits 0.005 in front of its glow so it draws over it.
                strip(vc, last, b, sgn * x0, y0, sgn * ex, ey, CHALK_WIDTH, 0.005, white, dim);
            }
            done += use;
        }
        if (p < 1f) {
            double[] h = chalkPoint(b, total); // the draw cursor
            for (int sgn = -1; sgn <= 1; sgn += 2)
                strip(vc, last, b, sgn * h[0] - 0.05, h[1],
                        sgn * h[0] + 0.05, h[1], 0.16, 0.01, white, 1f);
        }
    }

    /** The portal's rim as thin bright strips in the gate colour. */
    private static void rim(VertexConsumer vc, PoseStack.Pose last, Basis b, int[] col, float alpha) {
        double hw = b.hw(), hh = b.hh();
        strip(vc, last, b, -hw, -hh, hw, -hh, 0.09, 0.01, col, alpha);
        strip(vc, last, b, hw, -hh, hw, hh, 0.09, 0.01, col, alpha);
        strip(vc, last, b, hw, hh, -hw, hh, 0.09, 0.01, col, alpha);
        strip(vc, last, b, -hw, hh, -hw, -hh, 0.09, 0.01, col, alpha);
    }

    /**
     * One pane of the veil, tinted in the gate colour. {@code scroll} drifts
     * the texture over time.
     */
    private static void veil(VertexConsumer vc, PoseStack.Pose last, Basis b,
                             double x0, double y0, double x1, double y1, float scroll,
                             int[] col, float alpha) {
        if (x1 - x0 < 1e-4 || y1 - y0 < 1e-4) return;
        int a = (int) (255 * Mth.clamp(alpha, 0f, 1f));
        int light = 0xF000F0;
        Vec3 n = b.out();
        double[][] corners = {{x0, y0}, {x1, y0}, {x1, y1}, {x0, y1}};
        for (int face = 0; face < 2; face++)
            for (int i = 0; i < 4; i++) {
                var c = corners[face == 0 ? i : 3 - i];
                // UVs advance 0.5 per block, so the veil texture repeats every two blocks. Scroll
                // moves it diagonally.
                vertex(vc, last, b.at(c[0], c[1], 0.002), (float) (c[0] * 0.5 + scroll),
                        (float) (c[1] * 0.5 - scroll * 0.7), col[0], col[1], col[2], a, light,
                        face == 0 ? n : n.scale(-1));
            }
    }

    /** One pane of the live view, UV mapped across the whole gate. */
    private static void viewPiece(VertexConsumer vc, PoseStack.Pose last, Basis b,
                                  double x0, double y0, double x1, double y1, int alpha) {
        if (x1 - x0 < 1e-4 || y1 - y0 < 1e-4) return;
        Vec3 n = b.out();
        double[][] corners = {{x0, y0}, {x1, y0}, {x1, y1}, {x0, y1}};
        for (int face = 0; face < 2; face++)
            for (int i = 0; i < 4; i++) {
                var c = corners[face == 0 ? i : 3 - i];
                // Maps -hw..hw to u 0..1 and hh..-hh to v 0..1, so the picture stays fixed while
                // the panes grow over it.
                vertex(vc, last, b.at(c[0], c[1], 0.002), (float) (c[0] / (2 * b.hw()) + 0.5),
                        (float) (0.5 - c[1] / (2 * b.hh())), 255, 255, 255, alpha, 0xF000F0,
                        face == 0 ? n : n.scale(-1));
            }
    }

    /** The live view growing from the centre: four panes between the inner edge and the rim. */
    private static void fill(VertexConsumer vc, PoseStack.Pose last, Basis b,
                             float wipe, float alpha) {
        // The hole has (1 - wipe) of the gate's half-size: wipe 0.25 with hw 1 leaves ±0.75. Top
        // and bottom panes span the full width. Side panes span only the hole's height, so the
        // panes never overlap.
        double hw = b.hw(), hh = b.hh(), ix = hw * (1 - wipe), iy = hh * (1 - wipe);
        int a = (int) (255 * Mth.clamp(alpha, 0f, 1f));
        viewPiece(vc, last, b, -hw, iy, hw, hh, a);
        viewPiece(vc, last, b, -hw, -hh, hw, -iy, a);
        viewPiece(vc, last, b, -hw, -iy, -ix, iy, a);
        viewPiece(vc, last, b, ix, -iy, hw, iy, a);
    }

    /** The veil growing from the centre like the view does. */
    private static void fillVeil(VertexConsumer vc, PoseStack.Pose last, Basis b,
                                 float wipe, float now, int[] col, float alpha) {
        double hw = b.hw(), hh = b.hh(), ix = hw * (1 - wipe), iy = hh * (1 - wipe);
        float scroll = now * 0.01f;
        veil(vc, last, b, -hw, iy, hw, hh, scroll, col, alpha);
        veil(vc, last, b, -hw, -hh, hw, -iy, scroll, col, alpha);
        veil(vc, last, b, -hw, -iy, -ix, iy, scroll, col, alpha);
        veil(vc, last, b, ix, -iy, hw, iy, scroll, col, alpha);
    }

    /**
     * The rim frame: four bars around the outside of the gate, with walls on
     * their outer and inner edges. Width and depth grow with {@code grow}.
     */
    private static void frame(VertexConsumer vc, PoseStack.Pose last, Basis b, float grow, int light) {
        double hw = b.hw(), hh = b.hh();
        double ft = FRAME_WIDTH * grow, d = FRAME_DEPTH * grow;
        // Below 0.01 thickness, nothing is drawn.
        if (ft < 0.01) return;
        double ow = hw + ft, oh = hh + ft;
        Vec3 n = b.out();
        // Front faces of the four bars.
        quad(vc, last, b, -ow, hh, ow, oh, d, 255, light, n);
        quad(vc, last, b, -ow, -oh, ow, -hh, d, 255, light, n);
        quad(vc, last, b, -ow, -hh, -hw, hh, d, 255, light, n);
        quad(vc, last, b, hw, -hh, ow, hh, d, 255, light, n);
        // Outer walls.
        side(vc, last, b, -ow, oh, ow, oh, d, light, 200, b.up());
        side(vc, last, b, -ow, -oh, ow, -oh, d, light, 200, b.up().scale(-1));
        side(vc, last, b, -ow, -oh, -ow, oh, d, light, 200, b.side().scale(-1));
        side(vc, last, b, ow, -oh, ow, oh, d, light, 200, b.side());
        // Inner walls, facing into the opening and shaded darker.
        side(vc, last, b, -hw, hh, hw, hh, d, light, 150, b.up().scale(-1));
        side(vc, last, b, -hw, -hh, hw, -hh, d, light, 150, b.up());
        side(vc, last, b, -hw, -hh, -hw, hh, d, light, 150, b.side());
        side(vc, last, b, hw, -hh, hw, hh, d, light, 150, b.side().scale(-1));
    }

    private static void quad(VertexConsumer vc, PoseStack.Pose last, Basis b,
                             double x0, double y0, double x1, double y1, double z,
                             int shade, int light, Vec3 n) {
        double[][] corners = {{x0, y0}, {x1, y0}, {x1, y1}, {x0, y1}};
        // A single-sided quad with UVs at 2 per block, so the texture repeats every half block.
        for (var c : corners)
            vertex(vc, last, b.at(c[0], c[1], z), (float) (c[0] * 2), (float) (c[1] * 2),
                    shade, shade, shade, 255, light, n);
    }

    /** A wall quad of the frame, UV proportional to its size. */
    private static void side(VertexConsumer vc, PoseStack.Pose last, Basis b,
                             double x0, double y0, double x1, double y1, double d,
                             int light, int shade, Vec3 n) {
        double len = Math.hypot(x1 - x0, y1 - y0);
        // The wall runs from the gate surface (0) out to the bar's front at depth d.
        vertex(vc, last, b.at(x0, y0, 0), 0f, 0f, shade, shade, shade, 255, light, n);
        vertex(vc, last, b.at(x1, y1, 0), (float) (len * 2), 0f, shade, shade, shade, 255, light, n);
        vertex(vc, last, b.at(x1, y1, d), (float) (len * 2), (float) (d * 2), shade, shade, shade, 255, light, n);
        vertex(vc, last, b.at(x0, y0, d), 0f, (float) (d * 2), shade, shade, shade, 255, light, n);
    }
}

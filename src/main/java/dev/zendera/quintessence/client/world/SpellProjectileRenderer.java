/*
 * Each frame, render derives a base colour, a white-blended bright colour, an accent and a pulsing
 * scale from the projectile and its style. It first draws the trail ribbon in the untransformed
 * entity pose, then lifts and billboards the pose and picks one core helper by the look's core
 * kind. Every core is built from square or stretched sprites through orb, stretched, quad and
 * vertex, which bake a fixed light value. The ribbon goes through strip and put instead. Push/pop
 * pairs keep each layer's rotation local, so later layers start from the billboarded pose.
 */
package dev.zendera.quintessence.client.world;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import dev.zendera.quintessence.client.fx.Motion;
import dev.zendera.quintessence.client.fx.glow.GlowFx;
import dev.zendera.quintessence.core.QClientConfig;
import dev.zendera.quintessence.core.Quintessence;
import dev.zendera.quintessence.magic.spells.SpellLook;
import dev.zendera.quintessence.magic.spells.SpellProjectile;

import java.util.List;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;
import org.joml.Quaternionf;
import org.joml.Vector3f;

/**
 * Draws a spell projectile as a camera-facing core whose shape comes from its {@link SpellLook},
 * plus a ribbon trail. Everything is drawn full bright with the "eyes" render type.
 */
public class SpellProjectileRenderer extends EntityRenderer<SpellProjectile> {

    /**
     * Sprite textures for the core layers. ORB also serves as the entity texture below.
     */
    private static final ResourceLocation ORB = Quintessence.id("textures/fx/orb.png");
    private static final ResourceLocation FLARE = Quintessence.id("textures/fx/flare.png");
    private static final ResourceLocation RING = Quintessence.id("textures/fx/ring.png");
    private static final ResourceLocation SHARD = Quintessence.id("textures/fx/core_shard.png");
    private static final ResourceLocation STAR = Quintessence.id("textures/fx/core_star.png");

    public SpellProjectileRenderer(EntityRendererProvider.Context ctx) {
        super(ctx);
        this.shadowRadius = 0.0f;
    }

    @Override
    public ResourceLocation getTextureLocation(SpellProjectile entity) {
        // The drawing paths bind their textures themselves through RenderType.eyes, not through
        // this value.
        return ORB;
    }

    @Override
    protected int getBlockLightLevel(SpellProjectile entity, BlockPos pos) {
        // Reports the highest block light level wherever the projectile is.
        return 15;
    }

    // Never culled: the trail can reach outside the entity's bounding box.
    @Override
    public boolean shouldRender(SpellProjectile entity, Frustum frustum, double camX, double camY, double camZ) {
        return true;
    }

    @Override
    public void render(SpellProjectile p, float yaw, float pt, PoseStack pose,
                       MultiBufferSource buffers, int light) {
        // Drops the top byte, so alpha bits in the colour never reach the shifts below. For
        // example, 0x80FF8800 becomes 0xFF8800.
        int rgb = p.colour() & 0xFFFFFF;
        // Keeps the core and trail sizes bounded. A size of 2.0 is drawn as 1.3, and 0.05 is drawn
        // as 0.15.
        float size = Mth.clamp(p.size(), 0.15f, 1.3f);
        // Blend of the colour with white, used for the inner, brighter layers.
        int bright = dev.zendera.quintessence.client.fx.glow.GlowFx.mixed(rgb, 0xFFFFFF, 0.55f);
        // Interpolated position; the trail's head ends here.
        double px = Mth.lerp(pt, p.xo, p.getX());
        double py = Mth.lerp(pt, p.yo, p.getY());
        double pz = Mth.lerp(pt, p.zo, p.getZ());
        // Per-style motion traits. pulse sets the beat rate, jitter above 0.3 adds flutter, and
        // spiral above 0.3 speeds up the orb flare.
        Motion m = dev.zendera.quintessence.client.fx.Motion.of(p.style());
        // Ticks plus the partial tick keep the animation smooth between ticks. With no jitter, the
        // beat below stays in 0.86–1.14; the flutter widens that to 0.74–1.26.
        float time = p.tickCount + pt;
        // Pulse whose rate follows the style; jittery styles add a fast flutter.
        float beat = 1.0f + 0.14f * net.minecraft.util.Mth.sin(time * (0.5f + m.pulse() * 0.5f))
                + (m.jitter() > 0.3f ? 0.12f * (float) Math.sin(time * 8.7) : 0.0f);
        SpellLook look = dev.zendera.quintessence.client.fx.glow.GlowFx.look(p.style());
        // When accent is -1 for classic looks, ribbon treats any negative accent as absent and
        // darkens the base colour instead.
        int accent = dev.zendera.quintessence.client.fx.glow.GlowFx.accent(rgb, look);
        // Classic looks keep the trail free of the accent colour.
        ribbon(p, pose, buffers, rgb, bright, look.classic() ? -1 : accent, size, px, py, pz, pt);

        // The ribbon is drawn before this push because its vertices are offsets from the entity
        // origin and must not get the lift or camera rotation.
        pose.pushPose();
        // Centre the core on the hitbox.
        pose.translate(0.0f, p.getBbHeight() / 2.0f, 0.0f);
        // Rotates the local XY plane to face the camera, so every quad drawn in XY below is a
        // billboard.
        pose.mulPose(this.entityRenderDispatcher.cameraOrientation());
        // Base half-size for the core layers. With size 0.5 and beat 1, S is 0.95, so the outer
        // orb glow spans about 1.09 to each side.
        float S = (0.45f + size) * beat;
        // Any core kind not listed here, classic included, gets the plain orb core.
        switch (look.core()) {
            case SpellLook.SHARD -> shard(p, pose, buffers, rgb, bright, accent, S, pt);
            case SpellLook.RING -> ring(pose, buffers, rgb, bright, accent, S, time);
            case SpellLook.STAR -> star(pose, buffers, rgb, bright, accent, S, time);
            case SpellLook.COMET -> comet(p, pose, buffers, rgb, bright, accent, S, pt);
            case SpellLook.HELIX -> helix(pose, buffers, rgb, bright, accent, S, time);
            default -> orbCore(pose, buffers, rgb, bright, S, time, m);
        }
        pose.popPose();
    }

    /** Layered round glow with a rotating flare that spins faster for spiral styles. */
    private static void orbCore(PoseStack pose, MultiBufferSource buffers, int rgb, int bright,
                                float S, float time, Motion m) {
        var vc = buffers.getBuffer(RenderType.eyes(ORB));
        orb(vc, pose, 1.15f * S, rgb, 0.75f);
        orb(vc, pose, 0.70f * S, bright, 0.95f);
        orb(vc, pose, 0.32f * S, 0xFFFFFF, 1.0f);
        // Applied after the three orbs, so only the flare spins. The rate is 0.09 rad per tick, or
        // 0.24 for spiral styles. No push is needed because render pops the whole pose afterwards.
        pose.mulPose(Axis.ZP.rotation(time * 0.09f + (m.spiral() > 0.3f ? time * 0.15f : 0.0f)));
        var flare = buffers.getBuffer(RenderType.eyes(FLARE));
        orb(flare, pose, 1.6f * S, bright, 0.85f);
    }

    /**
     * Camera-space angle of the travel direction, used to point the camera-facing sprites
     * where the projectile flies.
     */
    private float heading(SpellProjectile p) {
        // Uses the last tick's displacement, not the interpolated one. Below about 0.001 blocks of
        // movement it falls back to the velocity.
        Vec3 v = new Vec3(p.getX() - p.xo, p.getY() - p.yo, p.getZ() - p.zo);
        if (v.lengthSqr() < 1.0e-6) {
            v = p.getDeltaMovement();
        }
        Vector3f cv = new Vector3f((float) v.x, (float) v.y, (float) v.z);
        // The conjugate undoes the camera rotation applied in render, bringing the world direction
        // into the billboard plane. atan2 then gives the angle from +X in that plane.
        this.entityRenderDispatcher.cameraOrientation().conjugate(new Quaternionf()).transform(cv);
        return (float) Math.atan2(cv.y, cv.x);
    }

    /** Shard sprites turned toward the heading, over a soft glow and a white centre. */
    private void shard(SpellProjectile p, PoseStack pose, MultiBufferSource buffers,
                       int rgb, int bright, int accent, float S, float pt) {
        orb(buffers.getBuffer(RenderType.eyes(ORB)), pose, 0.95f * S, rgb, 0.55f);
        pose.pushPose();
        // Pushed separately so the round centre glow drawn afterwards is not affected by the
        // heading turn.
        pose.mulPose(Axis.ZP.rotation(heading(p)));
        orb(buffers.getBuffer(RenderType.eyes(SHARD)), pose, 2.1f * S, bright, 1.0f);
        orb(buffers.getBuffer(RenderType.eyes(SHARD)), pose, 1.5f * S, accent, 0.9f);
        pose.popPose();
        orb(buffers.getBuffer(RenderType.eyes(ORB)), pose, 0.30f * S, 0xFFFFFF, 1.0f);
    }

    /** Two counter-rotating rings over a small core. */
    private static void ring(PoseStack pose, MultiBufferSource buffers, int rgb, int bright,
                             int accent, float S, float time) {
        orb(buffers.getBuffer(RenderType.eyes(ORB)), pose, 0.9f * S, rgb, 0.5f);
        pose.pushPose();
        pose.mulPose(Axis.ZP.rotation(time * 0.12f));
        orb(buffers.getBuffer(RenderType.eyes(RING)), pose, 1.55f * S, bright, 1.0f);
        // This turn compounds on the first one, so the inner ring's net rate is 0.12 − 0.30 =
        // −0.18 rad per tick, against the outer ring's +0.12.
        pose.mulPose(Axis.ZP.rotation(-time * 0.30f));
        orb(buffers.getBuffer(RenderType.eyes(RING)), pose, 1.05f * S, accent, 0.9f);
        pose.popPose();
        orb(buffers.getBuffer(RenderType.eyes(ORB)), pose, 0.5f * S, bright, 0.95f);
        orb(buffers.getBuffer(RenderType.eyes(ORB)), pose, 0.24f * S, 0xFFFFFF, 1.0f);
    }

    /** Two rotating star sprites, offset by an eighth turn, over a core. */
    private static void star(PoseStack pose, MultiBufferSource buffers, int rgb, int bright,
                             int accent, float S, float time) {
        orb(buffers.getBuffer(RenderType.eyes(ORB)), pose, 0.95f * S, rgb, 0.5f);
        pose.pushPose();
        pose.mulPose(Axis.ZP.rotation(time * 0.10f));
        orb(buffers.getBuffer(RenderType.eyes(STAR)), pose, 2.0f * S, bright, 1.0f);
        // Stacked on the shared spin, so both stars turn together at 0.10 rad per tick and stay an
        // eighth of a turn apart.
        pose.mulPose(Axis.ZP.rotation(0.785f));
        orb(buffers.getBuffer(RenderType.eyes(STAR)), pose, 1.4f * S, accent, 0.85f);
        pose.popPose();
        orb(buffers.getBuffer(RenderType.eyes(ORB)), pose, 0.30f * S, 0xFFFFFF, 1.0f);
    }

    /**
     * Comet: a glowing head with a two-layer {@link #FLARE} tail stretched back along the heading.
     */
    private void comet(SpellProjectile p, PoseStack pose, MultiBufferSource buffers, int rgb,
                       int bright, int accent, float S, float pt) {
        orb(buffers.getBuffer(RenderType.eyes(ORB)), pose, 0.95f * S, rgb, 0.60f);
        pose.pushPose();
        pose.mulPose(Axis.ZP.rotation(heading(p)));
        var vc = buffers.getBuffer(RenderType.eyes(FLARE));
        // Captured after the heading turn, so both tail quads lie along the travel direction. With
        // S = 1, the outer tail runs from x −3.4 behind the centre to 1.0 ahead, and is 1.8 tall.
        var last = pose.last();
        // Wide, dimmer outer tail, then a narrower bright inner one.
        stretched(vc, last, -3.4f * S, -0.9f * S, 1.0f * S, 0.9f * S, accent, 0.8f);
        stretched(vc, last, -2.4f * S, -0.55f * S, 0.9f * S, 0.55f * S, bright, 1.0f);
        pose.popPose();
        orb(buffers.getBuffer(RenderType.eyes(ORB)), pose, 0.50f * S, bright, 1.0f);
        orb(buffers.getBuffer(RenderType.eyes(ORB)), pose, 0.24f * S, 0xFFFFFF, 1.0f);
    }

    /** A quad over an arbitrary rectangle, with the colour scaled by alpha like {@link #orb}. */
    private static void stretched(com.mojang.blaze3d.vertex.VertexConsumer vc, PoseStack.Pose last,
                                  float x0, float y0, float x1, float y1, int rgb, float alpha) {
        // Scales colour the way orb does, without its clamp. An alpha of 0.8 turns a 0xFF channel
        // into 204.
        int r = (int) (((rgb >> 16) & 0xFF) * alpha);
        int g = (int) (((rgb >> 8) & 0xFF) * alpha);
        int b = (int) ((rgb & 0xFF) * alpha);
        quad(vc, last, x0, y0, x1, y1, r, g, b, 0xFF);
    }

    /** A core with two orbs circling it half a turn apart. */
    private static void helix(PoseStack pose, MultiBufferSource buffers, int rgb, int bright,
                              int accent, float S, float time) {
        var vc = buffers.getBuffer(RenderType.eyes(ORB));
        orb(vc, pose, 0.95f * S, rgb, 0.55f);
        orb(vc, pose, 0.55f * S, bright, 0.95f);
        orb(vc, pose, 0.26f * S, 0xFFFFFF, 1.0f);
        for (int i = 0; i < 2; i++) {
            // The second orb is offset by π, so the two stay opposite. At 0.42 rad per tick a full
            // turn takes about 15 ticks. The path is an ellipse 1.15 S wide and 0.92 S tall.
            float a = time * 0.42f + i * (float) Math.PI;
            pose.pushPose();
            pose.translate(Mth.cos(a) * 1.15f * S, Mth.sin(a) * 1.15f * S * 0.8f, 0.0f);
            orb(vc, pose, 0.42f * S, i == 0 ? bright : accent, 0.95f);
            orb(vc, pose, 0.20f * S, 0xFFFFFF, 1.0f);
            pose.popPose();
        }
    }

    /** Square sprite; alpha scales the colour while the vertex alpha stays opaque. */
    private static void orb(VertexConsumer vc, PoseStack pose, float half, int rgb, float alpha) {
        var last = pose.last();
        // Clamped so a colour channel never exceeds its input or goes negative. For example, 0x80
        // at alpha 0.5 gives 64.
        float k = Mth.clamp(alpha, 0.0f, 1.0f);
        int r = (int) (((rgb >> 16) & 0xFF) * k);
        int g = (int) (((rgb >> 8) & 0xFF) * k);
        int b = (int) ((rgb & 0xFF) * k);
        quad(vc, last, -half, -half, half, half, r, g, b, 0xFF);
    }

    /** Axis-aligned quad in the pose's plane. */
    private static void quad(VertexConsumer vc, PoseStack.Pose last, float x0, float y0, float x1, float y1,
                             int r, int g, int b, int a) {
        // y0 takes v = 1 and y1 takes v = 0, so the texture's top row lands at the quad's top edge
        // in the billboard plane.
        vertex(vc, last, x0, y0, 0.0f, 0, 1, r, g, b, a);
        vertex(vc, last, x1, y0, 0.0f, 1, 1, r, g, b, a);
        vertex(vc, last, x1, y1, 0.0f, 1, 0, r, g, b, a);
        vertex(vc, last, x0, y1, 0.0f, 0, 0, r, g, b, a);
    }

    private static void vertex(VertexConsumer vc, PoseStack.Pose last, float x, float y, float z,
                               float u, float v, int r, int g, int b, int a) {
        // The fixed light value ignores the light passed to render. The normal is a constant up
        // vector for every sprite.
        vc.addVertex(last, x, y, z)
            .setColor(r, g, b, a)
            .setUv(u, v)
            .setOverlay(OverlayTexture.NO_OVERLAY)
            .setLight(15728880)
            .setNormal(last, 0.0f, 1.0f, 0.0f);
    }

    /**
     * The trail as a camera-facing ribbon through the recorded trail points and the current
     * interpolated position: a wider darker strip under a narrower bright one.
     */
    private void ribbon(SpellProjectile p, PoseStack pose, MultiBufferSource buffers,
                        int rgb, int bright, int accent, float size,
                        double px, double py, double pz, float pt) {
        List<Vec3> trail = p.trail();
        int n = trail.size();
        // A single trail point is enough: with the current position appended, strip still gets two
        // points and one segment.
        if (n < 1) {
            return;
        }
        Vec3 cam = this.entityRenderDispatcher.camera.getPosition();

        // The configured effect quality scales the outer width by 0.7 + 0.3 q. For example, q = 1
        // keeps full width and q = 0 gives 70%.
        double q = QClientConfig.get(QClientConfig.EFFECT_QUALITY).scale;
        double lift = p.getBbHeight() / 2.0f;
        Vec3[] pts = new Vec3[n + 1];
        for (int i = 0; i < n; i++) {
            pts[i] = trail.get(i).add(0, lift, 0);
        }
        // Ends the ribbon at the interpolated position, with the same half-height lift as the
        // core, so the trail meets the core without a gap.
        pts[n] = new Vec3(px, py + lift, pz);
        VertexConsumer vc = buffers.getBuffer(RenderType.lightning());
        // The pose has not been pushed or rotated yet, so this matrix is the entity-origin pose
        // that the strip offsets expect.
        Matrix4f m = pose.last().pose();
        // The outer strip fades from a darkened accent (or darkened base colour) at the tail to
        // the base colour at the head.
        int dark = accent >= 0 ? GlowFx.mixed(accent, 0x101418, 0.30f) : GlowFx.mixed(rgb, 0x101418, 0.50f);
        // With size 0.5 and q = 1, the outer strip is 0.57 wide at the head, against 0.27 for the
        // inner strip.
        float width = (0.9f * size + 0.12f) * (float) (0.7 + 0.3 * q);
        float peak = 0.75f;
        // Dark edge first so the bright core draws over it.
        strip(vc, m, pts, cam, px, py, pz, width, dark, rgb, peak);
        strip(vc, m, pts, cam, px, py, pz, 0.42f * size + 0.06f, rgb, bright, 1.0f);
    }

    /**
     * One quad per segment, facing the camera. Width, colour and alpha grow from the tail to the
     * head; each quad is emitted in both windings. Vertices are relative to the entity position.
     */
    private static void strip(VertexConsumer vc, Matrix4f m, Vec3[] pts, Vec3 cam,
                              double ox, double oy, double oz,
                              float width, int tail, int head, float peak) {
        // ribbon always passes at least two points, so the n − 1 divisors below are never zero.
        int n = pts.length;
        for (int i = 0; i + 1 < n; i++) {
            Vec3 a = pts[i];
            Vec3 b = pts[i + 1];
            Vec3 dir = b.subtract(a);
            // Repeated points give no direction and are skipped.
            if (dir.lengthSqr() < 1.0e-8) {
                continue;
            }
            Vec3 mid = a.add(b).scale(0.5);
            // The cross of the segment with the view ray is perpendicular to both, which turns the
            // quad toward the camera. It vanishes when the camera looks straight along the
            // segment, hence the second skip.
            Vec3 side = dir.cross(mid.subtract(cam));
            if (side.lengthSqr() < 1.0e-10) {
                continue;
            }
            side = side.normalize();
            // t runs from 0 at the oldest point to 1 at the current position. With 5 points,
            // segment 1 spans t 0.25 to 0.5.
            float t0 = (float) i / (n - 1);
            float t1 = (float) (i + 1) / (n - 1);
            // Half-width tapers as t^0.75. At t = 0.5, the half-width is about 0.297 times width;
            // at the tail it is zero.
            float w0 = width * (float) Math.pow(t0, 0.75) * 0.5f;
            float w1 = width * (float) Math.pow(t1, 0.75) * 0.5f;
            int c0 = dev.zendera.quintessence.client.fx.glow.GlowFx.mixed(tail, head, t0);
            int c1 = dev.zendera.quintessence.client.fx.glow.GlowFx.mixed(tail, head, t1);
            // Alpha fades faster than width. At t = 0.5 with peak 0.75, the result is about 77 of
            // 255, and the oldest point is fully transparent.
            int a0 = (int) (255 * peak * Math.pow(t0, 1.3));
            int a1 = (int) (255 * peak * Math.pow(t1, 1.3));
            // Offsets from the interpolated entity position, matching the entity-origin pose
            // matrix.
            Vec3 ra = a.subtract(ox, oy, oz);
            Vec3 rb = b.subtract(ox, oy, oz);
            // The first four vertices form one quad and the next four repeat it in reverse order,
            // so the ribbon shows from either side.
            put(vc, m, ra, side, w0, c0, a0);
            put(vc, m, ra, side, -w0, c0, a0);
            put(vc, m, rb, side, -w1, c1, a1);
            put(vc, m, rb, side, w1, c1, a1);
            put(vc, m, rb, side, w1, c1, a1);
            put(vc, m, rb, side, -w1, c1, a1);
            put(vc, m, ra, side, -w0, c0, a0);
            put(vc, m, ra, side, w0, c0, a0);
        }
    }

    private static void put(VertexConsumer vc, Matrix4f m, Vec3 at, Vec3 side, float w,
                            int rgb, int alpha) {
        // Sets only position and colour. Alpha is pinned into 0–255 before use.
        vc.addVertex(m, (float) (at.x + side.x * w), (float) (at.y + side.y * w), (float) (at.z + side.z * w))
            .setColor((rgb >> 16) & 0xFF, (rgb >> 8) & 0xFF, rgb & 0xFF,
                Math.max(0, Math.min(255, alpha)));
    }
}

package dev.zendera.quintessence.client.fx;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import dev.zendera.quintessence.core.QClientConfig;
import dev.zendera.quintessence.core.Quintessence;
import dev.zendera.quintessence.magic.spells.CastState;
import dev.zendera.quintessence.magic.spells.SpellDef;
import dev.zendera.quintessence.magic.travel.Destination;
import dev.zendera.quintessence.magic.travel.DimensionalScrollItem;
import dev.zendera.quintessence.registry.QAttachments;
import dev.zendera.quintessence.registry.QItems;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;

import org.joml.Matrix4f;
import org.joml.Quaternionf;
import org.joml.Vector3f;

/**
 * Every magical circle on screen, painted from one place in the {@code eyes()} pass: the persistent
 * caster ring under each channeler, the flash on impact or cast, barrels, rifts, impact waves and
 * columns, and the sigils around a player reading a dimensional scroll.
 */
public final class MagicCircles {
    static final ResourceLocation OUTER = Quintessence.id("textures/effect/magic_circle_outer.png");
    static final ResourceLocation INNER = Quintessence.id("textures/effect/magic_circle_inner.png");
    /// Alternate textures used for circles whose colour is one of the grave colours.
    private static final ResourceLocation OUTER_GRAVE = Quintessence.id("textures/effect/magic_circle_outer_grave.png");
    private static final ResourceLocation INNER_GRAVE = Quintessence.id("textures/effect/magic_circle_inner_grave.png");
    private static final int[] GRAVE_COLORS = { 0x6FE0D0, 0xE8E0CC, 0x8C9A3C, 0x6FE0B8 };

    static boolean grave(int rgb) {
        // The mask drops any alpha byte, so a colour with alpha still matches its grave RGB.
        for (int c : GRAVE_COLORS) if ((rgb & 0xFFFFFF) == c) return true;
        return false;
    }
    /// Base circle radius; every call site scales around this one constant.
    private static final float RADIUS = 1.35F;
    private static final long FLASH_MS = 700L;

    private record Flash(double x, double y, double z, int color, float scale, long start, List<ResourceLocation> runes) {}
    private static final List<Flash> FLASHES = new ArrayList<>();

    /// A discharge in the hands: staggered sigils pushed outward along the cast direction.
    private record Barrel(double x, double y, double z, float dx, float dy, float dz, int color, int count,
                          float size, long start, List<ResourceLocation> runes, AtomicBoolean echoed) {}
    private static final List<Barrel> BARRELS = new ArrayList<>();

    /// A circle facing a direction that opens, flares and closes again over its lifetime.
    private record Rift(double x, double y, double z, float dx, float dy, float dz, int color, float radius, long start) {}
    private static final List<Rift> RIFTS = new ArrayList<>();
    private static final long RIFT_MS = 1300L;

    /// An impact: an expanding ground ring and a column of light standing where it struck.
    private record Wave(double x, double y, double z, int color, float radius, long start) {}
    private record Column(double x, double y, double z, int color, float height, long start) {}
    private static final List<Wave> WAVES = new ArrayList<>();
    private static final List<Column> COLUMNS = new ArrayList<>();
    private static final long WAVE_MS = 900L;
    private static final long COLUMN_MS = 1300L;
    private static final ResourceLocation SHOCK = Quintessence.id("textures/effect/shock_ring.png");
    static final ResourceLocation LIGHT_COLUMN = Quintessence.id("textures/effect/light_column.png");

    private static final long BARREL_MS = 650L;
    /// The gap between successive barrel sigils, so one bolt reads as a quick run of them.
    private static final long BARREL_STAGGER_MS = 45L;

    /// The sigil count of the newest barrel; 0 when none is in flight.
    public static int newestBarrelCount() { return BARRELS.isEmpty() ? 0 : BARRELS.get(BARRELS.size() - 1).count(); }

    private MagicCircles() {}

    /**
     * Flares a circle at a point. {@code scale} multiplies the base radius.
     */
    public static void flash(double x, double y, double z, int color, float scale) {
        // Past 32 live flashes, new ones are dropped silently. The runes are looked up once here,
        // not per frame.
        if (FLASHES.size() < 32) FLASHES.add(new Flash(x, y, z, color, scale, System.currentTimeMillis(),
                RuneCircles.near(new Vec3(x, y, z), 2.5)));
    }

    /**
     * Discharges a bolt from the hands: {@code count} staggered sigils run out along the direction
     * (dx, dy, dz), scaled by {@code size}. A zero direction is ignored.
     */
    public static void barrel(double x, double y, double z, double dx, double dy, double dz, int color, int count,
                              float size) {
        double len = Math.sqrt(dx * dx + dy * dy + dz * dz);
        // A near-zero direction cannot be normalised. It is rejected along with anything past the
        // 24-barrel cap.
        if (len < 1e-4 || BARRELS.size() >= 24) return;
        BARRELS.add(new Barrel(x, y, z, (float) (dx / len), (float) (dy / len), (float) (dz / len), color, count,
                size, System.currentTimeMillis(), RuneCircles.near(new Vec3(x, y, z), 3.0), new AtomicBoolean()));
    }

    /// Lays an expanding shock ring on the ground, reaching out to about {@code radius}.
    public static void wave(double x, double y, double z, int color, float radius) {
        if (WAVES.size() < 16) WAVES.add(new Wave(x, y, z, color, radius, System.currentTimeMillis()));
    }

    /// Raises a column of light where a strike lands: rises fast, holds briefly at full height, then fades. {@code height} is how tall it gets.
    public static void column(double x, double y, double z, int color, float height) {
        if (COLUMNS.size() < 16) COLUMNS.add(new Column(x, y, z, color, height, System.currentTimeMillis()));
    }

    /**
     * Opens a circle facing the given direction that flares open and then closes. A zero direction is ignored.
     */
    public static void rift(double x, double y, double z, double dx, double dy, double dz, int color, float radius) {
        double len = Math.sqrt(dx * dx + dy * dy + dz * dz);
        if (len < 1e-4 || RIFTS.size() >= 16) return;
        RIFTS.add(new Rift(x, y, z, (float) (dx / len), (float) (dy / len), (float) (dz / len), color, radius,
                System.currentTimeMillis()));
    }

    /**
     * True when a player with an active cast stands within one block of the point.
     */
    public static boolean casterAt(double x, double y, double z) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.level == null) return false;
        // The squared distance below 1.0 means strictly within one block.
        for (Player p : mc.level.players()) if (p.hasData(QAttachments.CAST)
                && p.getData(QAttachments.CAST).active() && p.distanceToSqr(x, y, z) < 1.0) return true;
        return false;
    }

    @SubscribeEvent
    public static void onRender(RenderLevelStageEvent event) {
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_TRANSLUCENT_BLOCKS) return;
        Minecraft mc = Minecraft.getInstance();
        // Expired effects are removed only in the loops below. While this returns early, the lists
        // keep their entries, and those entries still count toward the caps in flash, barrel,
        // wave, column and rift.
        if (mc.level == null || QClientConfig.particleDensity() <= 0) return;
        float pt = event.getPartialTick().getGameTimeDeltaPartialTick(false);
        Vec3 cam = event.getCamera().getPosition();
        PoseStack pose = event.getPoseStack();
        MultiBufferSource.BufferSource buffers = mc.renderBuffers().bufferSource();
        // Spin uses game time plus partial tick so rotation stays smooth between ticks.
        float time = mc.level.getGameTime() + pt;
        boolean any = false;

        for (Player p : mc.level.players()) {
            if (!p.hasData(QAttachments.CAST)) continue;
            CastState cast = p.getData(QAttachments.CAST);
            if (!cast.active()) continue;
            float held = mc.level.getGameTime() - cast.startTick() + pt;
            // the circle grows in over ~6 ticks; a held charge also drives it brighter, not wider.
            float grow = Mth.clamp(held / 6f, 0f, 1f);
            // Ease-out: a linear 0.5 becomes 0.75, so the ring jumps in fast and settles.
            grow = 1f - (1f - grow) * (1f - grow);
            // A charged cast brightens from 0.45 to 1.0 over 30 ticks. Other casts pulse between
            // 0.4 and 1.0 with a period of about 19 ticks.
            float alpha = (cast.type() == SpellDef.CastType.CHARGED)
                    ? 0.45f + 0.55f * Mth.clamp(held / 30f, 0f, 1f)
                    : 0.7f + 0.3f * (float) Math.sin(held / 3.0);
            // A flying caster gets only the body rings, with no ground circle or ground runes.
            if (FlightPose.flying(p)) {
                // airborne the rings ride the body axis, not the feet
                drawBodyRings(pose, buffers, p, cast.color(), grow, alpha, time, pt, cam);
                any = true;
                continue;
            }

            Vec3 at = p.getPosition(pt);
            // scales with the spell's size.
            float big = RADIUS * Math.max(1f, cast.size()) * grow;
            draw(pose, buffers, at.x - cam.x, at.y - cam.y, at.z - cam.z, cast.color(), big, alpha, time);
            // runes drawn with the ground circle.
            RuneCircles.ground(pose, buffers, p, at.subtract(cam), held, big, alpha, time);
            any = true;
        }

        // Any player reading a dimensional scroll gets the incantation circles.
        for (Player p : mc.level.players()) {
            if (p.isUsingItem() && p.getUseItem().is(QItems.DIMENSIONAL_SCROLL.get())) {
                incantation(pose, buffers, p, cam, pt, time);
                any = true;
            }
        }

        long now = System.currentTimeMillis();
        Iterator<Flash> it = FLASHES.iterator();
        while (it.hasNext()) {
            Flash f = it.next();
            // Effects are timed by wall-clock milliseconds, not game ticks, so they run their
            // course at the same real speed whatever the tick rate.
            float t = (now - f.start()) / (float) FLASH_MS; // 0→1 over the flash
            if (t >= 1f) { it.remove(); continue; }
            float grow = 0.6f + 0.4f * (1f - (1f - t) * (1f - t));
            draw(pose, buffers, f.x() - cam.x, f.y() - cam.y, f.z() - cam.z, f.color(), RADIUS * f.scale() * grow, 1f - t * t, time);
            RuneCircles.flash(pose, buffers, f.runes(), new Vec3(f.x() - cam.x, f.y() - cam.y, f.z() - cam.z),
                    (now - f.start()) / 50f, RADIUS * f.scale() * grow, 1f - t * t, time);
            any = true;
        }

        // Barrels live until their last staggered sigil has run its course.
        Iterator<Barrel> barrelIt = BARRELS.iterator();
        while (barrelIt.hasNext()) {
            Barrel b = barrelIt.next();
            long age = now - b.start();
            // A barrel lives for BARREL_MS plus one stagger per sigil, so its last sigil still
            // finishes. With count 5 that is 650 + 5 × 45 = 875 ms, while sigil 4 starts at 180 ms
            // and ends at 830 ms.
            if (age > BARREL_MS + BARREL_STAGGER_MS * b.count()) { barrelIt.remove(); continue; }
            drawBarrel(pose, buffers, b, age, cam, time);
            any = true;
        }

        // Rifts open, flare and close over RIFT_MS.
        Iterator<Rift> riftIt = RIFTS.iterator();
        while (riftIt.hasNext()) {
            Rift r = riftIt.next();
            long age = now - r.start();
            if (age > RIFT_MS) { riftIt.remove(); continue; }
            drawRift(pose, buffers, r, age / (float) RIFT_MS, cam, time);
            any = true;
        }

        // Impacts: the shock ring laid on the ground, eased outward and fading, then the column that rises where it struck.
        Iterator<Wave> waveIt = WAVES.iterator();
        while (waveIt.hasNext()) {
            Wave w = waveIt.next();
            float t = (now - w.start()) / (float) WAVE_MS;
            if (t >= 1f) { waveIt.remove(); continue; }
            // Reach eases from 0.4 to radius + 0.4. With radius 3 at t = 0.5 that is 3 × 0.75 +
            // 0.4 = 2.65.
            float reach = w.radius() * (1f - (1f - t) * (1f - t)) + 0.4f;
            layer(pose, buffers, SHOCK, w.x() - cam.x, w.y() - cam.y + 0.06, w.z() - cam.z,
                    reach / 0.86f, dim(w.color(), (1f - t) * (1f - t) + 0.05f), 1f, 0f);
            any = true;
        }
        Iterator<Column> columnIt = COLUMNS.iterator();
        while (columnIt.hasNext()) {
            Column c = columnIt.next();
            float t = (now - c.start()) / (float) COLUMN_MS;
            if (t >= 1f) { columnIt.remove(); continue; }
            // climbs fast, holds briefly, then fades.
            float rise = Math.min(1f, t * 5f);
            float h = c.height() * (1f - (1f - rise) * (1f - rise));
            float alpha = 1f - smooth(0.35f, 1f, t);
            // width grows with height up to 14 blocks and narrows as the column fades.
            float width = (0.9f + 0.7f * Math.min(c.height(), 14f) / 14f) * (1f - 0.35f * smooth(0.4f, 1f, t));
            column(pose, buffers, c.x() - cam.x, c.y() - cam.y, c.z() - cam.z, width, h, c.color(), alpha, time);
            any = true;
        }

        if (any) {
            // end every batch we opened; the buffer source must be left flushed.
            buffers.endBatch(RenderType.eyes(SHOCK));
            buffers.endBatch(RenderType.eyes(LIGHT_COLUMN));
            buffers.endBatch(RenderType.eyes(OUTER));
            buffers.endBatch(RenderType.eyes(INNER));
            buffers.endBatch(RenderType.eyes(OUTER_GRAVE));
            buffers.endBatch(RenderType.eyes(INNER_GRAVE));
            RuneCircles.endBatches(buffers);
        }
    }

    private static void drawBarrel(PoseStack pose, MultiBufferSource buffers, Barrel b, long age, Vec3 cam, float time) {
        // Discs are built flat in the XZ plane with +Y as their normal, so rotating +Y onto the
        // direction makes the disc face along it.
        Quaternionf face = new Quaternionf().rotationTo(new Vector3f(0f, 1f, 0f), new Vector3f(b.dx(), b.dy(), b.dz()));
        for (int i = 0; i < b.count(); i++) {
            // Sigil i starts i × 45 ms after the barrel. A t at or below 0 means it has not
            // started yet, so sigils appear one after another.
            float t = (age - i * BARREL_STAGGER_MS) / (float) BARREL_MS;
            if (t <= 0f || t >= 1f) continue;
            // opens quickly to full size, then fades out.
            float open = 1f - (1f - Math.min(1f, t * 4f)) * (1f - Math.min(1f, t * 4f));
            float alpha = (1f - t * t) * (i == 0 ? 1f : 0.85f);
            // Sigils grow and sit further out the later they are. At size 1, sigil 3 has radius
            // 0.68 at 1.51 out.
            float radius = (0.32f + 0.12f * i) * open * b.size();
            double reach = 0.25 + 0.42 * i * b.size();
            pose.pushPose();
            pose.translate(b.x() + b.dx() * reach - cam.x, b.y() + b.dy() * reach - cam.y, b.z() + b.dz() * reach - cam.z);
            pose.mulPose(face);
            // Neighbouring sigils turn in opposite directions.
            float spin = time * (i % 2 == 0 ? 6f : -6f);
            layer(pose, buffers, OUTER, 0, 0, 0, radius, b.color(), alpha, spin);
            // The small lift keeps the inner disc from z-fighting with the outer one.
            layer(pose, buffers, INNER, 0, 0.004, 0, radius * 0.62f, b.color(), alpha, -spin * 1.6f);
            pose.popPose();
        }
        // Nearby runes ride the same bolt; once they arrive they echo a single time.
        if (!b.runes().isEmpty()) {
            Vec3 origin = new Vec3(b.x() - cam.x, b.y() - cam.y, b.z() - cam.z);
            Vec3 dir = new Vec3(b.dx(), b.dy(), b.dz());
            Vec3 arrived = RuneCircles.barrel(pose, buffers, b.runes(), origin, dir, age,
                    BARREL_MS + BARREL_STAGGER_MS * b.count(), time);
            // drawBarrel runs every frame once the runes have arrived, so the compare-and-set is
            // what makes the echo fire only once per barrel.
            if (arrived != null && b.echoed().compareAndSet(false, true))
                RuneCircles.echo(b.runes(), arrived.add(cam), dir);
        }
    }

    private static void drawRift(PoseStack pose, MultiBufferSource buffers, Rift r, float t, Vec3 cam, float time) {
        // Timeline as fractions of 1300 ms. It opens over 0–0.2 (260 ms), the flare dies away over
        // 0.2–0.45, and it closes over 0.62–1, shrinking to a quarter of its size while alpha
        // reaches 0.
        float open = smooth(0.0f, 0.2f, t);
        float close = 1f - smooth(0.62f, 1f, t);
        // A brief overshoot in size just after it opens.
        float flare = 1f + 0.35f * (1f - smooth(0.2f, 0.45f, t)) * open;
        float radius = r.radius() * open * (0.25f + 0.75f * close) * flare;
        float alpha = Math.min(1f, open * 1.5f) * close;
        // Near the start and end the disc would be invisible, so nothing is emitted.
        if (radius <= 0.02f || alpha <= 0.02f) return;
        // The circle faces along the rift direction.
        Quaternionf face = new Quaternionf().rotationTo(new Vector3f(0f, 1f, 0f), new Vector3f(r.dx(), r.dy(), r.dz()));
        pose.pushPose();
        pose.translate(r.x() - cam.x, r.y() - cam.y, r.z() - cam.z);
        pose.mulPose(face);
        float spin = time * 5f + t * 90f;
        layer(pose, buffers, OUTER, 0, 0, 0, radius, r.color(), alpha, spin);
        layer(pose, buffers, INNER, 0, 0.004, 0, radius * 0.66f, r.color(), alpha, -spin * 1.7f);
        // A fainter, larger sigil counter-turning beyond the ring.
        layer(pose, buffers, OUTER, 0, -0.004, 0, radius * (1.35f + 0.06f * Mth.sin(time * 0.4f)),
                r.color(), alpha * 0.4f, -spin * 0.4f);
        pose.popPose();
    }

    /// While flying, the cast circle is three rings along the body axis instead of one on the ground.
    private static void drawBodyRings(PoseStack pose, MultiBufferSource buffers, Player p, int rgb, float grow,
                                      float alpha, float time, float pt, Vec3 cam) {
        // The rings centre on mid-body, not the feet.
        Vec3 c = p.getPosition(pt).add(0, p.getBbHeight() * 0.5, 0);
        // Facing follows the interpolated movement; with no horizontal motion it falls back to the view yaw.
        Vec3 fwd = p.getPosition(pt).subtract(new Vec3(p.xo, p.yo, p.zo));
        // Without horizontal motion the difference is near zero and would give no facing, so the
        // view yaw is used instead.
        if (fwd.horizontalDistanceSqr() < 1e-6) fwd = Vec3.directionFromRotation(0, p.getViewYRot(pt));
        Vector3f axis = FlightPose.axis(FlightPose.lying(p), fwd);
        Quaternionf face = new Quaternionf().rotationTo(new Vector3f(0f, 1f, 0f), axis);
        float spin = time * 5f;
        // below, at the middle, above; outer rings counter-turn so the three never read as one stack.
        float[] offsets = { -0.8f, 0f, 0.8f };
        float[] radius = { 0.9f, 1.25f, 0.9f };
        for (int i = 0; i < 3; i++) {
            pose.pushPose();
            pose.translate(c.x + axis.x * offsets[i] - cam.x, c.y + axis.y * offsets[i] - cam.y,
                    c.z + axis.z * offsets[i] - cam.z);
            pose.mulPose(face);
            float r = radius[i] * grow;
            // fade from the angle between the view and the ring axis.
            Vec3 ringAt = c.add(axis.x * offsets[i], axis.y * offsets[i], axis.z * offsets[i]);
            float fade = FlightPose.ringFade(cam.subtract(ringAt), axis);
            // In first person, the local player's own rings also fade as the camera nears them.
            if (p == Minecraft.getInstance().player && Minecraft.getInstance().options.getCameraType().isFirstPerson())
                fade *= FlightPose.nearFade(cam.distanceTo(ringAt));
            // The middle ring is full strength and turns against the two outer ones.
            layer(pose, buffers, OUTER, 0, 0, 0, r, rgb, alpha * fade * (i == 1 ? 1f : 0.8f), spin * (i == 1 ? 1f : -1f));
            layer(pose, buffers, INNER, 0, 0.004, 0, r * 0.62f, rgb, alpha * fade, -spin * 1.6f * (i == 1 ? 1f : -1f));
            pose.popPose();
        }
    }

    /// A pillar standing up from the ground: two crossed, slowly turning panels, so it reads as a volume rather than a card.
    static void column(PoseStack pose, MultiBufferSource buffers, double x, double y, double z, float w,
                       float h, int rgb, float alpha, float time) {
        if (h <= 0.05f || alpha <= 0.02f) return;
        VertexConsumer vc = buffers.getBuffer(RenderType.eyes(LIGHT_COLUMN));
        // The opacity is folded into the colour; the vertex alpha stays full.
        int dimmed = dim(rgb, alpha);
        // Opacity already lives in the dimmed colour, so the vertex alpha stays at 255.
        int r = (dimmed >> 16) & 0xff, g = (dimmed >> 8) & 0xff, b = dimmed & 0xff, a = 0xFF;
        pose.pushPose();
        pose.translate(x, y, z);
        pose.mulPose(Axis.YP.rotationDegrees(time * 2f));
        PoseStack.Pose last = pose.last();
        Matrix4f m = last.pose();
        for (int plane = 0; plane < 2; plane++) {
            float ax = plane == 0 ? w : 0f, az = plane == 0 ? 0f : w;
            // V runs from 1 at the base to 0 at the top, so the texture stands upright.
            float[][] c = {{ -ax, 0, -az, 0, 1 }, { ax, 0, az, 1, 1 }, { ax, h, az, 1, 0 }, { -ax, h, -az, 0, 0 }};
            // Each panel is emitted in both windings so it shows from either side.
            for (int pass = 0; pass < 2; pass++) for (int i = 0; i < 4; i++) {
                float[] v = c[pass == 0 ? i : 3 - i];
                vc.addVertex(m, v[0], v[1], v[2]).setColor(r, g, b, a).setUv(v[3], v[4])
                        .setOverlay(OverlayTexture.NO_OVERLAY).setLight(0xF000F0).setNormal(last, 0f, 1f, 0f);
            }
        }
        pose.popPose();
    }

    /// Scales a colour's channels by an opacity.
    static int dim(int rgb, float k) {
        // k is clamped, so a channel never goes negative or past its input. 0x6FE0D0 at 0.5 gives
        // 0x377068.
        k = Mth.clamp(k, 0f, 1f);
        return ((int) (((rgb >> 16) & 0xff) * k) << 16)
                | ((int) (((rgb >> 8) & 0xff) * k) << 8) | (int) ((rgb & 0xff) * k);
    }

    /// Hermite smoothstep of {@code x} between {@code a} and {@code b}.
    static float smooth(float a, float b, float x) {
        // Values below a give 0 and values above b give 1.
        float t = Mth.clamp((x - a) / (b - a), 0f, 1f);
        return t * t * (3f - 2f * t);
    }

    /// The circles around a player reading a dimensional scroll, building up over the item's use duration.
    private static void incantation(PoseStack pose, MultiBufferSource buffers, Player p, Vec3 cam, float pt, float time) {
        // A zero use duration is raised to 1 so the division below is defined.
        int duration = Math.max(1, p.getUseItem().getUseDuration(p));
        // The clamp holds the final stage once the use runs past the duration.
        float t = Mth.clamp((p.getTicksUsingItem() + pt) / duration, 0f, 1f);
        int rgb = DimensionalScrollItem.destination(p.level().registryAccess(), p.getUseItem())
                .map(Destination::color).orElse(0x9A7CFF);
        Vec3 at = p.getPosition(pt);
        double x = at.x - cam.x, y = at.y - cam.y, z = at.z - cam.z;
        // Sigils turn faster as the reading nears its end.
        float speed = 1f + 3f * smooth(0.6f, 1f, t);
        float spin = time * speed;
        float pulse = 0.85f + 0.15f * Mth.sin(time * (0.3f + 0.7f * t));
        // The main ground circle grows early in the reading and again near its end.
        float main = RADIUS * (0.50f + 1.2f * smooth(0, 0.35f, t) + 0.6f * smooth(0.7f, 1f, t));
        layer(pose, buffers, OUTER, x, y + 0.02, z, main, rgb, 0.90f * pulse, spin * 0.8f);
        layer(pose, buffers, INNER, x, y + 0.025, z, main, rgb, 0.90f * pulse, -spin * 1.6f);
        // Midway: a wider counter-turning ground ring and a small one above the head.
        float open = smooth(0.30f, 0.50f, t);
        // Nothing from this stage is drawn before t = 0.30.
        if (open > 0f) {
            layer(pose, buffers, OUTER, x, y + 0.03, z, main * (1f + 1.1f * open), rgb, 0.45f * open * pulse, -spin * 0.5f);
            layer(pose, buffers, INNER, x, y + p.getBbHeight() + 0.35, z, 0.7f * open, rgb, 0.8f * open, spin * 2.4f);
        }
        // Late: rings rising up the body, then an upright gate opening ahead of the player.
        float rise = smooth(0.62f, 0.85f, t);
        if (rise > 0f) {
            float h = p.getBbHeight();
            layer(pose, buffers, OUTER, x, y + h * 0.35 * rise, z, 1.0f * rise, rgb, 0.70f * rise, spin * 3f);
            layer(pose, buffers, OUTER, x, y + h * 0.75 * rise, z, 0.8f * rise, rgb, 0.70f * rise, -spin * 3.5f);
            float gate = smooth(0.7f, 1f, t);
            // Pitch 0 keeps the gate level. It stands 1.6 ahead along the view yaw and 1.1 up.
            Vec3 look = Vec3.directionFromRotation(0, p.getViewYRot(pt));
            pose.pushPose();
            pose.translate(x + look.x * 1.6, y + 1.1, z + look.z * 1.6);
            pose.mulPose(Axis.YP.rotationDegrees(-p.getViewYRot(pt)));
            // The tilt stands the flat disc upright, facing the player.
            pose.mulPose(Axis.XP.rotationDegrees(90));
            float gr = 1.3f * gate;
            pose.pushPose();
            pose.mulPose(Axis.YP.rotationDegrees(spin * 2f));
            quad(pose, buffers.getBuffer(RenderType.eyes(OUTER)), gr, lift(rgb, 16), lift(rgb, 8), lift(rgb, 0), (int) (220 * gate));
            pose.popPose();
            pose.mulPose(Axis.YP.rotationDegrees(-spin * 3f));
            quad(pose, buffers.getBuffer(RenderType.eyes(INNER)), gr * 0.8f, lift(rgb, 16), lift(rgb, 8), lift(rgb, 0), (int) (220 * gate));
            pose.popPose();
        }
    }

    /// One colour channel lifted toward white, so a sigil glows against the dark of the eyes() pass instead of dissolving into it.
    static int lift(int rgb, int shift) {
        // Forty is added and capped at 255, so 232 becomes 255.
        return Math.min(255, ((rgb >> shift) & 0xff) + 40);
    }

    /// Draws one flat textured disc, turned by {@code degrees} about the vertical axis.
    static void layer(PoseStack pose, MultiBufferSource buffers, ResourceLocation texture, double x, double y, double z,
                      float radius, int rgb, float alpha, float degrees) {
        // Discs that would be invisible are skipped before any pose push.
        if (radius <= 0.01f || alpha <= 0.01f) return;
        pose.pushPose();
        pose.translate(x, y, z);
        pose.mulPose(Axis.YP.rotationDegrees(degrees));
        quad(pose, buffers.getBuffer(RenderType.eyes(texture)), radius, lift(rgb, 16), lift(rgb, 8), lift(rgb, 0),
                (int) (255 * Mth.clamp(alpha, 0f, 1f)));
        pose.popPose();
    }

    private static void draw(PoseStack pose, MultiBufferSource buffers, double x, double y, double z,
                             int rgb, float radius, float alpha, float time) {
        if (radius <= 0.01f || alpha <= 0.01f) return;
        int r = (rgb >> 16) & 0xff, g = (rgb >> 8) & 0xff, b = rgb & 0xff;
        // A lift toward white so the sigils glow against the dark of the eyes() pass rather than dissolving into it.
        int lift = 40;
        r = Math.min(255, r + lift); g = Math.min(255, g + lift); b = Math.min(255, b + lift);
        int a = (int) (255 * Mth.clamp(alpha, 0f, 1f));

        // Only this caster-ring and flash path swaps in the grave textures. Layer, barrels, rifts,
        // body rings and the gate always use the plain ones.
        ResourceLocation outer = grave(rgb) ? OUTER_GRAVE : OUTER;
        ResourceLocation inner = grave(rgb) ? INNER_GRAVE : INNER;
        pose.pushPose();
        // a hair above the surface so it doesn't z-fight with the block it rests on.
        pose.translate(x, y + 0.02, z);

        // The outer wheel turns one way; the inner turns the other at a faster beat.
        pose.pushPose();
        pose.mulPose(Axis.YP.rotationDegrees(time * 0.8f));
        quad(pose, buffers.getBuffer(RenderType.eyes(outer)), radius, r, g, b, a);
        pose.popPose();

        // The inner wheel sits 0.005 above the outer one so the two don't z-fight.
        pose.translate(0, 0.005, 0);
        pose.mulPose(Axis.YP.rotationDegrees(-time * 1.6f));
        quad(pose, buffers.getBuffer(RenderType.eyes(inner)), radius, r, g, b, a);

        pose.popPose();
    }

    private static void quad(PoseStack pose, VertexConsumer vc, float s, int r, int g, int b, int a) {
        PoseStack.Pose last = pose.last();
        Matrix4f m = last.pose();
        // Corners lie in the XZ plane at y = 0, matching the upward normal set below.
        float[][] corners = {{ -s, -s, 0, 0 }, { -s, s, 0, 1 }, { s, s, 1, 1 }, { s, -s, 1, 0 }};
        // Emitted twice in opposite winding so the quad shows from both sides.
        for (int pass = 0; pass < 2; pass++) {
            for (int i = 0; i < 4; i++) {
                float[] c = corners[pass == 0 ? i : 3 - i];
                vc.addVertex(m, c[0], 0, c[1])
                        .setColor(r, g, b, a)
                        .setUv(c[2], c[3])
                        .setOverlay(OverlayTexture.NO_OVERLAY)
                        .setLight(0xF000F0)
                        .setNormal(last, 0, 1, 0);
            }
        }
    }
}

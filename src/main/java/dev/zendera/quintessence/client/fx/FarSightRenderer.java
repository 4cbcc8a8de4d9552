/*
 * Draws Far Sight markers as colored wireframe beacons that stay visible through terrain.
 * onPayload swaps in the marker list from the latest packet, and onRender reads that list every
 * frame. For each marker it sends line pairs through line into a dedicated buffer that has no
 * depth test, then flushes that buffer. Each marker becomes a vertical beam with an octahedron on
 * top, and both are sized by the marker's kind.
 */
package dev.zendera.quintessence.client.fx;

import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.blaze3d.vertex.VertexFormat;

import dev.zendera.quintessence.core.QClientConfig;
import dev.zendera.quintessence.network.FarSightPayload;

import java.util.List;
import java.util.OptionalDouble;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderStateShard;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;

/**
 * Far Sight markers, rendered through terrain in fixed colors by kind (see {@link FarSightPayload}); an empty list clears the markers. Volatile swap: render
 * thread reads, client receive thread writes.
 */
public final class FarSightRenderer {

    /** Marker color by kind (see FarSightPayload): 0 red, 1 amber, 2 purple, 3 green. */
    private static final int[] COLORS = {0xFF4040, 0xFFC040, 0xB070FF, 0x50E090};

    /**
     * Only ever replaced whole, never changed in place. It starts empty, so nothing draws until
     * the first payload arrives.
     */
    private static volatile List<FarSightPayload.Marker> markers = List.of();

    private FarSightRenderer() {}

    public static void onPayload(FarSightPayload payload) {
        markers = payload.markers();
    }

    /**
     * Line rendertype without a depth test, so it draws through walls. LINES: each edge pair carries its normal.
     */
    private static final class Types extends RenderType {

        private Types(String name, VertexFormat format, VertexFormat.Mode mode, int size, boolean affectsCrumbling, boolean sortOnUpload, Runnable set, Runnable clear) {
            super(name, format, mode, size, affectsCrumbling, sortOnUpload, set, clear);
        }

        /**
         * Built once. With no depth test and a color-only write mask, the lines show through
         * blocks and do not hide geometry drawn after them.
         */
        static final RenderType THROUGH_WALLS = RenderType.create(
                "quintessence_far_sight",
                DefaultVertexFormat.POSITION_COLOR_NORMAL,
                VertexFormat.Mode.LINES,
                1536,
                false,
                false,
                RenderType.CompositeState.builder()
                        .setShaderState(RENDERTYPE_LINES_SHADER)
                        .setLineState(new RenderStateShard.LineStateShard(OptionalDouble.of(2.5)))
                        .setLayeringState(VIEW_OFFSET_Z_LAYERING)
                        .setTransparencyState(TRANSLUCENT_TRANSPARENCY)
                        .setDepthTestState(NO_DEPTH_TEST)
                        .setWriteMaskState(COLOR_WRITE)
                        .setCullState(NO_CULL)
                        .createCompositeState(false));
    }

    @SubscribeEvent
    public static void onRender(RenderLevelStageEvent event) {
        // Drawing happens only at this one stage, so markers are drawn once per frame. An empty
        // list skips all buffer work.
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_TRANSLUCENT_BLOCKS || markers.isEmpty()) return;
        Minecraft mc = Minecraft.getInstance();
        if (mc.level == null || mc.player == null) return;

        // Every vertex is placed relative to this camera position, because line subtracts cam from
        // each point before sending it.
        Vec3 cam = event.getCamera().getPosition();
        PoseStack.Pose last = event.getPoseStack().last();
        MultiBufferSource.BufferSource buffers = mc.renderBuffers().bufferSource();
        VertexConsumer vc = buffers.getBuffer(Types.THROUGH_WALLS);

        boolean low = QClientConfig.get(QClientConfig.EFFECT_QUALITY) == QClientConfig.EffectQuality.LOW;
        int drawn = 0;
        for (FarSightPayload.Marker m : markers) {
            // drawn only counts up on LOW quality, which caps the output at 24 markers. With 30
            // markers, the 25th triggers the break.
            if (low && drawn++ >= 24) break;
            // The kind is clamped into the table, so kind -1 draws red and kind 7 draws green.
            int rgb = COLORS[Math.max(0, Math.min(COLORS.length - 1, m.kind()))];
            double size = m.kind() >= 2 ? 0.6 : 0.3; // kinds 2 and up are drawn taller and broader
            Vec3 base = new Vec3(m.x(), m.y(), m.z());
            Vec3 top = base.add(0, m.kind() >= 2 ? 3.0 : 2.2, 0);
            line(vc, last, cam, base, top, rgb); // beacon from the ground
            // For kind 2 at y=64, the beam runs from 64 to 67 and the center sits at 67.6. The
            // ring lies at 67.0 on the beam's tip, the apex is at 68.2 and the lower point is at
            // 66.4.
            Vec3 c = top.add(0, size, 0); // small octahedron over the beacon
            Vec3[] ring = {
                    c.add(size, -size, 0), c.add(0, -size, size), c.add(-size, -size, 0), c.add(0, -size, -size)
            };
            Vec3 up = c.add(0, size, 0);
            Vec3 down = c.add(0, -2 * size, 0);
            // Each pass adds one ring edge and one edge to each apex, giving 12 edges. With the
            // beam that makes 13 lines, or 26 vertices, per marker.
            for (int i = 0; i < 4; i++) {
                line(vc, last, cam, ring[i], ring[(i + 1) % 4], rgb);
                line(vc, last, cam, up, ring[i], rgb);
                line(vc, last, cam, down, ring[i], rgb);
            }
        }
        // Flushes only this render type, so the lines are drawn during this stage.
        buffers.endBatch(Types.THROUGH_WALLS);
    }

    private static void line(VertexConsumer vc, PoseStack.Pose last, Vec3 cam, Vec3 a, Vec3 b, int rgb) {
        Vec3 n = b.subtract(a);
        // Zero-length segments are dropped because they have no direction to use as the line
        // normal.
        if (n.lengthSqr() < 1.0E-8) return;
        n = n.normalize();
        // Unpacks 0xRRGGBB into channels; 0xFFC040 gives 255, 192, 64. Alpha is fixed at 230.
        int r = (rgb >> 16) & 0xFF, g = (rgb >> 8) & 0xFF, bl = rgb & 0xFF;
        vc.addVertex(last, (float) (a.x - cam.x), (float) (a.y - cam.y), (float) (a.z - cam.z))
                .setColor(r, g, bl, 230)
                .setNormal(last, (float) n.x, (float) n.y, (float) n.z);
        vc.addVertex(last, (float) (b.x - cam.x), (float) (b.y - cam.y), (float) (b.z - cam.z))
                .setColor(r, g, bl, 230)
                .setNormal(last, (float) n.x, (float) n.y, (float) n.z);
    }
}

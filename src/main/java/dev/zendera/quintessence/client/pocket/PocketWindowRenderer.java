package dev.zendera.quintessence.client.pocket;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import dev.zendera.quintessence.client.gate.GateView;
import dev.zendera.quintessence.core.Quintessence;
import dev.zendera.quintessence.magic.pocket.Landscapes;
import dev.zendera.quintessence.magic.pocket.Outlook;
import dev.zendera.quintessence.magic.pocket.PocketWindowBlock;
import dev.zendera.quintessence.magic.pocket.PocketWindowBlockEntity;
import dev.zendera.quintessence.magic.pocket.WindowGroups;

import java.util.List;
import java.util.Set;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.inventory.InventoryMenu;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;

/**
 * Renders a group of cabin windows as one opening; only the edge cells draw the frame,
 * so the cabin shows fewer, longer sills. The landscape renders with the real block atlas
 * sprites stretched over the whole group at once, so the panes show one continuous
 * picture. Its layers slide against each other as the viewer moves, so the landscape
 * has depth. In outside mode a pane shows its slice of the real world instead, when
 * that view is available.
 */
public class PocketWindowRenderer implements BlockEntityRenderer<PocketWindowBlockEntity> {

    /**
     * Packed maximum block and sky light, so panes and frame ignore world lighting.
     */
    private static final int FULL_BRIGHT = 0x00F000F0;
    private static final float[] WHITE = {1f, 1f, 1f};
    private static final ResourceLocation FRAME = Quintessence.id("textures/block/lamp_frame.png");

    /** Glass sits this far inside the wall, frame members in front of it. */
    private static final float GLASS = 0.15f;
    /**
     * Depth gap between stacked quads so they do not z-fight. Landscape layer n sits at 0.15 + n *
     * 0.0025.
     */
    private static final float STEP = 0.0025f;
    /** All four frame members share this width. */
    private static final float FRAME_WIDTH = 0.0875f;

    /** Group geometry and mode, cached because membership walks the whole wall. */
    private record Cache(long at, Direction facing, WindowGroups.Rect rect, int mode, int picture) {}

    public PocketWindowRenderer(BlockEntityRendererProvider.Context context) {}

    /**
     * Reuses the group walk for under 10 game ticks while facing, mode and picture are unchanged.
     * Any change rebuilds it at once.
     */
    private static Cache cache(PocketWindowBlockEntity pane, Level level, BlockPos pos, Direction facing) {
        long now = level.getGameTime();
        var old = pane.clientCache;
        if (old instanceof Cache c && now - c.at < 10 && c.facing == facing
                && c.mode == pane.mode() && c.picture == pane.picture()) return c;
        Set<BlockPos> window = PocketWindowBlock.window(level, pos, pane.getBlockState(), pane);
        List<WindowGroups.Rect> rects = WindowGroups.rects(window, facing);
        var rect = WindowGroups.rectOf(rects, pos, facing);
        // Without a rect the pane keeps its own cell, so it still draws.
        int[] at = WindowGroups.plane(pos, facing);
        var fresh = new Cache(now, facing, rect != null ? rect
                : new WindowGroups.Rect(at[0], at[1], 1, 1), pane.mode(), pane.picture());
        // Stored on the block entity, so each pane holds its own copy of the group data.
        pane.clientCache = fresh;
        return fresh;
    }

    @Override
    public void render(PocketWindowBlockEntity pane, float partialTick, PoseStack pose,
                       MultiBufferSource buffers, int packedLight, int packedOverlay) {
        Level level = pane.getLevel();
        if (level == null) return;

        BlockPos pos = pane.getBlockPos();
        Direction facing = pane.getBlockState().getValue(PocketWindowBlock.FACING);
        var cache = cache(pane, level, pos, facing);
        var rect = cache.rect;
        int[] cell = WindowGroups.plane(pos, facing);
        // This is the pane's column and row within its group, counted from the group's low corner.
        int iu = cell[0] - rect.u0();
        int iv = cell[1] - rect.v0();
        // A pane that falls outside the cached rect draws nothing until the cache refreshes.
        if (iu < 0 || iv < 0 || iu >= rect.w() || iv >= rect.h()) return;

        var camera = Minecraft.getInstance().gameRenderer.getMainCamera().getPosition();
        Vec3 c = Vec3.atCenterOf(pos);
        Direction right = WindowGroups.right(facing);
        Direction up = WindowGroups.up(facing);

        // Projects the camera offset onto the pane's right, up and facing axes.
        Vec3 d = camera.subtract(c);
        double du = d.x * right.getStepX() + d.y * right.getStepY() + d.z * right.getStepZ();
        double dv = d.x * up.getStepX() + d.y * up.getStepY() + d.z * up.getStepZ();
        // The 0.35 shifts the threshold below. The pane bails once the camera is more than 0.33
        // behind the block centre along the normal.
        double dn = d.x * facing.getStepX() + d.y * facing.getStepY()
                + d.z * facing.getStepZ() + 0.35f;
        if (dn < 0.02) return; // camera inside the wall: nothing the pane can show

        // The viewer's offset from the glass centre, in window units along and across the
        // normal. Shared by the outside view and the landscape parallax.
        double[] e = WindowMath.eyeInWindow(du, dv, dn, rect.w(), rect.h(), iu, iv);

        // Mode 1 shows the outside; the landscape stands in whenever that view is not drawn.
        if (cache.mode != 1
                || !outside(level, buffers, pose, facing, right, up, rect, iu, iv, pos, e, d.length())) {
            // Runs in every mode other than 1, and in mode 1 whenever outside() declines to draw.
            landscape(buffers, pose, facing, right, up, cache, rect, iu, iv, e);
        }

        // The frame draws in every mode; the windows share one lamp frame texture.
        VertexConsumer fv = buffers.getBuffer(RenderType.entityCutoutNoCull(FRAME));
        // Frame depth is 0.16. It stays in front of the outside view (0.15, 0.1525) and of
        // landscape layers 0..3 (up to 0.1575). A fifth layer would tie with it.
        float t = GLASS + 0.01f;
        float w = FRAME_WIDTH;
        // Edge cells only: the left column, the right column, the bottom row (iv 0) and the top
        // row. Each strip is FRAME_WIDTH deep into the cell.
        if (iu == 0) strip(pose, fv, facing, right, up, t, -0.5f, -0.5f, -0.5f + w, 0.5f);
        if (iu == rect.w() - 1) strip(pose, fv, facing, right, up, t, 0.5f - w, -0.5f, 0.5f, 0.5f);
        if (iv == 0) strip(pose, fv, facing, right, up, t, -0.5f, -0.5f, 0.5f, -0.5f + w);
        if (iv == rect.h() - 1) strip(pose, fv, facing, right, up, t, -0.5f, 0.5f - w, 0.5f, 0.5f);
    }

    /**
     * Draws the cell's slice of the real world. Returns whether it drew, because
     * without a view the landscape has to stay: a pane with no glass reads as a hole.
     */
    private static boolean outside(Level level, MultiBufferSource buffers, PoseStack pose,
                                   Direction facing, Direction right, Direction up,
                                   WindowGroups.Rect rect, int iu, int iv,
                                   BlockPos pos, double[] e, double distance) {
        // Past 24 blocks, or when the outside is not permitted, the caller falls back to the
        // landscape.
        if (distance > WindowView.REACH || !WindowView.usable(level, facing)) return false;

        // Walks back to the group's corner cell so every pane of a group builds the same key and
        // shares one view.
        BlockPos first = pos.relative(right.getOpposite(), iu).relative(up.getOpposite(), iv);
        var group = WindowView.group(first, facing);
        // With the per-frame budget spent, this pane shows the landscape instead.
        if (!WindowView.slot(group)) return false;

        // Horizontal windows shift the view vertically by this pane's height within the
        // group, relative to the cabin.
        double offY = facing.getAxis().isHorizontal()
                ? pos.getY() + 0.5 + ((rect.h() - 1) / 2.0 - iv) - 33.0 : 0.0;
        var view = GateView.window(group, WindowView.source(Outlook.outward(facing)),
                rect.w(), rect.h(), e[0], e[1], e[2], offY, true);
        if (view == null) return false;

        // This is the pane's slice of the shared view, with v flipped. For w 3 and iu 1, u runs
        // 1/3..2/3. For h 2 and iv 0, v runs 0.5..1.
        float u0 = iu / (float) rect.w(), u1 = (iu + 1) / (float) rect.w();
        float v0 = (rect.h() - 1 - iv) / (float) rect.h(), v1 = (rect.h() - iv) / (float) rect.h();
        // A fresh view shows untinted; a stale one wears the haze.
        float[] tint = WindowView.fresh() ? new float[]{1f, 1f, 1f} : WindowTint.HAZE;
        // The previous image draws fully opaque underneath. The current one sits 0.0025 in front
        // and fades in with alpha clamped to 0..1.
        if (view.previous() != null) {
            var vc = buffers.getBuffer(RenderType.entityTranslucent(view.previous()));
            corners(pose, vc, facing, right, up, GLASS, -0.5f, -0.5f, 0.5f, 0.5f,
                    u0, v0, u1, v1, 0xFF, tint);
        }
        var vc = buffers.getBuffer(RenderType.entityTranslucent(view.current()));
        corners(pose, vc, facing, right, up, GLASS + 0.0025f, -0.5f, -0.5f, 0.5f, 0.5f,
                u0, v0, u1, v1, (int) (0xFF * Math.max(0f, Math.min(1f, view.alpha()))), tint);
        return true;
    }

    private static void landscape(MultiBufferSource buffers, PoseStack pose, Direction facing,
                                  Direction right, Direction up, Cache cache,
                                  WindowGroups.Rect rect, int iu, int iv, double[] e) {
        // The crop is shared; each pane then keeps only ITS share of that view, so a
        // pane on the right shows the picture's right side instead of a second copy of
        // the left.
        float[] crop = WindowGroups.crop(rect.w(), rect.h(), WindowMath.ZOOM);
        float cropW = crop[2] - crop[0];
        float cropH = crop[3] - crop[1];

        String name = Landscapes.name(cache.picture);
        float[] tint = WindowTint.of(WindowView.dayTime(),
                cache.picture == Landscapes.count() - 1 ? 0.8f : 0f);

        for (int layer = 0; layer < Landscapes.LAYERS.length; layer++) {
            ResourceLocation id = Quintessence.id("block/pocket_window/" + name + "_" + Landscapes.LAYERS[layer]);
            TextureAtlasSprite sprite = Minecraft.getInstance()
                    .getTextureAtlas(InventoryMenu.BLOCK_ATLAS).apply(id);

            // Parallax: slide each layer against the viewer's offset from the glass centre,
            // each by its own amount, and the picture gains a real behind.
            float[] slide = WindowMath.slide(layer, e[0], e[1], e[2], cropW, cropH);
            float[] uv = WindowMath.paneUv(crop, slide, rect.w(), rect.h(), iu, iv);

            // The back layer is cutout; the layers in front blend with real alpha.
            VertexConsumer vc = buffers.getBuffer(layer == 0
                    ? RenderType.entityCutoutNoCull(TextureAtlas.LOCATION_BLOCKS)
                    : RenderType.entityTranslucent(TextureAtlas.LOCATION_BLOCKS));
            // Each later layer sits STEP further out, so front layers draw over back ones without
            // z-fighting.
            corners(pose, vc, facing, right, up, GLASS + layer * STEP, -0.5f, -0.5f, 0.5f, 0.5f,
                    sprite.getU(uv[0]), sprite.getV(uv[1]), sprite.getU(uv[2]), sprite.getV(uv[3]), 0xFF, tint);
        }
    }

    /**
     * One frame member: a quad at a fixed depth in the normal, spanning a fixed range
     * in the plane.
     */
    private static void strip(PoseStack pose, VertexConsumer vc, Direction facing,
                              Direction right, Direction up, float depth,
                              float u0, float v0, float u1, float v1) {
        corners(pose, vc, facing, right, up, depth, u0, v0, u1, v1, 0f, 0f, 1f, 1f, 0xFF, WHITE);
    }

    /** Four corners in the pane plane, UV and tint per corner, positioned by [u, v] coords. */
    private static void corners(PoseStack pose, VertexConsumer vc, Direction facing,
                                Direction right, Direction up, float depth,
                                float u0, float v0, float u1, float v1,
                                float tu0, float tv0, float tu1, float tv1, int alpha, float[] tint) {
        Matrix4f m = pose.last().pose();
        // Depth counts from the side opposite the facing. At depth 0.15, a pane facing east puts x
        // at 0.15 and one facing west puts it at 0.85.
        float fn = facing.getAxisDirection() == Direction.AxisDirection.POSITIVE ? depth : 1f - depth;
        // each corner: plane position, then texture uv with v flipped
        float[][] at = {{u0, v0, tu0, tv1}, {u1, v0, tu1, tv1}, {u1, v1, tu1, tv0}, {u0, v1, tu0, tv0}};
        for (float[] p : at) {
            float x = 0.5f + right.getStepX() * p[0] + up.getStepX() * p[1];
            float y = 0.5f + right.getStepY() * p[0] + up.getStepY() * p[1];
            float z = 0.5f + right.getStepZ() * p[0] + up.getStepZ() * p[1];
            // Replaces the centred coordinate on the facing axis with the pane depth.
            if (facing.getAxis() == Direction.Axis.X) x = fn;
            else if (facing.getAxis() == Direction.Axis.Y) y = fn;
            else z = fn;
            vc.addVertex(m, x, y, z).setColor((int) (0xFF * tint[0]), (int) (0xFF * tint[1]),
                            (int) (0xFF * tint[2]), alpha)
                    .setUv(p[2], p[3]).setOverlay(OverlayTexture.NO_OVERLAY)
                    .setLight(FULL_BRIGHT).setNormal(pose.last(), 0f, 1f, 0f);
        }
    }

    @Override
    public int getViewDistance() { return 48; }
}

// Stand-in for Minecraft's BlockEntityRenderer: plain, written from this mod's calls.
package net.minecraft.client.renderer.blockentity;

import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.world.level.block.entity.BlockEntity;

public interface BlockEntityRenderer<T extends BlockEntity> {
    void render(T blockEntity, float partialTick, PoseStack pose, MultiBufferSource buffers, int packedLight, int packedOverlay);

    default int getViewDistance() { return 64; }
    default net.minecraft.world.phys.AABB getRenderBoundingBox(T blockEntity) {
        return new net.minecraft.world.phys.AABB(blockEntity.getBlockPos());
    }
}

// Stand-in for Minecraft's LevelRenderer: plain, written from this mod's calls.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.phys.AABB;

public class LevelRenderer {
    /**
     * Always full-bright here, unlike Minecraft, which reads the level's block and sky light at
     * the position.
     */
    public static int getLightColor(BlockGetter level, BlockPos pos) { return LightTexture.FULL_BRIGHT; }

    public static void renderLineBox(PoseStack pose, VertexConsumer lines, AABB box, float r, float g, float b, float a) {}

    public static void renderLineBox(PoseStack pose, VertexConsumer lines, double x1, double y1, double z1, double x2, double y2,
                                     double z2, float r, float g, float b, float a) {}
}

// Stand-in for Minecraft's ItemBlockRenderTypes: plain, written from this mod's calls.
package net.minecraft.client.renderer;

import net.minecraft.world.level.material.Fluid;

public class ItemBlockRenderTypes {
    public static void setRenderLayer(Fluid fluid, RenderType type) {}
}

/*
 * Gives the liquid mana fluid its client-side look: extensions registers still, flowing and
 * submerged-overlay textures and a fixed fog colour for the fluid type when a
 * RegisterClientExtensionsEvent arrives, and layers puts both the still and the flowing fluid in
 * the translucent render layer. The two methods share only the constant texture locations.
 */
package dev.zendera.quintessence.client.wellspring;

import dev.zendera.quintessence.core.Quintessence;
import dev.zendera.quintessence.registry.QFluids;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.ItemBlockRenderTypes;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.material.Fluid;
import net.neoforged.neoforge.client.extensions.common.IClientFluidTypeExtensions;
import net.neoforged.neoforge.client.extensions.common.RegisterClientExtensionsEvent;

import org.joml.Vector3f;

/**
 * Client rendering registration for liquid mana.
 */
public final class LiquidManaClient {

    private static final ResourceLocation STILL = Quintessence.id("block/liquid_mana_still");
    private static final ResourceLocation FLOW = Quintessence.id("block/liquid_mana_flow");
    /**
     * The overlay is the vanilla underwater screen texture from the default namespace, not a
     * texture of this mod.
     */
    private static final ResourceLocation OVERLAY =
            ResourceLocation.withDefaultNamespace("textures/misc/underwater.png");

    private LiquidManaClient() {}

    public static void extensions(RegisterClientExtensionsEvent event) {
        event.registerFluidType(new IClientFluidTypeExtensions() {
            @Override public ResourceLocation getStillTexture() { return STILL; }
            @Override public ResourceLocation getFlowingTexture() { return FLOW; }
            @Override public ResourceLocation getRenderOverlayTexture(Minecraft mc) { return OVERLAY; }

            /** Fog tint while submerged. */
            @Override
            public Vector3f modifyFogColor(Camera camera, float partialTick, ClientLevel level,
                    int renderDistance, float darkenWorldAmount, Vector3f fluidFogColor) {
                // Returns the same colour every frame, ignoring the camera, the level and the
                // incoming fluidFogColor; the components are red, green and blue fractions from 0
                // to 1.
                return new Vector3f(0.09F, 0.42F, 0.52F);
            }
        }, QFluids.LIQUID_MANA_TYPE.get());
    }

    public static void layers() {
        // Both the source and the flowing fluid are set, so the texture's alpha is blended
        // wherever the fluid shows.
        ItemBlockRenderTypes.setRenderLayer((Fluid) QFluids.LIQUID_MANA.get(), RenderType.translucent());
        ItemBlockRenderTypes.setRenderLayer((Fluid) QFluids.FLOWING_LIQUID_MANA.get(), RenderType.translucent());
    }
}

// Stand-in for NeoForge's IClientFluidTypeExtensions: plain, written from this mod's calls.
package net.neoforged.neoforge.client.extensions.common;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.fluids.FluidType;
import org.joml.Vector3f;

public interface IClientFluidTypeExtensions {
    IClientFluidTypeExtensions DEFAULT = new IClientFluidTypeExtensions() {};

    /**
     * A static map filled by RegisterClientExtensionsEvent replaces the render properties that
     * NeoForge reads from the FluidType itself.
     */
    static IClientFluidTypeExtensions of(FluidType type) { return Registry.TYPES.getOrDefault(type, DEFAULT); }

    default ResourceLocation getStillTexture() { return null; }
    default ResourceLocation getFlowingTexture() { return null; }
    default ResourceLocation getRenderOverlayTexture(Minecraft mc) { return null; }

    default Vector3f modifyFogColor(Camera camera, float partialTick, ClientLevel level, int renderDistance, float darkenWorldAmount,
                                    Vector3f fluidFogColor) {
        return fluidFogColor;
    }

    final class Registry {
        static final Map<FluidType, IClientFluidTypeExtensions> TYPES = new HashMap<>();

        private Registry() {}
    }
}

package dev.zendera.quintessence.client.pocket;

import dev.zendera.quintessence.magic.pocket.Pockets;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.DimensionSpecialEffects;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.client.event.RegisterDimensionSpecialEffectsEvent;
import net.neoforged.neoforge.client.event.ViewportEvent;

/**
 * The Pocket Dimension should not render a sky. It is a quiet apartment under a closed ceiling,
 * and past the play field there should be plain black void.
 *
 * So the effects claim no fog at all: {@code getBrightnessDependentFogColor} pins the fog (and
 * therefore the gap above the play field) to pure black, {@code isFoggyAt} removes the distance
 * band, and the fog setup pushes the fog out to the edge of the render distance so the opaque
 * terrain keeps its own lit colour and reaches the black cleanly.
 */
public final class PocketSky {

    private PocketSky() {}

    public static void register(RegisterDimensionSpecialEffectsEvent event) {
        // A NaN cloud level disables clouds, and SkyType.NONE draws no sky.
        event.register(Pockets.DIMENSION, new DimensionSpecialEffects(
                Float.NaN, false, DimensionSpecialEffects.SkyType.NONE, false, true) {
            @Override
            public Vec3 getBrightnessDependentFogColor(Vec3 fogColor, float brightness) {
                // A zero vector is pure black, whatever the brightness.
                return Vec3.ZERO; // remove any residual haze outright, everywhere
            }

            @Override
            public boolean isFoggyAt(int x, int z) {
                return false; // do not add a fog plane — there is no sky to stand in front of
            }
        });
    }

    private static boolean inPocket() {
        var mc = Minecraft.getInstance();
        return mc.level != null && Pockets.isPocket(mc.level);
    }

    /** Fog only in the last 5% of the render distance: the opaque terrain already carries its lit
     *  colour, so it reads right up to where it meets the black. */
    @SubscribeEvent
    public static void onFog(ViewportEvent.RenderFog event) {
        // Other dimensions keep their own fog.
        if (!inPocket()) return;
        float far = Minecraft.getInstance().gameRenderer.getRenderDistance();
        // With a render distance of 192, fog starts at 182.4.
        event.setNearPlaneDistance(far * 0.95f);
        event.setFarPlaneDistance(far);
        // NeoForge applies the new plane distances only when RenderFog is cancelled.
        event.setCanceled(true);
    }

    /** Belt and braces: pin the fog color to black. */
    @SubscribeEvent
    public static void onFogColor(ViewportEvent.ComputeFogColor event) {
        // Leaves the fog colour alone outside the pocket, as onFog does.
        if (!inPocket()) return;
        event.setRed(0f);
        event.setGreen(0f);
        event.setBlue(0f);
    }
}

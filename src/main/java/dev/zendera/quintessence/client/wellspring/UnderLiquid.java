package dev.zendera.quintessence.client.wellspring;

import dev.zendera.quintessence.magic.wellspring.Wellsprings;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.material.FluidState;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.client.event.RenderGuiEvent;
import net.neoforged.neoforge.client.event.ViewportEvent;

/**
 * When the camera is inside a wellspring liquid, tint the fog, pull it in close
 * and tint the screen.
 */
public final class UnderLiquid {

    private UnderLiquid() {}

    /** Is the camera itself submerged (below the surface of that block)? */
    static boolean under(Camera camera) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.level == null) return false;
        BlockPos pos = BlockPos.containing(camera.getPosition());
        if (!Wellsprings.isLiquid(mc.level, pos)) return false;
        FluidState fs = mc.level.getFluidState(pos);
        // Fluid height is a fraction of the block. For example, y=64 with height 0.875 puts the
        // surface at 64.875, so a camera at 64.9 is not under.
        double surface = pos.getY() + fs.getHeight(mc.level, pos);
        return surface > camera.getPosition().y;
    }

    @SubscribeEvent
    public static void fogColor(ViewportEvent.ComputeFogColor event) {
        if (!under(event.getCamera())) return;
        event.setRed(0.06F);
        event.setGreen(0.36F);
        event.setBlue(0.46F);
    }

    @SubscribeEvent
    public static void fog(ViewportEvent.RenderFog event) {
        if (!under(event.getCamera())) {
            return; // leave normal fog
        }
        // Fog starts a quarter block from the camera and is full at 16 blocks.
        event.setNearPlaneDistance(0.25F);
        event.setFarPlaneDistance(16.0F);
        // The event must be cancelled for the new plane distances to take effect.
        event.setCanceled(true);
    }

    /** A translucent light-blue screen tint in first person. */
    @SubscribeEvent
    public static void tint(RenderGuiEvent.Pre event) {
        Minecraft mc = Minecraft.getInstance();
        // The tint applies only to a player in first-person view.
        if (mc.player == null || !mc.options.getCameraType().isFirstPerson()) return;
        if (!under(mc.gameRenderer.getMainCamera())) return;
        // The colour is ARGB, and alpha 0x33 is 51/255, about 20% opacity.
        event.getGuiGraphics().fill(0, 0, event.getGuiGraphics().guiWidth(),
                event.getGuiGraphics().guiHeight(), 0x3358D6F0);
    }
}

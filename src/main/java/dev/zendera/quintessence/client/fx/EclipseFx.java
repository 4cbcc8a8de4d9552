package dev.zendera.quintessence.client.fx;

import dev.zendera.quintessence.network.EclipseSyncPayload;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.client.event.RenderGuiEvent;
import net.neoforged.neoforge.client.event.ViewportEvent;

/**
 * Eclipse, the client layer: a dark tint and thick fog inside the
 * domes the server reports, deeper the nearer you stand to the center.
 */
public final class EclipseFx {
  // Replaced wholesale by the payload handler and read while rendering:
  // volatile immutable list, no lock.
  private static volatile List<EclipseSyncPayload.Dome> domes = List.of();
  /**
   * Updated only through onGui. The fog events read whatever value that last call left.
   */
  private static float strength; // eased, so fog does not flicker on the rim

  private EclipseFx() {}

  public static void onPayload(EclipseSyncPayload payload) {
    domes = payload.domes();
  }

  /** 0 clear .. 1 inside: how deep in some dome this point is. */
  static float depth(double x, double y, double z) {
    float best = 0;
    for (EclipseSyncPayload.Dome d : domes) {
      double dist = Math.sqrt((x - d.x()) * (x - d.x())
                              + (y - d.y()) * (y - d.y())
                              + (z - d.z()) * (z - d.z()));
      if (dist >= d.radius()) continue;
      // Full depth is reached a third of the way in: radius 30, distance 20 gives 1, distance 25
      // gives 0.5.
      best = Math.max(best, (float) Mth.clamp((1 - dist / d.radius()) * 3, 0, 1));
    }
    return best;
  }

  private static float strength(Minecraft mc, float pt) {
    if (mc.player == null || domes.isEmpty()) {
      // With no domes, the tint falls 0.02 per GUI frame, so about 50 frames from full to clear.
      strength = Math.max(0, strength - 0.02F); // fade out
      return strength;
    }
    Vec3 p = mc.player.getEyePosition(pt);
    float target = depth(p.x, p.y, p.z);
    // Each GUI frame closes 5% of the gap to the target.
    strength += (target - strength) * 0.05F; // ease toward the target
    return strength;
  }

  /** Dark tint over the whole screen. */
  @SubscribeEvent
  public static void onGui(RenderGuiEvent.Pre event) {
    float s = strength(Minecraft.getInstance(),
        event.getPartialTick().getGameTimeDeltaPartialTick(false));
    if (s < 0.01F) return;
    // Full strength gives alpha 150 of 255, so the screen never goes fully dark.
    int alpha = (int) (s * 150);
    event.getGuiGraphics().fill(0, 0, event.getGuiGraphics().guiWidth(),
        event.getGuiGraphics().guiHeight(), (alpha << 24) | 0x06041C);
  }

  /** Darkens the fog color as well. */
  @SubscribeEvent
  public static void onFogColor(ViewportEvent.ComputeFogColor event) {
    if (strength < 0.01F) return;
    float k = 1 - 0.85F * strength;
    event.setRed(event.getRed() * k);
    event.setGreen(event.getGreen() * k);
    event.setBlue(event.getBlue() * k);
  }

  /** Pulls the fog in to at most 48 blocks inside the dome. */
  @SubscribeEvent
  public static void onFog(ViewportEvent.RenderFog event) {
    if (strength < 0.01F) return;
    float far = Mth.lerp(strength, event.getFarPlaneDistance(),
        Math.min(event.getFarPlaneDistance(), 48));
    event.setFarPlaneDistance(far);
    event.setNearPlaneDistance(Mth.lerp(strength, event.getNearPlaneDistance(), 2F));
    // Canceling makes the game use the changed distances.
    event.setCanceled(true);
  }
}

package dev.zendera.quintessence.client.fx;

import dev.zendera.quintessence.client.fx.glow.GlowFx;
import dev.zendera.quintessence.client.gui.codex.CodexData;
import dev.zendera.quintessence.core.QClientConfig;
import dev.zendera.quintessence.core.Quintessence;
import dev.zendera.quintessence.magic.permanent.PermanentSpells;
import dev.zendera.quintessence.magic.spells.CastPose;
import dev.zendera.quintessence.registry.QAttachments;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;

/**
 * Visible elemental state of nearby players: rings on the ground
 * mark each attuned element (colored from the codex color table),
 * and a colored glow at the eyes and chest while a player is casting.
 */
public final class CasterFx {
  private static final double RANGE = 40;

  private CasterFx() {}

  @SubscribeEvent
  public static void onTick(ClientTickEvent.Post event) {
    Minecraft mc = Minecraft.getInstance();
    if (mc.level == null || mc.player == null || mc.isPaused() || !GlowFx.on()
        || !QClientConfig.get(QClientConfig.CASTER_FX)) return;
    // Skipped on the lower effect qualities.
    double scale = QClientConfig.get(QClientConfig.EFFECT_QUALITY).scale;
    // A density of zero or below turns the whole effect off, even at high quality.
    if (scale < 0.5 || QClientConfig.particleDensity() <= 0) return;
    long now = mc.level.getGameTime();

    for (AbstractClientPlayer p : mc.level.players()) {
      if (p.isInvisible() || p.isSpectator()
          || p.distanceToSqr(mc.player) > RANGE * RANGE) continue;
      boolean first = p == mc.player && mc.options.getCameraType().isFirstPerson();

      int mask = p.hasData(QAttachments.AURA_MASK) ? p.getData(QAttachments.AURA_MASK) : 0;
      CastPose pose = p.hasData(QAttachments.CAST_POSE)
          ? p.getData(QAttachments.CAST_POSE) : CastPose.IDLE;
      boolean casting = pose.active(now);
      // Players with no attunement and no active cast cost nothing further.
      if (mask == 0 && !casting) continue;

      // Particle density scaled by the per-player effect budget.
      double density = QClientConfig.particleDensity()
          * FxBudget.begin(p.getId(), p.getX(), p.getY(), p.getZ());
      // The finally block pairs every begin with an end, even if spawning throws.
      try {
        // Rings are respawned only on game ticks divisible by 10, not on every client tick.
        if (mask != 0 && now % 10 == 0) rings(mc, p, mask, density);
        // Not in your own first-person view, where the glow would sit
        // inside the camera.
        if (casting && !first) eyes(mc, p, pose, now);
      } finally {
        FxBudget.end();
      }
    }
  }

  /**
   * Rings on the ground for up to five attuned elements (stacked
   * outward, colored per element).
   */
  private static void rings(Minecraft mc, AbstractClientPlayer p, int mask, double density) {
    // With more than five bits set, only the first five elements in ELEMENTS order get rings.
    int total = Math.min(CasterModel.MAX_RINGS, CasterModel.count(mask));
    int n = 0;
    for (int i = 0; i < PermanentSpells.ELEMENTS.size() && n < total; i++) {
      // Bit i of the mask stands for ELEMENTS index i.
      if ((mask & (1 << i)) == 0) continue;
      int rgb = CodexData.color(Quintessence.id(PermanentSpells.ELEMENTS.get(i))) & 0xFFFFFF;
      float r = CasterModel.ringRadius(n, total);
      // Each ring sits 0.01 higher than the last, so stacked rings are not on one plane.
      GlowFx.groundRing(mc.level, p.getX(), p.getY() + 0.04 + 0.01 * n, p.getZ(),
          r * 0.97F, r, rgb, 12, 0.5F, CasterModel.ringSpin(n));
      // An occasional mote rising from a random point on the ring.
      if (density >= 0.5 && mc.level.random.nextFloat() < 0.6F) {
        double a = mc.level.random.nextDouble() * Math.PI * 2;
        GlowFx.drift(mc.level, "mote", p.getX() + Math.cos(a) * r, p.getY() + 0.1,
            p.getZ() + Math.sin(a) * r, 0, 0.03, 0, rgb, 0.08F, 0.02F, 14, 0.8F);
      }
      n++;
    }
  }

  /** A small glow at each eye and one at the chest while {@code pose} is active. */
  private static void eyes(Minecraft mc, AbstractClientPlayer p, CastPose pose, long now) {
    // Math.max keeps the total at least 1 for a pose that starts and ends on the same tick.
    float g = CasterModel.glow((int) (now - pose.start()),
        (int) Math.max(1, pose.until() - pose.start()));
    // Near-invisible glows are not spawned.
    if (g <= 0.05F) return;
    int rgb = pose.color() & 0xFFFFFF;
    // Pitch 0 keeps the eye and chest offsets horizontal, following body yaw only.
    Vec3 look = Vec3.directionFromRotation(0, p.getYRot());
    Vec3 right = Vec3.directionFromRotation(0, p.getYRot() + 90);
    Vec3 eye = p.getEyePosition().add(look.scale(0.24));
    for (int side = -1; side <= 1; side += 2) {
      Vec3 at = eye.add(right.scale(0.11 * side));
      GlowFx.drift(mc.level, "glow", at.x, at.y, at.z, 0, 0, 0, rgb,
          0.12F * g, 0.08F * g, 2, 0.9F);
    }
    // A faint glow at the chest.
    Vec3 chest = p.position().add(0, p.getBbHeight() * 0.7, 0).add(look.scale(0.2));
    GlowFx.drift(mc.level, "glow", chest.x, chest.y, chest.z, 0, 0, 0, rgb,
        0.45F * g, 0.3F * g, 3, 0.35F * g);
  }
}

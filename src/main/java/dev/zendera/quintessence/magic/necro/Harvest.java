package dev.zendera.quintessence.magic.necro;

import dev.zendera.quintessence.api.FxKind;
import dev.zendera.quintessence.core.QConfig;
import dev.zendera.quintessence.magic.hex.Hexes;
import dev.zendera.quintessence.magic.spells.Casting;
import dev.zendera.quintessence.magic.spells.SpellForms;
import dev.zendera.quintessence.network.Fx;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;

/**
 * Harvest: a timed window around the caster in which a mob dying within the radius may have its
 * soul taken ({@link NecroEvents#take}). The window opens at the cast and closes on a timer;
 * deaths with no open harvest are just deaths.
 */
public final class Harvest {

  /** One open harvest: when it ends, how far it reaches, and in which dimension. */
  private record Window(long until, double radius, ResourceKey<Level> dimension) {

  }

  /**
   * Keyed by player, so one window each. Opening again replaces the old window.
   */
  private static final Map<UUID, Window> WINDOWS = new HashMap<>();

  private Harvest() {
  }

  /** Fails when necromancy is disabled or the caster is weighed down by a hex. */
  public static Casting.Failure check(SpellForms.Context c) {
    if (!QConfig.get(QConfig.NECRO_ENABLED)) {
      // With necromancy disabled the spell reports as an unknown form, not as a separate failure.
      return Casting.Failure.UNKNOWN_FORM;
    }
    return Hexes.weighed(c.caster()) ? Casting.Failure.HEXED : Casting.Failure.NONE;
  }

  /** Open (or renew) the harvest for the configured seconds, scaled by the spell's duration. */
  public static void cast(SpellForms.Context c) {
    ServerPlayer p = c.caster();
    // A positive spell radius wins. Zero or less falls back to the configured radius.
    double radius = c.spell().radius() > 0
        ? c.spell().radius()
        : QConfig.get(QConfig.HARVEST_RADIUS);
    // For example, 10 seconds times 20 times duration 1.5 gives 300 ticks. The message rounds this
    // back to 15 seconds.
    long ticks = Math.round(
        QConfig.get(QConfig.HARVEST_SECONDS) * 20L * c.spell().runes().duration());
    open(p, radius, ticks);
    p.displayClientMessage(
        Component.translatable("quintessence.harvest.open",
            Math.round(ticks / 20.0)), true);
    c.level()
        .playSound(null, p.getX(), p.getY(), p.getZ(), SoundEvents.SOUL_ESCAPE.value(),
            SoundSource.PLAYERS, 1.0f, 0.5f);
    Fx.play(c.level(), FxKind.RING, p.position().add(0, 0.1, 0), 0x6FE0B8,
        (float) Math.max(1.5, radius * 0.5));
    Fx.play(c.level(), FxKind.PILLAR, p.position(), 0x6FE0B8, 2.0f);
  }

  /** Open a harvest window. */
  public static void open(ServerPlayer p, double radius, long ticks) {
    Thralls.remember(p);
    WINDOWS.put(p.getUUID(),
        new Window(p.level().getGameTime() + ticks, radius, p.level().dimension()));
  }

  public static boolean active(ServerPlayer p) {
    Window w = WINDOWS.get(p.getUUID());
    // The window is closed on its end tick itself.
    return w != null && w.until() > p.level().getGameTime();
  }

  /**
   * A mob died: the first open harvest in range whose owner takes its soul claims it. Expired
   * windows are dropped along the way.
   */
  public static void reap(Mob victim) {
    // Expired windows are only pruned here, when a mob dies.
    if (WINDOWS.isEmpty() || victim.getServer() == null) {
      return;
    }
    long now = victim.level().getGameTime();
    var it = WINDOWS.entrySet().iterator();
    while (it.hasNext()) {
      var e = it.next();
      Window w = e.getValue();
      // Expiry is measured against the victim's level time.
      if (w.until() <= now) {
        it.remove();
        continue;
      }
      if (w.dimension() != victim.level().dimension()) {
        continue;
      }
      ServerPlayer p = Thralls.player(victim.getServer(), e.getKey());
      // An offline owner or one out of range is skipped, but the window stays.
      if (p == null || p.distanceToSqr(victim) > w.radius() * w.radius()) {
        continue;
      }
      // HashMap order is arbitrary, so when windows overlap it is not fixed which owner is asked
      // first.
      if (NecroEvents.take(p, victim)) {
        return; // one death, one soul
      }
    }
  }

  /** Drop a player's window. */
  public static void close(UUID player) {
    // Removing an absent player does nothing.
    WINDOWS.remove(player);
  }
}

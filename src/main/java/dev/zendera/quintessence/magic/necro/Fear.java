package dev.zendera.quintessence.magic.necro;

import dev.zendera.quintessence.api.FxKind;
import dev.zendera.quintessence.core.Allies;
import dev.zendera.quintessence.network.Fx;

import java.lang.ref.WeakReference;
import java.util.EnumSet;
import java.util.Map;
import java.util.UUID;
import java.util.WeakHashMap;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.OwnableEntity;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.util.DefaultRandomPos;
import net.minecraft.world.entity.animal.IronGolem;
import net.minecraft.world.entity.npc.AbstractVillager;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.Tags;

/**
 * Fear: a shout that makes nearby mobs scatter and turn away for a span. Bosses, villagers and
 * iron golems are not moved by it, and it never touches the necromancer's own thralls, owned
 * creatures or allies.
 */
public final class Fear {

  /**
   * Weak keys let a mob's entry go once the mob is no longer referenced. There is one goal per mob
   * at most.
   */
  private static final Map<Mob, WeakReference<FearGoal>> GOALS = new WeakHashMap<>();

  private Fear() {
  }

  /** True when this mob may take flight from a display of strength. */
  public static boolean mayFrighten(ServerPlayer caster, Mob m) {
    // Only PathfinderMob may pass, because frighten casts to it and DefaultRandomPos needs it.
    if (!(m instanceof PathfinderMob) || m.getType().is(Tags.EntityTypes.BOSSES)
        || m instanceof AbstractVillager
        || m instanceof IronGolem) {
      return false;
    }
    // The necromancer's own never take flight from their own shouting.
    if (Thralls.isThrall(m)
        || (m instanceof OwnableEntity owned && owned.getOwnerUUID()
        != null)) {
      return false;
    }
    return !Allies.friend(caster, m);
  }

  /** Put every susceptible mob near the caster to flight for {@code ticks}. */
  public static int cast(ServerPlayer caster, double radius, int ticks) {
    ServerLevel level = caster.serverLevel();
    int n = 0;
    // The box is a cheap prefilter. The squared-distance test trims it to a sphere.
    for (Mob m : level.getEntitiesOfClass(Mob.class, caster.getBoundingBox().inflate(radius),
        e -> mayFrighten(caster, e) && e.distanceToSqr(caster) <= radius * radius)) {
      frighten(m, caster, level.getGameTime() + ticks);
      n++;
    }
    // The shockwave plays even when nothing was frightened. Its size is at least 2: radius 10
    // gives 6.
    Fx.play(level, FxKind.SHOCKWAVE,
        caster.position().add(0, 0.2, 0), 0x6FE0B8,
        (float) Math.max(2.0, radius * 0.6));
    return n;
  }

  /** Make one mob fear the caster until a tick - and keep it fearing. */
  public static void frighten(Mob m, ServerPlayer from, long until) {
    // The goal is added only once, at priority 0. Later casts only overwrite its source and end
    // tick, so a new fear can shorten an old one as well as lengthen it.
    FearGoal g = GOALS.computeIfAbsent(m, k -> {
      FearGoal made = new FearGoal((PathfinderMob) m);
      m.goalSelector.addGoal(0, made);
      return new WeakReference<>(made);
    }).get();
    g.from = from.getUUID();
    g.until = until;
    // Dropping the target and path makes the mob stop at once rather than on the goal's next tick.
    m.setTarget(null);
    m.getNavigation().stop();
  }

  public static boolean frightened(Mob m) {
    WeakReference<FearGoal> ref = GOALS.get(m);
    FearGoal g = ref == null ? null : ref.get();
    // The goal stays registered after it lapses. Only the end tick decides.
    return g != null && m.level().getGameTime() < g.until;
  }

  /** The fleeing itself: the highest goal, turning the mob from its enemy every beat. */
  private static final class FearGoal extends Goal {
    private final PathfinderMob mob;
    UUID from;
    long until;

    FearGoal(PathfinderMob mob) {
      this.mob = mob;
      // With MOVE and JUMP claimed, lower goals that use those flags are held off while this one
      // runs.
      setFlags(EnumSet.of(Flag.MOVE, Flag.JUMP));
    }

    @Override
    public boolean canUse() {
      return mob.level().getGameTime() < until;
    }

    @Override
    public boolean canContinueToUse() {
      return canUse();
    }

    @Override
    public void tick() {
      // Whatever the mob meant to do, it means to run - and to run from a shape, not a target.
      if (mob.getTarget() != null) {
        mob.setTarget(null);
      }
      // The caster is looked up by UUID every tick. When they are offline the mob only drops its
      // target and does not flee.
      ServerPlayer scary = from == null || mob.getServer() == null
          ? null : Thralls.player(mob.getServer(), from);
      // It re-paths when idle or every 10 ticks, so the flight follows a caster who moves.
      if (scary != null && (mob.getNavigation().isDone() || mob.tickCount % 10 == 0)) {
        // This can return null when no spot 16 across and 7 up or down leads away.
        Vec3 away = DefaultRandomPos.getPosAway(mob, 16, 7, scary.position());
        if (away != null) {
          mob.getNavigation().moveTo(away.x, away.y, away.z, 1.5);
        }
      }
    }
  }
}

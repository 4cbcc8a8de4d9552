// Stand-in for Minecraft's MeleeAttackGoal: plain, written from this mod's calls.
package net.minecraft.world.entity.ai.goal;

import java.util.EnumSet;
import net.minecraft.world.entity.PathfinderMob;

public class MeleeAttackGoal extends Goal {
    protected final PathfinderMob mob;

    public MeleeAttackGoal(PathfinderMob mob, double speedModifier, boolean followingTargetEvenIfNotSeen) {
        this.mob = mob;
        setFlags(EnumSet.of(Flag.MOVE, Flag.LOOK));
    }

    /**
     * Needs only a target here; Minecraft also wants it alive and reachable.
     */
    @Override
    public boolean canUse() { return mob.getTarget() != null; }
}

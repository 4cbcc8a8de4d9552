// Stand-in for Minecraft's RandomStrollGoal: plain, written from this mod's calls.
package net.minecraft.world.entity.ai.goal;

import java.util.EnumSet;
import net.minecraft.world.entity.PathfinderMob;

public class RandomStrollGoal extends Goal {
    protected final PathfinderMob mob;

    public RandomStrollGoal(PathfinderMob mob, double speedModifier) {
        this.mob = mob;
        setFlags(EnumSet.of(Flag.MOVE));
    }

    /**
     * Picks no spot and rolls no chance here, unlike Minecraft, which needs a random position
     * found first.
     */
    @Override
    public boolean canUse() { return !mob.isVehicle() && !mob.isNoAi(); }

    @Override
    public boolean canContinueToUse() { return !mob.getNavigation().isDone(); }
}

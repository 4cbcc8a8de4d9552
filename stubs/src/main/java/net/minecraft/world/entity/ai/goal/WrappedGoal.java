// Stand-in for Minecraft's WrappedGoal: plain, written from this mod's calls.
package net.minecraft.world.entity.ai.goal;

public class WrappedGoal {
    private final Goal goal;

    public WrappedGoal(int priority, Goal goal) {
        this.goal = goal;
    }

    public Goal getGoal() { return goal; }
}

// Stand-in for Minecraft's GoalSelector: plain, written from this mod's calls.
package net.minecraft.world.entity.ai.goal;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.EnumMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;

/**
 * Holds a mob's goals by priority and runs them each tick: running goals that may not go on stop,
 * goals that may start take their flags from running goals of a higher number, running goals tick.
 */
public class GoalSelector {
    private final Set<WrappedGoal> availableGoals = new LinkedHashSet<>();
    /** The running goal that holds each flag. */
    private final Map<Goal.Flag, WrappedGoal> lockedFlags = new EnumMap<>(Goal.Flag.class);

    public GoalSelector() {}

    /** Goals are kept in priority order (a stable sort: equal numbers in the order added), the order tick() starts them in. */
    public void addGoal(int priority, Goal goal) {
        List<WrappedGoal> goals = new ArrayList<>(availableGoals);
        goals.add(new WrappedGoal(priority, goal));
        goals.sort(Comparator.comparingInt(WrappedGoal::getPriority));
        availableGoals.clear();
        availableGoals.addAll(goals);
    }

    public void removeAllGoals(Predicate<Goal> filter) {
        availableGoals.removeIf(w -> {
            if (!filter.test(w.getGoal())) return false;
            if (w.isRunning()) stop(w);
            return true;
        });
    }

    public void removeGoal(Goal goal) {
        removeAllGoals(g -> g == goal);
    }

    public Set<WrappedGoal> getAvailableGoals() { return availableGoals; }

    public void tick() {
        for (WrappedGoal w : availableGoals) {
            if (w.isRunning() && !w.getGoal().canContinueToUse()) stop(w);
        }
        for (WrappedGoal w : List.copyOf(availableGoals)) {
            if (w.isRunning() || !free(w) || !w.getGoal().canUse()) continue;
            for (Goal.Flag flag : w.getGoal().getFlags()) {
                WrappedGoal held = lockedFlags.put(flag, w);
                if (held != null) stop(held);
            }
            w.start();
        }
        for (WrappedGoal w : List.copyOf(availableGoals)) {
            if (w.isRunning()) w.getGoal().tick();
        }
    }

    /** Whether every flag of the goal is free or held by a running goal of a higher number. */
    private boolean free(WrappedGoal w) {
        for (Goal.Flag flag : w.getGoal().getFlags()) {
            WrappedGoal held = lockedFlags.get(flag);
            if (held != null && held.getPriority() <= w.getPriority()) return false;
        }
        return true;
    }

    private void stop(WrappedGoal w) {
        w.stop();
        lockedFlags.values().removeIf(held -> held == w);
    }
}

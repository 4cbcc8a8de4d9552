// Stand-in for Minecraft's TargetingConditions: plain, written from this mod's calls.
package net.minecraft.world.entity.ai.targeting;

import java.util.function.Predicate;
import net.minecraft.world.entity.LivingEntity;

public class TargetingConditions {
    public static final TargetingConditions DEFAULT = forCombat();

    private double range = -1.0;
    private Predicate<LivingEntity> selector;

    private TargetingConditions() {}

    public static TargetingConditions forCombat() { return new TargetingConditions(); }

    public TargetingConditions copy() {
        TargetingConditions c = new TargetingConditions();
        c.range = range;
        c.selector = selector;
        return c;
    }

    public TargetingConditions range(double range) {
        this.range = range;
        return this;
    }

    public TargetingConditions selector(Predicate<LivingEntity> selector) {
        this.selector = selector;
        return this;
    }

    public boolean test(LivingEntity attacker, LivingEntity target) {
        if (attacker == target || !target.canBeSeenByAnyone()) return false;
        if (selector != null && !selector.test(target)) return false;
        if (attacker == null) return true;
        if (!attacker.canAttack(target) || attacker.isAlliedTo(target)) return false;
        // Plain range check here; Minecraft scales the range by the target's visibility, keeps at
        // least 2 blocks and also checks line of sight.
        return range <= 0 || attacker.distanceToSqr(target) <= range * range;
    }
}

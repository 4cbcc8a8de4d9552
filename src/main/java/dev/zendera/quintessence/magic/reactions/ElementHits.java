/*
 * Sits between hit sources and Reactions: each hit is filtered by config, by per-kind spacing and
 * by a reentry counter, and then its damage is scaled and passed on.
 */
package dev.zendera.quintessence.magic.reactions;

import dev.zendera.quintessence.core.QConfig;
import dev.zendera.quintessence.magic.mobs.Mote;
import dev.zendera.quintessence.registry.QAttachments;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;

public final class ElementHits {
    /**
     * Nesting depth of running reaction effects; while it is above zero every hit is refused, so
     * effects cannot chain into new reactions.
     */
    private static int inReaction;

    private ElementHits() {
    }

    public static void enterReaction() {
        inReaction++;
    }

    public static void leaveReaction() {
        inReaction = Math.max(0, inReaction - 1);
    }

    public static boolean hit(ServerLevel level, HitKind kind, LivingEntity source, LivingEntity target,
                              Entity direct, ResourceLocation element, float damage) {
        if (inReaction > 0 || element == null || target == null || !target.isAlive()) return false;
        if (!QConfig.get(QConfig.HIT_ENABLED.get(kind))) return false;

        long now = level.getGameTime();
        // SPELL bypasses the per-kind gap; any other kind is dropped if the same kind hit this
        // target too recently.
        if (kind != HitKind.SPELL
                && !target.getData(QAttachments.AURA).allowKind(kind.ordinal(), now, QConfig.get(QConfig.HIT_GAP.get(kind)))) {
            return false;
        }

        if (target instanceof Mote mote) {
            // The Mote hook receives the unscaled damage.
            mote.onElementHit(level, damage, element);
        }

        float scaled = HitRules.scaled(damage, QConfig.get(QConfig.HIT_STRENGTH.get(kind)));
        Reactions.onElementHit(level, source, target, direct, element, scaled, kind.canReact() && source != null);
        return true;
    }
}

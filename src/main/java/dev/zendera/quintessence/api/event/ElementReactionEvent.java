/*
 * Carries an element reaction as a bus event: the caster, the target, the reaction id and the two
 * element ids that produced it. Every field is final and set once in the constructor, so listeners
 * can read the reaction but not change it.
 */
package dev.zendera.quintessence.api.event;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;
import net.neoforged.bus.api.Event;

/**
 * Two elements reacted on a target. Not cancellable.
 */
public final class ElementReactionEvent extends Event {
    private final LivingEntity caster;
    private final LivingEntity target;
    private final ResourceLocation reaction;
    /**
     * first and second keep the order they were passed to the constructor. Nothing here sorts or
     * checks them, so a listener should not assume a fixed order.
     */
    private final ResourceLocation first;
    private final ResourceLocation second;

    public ElementReactionEvent(LivingEntity caster, LivingEntity target, ResourceLocation reaction,
                                ResourceLocation first, ResourceLocation second) {
        this.caster = caster;
        this.target = target;
        this.reaction = reaction;
        this.first = first;
        this.second = second;
    }

    public LivingEntity caster() {
        return caster;
    }

    public LivingEntity target() {
        return target;
    }

    public ResourceLocation reaction() {
        return reaction;
    }

    public ResourceLocation first() {
        return first;
    }

    public ResourceLocation second() {
        return second;
    }
}

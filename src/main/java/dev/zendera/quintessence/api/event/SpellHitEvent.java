/*
 * Posts a pending spell hit on a living target, and listeners can cancel it through
 * ICancellableEvent. The caster, target, spell and element are fixed, and only the damage can be
 * changed.
 */
package dev.zendera.quintessence.api.event;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.ICancellableEvent;

/** Fired when a spell is about to deal its effect to a living target. */
public final class SpellHitEvent extends Event implements ICancellableEvent {
    private final LivingEntity caster;
    private final LivingEntity target;
    private final ResourceLocation spell;
    private final ResourceLocation element;
    /**
     * The only mutable field. The constructor stores it unclamped, so a negative starting value
     * stays until setDamage is called.
     */
    private float damage;

    public SpellHitEvent(LivingEntity caster, LivingEntity target, ResourceLocation spell,
                         ResourceLocation element, float damage) {
        this.caster = caster;
        this.target = target;
        this.spell = spell;
        this.element = element;
        this.damage = damage;
    }

    public LivingEntity caster() {
        return caster;
    }

    public LivingEntity target() {
        return target;
    }

    public ResourceLocation spell() {
        return spell;
    }

    public ResourceLocation element() {
        return element;
    }

    public float damage() {
        return damage;
    }

    public void setDamage(float damage) {
        // Clamps at zero: setDamage(-3) stores 0, and setDamage(2.5f) stores 2.5.
        this.damage = Math.max(0, damage);
    }
}

/*
 * Wraps a spell cast in two bus events that share one read-only base holding the caster, spell id,
 * element id and slot. Pre adds cancellation through ICancellableEvent. Post adds the mana spent.
 * The base is abstract, so only these two subclasses can be created and posted.
 */
package dev.zendera.quintessence.api.event;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.ICancellableEvent;

/**
 * Fired around a spell cast. {@link Pre} is cancellable.
 */
public abstract class SpellCastEvent extends Event {
    private final ServerPlayer caster;
    private final ResourceLocation spell;
    private final ResourceLocation element;
    /**
     * Stored as given; no range check is made here.
     */
    private final int slot;

    protected SpellCastEvent(ServerPlayer caster, ResourceLocation spell, ResourceLocation element, int slot) {
        this.caster = caster;
        this.spell = spell;
        this.element = element;
        this.slot = slot;
    }

    public ServerPlayer caster() {
        return caster;
    }

    public ResourceLocation spell() {
        return spell;
    }

    public ResourceLocation element() {
        return element;
    }

    public int slot() {
        return slot;
    }

    /** Fired before the cast; cancel to stop it. */
    public static final class Pre extends SpellCastEvent implements ICancellableEvent {
        public Pre(ServerPlayer caster, ResourceLocation spell, ResourceLocation element, int slot) {
            super(caster, spell, element, slot);
        }
    }

    /** Fired after a cast, with the mana it spent. */
    public static final class Post extends SpellCastEvent {
        /**
         * Set once at construction, so listeners on Post can see the cost but cannot alter it.
         */
        private final float manaSpent;

        public Post(ServerPlayer caster, ResourceLocation spell, ResourceLocation element, int slot, float manaSpent) {
            super(caster, spell, element, slot);
            this.manaSpent = manaSpent;
        }

        public float manaSpent() {
            return manaSpent;
        }
    }
}

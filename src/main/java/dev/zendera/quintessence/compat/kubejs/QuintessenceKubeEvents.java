/*
 * Declares the server-side KubeJS event group and its handlers, plus the wrapper classes that
 * scripts receive in place of the mod's own API events. Each wrapper holds the API event it was
 * built from and passes every getter straight through to it, so scripts see live values. Subclass
 * wrappers hand the event to their parent constructor and also keep it under its narrower type to
 * reach the extra fields. The constructors are package-private, so instances come only from code
 * in this package, which builds them as the events fire. HitEvent is the one wrapper that writes
 * back, through setDamage.
 */
package dev.zendera.quintessence.compat.kubejs;

import dev.zendera.quintessence.api.event.ElementReactionEvent;
import dev.zendera.quintessence.api.event.ProgressEvent;
import dev.zendera.quintessence.api.event.SpellCastEvent;
import dev.zendera.quintessence.api.event.SpellHitEvent;
import dev.latvian.mods.kubejs.event.EventGroup;
import dev.latvian.mods.kubejs.event.EventHandler;
import dev.latvian.mods.kubejs.event.KubeEvent;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;

/** Server event groups scripts subscribe to; cancellable ones ride KubeJS's result machinery. */
public final class QuintessenceKubeEvents {

    /**
     * Scripts reach every handler below under this group name, as in
     * QuintessenceEvents.spellCast(...); the plugin in this package registers the group so that
     * scripts can see it.
     */
    public static final EventGroup GROUP = EventGroup.of("QuintessenceEvents");

    /** Before a cast; cancellable. */
    public static final EventHandler SPELL_CAST = GROUP.server("spellCast", () -> CastEvent.class).hasResult();
    /**
     * Registered without hasResult, unlike SPELL_CAST, so it gives scripts no result to cancel
     * with; it adds the mana the cast spent.
     */
    public static final EventHandler SPELL_CAST_DONE = GROUP.server("spellCastDone", () -> CastDoneEvent.class);
    /** When a spell hits a target; cancellable, the damage can be changed. */
    public static final EventHandler SPELL_HIT = GROUP.server("spellHit", () -> HitEvent.class).hasResult();
    /** When two elements on a target react. */
    public static final EventHandler ELEMENT_REACTION = GROUP.server("elementReaction", () -> ReactionEvent.class);
    /**
     * Progress handlers: each passes a ProgressEvent subtype into its own wrapper, except that
     * challengeDone and titleEarned share MilestoneEvent and so offer scripts only the player and
     * the id.
     */
    public static final EventHandler MASTERY_RANK = GROUP.server("masteryRank", () -> MasteryEvent.class);
    public static final EventHandler HUNTER_TIER = GROUP.server("hunterTier", () -> TierEvent.class);
    public static final EventHandler CHALLENGE_DONE = GROUP.server("challengeDone", () -> MilestoneEvent.class);
    public static final EventHandler TITLE_EARNED = GROUP.server("titleEarned", () -> MilestoneEvent.class);
    public static final EventHandler SPELL_KILL = GROUP.server("spellKill", () -> KillEvent.class);

    private QuintessenceKubeEvents() {}

    /**
     * Left non-final so CastDoneEvent can reuse its getters; it accepts any SpellCastEvent, which
     * is how both the pre-cast and the post-cast events fit.
     */
    public static class CastEvent implements KubeEvent {
        private final SpellCastEvent event;

        CastEvent(SpellCastEvent event) {
            this.event = event;
        }

        public ServerPlayer getPlayer() {
            return event.caster();
        }

        public ResourceLocation getSpell() {
            return event.spell();
        }

        public ResourceLocation getElement() {
            return event.element();
        }

        public int getSlot() {
            return event.slot();
        }
    }

    public static final class CastDoneEvent extends CastEvent {
        /**
         * Same object as the parent's event field, kept as Post so getManaSpent needs no cast.
         */
        private final SpellCastEvent.Post post;

        CastDoneEvent(SpellCastEvent.Post post) {
            super(post);
            this.post = post;
        }

        public float getManaSpent() {
            return post.manaSpent();
        }
    }

    public static final class HitEvent implements KubeEvent {
        private final SpellHitEvent event;

        HitEvent(SpellHitEvent event) {
            this.event = event;
        }

        public LivingEntity getCaster() {
            return event.caster();
        }

        public LivingEntity getTarget() {
            return event.target();
        }

        public ResourceLocation getSpell() {
            return event.spell();
        }

        public ResourceLocation getElement() {
            return event.element();
        }

        public float getDamage() {
            return event.damage();
        }

        /**
         * Writes straight into the wrapped SpellHitEvent, so whatever reads the damage after the
         * script handlers run sees the new value.
         */
        public void setDamage(float damage) {
            event.setDamage(damage);
        }
    }

    public static final class ReactionEvent implements KubeEvent {
        private final ElementReactionEvent event;

        ReactionEvent(ElementReactionEvent event) {
            this.event = event;
        }

        public LivingEntity getCaster() {
            return event.caster();
        }

        public LivingEntity getTarget() {
            return event.target();
        }

        public ResourceLocation getReaction() {
            return event.reaction();
        }

        public ResourceLocation getFirst() {
            return event.first();
        }

        public ResourceLocation getSecond() {
            return event.second();
        }
    }

    /**
     * Base for the progress wrappers; used as is for challenges and titles, and extended where the
     * event carries a rank, a tier or a victim.
     */
    public static class MilestoneEvent implements KubeEvent {
        private final ProgressEvent event;

        MilestoneEvent(ProgressEvent event) {
            this.event = event;
        }

        public ServerPlayer getPlayer() {
            return event.player();
        }

        public ResourceLocation getId() {
            return event.id();
        }
    }

    public static final class MasteryEvent extends MilestoneEvent {
        private final ProgressEvent.MasteryRank rank;

        MasteryEvent(ProgressEvent.MasteryRank event) {
            super(event);
            this.rank = event;
        }

        public int getRank() {
            return rank.rank();
        }
    }

    public static final class TierEvent extends MilestoneEvent {
        private final ProgressEvent.HunterTier tier;

        TierEvent(ProgressEvent.HunterTier event) {
            super(event);
            this.tier = event;
        }

        public int getTier() {
            return tier.tier();
        }
    }

    public static final class KillEvent extends MilestoneEvent {
        private final ProgressEvent.SpellKill kill;

        KillEvent(ProgressEvent.SpellKill event) {
            super(event);
            this.kill = event;
        }

        public LivingEntity getVictim() {
            return kill.victim();
        }
    }
}

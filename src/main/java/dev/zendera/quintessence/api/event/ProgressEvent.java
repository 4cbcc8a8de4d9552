package dev.zendera.quintessence.api.event;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.neoforged.bus.api.Event;

/**
 * Progression fired on a player. Parent class so an addon can listen to
 * everything with a single handler ({@code ProgressEvent.class}).
 */
public class ProgressEvent extends Event {
    private final ServerPlayer player;
    /**
     * What this id names depends on the subclass: a spell, an entity type, a challenge or a title.
     */
    private final ResourceLocation id;

    /**
     * The constructor is protected, so only subclasses are fired. The class is not abstract, as the
     * bus refuses listeners on an abstract class; a handler on ProgressEvent.class receives them all.
     */
    protected ProgressEvent(ServerPlayer player, ResourceLocation id) {
        this.player = player;
        this.id = id;
    }

    public ServerPlayer player() {
        return player;
    }

    public ResourceLocation id() {
        return id;
    }

    /** A spell rank was just reached. */
    public static final class MasteryRank extends ProgressEvent {
        /**
         * The rank just reached, not the one before it.
         */
        private final int rank;

        public MasteryRank(ServerPlayer player, ResourceLocation spell, int rank) {
            super(player, spell);
            this.rank = rank;
        }

        public int rank() {
            return rank;
        }
    }

    /** A creature reached a hunter's tier. */
    public static final class HunterTier extends ProgressEvent {
        private final int tier;

        /**
         * The id here is the creature's entity type, not anything of the player.
         */
        public HunterTier(ServerPlayer player, ResourceLocation entityType, int tier) {
            super(player, entityType);
            this.tier = tier;
        }

        public int tier() {
            return tier;
        }
    }

    /** A challenge was completed. */
    public static final class ChallengeDone extends ProgressEvent {
        public ChallengeDone(ServerPlayer player, ResourceLocation challenge) {
            super(player, challenge);
        }
    }

    /** A title was earned. */
    public static final class TitleEarned extends ProgressEvent {
        public TitleEarned(ServerPlayer player, ResourceLocation title) {
            super(player, title);
        }
    }

    /** A living thing was killed by a spell of this player. */
    public static final class SpellKill extends ProgressEvent {
        private final LivingEntity victim;

        /**
         * The id carries the victim's entity type; the victim is also kept as the entity itself.
         */
        public SpellKill(ServerPlayer player, ResourceLocation entityType, LivingEntity victim) {
            super(player, entityType);
            this.victim = victim;
        }

        public LivingEntity victim() {
            return victim;
        }
    }
}

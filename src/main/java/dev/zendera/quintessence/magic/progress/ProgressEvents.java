/*
 * Routes spell, combat, death, tick and login events into the player's progress: stats, mastery,
 * affinities, hunter data, challenges, the bestiary and the server ranking. The event handlers
 * change counters in place. The per-player tick calls flush every FLUSH_TICKS ticks. Flush rolls
 * challenges and reapplies bonuses when they are flagged. When progress is dirty, flush also runs
 * the title and milestone checks, updates the ranking row and syncs the attachment. Worn title
 * prefixes are added to chat and tab-list names through the name-format events.
 */
package dev.zendera.quintessence.magic.progress;

import dev.zendera.quintessence.api.event.ElementReactionEvent;
import dev.zendera.quintessence.api.event.ProgressEvent;
import dev.zendera.quintessence.api.event.SpellCastEvent;
import dev.zendera.quintessence.api.event.SpellHitEvent;
import dev.zendera.quintessence.core.Perf;
import dev.zendera.quintessence.core.QConfig;
import dev.zendera.quintessence.magic.SpellDamage;
import dev.zendera.quintessence.magic.elements.Elements;
import dev.zendera.quintessence.registry.QAttachments;

import java.util.List;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.common.util.FakePlayer;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

/**
 * Glue between actions and progression: routes the engine's events into stats, mastery, hunter,
 * challenges and the server ranking.
 *
 * <p>Stats and the ranking are flushed once per second rather than per cast.
 */
public final class ProgressEvents {
    /**
     * Timing section for flush alone; PERF_ONTICK separately times the whole tick handler,
     * including ticks that skip the flush.
     */
    static final int PERF = Perf.section("progress");
    /**
     * Flush runs when the player's own tickCount is a multiple of this, so at ticks 0, 20, 40 and
     * so on, about once a second at the normal tick rate.
     */
    static final int FLUSH_TICKS = 20;

    private ProgressEvents() {}

    @SubscribeEvent
    public static void onCast(SpellCastEvent.Post event) {
        ServerPlayer p = event.caster();
        Mastery.onCast(p, event.spell());
        // The affinity gain per cast comes from config, and the element registry is resolved from
        // the server's registry access.
        Affinities.onCast(p, Elements.registry(p.server.registryAccess()), event.element(),
                QConfig.get(QConfig.AFFINITY_PER_CAST));
        Progression.of(p).addStat("casts", 1);
        Challenges.record(p, ChallengeDef.Goal.CAST, event.element(), 1);
    }

    /**
     * Handlers at higher priorities run first, so the damage read here is the value they leave
     * behind.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onHit(SpellHitEvent event) {
        // Non-player casters and hits of zero or negative damage are ignored.
        if (!(event.caster() instanceof ServerPlayer p) || event.damage() <= 0) {
            return;
        }
        // The damage is rounded to whole points, so 4.5 records 5, and 0.4 passes the check above
        // but records 0.
        long dmg = Math.round(event.damage());
        Progress progress = Progression.of(p);
        progress.addStat("damage", dmg);
        // Per-element damage tally; the first hit with an element creates its entry.
        progress.stats().damageByElement().merge(event.element(), dmg, Long::sum);
        // max_hit is written straight into totals rather than through addStat, so it holds the
        // largest single rounded hit and is not summed.
        if (dmg > progress.stats().total("max_hit")) {
            progress.stats().totals().put("max_hit", dmg);
        }
        Challenges.record(p, ChallengeDef.Goal.DAMAGE, event.element(), dmg);
    }

    @SubscribeEvent
    public static void onReaction(ElementReactionEvent event) {
        if (!(event.caster() instanceof ServerPlayer p)) {
            return;
        }
        Progression.of(p).addStat("reactions", 1);
        // A reaction counts toward challenges under its second element.
        Challenges.record(p, ChallengeDef.Goal.REACTIONS, event.second(), 1);
    }

    @SubscribeEvent
    public static void onDeath(LivingDeathEvent event) {
        // Only deaths from spell damage whose source entity is a server player count here;
        // onAnyKill also runs for the same death at LOW priority.
        if (!event.getSource().is(SpellDamage.SPELL)
                || !(event.getSource().getEntity() instanceof ServerPlayer p)) {
            return;
        }
        LivingEntity victim = event.getEntity();
        // The victim's entity type key feeds both the per-type kill tally and the posted SpellKill
        // event.
        ResourceLocation type = BuiltInRegistries.ENTITY_TYPE.getKey(victim.getType());
        Progress progress = Progression.of(p);
        progress.addStat("kills", 1);
        progress.stats().kills().merge(type, 1, Integer::sum);
        Hunter.onKill(p, victim.getType());

        // The aura elements active at the current game time; a victim without the aura attachment
        // counts as having no element.
        List<ResourceLocation> aura = victim.hasData(QAttachments.AURA)
                ? victim.getData(QAttachments.AURA).active(victim.level().getGameTime())
                : List.of();
        if (aura.isEmpty()) {
            Challenges.record(p, ChallengeDef.Goal.KILLS, null, 1);
        } else {
            // Any active element counts; the first one is recorded.
            Challenges.record(p, ChallengeDef.Goal.KILLS, aura.get(0), 1);
        }

        // Posted after every counter is updated, so listeners see the new totals.
        NeoForge.EVENT_BUS.post(new ProgressEvent.SpellKill(p, type, victim));
    }

    /**
     * Non-spell kills count toward the bestiary too, not just spell kills.
     */
    @SubscribeEvent(priority = EventPriority.LOW)
    public static void onAnyKill(LivingDeathEvent event) {
        // Any death credited to a server player counts here, spell or not, but only when the
        // victim is a Mob, so killing another player is skipped.
        if (!(event.getSource().getEntity() instanceof ServerPlayer p)
                || !(event.getEntity() instanceof Mob mob)) {
            return;
        }
        // Creative and spectator kills don't count.
        if (p.isCreative() || p.getAbilities().instabuild || p.isSpectator()) {
            return;
        }
        recordKill(p, mob);
    }

    /**
     * A player kill, counted once: the bestiary, and a separate tally for mobs that came from a
     * rift.
     */
    public static void recordKill(ServerPlayer p, Mob mob) {
        // Each call adds exactly one kill; callers outside this class can use it to record a kill
        // directly.
        ResourceLocation id = BuiltInRegistries.ENTITY_TYPE.getKey(mob.getType());
        Progress progress = Progression.of(p);
        progress.bestiary().merge(id, 1, Integer::sum);
        // A mob carrying the rift key in its persistent data counts in both the bestiary and
        // riftKills.
        if (mob.getPersistentData().contains("quintessence_rift")) {
            progress.riftKills().merge(id, 1, Integer::sum);
        }
        // The next flush sees the dirty flag and then runs the title checks and the sync.
        progress.markDirty();
    }

    /** Scales damage a player takes from a living attacker by their hunter multiplier. */
    @SubscribeEvent
    public static void onIncoming(LivingIncomingDamageEvent event) {
        // Applies only to a player hurt by another living entity, not by themselves. The player
        // must already have the progress attachment; checking with hasData keeps getData from
        // creating one here.
        if (!(event.getEntity() instanceof ServerPlayer p)
                || !(event.getSource().getEntity() instanceof LivingEntity attacker)
                || attacker == p || !p.hasData(QAttachments.PROGRESS)) {
            return;
        }
        // With a multiplier of 0.8, an incoming 10 becomes 8.
        event.setAmount((float) (event.getAmount() * Hunter.takenMult(p, attacker.getType())));
    }

    private static final int PERF_ONTICK = Perf.section("ProgressEvents.onTick");

    @SubscribeEvent
    public static void onTick(PlayerTickEvent.Post event) {
        long perfStart = Perf.start();
        try {
            // The check sits inside the try, so the timer also records the ticks that skip the
            // flush.
            if (!(event.getEntity() instanceof ServerPlayer p) || p.tickCount % FLUSH_TICKS != 0) {
                return;
            }
            flush(p);
        } finally {
            Perf.stop(PERF_ONTICK, perfStart);
        }
    }

    /**
     * Challenges roll on every flush. Bonuses are reapplied only when takeBonusesDirty reports
     * true, and titles, milestones, the ranking and the sync run only when takeDirty does.
     */
    public static void flush(ServerPlayer p) {
        long t = Perf.start();
        Progress progress = Progression.of(p);
        Challenges.roll(p);
        if (progress.takeBonusesDirty()) {
            ProgressBonuses.apply(p);
        }
        if (progress.takeDirty()) {
            Titles.check(p);
            Milestones.check(p, progress);
            // Fake players get title checks and syncs but never a ranking row.
            if (!(p instanceof FakePlayer)) {
                Ranking.get(p.server).update(p);
            }
            // Syncing after titles and milestones sends their changes to the client in the same
            // flush.
            p.syncData(QAttachments.PROGRESS);
        }
        Perf.stop(PERF, t);
    }

    /** Re-apply earned modifiers on (re)join, then publish the totals. */
    @SubscribeEvent
    public static void onLogin(PlayerEvent.PlayerLoggedInEvent event) {
        if (event.getEntity() instanceof ServerPlayer p) {
            // Marking dirty makes the first flush after login run title checks, refresh the
            // ranking row and sync.
            Progression.of(p).forceBonuses();
            Progression.of(p).markDirty();
        }
    }

    /** Re-apply earned modifiers after a death. */
    @SubscribeEvent
    public static void onRespawn(PlayerEvent.PlayerRespawnEvent event) {
        // Respawn only forces bonuses; it does not mark progress dirty.
        if (event.getEntity() instanceof ServerPlayer p) Progression.of(p).forceBonuses();
    }

    @SubscribeEvent
    public static void onNameFormat(PlayerEvent.NameFormat event) {
        // The prefix is added before the display name that other handlers have already formatted.
        Titles.prefix(event.getEntity())
                .ifPresent(prefix -> event.setDisplayname(prefix.append(event.getDisplayname())));
    }

    @SubscribeEvent
    public static void onTabName(PlayerEvent.TabListNameFormat event) {
        // The tab entry is built from the plain getName, so it shows the prefix plus the raw name,
        // not the formatted display name.
        Titles.prefix(event.getEntity())
                .ifPresent(prefix -> event.setDisplayName(prefix.append(event.getEntity().getName())));
    }
}

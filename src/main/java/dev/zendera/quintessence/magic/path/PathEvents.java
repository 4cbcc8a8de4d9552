package dev.zendera.quintessence.magic.path;

import dev.zendera.quintessence.api.event.SpellCastEvent;
import dev.zendera.quintessence.api.event.SpellHitEvent;
import dev.zendera.quintessence.core.Perf;
import dev.zendera.quintessence.core.QConfig;
import dev.zendera.quintessence.magic.BloodDebt;
import dev.zendera.quintessence.magic.ManaPool;
import dev.zendera.quintessence.magic.forge.ManaGear;
import dev.zendera.quintessence.magic.infusion.Cells;
import dev.zendera.quintessence.magic.progress.Progression;
import dev.zendera.quintessence.magic.steam.SteamItem;
import dev.zendera.quintessence.magic.weather.LeyLines;
import dev.zendera.quintessence.magic.weather.Phenomenon;
import dev.zendera.quintessence.magic.weather.WeatherDirector;
import dev.zendera.quintessence.magic.weather.WeatherState;
import dev.zendera.quintessence.registry.QAttachments;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.DiggerItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.SwordItem;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.common.util.FakePlayer;
import net.neoforged.neoforge.event.entity.living.LivingDamageEvent;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

/**
 * Game-bus handlers and progress triggers for the mana paths. Everything runs on the
 * server.
 */
public final class PathEvents {
    private PathEvents() {}

    /** Where a player started meditating and how many ticks they have held it. */
    private record Med(Vec3 at, int ticks) {}

    /**
     * Memory only. An entry is dropped on death, on logout, or whenever a meditation condition
     * fails.
     */
    private static final Map<UUID, Med> MEDITATING = new HashMap<>();

    private static final int PERF_ONTICK = Perf.section("PathEvents.onTick");

    /** Staggered per-player work: rites every 5 ticks, meditation every 10, the rest
     *  once a second. Fake players and spectators take no part. */
    @SubscribeEvent
    public static void onTick(PlayerTickEvent.Post event) {
        long perfStart = Perf.start();
        // The finally block records the timing even on an early return or an exception.
        try {
        if (!(event.getEntity() instanceof ServerPlayer p) || p instanceof FakePlayer
                || p.isSpectator()) return;
        // Every 20th tick also runs the 5 and 10 tick steps in the same tick.
        if (p.tickCount % 5 == 0) Rites.tick(p);
        // dt must equal this interval, because it is what advances the meditation count.
        if (p.tickCount % 10 == 0) meditate(p, 10);
        if (p.tickCount % 20 == 0) second(p);
        } finally {
        Perf.stop(PERF_ONTICK, perfStart);
        }
    }

    /** Once-a-second path upkeep. */
    public static void second(ServerPlayer p) {
        // Rites and meditation run outside this method and are not gated by this check.
        if (!Paths.enabled()) return;
        var d = Paths.of(p);
        Sparks.onHealth(p);
        PathEffects.tick(p);
        affinitySteps(p);
        temper(p);
        refillCells(p);
        // Technical stage 4 and active penalties need a refresh every second.
        if (((d.path() == ManaPath.TECHNICAL || (d.hybrid() != null && d.hybrid().uses(ManaPath.TECHNICAL)))
                && d.stage(ManaPath.TECHNICAL) >= 4) || d.penaltyUntil() != Long.MIN_VALUE) {
            Paths.refresh(p);
        }
        // Sync is sent only when the path data reports a change.
        if (d.takeDirty()) Paths.sync(p);
    }

    /**
     * Natural path meditation: sneaking without fighting in a suitable place, without
     * moving off the spot, earns progress once enough time has passed.
     */
    public static void meditate(ServerPlayer p, int dt) {
        var id = p.getUUID();
        var d = Paths.of(p);
        // Any failed condition drops the session, so held time restarts from zero. Quiet means 200
        // ticks, or 10 seconds, without fighting.
        if (!Paths.canEarn(p) || d.path() != ManaPath.NATURAL || !p.isShiftKeyDown()
                || !PathEffects.quiet(p, 200) || !place(p)) { MEDITATING.remove(id); return; }
        var m = MEDITATING.get(id);
        // 0.36 is a squared distance, so the radius is 0.6 blocks. Stepping outside it restarts at
        // the new spot. The first check only records the spot.
        if (m == null || p.position().distanceToSqr(m.at()) > 0.36) {
            MEDITATING.put(id, new Med(p.position(), 0));
            return;
        }
        int ticks = m.ticks() + dt;
        // For example, 30 seconds gives 600 ticks, reached after 60 checks following the one that
        // recorded the spot.
        int need = QConfig.get(QConfig.PATH_MEDITATE_SECONDS) * 20;
        ServerLevel level = p.serverLevel();
        level.sendParticles(ParticleTypes.END_ROD,
                p.getX(), p.getY() + 0.2, p.getZ(), 1, 0.3, 0.1, 0.3, 0.02);
        if (ticks >= need) {
            // Earns 1 point per completed span, up to the configured daily cap.
            int got = Paths.earn(p, ManaPath.NATURAL, "meditate", 1,
                    QConfig.get(QConfig.PATH_MEDITATE_DAILY));
            // The spot is kept and the count reset, so staying put earns again after another full
            // span.
            MEDITATING.put(id, new Med(m.at(), 0));
            if (got > 0) p.displayClientMessage(Component
                    .translatable("quintessence.path.meditated", got), true);
            else if (Paths.next(d) > 0 || d.stage(ManaPath.NATURAL) < 4) {
                p.displayClientMessage(Component
                        .translatable("quintessence.path.meditate_enough"), true);
            }
        } else MEDITATING.put(id, new Med(m.at(), ticks));
    }

    /** Overworld only: near a ley line, or under open sky during an aurora or meteor shower. */
    static boolean place(ServerPlayer p) {
        ServerLevel level = p.serverLevel();
        if (level.dimension() != Level.OVERWORLD) return false;
        var line = LeyLines.of(
                WeatherDirector.leySeed(level));
        // Within 1.6 blocks of the ley line, sky and weather do not matter.
        if (line.distance(p.getX(), p.getZ()) < 1.6) return true;
        // The sky is checked from the block above the player's feet.
        if (!level.canSeeSky(p.blockPosition().above())) return false;
        var state = WeatherState.get(p.server);
        return state.get(Phenomenon.AURORA) != null
                || state.get(Phenomenon.METEOR_SHOWER) != null;
    }

    /** Natural path: one-time progress for each configured affinity step reached per element. */
    private static void affinitySteps(ServerPlayer p) {
        var d = Paths.of(p);
        if (d.path() != ManaPath.NATURAL) return;
        // Runs every second. The key is built from element and step, so each pair is a separate
        // one-time award.
        int pp = QConfig.get(QConfig.PATH_AFFINITY_PP);
        List<Integer> steps = QConfig.ints(QConfig.PATH_AFFINITY_STEPS);
        Progression.of(p).affinity().points()
                .forEach((element, points) -> {
                    for (int step : steps) {
                        if (points >= step) Paths.earnOnce(p, ManaPath.NATURAL,
                                "affinity:" + element + ":" + step, pp);
                    }
                });
    }

    /**
     * Temper: reaching blood debt level 3 and then paying the debt off completely
     * earns progress on both the natural and the blood path.
     */
    private static void temper(ServerPlayer p) {
        BloodDebt debt = p.getData(QAttachments.BLOOD_DEBT);
        var id = p.getUUID();
        // A Set add is idempotent, so staying at level 3 or more just keeps the mark.
        if (debt.level() >= 3) PathEffects.indebt().add(id);
        else if (debt.debt() <= 0 && PathEffects.indebt().remove(id)) {
            // The same config value is used as both the amount and the cap.
            Paths.earn(p, ManaPath.NATURAL, "temper", QConfig.get(QConfig.PATH_TEMPER_PP),
                    QConfig.get(QConfig.PATH_TEMPER_PP));
            Paths.earn(p, ManaPath.BLOOD, "temper", QConfig.get(QConfig.BLOODP_TEMPER_PP),
                    QConfig.get(QConfig.BLOODP_TEMPER_PP));
        }
    }

    @SubscribeEvent
    public static void onCast(SpellCastEvent.Post event) {
        if (!(event.caster() instanceof FakePlayer)) PathEffects.onCast(event.caster());
    }

    @SubscribeEvent
    public static void onHit(SpellHitEvent event) {
        // One filter for all hit effects: only player casters count.
        if (!(event.caster() instanceof ServerPlayer p)) return;
        // Stamped before the hit effects, for every player caster.
        PathEffects.fought(p);
        PathEffects.onSpellHit(event);
        PathEffects.lifesteal(p, event.damage());
    }

    /** Lets the Stone aspect pay part of incoming damage from mana. */
    @SubscribeEvent
    public static void onIncoming(LivingIncomingDamageEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer p) || p instanceof FakePlayer
                || !Paths.enabled()) return;
        event.setAmount(PathEffects.absorb(p, event.getAmount()));
    }

    @SubscribeEvent
    public static void onDamaged(LivingDamageEvent.Post event) {
        if (!(event.getEntity() instanceof ServerPlayer p) || p instanceof FakePlayer
                || !Paths.enabled()) return;
        // Runs after damage has been applied, so the 35% test sees health after the hit.
        PathEffects.onHurt(p);
    }

    @SubscribeEvent
    public static void onKill(LivingDeathEvent event) {
        // getEntity is the responsible entity, so a projectile's owning player is credited.
        if (!(event.getSource().getEntity() instanceof ServerPlayer p)
                || p instanceof FakePlayer || !Paths.enabled()) return;
        PathEffects.fought(p);
        PathEffects.onKill(p, event.getEntity());
    }

    /** Player death: spark hooks and per-life state reset. Runs at LOWEST priority. */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onDeath(LivingDeathEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer p)
                || p instanceof FakePlayer) return;
        Sparks.onDeath(p, event.getSource());
        Rites.forget(p.getUUID());
        // Clearing the mark means a debt that survives death cannot earn temper. FIGHT and SKIN
        // are kept.
        PathEffects.indebt().remove(p.getUUID());
        MEDITATING.remove(p.getUUID());
    }

    @SubscribeEvent
    public static void onLogin(PlayerEvent.PlayerLoggedInEvent event) {
        if (event.getEntity() instanceof ServerPlayer p) Paths.sync(p);
    }

    @SubscribeEvent
    public static void onRespawn(PlayerEvent.PlayerRespawnEvent event) {
        if (event.getEntity() instanceof ServerPlayer p) Paths.sync(p);
    }

    @SubscribeEvent
    public static void onLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        // Runs for any logging-out entity, not only ServerPlayer.
        var id = event.getEntity().getUUID();
        MEDITATING.remove(id);
        PathEffects.forget(id);
        Rites.forget(id);
        HybridSpells.release(id, event.getEntity().getServer());
    }

    /* ----- triggers called from elsewhere ----- */

    /**
     * The player outlasted something; natural progress, plus blood progress while in debt.
     */
    public static void onOutlast(ServerPlayer p) {
        if (!Paths.enabled() || (p instanceof FakePlayer && !Paths.allowFake)) return;
        Sparks.onOutlast(p);
        Paths.earn(p, ManaPath.NATURAL, "outlast", QConfig.get(QConfig.PATH_OUTLAST_PP), 0);
        if (inDebt(p)) Paths.earn(p, ManaPath.BLOOD, "outlast",
                QConfig.get(QConfig.BLOODP_OUTLAST_PP), 0);
    }

    /** Slaying a Nemesis: once per nemesis, scaled by rank. */
    public static void onNemesis(ServerPlayer p, int nemesisId, int rank) {
        var pp = QConfig.ints(QConfig.PATH_NEMESIS_PP);
        if (!pp.isEmpty()) {
            // Ranks past the end use the last entry. For example, with [5, 10, 20], rank 7 gives
            // 20.
            Paths.earnOnce(p, ManaPath.NATURAL, "nemesis:" + nemesisId, pp.get(Math.min(rank, pp.size() - 1)));
        }
        // Blood path progress only while in debt.
        if (inDebt(p)) Paths.earnOnce(p, ManaPath.BLOOD, "nemesis:" + nemesisId,
                QConfig.get(QConfig.BLOODP_NEMESIS_PP));
    }

    /* ----- technical triggers ----- */

    /** A mana-gear, steam, sword or digger item was crafted. */
    public static void onForged(ServerPlayer p, ItemStack crafted) {
        Item item = crafted.getItem();
        if (!(item instanceof ManaGear.Armor)
                && !(item instanceof SteamItem)
                && !(item instanceof SwordItem)
                && !(item instanceof DiggerItem)) return;
        var id = BuiltInRegistries.ITEM.getKey(item);
        // Only this mod's items count, once per item type.
        if (!id.getNamespace().equals("quintessence")) return;
        // The key holds the item path, so each item type pays once.
        Paths.earnOnce(p, ManaPath.TECHNICAL, "forge:" + id.getPath(),
                QConfig.get(QConfig.TECH_FORGE_PP));
    }

    /** A cell was infused. Capped per day. */
    public static void onCell(ServerPlayer p, int kind) {
        // A kind below 1 earns nothing.
        if (kind < 1) return;
        Paths.earn(p, ManaPath.TECHNICAL, "cell", QConfig.get(QConfig.TECH_CELL_PP),
                QConfig.get(QConfig.TECH_CELL_DAILY));
    }

    /** Twin casting was actually paid for. */
    public static void onResonance(ServerPlayer p) {
        Paths.earn(p, ManaPath.TECHNICAL, "resonance", QConfig.get(QConfig.TECH_RESONANCE_PP), 0);
    }

    /** An engineered item was upgraded. */
    public static void onUpgrade(ServerPlayer p) {
        Paths.earn(p, ManaPath.TECHNICAL, "upgrade", QConfig.get(QConfig.TECH_UPGRADE_PP),
                QConfig.get(QConfig.TECH_UPGRADE_DAILY));
    }

    /**
     * A staff gained a head of tier 3 or higher; once per tier.
     */
    public static void onStaff(ServerPlayer p, int headTier) {
        // Each tier from 3 up pays once, because the tier is part of the key.
        if (headTier < 3) return;
        Paths.earnOnce(p, ManaPath.TECHNICAL, "staff:tier:" + headTier,
                QConfig.get(QConfig.TECH_STAFF_PP));
    }

    /**
     * Crafting results are passed to onForged.
     */
    @SubscribeEvent
    public static void onCrafted(PlayerEvent.ItemCraftedEvent event) {
        if (event.getEntity() instanceof ServerPlayer p
                && (!(p instanceof FakePlayer) || Paths.allowFake) && Paths.enabled()) onForged(p, event.getCrafting());
    }

    /** Technical stage 2: while the pool is at least half full, mana is poured into cells. */
    static void refillCells(ServerPlayer p) {
        if (Paths.techStage(p) < 2) return;
        ManaPool mana = QAttachments.mana(p);
        // The max check skips empty or unset pools. For example, a pool of 100 needs at least 50
        // mana.
        if (mana.max() <= 0 || mana.mana() < mana.max() / 2f) return;
        // Fractional config values round down, so 7.9 allows 7.
        int room = (int) Math.floor(QConfig.get(QConfig.TECH_CELL_REFILL));
        if (room <= 0) return;
        // Never offers more than the whole mana held. Only the amount actually stored is spent.
        int put = Cells.refill(p, Math.min(room, (int) mana.mana()));
        if (put > 0) mana.spend(put); // refilled mana comes out of the pool
    }

    /* ----- blood triggers ----- */

    static boolean inDebt(ServerPlayer p) {
        return p.getData(QAttachments.BLOOD_DEBT).debt() > 0;
    }

    /**
     * A spell paid at least half in blood.
     */
    public static void onBloodSpell(ServerPlayer p, float share) {
        // Shares below half earn nothing.
        if (share < 0.5f) return;
        Paths.earn(p, ManaPath.BLOOD, "bloodspell", QConfig.get(QConfig.BLOODP_SPELL_PP),
                QConfig.get(QConfig.BLOODP_SPELL_DAILY));
    }

    /**
     * A spell mastery rank was reached; fires once per spell and rank.
     */
    public static void onMastery(ServerPlayer p, ResourceLocation spell, int rank) {
        Paths.earnOnce(p, ManaPath.NATURAL, "mastery:" + spell + ":" + rank,
                Progression.byRank(QConfig.ints(QConfig.PATH_MASTERY_PP), rank));
    }
}

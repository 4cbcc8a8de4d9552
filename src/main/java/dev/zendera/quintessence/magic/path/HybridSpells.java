/*
 * Registers three spell forms, each gated by a check that the caster's path hybrid matches and
 * that the caster is not hex-weighed. Bloom heals the caster and nearby allies, pays down blood
 * debt and bone-meals random plants. Overdrive turns all blood debt into mana plus speed and
 * haste. The construct spell spawns an iron golem tagged with its owner's UUID and records it in a
 * static map keyed by owner. The event handlers use that tag and map to keep the golem off
 * players, drop stale copies on load, and once a second dismiss golems whose owner left, whose
 * body is gone or whose time ran out.
 */
package dev.zendera.quintessence.magic.path;

import dev.zendera.quintessence.api.FxKind;
import dev.zendera.quintessence.core.Allies;
import dev.zendera.quintessence.core.Perf;
import dev.zendera.quintessence.core.QConfig;
import dev.zendera.quintessence.magic.BloodDebt;
import dev.zendera.quintessence.magic.hex.Hexes;
import dev.zendera.quintessence.magic.necro.Thralls;
import dev.zendera.quintessence.magic.spells.Casting;
import dev.zendera.quintessence.magic.spells.SpellForms;
import dev.zendera.quintessence.network.Fx;
import dev.zendera.quintessence.registry.QAttachments;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.animal.IronGolem;
import net.minecraft.world.item.BoneMealItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BonemealableBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.entity.EntityJoinLevelEvent;
import net.neoforged.neoforge.event.entity.living.LivingChangeTargetEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

/** The Hybrid spells: blood-infused nature / mechanical magic. */
public final class HybridSpells {
    private HybridSpells() {
    }

    /**
     * Persistent-data key holding the owner's UUID on a summoned golem; the ally rule, the target
     * block and the load check all find constructs only through it.
     */
    private static final String TAG = "quintessence_construct_owner";
    /**
     * Fallback bloom radius, used when the spell's own radius is zero or negative.
     */
    private static final double BLOOM_RADIUS = 8.0;
    /**
     * Upper bound on bone-meal applications per bloom cast.
     */
    private static final int BLOOM_GROWTHS = 12;

    /**
     * Pairs each spell form with its gate; the ally rule treats a golem as a friend only when its
     * stored owner UUID equals the caster's.
     */
    public static void register() {
        SpellForms.register("hybrid_bloom", HybridSpells::bloom);
        SpellForms.registerCheck("hybrid_bloom", c -> check(Hybrid.ROOTED_BLOOD, c));

        SpellForms.register("hybrid_construct", HybridSpells::construct);
        SpellForms.registerCheck("hybrid_construct", c -> check(Hybrid.LIVING_MACHINE, c));

        SpellForms.register("hybrid_overdrive", HybridSpells::overdrive);
        SpellForms.registerCheck("hybrid_overdrive", c -> check(Hybrid.CYBER_BLOOD, c));

        // The construct counts as its owner's ally.
        Allies.register((caster, other) -> other instanceof IronGolem g
                && g.getPersistentData().hasUUID(TAG)
                && g.getPersistentData().getUUID(TAG).equals(caster.getUUID()));
    }

    /** Passes for casters with the matching hybrid who aren't hex-weighed. */
    public static Casting.Failure check(Hybrid required, SpellForms.Context c) {
        // The hybrid test runs first, so a hexed caster without the required hybrid gets NO_HYBRID
        // rather than HEXED.
        if (!Paths.enabled() || Paths.of(c.caster()).hybrid() != required) {
            return Casting.Failure.NO_HYBRID;
        }
        return Hexes.weighed(c.caster()) ? Casting.Failure.HEXED : Casting.Failure.NONE;
    }

    /** Rooted Blood — a wave of revival: heal, clear debt, green in the radius. */
    private static void bloom(SpellForms.Context c) {
        ServerPlayer p = c.caster();
        ServerLevel level = c.level();
        // A spell radius of 5 is used as is; a radius of 0 falls back to 8.
        double radius = c.spell().radius() > 0 ? c.spell().radius() : BLOOM_RADIUS;
        // Heals at least 2: damage 0.5 heals 2, damage 6 heals 6.
        float heal = Math.max(2.0F, c.damage());
        p.heal(heal);
        // The inflated box is a cube; the squared-distance test trims it to a sphere, and the
        // caster is excluded because it was already healed above.
        for (LivingEntity e : level.getEntitiesOfClass(LivingEntity.class,
                p.getBoundingBox().inflate(radius),
                x -> x != p && x.isAlive() && x.distanceToSqr(p) <= radius * radius && Allies.friend(p, x))) {
            e.heal(heal);
        }
        BloodDebt debt = p.getData(QAttachments.BLOOD_DEBT);
        // Debt shrinks by heal times the configured factor, e.g. heal 6 with factor 0.5 removes 3;
        // syncData then sends the changed attachment to the client.
        if (debt.debt() > 0) {
            debt.reduce(heal * (float) QConfig.get(QConfig.HYBRID_BLOOM_DEBT));
            p.syncData(QAttachments.BLOOD_DEBT);
        }
        grow(level, p, radius);
        Fx.play(level, FxKind.RING, p.position().add(0, 0.1, 0),
                c.spell().color(), (float) radius * 0.7F, c.spell().style());
        Fx.play(level, FxKind.BURST, p.position().add(0, 1, 0),
                c.spell().color(), 1.2F, c.spell().style());
    }

    /** Bone-meals a few random plants in the bloom radius. */
    private static void grow(ServerLevel level, ServerPlayer p, double radius) {
        // Scans a box of 2r+1 blocks across and 7 blocks tall around the player, e.g. 17×7×17
        // positions for radius 8, keeping valid bone-meal targets within the radius of the
        // player's block.
        int r = (int) Math.ceil(radius);
        List<BlockPos> plants = new ArrayList<>();
        for (BlockPos pos : BlockPos.betweenClosed(p.blockPosition().offset(-r, -3, -r),
                p.blockPosition().offset(r, 3, r))) {
            BlockState state = level.getBlockState(pos);
            if (state.getBlock() instanceof BonemealableBlock b
                    && b.isValidBonemealTarget(level, pos, state)
                    && pos.distSqr(p.blockPosition()) <= radius * radius) {
                // betweenClosed reuses one mutable position while iterating, so each kept position
                // must be copied or every list entry would be the same object.
                plants.add(pos.immutable());
            }
        }
        // The shuffle is seeded from the level's random, so with more than twelve candidates a
        // different subset grows each cast; with fewer, all of them grow.
        Collections.shuffle(plants, new Random(level.getRandom().nextLong()));
        for (int i = 0; i < Math.min(BLOOM_GROWTHS, plants.size()); i++) {
            BoneMealItem.applyBonemeal(new ItemStack(Items.BONE_MEAL), level, plants.get(i), p);
        }
    }

    /**
     * Enough to find the golem again (its UUID and dimension) and the game time at which it
     * expires.
     */
    private record Construct(UUID golem, ResourceKey<Level> dimension, long until) {
    }

    /** At most one construct per owner — a new one dismisses the last. */
    private static final Map<UUID, Construct> CONSTRUCTS = new HashMap<>();

    /**
     * Living Machine — an iron construct that guards and works. Bounded: only one standing
     * at a time, and only for a limited time.
     */
    private static void construct(SpellForms.Context c) {
        ServerPlayer p = c.caster();
        ServerLevel level = c.level();
        // Dismisses any earlier construct first, so an owner never has two map entries or two live
        // bodies.
        release(p.getUUID(), p.getServer());

        IronGolem golem = EntityType.IRON_GOLEM.create(level);
        // If creation fails the old construct is already gone and nothing replaces it.
        if (golem == null) {
            return;
        }
        Vec3 look = p.getLookAngle();
        Vec3 flat = new Vec3(look.x, 0, look.z);
        // Uses the horizontal part of the look direction; looking straight up or down leaves it
        // near zero, so +Z is used instead, and the golem lands 2.5 blocks ahead.
        flat = flat.lengthSqr() < 1.0E-4 ? new Vec3(0, 0, 1) : flat.normalize();
        Vec3 at = p.position().add(flat.scale(2.5));
        // Seconds times 20 ticks times the runes' duration factor, e.g. 60 s and factor 1.5 give
        // 1800 ticks.
        long ticks = Math.round(QConfig.get(QConfig.HYBRID_CONSTRUCT_SECONDS)
                * 20L * c.spell().runes().duration());
        golem.moveTo(at.x, at.y, at.z, p.getYRot(), 0);
        golem.setPlayerCreated(true); // counts as player-built
        golem.setPersistenceRequired();
        golem.getPersistentData().putUUID(TAG, p.getUUID());
        Thralls.summonPower(p, golem);
        // Regeneration II without particles for the construct's whole lifetime.
        golem.addEffect(new MobEffectInstance(MobEffects.REGENERATION, (int) ticks, 1, false, false));
        // The map entry must exist before addFreshEntity, because the join handler cancels any
        // tagged golem that is not its owner's recorded one.
        CONSTRUCTS.put(p.getUUID(), new Construct(golem.getUUID(), level.dimension(),
                level.getGameTime() + ticks));
        level.addFreshEntity(golem);
        // Summon circle around the new body.
        Fx.field(level, 5, golem.position(), golem.position(),
                c.spell().color(), golem.getBbHeight());
        Fx.play(level, FxKind.VORTEX, at.add(0, 0.2, 0),
                c.spell().color(), 1.5F, c.spell().style());
        Fx.play(level, FxKind.RING, at.add(0, 0.1, 0),
                c.spell().color(), 2.0F, c.spell().style());
    }

    /** Dismisses the owner's construct, if any — with the same flare as the timeout. */
    public static void release(UUID owner, MinecraftServer server) {
        // The entry is removed before any lookup, so the record goes even when the body cannot be
        // reached.
        Construct old = CONSTRUCTS.remove(owner);
        if (old == null || server == null) {
            return;
        }
        ServerLevel level = server.getLevel(old.dimension());
        // getEntity finds only loaded entities; a body in an unloaded chunk survives here but is
        // refused by onJoin when it loads, since its entry is gone.
        if (level != null && level.getEntity(old.golem()) instanceof IronGolem g) {
            Fx.play(level, FxKind.BURST, g.position().add(0, 1, 0), 0x6FD08C, 1.5F);
            g.discard();
        }
    }

    /**
     * True while the owner has an entry, even if the body died or unloaded since the last
     * once-a-second sweep.
     */
    public static boolean standing(UUID owner) {
        return CONSTRUCTS.containsKey(owner);
    }

    /** A construct never targets players. */
    @SubscribeEvent
    public static void onTarget(LivingChangeTargetEvent event) {
        // Blocks any server player as a target, not just the owner.
        if (event.getEntity() instanceof IronGolem g
                && g.getPersistentData().hasUUID(TAG)
                && event.getNewAboutToBeSetTarget() instanceof ServerPlayer) {
            event.setCanceled(true);
        }
    }

    /** A construct that loads back in without being its owner's current one is not kept. */
    @SubscribeEvent
    public static void onJoin(EntityJoinLevelEvent event) {
        // The map lives only in memory, so after a restart it is empty and every saved construct
        // is refused when it loads.
        if (event.getEntity() instanceof IronGolem g
                && g.getPersistentData().hasUUID(TAG)) {
            Construct k = CONSTRUCTS.get(g.getPersistentData().getUUID(TAG));
            if (k == null || !k.golem().equals(g.getUUID())) {
                event.setCanceled(true);
            }
        }
    }

    /**
     * Profiling section id used to time each server tick pass.
     */
    private static final int PERF_ONSERVERTICK = Perf.section("HybridSpells.onServerTick");

    @SubscribeEvent
    public static void onServerTick(ServerTickEvent.Post event) {
        final long perfStart = Perf.start();
        try {
            // Runs at most once per 20 server ticks, and not at all while no construct exists.
            if (CONSTRUCTS.isEmpty() || event.getServer().getTickCount() % 20 != 0) {
                return;
            }
            Iterator<Map.Entry<UUID, Construct>> it = CONSTRUCTS.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry<UUID, Construct> e = it.next();
                Construct k = e.getValue();
                ServerLevel level = event.getServer().getLevel(k.dimension());
                // A missing dimension means the golem can never be reached, so only the record is
                // dropped.
                if (level == null) {
                    it.remove();
                    continue;
                }
                Entity golem = level.getEntity(k.golem());
                // A null player means the owner is offline.
                ServerPlayer owner = event.getServer().getPlayerList().getPlayer(e.getKey());
                // The construct stays only while its body is loaded and alive, its owner online
                // and its end time not reached.
                if (golem != null && golem.isAlive() && owner != null
                        && level.getGameTime() < k.until()) {
                    continue;
                }
                // Gone, dead, owner offline or time up: flare and dismiss it.
                it.remove();
                // An unloaded or dead body cannot be discarded here; unloaded ones are refused
                // later by onJoin.
                if (golem != null && golem.isAlive()) {
                    Fx.play(level, FxKind.BURST, golem.position().add(0, 1, 0), 0x6FD08C, 1.5F);
                    golem.discard();
                }
            }
        } finally {
            // The finally block stops the timer even on the early return.
            Perf.stop(PERF_ONSERVERTICK, perfStart);
        }
    }

    /** Cyber Blood — burn all ledgered debt for mana and a burst of speed. */
    private static void overdrive(SpellForms.Context c) {
        ServerPlayer p = c.caster();
        BloodDebt debt = p.getData(QAttachments.BLOOD_DEBT);
        // The whole debt is burned at once; with zero debt only the effects apply.
        float burned = debt.debt();
        if (burned > 0) {
            debt.reduce(burned);
            p.syncData(QAttachments.BLOOD_DEBT);
            // Mana rises by burned debt times the configured rate, e.g. debt 10 at rate 2 adds 20.
            QAttachments.mana(p).set(QAttachments.mana(p).mana()
                    + burned * (float) QConfig.get(QConfig.HYBRID_OVERDRIVE_RATE));
        }
        // Same duration rule as the construct: seconds times 20 times the runes' factor, rounded
        // to whole ticks.
        int ticks = (int) Math.round(QConfig.get(QConfig.HYBRID_OVERDRIVE_SECONDS)
                * 20 * c.spell().runes().duration());
        // Amplifier 1 gives Speed II and Haste II.
        p.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SPEED, ticks, 1));
        p.addEffect(new MobEffectInstance(MobEffects.DIG_SPEED, ticks, 1));
        Fx.play(c.level(), FxKind.BURST, p.position().add(0, 1, 0),
                c.spell().color(), 1.4F, c.spell().style());
        Fx.play(c.level(), FxKind.RING, p.position().add(0, 0.1, 0),
                c.spell().color(), 1.6F, c.spell().style());
    }
}

/*
 * Keeps timed healing zones in a static map, one per owner UUID. `cast` derives the radius and
 * duration from the spell and config, then hands them to `open`, which stores the zone and plays
 * the opening effects. A server tick handler walks every zone and drops any whose level or owner
 * cannot be found or whose end tick has passed. For the rest, it sends motes every 10 ticks, heals
 * the owner and allies and slows hostile mobs every 20 ticks, and bone-meals up to two plants
 * every 40 ticks. Owners missing from the player list are looked up in a test-only map, and logout
 * and server stop discard state.
 */
package dev.zendera.quintessence.magic.grove;

import dev.zendera.quintessence.api.FxKind;
import dev.zendera.quintessence.core.Allies;
import dev.zendera.quintessence.core.Perf;
import dev.zendera.quintessence.core.QConfig;
import dev.zendera.quintessence.magic.hex.Hexes;
import dev.zendera.quintessence.magic.path.ManaPath;
import dev.zendera.quintessence.magic.path.Paths;
import dev.zendera.quintessence.magic.spells.Casting;
import dev.zendera.quintessence.magic.spells.SpellForms;
import dev.zendera.quintessence.network.Fx;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.item.BoneMealItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BonemealableBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

public final class HolyGrove {

    /**
     * `center` is fixed where the grove was opened and does not follow the owner; `until` is an
     * absolute game tick in the `dimension` level.
     */
    private record Grove(UUID owner, ResourceKey<Level> dimension, Vec3 center, double radius, long until) {
    }

    /**
     * Keyed by owner UUID, so opening a second grove for the same owner replaces the first.
     */
    private static final Map<UUID, Grove> GROVES = new HashMap<>();
    /** Synthetic owners registered for tests. */
    private static final Map<UUID, ServerPlayer> FAKES = new HashMap<>();

    private HolyGrove() {
    }

    /** Register a synthetic owner — a real {@link ServerPlayer} the world cannot look up by UUID. */
    public static void registerForTests(ServerPlayer p) { FAKES.put(p.getUUID(), p); }

    /** Drop every grove and synthetic owner. */
    public static void clear() {
        GROVES.clear();
        FAKES.clear();
    }

    /** End one owner's grove before its time is up. */
    public static void close(UUID owner) { GROVES.remove(owner); }

    public static int count() { return GROVES.size(); }

    /** The refusal order — kill switch, a natural path walked by level 2, unweighed. */
    public static Casting.Failure check(SpellForms.Context c) {
        // A disabled grove reports `UNKNOWN_FORM`, so the form reads as if it did not exist rather
        // than as a distinct refusal.
        if (!QConfig.get(QConfig.GROVE_ENABLED)) return Casting.Failure.UNKNOWN_FORM;
        if (!Paths.walks(c.caster(), ManaPath.NATURAL, 2)) return Casting.Failure.NO_PATH;
        return Hexes.weighed(c.caster()) ? Casting.Failure.HEXED : Casting.Failure.NONE;
    }

    /** The grove radius, widened by half once the Natural path is walked to level 4. */
    public static double radiusFor(ServerPlayer p, double base) {
        // With the default base of 8 and the Natural path walked to level 4, the radius becomes
        // 12.
        return Paths.walks(p, ManaPath.NATURAL, 4) ? base * 1.5 : base;
    }

    public static void cast(SpellForms.Context c) {
        ServerPlayer p = c.caster();
        // A spell radius of zero or less falls back to 8 blocks before the level-4 widening is
        // applied.
        double radius = radiusFor(p, c.spell().radius() > 0 ? c.spell().radius() : 8.0);
        // Seconds become ticks at 20 per second, scaled by the runes' duration; for example, 10
        // seconds times 20 times 1.5 gives 300 ticks.
        long ticks = Math.round(QConfig.get(QConfig.GROVE_SECONDS) * 20L * c.spell().runes().duration());
        open(p, p.position(), radius, ticks);
    }

    public static void open(ServerPlayer p, Vec3 center, double radius, long ticks) {
        // The end tick is taken from the caster's current level, and the zone is bound to that
        // level's dimension even if `center` is given explicitly.
        GROVES.put(p.getUUID(), new Grove(p.getUUID(), p.level().dimension(), center, radius,
                p.level().getGameTime() + ticks));
        // The grove is stored whatever the level type; only the ring, burst and sound need a
        // `ServerLevel`, and the ring is drawn at 0.7 of the radius.
        if (p.level() instanceof ServerLevel level) {
            Fx.play(level, FxKind.RING, center.add(0, 0.1, 0), 0x6FD08C, (float) radius * 0.7f);
            Fx.play(level, FxKind.BURST, center.add(0, 0.5, 0), 0x6FD08C, 1.5f);
            level.playSound(null, center.x, center.y, center.z, SoundEvents.AZALEA_LEAVES_PLACE,
                    SoundSource.PLAYERS, 1.2f, 0.8f);
        }
    }

    private static final int PERF_ONTICK = Perf.section("HolyGrove.onTick");

    @SubscribeEvent
    public static void onTick(ServerTickEvent.Post event) {
        long perfStart = Perf.start();
        try {
        // Returning inside the try still runs the finally block, so the perf section is closed on
        // the empty path too.
        if (GROVES.isEmpty()) return;
        MinecraftServer server = event.getServer();
        // An explicit iterator lets expired groves be removed with `it.remove()` during the walk
        // without a concurrent-modification failure.
        Iterator<Grove> it = GROVES.values().iterator();
        while (it.hasNext()) {
            Grove g = it.next();
            ServerLevel level = server.getLevel(g.dimension());
            ServerPlayer owner = server.getPlayerList().getPlayer(g.owner());
            // Synthetic test owners are not in the player list, so they are found only through
            // `FAKES`; without this step their groves would be dropped on the first tick.
            if (owner == null) owner = FAKES.get(g.owner());
            if (level == null || owner == null || level.getGameTime() >= g.until()) {
                it.remove();
                if (level != null) {
                    Fx.play(level, FxKind.BURST, g.center().add(0, 1.0, 0), 0x6FD08C, 1.2f);
                }
                continue;
            }
            // The cadences share one game clock, so on a tick divisible by 40, the motes, the heal
            // and the growth all run together.
            long now = level.getGameTime();
            if (now % 10 == 0) {  // green motes drift up
                // Offsets span plus or minus 0.8 of the radius; a radius of 8 scatters motes up to
                // 6.4 blocks from the centre on each axis.
                level.sendParticles(ParticleTypes.HAPPY_VILLAGER,
                        g.center().x + (level.random.nextDouble() - 0.5) * g.radius() * 1.6,
                        g.center().y + 0.3,
                        g.center().z + (level.random.nextDouble() - 0.5) * g.radius() * 1.6,
                        3, 0.3, 0.4, 0.3, 0.0);
            }
            if (now % 20 == 0) mend(level, g, owner);   // the heal lands once a second
            if (now % 40 == 0) grow(level, g, owner);   // crops sleep between bloomings
        }
        } finally {
            Perf.stop(PERF_ONTICK, perfStart);
        }
    }

    private static void mend(ServerLevel level, Grove g, ServerPlayer owner) {
        // The box reaches the radius horizontally but only 3 blocks vertically. The filter then
        // uses the squared 3D distance with 4 added, so a radius of 8 accepts up to 68, about 8.25
        // blocks.
        AABB box = new AABB(g.center(), g.center()).inflate(g.radius(), 3.0, g.radius());
        for (LivingEntity e : level.getEntitiesOfClass(LivingEntity.class, box,
                x -> x.isAlive() && x.distanceToSqr(g.center()) <= g.radius() * g.radius() + 4.0)) {
            if (e == owner || Allies.friend(owner, e)) {
                e.heal((float) QConfig.get(QConfig.GROVE_HEAL));
            } else if (e instanceof Enemy) {
                e.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 50, 0, false, true));
            }
        }
    }

    private static void grow(ServerLevel level, Grove g, ServerPlayer owner) {
        // The scan cube uses the radius rounded up, and runs from 2 blocks below to 3 above the
        // centre block.
        int r = (int) Math.ceil(g.radius());
        BlockPos c = BlockPos.containing(g.center());
        var plants = new ArrayList<BlockPos>();
        for (BlockPos pos : BlockPos.betweenClosed(c.offset(-r, -2, -r), c.offset(r, 3, r))) {
            BlockState state = level.getBlockState(pos);
            // Only blocks that accept bone meal right now and whose squared distance to the centre
            // block is within the radius squared are collected.
            if (state.getBlock() instanceof BonemealableBlock b
                    && b.isValidBonemealTarget(level, pos, state)
                    && pos.distSqr(c) <= g.radius() * g.radius()) {
                // `betweenClosed` reuses one mutable position, so each kept entry must be copied.
                plants.add(pos.immutable());
            }
        }
        // The shuffle is seeded from the level's random source, so which plants are picked varies
        // from one blooming to the next.
        Collections.shuffle(plants, new Random(level.getRandom().nextLong()));
        // At most two plants grow per blooming; an empty list does nothing.
        for (int i = 0; i < Math.min(2, plants.size()); i++) {
            // A fresh bone-meal stack is made for each plant, so nothing is taken from the owner,
            // who is passed only as the acting player.
            BoneMealItem.applyBonemeal(new ItemStack(Items.BONE_MEAL),
                    level, plants.get(i), owner);
        }
    }

    @SubscribeEvent
    public static void onLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        // Removing the grove on logout ends it at once rather than waiting for the tick handler to
        // miss the owner.
        GROVES.remove(event.getEntity().getUUID());
    }

    @SubscribeEvent
    public static void onStopped(ServerStoppedEvent event) {
        // `clear` also empties the test-owner map, so neither map survives a server restart.
        clear();
    }
}

package dev.zendera.quintessence.magic.ultimate;

import dev.zendera.quintessence.core.Allies;
import dev.zendera.quintessence.core.QConfig;
import dev.zendera.quintessence.core.Quintessence;
import dev.zendera.quintessence.magic.necro.Thralls;
import dev.zendera.quintessence.magic.progress.Progression;
import dev.zendera.quintessence.network.UltimatePayloads;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.registries.Registries;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.OwnableEntity;
import net.minecraft.world.entity.boss.enderdragon.EnderDragon;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Server half of the channelled ultimate. Periodically it scans for the nearest
 * visible targets, streams the fan to clients as {@link UltimatePayloads.Beams},
 * and every tick applies percent-of-max-health damage (with a floor) to a
 * rotating handful of them. Dead, spectator, armour stand and caster targets
 * are always excluded, as are creative players; other players, companions and
 * passive mobs depend on config.
 */
public final class Barrage {

    private Barrage() {}

    /** Barrage damage type. */
    public static final ResourceKey<DamageType> JUDGEMENT = ResourceKey.create(
            Registries.DAMAGE_TYPE, Quintessence.id("judgement"));

    /** Ticks between retargeting scans. Damage still lands every tick. */
    private static final int RESCAN = 5;

    private static final Map<UUID, List<UUID>> TARGETS = new HashMap<>();
    private static final Map<UUID, Integer> KILLS = new HashMap<>();
    private static final Map<UUID, int[]> IDS = new HashMap<>();

    public static List<UUID> targets(UUID caster) { return TARGETS.getOrDefault(caster, List.of()); }

    public static int kills(UUID caster) { return KILLS.getOrDefault(caster, 0); }

    /**
     * All three maps are keyed by caster UUID and are always cleared together.
     */
    static void forget(UUID caster) { IDS.remove(caster); TARGETS.remove(caster); KILLS.remove(caster); }

    static void clear() { IDS.clear(); TARGETS.clear(); KILLS.clear(); }

    // ---- target selection ----------------------------------------------------

    /**
     * Who counts as a target. Dead entities, spectators, armour stands, the
     * caster and creative players never do. Other players, companions
     * (thralls, owned mobs, allies, friends) and passive mobs are each
     * governed by a config flag.
     */
    public static boolean valid(ServerPlayer caster, LivingEntity e) {
        if (e == caster || !e.isAlive() || e.isSpectator() || e instanceof ArmorStand) return false;
        // Creative players are excluded even when hitting players is enabled.
        if (e instanceof ServerPlayer sp && (sp.isCreative() || !QConfig.get(QConfig.ULT_HITS_PLAYERS))) return false;
        if (!QConfig.get(QConfig.ULT_HITS_COMPANIONS) && companion(caster, e)) return false;
        // Passive here means a Mob that is not an Enemy. Living entities that are not Mobs are
        // unaffected by this flag.
        if (!QConfig.get(QConfig.ULT_HITS_PASSIVE) && e instanceof Mob m && !(m instanceof Enemy)) return false;
        return true;
    }

    static boolean companion(ServerPlayer caster, LivingEntity e) {
        if (Thralls.isThrall(e)) return true;
        // equals is called on the caster's UUID, so an owner UUID of null simply means not owned.
        if (e instanceof OwnableEntity o && caster.getUUID().equals(o.getOwnerUUID())) return true;
        return Allies.allied(caster, e)
                || e instanceof ServerPlayer other && Allies.friend(caster, other);
    }

    /**
     * Line of sight from the caster's eyes. The target counts as seen if a
     * ray to any sample point misses all blocks or stops close to that point.
     */
    private static boolean sees(ServerPlayer caster, LivingEntity e) {
        Vec3 eye = caster.getEyePosition();
        // Near the top, the middle, then near the feet of the bounding box.
        for (double k : new double[] {0.9, 0.5, 0.1}) {
            Vec3 to = e.position().add(0, e.getBbHeight() * k, 0);
            BlockHitResult hit = caster.level().clip(new ClipContext(eye, to,
                    ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, caster));
            // A ray that stops within about 1.22 blocks of the sample point (squared distance 1.5)
            // still counts as seen. This lets a block at the target's own edge pass.
            if (hit.getType() == HitResult.Type.MISS || hit.getLocation().distanceToSqr(to) < 1.5) {
                return true;
            }
        }
        return false;
    }

    private static List<UUID> scan(ServerPlayer caster, ServerLevel level) {
        double range = QConfig.get(QConfig.ULT_RANGE);
        List<LivingEntity> near = level.getEntitiesOfClass(LivingEntity.class,
                caster.getBoundingBox().inflate(range),
                e -> valid(caster, e) && e.distanceToSqr(caster) <= range * range);
        // Targets are sorted nearest first before the line-of-sight rays run, so the list order is
        // by distance.
        near.sort(Comparator.comparingDouble(e -> e.distanceToSqr(caster)));
        List<UUID> out = new ArrayList<>();
        for (LivingEntity e : near) if (sees(caster, e)) out.add(e.getUUID());
        return out;
    }

    private static DamageSource source(ServerLevel level, ServerPlayer caster) {
        return new DamageSource(level.registryAccess()
                .registryOrThrow(Registries.DAMAGE_TYPE).getHolderOrThrow(JUDGEMENT), caster, caster);
    }

    /**
     * Applies one target's per-tick damage. An ender dragon takes the hit
     * through its head part.
     */
    static boolean hurt(LivingEntity target, DamageSource source, float amount) {
        if (target instanceof EnderDragon dragon) {
            return dragon.hurt(dragon.head, source, amount);
        }
        return target.hurt(source, amount);
    }

    private static void publish(ServerPlayer caster, ServerLevel level, List<UUID> list) {
        int[] ids = new int[list.size()];
        List<UltimatePayloads.Marks.Mark> marks = new ArrayList<>(list.size());
        for (int i = 0; i < ids.length; i++) {
            Entity e = level.getEntity(list.get(i));
            // A missing entity keeps a -1 slot so positions still line up with the TARGETS list,
            // which the scheduled indices refer to.
            ids[i] = e == null ? -1 : e.getId();
            if (e != null) marks.add(new UltimatePayloads.Marks.Mark(e.getId(), e instanceof ServerPlayer));
        }
        IDS.put(caster.getUUID(), ids);
        // The marks are sent only while the caster has a connection. The ids are stored either
        // way.
        if (caster.connection != null) {
            PacketDistributor.sendToPlayer(caster, new UltimatePayloads.Marks(marks), new CustomPacketPayload[0]);
        }
    }

    // ---- per-tick ------------------------------------------------------------

    private static void beams(ServerPlayer caster, ServerLevel level, long now, int targets) {
        int[] ids = IDS.get(caster.getUUID());
        if (ids == null || ids.length == 0) return;
        int circles = QConfig.get(QConfig.ULT_CIRCLES);
        int shots = Math.min(circles, QConfig.get(QConfig.ULT_BEAMS_PER_TICK));
        int[] aim = UltimateMath.schedule(circles, targets, now);
        List<UltimatePayloads.Beams.Beam> out = new ArrayList<>(shots);
        // Sample circles across the whole fan rather than always the first
        // `shots`: at low density the active set sweeps around the ring.
        int offset = Math.floorMod(now * 7L, circles);
        for (int i = 0; i < shots; i++) {
            // The stride circles / shots spreads the sampled circles evenly, and shots never
            // exceeds circles. Example: 12 circles, 4 shots, now = 5 gives offset 35 mod 12 = 11
            // and circles 11, 2, 5, 8.
            int circle = (offset + i * (circles / shots)) % circles;
            // Targets whose entity was missing when published are -1 and get no beam.
            int id = ids[Math.min(aim[circle], ids.length - 1)];
            if (id >= 0) out.add(new UltimatePayloads.Beams.Beam(circle, id));
        }
        if (out.isEmpty()) return;
        // A null excluded player means the caster also receives its own beams, along with everyone
        // within 192 blocks.
        PacketDistributor.sendToPlayersNear(level, null, caster.getX(), caster.getY(), caster.getZ(),
                192.0,
                new UltimatePayloads.Beams(caster.getUUID(), out), new CustomPacketPayload[0]);
    }

    /** Called server-side every channel tick for one caster. */
    static void tick(ServerPlayer caster, ServerLevel level, Judgement.State state, long now) {
        List<UUID> list = TARGETS.get(caster.getUUID());
        // A caster with no stored list scans at once. After that the rescan runs every RESCAN
        // ticks, counted from when the channel started.
        if (list == null || (now - state.since) % RESCAN == 0) {
            list = scan(caster, level);
            TARGETS.put(caster.getUUID(), list);
            publish(caster, level, list);
        }
        if (list.isEmpty()) return;

        beams(caster, level, now, list.size());

        DamageSource source = source(level, caster);
        double percent = QConfig.get(QConfig.ULT_PERCENT);
        double floor = QConfig.get(QConfig.ULT_FLOOR);

        // Rotate the damaged window so long fights spread the hits.
        int n = Math.min(list.size(), QConfig.get(QConfig.ULT_MAX_TARGETS));
        // floorMod keeps the start index non-negative, and stepping it by n each tick moves the
        // window along. Example: 7 targets, n = 3, now = 10 gives 30 mod 7 = 2 and hits indices 2,
        // 3, 4; at now = 11, 33 mod 7 = 5 gives 5, 6, 0.
        int start = Math.floorMod(now * n, list.size());
        for (int i = 0; i < n; i++) {
            Entity e = level.getEntity(list.get((start + i) % list.size()));
            if (!(e instanceof LivingEntity target) || !target.isAlive()) continue;
            // Clear hurt invulnerability so the damage lands every tick.
            target.invulnerableTime = 0;
            hurt(target, source, UltimateMath.damagePerTick(target.getMaxHealth(), percent, floor));
            // Only a hit that takes a living target to dead counts, because targets that were
            // already dead are skipped above.
            if (!target.isAlive()) {
                KILLS.merge(caster.getUUID(), 1, Integer::sum);
                // Lifetime tally of ultimate kills.
                Progression.of(caster).addStat("ultimate_kills", 1L);
            }
        }
    }
}

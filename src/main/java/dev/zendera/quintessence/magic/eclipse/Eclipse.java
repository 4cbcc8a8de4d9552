package dev.zendera.quintessence.magic.eclipse;

import dev.zendera.quintessence.api.FxKind;
import dev.zendera.quintessence.core.Perf;
import dev.zendera.quintessence.core.QConfig;
import dev.zendera.quintessence.core.Quintessence;
import dev.zendera.quintessence.magic.hex.Hexes;
import dev.zendera.quintessence.magic.spells.Casting;
import dev.zendera.quintessence.magic.spells.SpellForms;
import dev.zendera.quintessence.network.EclipseSyncPayload;
import dev.zendera.quintessence.network.Fx;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.EntityTypeTags;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.common.util.FakePlayer;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Eclipse -- a timed darkness dome.
 *
 * Cast to open a dome around the caster; it lasts EclipseSeconds times the spell duration, and while it is
 * up hostiles within it have their follow range reduced and undead stop burning in daylight.
 */
public final class Eclipse {

    /**
     * Follow-range debuff applied to hostiles inside a dome, modifier id keyed off this spell.
     */
    private static final ResourceLocation BLIND = Quintessence.id("eclipse_blind");

    /**
     * One live dome; keyed in {@link #ZONES} by owner, so casting again replaces the old one.
     *
     * @param owner     caster
     * @param dimension dome's level; a dome only affects its own dimension
     * @param center    dome centre
     * @param radius    dome radius in blocks
     * @param until     absolute game time the dome expires
     */
    private record Zone(UUID owner, ResourceKey<Level> dimension, Vec3 center, double radius, long until) {}

    /**
     * At most one dome per player, because open puts by owner UUID and replaces any earlier dome.
     */
    private static final Map<UUID, Zone> ZONES = new HashMap<>();

    /**
     * Mobs currently carrying the {@link #BLIND} follow-range modifier.
     */
    private static final Set<UUID> BLINDED = new HashSet<>();

    /**
     * Whether any zones existed at the last sync, so clients get one final empty update after the last dome closes.
     */
    private static boolean hadZones;

    private Eclipse() {}

    /**
     * Clears all zones and tracking state.
     */
    public static void clear() {
        ZONES.clear();
        BLINDED.clear();
        hadZones = false;
    }

    /**
     * Removes {@code owner}'s dome.
     *
     * @param owner dome owner
     */
    public static void close(UUID owner) {
        // Mobs in the closed dome keep the follow-range modifier until the next 10-tick pass lifts
        // it.
        ZONES.remove(owner);
    }

    /**
     * How many domes are open.
     *
     * @return zone count
     */
    public static int count() {
        return ZONES.size();
    }

    /**
     * Eclipse-specific gate: the config switch (off reads UNKNOWN_FORM) and the hex weight (reads HEXED).
     *
     * @param c spell context
     * @return {@code Failure.NONE} if clear to cast, else a {@link Casting.Failure}
     */
    public static Casting.Failure check(SpellForms.Context c) {
        if (!QConfig.get(QConfig.ECLIPSE_ENABLED)) {
            return Casting.Failure.UNKNOWN_FORM;
        }
        if (Hexes.weighed(c.caster())) {
            return Casting.Failure.HEXED;
        }
        return Casting.Failure.NONE;
    }

    /**
     * Opens a dome at the caster's feet; duration is the configured seconds times the spell's duration rune.
     *
     * @param c spell context
     */
    public static void cast(SpellForms.Context c) {
        ServerPlayer p = c.caster();
        // A non-positive spell radius falls back to 24 blocks.
        double radius = c.spell().radius() > 0 ? c.spell().radius() : 24.0;
        // Example: 30 configured seconds times 20 ticks times a duration rune of 1.5 gives 900
        // ticks.
        long ticks = Math.round(QConfig.get(QConfig.ECLIPSE_SECONDS) * 20L * c.spell().runes().duration());
        open(p, p.position(), radius, ticks);
    }

    /**
     * Registers a dome and fires its opening FX/sound.
     *
     * @param p      owner
     * @param center dome centre
     * @param radius radius in blocks
     * @param ticks  lifetime from now
     */
    public static void open(ServerPlayer p, Vec3 center, double radius, long ticks) {
        // until is absolute game time in the caster's level, and onTick compares it against that
        // same level's clock.
        ZONES.put(p.getUUID(), new Zone(p.getUUID(), p.level().dimension(), center, radius, p.level().getGameTime() + ticks));
        if (p.level() instanceof ServerLevel level) {
            Fx.play(level, FxKind.RING, center.add(0, 0.1, 0), 3151968, (float) radius * 0.5f);
            Fx.play(level, FxKind.SHOCKWAVE, center.add(0, 0.5, 0), 3151968, (float) radius * 0.4f);
            level.playSound(null, center.x, center.y, center.z, SoundEvents.BEACON_DEACTIVATE, SoundSource.PLAYERS, 1.5f, 0.5f);
        }
    }

    /**
     * Whether {@code at} lies inside any dome in this dimension.
     *
     * @param level dimension to test
     * @param at    position to test
     * @return {@code true} if some dome in {@code level} covers {@code at}
     */
    public static boolean inside(Level level, Vec3 at) {
        for (Zone z : ZONES.values()) {
            // Squared distances avoid a square root, and the test covers a sphere, not a column.
            if (z.dimension().equals(level.dimension()) && z.center().distanceToSqr(at) <= z.radius() * z.radius()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Whether {@code victim} is inside the caster's own dome.
     *
     * @param p      the caster
     * @param victim the entity to test
     * @return {@code true} if the caster has a live dome over {@code victim}
     */
    public static boolean deepens(ServerPlayer p, LivingEntity victim) {
        Zone z = ZONES.get(p.getUUID());
        return z != null && z.dimension().equals(victim.level().dimension())
                && z.center().distanceToSqr(victim.position()) <= z.radius() * z.radius();
    }

    private static final int PERF_ONTICK = Perf.section("Eclipse.onTick");

    /**
     * Every 10 ticks: reaps expired domes and applies or lifts the follow-range debuff; also syncs domes to
     * clients every 10 ticks, offset by 5.
     *
     * @param event post-tick event
     */
    @SubscribeEvent
    public static void onTick(ServerTickEvent.Post event) {
        long perfStart = Perf.start();
        try {
        // hadZones keeps the tick running one more cycle after the last dome closes, so the empty
        // sync still goes out.
        if (ZONES.isEmpty() && BLINDED.isEmpty() && !hadZones) {
            return;
        }
        MinecraftServer server = event.getServer();
        long tick = server.getTickCount();
        // Zone work runs at ticks ending in 0 and sync at ticks ending in 5, so the two never
        // share a tick.
        if (tick % 10 == 0) {
            // Collects every hostile inside any dome on this pass. A mob under two overlapping
            // domes is counted once.
            Set<UUID> now = new HashSet<>();
            Iterator<Zone> it = ZONES.values().iterator();
            while (it.hasNext()) {
                Zone z = it.next();
                ServerLevel level = server.getLevel(z.dimension());
                // A dome whose dimension is no longer loaded is dropped without the closing burst.
                if (level == null || level.getGameTime() >= z.until()) {
                    it.remove();
                    if (level != null) {
                        Fx.play(level, FxKind.BURST, z.center().add(0, 1, 0), 3151968, 2.0f);
                    }
                    continue;
                }
                // The inflated box is a cube, so the predicate trims it to the sphere.
                AABB box = new AABB(z.center(), z.center()).inflate(z.radius());
                for (Mob m : level.getEntitiesOfClass(Mob.class, box,
                        e -> e.isAlive() && e.distanceToSqr(z.center()) <= z.radius() * z.radius())) {
                    // Undead burning in daylight under open sky are put out inside a dome.
                    if (m.getType().is(EntityTypeTags.UNDEAD) && m.isOnFire() && level.isDay()
                            && level.canSeeSky(m.blockPosition())) {
                        m.clearFire();
                    }
                    // Only hostiles lose follow range.
                    if (m instanceof Enemy) {
                        now.add(m.getUUID());
                        AttributeInstance range = m.getAttribute(Attributes.FOLLOW_RANGE);
                        // The existing-modifier check stops a mob that is already debuffed from
                        // getting the same id again on every pass.
                        if (range != null && range.getModifier(BLIND) == null) {
                            // Example: with ECLIPSE_BLIND 0.5, a follow range of 32 becomes 32 *
                            // (1 - 0.5) = 16.
                            range.addTransientModifier(new AttributeModifier(BLIND, -QConfig.get(QConfig.ECLIPSE_BLIND),
                                    AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL));
                        }
                    }
                }
            }
            // Lift the modifier from mobs no longer inside any dome.
            Iterator<UUID> blindedIt = BLINDED.iterator();
            // BLINDED holds only UUIDs, so every level is searched. A mob found in no level is
            // still dropped from the set.
            while (blindedIt.hasNext()) {
                UUID id = blindedIt.next();
                if (!now.contains(id)) {
                    blindedIt.remove();
                    for (ServerLevel level : server.getAllLevels()) {
                        if (level.getEntity(id) instanceof Mob m && m.getAttribute(Attributes.FOLLOW_RANGE) != null) {
                            m.getAttribute(Attributes.FOLLOW_RANGE).removeModifier(BLIND);
                        }
                    }
                }
            }
            // After lifting, BLINDED equals exactly the hostiles found inside domes on this pass.
            BLINDED.addAll(now);
        }
        // Throttled sync: tells each client which domes exist in its dimension.
        if (tick % 10 == 5) {
            sync(server);
        }
        } finally {
            Perf.stop(PERF_ONTICK, perfStart);
        }
    }

    private static void sync(MinecraftServer server) {
        // Skip the loop entirely if no zones and none lingering; the cleared push is already sent.
        if (ZONES.isEmpty() && !hadZones) {
            return;
        }
        for (ServerLevel level : server.getAllLevels()) {
            List<EclipseSyncPayload.Dome> domes = new ArrayList<>();
            for (Zone z : ZONES.values()) {
                if (z.dimension().equals(level.dimension())) {
                    domes.add(new EclipseSyncPayload.Dome(z.center().x, z.center().y, z.center().z, (float) z.radius()));
                }
            }
            // A dimension with no domes is sent an empty list only on the first sync after the
            // last dome closed. That clears the domes its clients still show.
            if (domes.isEmpty() && !hadZones) {
                continue;
            }
            for (ServerPlayer p : level.players()) {
                // Fake players have no client connection to receive the payload.
                if (!(p instanceof FakePlayer)) {
                    PacketDistributor.sendToPlayer(p, new EclipseSyncPayload(domes));
                }
            }
        }
        // Updated only after sending, so one sync with an empty list follows the last dome
        // closing, and then syncing stops.
        hadZones = !ZONES.isEmpty();
    }

    /**
     * Discards the logging-out owner's dome.
     *
     * @param event logout event
     */
    @SubscribeEvent
    public static void onLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        // Mobs under this dome lose the debuff on the next pass, since they no longer appear in
        // any dome.
        ZONES.remove(event.getEntity().getUUID());
    }

    /**
     * Wipes all darkness state at shutdown.
     *
     * @param event stopped event
     */
    @SubscribeEvent
    public static void onStopped(ServerStoppedEvent event) {
        clear();
    }
}

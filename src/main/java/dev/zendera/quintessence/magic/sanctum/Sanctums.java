/*
 * Keeps the active sanctum zones as saved data in the overworld's storage, so one list serves
 * every dimension. Each zone stores its owner, dimension, block box and the overworld game time at
 * which it expires. cast sizes a zone from config and open adds it, first dropping the owner's
 * oldest zones past the configured maximum. forbids and stopsSpawn find the zone at a point
 * through at, and onSpawn uses stopsSpawn to cancel spawns. onTick removes expired zones every 40
 * ticks.
 */
package dev.zendera.quintessence.magic.sanctum;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import dev.zendera.quintessence.api.FxKind;
import dev.zendera.quintessence.core.Allies;
import dev.zendera.quintessence.core.QConfig;
import dev.zendera.quintessence.core.Quintessence;
import dev.zendera.quintessence.magic.hex.Hexes;
import dev.zendera.quintessence.magic.spells.Casting;
import dev.zendera.quintessence.network.Fx;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.core.HolderLookup;
import net.minecraft.core.UUIDUtil;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtOps;
import net.minecraft.resources.RegistryOps;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.entity.living.FinalizeSpawnEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

/**
 * The sanctum zones, saved as nbt with the overworld. A Sanctum spell opens a box around
 * its caster; inside it, {@link SanctumRule} decides who may cast and which spawns are
 * stopped.
 */
public final class Sanctums extends SavedData {
    /**
     * The name the zone list is stored under in the overworld's data storage.
     */
    private static final String NAME = "quintessence_sanctums";

    /** until = the game time the zone falls. */
    public record Zone(UUID owner, ResourceKey<Level> dimension, SanctumRule.Box box, long until) {
        /**
         * Stores a box as six required ints, with x0/y0/z0 as the minimum corner and x1/y1/z1 as
         * the maximum.
         */
        static final Codec<SanctumRule.Box> BOX = RecordCodecBuilder.create(i -> i.group(
                Codec.INT.fieldOf("x0").forGetter(SanctumRule.Box::minX),
                Codec.INT.fieldOf("y0").forGetter(SanctumRule.Box::minY),
                Codec.INT.fieldOf("z0").forGetter(SanctumRule.Box::minZ),
                Codec.INT.fieldOf("x1").forGetter(SanctumRule.Box::maxX),
                Codec.INT.fieldOf("y1").forGetter(SanctumRule.Box::maxY),
                Codec.INT.fieldOf("z1").forGetter(SanctumRule.Box::maxZ)
        ).apply(i, SanctumRule.Box::new));

        public static final Codec<Zone> CODEC = RecordCodecBuilder.create(i -> i.group(
                UUIDUtil.CODEC.fieldOf("owner").forGetter(Zone::owner),
                Level.RESOURCE_KEY_CODEC.fieldOf("dimension").forGetter(Zone::dimension),
                BOX.fieldOf("box").forGetter(Zone::box),
                Codec.LONG.fieldOf("until").forGetter(Zone::until)
        ).apply(i, Zone::new));

        /**
         * Checks the dimension as well as the box, so the same coordinates in another dimension do
         * not match.
         */
        public boolean contains(ServerLevel level, double x, double y, double z) {
            return dimension.equals(level.dimension()) && box.contains(x, y, z);
        }
    }

    private static final Codec<List<Zone>> ZONES = Zone.CODEC.listOf();

    /**
     * Kept in insertion order because open appends, so the oldest zone comes first. The trimming
     * in open and the first-match rule in at both depend on that order.
     */
    private final List<Zone> zones = new ArrayList<>();

    /** Overworld-stored; the tick forgets expired zones in every dimension. */
    public static Sanctums get(MinecraftServer server) {
        // Always reads the overworld's storage, whatever level the caller is in. The factory
        // builds an empty state when nothing is saved and calls load otherwise.
        return server.overworld().getDataStorage().computeIfAbsent(
                new Factory<>(Sanctums::new, Sanctums::load, null), NAME);
    }

    private static Sanctums load(CompoundTag tag, HolderLookup.Provider registries) {
        Sanctums state = new Sanctums();
        var data = tag.get("zones");
        // An older save with no "zones" entry loads as an empty list.
        if (data == null) {
            return state;
        }
        // A read error is logged, and resultOrPartial keeps whatever partial list the codec
        // yields.
        ZONES.parse(
                        RegistryOps.create(NbtOps.INSTANCE, registries), data)
                .resultOrPartial(e -> Quintessence.LOG.warn("Quintessence: could not read the sanctums ({}), starting without them", e))
                .ifPresent(state.zones::addAll);
        return state;
    }

    @Override
    public CompoundTag save(CompoundTag tag, HolderLookup.Provider registries) {
        // If encoding yields nothing, the tag goes back without "zones", and the next load starts
        // empty.
        ZONES.encodeStart(RegistryOps.create(NbtOps.INSTANCE, registries), zones)
                .resultOrPartial(e -> Quintessence.LOG.error("Quintessence: could not save the sanctums: {}", e))
                .ifPresent(t -> tag.put("zones", t));
        return tag;
    }

    public List<Zone> zones() {
        // Returns a snapshot, so callers cannot change the stored list.
        return List.copyOf(zones);
    }

    // Players registered by tests; looked up as zone owners before the server's player list.
    private static final Map<UUID, ServerPlayer> FAKE = new HashMap<>();

    /**
     * FAKE is static, so entries outlive a single call and are cleared only by onStopped.
     */
    public static void registerForTests(ServerPlayer p) {
        FAKE.put(p.getUUID(), p);
    }

    public static void unregisterForTests(ServerPlayer p) {
        FAKE.remove(p.getUUID());
    }

    public static Casting.Failure check(dev.zendera.quintessence.magic.spells.SpellForms.Context c) {
        if (!QConfig.get(QConfig.SANCTUM_ENABLED)) {
            // A disabled sanctum reports itself as an unknown form.
            return Casting.Failure.UNKNOWN_FORM;
        }
        return Hexes.weighed(c.caster()) ? Casting.Failure.HEXED : Casting.Failure.NONE;
    }

    public static void cast(dev.zendera.quintessence.magic.spells.SpellForms.Context c) {
        ServerPlayer p = c.caster();
        // the configured minutes in ticks, scaled by the spell's duration runes
        long ticks = Math.round(QConfig.get(QConfig.SANCTUM_MINUTES) * 1200L
                * c.spell().runes().duration());
        open(p, QConfig.get(QConfig.SANCTUM_HALF_WIDTH), QConfig.get(QConfig.SANCTUM_HEIGHT),
                ticks, c.spell().color());
    }

    /** Open a zone for {@code p} now, expiring after {@code ticks} (at least 20), dropping the
     *  owner's oldest zones past the configured maximum. */
    public static Zone open(ServerPlayer p, int half, int height, long ticks, int color) {
        ServerLevel level = p.serverLevel();
        Sanctums state = get(level.getServer());
        // the overworld's game time, never the wall clock
        long now = level.getServer().overworld().getGameTime();
        // Centred one block below the player's block, so the box takes in the ground the player
        // stands on.
        SanctumRule.Box box = SanctumRule.Box.centered(p.blockPosition().getX(), p.blockPosition().getY() - 1,
                p.blockPosition().getZ(), half, height);
        // Expiry is at least 20 ticks after now, even for zero or negative ticks. now comes from
        // the overworld, the same clock onTick compares against.
        Zone zone = new Zone(p.getUUID(), level.dimension(), box, now + Math.max(20, ticks));
        // trim the oldest
        List<Zone> mine = new ArrayList<>(state.zones.stream()
                .filter(z -> z.owner().equals(p.getUUID())).toList());
        int max = QConfig.get(QConfig.SANCTUM_MAX);
        // Uses >= so that after the new zone is added the owner holds at most max. With max 3 and
        // three zones owned, one is removed and the total returns to 3.
        while (mine.size() >= max) {
            Zone oldest = mine.remove(0);
            state.zones.remove(oldest);
            // The removed zone may lie in another dimension. Its burst is skipped if that level is
            // not loaded.
            ServerLevel there = level.getServer().getLevel(oldest.dimension());
            if (there != null) {
                Fx.play(there, FxKind.BURST,
                        new Vec3(oldest.box().centerX(), oldest.box().minY() + 1, oldest.box().centerZ()),
                        color, 1.5f);
            }
        }
        state.zones.add(zone);
        // Marks the data as changed, so the new list is written on the next save.
        state.setDirty();
        Vec3 mid = new Vec3(box.centerX(), box.minY() + 0.1, box.centerZ());
        Fx.play(level, FxKind.RING, mid, color, half * 0.5f);
        Fx.play(level, FxKind.SHOCKWAVE, mid.add(0, 0.4, 0), color, half * 0.4f);
        level.playSound(null, mid.x, mid.y, mid.z, SoundEvents.BEACON_ACTIVATE, SoundSource.PLAYERS, 1.2f, 1.3f);
        return zone;
    }

    /** The first zone over a point, if any (order is registration). */
    public static Optional<Zone> at(ServerLevel level, double x, double y, double z) {
        // Where zones overlap, the earliest registered one decides, and its owner governs the
        // point.
        for (Zone zone : get(level.getServer()).zones) {
            if (zone.contains(level, x, y, z)) {
                return Optional.of(zone);
            }
        }
        return Optional.empty();
    }

    /**
     * Whether the zone {@code p} stands in forbids {@code p} to cast; {@link SanctumRule}
     * decides from the owner, whether the owner is online and whether they are allied.
     */
    public static boolean forbids(ServerPlayer p) {
        if (!QConfig.get(QConfig.SANCTUM_ENABLED)) {
            return false;
        }
        ServerLevel level = p.serverLevel();
        Optional<Zone> zone = at(level, p.getX(), p.getY(), p.getZ());
        if (zone.isEmpty()) {
            return false;
        }
        UUID owner = zone.get().owner();
        // Test players are looked up before the player list. holder is null when the owner is
        // offline.
        ServerPlayer holder = FAKE.containsKey(owner) ? FAKE.get(owner) : level.getServer().getPlayerList().getPlayer(owner);
        return SanctumRule.forbidsCast(true, owner.equals(p.getUUID()),
                holder != null, holder != null && Allies.allied(holder, p));
    }

    /** Whether a spawn of this kind is stopped here, inside a zone. */
    public static boolean stopsSpawn(ServerLevel level, double x, double y, double z, String spawnType, boolean hostile) {
        // The cheap config and rule checks run first, so the zone scan runs only for spawns the
        // rule would stop.
        return QConfig.get(QConfig.SANCTUM_ENABLED)
                && SanctumRule.stopsSpawn(spawnType, hostile) && at(level, x, y, z).isPresent();
    }

    @SubscribeEvent
    public static void onSpawn(FinalizeSpawnEvent event) {
        // Ignores client-side levels.
        if (!(event.getLevel().getLevel() instanceof ServerLevel level)) {
            return;
        }
        Sanctums state = get(level.getServer());
        if (state.zones.isEmpty()) {
            return;
        }
        if (stopsSpawn(level, event.getX(), event.getY(), event.getZ(),
                event.getSpawnType().name(), event.getEntity() instanceof Enemy)) {
            event.setSpawnCancelled(true);
        }
    }

    private static final int PERF_ONTICK = dev.zendera.quintessence.core.Perf.section("Sanctums.onTick");

    /** Forget expired zones every 40 ticks; live zones show a ring every 120 ticks. */
    @SubscribeEvent
    public static void onTick(ServerTickEvent.Post event) {
        final long perfStart = dev.zendera.quintessence.core.Perf.start();
        try {
            MinecraftServer server = event.getServer();
            long tick = server.getTickCount();
            // Runs the body only on every 40th server tick.
            if (tick % 40 != 0) {
                return;
            }
            Sanctums state = get(server);
            if (state.zones.isEmpty()) {
                return;
            }
            // expiry by the overworld's game time
            long now = server.overworld().getGameTime();
            var it = state.zones.iterator();
            while (it.hasNext()) {
                Zone zone = it.next();
                ServerLevel level = server.getLevel(zone.dimension());
                // A zone expires on the first check at or after its until time, so it may last up
                // to 39 ticks longer than set.
                if (zone.until() <= now) {
                    it.remove();
                    state.setDirty();
                    // A zone whose level is not loaded is still removed, only without the burst.
                    if (level != null) {
                        Fx.play(level, FxKind.BURST, new Vec3(zone.box().centerX(), zone.box().minY() + 1, zone.box().centerZ()),
                                0xE8D8A0, 2f);
                    }
                    continue;
                }
                // 120 is a multiple of 40, so rings show on every third pass, and only where
                // players are present. A box 9 blocks wide gives a ring size of 9 * 0.28 = 2.52.
                if (level != null && tick % 120 == 0 && !level.players().isEmpty()) {
                    Fx.play(level, FxKind.RING, new Vec3(zone.box().centerX(), zone.box().minY() + 0.1, zone.box().centerZ()),
                            0xE8D8A0, (zone.box().maxX() - zone.box().minX() + 1) * 0.28f);
                }
            }
        } finally {
            // Sits in finally, so the timing closes on the early returns too.
            dev.zendera.quintessence.core.Perf.stop(PERF_ONTICK, perfStart);
        }
    }

    /** Drop every zone a player owned. */
    public static void closeAll(MinecraftServer server, UUID owner) {
        Sanctums state = get(server);
        // removeIf returns true only if something was removed, so an owner with no zones leaves
        // the data clean.
        if (state.zones.removeIf(z -> z.owner().equals(owner))) {
            state.setDirty();
        }
    }

    @SubscribeEvent
    public static void onStopped(ServerStoppedEvent event) {
        // Clears the test players so they do not carry over to a later server in the same process.
        FAKE.clear();
    }
}

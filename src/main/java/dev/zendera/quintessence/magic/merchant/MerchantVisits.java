package dev.zendera.quintessence.magic.merchant;

import dev.zendera.quintessence.api.FxKind;
import dev.zendera.quintessence.compat.Claims;
import dev.zendera.quintessence.core.Perf;
import dev.zendera.quintessence.core.QConfig;
import dev.zendera.quintessence.magic.elements.Element;
import dev.zendera.quintessence.network.Fx;
import dev.zendera.quintessence.registry.QDatapackRegistries;
import dev.zendera.quintessence.registry.QSounds;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

import org.joml.Vector3f;

/**
 * Encounters with the wandering merchant: when they happen, where they
 * appear, and the short telegraph before arrival. The merchant itself lives in
 * {@link RiftMerchant}. Both kinds of encounter obey the same rules — enabled,
 * not in one of this mod's own dimensions, not in the same overworld day as
 * an earlier visit.
 */
public final class MerchantVisits {

    /** A merchant waiting for its telegraph to finish. */
    private record Arrival(ServerLevel level, Vec3 feet, String element, long at, long started) {
    }

    /**
     * At most one pending arrival per player, keyed by UUID; a new announce for the same player
     * replaces the old one. Entries hold the level they belong to and are dropped only by arrivals
     * or clear.
     */
    private static final Map<UUID, Arrival> ARRIVING = new HashMap<>();

    /** Overworld day on which the player last met the merchant. */
    private static final String DAY_KEY = "quintessence_merchant_day";
    /** How often (ticks) each player's encounter roll comes round. */
    private static final int ROLL_EVERY = 1200;
    /** Ticks in one Minecraft day (the overworld's unit of "one visit"). */
    private static final int TICKS_PER_DAY = 24000;

    private static final List<String> ELEMENTS = QSounds.BASE_ELEMENTS;

    private MerchantVisits() {
    }

    /**
     * Whether merchant encounters apply in this world at all: enabled, not one
     * of this mod's dimensions, and listed in the configured dimensions.
     */
    public static boolean allowedIn(ServerLevel level) {
        // This mod's own dimensions are refused before the list is read. The list holds full ids
        // such as "minecraft:overworld", so an empty list allows nowhere.
        if (!QConfig.get(QConfig.MERCHANT_ENABLED)
                || level.dimension().location().getNamespace().equals("quintessence"))
            return false;
        return QConfig.strings(QConfig.MERCHANT_DIMENSIONS)
                .contains(level.dimension().location().toString());
    }

    /** Day number by the overworld's clock — the game-wide "Minecraft day". */
    public static long today(MinecraftServer server) {
        // Day time 50000 gives day 2. Setting the clock back lowers this, and the >= in
        // visitedToday then keeps players counted as visited.
        return server.overworld().getDayTime() / (long) TICKS_PER_DAY;
    }

    /** Whether this player already met the merchant during the current overworld day. */
    public static boolean visitedToday(ServerPlayer player) {
        // The contains check matters because getLong gives 0 for a missing key, which would mark
        // every new player as visited on day 0.
        return player.getPersistentData().contains(DAY_KEY)
                && player.getPersistentData().getLong(DAY_KEY) >= today(player.server);
    }

    private static void markToday(ServerPlayer player) {
        player.getPersistentData().putLong(DAY_KEY, today(player.server));
    }

    /**
     * The chance a just-broken rift brings the merchant out near it. Only
     * players who have not met him today are told and counted. Returns the
     * merchant, if he came.
     */
    public static Optional<RiftMerchant> afterRift(ServerLevel level, BlockPos pos, String element,
            Collection<ServerPlayer> holders) {
        // The chance is rolled once per rift, before holders are filtered, so a roll can succeed
        // and still bring nobody.
        if (!allowedIn(level) || holders.isEmpty()
                || level.random.nextDouble() >= QConfig.get(QConfig.MERCHANT_RIFT_CHANCE))
            return Optional.empty();
        List<ServerPlayer> eligible = holders.stream()
                .filter(player -> !visitedToday(player)).toList();
        if (eligible.isEmpty()) return Optional.empty();
        Optional<Vec3> feet = findSpot(level, Vec3.atBottomCenterOf(pos), 2, 6, level.random);
        if (feet.isEmpty()) return Optional.empty();
        RiftMerchant merchant = RiftMerchant.create(level, feet.get(), element,
                QConfig.get(QConfig.MERCHANT_LIFETIME));
        // Players are marked only after a spot was found and the merchant exists, so a failed
        // search costs nobody their day.
        for (ServerPlayer player : eligible) {
            markToday(player);
            player.sendSystemMessage(Component.translatable("quintessence.merchant.from_rift"));
        }
        return Optional.of(merchant);
    }

    private static final int PERF_ONTICK = Perf.section("MerchantVisits.onTick");

    @SubscribeEvent
    public static void onTick(ServerTickEvent.Post event) {
        long perfStart = Perf.start();
        try {
            MinecraftServer server = event.getServer();
            int tick = server.getTickCount();
            // This runs ahead of the enabled and 20-tick checks, so pending arrivals still finish
            // or expire after the feature is switched off.
            if (tick % 10 == 0 && !ARRIVING.isEmpty()) {
                arrivals(server);
            }
            if (tick % 20 != 0 || !QConfig.get(QConfig.MERCHANT_ENABLED))
                return;
            double world = QConfig.get(QConfig.MERCHANT_WORLD_CHANCE);
            if (world <= 0)
                return;
            // The chance is spread over a day; convert it to one of the twenty
            // per-minute rolls a player gets in a day (chance bounded at 1).
            double perMinute = 1 - Math.pow(1 - Math.min(1, world), 0.05);
            // Worked example: a daily chance of 0.5 gives about 0.034 per roll, and 0.966^20 is
            // about 0.5.
            for (ServerPlayer player : server.getPlayerList().getPlayers()) {
                // Only ticks divisible by 20 reach here, so exactly one of the 60 checks in each
                // 1200-tick minute falls in a player's window. The UUID hash spreads players over
                // the minute, and floorMod keeps negative hashes in range.
                if (Math.floorMod(tick + player.getUUID().hashCode(), ROLL_EVERY) >= 20 || player.isSpectator()
                        || ARRIVING.containsKey(player.getUUID()) || visitedToday(player)
                        || !allowedIn(player.serverLevel()))
                    continue;
                if (player.getRandom().nextDouble() < perMinute)
                    announce(player);
            }
        } finally {
            Perf.stop(PERF_ONTICK, perfStart);
        }
    }

    /** Telegraphs the approach and schedules the appearance. False when no ground was found. */
    public static boolean announce(ServerPlayer player) {
        ServerLevel level = player.serverLevel();
        int min = QConfig.get(QConfig.MERCHANT_MIN_RADIUS);
        // A max below min would invert the ring, so it is raised to min.
        int max = Math.max(min, QConfig.get(QConfig.MERCHANT_MAX_RADIUS));
        Optional<Vec3> spot = findSpot(level, player.position(), min, max, player.getRandom());
        if (spot.isEmpty())
            return false;
        String element = ELEMENTS.get(player.getRandom().nextInt(ELEMENTS.size()));
        long now = level.getGameTime();
        // The day is not marked here, only when the merchant appears.
        ARRIVING.put(player.getUUID(), new Arrival(level, spot.get(), element,
                now + QConfig.get(QConfig.MERCHANT_TELEGRAPH), now));
        player.displayClientMessage(Component.translatable("quintessence.merchant.arriving"), true);
        level.playSound(null, spot.get().x, spot.get().y, spot.get().z,
                QSounds.chime(element).get(), SoundSource.NEUTRAL, 1.2f, 1.0f);
        return true;
    }

    /** Drives the portal telegraph: it grows and swirls until the merchant steps out. */
    private static void arrivals(MinecraftServer server) {
        // The iterator allows removal while looping over the HashMap.
        Iterator<Map.Entry<UUID, Arrival>> it = ARRIVING.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<UUID, Arrival> entry = it.next();
            ServerPlayer player = server.getPlayerList().getPlayer(entry.getKey());
            Arrival arrival = entry.getValue();
            ServerLevel level = arrival.level;
            if (player == null || !player.isAlive() || player.level() != level) {
                // Player gone, dead or in another world: drop the pending arrival.
                it.remove();
                continue;
            }
            long now = level.getGameTime();
            int color = color(level, arrival.element);
            // Checks come every 10 ticks, so the appearance can trail the scheduled time by up to
            // 9 ticks.
            if (now >= arrival.at) {
                it.remove();
                // The claim is checked again because land may be claimed during the telegraph. A
                // claimed spot cancels the visit and marks nobody.
                if (Claims.claimed(level, BlockPos.containing(arrival.feet)))
                    continue;
                RiftMerchant.create(level, arrival.feet, arrival.element, QConfig.get(QConfig.MERCHANT_LIFETIME));
                Fx.play(level, FxKind.BURST, arrival.feet.add(0, 1, 0), color, 1.6f);
                level.playSound(null, arrival.feet.x, arrival.feet.y, arrival.feet.z,
                        SoundEvents.ENDERMAN_TELEPORT, SoundSource.NEUTRAL, 0.8f, 1.1f);
                // Everyone nearby counts as having met him today.
                for (ServerPlayer near : level.players())
                    if (near.distanceToSqr(arrival.feet) < 48.0 * 48.0) markToday(near);
                // The announced player counts even when farther than 48 blocks.
                markToday(player);
                continue;
            }
            // Fraction of the telegraph elapsed, clamped to 1. For example, started 100, at 200
            // and now 150 gives 0.5. The max keeps a zero-length telegraph from dividing by zero.
            float ramp = Math.min(1f, (float) (now - arrival.started)
                    / Math.max(1L, arrival.at - arrival.started));
            if ((now - arrival.started) % 20 < 10)
                Fx.play(level, FxKind.RING, arrival.feet, color, 0.5f + ramp * 1.5f);
            // Unpacks 0xRRGGBB into 0 to 1 channels. The fallback 0xB080FF gives about (0.69,
            // 0.50, 1.0).
            DustParticleOptions dust = new DustParticleOptions(
                    new Vector3f(((color >> 16) & 0xFF) / 255f, ((color >> 8) & 0xFF) / 255f,
                            (color & 0xFF) / 255f), 1.2f);
            level.sendParticles(dust, arrival.feet.x, arrival.feet.y + 0.1, arrival.feet.z, 6,
                    0.6 + ramp, 0.05, 0.6 + ramp, 0.02);
            level.sendParticles(ParticleTypes.END_ROD, arrival.feet.x, arrival.feet.y + 0.3 + ramp,
                    arrival.feet.z, 2, 0.4, 0.6, 0.4, 0.02);
        }
    }

    /**
     * Elements missing from the datapack registry fall back to a fixed violet.
     */
    private static int color(ServerLevel level, String element) {
        return level.registryAccess().registryOrThrow(QDatapackRegistries.ELEMENT)
                .getOptional(ResourceLocation.fromNamespaceAndPath("quintessence", element))
                .map(Element::color).orElse(0xB080FF);
    }

    /**
     * Drops every pending arrival without spawning anything or marking anyone.
     */
    public static void clear() {
        ARRIVING.clear();
    }

    /** Up to 24 random picks of a safe landing spot in a ring around the centre. */
    public static Optional<Vec3> findSpot(ServerLevel level, Vec3 centre, int min, int max,
            RandomSource rng) {
        for (int attempt = 0; attempt < 24; attempt++) {
            double angle = rng.nextDouble() * Math.PI * 2;
            // With max below min the radius is simply min.
            double radius = min + rng.nextDouble() * Math.max(0, max - min);
            int x = (int) Math.floor(centre.x + Math.cos(angle) * radius);
            int z = (int) Math.floor(centre.z + Math.sin(angle) * radius);
            // Chunks that are not loaded are skipped rather than loaded.
            if (!level.hasChunk(x >> 4, z >> 4))
                continue;
            // MOTION_BLOCKING gives the first free y above the top blocking block, so feet stand
            // on that block.
            int y = level.getHeight(Heightmap.Types.MOTION_BLOCKING, x, z);
            BlockPos feet = new BlockPos(x, y, z);
            if (isSafe(level, feet))
                return Optional.of(Vec3.atBottomCenterOf(feet));
        }
        return Optional.empty();
    }

    /** Solid to stand on, walkable to stand in, and not somebody else's land. */
    static boolean isSafe(ServerLevel level, BlockPos feet) {
        // Leaves room below the feet for the ground block and above them for a three-block body.
        if (feet.getY() <= level.getMinBuildHeight() + 1
                || feet.getY() >= level.getMaxBuildHeight() - 4)
            return false;
        BlockState ground = level.getBlockState(feet.below());
        // The ground needs a sturdy top face and no fluid, so waterlogged blocks are refused.
        if (!ground.isFaceSturdy(level, feet.below(), Direction.UP)
                || !ground.getFluidState().isEmpty())
            return false;
        for (int up = 0; up < 3; up++) {
            BlockState body = level.getBlockState(feet.above(up));
            if (!body.getCollisionShape(level, feet.above(up)).isEmpty()
                    || !body.getFluidState().isEmpty())
                return false;
        }
        return !Claims.claimed(level, feet);
    }

    /** Whether the level is the overworld. */
    static boolean overworld(Level level) {
        return level.dimension() == Level.OVERWORLD;
    }
}

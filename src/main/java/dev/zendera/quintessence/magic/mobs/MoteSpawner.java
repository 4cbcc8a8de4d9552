/*
 * Spawns elemental motes on the server around players. onTick runs once per second and selects
 * players whose age falls on the configured interval. For each of them it calls trySpawn with a
 * chance roll from the level's random source. trySpawn checks config, dimension and caps, then
 * picks a chance from how close the player is to magic. It tries up to eight ring positions; at
 * each loaded, unclaimed spot, place turns the surroundings into flags, MoteRules.weights and
 * MoteRules.pick choose the element, and the mote is added only if it fits without collision.
 * nearMagic and aetherSpot share the ley-line layout built from WeatherDirector's seed and the
 * wellspring lookup.
 */
package dev.zendera.quintessence.magic.mobs;

import dev.zendera.quintessence.api.FxKind;
import dev.zendera.quintessence.compat.Claims;
import dev.zendera.quintessence.core.Perf;
import dev.zendera.quintessence.core.QConfig;
import dev.zendera.quintessence.magic.weather.LeyLines;
import dev.zendera.quintessence.magic.weather.WeatherDirector;
import dev.zendera.quintessence.magic.wellspring.Wellsprings;
import dev.zendera.quintessence.network.Fx;
import dev.zendera.quintessence.registry.QEntities;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.BiomeTags;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.common.Tags;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

/**
 * Серверный спавн мотов. Раз в несколько секунд каждому игроку с шансом, зависящим от места
 * (источник, лей-линия или глушь), пробует поставить мота в незаклеймленной точке вокруг игрока,
 * в стихии по погоде/биому (см. {@link MoteRules}).
 */
public final class MoteSpawner {
    /** Радиус близости к лей-линии. */
    public static final double LEY_NEAR = 10;
    /**
     * Compared as a square against the offset to the ley crossing in aetherSpot: 14 gives 196, so
     * an offset of (10, 9) at 181 counts and (10, 10) at 200 does not.
     */
    public static final double CROSSING_NEAR = 14;
    /**
     * Wellspring search radius, used both by nearMagic and by trySpawn to select the wellspring
     * spawn chance.
     */
    public static final double WELL_RANGE = 48;
    /** Радиус вокруг источника, который считается эфирным местом. */
    public static final double WELL_AETHER = 24;

    private MoteSpawner() {}

    /** Есть ли в точке магический контекст: лей-линия или источник рядом. */
    public static boolean nearMagic(ServerLevel level, BlockPos pos) {
        // Only the overworld is checked for ley lines and wellsprings, so other dimensions are
        // never magical here.
        if (level.dimension() != Level.OVERWORLD) {
            return false;
        }
        // The ley layout is rebuilt from the level's seed on each call, and distance uses X and Z
        // only, so height does not matter.
        if (LeyLines.of(WeatherDirector.leySeed(level)).distance(pos.getX(), pos.getZ()) <= LEY_NEAR) {
            return true;
        }
        return Wellsprings.nearest(level, pos, WELL_RANGE).isPresent();
    }

    /**
     * Поблизости перекрёсток лей-линий или источник — место, где ночью может появиться эфирный мот.
     */
    public static boolean aetherSpot(ServerLevel level, BlockPos pos) {
        if (level.dimension() != Level.OVERWORLD) {
            return false;
        }
        // The returned array holds the crossing's X in c[0] and its Z in c[1].
        double[] c = LeyLines.of(WeatherDirector.leySeed(level)).crossingNear(pos.getX(), pos.getZ());
        double dx = c[0] - pos.getX(), dz = c[1] - pos.getZ();
        if (dx * dx + dz * dz <= CROSSING_NEAR * CROSSING_NEAR) {
            return true;
        }
        return Wellsprings.nearest(level, pos, WELL_AETHER).isPresent();
    }

    /** Условия среды в точке для {@link MoteRules#weights}. */
    public static MoteRules.Place place(ServerLevel level, BlockPos pos) {
        Holder<net.minecraft.world.level.biome.Biome> biome = level.getBiome(pos);
        // Day time modulo 24000 is the tick within the day. Dawn wraps past midnight, so it needs
        // an OR: tick 23000 and tick 500 both count as dawn. Noon is 5000–7000 and dusk is
        // 11000–13500.
        long time = level.getDayTime() % 24000;
        boolean sky = level.canSeeSky(pos);
        // Arguments must follow the record's component order (aetherSpot, night, raining,
        // thundering, hot, wet, cave, high, dawn, noon, dusk). Swapping two booleans still
        // compiles.
        return new MoteRules.Place(
                aetherSpot(level, pos),
                level.isNight(), level.isRaining(), level.isThundering(),
                biome.is(Tags.Biomes.IS_DESERT) || biome.is(Tags.Biomes.IS_BADLANDS),
                biome.is(BiomeTags.IS_RIVER) || biome.is(BiomeTags.IS_OCEAN) || biome.is(Tags.Biomes.IS_SWAMP),
                !sky && pos.getY() < 40,
                pos.getY() > 100 || biome.is(BiomeTags.IS_MOUNTAIN),
                time >= 22000 || time < 1500,
                time >= 5000 && time < 7000,
                time >= 11000 && time < 13500);
    }

    /** Живых мотов в измерении. */
    public static int count(ServerLevel level) {
        // Counts every mote in this level, because the predicate accepts all; trySpawn compares
        // the result with the global cap.
        return level.getEntities(QEntities.MOTE.get(), m -> true).size();
    }

    private static final int PERF_ONTICK = Perf.section("MoteSpawner.onTick");

    @SubscribeEvent
    public static void onTick(ServerTickEvent.Post event) {
        // The finally block stops the timer on every early return as well.
        long perfStart = Perf.start();
        try {
        if (!QConfig.get(QConfig.MOBS_ENABLED) || !QConfig.get(QConfig.MOTES_ENABLED)) {
            return;
        }
        int every = QConfig.get(QConfig.MOTES_SPAWN_SECONDS) * 20;
        // Only one server tick per second passes this test, the one where the counter modulo 20 is
        // 3.
        if (event.getServer().getTickCount() % 20 != 3) {
            return;
        }
        for (ServerPlayer p : event.getServer().getPlayerList().getPlayers()) {
            // Rounding the player's age down to whole seconds and testing it against the interval
            // in ticks lets each player pass about once per interval, since checks are 20 ticks
            // apart. With a 10-second interval (every = 200), a player aged 205 ticks rounds to
            // 200 and passes, while one aged 225 rounds to 220 and is skipped.
            if (p.tickCount / 20 * 20 % every != 0) {
                continue;
            }
            if (p.level() instanceof ServerLevel level) {
                trySpawn(level, p, level.random.nextDouble(), level.random);
            }
        }
        } finally {
            Perf.stop(PERF_ONTICK, perfStart);
        }
    }

    /** Одна попытка спавна для игрока; {@code roll} — кость шанса в [0,1). */
    public static Mote trySpawn(ServerLevel level, ServerPlayer p, double roll, RandomSource random) {
        // Config is checked again because trySpawn is public and may be called without onTick.
        if (!QConfig.get(QConfig.MOBS_ENABLED) || !QConfig.get(QConfig.MOTES_ENABLED)) {
            return null;
        }
        if (level.dimension() != Level.OVERWORLD || p.isSpectator()) {
            return null;
        }
        if (QConfig.get(QConfig.MOTES_PER_PLAYER) <= 0) {
            return null;
        }
        BlockPos at = p.blockPosition();
        // The first match wins: a wellspring within WELL_RANGE, then a ley line within LEY_NEAR,
        // else the far chance. Near a wellspring, the wellspring chance applies even on a ley
        // line.
        double chance = Wellsprings.nearest(level, at, WELL_RANGE).isPresent() ? QConfig.get(QConfig.MOTES_CHANCE_WELL)
                : LeyLines.of(WeatherDirector.leySeed(level)).distance(p.getX(), p.getZ()) <= LEY_NEAR
                ? QConfig.get(QConfig.MOTES_CHANCE_LEY) : QConfig.get(QConfig.MOTES_CHANCE_FAR);
        // A spawn needs roll below chance: with 0.25, rolls from 0 up to 0.25 go on, and a chance
        // of 0 never spawns.
        if (roll >= chance) {
            return null;
        }
        // Motes of any owner inside a box grown by 64 blocks around the player's block count
        // toward the per-player limit.
        if (level.getEntitiesOfClass(Mote.class, new net.minecraft.world.phys.AABB(at).inflate(64))
                .size() >= QConfig.get(QConfig.MOTES_PER_PLAYER)) {
            return null;
        }
        if (count(level) >= QConfig.get(QConfig.MOTES_GLOBAL)) {
            return null;
        }
        // Точка спавна: кольцо вокруг игрока, не на заклеймленной земле.
        boolean cave = !level.canSeeSky(at) && at.getY() < 40;
        // Each failed spot moves on to the next attempt; after eight failures the method returns
        // null.
        for (int attempt = 0; attempt < 8; attempt++) {
            double angle = random.nextDouble() * Math.PI * 2;
            // The ring in caves is 8 to 20 blocks from the player; on the surface it is 16 to 40.
            double dist = (cave ? 8 : 16) + random.nextDouble() * (cave ? 12 : 24);
            int x = (int) (p.getX() + Math.cos(angle) * dist);
            int z = (int) (p.getZ() + Math.sin(angle) * dist);
            // Под землёй берём Y рядом с игроком, на поверхности — над картой высот.
            int y = cave ? at.getY() + random.nextInt(5) - 2
                    : level.getHeight(net.minecraft.world.level.levelgen.Heightmap.Types.MOTION_BLOCKING,
                    x, z) + 1 + random.nextInt(3);
            BlockPos pos = new BlockPos(x, y, z);
            // Unloaded or claimed positions are skipped, not retried.
            if (!level.isLoaded(pos) || Claims.claimed(level, pos)) {
                continue;
            }
            // The element is weighed at the spawn point, not at the player, so cave, height and
            // biome flags describe where the mote appears.
            var weights = MoteRules.weights(place(level, pos));
            String kind = MoteRules.pick(weights, random.nextDouble());
            if (kind == null) {
                continue;
            }
            Mote mote = Mote.create(level, kind);
            // A null mote from create ends the whole attempt instead of trying another spot.
            if (mote == null) {
                return null;
            }
            mote.moveTo(x + 0.5, y, z + 0.5, random.nextFloat() * 360, 0);
            // A mote that would collide is discarded before it enters the world, and the loop
            // tries the next spot.
            if (level.noCollision(mote)) {
                level.addFreshEntity(mote);
                Fx.play(level, FxKind.BURST, new Vec3(x + 0.5, y + 0.4, z + 0.5), mote.color(), 0.5f);
                return mote;
            }
            mote.discard();
        }
        return null;
    }
}

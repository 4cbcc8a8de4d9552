package dev.zendera.quintessence.magic.travel;

import dev.zendera.quintessence.magic.world.Duels;
import dev.zendera.quintessence.magic.world.Nemeses;
import dev.zendera.quintessence.magic.world.Rifts;

import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.dimension.DimensionType;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.portal.DimensionTransition;
import net.minecraft.world.phys.Vec3;

/** Rules shared by every way of getting between dimensions. */
public final class Travel {

    private Travel() {
    }

    /**
     * Why {@code player} is held in place right now, or {@code null} when they are free: in a duel, hunting a
     * nemesis, or fighting a rift.
     */
    public static String held(Player player) {
        if (Duels.inDuel(player.getUUID())) {
            return "duel";
        }
        if (player instanceof ServerPlayer sp) {
            if (Nemeses.hunting(sp)) {
                return "nemesis";
            }
            if (Rifts.fighting(sp)) {
                return "rift";
            }
        }
        return null;
    }

    /** The server's level for a dimension id, or empty when that dimension does not exist here. */
    public static Optional<ServerLevel> level(ServerPlayer p, ResourceLocation dimension) {
        return Optional.ofNullable(p.server.getLevel(ResourceKey.create(Registries.DIMENSION, dimension)));
    }

    /**
     * Moves {@code p} to the given dimension, landing at that dimension's exit point with a departure and arrival
     * flash, a brief slow fall against the landing height and a beacon sound. Returns false, touching nothing, when
     * the dimension is missing or the player is already in it.
     */
    public static boolean jump(ServerPlayer p, ResourceLocation dimension, int color) {
        Optional<ServerLevel> target = level(p, dimension);
        // Comparing level instances means a jump within the current dimension does nothing and
        // reports false.
        if (target.isEmpty() || target.get() == p.serverLevel()) {
            return false;
        }
        ServerLevel to = target.get();
        // Computed before changeDimension, because landing reads the player's current level for
        // the End check and the scale.
        Vec3 at = landing(p, to);
        ServerLevel from = p.serverLevel();
        // Taken before the move, since changeDimension replaces both the level and the position.
        Vec3 start = p.position();
        TeleportFx.depart(from, start, to, at, color);
        p.changeDimension(new DimensionTransition(to, at, Vec3.ZERO, p.getYRot(), p.getXRot(),
                DimensionTransition.DO_NOTHING));
        p.fallDistance = 0;
        TeleportFx.arrive(to, start, true, at, color);
        // 60 ticks is three seconds of slow fall, shown with no ambient effect and no particles.
        p.addEffect(new MobEffectInstance(MobEffects.SLOW_FALLING, 60, 0, false, false));
        // A null player means everyone near the arrival hears it, the traveller included.
        to.playSound(null, at.x, at.y, at.z, SoundEvents.BEACON_POWER_SELECT, SoundSource.PLAYERS, 0.8F, 1.4F);
        return true;
    }

    /**
     * Where {@code p} should land in {@code to}: Minecraft's own exits for the built-in dimensions (the end platform,
     * the return home), and safe ground at the scaled position everywhere else.
     */
    public static Vec3 landing(ServerPlayer p, ServerLevel to) {
        if (to.dimension() == Level.END) {
            BlockPos spawn = ServerLevel.END_SPAWN_POINT;
            // The End pad is rebuilt on every arrival, overwriting whatever stands under the spawn
            // point.
            platform(to, spawn.below());
            return Vec3.atBottomCenterOf(spawn);
        }
        if (to.dimension() == Level.OVERWORLD && p.serverLevel().dimension() == Level.END) {
            // The respawn point is used only when it lies in the Overworld. Otherwise the world
            // spawn is used, lifted to the surface.
            BlockPos respawn = p.getRespawnPosition() != null
                    && p.getRespawnDimension() == Level.OVERWORLD
                    ? p.getRespawnPosition() : to.getSharedSpawnPos();
            return Vec3.atBottomCenterOf(to.getHeightmapPos(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, respawn));
        }
        // Elsewhere, apply the dimensions' coordinate scale, keep inside the world border and find ground.
        double scale = DimensionType.getTeleportationScale(p.serverLevel().dimensionType(), to.dimensionType());
        BlockPos xz = to.getWorldBorder().clampToBounds(p.getX() * scale, p.getY(), p.getZ() * scale);
        return Vec3.atBottomCenterOf(safeGround(to, xz));
    }

    /**
     * A place the body survives at {@code xz} in {@code level}: free air over solid ground that is not magma or
     * bedrock, with room for you. Columns are searched outward on a coarse stride, and when nothing sound is near, a
     * small obsidian platform is raised so the arrival never drops you into a void.
     */
    public static BlockPos safeGround(ServerLevel level, BlockPos xz) {
        int min = level.getMinBuildHeight() + 1;
        // Both ends are kept one or two blocks off the limits. A floor of 0 and a logical height
        // of 128 give a range of 1 to 126.
        int max = level.getMinBuildHeight() + level.getLogicalHeight() - 2;
        boolean ceiling = level.dimensionType().hasCeiling();
        // Rings at radius 0, 4 and 8, stepping 4, visit 1, 9 and 25 columns. Inner columns are
        // checked again in each outer ring.
        for (int r = 0; r <= 8; r += 4) {
            for (int dx = -r; dx <= r; dx += 4) {
                for (int dz = -r; dz <= r; dz += 4) {
                    int x = xz.getX() + dx;
                    int z = xz.getZ() + dz;
                    // Without a ceiling the heightmap gives the surface. Requiring it above min
                    // skips empty columns whose heightmap falls to the floor.
                    if (!ceiling) {
                        BlockPos top = level.getHeightmapPos(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                                new BlockPos(x, 0, z));
                        if (top.getY() > min && safe(level, top)) {
                            return top;
                        }
                    } else {
                        // Under a ceiling the heightmap would report the roof, so each column is
                        // scanned downward from at most y=120, and the highest safe spot wins.
                        for (int y = Math.min(max, 120); y > min; y--) {
                            BlockPos pos = new BlockPos(x, y, z);
                            if (safe(level, pos)) {
                                return pos;
                            }
                        }
                    }
                }
            }
        }
        // No ground anywhere near: make standing room in the open.
        BlockPos pos = new BlockPos(xz.getX(), Math.max(min + 1, Math.min(max - 2, ceiling ? 64 : xz.getY())), xz.getZ());
        platform(level, pos.below());
        return pos;
    }

    /** Solid footing for the body: air at feet and head, no fluid at the feet, and solid ground that is not magma or bedrock. */
    private static boolean safe(ServerLevel level, BlockPos feet) {
        BlockState below = level.getBlockState(feet.below());
        // The floor must be a solid-rendering block as well as not magma or bedrock.
        return below.isSolidRender(level, feet.below())
                && !below.is(Blocks.MAGMA_BLOCK) && !below.is(Blocks.BEDROCK)
                && level.getBlockState(feet).isAir()
                && level.getBlockState(feet.above()).isAir()
                && level.getFluidState(feet).isEmpty();
    }

    /** A 5x5 obsidian pad at {@code floor}, with air carved 3 high: the stranded arrival's escape. */
    static void platform(ServerLevel level, BlockPos floor) {
        for (int dx = -2; dx <= 2; dx++) {
            for (int dz = -2; dz <= 2; dz++) {
                // Whatever occupied the pad and the three layers above it is replaced.
                level.setBlockAndUpdate(floor.offset(dx, 0, dz), Blocks.OBSIDIAN.defaultBlockState());
                for (int dy = 1; dy <= 3; dy++) {
                    level.setBlockAndUpdate(floor.offset(dx, dy, dz), Blocks.AIR.defaultBlockState());
                }
            }
        }
    }
}

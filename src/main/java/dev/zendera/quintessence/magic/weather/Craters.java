package dev.zendera.quintessence.magic.weather;

import dev.zendera.quintessence.compat.Claims;
import dev.zendera.quintessence.core.QConfig;
import dev.zendera.quintessence.core.Quintessence;
import dev.zendera.quintessence.registry.QBlocks;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.TagKey;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

/** Meteor craters: a scar in the terrain lined with ore and charred rubble. */
public final class Craters {

    /** Blocks the crater may cut through. */
    public static final TagKey<Block> REPLACEABLE = TagKey.create(Registries.BLOCK, Quintessence.id("crater_replaceable"));

    private Craters() {}

    /** Gouge a crater whose rim sits at ground level around {@code at}: bowl-shaped, meteor ore at
     *  the centre and by chance close around it, magma and blackstone scattered elsewhere. Returns
     *  the ore placed, or -1 when it wouldn't fit. */
    public static int make(ServerLevel level, Vec3 at, RandomSource random) {
        BlockPos ground = BlockPos.containing(at).below();
        // Radius is 2 or 3.
        int radius = 2 + random.nextInt(2);
        // Claims and fit are checked before any block changes, so a refusal leaves the terrain
        // untouched.
        if (!safe(level, ground, radius)) return -1;
        int ores = 0;
        for (int dx = -radius; dx <= radius; dx++) {
            for (int dz = -radius; dz <= radius; dz++) {
                double d = Math.sqrt(dx * (double) dx + dz * (double) dz);
                if (d > radius + 0.5) continue;
                // A parabolic bowl. At radius 3, the centre is round(2.5) = 3 deep and d = 3 is 1
                // deep. At radius 2, the centre is 2 deep.
                int depth = (int) Math.round((1 - (d / (radius + 0.5)) * (d / (radius + 0.5))) * (radius - 0.5));
                BlockPos above = ground.offset(dx, 1, dz);
                // Clears cover such as grass just above the surface, but only where no fluid sits.
                if (level.getBlockState(above).canBeReplaced() && level.getFluidState(above).isEmpty()) {
                    level.setBlock(above, Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL);
                }
                for (int dy = 0; dy < depth; dy++) {
                    BlockPos p = ground.offset(dx, -dy, dz);
                    // Blocks outside the tag are left in place inside the bowl.
                    if (level.getBlockState(p).is(REPLACEABLE)) {
                        level.setBlock(p, Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL);
                    }
                }
                // The bowl floor: ore at the centre and by chance near it,
                // blackstone and magma scattered between.
                BlockPos floor = ground.offset(dx, -depth, dz);
                if (!level.getBlockState(floor).is(REPLACEABLE)) continue;
                BlockState lining;
                // d < 1 is only the centre column. d < 1.8 adds its eight neighbours, at 1 and
                // about 1.41.
                if (d < 1 || (d < 1.8 && random.nextFloat() < QConfig.get(QConfig.CRATER_ORE_CHANCE))) {
                    lining = QBlocks.ASTRALITE_ORE.get().defaultBlockState();
                    ores++;
                } else {
                    float r = random.nextFloat();
                    // 15% magma, 45% blackstone, and the remaining 40% keep the existing block.
                    lining = r < 0.15f ? Blocks.MAGMA_BLOCK.defaultBlockState()
                            : r < 0.6f ? Blocks.BLACKSTONE.defaultBlockState() : null;
                }
                if (lining != null) level.setBlock(floor, lining, Block.UPDATE_ALL);
            }
        }
        WeatherDirector.log("crater at {} (radius {}, {} ore)", ground.toShortString(), radius, ores);
        return ores;
    }

    /** The crater must fit on loaded land with no block entities or fluids around it, and only air,
     *  replaceable or tagged blocks inside the bowl. */
    private static boolean safe(ServerLevel level, BlockPos ground, int radius) {
        // The box reaches one block past the radius sideways and below, and two blocks above
        // ground.
        for (BlockPos p : BlockPos.betweenClosed(ground.offset(-radius - 1, -radius - 1, -radius - 1),
                ground.offset(radius + 1, 2, radius + 1))) {
            if (!level.isLoaded(p) || level.getBlockEntity(p) != null || !level.getFluidState(p).isEmpty()
                    || Claims.claimed(level, p)) return false;
        }
        for (int dx = -radius; dx <= radius; dx++) {
            for (int dz = -radius; dz <= radius; dz++) {
                for (int dy = -radius; dy <= 0; dy++) {
                    BlockState s = level.getBlockState(ground.offset(dx, dy, dz));
                    if (!s.isAir() && !s.canBeReplaced() && !s.is(REPLACEABLE)) return false;
                }
            }
        }
        return true;
    }
}

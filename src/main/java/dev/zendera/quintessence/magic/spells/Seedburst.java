/*
 * Seedburst's cast walks the disc offsets around the caster's block, skipping unloaded positions,
 * non-plants, saplings past the tree cap and positions DigGuard cancels, and applies one growth
 * step per remaining plant until the configured action cap is reached. Crops at max age go through
 * harvest, which drops the produce and replants from it. After the loop it plays a ring effect and
 * the bone meal sound, and adds a composter sound when nothing was harvested, ripened or grown as
 * a tree.
 */
package dev.zendera.quintessence.magic.spells;

import dev.zendera.quintessence.api.FxKind;
import dev.zendera.quintessence.core.QConfig;
import dev.zendera.quintessence.magic.dig.DigGuard;
import dev.zendera.quintessence.network.Fx;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

/**
 * Seedburst: grows and harvests the plants in a disc around the caster.
 * Mature crops are harvested and replanted, younger crops ripen at once,
 * saplings grow (within a tree quota), and stems, berry bushes, cocoa and
 * nether wart are advanced.
 */
public final class Seedburst {
    private Seedburst() {}

    /** Custom cast hook for Seedburst. */
    public static void cast(SpellForms.Context c) {
        ServerPlayer p = c.caster();
        ServerLevel level = c.level();
        // A spell radius that is not positive falls back to 8.0 before the charge scales it.
        double radius = SpellRadius.of(c.spell().radius() > 0 ? c.spell().radius() : 8.0, c.charge());
        BlockPos centre = p.blockPosition();

        // Both caps are read from config on every cast.
        int maxActions = QConfig.get(QConfig.SEEDBURST_ACTIONS);
        int maxTrees = QConfig.get(QConfig.SEEDBURST_TREES);
        int actions = 0, trees = 0, harvested = 0, ripened = 0;
        for (int[] o : SpellRadius.discOffsets(radius, 2, 2, 4000)) {
            // Checked before the position is read, so a cast never processes more than maxActions
            // plants.
            if (actions >= maxActions) break;
            BlockPos pos = centre.offset(o[0], o[1], o[2]);
            if (!level.isLoaded(pos)) continue;
            BlockState state = level.getBlockState(pos);
            Block block = state.getBlock();
            boolean plant = block instanceof net.minecraft.world.level.block.CropBlock
                    || block instanceof net.minecraft.world.level.block.SaplingBlock
                    || block instanceof net.minecraft.world.level.block.StemBlock
                    || block instanceof net.minecraft.world.level.block.SweetBerryBushBlock
                    || block instanceof net.minecraft.world.level.block.CocoaBlock
                    || block instanceof net.minecraft.world.level.block.NetherWartBlock;
            if (!plant) continue;
            // A sapling skipped here, or rejected by DigGuard on the next line, uses up no action.
            if (block instanceof net.minecraft.world.level.block.SaplingBlock && trees >= maxTrees) continue;
            if (DigGuard.cancelled(p, level, pos, state)) continue;

            // Mature crops give up their produce and are replanted; younger ones ripen at once.
            if (block instanceof net.minecraft.world.level.block.CropBlock crop) {
                if (crop.isMaxAge(state)) {
                    harvest(level, p, pos, state, crop);
                    harvested++;
                } else {
                    // Flag 3 both notifies neighbours and sends the change to clients.
                    level.setBlock(pos, crop.getStateForAge(crop.getMaxAge()), 3);
                    ripened++;
                }
            } else if (block instanceof net.minecraft.world.level.block.SaplingBlock sapling) {
                sapling.advanceTree(level, pos, state, level.random);
                // Advance a second time so a young sapling can grow into a tree in one cast.
                BlockState again = level.getBlockState(pos);
                if (again.getBlock() instanceof net.minecraft.world.level.block.SaplingBlock s2) {
                    s2.advanceTree(level, pos, again, level.random);
                }
                // Counts each sapling processed, whether or not it became a tree.
                trees++;
            } else if (block instanceof net.minecraft.world.level.block.StemBlock stem) {
                if (stem.isValidBonemealTarget(level, pos, state)) stem.performBonemeal(level, level.random, pos, state);
            } else if (block instanceof net.minecraft.world.level.block.SweetBerryBushBlock bush) {
                // A bush below age 3 jumps straight to age 3; a bush already at 3 goes to
                // performBonemeal instead.
                if (state.getValue(net.minecraft.world.level.block.SweetBerryBushBlock.AGE) < 3) {
                    level.setBlock(pos, state.setValue(net.minecraft.world.level.block.SweetBerryBushBlock.AGE, 3), 3);
                } else {
                    bush.performBonemeal(level, level.random, pos, state);
                }
            } else if (block instanceof net.minecraft.world.level.block.CocoaBlock cocoa) {
                if (cocoa.isValidBonemealTarget(level, pos, state)) cocoa.performBonemeal(level, level.random, pos, state);
            } else if (block instanceof net.minecraft.world.level.block.NetherWartBlock) {
                if (state.getValue(net.minecraft.world.level.block.NetherWartBlock.AGE) < 3) {
                    level.setBlock(pos, state.setValue(net.minecraft.world.level.block.NetherWartBlock.AGE, 3), 3);
                }
            }
            // Every plant that passed the guards counts, including a stem or cocoa pod whose
            // bonemeal check failed and was left unchanged.
            actions++;
            // Cap the particles at mass scale.
            if (actions <= 40) level.sendParticles(ParticleTypes.HAPPY_VILLAGER,
                    pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5, 2, 0.25, 0.25, 0.25, 0.0);
        }

        Vec3 at = p.position().add(0, 0.1, 0);
        // The ring grows with the radius but never drops below 1: a radius of 8 gives 8 / 1.5 ≈
        // 5.33, and a radius of 1.2 gives 1.0.
        Fx.play(level, FxKind.RING, at, c.spell().color(), (float) Math.max(1.0, radius / 1.5), c.spell().style());
        level.playSound(null, p.getX(), p.getY(), p.getZ(), SoundEvents.BONE_MEAL_USE, SoundSource.PLAYERS, 1.0f, 0.8f);
        // Stems, berry bushes, cocoa and nether wart add to none of these counters, so a cast that
        // only touched them still plays the composter sound.
        if (harvested + ripened + trees == 0) {
            level.playSound(null, p.getX(), p.getY(), p.getZ(), SoundEvents.COMPOSTER_FILL, SoundSource.PLAYERS, 0.4f, 1.2f);
        }
    }

    /** Drops the mature crop's produce and replants by consuming one seed item. */
    private static void harvest(ServerLevel level, ServerPlayer p, BlockPos pos, BlockState state, net.minecraft.world.level.block.CropBlock crop) {
        // Drops are rolled with the caster as the breaker and an empty tool.
        List<ItemStack> drops = Block.getDrops(state, level, pos, level.getBlockEntity(pos), p, ItemStack.EMPTY);
        // The crop's clone stack gives the seed item it is replanted from.
        net.minecraft.world.level.ItemLike seedId = crop.getCloneItemStack(level, pos, state).getItem();
        boolean replanted = false;
        for (ItemStack drop : drops) {
            // Only the first non-empty drop of the seed item or the crop's own item pays for
            // replanting. For example, a drop of 2 seeds is shrunk to 1, and that 1 seed is still
            // dropped.
            if (!replanted && !drop.isEmpty() && (drop.getItem() == seedId || drop.getItem() == crop.asItem())) {
                drop.shrink(1); // replant from the produce drop itself (crops drop seeds)
                replanted = true;
            }
            if (!drop.isEmpty()) Block.popResource(level, pos, drop);
        }
        // When no drop matched, the block becomes air instead of an age-0 crop.
        level.setBlock(pos, replanted ? crop.getStateForAge(0) : Blocks.AIR.defaultBlockState(), 3);
    }
}

package dev.zendera.quintessence.magic.dig;

import dev.zendera.quintessence.compat.Claims;
import dev.zendera.quintessence.core.QConfig;
import dev.zendera.quintessence.core.Quintessence;
import dev.zendera.quintessence.magic.pocket.Pockets;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.TagKey;
import net.minecraft.world.Container;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.LiquidBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.common.Tags;
import net.neoforged.neoforge.event.level.BlockEvent;

/**
 * The refusals for digging, in one place: whether digging is allowed at all here, and whether a
 * single cell may be broken.
 */
public final class DigGuard {
    /** Blocks no dig may take. */
    public static final TagKey<Block> NEVER = TagKey.create(Registries.BLOCK, Quintessence.id("dig_never"));

    /** Why a dig was refused, or OK. */
    public enum Verdict { OK, DISABLED, DIMENSION, UNLOADED, AIR, FLUID, UNBREAKABLE, NEVER,
        CONTAINER, CLAIMED, TIER, UNDERFOOT, CANCELLED }

    private DigGuard() {}

    /** The pocket dimension and any dimension on the config blacklist refuse digging. */
    public static boolean dimensionRefused(ResourceLocation dimension) {
        // The pocket dimension is refused whatever the config says. The blacklist is matched
        // against the full dimension id as a string.
        return dimension.equals(Pockets.DIMENSION)
                || QConfig.strings(QConfig.DIG_DIMENSION_BLACKLIST).contains(dimension.toString());
    }

    /** The checks before any cell is asked: the master switch and the dimension veto. */
    public static Verdict general(ServerLevel level) {
        if (!QConfig.get(QConfig.DIG_ENABLED)) return Verdict.DISABLED;
        if (dimensionRefused(level.dimension().location())) return Verdict.DIMENSION;
        return Verdict.OK;
    }

    /** The whole veto list for one cell. First refusal wins. */
    public static Verdict check(ServerPlayer p, BlockPos pos, DigPower power) {
        // Cheap checks run first. The break event goes last, so listeners are asked only about
        // cells that passed every other check.
        ServerLevel level = p.serverLevel();
        Verdict general = general(level);
        if (general != Verdict.OK) return general;
        // Loading and the border are checked before the block state is read.
        if (!level.isLoaded(pos) || !level.getWorldBorder().isWithinBounds(pos)) return Verdict.UNLOADED;

        BlockState state = level.getBlockState(pos);
        if (state.isAir()) return Verdict.AIR;
        if (state.getBlock() instanceof LiquidBlock) return Verdict.FLUID;
        // A negative destroy speed marks an unbreakable block, such as bedrock.
        if (state.getDestroySpeed(level, pos) < 0f) return Verdict.UNBREAKABLE;
        if (never(state)) return Verdict.NEVER;
        if (state.hasBlockEntity() && holdsItems(level, pos, state)) return Verdict.CONTAINER;
        if (QConfig.get(QConfig.DIG_RESPECT_CLAIMS) && Claims.claimed(level, pos)) return Verdict.CLAIMED;
        if (!power.canBreak(requiredTier(state))) return Verdict.TIER;
        // Never the block the caster is standing on, unless sneaking.
        if (!p.isShiftKeyDown() && underFoot(p, pos)) return Verdict.UNDERFOOT;
        if (cancelled(p, level, pos, state)) return Verdict.CANCELLED;
        return Verdict.OK;
    }

    /** The never-tag plus the block ids listed in config. */
    public static boolean never(BlockState state) {
        if (state.is(NEVER)) return true;
        List<String> extra = QConfig.strings(QConfig.DIG_NEVER_EXTRA);
        // An empty list skips the registry lookup.
        return !extra.isEmpty()
                && extra.contains(BuiltInRegistries.BLOCK.getKey(state.getBlock()).toString());
    }

    /**
     * Would this block, broken here, take items with it? Yes if its block entity is a
     * {@code Container} or {@code MenuProvider}, or has an item handler capability on no side or on
     * any side.
     */
    static boolean holdsItems(ServerLevel level, BlockPos pos, BlockState state) {
        BlockEntity be = level.getBlockEntity(pos);
        if (be == null) return false;
        if (be instanceof Container || be instanceof MenuProvider) return true;
        // A null side asks for the handler exposed without a side; after that, each of the six
        // faces is tried.
        if (level.getCapability(Capabilities.ItemHandler.BLOCK, pos, state, be, null) != null) return true;
        for (Direction d : Direction.values())
            if (level.getCapability(Capabilities.ItemHandler.BLOCK, pos, state, be, d) != null) return true;
        return false;
    }

    /** The tool tier a block demands: netherite 4, diamond 3, iron 2, stone 1, otherwise 0. */
    public static int requiredTier(BlockState state) {
        // Tiers are tested highest first, so a block in several tags demands the strongest.
        if (state.is(Tags.Blocks.NEEDS_NETHERITE_TOOL)) return 4;
        if (state.is(BlockTags.NEEDS_DIAMOND_TOOL)) return 3;
        if (state.is(BlockTags.NEEDS_IRON_TOOL)) return 2;
        if (state.is(BlockTags.NEEDS_STONE_TOOL)) return 1;
        return 0;
    }

    /** Is {@code pos} the layer right below the player's feet and under their bounding box? */
    static boolean underFoot(ServerPlayer p, BlockPos pos) {
        AABB box = p.getBoundingBox();
        // Feet at y 64.0 give 63.99, so layer 63. Standing on a slab top at 63.5 also gives 63,
        // the slab itself.
        if (pos.getY() != (int) Math.floor(box.minY - 0.01)) return false;
        // The cell spans x..x+1 and z..z+1. The strict comparisons mean a box that only touches
        // the cell's edge does not count.
        return pos.getX() < box.maxX && pos.getX() + 1 > box.minX
                && pos.getZ() < box.maxZ && pos.getZ() + 1 > box.minZ;
    }

    /** Fires a BreakEvent so protection mods can veto the break, and reports whether it was cancelled. */
    public static boolean cancelled(ServerPlayer p, ServerLevel level, BlockPos pos, BlockState state) {
        var event = new BlockEvent.BreakEvent(level, pos, state, p);
        NeoForge.EVENT_BUS.post(event);
        return event.isCanceled();
    }
}

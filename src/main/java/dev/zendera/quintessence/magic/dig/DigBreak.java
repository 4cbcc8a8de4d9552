package dev.zendera.quintessence.magic.dig;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.AbstractCookingRecipe;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.item.crafting.SingleRecipeInput;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

/// The block-breaking path Dig runs its burns through. Drops come from
/// Block.getDrops with the style's tool, so the tool's enchantments apply; the
/// mana cost is read from the block's destroy speed.
public final class DigBreak {
    private DigBreak() { }

    /// The mana one burn costs against the style's power.
    public static float cost(ServerLevel level, BlockPos pos, DigPower power) {
        BlockState state = level.getBlockState(pos);
        // Destroy speed is -1 for unbreakable blocks and goes to power.cost as is.
        return power.cost(state.getDestroySpeed(level, pos));
    }

    /// Break one block: spawn after-break effects, destroy, and route the drops
    /// (collected or dropped, smelted when the style asks for it).
    public static void breakBlock(ServerPlayer p, BlockPos pos, DigStyle style) {
        ServerLevel level = p.serverLevel();
        BlockState state = level.getBlockState(pos);
        BlockEntity be = level.getBlockEntity(pos);
        ItemStack tool = style.tool(level);
        // Drops are read before destroying, while the state and block entity still exist.
        List<ItemStack> drops = Block.getDrops(state, level, pos, be, p, tool);
        // The flag lets the block drop its experience.
        state.spawnAfterBreak(level, pos, tool, true);  // xp orbs
        // Destroyed with dropping off, so the drops computed above are the only ones.
        level.destroyBlock(pos, false, p);
        for (ItemStack drop : drops) {
            ItemStack out = style.smelt() ? smelted(level, drop) : drop;
            deliver(p, level, pos, out, style.collect());
        }
    }

    /// The smelted form of a stack (furnace then blasting recipes); anything without
    /// a recipe comes through whole rather than vanishing with the style.
    public static ItemStack smelted(ServerLevel level, ItemStack stack) {
        if (stack.isEmpty()) return stack;
        SingleRecipeInput input = new SingleRecipeInput(stack);
        Optional<? extends RecipeHolder<? extends AbstractCookingRecipe>> recipe = level.getRecipeManager()
                .getRecipeFor(RecipeType.SMELTING, input, level);
        // Blasting is consulted only when no smelting recipe exists.
        if (recipe.isEmpty()) recipe = level.getRecipeManager()
                .getRecipeFor(RecipeType.BLASTING, input, level);
        if (recipe.isEmpty()) return stack;
        ItemStack result = ((AbstractCookingRecipe) recipe.get().value())
                .assemble(input, level.registryAccess());
        if (result.isEmpty()) return stack;
        // One result per input item, capped at one full stack. Example: 3 raw iron give 3 iron
        // ingots; 40 inputs with a result of 2 each give 64.
        return result.copyWithCount(Math.min(result.getMaxStackSize(),
                result.getCount() * stack.getCount()));
    }

    /// Collected stacks land in the caster's inventory (what does not fit pops at
    /// the block); dropped stacks pop as item entities at the block.
    private static void deliver(ServerPlayer p, ServerLevel level, BlockPos pos, ItemStack stack, boolean collect) {
        if (stack.isEmpty()) return;
        // Inventory.add shrinks the stack by what fit; the remainder pops below.
        if (collect) p.getInventory().add(stack);
        if (!stack.isEmpty()) {
            Block.popResource(level, pos, stack);
        }
    }

    /// The drops one block would give under one style, smelted if the style smelts.
    public static List<ItemStack> previewDrops(ServerPlayer p, BlockPos pos, DigStyle style) {
        ServerLevel level = p.serverLevel();
        List<ItemStack> out = new ArrayList<>();
        for (ItemStack drop : Block.getDrops(level.getBlockState(pos), level, pos, level.getBlockEntity(pos),
                p, style.tool(level))) {
            out.add(style.smelt() ? smelted(level, drop) : drop);
        }
        return out;
    }
}

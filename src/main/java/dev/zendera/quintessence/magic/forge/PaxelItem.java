/*
 * Gives one tool the combined mining set of a pickaxe, axe and shovel: it mines the blocks in the
 * paxel tag, reports every default pickaxe, axe and shovel action as supported, and on right-click
 * tries axe edits, then campfire snuffing, then shovel flattening, taking the first that applies.
 * Every successful right-click ends in change, which writes the new block state and costs one
 * point of wear on the server side. A constructor flag decides whether damage goes to
 * ManaDurability or the normal durability path, and the same flag adds a tooltip line.
 */
package dev.zendera.quintessence.magic.forge;

import dev.zendera.quintessence.core.Quintessence;

import java.util.List;
import java.util.function.Consumer;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.TagKey;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.DiggerItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Tier;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.CampfireBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.gameevent.GameEvent;
import net.neoforged.neoforge.common.ItemAbilities;
import net.neoforged.neoforge.common.ItemAbility;

/**
 * A paxel — a pickaxe, axe and shovel fused into one. It mines every block in {@link #MINEABLE}
 * and carries every pickaxe, axe and shovel ability, including axe stripping and shovel
 * flattening of dirt.
 */
public class PaxelItem extends DiggerItem {

    /** Union of every pickaxe, axe and shovel block. */
    public static final TagKey<Block> MINEABLE = TagKey.create(Registries.BLOCK, Quintessence.id("mineable_with_paxel"));

    /** When true the tool runs as a mana tool — durability becomes mana. */
    private final boolean mana;

    /**
     * The 5 and -3 are the attack damage and attack speed arguments to createAttributes, set on
     * the properties before super receives them.
     */
    public PaxelItem(final Tier tier, final Item.Properties properties, final boolean mana) {
        super(tier, MINEABLE, properties.attributes(DiggerItem.createAttributes(tier, 5f, -3f)));
        this.mana = mana;
    }

    @Override
    public <T extends LivingEntity> int damageItem(final ItemStack stack, final int amount,
            final T entity, final Consumer<Item> onBroken) {
        // With the mana flag set, the whole amount goes to ManaDurability and its result is
        // returned; onBroken is not passed there, so only the non-mana path hands super the break
        // callback.
        return this.mana
                ? ManaDurability.damage(stack, amount, entity)
                : super.damageItem(stack, amount, entity, onBroken);
    }

    @Override
    public boolean canPerformAction(final ItemStack stack, final ItemAbility action) {
        // Neither the stack nor the tier plays a part: any action in any of the three default sets
        // is accepted, so every paxel gives the same answer.
        return ItemAbilities.DEFAULT_PICKAXE_ACTIONS.contains(action)
                || ItemAbilities.DEFAULT_AXE_ACTIONS.contains(action)
                || ItemAbilities.DEFAULT_SHOVEL_ACTIONS.contains(action);
    }

    @Override
    public void appendHoverText(final ItemStack stack, final TooltipContext context, final List<Component> out, final TooltipFlag flag) {
        // The mana line comes first when present; the usage and enchantment lines are added for
        // every paxel.
        if (this.mana) {
            out.add(Component.translatable("quintessence.manasteel.mana_durability").withStyle(ChatFormatting.AQUA));
        }
        out.add(Component.translatable("quintessence.paxel.use").withStyle(ChatFormatting.GRAY));
        out.add(Component.translatable("quintessence.paxel.enchants").withStyle(ChatFormatting.DARK_GRAY));
    }

    @Override
    public InteractionResult useOn(final UseOnContext context) {
        final Level level = context.getLevel();
        final BlockPos pos = context.getClickedPos();
        final BlockState state = level.getBlockState(pos);
        final Player player = context.getPlayer();
        // Axe first: strip logs, scrape copper, de-wax.
        for (final ItemAbility action : List.of(ItemAbilities.AXE_STRIP, ItemAbilities.AXE_SCRAPE, ItemAbilities.AXE_WAX_OFF)) {
            // Axe actions are tried in the fixed order strip, scrape, wax-off with simulate false,
            // and the first that yields a new state wins; a block with none falls through to the
            // campfire check.
            final BlockState changed = state.getToolModifiedState(context, action, false);
            if (changed == null) continue;
            final SoundEvent sound = action == ItemAbilities.AXE_STRIP ? SoundEvents.AXE_STRIP
                    : action == ItemAbilities.AXE_SCRAPE ? SoundEvents.AXE_SCRAPE : SoundEvents.AXE_WAX_OFF;
            level.playSound(player, pos, sound, SoundSource.BLOCKS, 1f, 1f);
            // Scraping and de-waxing each also fire their own level event at the block; stripping
            // plays only the sound.
            if (action == ItemAbilities.AXE_SCRAPE) level.levelEvent(player, 3005, pos, 0);
            if (action == ItemAbilities.AXE_WAX_OFF) level.levelEvent(player, 3004, pos, 0);
            return change(context, level, pos, state, changed);
        }
        // Snuff a lit campfire.
        if (state.getBlock() instanceof CampfireBlock && state.getValue(CampfireBlock.LIT)) {
            // The level event is sent only from the server, while dowse runs on both sides; the
            // block itself is then set unlit through change.
            if (!level.isClientSide()) level.levelEvent(null, 1009, pos, 0);
            CampfireBlock.dowse(player, level, pos, state);
            return change(context, level, pos, state, state.setValue(CampfireBlock.LIT, false));
        }
        // Shovel: flatten dirt into a path.
        if (context.getClickedFace() != Direction.DOWN && level.getBlockState(pos.above()).isAir()) {
            final BlockState changed = state.getToolModifiedState(context, ItemAbilities.SHOVEL_FLATTEN, false);
            if (changed != null) {
                level.playSound(player, pos, SoundEvents.SHOVEL_FLATTEN, SoundSource.BLOCKS, 1f, 1f);
                return change(context, level, pos, state, changed);
            }
        }
        return InteractionResult.PASS;
    }

    private static InteractionResult change(final UseOnContext context, final Level level,
            final BlockPos pos, final BlockState from, final BlockState to) {
        // The player may be null; the block still changes on the server, but no tool wear is
        // taken.
        final Player player = context.getPlayer();
        if (!level.isClientSide) {
            level.setBlock(pos, to, Block.UPDATE_ALL_IMMEDIATE);
            level.gameEvent(GameEvent.BLOCK_CHANGE, pos, GameEvent.Context.of(player, to));
            if (player != null) {
                context.getItemInHand().hurtAndBreak(1, player, LivingEntity.getSlotForHand(context.getHand()));
            }
        }
        // Returns SUCCESS on the client so the hand swings, and CONSUME on the server.
        return InteractionResult.sidedSuccess(level.isClientSide);
    }
}

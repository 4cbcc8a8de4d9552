package dev.zendera.quintessence.magic.forge;

import dev.zendera.quintessence.api.FxKind;
import dev.zendera.quintessence.network.Fx;
import dev.zendera.quintessence.registry.QItems;

import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.ContainerLevelAccess;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.AnvilBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.LevelEvent;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

/**
 * The <strong>reinforced anvil</strong> — an upgraded anvil with three wear states, a separate
 * menu that wears less than a vanilla anvil, and the {@link Crushing} station: a manasteel hammer
 * crushes one refinable item lying on the anvil (or held in the other hand) into its product.
 */
public class ReinforcedAnvilBlock extends AnvilBlock {
    /**
     * Wear runs 0 (new) to 2 (last state before breaking).
     */
    public static final IntegerProperty DAMAGE = IntegerProperty.create("damage", 0, 2);

    public ReinforcedAnvilBlock(final BlockBehaviour.Properties properties) {
        super(properties);
        // Set after super so the state AnvilBlock registered keeps its facing and only gains
        // DAMAGE at 0.
        this.registerDefaultState(this.defaultBlockState().setValue(DAMAGE, 0));
    }

    @Override
    protected void createBlockStateDefinition(final StateDefinition.Builder<Block, BlockState> builder) {
        super.createBlockStateDefinition(builder);
        // Added on top of the parent's properties, so FACING still exists.
        builder.add(DAMAGE);
    }

    @Override
    protected MenuProvider getMenuProvider(final BlockState state, final Level level, final BlockPos pos) {
        // The access is bound to this block's position, so the menu's block check and wear act on
        // this anvil.
        return new SimpleMenuProvider((id, inv, player) -> new ReinforcedAnvilMenu(id, inv, ContainerLevelAccess.create(level, pos)),
                Component.translatable("block.quintessence.reinforced_anvil"));
    }

    // a hammer crushes; if nothing gets crushed the anvil falls back to its usual interaction
    @Override
    protected ItemInteractionResult useItemOn(final ItemStack stack, final BlockState state, final Level level,
            final BlockPos pos, final Player player, final InteractionHand hand, final BlockHitResult hit) {
        // Any other item gets the plain anvil interaction.
        if (!stack.is(QItems.MANASTEEL_HAMMER.get())) {
            return ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION;
        }
        // Crushing runs only on the server. The client answers SUCCESS so the swing shows. A
        // failed crush falls back to the normal anvil use.
        if (level instanceof final ServerLevel server) {
            return crush(server, pos, player, hand)
                    ? ItemInteractionResult.CONSUME
                    : ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION;
        }
        return ItemInteractionResult.SUCCESS;
    }

    /**
     * The crushing pass: a {@link Crushing}-able item on the anvil — found lying on its top face
     * or in the player's other hand — is consumed for its product, and one swing of the hammer
     * costs it a point. Returns whether anything was crushed.
     */
    public static boolean crush(final ServerLevel level, final BlockPos pos, final Player player, final InteractionHand hand) {
        // The centre of the anvil's top face, where drops and effects appear.
        final Vec3 top = Vec3.atBottomCenterOf(pos.above());
        ItemStack source = ItemStack.EMPTY;
        ItemEntity lying = null;
        Optional<Crushing> recipe = Optional.empty();
        // One block above the anvil, grown 0.1 sideways and 0.4 vertically to catch items resting
        // or bouncing there. The first matching entity wins and the rest are left alone.
        for (final ItemEntity e : level.getEntitiesOfClass(ItemEntity.class, new AABB(pos.above()).inflate(0.1, 0.4, 0.1))) {
            recipe = Crushing.find(level, e.getItem());
            if (recipe.isPresent()) {
                lying = e;
                source = e.getItem();
                break;
            }
        }
        if (recipe.isEmpty()) {   // otherwise take it from the player's other hand
            // The other hand is whichever hand is not holding the hammer.
            final ItemStack off = player.getItemInHand(hand == InteractionHand.MAIN_HAND ? InteractionHand.OFF_HAND : InteractionHand.MAIN_HAND);
            recipe = Crushing.find(level, off);
            source = off;
        }
        if (recipe.isEmpty()) return false;

        final Crushing c = recipe.get();
        // Exactly one item is used per swing, however large the stack.
        source.shrink(1);
        // A lying entity whose stack has run out is removed.
        if (lying != null && source.isEmpty()) lying.discard();
        // Copied so growing the output never touches the recipe's stored result.
        final ItemStack out = c.result().copy();
        // With bonus 2, nextInt(3) gives 0, 1 or 2 extra, so a result of 1 drops 1 to 3. The guard
        // keeps nextInt away from a bound of 1 or less.
        out.grow(c.bonus() > 0 ? level.random.nextInt(c.bonus() + 1) : 0);     // 0..bonus extra
        final ItemEntity drop = new ItemEntity(level, top.x, top.y + 0.1, top.z, out);
        // A small upward pop so the drop clears the anvil.
        drop.setDeltaMovement(0, 0.15, 0);
        level.addFreshEntity(drop);

        // The hammer loses one point in whichever hand swung it.
        player.getItemInHand(hand).hurtAndBreak(1, player,
                hand == InteractionHand.MAIN_HAND ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND);
        level.playSound(null, pos, SoundEvents.ANVIL_PLACE, SoundSource.BLOCKS, 0.5f, 1.6f);
        Fx.play(level, FxKind.BURST,
                top.add(0, 0.1, 0), 0x6A4C93, 0.5f);
        return true;
    }

    /** A vanilla-style wear roll at {@link ReinforcedAnvilMenu#BREAK_CHANCE}; fully worn, the anvil breaks. */
    public static void wear(final Level level, final BlockPos pos, final Player player) {
        final BlockState state = level.getBlockState(pos);
        if (!(state.getBlock() instanceof ReinforcedAnvilBlock) || player.hasInfiniteMaterials()) return;
        // Continues only on a roll below BREAK_CHANCE, so 0.06 gives a 6% chance per call.
        // Creative players never wear it.
        if (player.getRandom().nextFloat() >= ReinforcedAnvilMenu.BREAK_CHANCE) return;
        final int damage = state.getValue(DAMAGE);
        // Already at the last state, so this wear destroys the anvil.
        if (damage >= 2) {
            level.removeBlock(pos, false);
            level.levelEvent(LevelEvent.SOUND_ANVIL_BROKEN, pos, 0);
        } else {
            // Flag 2 sends the change to clients without neighbour updates.
            level.setBlock(pos, state.setValue(DAMAGE, damage + 1), 2);
        }
    }
}

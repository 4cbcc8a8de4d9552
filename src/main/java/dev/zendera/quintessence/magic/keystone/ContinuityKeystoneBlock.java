package dev.zendera.quintessence.magic.keystone;

import com.mojang.serialization.MapCodec;

import dev.zendera.quintessence.core.QConfig;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.phys.BlockHitResult;
import net.neoforged.neoforge.common.util.FakePlayer;

/**
 * The Continuity Keystone. Wakes on placement, and keeps its chunk forced
 * until broken (see {@link Keystones}). The cap is per player, with a server-wide
 * ceiling over it.
 *
 * <p>A plain block with no block entity: the state only carries an "on" bit, the
 * owners live in the {@link Keystones} register.
 */
public class ContinuityKeystoneBlock extends Block {

    public static final MapCodec<ContinuityKeystoneBlock> CODEC = simpleCodec(ContinuityKeystoneBlock::new);
    /** Set once the keystone has been registered and holds its chunk. */
    public static final BooleanProperty ACTIVE = BooleanProperty.create("active");

    public ContinuityKeystoneBlock(BlockBehaviour.Properties properties) {
        super(properties);
        registerDefaultState(stateDefinition.any().setValue(ACTIVE, false));
    }

    @Override
    protected MapCodec<? extends Block> codec() {
        return CODEC;
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(ACTIVE);
    }

    @Override
    public void setPlacedBy(Level level, BlockPos pos, BlockState state, LivingEntity placer, ItemStack stack) {
        super.setPlacedBy(level, pos, state, placer, stack);
        // Only a real server-side player can own a keystone. Placement by a fake player or on the
        // client leaves the block inactive until a player right-clicks it.
        if (level instanceof ServerLevel server && placer instanceof ServerPlayer player
                && !(placer instanceof FakePlayer)) {
            wake(server, pos, state, player);
        }
    }

    /**
     * Right-click wakes an inactive keystone; on an active one it shows the quota
     * (or that the keystone belongs to someone else).
     */
    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos,
                                               Player player, BlockHitResult hit) {
        // The client answers SUCCESS so the hand swings at once; the server decides what actually
        // happens.
        if (level.isClientSide) {
            return InteractionResult.SUCCESS;
        }
        if (!(level instanceof ServerLevel server) || !(player instanceof ServerPlayer sp)
                || player instanceof FakePlayer) {
            return InteractionResult.PASS;
        }
        Keystones register = Keystones.get(server.getServer());
        // An inactive keystone gets a fresh activation attempt on every right-click, whether it
        // was refused before or placed by a fake player.
        if (!state.getValue(ACTIVE)) {
            wake(server, pos, state, sp);
            return InteractionResult.CONSUME;
        }
        int max = QConfig.get(QConfig.KEYSTONE_MAX);
        // Owner, position and dimension must all match, so a keystone at the same coordinates in
        // another dimension is not counted as the player's.
        boolean mine = register.entries().stream().anyMatch(e -> e.owner().equals(sp.getUUID())
                && e.pos().pos().equals(pos) && e.pos().dimension().equals(server.dimension()));
        if (mine) {
            sp.displayClientMessage(Component.translatable("quintessence.keystone.mine",
                    register.count(sp.getUUID()), max), true);
        } else {
            sp.displayClientMessage(Component.translatable("quintessence.keystone.other"), true);
        }
        return InteractionResult.CONSUME;
    }

    /** Registers the keystone and reports the outcome to the player; a refused keystone stays inactive. */
    static void wake(ServerLevel level, BlockPos pos, BlockState state, ServerPlayer player) {
        Keystones register = Keystones.get(level.getServer());
        int max = QConfig.get(QConfig.KEYSTONE_MAX);
        // activate answers OK for a spot that is already registered, so waking an active keystone
        // only repeats the message.
        switch (register.activate(level, pos, player.getUUID())) {
            case OK -> {
                if (!state.getValue(ACTIVE)) {
                    level.setBlock(pos, state.setValue(ACTIVE, true), Block.UPDATE_ALL);
                }
                player.displayClientMessage(Component.translatable("quintessence.keystone.active",
                        register.count(player.getUUID()), max), true);
            }
            // PLAYER_LIMIT only comes with owned >= max; the owned count can exceed max after the
            // cap is lowered, so the count placeholder takes the real count.
            case PLAYER_LIMIT -> player.displayClientMessage(
                    Component.translatable("quintessence.keystone.limit", max, register.count(player.getUUID())), true);
            case GLOBAL_LIMIT -> player.displayClientMessage(
                    Component.translatable("quintessence.keystone.global_limit"), true);
            case OFF -> player.displayClientMessage(Component.translatable("quintessence.keystone.off"), true);
        }
    }

    /** When the block is replaced by another one, release its entry and chunk. */
    @Override
    protected void onRemove(BlockState state, Level level, BlockPos pos, BlockState next, boolean moved) {
        // The same block with only ACTIVE changed, as set by wake or reconcile, must not release
        // the entry that was just registered.
        if (!state.is(next.getBlock()) && level instanceof ServerLevel server) {
            Keystones.get(server.getServer()).release(server, pos);
        }
        super.onRemove(state, level, pos, next, moved);
    }

    @Override
    public void animateTick(BlockState state, Level level, BlockPos pos, RandomSource random) {
        // About one call in six spawns a particle, and only while active. It appears on a 0.7
        // radius circle around the block centre, within 0.4 above or below the centre.
        if (!state.getValue(ACTIVE) || random.nextInt(6) != 0) {
            return;
        }
        double angle = random.nextDouble() * Math.PI * 2;
        level.addParticle(random.nextBoolean() ? ParticleTypes.END_ROD : ParticleTypes.ENCHANT,
                pos.getX() + 0.5 + Math.cos(angle) * 0.7,
                pos.getY() + 0.5 + (random.nextDouble() - 0.5) * 0.8,
                pos.getZ() + 0.5 + Math.sin(angle) * 0.7,
                0, 0.01, 0);
    }
}

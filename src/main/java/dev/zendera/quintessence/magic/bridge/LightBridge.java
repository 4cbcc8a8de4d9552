package dev.zendera.quintessence.magic.bridge;

import dev.zendera.quintessence.compat.Claims;
import dev.zendera.quintessence.core.QConfig;
import dev.zendera.quintessence.magic.ManaCost;
import dev.zendera.quintessence.magic.hex.Hexes;
import dev.zendera.quintessence.magic.spells.Casting;
import dev.zendera.quintessence.magic.spells.SpellForms;
import dev.zendera.quintessence.registry.QBlocks;

import java.util.ArrayDeque;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;

/// The conjured light bridge. Each cast lays up to two blocks (the one
/// underfoot and the one ahead). The bridge cells are tracked per caster so
/// they can be cleared and so the per-caster cap can evict the oldest cell
/// before a new one is laid.
public final class LightBridge {
    private LightBridge() {}

    private record Cell(ResourceKey<Level> dimension, BlockPos pos) {}

    /**
     * Cells for each caster are kept in the order they were laid, oldest first, so the cap evicts
     * from the head. They live in memory only and are dropped by clear, on logout, on dimension
     * change, on death and when the server stops.
     */
    private static final Map<UUID, ArrayDeque<Cell>> LIVE = new HashMap<>();

    /// Whether the bridge may be conjured from here: only the hex
    /// suppression rule. Mana and claim checks happen per cell in [#cast].
    public static Casting.Failure check(SpellForms.Context c) {
        return Hexes.weighed(c.caster()) ? Casting.Failure.HEXED : Casting.Failure.NONE;
    }

    /// Conjures under the caster's feet and one block ahead at their current
    /// facing. A cell that does not fit is skipped for free; the mana is paid
    /// per cell as it appears, and running out of mana stops the cast.
    public static void cast(SpellForms.Context c) {
        ServerPlayer p = c.caster();
        ServerLevel level = p.serverLevel();

        // Half a block below the feet lands in the block being stood on, because containing floors
        // each coordinate. At Y 64.0 this gives block Y 63.
        BlockPos under = BlockPos.containing(p.getX(), p.getY() - 0.5, p.getZ());
        Direction ahead = p.getDirection();

        // The underfoot cell comes first. If mana runs out there, the cell ahead is neither laid
        // nor paid for.
        for (BlockPos pos : new BlockPos[]{under, under.relative(ahead)}) {
            if (!lay(p, level, pos)) return;
        }
    }

    /// Whether `p` could conjure a bridge cell at `pos` right now: state,
    /// claims, and build permission.
    static boolean fits(ServerPlayer p, ServerLevel level, BlockPos pos) {
        if (!level.isInWorldBounds(pos) || !level.isLoaded(pos)) return false;
        if (!level.getBlockState(pos).isAir()) return false;
        if (Claims.claimed(level, pos)) return false;
        return p.mayInteract(level, pos);
    }

    /// Paying, registering with the per-caster cap, and placing one cell.
    /// False when the caster's mana ran dry, in which case the cast is
    /// already cancelled.
    private static boolean lay(ServerPlayer p, ServerLevel level, BlockPos pos) {
        // Returning true skips an unfit cell without charging mana and lets the loop go on to the
        // next cell.
        if (!fits(p, level, pos)) return true;
        if (!ManaCost.pay(p, (float) QConfig.get(QConfig.LIGHT_BRIDGE_MANA))) {
            p.displayClientMessage(Component.translatable("quintessence.lightbridge.no_mana"), true);
            Casting.cancel(p);
            return false;
        }

        ArrayDeque<Cell> live = LIVE.computeIfAbsent(p.getUUID(), k -> new ArrayDeque<>());
        // Drop cells from other dimensions and cells that are no longer bridge blocks.
        live.removeIf(cell -> !cell.dimension().equals(level.dimension()) || !isBridge(level, cell.pos()));
        int max = QConfig.get(QConfig.LIGHT_BRIDGE_MAX);
        // This evicts until one slot is free, so after the add the caster holds at most max cells.
        // With max 8 and 8 tracked, the oldest one fades.
        while (live.size() >= max) {
            Cell oldest = live.pollFirst();
            // An evicted cell whose block is no longer the bridge is only forgotten.
            if (isBridge(level, oldest.pos())) {
                LightBridgeBlock.fade(level, oldest.pos());
            }
        }

        // Flag 3 updates neighbours and sends the change to clients.
        level.setBlock(pos, QBlocks.LIGHT_BRIDGE.get().defaultBlockState(), 3);
        // The position is stored immutably so that later changes to a mutable pos cannot move a
        // tracked cell.
        live.addLast(new Cell(level.dimension(), pos.immutable()));
        level.playSound(null, pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5,
                SoundEvents.AMETHYST_BLOCK_CHIME, SoundSource.PLAYERS, 0.35F, 1.6F);
        return true;
    }

    private static boolean isBridge(Level level, BlockPos pos) {
        // Only loaded positions are examined; a cell in an unloaded chunk counts as not a bridge.
        return level.isLoaded(pos) && level.getBlockState(pos).is((Block) QBlocks.LIGHT_BRIDGE.get());
    }

    /// Number of the caster's tracked cells that are still bridge blocks.
    public static int live(MinecraftServer server, UUID caster) {
        ArrayDeque<Cell> cells = LIVE.get(caster);
        if (cells == null) return 0;
        int n = 0;
        for (Cell cell : cells) {
            // A cell whose dimension has no level on this server is not counted.
            ServerLevel level = server.getLevel(cell.dimension());
            if (level != null && LightBridge.isBridge(level, cell.pos())) n++;
        }
        return n;
    }

    /// Removes all of the caster's tracked bridge blocks now and forgets them.
    public static void clear(MinecraftServer server, UUID caster) {
        // The entry is removed before the blocks are, so the caster is forgotten even when none of
        // their blocks remain.
        ArrayDeque<Cell> cells = LIVE.remove(caster);
        if (cells == null) return;
        for (Cell cell : cells) {
            ServerLevel level = server.getLevel(cell.dimension());
            if (level != null && isBridge(level, cell.pos())) {
                level.removeBlock(cell.pos(), false);
            }
        }
    }

    @SubscribeEvent
    public static void onLogout(PlayerEvent.PlayerLoggedOutEvent e) {
        if (e.getEntity() instanceof ServerPlayer p) clear(p.server, p.getUUID());
    }

    @SubscribeEvent
    public static void onDimension(PlayerEvent.PlayerChangedDimensionEvent e) {
        if (e.getEntity() instanceof ServerPlayer p) clear(p.server, p.getUUID());
    }

    @SubscribeEvent
    public static void onDeath(LivingDeathEvent e) {
        if (e.getEntity() instanceof ServerPlayer p) clear(p.server, p.getUUID());
    }

    @SubscribeEvent
    public static void onStopped(ServerStoppedEvent e) {
        // The levels are gone by now, so cells are only forgotten here, not removed as blocks.
        LIVE.clear();
    }
}

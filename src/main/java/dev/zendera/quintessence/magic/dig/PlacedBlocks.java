package dev.zendera.quintessence.magic.dig;

import com.mojang.serialization.Codec;

import dev.zendera.quintessence.core.QConfig;
import dev.zendera.quintessence.registry.QAttachments;

import it.unimi.dsi.fastutil.ints.IntOpenHashSet;

import java.util.stream.IntStream;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.level.BlockEvent;

/**
 * Per-chunk memory of blocks placed by players.
 *
 * An {@code IntOpenHashSet} chunk attachment. Each entry packs the chunk-local position
 * of a placement into a single {@code int}.
 */
public final class PlacedBlocks {

    /** Stored as a stream of packed ints. */
    public static final Codec<PlacedBlocks> CODEC = Codec.INT_STREAM
            .xmap(s -> new PlacedBlocks(new IntOpenHashSet(s.toArray())),
                  p -> IntStream.of(p.set.toIntArray()));

    private final IntOpenHashSet set;

    public PlacedBlocks() {
        this(new IntOpenHashSet());
    }

    private PlacedBlocks(IntOpenHashSet set) {
        this.set = set;
    }

    public boolean isEmpty() {
        return set.isEmpty();
    }

    public int size() {
        return set.size();
    }

    // region static positions

    /**
     * Packs a local pos as {@code relY(relative to minHeight) << 8 | x_in_chunk << 4 | z_in_chunk}.
     * x and z take the low 4 bits each; the height above the world's minimum fills the bits above.
     */
    public static int pack(int minHeight, BlockPos pos) {
        // x and z are masked to 0..15, so the value is only unique within one chunk, which is why
        // each chunk keeps its own set. Example: minHeight -64, pos (17, 70, -3) gives (134 << 8)
        // | (1 << 4) | 13 = 34333.
        return ((pos.getY() - minHeight) << 8) | ((pos.getX() & 15) << 4) | (pos.getZ() & 15);
    }

    public boolean has(int minHeight, BlockPos pos) {
        return set.contains(pack(minHeight, pos));
    }

    public void add(int minHeight, BlockPos pos) {
        set.add(pack(minHeight, pos));
    }

    public void remove(int minHeight, BlockPos pos) {
        set.remove(pack(minHeight, pos));
    }

    // endregion

    // region world accessors

    public static boolean was(Level level, BlockPos pos) {
        // An unloaded chunk reads as "not placed", so a lookup never loads a chunk.
        if (!level.isLoaded(pos)) {
            return false;
        }
        ChunkAccess chunk = level.getChunk(pos);
        // hasData is tested first because getData would attach a new empty set to a chunk that has
        // none.
        return chunk.hasData(QAttachments.PLACED_BLOCKS.get())
                && chunk.getData(QAttachments.PLACED_BLOCKS.get())
                        .has(level.getMinBuildHeight(), pos);
    }

    public static void mark(Level level, BlockPos pos) {
        ChunkAccess chunk = level.getChunk(pos);
        chunk.getData(QAttachments.PLACED_BLOCKS.get())
                .add(level.getMinBuildHeight(), pos);
        // Marks the chunk dirty so the new entry is written on the next save.
        chunk.setUnsaved(true);
    }

    public static void forget(Level level, BlockPos pos) {
        if (!level.isLoaded(pos)) {
            return;
        }
        ChunkAccess chunk = level.getChunk(pos);
        if (!chunk.hasData(QAttachments.PLACED_BLOCKS.get())) {
            return;
        }
        PlacedBlocks p = chunk.getData(QAttachments.PLACED_BLOCKS.get());
        // The chunk is marked dirty only when an entry was actually removed, so breaking natural
        // blocks causes no extra saves.
        if (!p.has(level.getMinBuildHeight(), pos)) {
            return;
        }
        p.remove(level.getMinBuildHeight(), pos);
        chunk.setUnsaved(true);
    }

    // endregion

    // region events

    @SubscribeEvent
    public static void onPlace(BlockEvent.EntityPlaceEvent e) {
        if (!(e.getLevel() instanceof ServerLevel level)) {
            return;
        }
        // Only player placements are recorded, and only while the config switch is on. Forgetting
        // on break runs whatever the switch says.
        if (!(e.getEntity() instanceof Player) || !QConfig.get(QConfig.DIG_TRACK_PLACED)) {
            return;
        }
        mark(level, e.getPos());
    }

    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onBreak(BlockEvent.BreakEvent e) {
        if (!(e.getLevel() instanceof ServerLevel level)) {
            return;
        }
        forget(level, e.getPos());
    }

    // endregion
}

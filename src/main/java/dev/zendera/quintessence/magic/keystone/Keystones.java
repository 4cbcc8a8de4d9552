/*
 * Keeps one saved register of keystones for the whole server in the overworld's data storage:
 * entries pairing an owner with a global position, and the chunk corners the register itself
 * forced. activate asks KeystoneRule for a verdict and, only on OK, records the entry and forces
 * its chunk; release drops the entry and unforces the chunk once no entry is left in it. reconcile
 * walks both lists to correct whatever disagrees with the world. Chunks that were already forced
 * by something else are left out of the forced list, so the register never unforces them.
 */
package dev.zendera.quintessence.magic.keystone;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import dev.zendera.quintessence.core.QConfig;
import dev.zendera.quintessence.core.Quintessence;
import dev.zendera.quintessence.registry.QBlocks;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.GlobalPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.UUIDUtil;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtOps;
import net.minecraft.nbt.Tag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.saveddata.SavedData;

/**
 * The register of every Continuity Keystone on the server, kept in overworld saved
 * data, along with the chunks it forced. Reconciles with the world (see {@link #reconcile}).
 */
public final class Keystones extends SavedData {

    private static final String NAME = "quintessence_keystones";

    public record Entry(UUID owner, GlobalPos pos) {
        /**
         * The field names "owner" and "pos" are the NBT keys in saved worlds, so renaming them
         * stops older saves from loading their entries.
         */
        static final Codec<Entry> CODEC = RecordCodecBuilder.create(instance -> instance.group(
                UUIDUtil.CODEC.fieldOf("owner").forGetter(Entry::owner),
                GlobalPos.CODEC.fieldOf("pos").forGetter(Entry::pos)
        ).apply(instance, Entry::new));
    }

    private static final Codec<List<Entry>> ENTRIES = Entry.CODEC.listOf();
    private static final Codec<List<GlobalPos>> CHUNKS = GlobalPos.CODEC.listOf();

    private final List<Entry> entries = new ArrayList<>();
    /** Chunks this register forced, each a corner position; unforced again once no keystone is left in them. */
    private final List<GlobalPos> forced = new ArrayList<>();

    /**
     * Always goes through the overworld's storage, so every dimension shares this one instance;
     * the first call either loads the saved data under NAME or starts an empty register.
     */
    public static Keystones get(MinecraftServer server) {
        return server.overworld().getDataStorage()
                .computeIfAbsent(new SavedData.Factory<>(Keystones::new, Keystones::load, null), NAME);
    }

    public static Keystones load(CompoundTag tag, HolderLookup.Provider registries) {
        Keystones state = new Keystones();
        // A missing "entries" or "forced" key returns from read at once, leaving that list empty.
        read(ENTRIES, tag.get("entries"), state.entries);
        read(CHUNKS, tag.get("forced"), state.forced);
        return state;
    }

    private static <T> void read(Codec<List<T>> codec, Tag data, List<T> into) {
        if (data == null) {
            return;
        }
        // On a parse error the message is logged, and whatever partial result the codec still
        // yields is added; if there is none, the list stays empty.
        codec.parse(NbtOps.INSTANCE, data)
                .resultOrPartial(e -> Quintessence.LOG.warn(
                        "Quintessence: could not read the keystones ({}), starting without them", e))
                .ifPresent(into::addAll);
    }

    @Override
    public CompoundTag save(CompoundTag tag, HolderLookup.Provider registries) {
        // If an encode fails, the error is logged and the key is left out of the tag, so the next
        // load starts that list empty.
        ENTRIES.encodeStart(NbtOps.INSTANCE, entries)
                .resultOrPartial(e -> Quintessence.LOG.error("Quintessence: could not save the keystones: {}", e))
                .ifPresent(data -> tag.put("entries", data));
        CHUNKS.encodeStart(NbtOps.INSTANCE, forced)
                .resultOrPartial(e -> Quintessence.LOG.error("Quintessence: could not save the keystone chunks: {}", e))
                .ifPresent(data -> tag.put("forced", data));
        return tag;
    }

    // ---------------------------------------------------------- queries

    public int count(UUID owner) {
        // A linear scan of all entries, so its cost grows with the size of the register.
        return (int) entries.stream().filter(e -> e.owner().equals(owner)).count();
    }

    public int total() {
        return entries.size();
    }

    public boolean has(ServerLevel level, BlockPos pos) {
        GlobalPos at = GlobalPos.of(level.dimension(), pos);
        return entries.stream().anyMatch(e -> e.pos().equals(at));
    }

    public List<Entry> entries() {
        // Returns an immutable copy, so callers cannot change the register through it.
        return List.copyOf(entries);
    }

    /** The chunks this register forced, as corner positions. */
    public List<GlobalPos> forcedChunks() {
        return List.copyOf(forced);
    }

    // ---------------------------------------------------------- activation

    private static GlobalPos chunkCorner(ServerLevel level, BlockPos pos) {
        // The corner is the chunk's minimum X and Z at Y 0, for example block (35, 64, -3) → chunk
        // (2, -1) → corner (32, 0, -16).
        return GlobalPos.of(level.dimension(), new ChunkPos(pos).getWorldPosition());
    }

    private boolean anyIn(GlobalPos corner) {
        // Recomputes each entry's corner the same way chunkCorner does, so the result matches
        // entries stored in the forced list.
        return entries.stream().anyMatch(e -> e.pos().dimension().equals(corner.dimension())
                && new ChunkPos(e.pos().pos()).getWorldPosition().equals(corner.pos()));
    }

    /**
     * Try to activate: a keystone already in this spot is just "OK"; otherwise the quota
     * decides, and when the answer is yes the chunk gets forced.
     */
    public KeystoneRule.Verdict activate(ServerLevel level, BlockPos pos, UUID owner) {
        // A spot that is already registered answers OK without consulting the quota, so waking it
        // again does not count against the owner.
        if (has(level, pos)) {
            return KeystoneRule.Verdict.OK;
        }
        // The player cap is checked before the global cap, for example owned 3 with max 3 gives
        // PLAYER_LIMIT even when the server total is under its ceiling.
        KeystoneRule.Verdict verdict = KeystoneRule.check(count(owner),
                QConfig.get(QConfig.KEYSTONE_MAX), total(), QConfig.get(QConfig.KEYSTONE_GLOBAL_CAP));
        if (verdict != KeystoneRule.Verdict.OK) {
            return verdict;
        }
        entries.add(new Entry(owner, GlobalPos.of(level.dimension(), pos)));
        force(level, pos);
        setDirty();
        return verdict;
    }

    public void release(ServerLevel level, BlockPos pos) {
        GlobalPos at = GlobalPos.of(level.dimension(), pos);
        // removeIf drops every entry at this position; when nothing matched (a keystone that never
        // activated), nothing is unforced or marked dirty.
        if (!entries.removeIf(e -> e.pos().equals(at))) {
            return;
        }
        // Runs after the removal so that anyIn no longer sees the entry just removed.
        unforceIfUnused(level, pos);
        setDirty();
    }

    private void force(ServerLevel level, BlockPos pos) {
        GlobalPos corner = chunkCorner(level, pos);
        ChunkPos cp = new ChunkPos(pos);
        if (forced.contains(corner)) {
            // Already tracked by the register; only restore the game's forced flag if it is missing.
            if (!level.getForcedChunks().contains(cp.toLong())) {
                level.setChunkForced(cp.x, cp.z, true);
            }
            return;
        }
        // The chunk is already forced by the game but not tracked here, so it is not added; later
        // unforcing cannot then release a chunk held by someone else.
        if (level.getForcedChunks().contains(cp.toLong())) {
            return; // forced by something else; don't count it, don't unforce it
        }
        level.setChunkForced(cp.x, cp.z, true);
        forced.add(corner);
    }

    private void unforceIfUnused(ServerLevel level, BlockPos pos) {
        GlobalPos corner = chunkCorner(level, pos);
        // Another keystone in the same chunk keeps the chunk forced.
        if (anyIn(corner)) {
            return;
        }
        // Only chunks the register itself forced get unforced.
        if (forced.remove(corner)) {
            ChunkPos cp = new ChunkPos(pos);
            level.setChunkForced(cp.x, cp.z, false);
        }
    }

    // ---------------------------------------------------------- reconciliation

    /**
     * Make the world agree with the register and the register with the world. Returns the
     * number of corrections made (0 in a consistent world).
     */
    public int reconcile(MinecraftServer server) {
        int changes = 0;
        // Iterates over a copy, because entries are removed from the live list inside the loop.
        for (Entry entry : List.copyOf(entries)) {
            ServerLevel level = server.getLevel(entry.pos().dimension());
            if (level == null) {
                entries.remove(entry);
                changes++;
                continue;
            }
            BlockState state = level.getBlockState(entry.pos().pos());
            // An entry whose block is gone is dropped, and its chunk is released when no other
            // entry is left in it.
            if (!state.is(QBlocks.CONTINUITY_KEYSTONE.get())) {
                entries.remove(entry);
                unforceIfUnused(level, entry.pos().pos());
                changes++;
                continue;
            }
            // A registered keystone whose block bit is off gets ACTIVE set back, so its particles
            // show again.
            if (!state.getValue(ContinuityKeystoneBlock.ACTIVE)) {
                level.setBlock(entry.pos().pos(),
                        state.setValue(ContinuityKeystoneBlock.ACTIVE, true), Block.UPDATE_ALL);
                changes++;
            }
            ChunkPos cp = new ChunkPos(entry.pos().pos());
            // When the chunk is neither forced nor tracked, force both forces and tracks it; when
            // it is tracked but the game's flag is lost, the else branch forces it again without
            // adding a second corner.
            if (!level.getForcedChunks().contains(cp.toLong()) && !forced.contains(chunkCorner(level, entry.pos().pos()))) {
                force(level, entry.pos().pos());
                changes++;
            } else if (!level.getForcedChunks().contains(cp.toLong())) {
                // Tracked by the register but no longer forced in the world: force it again.
                level.setChunkForced(cp.x, cp.z, true);
                changes++;
            }
        }
        // Runs after the entry pass, so corners left empty by entries removed above are unforced
        // here; a corner whose dimension is gone is only dropped from the list.
        for (GlobalPos corner : List.copyOf(forced)) {
            ServerLevel level = server.getLevel(corner.dimension());
            if (level == null) {
                forced.remove(corner);
                changes++;
                continue;
            }
            if (!anyIn(corner)) {
                ChunkPos cp = new ChunkPos(corner.pos());
                level.setChunkForced(cp.x, cp.z, false);
                forced.remove(corner);
                changes++;
            }
        }
        // setDirty is only called when something changed, so a consistent sweep does not mark the
        // data for saving.
        if (changes > 0) {
            setDirty();
        }
        // The startup handler logs this count, while the periodic sweep ignores it.
        return changes;
    }
}

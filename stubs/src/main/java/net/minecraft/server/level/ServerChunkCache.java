// Stand-in for Minecraft's ServerChunkCache: plain, written from this mod's calls.
package net.minecraft.server.level;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.levelgen.RandomState;

public class ServerChunkCache {
    private final ServerLevel level;
    private final ChunkGenerator generator = new ChunkGenerator();
    private final RandomState randomState = new RandomState();
    private final Map<Long, Integer> tickets = new HashMap<>();

    public ServerChunkCache(ServerLevel level) {
        this.level = level;
    }

    public LevelChunk getChunkNow(int x, int z) {
        return level.getChunk(x, z);
    }

    public LevelChunk getChunk(int x, int z, boolean load) {
        return load ? level.getChunk(x, z) : level.getChunkIfLoaded(x, z);
    }

    public boolean hasChunk(int x, int z) {
        // Always true here; the game reports only chunks that are loaded.
        return true;
    }

    public ChunkGenerator getGenerator() {
        return generator;
    }

    public RandomState randomState() {
        return randomState;
    }

    public <T> void addRegionTicket(TicketType<T> type, ChunkPos pos, int radius, T value) {
        // Type, radius and value are ignored here; only a count per chunk is kept.
        tickets.merge(pos.toLong(), 1, Integer::sum);
    }

    public <T> void removeRegionTicket(TicketType<T> type, ChunkPos pos, int radius, T value) {
        tickets.computeIfPresent(pos.toLong(), (k, n) -> n > 1 ? n - 1 : null);
    }

    /** Stand-in hook: how many region tickets hold this chunk. */
    public int ticketCount(ChunkPos pos) {
        return tickets.getOrDefault(pos.toLong(), 0);
    }

    public ServerLevel getLevel() {
        return level;
    }
}

// Stand-in for FTB Chunks' FTBChunksAPI: plain, written from this mod's calls.
package dev.ftb.mods.ftbchunks.api;

import dev.ftb.mods.ftblibrary.math.ChunkDimPos;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/** Claims by chunk, set by a test with getManager().claim/unclaim. */
public final class FTBChunksAPI {
    private static final API INSTANCE = new API();

    private FTBChunksAPI() {}

    public static API api() {
        return INSTANCE;
    }

    public static final class API {
        private final ClaimedChunkManager manager = new ClaimedChunkManager();

        public boolean isManagerLoaded() {
            // Always true in this stub, whereas FTB Chunks reports false until the server's claim
            // manager has loaded.
            return true;
        }

        public ClaimedChunkManager getManager() {
            return manager;
        }
    }

    public record ClaimedChunk(ChunkDimPos pos, UUID owner) {}

    public static final class ClaimedChunkManager {
        private final Map<ChunkDimPos, ClaimedChunk> claims = new HashMap<>();

        public ClaimedChunk getChunk(ChunkDimPos pos) {
            return claims.get(pos);
        }

        public ClaimedChunk claim(ChunkDimPos pos, UUID owner) {
            ClaimedChunk chunk = new ClaimedChunk(pos, owner);
            claims.put(pos, chunk);
            return chunk;
        }

        public void unclaim(ChunkDimPos pos) {
            claims.remove(pos);
        }
    }
}

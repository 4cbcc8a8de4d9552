// Stand-in for NeoForge's IPayloadContext: plain, written from this mod's calls.
package net.neoforged.neoforge.network.handling;

import java.util.concurrent.CompletableFuture;
import net.minecraft.world.entity.player.Player;

public interface IPayloadContext {
    /** The receiving side's player: the server's player for a serverbound payload, the client's for a clientbound one. */
    Player player();

    CompletableFuture<Void> enqueueWork(Runnable task);
}

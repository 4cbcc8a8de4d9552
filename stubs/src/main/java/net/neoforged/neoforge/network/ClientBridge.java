// Stand-in for NeoForge's connection between the client and server of one JVM (ClientBridge): plain, written from this mod's calls.
package net.neoforged.neoforge.network;

import io.netty.buffer.Unpooled;
import java.util.concurrent.CompletableFuture;
import net.minecraft.client.Minecraft;
import net.minecraft.core.RegistryAccess;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.handling.IPayloadHandler;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;
import net.neoforged.neoforge.server.ServerLifecycleHooks;

/**
 * Client and server live in one JVM as separate objects. A payload crossing over is encoded with its
 * StreamCodec into a netty buffer, decoded again and handed to the handler of the other side.
 */
public final class ClientBridge {
    /** Set by the loader (or a test) once a client world exists; until then client-bound data is dropped. */
    public static boolean clientRunning;

    private ClientBridge() {
    }

    public static Player clientPlayer() {
        return clientRunning ? Minecraft.getInstance().player : null;
    }

    /** The server's player object for the player of the local client, if both exist. */
    public static ServerPlayer serverPlayerOfClient() {
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        Player client = clientPlayer();
        return server == null || client == null ? null : server.getPlayerList().getPlayer(client.getUUID());
    }

    /** The client's copy of a server entity (same id), or null. */
    public static Entity clientCopy(Entity serverEntity) {
        Player client = clientPlayer();
        if (client == null) return null;
        if (serverEntity instanceof Player p && p.getUUID().equals(client.getUUID())) return client;
        var level = Minecraft.getInstance().level;
        return level == null ? null : level.getEntity(serverEntity.getId());
    }

    public static RegistryAccess registryAccess() {
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        return server != null ? server.registryAccess() : RegistryAccess.EMPTY;
    }

    /** Encodes and decodes a value through a stream codec, as the wire would. */
    public static <T> T roundTrip(StreamCodec<? super RegistryFriendlyByteBuf, T> codec, T value) {
        RegistryFriendlyByteBuf buf = new RegistryFriendlyByteBuf(Unpooled.buffer(), registryAccess());
        codec.encode(buf, value);
        T copy = codec.decode(buf);
        buf.release();
        return copy;
    }

    static void toServer(CustomPacketPayload payload) {
        ServerPlayer receiver = serverPlayerOfClient();
        if (receiver != null) deliver(payload, receiver, false);
    }

    static void toClient(ServerPlayer target, CustomPacketPayload payload) {
        Player client = clientPlayer();
        if (client != null && client.getUUID().equals(target.getUUID())) deliver(payload, client, true);
    }

    @SuppressWarnings("unchecked")
    private static <T extends CustomPacketPayload> void deliver(T payload, Player receiver, boolean toClient) {
        PayloadRegistrar.Entry<T> entry = (PayloadRegistrar.Entry<T>) PayloadRegistrar.PAYLOADS.get(payload.type().id());
        if (entry == null) {
            // No handler anywhere (e.g. another mod's payload while that mod is only named): dropped, as a
            // connection without that channel would.
            org.slf4j.LoggerFactory.getLogger(ClientBridge.class).debug("Dropped unregistered payload {}", payload.type().id());
            return;
        }
        IPayloadHandler<T> handler = toClient ? entry.clientHandler() : entry.serverHandler();
        if (handler == null) {
            throw new IllegalStateException("Payload " + payload.type().id() + " is not accepted " + (toClient ? "by the client" : "by the server"));
        }
        handler.handle(roundTrip(entry.codec(), payload), new Context(receiver));
    }

    /** One JVM, one thread: queued work runs at once. */
    private record Context(Player player) implements IPayloadContext {
        @Override
        public CompletableFuture<Void> enqueueWork(Runnable task) {
            task.run();
            return CompletableFuture.completedFuture(null);
        }
    }
}

// Stand-in for NeoForge's ServerLifecycleHooks: plain, written from this mod's calls.
package net.neoforged.neoforge.server;

import net.minecraft.server.MinecraftServer;

public final class ServerLifecycleHooks {
    private static MinecraftServer currentServer;

    private ServerLifecycleHooks() {
    }

    public static MinecraftServer getCurrentServer() {
        return currentServer;
    }

    /** Loader side: the running server, or null once stopped. */
    public static void setCurrentServer(MinecraftServer server) {
        currentServer = server;
    }
}

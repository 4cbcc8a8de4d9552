// Stand-in for NeoForge's ClientPlayerNetworkEvent: plain, written from this mod's calls.
package net.neoforged.neoforge.client.event;

import net.minecraft.client.multiplayer.MultiPlayerGameMode;
import net.minecraft.client.player.LocalPlayer;
import net.neoforged.bus.api.Event;

public abstract class ClientPlayerNetworkEvent extends Event {
    private final LocalPlayer player;

    /**
     * The game mode is dropped here, unlike NeoForge, which returns it from
     * getMultiPlayerGameMode.
     */
    protected ClientPlayerNetworkEvent(MultiPlayerGameMode gameMode, LocalPlayer player) {
        this.player = player;
    }

    public LocalPlayer getPlayer() { return player; }

    public static class LoggingOut extends ClientPlayerNetworkEvent {
        public LoggingOut(MultiPlayerGameMode gameMode, LocalPlayer player) { super(gameMode, player); }
    }
}

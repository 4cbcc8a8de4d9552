// Stand-in for Minecraft's MultiPlayerGameMode: plain, written from this mod's calls.
package net.minecraft.client.multiplayer;

import java.util.function.BiConsumer;
import net.minecraft.client.Minecraft;

/** The client's game mode; a menu button click goes to the server side through {@link #buttonClickSink}. */
public class MultiPlayerGameMode {
    /** Where button clicks go: (containerId, buttonId) → the server's menu; set by the host. */
    public static BiConsumer<Integer, Integer> buttonClickSink = (containerId, id) -> {};
    /** What closing a container screen does on the server side; set by the host. */
    public static Runnable containerCloseSink = () -> {};

    private final Minecraft minecraft;

    public MultiPlayerGameMode(Minecraft minecraft) { this.minecraft = minecraft; }

    public void handleInventoryButtonClick(int containerId, int buttonId) { buttonClickSink.accept(containerId, buttonId); }

    public boolean canHurtPlayer() { return minecraft.player != null && !minecraft.player.isCreative() && !minecraft.player.isSpectator(); }
    public boolean hasExperience() { return canHurtPlayer(); }
}

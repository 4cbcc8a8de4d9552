// Stand-in for Minecraft's ReceivingLevelScreen: plain, written from this mod's calls.
package net.minecraft.client.gui.screens;

import java.util.function.BooleanSupplier;
import net.minecraft.network.chat.Component;

public class ReceivingLevelScreen extends Screen {
    private final BooleanSupplier levelReceived;

    public ReceivingLevelScreen(BooleanSupplier levelReceived, Reason reason) {
        super(Component.translatable("narrator.ready_to_play"));
        this.levelReceived = levelReceived;
    }

    /**
     * Only the supplier closes it here, whereas the game also closes after a timeout.
     */
    @Override public void tick() { if (levelReceived.getAsBoolean()) onClose(); }
    @Override public boolean shouldCloseOnEsc() { return false; }
    @Override public boolean isPauseScreen() { return false; }

    public enum Reason { NETHER_PORTAL, END_PORTAL, OTHER }
}

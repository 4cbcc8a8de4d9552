package dev.zendera.quintessence.client;

import dev.zendera.quintessence.core.QClientConfig;

import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.contents.TranslatableContents;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.client.event.ClientChatReceivedEvent;

/**
 * Routes the mod's own system messages for the configured {@link QClientConfig#NOTICES}
 * display. {@code ACTION_BAR} leaves them alone; otherwise action-bar notices
 * are copied into the chat log, and on {@code CHAT} removed from the action bar.
 */
public final class ClientNotices {
    private ClientNotices() {
    }

    /** Whether the message (or one of its parts) is one of ours: quintessence.* keys. */
    public static boolean ours(Component message) {
        // The root is checked, then every sibling recursively, so a key nested in an appended part
        // still counts.
        if (message.getContents() instanceof TranslatableContents t && t.getKey().startsWith("quintessence.")) {
            return true;
        }
        for (Component sibling : message.getSiblings()) {
            if (ours(sibling)) return true;
        }
        return false;
    }

    @SubscribeEvent
    public static void onChat(ClientChatReceivedEvent event) {
        // Only system messages carrying one of our keys are rerouted.
        if (!event.isSystem() || !ours(event.getMessage())) return;
        var mode = QClientConfig.get(QClientConfig.NOTICES);
        if (mode == QClientConfig.NoticeMode.ACTION_BAR) return;
        var mc = Minecraft.getInstance();
        // Only overlay notices are touched; our ordinary chat notices pass through unchanged in
        // every mode.
        if (event instanceof ClientChatReceivedEvent.System system && system.isOverlay()) {
            mc.gui.getChat().addMessage(event.getMessage());
            // CHAT leaves just the chat copy. Any other non-ACTION_BAR mode shows the notice in
            // both places.
            if (mode == QClientConfig.NoticeMode.CHAT) event.setCanceled(true);
        }
    }
}

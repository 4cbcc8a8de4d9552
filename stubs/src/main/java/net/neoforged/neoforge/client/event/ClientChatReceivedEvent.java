// Stand-in for NeoForge's ClientChatReceivedEvent: plain, written from this mod's calls.
package net.neoforged.neoforge.client.event;

import java.util.UUID;
import net.minecraft.network.chat.Component;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.ICancellableEvent;

public class ClientChatReceivedEvent extends Event implements ICancellableEvent {
    private static final UUID NIL = new UUID(0L, 0L);
    private Component message;
    private final UUID sender;

    public ClientChatReceivedEvent(Component message, UUID sender) {
        this.message = message;
        this.sender = sender;
    }

    public Component getMessage() { return message; }
    public void setMessage(Component message) { this.message = message; }
    /**
     * NeoForge's event also has getSender and getBoundChatType; this stub keeps the sender only
     * for isSystem.
     */
    public boolean isSystem() { return sender.equals(NIL); }

    public static class System extends ClientChatReceivedEvent {
        private final boolean overlay;

        public System(Component message, boolean overlay) {
            super(message, NIL);
            this.overlay = overlay;
        }

        public boolean isOverlay() { return overlay; }
    }
}

// Stand-in for NeoForge's InputEvent: plain, written from this mod's calls.
package net.neoforged.neoforge.client.event;

import net.minecraft.client.KeyMapping;
import net.minecraft.world.InteractionHand;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.ICancellableEvent;

public abstract class InputEvent extends Event {
    public static class InteractionKeyMappingTriggered extends InputEvent implements ICancellableEvent {
        private final int button;
        private final KeyMapping keyMapping;
        private final InteractionHand hand;

        public InteractionKeyMappingTriggered(int button, KeyMapping keyMapping, InteractionHand hand) {
            this.button = button;
            this.keyMapping = keyMapping;
            this.hand = hand;
        }

        public boolean isPickBlock() { return button == 2; }
        /**
         * Empty in this stub, so the choice is dropped; NeoForge stores it for shouldSwingHand.
         */
        public void setSwingHand(boolean swing) {}
        public InteractionHand getHand() { return hand; }
    }
}

// Stand-in for Minecraft's ChatComponent: plain, written from this mod's calls.
package net.minecraft.client.gui.components;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;

/** Keeps the chat lines the client was shown, newest last. */
public class ChatComponent {
    private final Minecraft minecraft;
    private final List<Component> messages = new ArrayList<>();

    public ChatComponent(Minecraft minecraft) { this.minecraft = minecraft; }

    public void addMessage(Component message) {
        messages.add(message);
    }

    public List<Component> messages() { return messages; }

}

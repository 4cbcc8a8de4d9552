// Stand-in for Minecraft's LocalPlayer: plain, written from this mod's calls.
package net.minecraft.client.player;

import com.mojang.authlib.GameProfile;
import net.minecraft.client.multiplayer.ClientLevel;

/** The client's own player: the client copy of the server player with the same UUID. */
public class LocalPlayer extends AbstractClientPlayer {
    /** The client's connection, set when the client joins the world. */
    public net.minecraft.client.multiplayer.ClientPacketListener connection;

    public LocalPlayer(ClientLevel level, GameProfile profile) { super(level, profile); }

    /** The operator level the server gave this player when it joined. */
    private int permissionLevel;

    public void setPermissionLevel(int level) { permissionLevel = level; }

    @Override public boolean hasPermissions(int level) { return permissionLevel >= level; }

    /** A message to the local player goes straight to the chat log. */
    @Override
    public void sendSystemMessage(net.minecraft.network.chat.Component message) {
        net.minecraft.client.Minecraft.getInstance().gui.getChat().addMessage(message);
    }
}

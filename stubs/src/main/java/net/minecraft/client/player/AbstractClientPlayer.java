// Stand-in for Minecraft's AbstractClientPlayer: plain, written from this mod's calls.
package net.minecraft.client.player;

import com.mojang.authlib.GameProfile;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.PlayerInfo;
import net.minecraft.client.resources.DefaultPlayerSkin;
import net.minecraft.client.resources.PlayerSkin;

public abstract class AbstractClientPlayer extends net.minecraft.world.entity.player.Player {
    public final ClientLevel clientLevel;

    public AbstractClientPlayer(ClientLevel level, GameProfile profile) {
        super(level, level.getSharedSpawnPos(), level.getSharedSpawnAngle(), profile);
        this.clientLevel = level;
    }

    protected PlayerInfo getPlayerInfo() {
        var connection = Minecraft.getInstance().getConnection();
        return connection == null ? null : connection.getPlayerInfo(getUUID());
    }

    /** The server's player with this UUID, whose game mode the client would be told. */
    private net.minecraft.server.level.ServerPlayer serverCopy() {
        var server = net.neoforged.neoforge.server.ServerLifecycleHooks.getCurrentServer();
        return server == null ? null : server.getPlayerList().getPlayer(getUUID());
    }

    @Override
    public boolean isSpectator() {
        // Reads the integrated server's player, giving false with no server or player; Minecraft
        // reads the game mode from the tab-list entry.
        var p = serverCopy();
        return p != null && p.isSpectator();
    }

    @Override
    public boolean isCreative() {
        var p = serverCopy();
        return p != null && p.isCreative();
    }

    public PlayerSkin getSkin() {
        PlayerInfo info = getPlayerInfo();
        return info == null ? DefaultPlayerSkin.get(getUUID()) : info.getSkin();
    }
}

// Stand-in for Minecraft's ClientPacketListener: plain, written from this mod's calls.
package net.minecraft.client.multiplayer;

import com.mojang.authlib.GameProfile;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import net.minecraft.client.Minecraft;
import net.minecraft.core.RegistryAccess;

/** The client's side of the connection: the tab list and the level's registries. */
public class ClientPacketListener {
    private final Minecraft minecraft;
    private final ClientLevel level;
    private final Map<UUID, PlayerInfo> players = new LinkedHashMap<>();
    private java.util.Set<net.minecraft.resources.ResourceKey<net.minecraft.world.level.Level>> levels = java.util.Set.of();

    public ClientPacketListener(Minecraft minecraft, ClientLevel level) {
        this.minecraft = minecraft;
        this.level = level;
    }

    public PlayerInfo getPlayerInfo(UUID id) { return players.get(id); }

    public PlayerInfo getPlayerInfo(String name) {
        for (PlayerInfo p : players.values()) if (p.getProfile().getName().equals(name)) return p;
        return null;
    }

    /** Lists a player in the tab list (as a player-info packet would). */
    public PlayerInfo addPlayer(GameProfile profile) {
        return players.computeIfAbsent(profile.getId(), id -> new PlayerInfo(profile, false));
    }

    public void removePlayer(UUID id) { players.remove(id); }

    public ClientLevel getLevel() { return level; }

    /** The dimensions the server has. */
    public java.util.Set<net.minecraft.resources.ResourceKey<net.minecraft.world.level.Level>> levels() { return levels; }

    public void setLevels(java.util.Set<net.minecraft.resources.ResourceKey<net.minecraft.world.level.Level>> levels) { this.levels = java.util.Set.copyOf(levels); }

    public RegistryAccess registryAccess() { return level.registryAccess(); }

    /** Where commands sent to the server go; set by the host. */
    public static java.util.function.Consumer<String> commandSink = command -> {};

    /** Sends a command line (without the slash) to the server, run as this client's player. */
    public void sendCommand(String command) { commandSink.accept(command); }
}

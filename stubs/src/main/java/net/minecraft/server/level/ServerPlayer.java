// Stand-in for Minecraft's ServerPlayer: plain, written from this mod's calls.
package net.minecraft.server.level;

import com.mojang.authlib.GameProfile;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.OptionalInt;
import java.util.Set;
import java.util.function.Consumer;
import net.minecraft.commands.CommandSource;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.PlayerAdvancements;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.RelativeMovement;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.portal.DimensionTransition;
import net.minecraft.world.phys.Vec2;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.client.ClientHooks;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerContainerEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.network.ClientBridge;

/**
 * A player on the server. Chat and action-bar messages are printed and kept; menus open on the
 * server side and are handed to the client stand-in when one is running.
 */
public class ServerPlayer extends Player implements CommandSource {
    public final MinecraftServer server;
    public ServerGamePacketListenerImpl connection;
    public final ServerPlayerGameMode gameMode;
    private final ClientInformation clientInformation;
    private final PlayerAdvancements advancements;
    private final List<Component> messages = Collections.synchronizedList(new ArrayList<>());
    private BlockPos respawnPosition;
    private ResourceKey<Level> respawnDimension = Level.OVERWORLD;
    private int containerCounter;

    public ServerPlayer(MinecraftServer server, ServerLevel level, GameProfile profile, ClientInformation info) {
        super(level, level.getSharedSpawnPos(), level.getSharedSpawnAngle(), profile);
        this.server = server;
        this.clientInformation = info;
        this.gameMode = new ServerPlayerGameMode(this);
        this.advancements = new PlayerAdvancements(this);
        this.connection = new ServerGamePacketListenerImpl(server, this);
    }

    public ServerPlayer(MinecraftServer server, ServerLevel level, GameProfile profile) {
        this(server, level, profile, ClientInformation.createDefault());
    }

    public ServerLevel serverLevel() { return (ServerLevel) level(); }

    @Override
    public MinecraftServer getServer() { return server; }

    public ClientInformation clientInformation() { return clientInformation; }

    public PlayerAdvancements getAdvancements() { return advancements; }

    // ---- game mode ----

    public boolean setGameMode(GameType type) {
        if (gameMode.getGameModeForPlayer() == type) return false;
        gameMode.changeGameModeForPlayer(type);
        var a = getAbilities();
        a.mayfly = type == GameType.CREATIVE || type == GameType.SPECTATOR;
        a.instabuild = type == GameType.CREATIVE;
        a.invulnerable = a.mayfly;
        a.flying = type == GameType.SPECTATOR || type == GameType.CREATIVE && a.flying;
        a.mayBuild = type != GameType.ADVENTURE && type != GameType.SPECTATOR;
        onUpdateAbilities();
        return true;
    }

    @Override
    public boolean isSpectator() { return gameMode != null && gameMode.getGameModeForPlayer() == GameType.SPECTATOR; }

    @Override
    public boolean isCreative() { return gameMode != null && gameMode.getGameModeForPlayer() == GameType.CREATIVE; }

    @Override
    public boolean hasPermissions(int level) { return permissionLevel() >= level; }

    /**
     * Any op counts as level 4 here; the game uses the level stored in that player's op entry.
     */
    private int permissionLevel() { return server.getPlayerList().isOp(getGameProfile()) ? 4 : 0; }

    public boolean isPvpAllowed() { return server.isPvpAllowed(); }

    // ---- messages ----

    @Override
    public void sendSystemMessage(Component message) { sendSystemMessage(message, false); }

    public void sendSystemMessage(Component message, boolean overlay) {
        messages.add(message);
        System.out.println("[" + (overlay ? "action bar " : "chat ") + getGameProfile().getName() + "] " + message.getString());
        if (ClientBridge.clientRunning) ClientHooks.onServerSystemMessage(this, message, overlay);
    }

    @Override
    public void displayClientMessage(Component message, boolean actionBar) { sendSystemMessage(message, actionBar); }

    /** Stand-in hook: every chat and action-bar message this player was sent, oldest first. */
    public List<Component> receivedMessages() { return messages; }

    @Override
    public boolean acceptsSuccess() { return true; }

    @Override
    public boolean acceptsFailure() { return true; }

    @Override
    public boolean shouldInformAdmins() { return true; }

    public CommandSourceStack createCommandSourceStack() {
        return new CommandSourceStack(this, position(), new Vec2(getXRot(), getYRot()), serverLevel(),
                permissionLevel(), getName().getString(), getDisplayName(), server, this);
    }

    /**
     * Plays nothing here; the game sends the sound to this player's client only.
     */
    public void playNotifySound(SoundEvent sound, SoundSource source, float volume, float pitch) {}

    /** The name shown in the tab list: what TabListNameFormat's listeners set, or null for the plain name. */
    private Component tabListDisplayName;

    public Component getTabListDisplayName() { return tabListDisplayName; }

    public void refreshTabListName() {
        tabListDisplayName = NeoForge.EVENT_BUS.post(new PlayerEvent.TabListNameFormat(this)).getDisplayName();
    }

    // ---- menus ----

    @Override
    public OptionalInt openMenu(MenuProvider provider) { return openMenu(provider, (Consumer<RegistryFriendlyByteBuf>) null); }

    @Override
    public OptionalInt openMenu(MenuProvider provider, BlockPos pos) {
        return openMenu(provider, buf -> buf.writeBlockPos(pos));
    }

    @Override
    public OptionalInt openMenu(MenuProvider provider, Consumer<RegistryFriendlyByteBuf> extraData) {
        if (provider == null) return OptionalInt.empty();
        if (containerMenu != inventoryMenu) closeContainer();
        containerCounter = containerCounter % 100 + 1;
        AbstractContainerMenu menu = provider.createMenu(containerCounter, getInventory(), this);
        if (menu == null) return OptionalInt.empty();
        containerMenu = menu;
        NeoForge.EVENT_BUS.post(new PlayerContainerEvent.Open(this, menu));
        // The client stand-in shows the server's menu itself, so the extra data is not written.
        if (ClientBridge.clientRunning) ClientHooks.onServerMenuOpened(this, menu, provider.getDisplayName(), null);
        return OptionalInt.of(containerCounter);
    }

    @Override
    public void closeContainer() {
        if (containerMenu != inventoryMenu) {
            containerMenu.removed(this);
            NeoForge.EVENT_BUS.post(new PlayerContainerEvent.Close(this, containerMenu));
        }
        containerMenu = inventoryMenu;
        if (ClientBridge.clientRunning) ClientHooks.onServerMenuClosed(this);
    }

    /** As the game's player tick does: the open menu sends its changes and the worn armour reaches the client, every tick. */
    @Override
    public void tick() {
        super.tick();
        containerMenu.broadcastChanges();
        if (ClientBridge.clientRunning) ClientHooks.onServerEquipment(this);
    }

    // ---- respawn and movement ----

    public BlockPos getRespawnPosition() { return respawnPosition; }

    public ResourceKey<Level> getRespawnDimension() { return respawnDimension; }

    /**
     * Angle, forced and message are ignored here; the game keeps the angle and forced flag and may
     * tell the player that the spawn point was set.
     */
    public void setRespawnPosition(ResourceKey<Level> dimension, BlockPos pos, float angle, boolean forced, boolean message) {
        if (pos == null) {
            respawnPosition = null;
            respawnDimension = Level.OVERWORLD;
            return;
        }
        respawnPosition = pos;
        respawnDimension = dimension;
    }

    public void teleportTo(ServerLevel level, double x, double y, double z, float yRot, float xRot) {
        if (level == level()) {
            moveTo(x, y, z, yRot, xRot);
            return;
        }
        changeDimension(new DimensionTransition(level, new Vec3(x, y, z), Vec3.ZERO, yRot, xRot,
                DimensionTransition.DO_NOTHING));
    }

    @Override
    public boolean teleportTo(ServerLevel level, double x, double y, double z, Set<RelativeMovement> relative,
                              float yRot, float xRot) {
        // The relative flags are ignored here, so every coordinate is taken as absolute, unlike
        // the game.
        teleportTo(level, x, y, z, yRot, xRot);
        return true;
    }

    @Override
    public Entity changeDimension(DimensionTransition t) {
        ResourceKey<Level> from = level().dimension();
        Entity e = super.changeDimension(t);
        if (e != null && from != level().dimension()) {
            NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerChangedDimensionEvent(this, from, level().dimension()));
        }
        return e;
    }

    public void restoreFrom(ServerPlayer old, boolean keepEverything) {
        if (keepEverything || old.level().getGameRules().getBoolean(net.minecraft.world.level.GameRules.RULE_KEEPINVENTORY)) {
            getInventory().replaceWith(old.getInventory());
            experienceLevel = old.experienceLevel;
            totalExperience = old.totalExperience;
            experienceProgress = old.experienceProgress;
        }
        if (keepEverything) setHealth(old.getHealth());
        getPersistentData().merge(old.getPersistentData());
        setRespawnPosition(old.respawnDimension, old.respawnPosition, 0, false, false);
        setLastDeathLocation(old.getLastDeathLocation());
        gameMode.changeGameModeForPlayer(old.gameMode.getGameModeForPlayer());
    }

    // ---- connection ----

    /** No player of the stand-in's server loses its connection. */
    public boolean hasDisconnected() { return false; }

    @Override
    public void die(DamageSource source) {
        boolean wasDead = dead;
        super.die(source);
        if (!wasDead && dead && level().getGameRules().getBoolean(net.minecraft.world.level.GameRules.RULE_SHOWDEATHMESSAGES)) {
            server.getPlayerList().broadcastSystemMessage(source.getLocalizedDeathMessage(this), false);
        }
    }
}

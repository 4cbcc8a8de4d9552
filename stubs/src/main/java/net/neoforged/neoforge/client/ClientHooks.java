// Stand-in for NeoForge's ClientHooks: plain, written from this mod's calls.
package net.neoforged.neoforge.client;

import com.mojang.blaze3d.platform.InputConstants;
import com.mojang.blaze3d.vertex.PoseStack;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.DimensionSpecialEffects;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.packs.resources.PreparableReloadListener;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.client.event.ClientChatReceivedEvent;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.event.RegisterColorHandlersEvent;
import net.neoforged.neoforge.client.event.RegisterClientReloadListenersEvent;
import net.neoforged.neoforge.client.event.RegisterDimensionSpecialEffectsEvent;
import net.neoforged.neoforge.client.event.RegisterGuiLayersEvent;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import net.neoforged.neoforge.client.event.RegisterMenuScreensEvent;
import net.neoforged.neoforge.client.event.RegisterParticleProvidersEvent;
import net.neoforged.neoforge.client.event.RenderFrameEvent;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;
import net.neoforged.neoforge.client.event.ScreenEvent;
import net.neoforged.neoforge.client.extensions.common.RegisterClientExtensionsEvent;
import net.neoforged.neoforge.common.NeoForge;
import org.joml.Matrix4f;

/** The host's side of the client: client registration, joining the world, messages, menus and frames. */
public final class ClientHooks {
    private static final Map<EntityType<?>, EntityRendererProvider<?>> ENTITY_RENDERERS = new HashMap<>();
    private static final Map<BlockEntityType<?>, BlockEntityRendererProvider<?>> BLOCK_ENTITY_RENDERERS = new HashMap<>();
    private static final List<PreparableReloadListener> RELOAD_LISTENERS = new ArrayList<>();
    /** The level stages a frame posts RenderLevelStageEvent for, in order. */
    private static final List<RenderLevelStageEvent.Stage> LEVEL_STAGES = List.of(RenderLevelStageEvent.Stage.AFTER_SKY,
            RenderLevelStageEvent.Stage.AFTER_ENTITIES, RenderLevelStageEvent.Stage.AFTER_TRANSLUCENT_BLOCKS,
            RenderLevelStageEvent.Stage.AFTER_PARTICLES, RenderLevelStageEvent.Stage.AFTER_LEVEL);

    private ClientHooks() {}

    /** Posts the client registration events on the mod bus, in NeoForge's order, and applies what they register. */
    public static void fireModBusEvents(IEventBus modBus) {
        Minecraft mc = Minecraft.getInstance();
        modBus.post(new RegisterKeyMappingsEvent(mc.options));
        modBus.post(new RegisterClientExtensionsEvent());
        modBus.post(new RegisterColorHandlersEvent.Item(mc.getItemColors()));
        modBus.post(new RegisterParticleProvidersEvent(mc.particleEngine));
        modBus.post(new RegisterMenuScreensEvent());
        modBus.post(new RegisterDimensionSpecialEffectsEvent(DimensionSpecialEffects.EFFECTS));
        modBus.post(new RegisterGuiLayersEvent(mc.gui.layers()));
        modBus.post(new EntityRenderersEvent.RegisterLayerDefinitions(mc.getEntityModels()));
        modBus.post(new EntityRenderersEvent.RegisterRenderers(ENTITY_RENDERERS, BLOCK_ENTITY_RENDERERS));
        modBus.post(new RegisterClientReloadListenersEvent(RELOAD_LISTENERS));
        reloadResources();
        mc.getEntityRenderDispatcher().onResourceManagerReload(ENTITY_RENDERERS);
        buildBlockEntityRenderers();
        modBus.post(new EntityRenderersEvent.AddLayers(mc.getEntityRenderDispatcher(), mc.getEntityModels()));
    }

    /** Runs the client reload listeners against the client resources (assets/ on the classpath). */
    public static void reloadResources() {
        Minecraft mc = Minecraft.getInstance();
        for (PreparableReloadListener l : RELOAD_LISTENERS) l.standInReload(mc.getResourceManager());
    }

    /** Builds each registered block entity renderer, as the game does when its resources load. */
    private static void buildBlockEntityRenderers() {
        Minecraft mc = Minecraft.getInstance();
        var ctx = new BlockEntityRendererProvider.Context(mc.getBlockRenderer(), mc.getEntityRenderDispatcher().context().getItemRenderer(),
                mc.getEntityRenderDispatcher(), mc.getEntityModels(), mc.font);
        BLOCK_ENTITY_RENDERERS.values().forEach(provider -> provider.create(ctx));
    }

    /**
     * Puts the client in the server player's world: a client level showing the player's level and a
     * LocalPlayer with the same profile (so the same UUID); menu button clicks go to that player's
     * open menu. Builds the client commands.
     */
    public static void startClient(MinecraftServer server, ServerPlayer player) {
        Minecraft mc = Minecraft.getInstance();
        ClientLevel level = new ClientLevel(player.level().dimension(), server.registryAccess(), player.level().getRecipeManager(), player.level());
        LocalPlayer local = new LocalPlayer(level, player.getGameProfile());
        local.setId(player.getId()); // the login packet gives the client player the server's entity id
        for (int op = 4; op > 0; op--) if (player.hasPermissions(op)) { local.setPermissionLevel(op); break; } // the op-level event
        local.moveTo(player.getX(), player.getY(), player.getZ(), player.getYRot(), player.getXRot());
        mc.joinWorld(level, local);
        mc.getConnection().addPlayer(player.getGameProfile());
        mc.getConnection().setLevels(server.levelKeys());
        net.minecraft.client.multiplayer.MultiPlayerGameMode.buttonClickSink = (containerId, id) -> {
            AbstractContainerMenu menu = player.containerMenu;
            if (menu != null && menu.containerId == containerId && menu.clickMenuButton(player, id)) menu.broadcastChanges();
        };
        net.minecraft.client.multiplayer.MultiPlayerGameMode.containerCloseSink = player::closeContainer;
        net.minecraft.client.multiplayer.ClientPacketListener.commandSink =
                command -> server.getCommands().performPrefixedCommand(player.createCommandSourceStack(), command);
        ClientCommandHandler.init();
        // The recipe viewers read the world's recipes and registries once the client has joined it.
        mezz.jei.api.StandInJei.load();
        dev.emi.emi.api.StandInEmi.load();
    }

    /** Leaves the world: posts ClientPlayerNetworkEvent.LoggingOut, closes the screen and clears the level. */
    public static void stopClient() {
        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null) return;
        NeoForge.EVENT_BUS.post(new ClientPlayerNetworkEvent.LoggingOut(mc.gameMode, mc.player));
        mc.setScreen(null);
        mc.clearLevel();
    }

    /**
     * A system message for the given player reaching the client: ClientChatReceivedEvent.System is
     * posted and, unless cancelled, the text goes to the chat or the action bar.
     */
    public static void deliverSystemMessage(UUID playerId, Component message, boolean overlay) {
        if (!isClientPlayer(playerId)) return;
        Minecraft mc = Minecraft.getInstance();
        ClientChatReceivedEvent.System event = NeoForge.EVENT_BUS.post(new ClientChatReceivedEvent.System(message, overlay));
        if (event.isCanceled()) return;
        if (overlay) mc.gui.setOverlayMessage(event.getMessage(), false);
        else mc.gui.getChat().addMessage(event.getMessage());
    }

    /** Called by ServerPlayer when it is sent a system message. */
    public static void onServerSystemMessage(ServerPlayer to, Component message, boolean overlay) {
        deliverSystemMessage(to.getUUID(), message, overlay);
    }

    /** Called by ServerPlayer.openMenu: the client player of that player opens the menu's screen. */
    public static void onServerMenuOpened(ServerPlayer player, AbstractContainerMenu serverMenu, Component title,
                                          net.minecraft.network.RegistryFriendlyByteBuf extraData) {
        if (isClientPlayer(player.getUUID())) openMenuScreen(serverMenu, title);
    }

    /** Called by ServerPlayer.closeContainer: the client player of that player closes its screen, as the close packet does. */
    public static void onServerMenuClosed(ServerPlayer player) {
        if (!isClientPlayer(player.getUUID())) return;
        Minecraft mc = Minecraft.getInstance();
        mc.player.containerMenu = mc.player.inventoryMenu;
        mc.setScreen(null);
    }

    /** Called by ServerPlayer's tick: the client player of that player gets its worn armour, as the slot sync sends it. */
    public static void onServerEquipment(ServerPlayer player) {
        if (!isClientPlayer(player.getUUID())) return;
        Minecraft mc = Minecraft.getInstance();
        for (EquipmentSlot slot : EquipmentSlot.values()) {
            ItemStack worn = player.getItemBySlot(slot);
            if (slot.getType() == EquipmentSlot.Type.HUMANOID_ARMOR && !ItemStack.matches(worn, mc.player.getItemBySlot(slot)))
                mc.player.setItemSlot(slot, worn.copy());
        }
    }

    /** Whether the client has joined as the player of this id. */
    private static boolean isClientPlayer(UUID playerId) {
        Minecraft mc = Minecraft.getInstance();
        return mc.player != null && mc.player.getUUID().equals(playerId);
    }

    /** Opens the screen registered for the menu's type, showing that menu. */
    public static void openMenuScreen(AbstractContainerMenu menu, Component title) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null) return;
        MenuScreens.create(menu.getType(), mc, menu, title);
    }

    // --- Input, as the game's mouse and keyboard handlers deliver it ---------------------------

    /** A key press: to the open screen after ScreenEvent.KeyPressed.Pre, else to the key mappings bound to it. */
    public static void keyPressed(int key, int scan, int mods) {
        InputConstants.setKeyDown(key, true);
        Minecraft mc = Minecraft.getInstance();
        Screen screen = mc.screen;
        if (screen == null) {
            InputConstants.Key k = InputConstants.getKey(key, scan);
            KeyMapping.set(k, true);
            KeyMapping.click(k);
            return;
        }
        if (NeoForge.EVENT_BUS.post(new ScreenEvent.KeyPressed.Pre(screen, key, scan, mods)).isCanceled()) return;
        screen.keyPressed(key, scan, mods);
    }

    public static void keyReleased(int key, int scan, int mods) {
        InputConstants.setKeyDown(key, false);
        KeyMapping.set(InputConstants.getKey(key, scan), false);
        Screen screen = Minecraft.getInstance().screen;
        if (screen != null) screen.keyReleased(key, scan, mods);
    }

    public static void charTyped(char c, int mods) {
        Screen screen = Minecraft.getInstance().screen;
        if (screen != null) screen.charTyped(c, mods);
    }

    /** A mouse press: to the open screen after ScreenEvent.MouseButtonPressed.Pre, else to the mouse key mappings. */
    public static void mouseClicked(double x, double y, int button) {
        Screen screen = Minecraft.getInstance().screen;
        if (screen == null) {
            InputConstants.Key k = InputConstants.Type.MOUSE.getOrCreate(button);
            KeyMapping.set(k, true);
            KeyMapping.click(k);
            return;
        }
        if (NeoForge.EVENT_BUS.post(new ScreenEvent.MouseButtonPressed.Pre(screen, x, y, button)).isCanceled()) return;
        screen.mouseClicked(x, y, button);
    }

    public static void mouseReleased(double x, double y, int button) {
        Screen screen = Minecraft.getInstance().screen;
        if (screen == null) {
            KeyMapping.set(InputConstants.Type.MOUSE.getOrCreate(button), false);
            return;
        }
        if (NeoForge.EVENT_BUS.post(new ScreenEvent.MouseButtonReleased.Pre(screen, x, y, button)).isCanceled()) return;
        screen.mouseReleased(x, y, button);
    }

    public static void mouseDragged(double x, double y, int button, double dx, double dy) {
        Screen screen = Minecraft.getInstance().screen;
        if (screen == null) return;
        if (NeoForge.EVENT_BUS.post(new ScreenEvent.MouseDragged.Pre(screen, x, y, button, dx, dy)).isCanceled()) return;
        screen.mouseDragged(x, y, button, dx, dy);
    }

    public static void mouseScrolled(double x, double y, double sx, double sy) {
        Screen screen = Minecraft.getInstance().screen;
        if (screen != null) screen.mouseScrolled(x, y, sx, sy);
    }

    /**
     * One frame: RenderFrameEvent.Pre, the level stages (AFTER_SKY, AFTER_ENTITIES,
     * AFTER_TRANSLUCENT_BLOCKS, AFTER_PARTICLES, AFTER_LEVEL), the HUD layers, the open screen and
     * the toasts, then RenderFrameEvent.Post. Returns the graphics holding what was drawn.
     */
    public static GuiGraphics renderFrame(int mouseX, int mouseY, float partialTick) {
        Minecraft mc = Minecraft.getInstance();
        DeltaTracker.Timer timer = (DeltaTracker.Timer) mc.getTimer();
        timer.setPartialTick(partialTick);
        NeoForge.EVENT_BUS.post(new RenderFrameEvent.Pre(timer));
        GuiGraphics g = new GuiGraphics(mc, mc.renderBuffers().bufferSource());
        if (mc.level != null && mc.getCameraEntity() != null) {
            mc.gameRenderer.getMainCamera().setup(mc.getCameraEntity(), !mc.options.getCameraType().isFirstPerson(), partialTick);
            Matrix4f modelView = new Matrix4f();
            Matrix4f projection = new Matrix4f();
            Frustum frustum = new Frustum(modelView, projection);
            for (RenderLevelStageEvent.Stage stage : LEVEL_STAGES) {
                NeoForge.EVENT_BUS.post(new RenderLevelStageEvent(stage, new PoseStack(), modelView, projection, timer,
                        mc.gameRenderer.getMainCamera(), frustum));
            }
        }
        if (mc.player != null && !mc.options.hideGui) mc.gui.render(g, timer);
        if (mc.screen != null) mc.screen.renderWithTooltip(g, mouseX, mouseY, partialTick);
        mc.getToasts().render(g);
        NeoForge.EVENT_BUS.post(new RenderFrameEvent.Post(timer));
        return g;
    }
}

// Stand-in for Minecraft's Minecraft: plain, written from this mod's calls.
package net.minecraft.client;

import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.pipeline.TextureTarget;
import com.mojang.blaze3d.platform.Window;
import java.util.ArrayDeque;
import java.util.Queue;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.Gui;
import net.minecraft.client.gui.components.DebugScreenOverlay;
import net.minecraft.client.gui.components.toasts.ToastComponent;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.multiplayer.MultiPlayerGameMode;
import net.minecraft.client.particle.ParticleEngine;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.RenderBuffers;
import net.minecraft.client.renderer.block.BlockRenderDispatcher;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraft.client.resources.SkinManager;
import net.minecraft.client.model.geom.EntityModelSet;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.server.packs.resources.ClasspathResourceManager;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.HitResult;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.ScreenEvent;
import net.neoforged.neoforge.common.NeoForge;

/** The client: one per JVM, holding the client world, the open screen and the client services. */
public class Minecraft {
    /**
     * Fixed to false here; Minecraft sets it from the operating system.
     */
    public static final boolean ON_OSX = false;
    private static Minecraft instance;

    public ClientLevel level;
    public LocalPlayer player;
    public Screen screen;
    public MultiPlayerGameMode gameMode;
    public HitResult hitResult;
    public Entity crosshairPickEntity;
    public final Options options = new Options();
    public final Font font = new Font();
    public final Gui gui = new Gui(this);
    public final GameRenderer gameRenderer = new GameRenderer(this);
    public final ParticleEngine particleEngine = new ParticleEngine();
    public final KeyboardHandler keyboardHandler = new KeyboardHandler();
    private final Window window = new Window(1920, 1080, 2);
    private final SoundManager soundManager = new SoundManager();
    private final TextureManager textureManager = new TextureManager();
    private final RenderBuffers renderBuffers = new RenderBuffers();
    private final EntityRenderDispatcher entityRenderDispatcher = new EntityRenderDispatcher();
    private final BlockRenderDispatcher blockRenderer = new BlockRenderDispatcher();
    private final EntityModelSet entityModels = new EntityModelSet();
    private final SkinManager skinManager = new SkinManager();
    private final DebugScreenOverlay debugOverlay = new DebugScreenOverlay();
    private final ToastComponent toasts = new ToastComponent(this);
    private final net.minecraft.client.color.item.ItemColors itemColors = new net.minecraft.client.color.item.ItemColors();
    private final DeltaTracker.Timer timer = new DeltaTracker.Timer();
    private final RenderTarget mainRenderTarget = new TextureTarget(1920, 1080, true, ON_OSX);
    private final Queue<Runnable> tasks = new ArrayDeque<>();
    private ClientPacketListener connection;
    private ResourceManager resourceManager;
    private Entity cameraEntity;

    /**
     * Created on first call here; Minecraft sets the instance when the client is built.
     */
    public static synchronized Minecraft getInstance() {
        if (instance == null) instance = new Minecraft();
        return instance;
    }

    /** Puts the client in a world: its level, its player and a connection for it. */
    public void joinWorld(ClientLevel level, LocalPlayer player) {
        setScreen(null); // the client comes into a world with no screen open
        this.level = level;
        this.player = player;
        this.cameraEntity = player;
        this.connection = new ClientPacketListener(this, level);
        this.gameMode = new MultiPlayerGameMode(this);
        if (player != null) {
            player.connection = connection;
            level.addEntity(player);
        }
    }

    /** Leaves the world: no level, player or connection. */
    public void clearLevel() {
        level = null;
        player = null;
        cameraEntity = null;
        connection = null;
        gameMode = null;
    }

    /** One client tick: queued tasks, ClientTickEvent.Pre, screen, sounds, particles, ClientTickEvent.Post. */
    public void tick() {
        runTasks();
        NeoForge.EVENT_BUS.post(new ClientTickEvent.Pre());
        gui.tick();
        if (screen != null) screen.tick();
        if (level != null && !isPaused()) level.tickClient();
        soundManager.tick(isPaused());
        particleEngine.tick();
        NeoForge.EVENT_BUS.post(new ClientTickEvent.Post());
    }

    public void runTasks() {
        Runnable r;
        while ((r = tasks.poll()) != null) r.run();
    }

    public void tell(Runnable task) { tasks.add(task); }
    /**
     * Runs the task at once on the calling thread; Minecraft does so only on its own thread and
     * queues it otherwise.
     */
    public void execute(Runnable task) { task.run(); }

    /**
     * A null screen here only closes the open one; Minecraft opens the title screen when no level
     * is loaded, or the death screen for a dead player.
     */
    public void setScreen(Screen next) {
        Screen old = screen;
        if (old != null && next != old) {
            NeoForge.EVENT_BUS.post(new ScreenEvent.Closing(old));
            old.removed();
        }
        if (next != null && NeoForge.EVENT_BUS.post(new ScreenEvent.Opening(old, next)).isCanceled()) return;
        screen = next;
        if (next != null) {
            KeyMapping.releaseAll(); // an opening screen takes the keys: held mappings are let go
            next.added();
            next.init(this, window.getGuiScaledWidth(), window.getGuiScaledHeight());
        }
    }

    public boolean isPaused() { return screen != null && screen.isPauseScreen(); }
    public Window getWindow() { return window; }
    public SoundManager getSoundManager() { return soundManager; }
    public TextureManager getTextureManager() { return textureManager; }
    public RenderBuffers renderBuffers() { return renderBuffers; }
    public EntityRenderDispatcher getEntityRenderDispatcher() { return entityRenderDispatcher; }
    public BlockRenderDispatcher getBlockRenderer() { return blockRenderer; }
    public EntityModelSet getEntityModels() { return entityModels; }
    public SkinManager getSkinManager() { return skinManager; }
    public DebugScreenOverlay getDebugOverlay() { return debugOverlay; }
    public ToastComponent getToasts() { return toasts; }
    public net.minecraft.client.color.item.ItemColors getItemColors() { return itemColors; }
    public DeltaTracker getTimer() { return timer; }
    public RenderTarget getMainRenderTarget() { return mainRenderTarget; }
    public ClientPacketListener getConnection() { return connection; }
    public Entity getCameraEntity() { return cameraEntity; }
    public ResourceManager getResourceManager() {
        if (resourceManager == null) resourceManager = new ClasspathResourceManager("assets");
        return resourceManager;
    }
    /**
     * Empty here; Minecraft puts the item for the targeted block or entity in the player's hand.
     */
    public void pickBlock() {}

    public java.util.function.Function<net.minecraft.resources.ResourceLocation, net.minecraft.client.renderer.texture.TextureAtlasSprite> getTextureAtlas(
            net.minecraft.resources.ResourceLocation atlas) {
        // A texture that is not an atlas gives the missing sprite for every id here; Minecraft
        // casts it to an atlas and fails instead.
        var texture = textureManager.getTexture(atlas);
        return texture instanceof net.minecraft.client.renderer.texture.TextureAtlas a ? a::getSprite
                : id -> net.minecraft.client.renderer.texture.TextureAtlasSprite.MISSING;
    }
}

// Stand-in for Minecraft's EntityRenderDispatcher: plain, written from this mod's calls.
package net.minecraft.client.renderer.entity;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.ItemInHandRenderer;
import net.minecraft.client.renderer.entity.player.PlayerRenderer;
import net.minecraft.client.resources.PlayerSkin;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import org.joml.Quaternionf;

/** Holds one renderer per entity type (and per player skin model), built from the registered providers. */
public class EntityRenderDispatcher {
    private final Map<EntityType<?>, EntityRenderer<?>> renderers = new HashMap<>();
    private final Map<PlayerSkin.Model, EntityRenderer<? extends net.minecraft.world.entity.player.Player>> playerRenderers = new HashMap<>();
    private final ItemInHandRenderer itemInHandRenderer = new ItemInHandRenderer();
    private final ItemRenderer itemRenderer = new ItemRenderer();
    public Camera camera = new Camera();
    /**
     * Stays the identity rotation, since nothing here updates it each frame as Minecraft's
     * dispatcher does.
     */
    private final Quaternionf cameraOrientation = new Quaternionf();

    public EntityRendererProvider.Context context() {
        Minecraft mc = Minecraft.getInstance();
        return new EntityRendererProvider.Context(this, itemRenderer, mc.getBlockRenderer(), itemInHandRenderer, mc.getEntityModels(), mc.font);
    }

    /** Builds the renderers from the providers, as the game does on resource reload. */
    public void onResourceManagerReload(Map<EntityType<?>, EntityRendererProvider<?>> providers) {
        // Takes the providers as an argument, unlike Minecraft, which reads them from its registry
        // on a resource reload.
        renderers.clear();
        EntityRendererProvider.Context ctx = context();
        providers.forEach((type, provider) -> renderers.put(type, provider.create(ctx)));
        playerRenderers.put(PlayerSkin.Model.WIDE, new PlayerRenderer(ctx, false));
        playerRenderers.put(PlayerSkin.Model.SLIM, new PlayerRenderer(ctx, true));
    }

    public Map<EntityType<?>, EntityRenderer<?>> renderers() { return renderers; }
    public Map<PlayerSkin.Model, EntityRenderer<? extends net.minecraft.world.entity.player.Player>> getSkinMap() { return playerRenderers; }

    @SuppressWarnings("unchecked")
    public <T extends Entity> EntityRenderer<? super T> getRenderer(T entity) {
        if (entity instanceof AbstractClientPlayer p) {
            EntityRenderer<?> r = playerRenderers.get(p.getSkin().model());
            return (EntityRenderer<? super T>) (r != null ? r : playerRenderers.get(PlayerSkin.Model.WIDE));
        }
        return (EntityRenderer<? super T>) renderers.get(entity.getType());
    }

    public ItemInHandRenderer getItemInHandRenderer() { return itemInHandRenderer; }
    public Quaternionf cameraOrientation() { return cameraOrientation; }
}

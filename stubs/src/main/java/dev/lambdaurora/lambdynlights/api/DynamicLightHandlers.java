// Stand-in for LambDynamicLights' DynamicLightHandlers: plain, written from this mod's calls.
package dev.lambdaurora.lambdynlights.api;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;

import java.util.HashMap;
import java.util.Map;

/** Keeps the handler per entity type; luminance(entity) asks it as the light engine would. */
public final class DynamicLightHandlers {
    public static final Map<EntityType<?>, DynamicLightHandler<?>> HANDLERS = new HashMap<>();

    private DynamicLightHandlers() {}

    public static <T extends Entity> void registerDynamicLightHandler(EntityType<T> type, DynamicLightHandler<T> handler) {
        HANDLERS.put(type, handler);
    }

    @SuppressWarnings("unchecked")
    public static int luminance(Entity entity) {
        DynamicLightHandler<Entity> handler = (DynamicLightHandler<Entity>) HANDLERS.get(entity.getType());
        return handler == null ? 0 : handler.getLuminance(entity);
    }
}

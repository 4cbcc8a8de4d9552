// Stand-in for Minecraft's EntityModelSet: plain, written from this mod's calls.
package net.minecraft.client.model.geom;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Supplier;
import net.minecraft.client.model.geom.builders.LayerDefinition;

/** The layer definitions registered by EntityRenderersEvent.RegisterLayerDefinitions, baked on demand. */
public class EntityModelSet {
    private final Map<ModelLayerLocation, Supplier<LayerDefinition>> roots = new HashMap<>();

    public void register(ModelLayerLocation location, Supplier<LayerDefinition> definition) { roots.put(location, definition); }

    public ModelPart bakeLayer(ModelLayerLocation location) {
        Supplier<LayerDefinition> def = roots.get(location);
        if (def == null) throw new IllegalArgumentException("No model for layer " + location);
        return def.get().bakeRoot();
    }
}

// Stand-in for Minecraft's TextureManager: plain, written from this mod's calls.
package net.minecraft.client.renderer.texture;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.resources.ResourceLocation;

/** Textures by id; atlases are made on first use. */
public class TextureManager {
    private final Map<ResourceLocation, AbstractTexture> textures = new HashMap<>();

    public void register(ResourceLocation id, AbstractTexture texture) {
        AbstractTexture old = textures.put(id, texture);
        if (old != null && old != texture) old.close();
    }

    public AbstractTexture getTexture(ResourceLocation id) {
        if (id.getPath().startsWith("textures/atlas/")) return textures.computeIfAbsent(id, TextureAtlas::new);
        // Unregistered non-atlas ids give null; Minecraft loads such a texture from resources
        // instead.
        return textures.get(id);
    }

    public AbstractTexture getTexture(ResourceLocation id, AbstractTexture fallback) {
        AbstractTexture t = getTexture(id);
        return t != null ? t : fallback;
    }

    public void release(ResourceLocation id) {
        AbstractTexture t = textures.remove(id);
        if (t != null) t.close();
    }

}

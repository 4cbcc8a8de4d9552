// Stand-in for Minecraft's DefaultedMappedRegistry: plain, written from this mod's calls.
package net.minecraft.core;

import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

/** Unknown ids give the default entry and unregistered values the default key, once the default is registered. */
public class DefaultedMappedRegistry<T> extends MappedRegistry<T> implements DefaultedRegistry<T> {
    private final ResourceLocation defaultKey;

    public DefaultedMappedRegistry(String defaultKey, ResourceKey<? extends Registry<T>> key) {
        super(key);
        this.defaultKey = ResourceLocation.parse(defaultKey);
    }

    @Override
    public T get(ResourceLocation id) {
        T t = id == null ? null : super.get(id);
        return t != null ? t : super.get(defaultKey);
    }

    @Override
    public java.util.Optional<T> getOptional(ResourceLocation id) {
        return java.util.Optional.ofNullable(id == null ? null : super.get(id));
    }

    @Override
    public ResourceLocation getKey(T value) {
        ResourceLocation id = super.getKey(value);
        return id != null || !containsKey(defaultKey) ? id : defaultKey;
    }

    @Override
    public T byId(int id) {
        T t = super.byId(id);
        return t != null ? t : super.get(defaultKey);
    }
}

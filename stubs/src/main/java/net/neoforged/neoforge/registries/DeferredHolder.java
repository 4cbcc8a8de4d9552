// Stand-in for NeoForge's DeferredHolder: plain, written from this mod's calls.
package net.neoforged.neoforge.registries;

import java.util.Optional;
import java.util.function.Supplier;
import java.util.stream.Stream;
import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;

public class DeferredHolder<R, T extends R> implements Holder<R>, Supplier<T> {
    protected final ResourceKey<R> key;
    private R value;

    protected DeferredHolder(ResourceKey<R> key) {
        this.key = key;
    }

    public static <R, T extends R> DeferredHolder<R, T> create(ResourceKey<? extends Registry<R>> registryKey, ResourceLocation id) {
        return create(ResourceKey.create(registryKey, id));
    }

    public static <R, T extends R> DeferredHolder<R, T> create(ResourceKey<R> key) {
        return new DeferredHolder<>(key);
    }

    /** Set by the DeferredRegister when its entry is registered. */
    void bind(R value) {
        this.value = value;
    }

    @SuppressWarnings("unchecked")
    private R resolve() {
        if (value == null) {
            Registry<R> registry = (Registry<R>) NeoForgeRegistries.byKey(key.registry());
            if (registry != null) value = registry.get(key);
        }
        return value;
    }

    @Override
    @SuppressWarnings("unchecked")
    public T value() {
        R v = resolve();
        if (v == null) throw new NullPointerException("Trying to access unbound value: " + key);
        return (T) v;
    }

    @Override
    public T get() {
        return value();
    }

    public ResourceLocation getId() {
        return key.location();
    }

    @Override
    public ResourceKey<R> getKey() {
        return key;
    }

    @Override
    public boolean isBound() {
        return resolve() != null;
    }

    @Override
    public Optional<ResourceKey<R>> unwrapKey() {
        return Optional.of(key);
    }

    @Override
    public boolean is(ResourceLocation id) {
        return id.equals(key.location());
    }

    @Override
    public boolean is(ResourceKey<R> other) {
        return other.equals(key);
    }

    @SuppressWarnings("unchecked")
    private Optional<Holder.Reference<R>> reference() {
        Registry<R> registry = (Registry<R>) NeoForgeRegistries.byKey(key.registry());
        return registry == null ? Optional.empty() : registry.getHolder(key);
    }

    @Override
    public boolean is(TagKey<R> tag) {
        return reference().map(h -> h.is(tag)).orElse(false);
    }

    @Override
    public Stream<TagKey<R>> tags() {
        return reference().map(Holder::tags).orElse(Stream.empty());
    }

    @Override
    public boolean is(Holder<R> other) {
        return other.unwrapKey().map(key::equals).orElse(false) || (isBound() && other.value() == value());
    }

    @Override
    public Kind kind() {
        return Kind.REFERENCE;
    }

    @Override
    public boolean equals(Object obj) {
        return this == obj || obj instanceof Holder<?> h && h.kind() == Kind.REFERENCE && h.unwrapKey().map(key::equals).orElse(false);
    }

    @Override
    public int hashCode() {
        return key.hashCode();
    }

    @Override
    public String toString() {
        return "DeferredHolder{" + key + "}";
    }
}

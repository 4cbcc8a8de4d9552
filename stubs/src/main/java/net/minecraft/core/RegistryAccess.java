// Stand-in for Minecraft's RegistryAccess: plain, written from this mod's calls.
package net.minecraft.core;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Stream;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceKey;

/** Registries by key; anything not held here is looked up among the built-in registries. */
public interface RegistryAccess extends HolderLookup.Provider {
    Frozen EMPTY = new ImmutableRegistryAccess(List.of());

    <E> Optional<Registry<E>> registry(ResourceKey<? extends Registry<? extends E>> key);

    default <E> Registry<E> registryOrThrow(ResourceKey<? extends Registry<? extends E>> key) {
        return this.<E>registry(key).orElseThrow(() -> new IllegalStateException("Missing registry: " + key));
    }

    Stream<RegistryEntry<?>> registries();

    @Override
    default Stream<ResourceKey<? extends Registry<?>>> listRegistries() {
        return registries().map(RegistryEntry::key);
    }

    @Override
    default <T> Optional<HolderLookup.RegistryLookup<T>> lookup(ResourceKey<? extends Registry<? extends T>> key) {
        return this.<T>registry(key).map(Registry::asLookup);
    }

    default Frozen freeze() {
        // Registries are passed on unfrozen; Minecraft's freeze also freezes each one.
        return new ImmutableRegistryAccess(registries().map(RegistryEntry::value).toList());
    }

    interface Frozen extends RegistryAccess {
    }

    record RegistryEntry<T>(ResourceKey<? extends Registry<T>> key, Registry<T> value) {
        static <T> RegistryEntry<T> of(Registry<T> registry) {
            return new RegistryEntry<>(registry.key(), registry);
        }
    }

    class ImmutableRegistryAccess implements Frozen {
        private final Map<ResourceKey<? extends Registry<?>>, Registry<?>> registries = new LinkedHashMap<>();

        public ImmutableRegistryAccess(List<? extends Registry<?>> registries) {
            for (Registry<?> r : registries) this.registries.put(r.key(), r);
        }

        public ImmutableRegistryAccess(Map<? extends ResourceKey<? extends Registry<?>>, ? extends Registry<?>> registries) {
            this.registries.putAll(registries);
        }

        public ImmutableRegistryAccess(Stream<RegistryEntry<?>> entries) {
            entries.forEach(e -> registries.put(e.key(), e.value()));
        }

        /** Adds or replaces one registry (the loader fills datapack registries this way). */
        public void addRegistry(Registry<?> registry) {
            registries.put(registry.key(), registry);
        }

        @Override
        @SuppressWarnings("unchecked")
        public <E> Optional<Registry<E>> registry(ResourceKey<? extends Registry<? extends E>> key) {
            Registry<?> r = registries.get(key);
            // Minecraft's ImmutableRegistryAccess has no such fallback and returns empty for a key
            // it does not hold.
            if (r == null) r = BuiltInRegistries.REGISTRY.get(key.location());
            return Optional.ofNullable((Registry<E>) r);
        }

        @Override
        public Stream<RegistryEntry<?>> registries() {
            Map<ResourceKey<?>, Registry<?>> all = new LinkedHashMap<>();
            // Built-in registries come first and are replaced by any held under the same key;
            // Minecraft lists only the held ones.
            for (Registry<?> r : BuiltInRegistries.REGISTRY) all.put(r.key(), r);
            all.putAll(registries);
            return all.values().stream().map(RegistryEntry::of);
        }

        @Override
        public Frozen freeze() { return this; }
    }
}

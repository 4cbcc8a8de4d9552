// Stand-in for Minecraft's HolderLookup: plain, written from this mod's calls.
package net.minecraft.core;

import com.mojang.serialization.DynamicOps;
import java.util.List;
import java.util.Optional;
import java.util.stream.Stream;
import net.minecraft.resources.RegistryOps;
import net.minecraft.resources.ResourceKey;

public interface HolderLookup<T> extends HolderGetter<T> {
    Stream<Holder.Reference<T>> listElements();

    interface RegistryLookup<T> extends HolderLookup<T>, HolderOwner<T> {
        ResourceKey<? extends Registry<? extends T>> key();
    }

    interface Provider {
        Stream<ResourceKey<? extends Registry<?>>> listRegistries();

        <T> Optional<RegistryLookup<T>> lookup(ResourceKey<? extends Registry<? extends T>> key);

        default <T> RegistryLookup<T> lookupOrThrow(ResourceKey<? extends Registry<? extends T>> key) {
            return this.<T>lookup(key).orElseThrow(() -> new IllegalStateException("Registry " + key.location() + " not found"));
        }

        default <V> RegistryOps<V> createSerializationContext(DynamicOps<V> ops) {
            return RegistryOps.create(ops, this);
        }

        static Provider create(Stream<RegistryLookup<?>> lookups) {
            List<RegistryLookup<?>> list = lookups.toList();
            return new Provider() {
                public Stream<ResourceKey<? extends Registry<?>>> listRegistries() {
                    return list.stream().map(l -> (ResourceKey<? extends Registry<?>>) l.key());
                }

                @SuppressWarnings("unchecked")
                public <T> Optional<RegistryLookup<T>> lookup(ResourceKey<? extends Registry<? extends T>> key) {
                    // Keys are matched by reference and the first match wins; Minecraft keeps the
                    // lookups in a map keyed by equals and rejects duplicate keys.
                    for (RegistryLookup<?> l : list) if (l.key() == key) return Optional.of((RegistryLookup<T>) l);
                    return Optional.empty();
                }
            };
        }
    }
}

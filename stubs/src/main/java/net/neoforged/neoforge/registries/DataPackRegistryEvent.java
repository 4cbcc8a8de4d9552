// Stand-in for NeoForge's DataPackRegistryEvent: plain, written from this mod's calls.
package net.neoforged.neoforge.registries;

import com.mojang.serialization.Codec;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;

public abstract class DataPackRegistryEvent extends Event implements IModBusEvent {
    public record DataPackRegistryData<T>(ResourceKey<Registry<T>> key, Codec<T> codec) {
    }

    public static class NewRegistry extends DataPackRegistryEvent {
        private final List<DataPackRegistryData<?>> registries = new ArrayList<>();

        public <T> void dataPackRegistry(ResourceKey<Registry<T>> registryKey, Codec<T> codec, Codec<T> networkCodec) {
            // The network codec is dropped here; in NeoForge a non-null network codec makes the
            // registry sync to clients.
            registries.add(new DataPackRegistryData<>(registryKey, codec));
        }

        public List<DataPackRegistryData<?>> getRegistries() {
            return registries;
        }
    }
}

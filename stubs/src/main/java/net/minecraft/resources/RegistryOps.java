// Stand-in for Minecraft's RegistryOps: plain, written from this mod's calls.
package net.minecraft.resources;

import com.mojang.serialization.DynamicOps;
import java.util.Optional;
import net.minecraft.core.HolderGetter;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.HolderOwner;
import net.minecraft.core.Registry;

/** A DynamicOps that also carries the registries, for codecs that look elements up. */
public class RegistryOps<T> extends DelegatingOps<T> {
    private final HolderLookup.Provider lookupProvider;

    private RegistryOps(DynamicOps<T> delegate, HolderLookup.Provider lookupProvider) {
        super(delegate);
        this.lookupProvider = lookupProvider;
    }

    public static <T> RegistryOps<T> create(DynamicOps<T> delegate, HolderLookup.Provider lookupProvider) {
        return new RegistryOps<>(delegate instanceof RegistryOps<T> r ? r.delegate : delegate, lookupProvider);
    }

    public HolderLookup.Provider lookupProvider() { return lookupProvider; }

    @SuppressWarnings({"unchecked", "rawtypes"})
    public <E> Optional<HolderOwner<E>> owner(ResourceKey<? extends Registry<? extends E>> key) {
        return (Optional) lookupProvider.lookup(key);
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    public <E> Optional<HolderGetter<E>> getter(ResourceKey<? extends Registry<? extends E>> key) {
        return (Optional) lookupProvider.lookup(key);
    }
}

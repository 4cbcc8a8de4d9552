// Stand-in for Minecraft's MappedRegistry: plain, written from this mod's calls.
package net.minecraft.core;

import com.mojang.datafixers.util.Pair;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;

/** Insertion-ordered registry; ids are the registration order. */
public class MappedRegistry<T> implements WritableRegistry<T> {
    private final ResourceKey<? extends Registry<T>> key;
    private final List<Holder.Reference<T>> byId = new ArrayList<>();
    private final Map<ResourceLocation, Holder.Reference<T>> byLocation = new LinkedHashMap<>();
    private final Map<ResourceKey<T>, Holder.Reference<T>> byKey = new LinkedHashMap<>();
    private final Map<T, Holder.Reference<T>> byValue = new IdentityHashMap<>();
    private final Map<T, Integer> toId = new IdentityHashMap<>();
    private final Map<TagKey<T>, HolderSet.Named<T>> tags = new LinkedHashMap<>();
    private final Map<ResourceLocation, ResourceLocation> aliases = new HashMap<>();
    private final HolderLookup.RegistryLookup<T> lookup = new HolderLookup.RegistryLookup<>() {
        public ResourceKey<? extends Registry<? extends T>> key() { return key; }
        public Stream<Holder.Reference<T>> listElements() { return holders(); }
        public Optional<Holder.Reference<T>> get(ResourceKey<T> k) { return getHolder(k); }
        public Optional<HolderSet.Named<T>> get(TagKey<T> tag) { return getTag(tag); }
    };

    public MappedRegistry(ResourceKey<? extends Registry<T>> key) {
        this.key = key;
    }

    @Override
    public Holder.Reference<T> register(ResourceKey<T> k, T value, RegistrationInfo info) {
        // Only a duplicate key is refused: there is no frozen state, and a value registered twice
        // silently takes the later id and holder, where Minecraft throws for a frozen registry or
        // a duplicate value.
        if (byKey.containsKey(k)) throw new IllegalStateException("Adding duplicate key '" + k + "' to registry " + key.location());
        Holder.Reference<T> ref = Holder.Reference.createStandAlone(this, k);
        ref.bindValue(value);
        toId.put(value, byId.size());
        byId.add(ref);
        byLocation.put(k.location(), ref);
        byKey.put(k, ref);
        byValue.put(value, ref);
        return ref;
    }

    /** Plain entry point for the loader: registers {@code value} under {@code id}. */
    public Holder.Reference<T> register(ResourceLocation id, T value) {
        return register(ResourceKey.create(key, id), value, RegistrationInfo.BUILT_IN);
    }

    /** Makes {@code from} look up {@code to}. */
    public void addAlias(ResourceLocation from, ResourceLocation to) {
        if (!from.equals(to)) aliases.put(from, to);
    }

    private ResourceLocation resolve(ResourceLocation id) {
        return byLocation.containsKey(id) ? id : aliases.getOrDefault(id, id);
    }

    @Override
    public boolean isEmpty() { return byKey.isEmpty(); }

    @Override
    public ResourceKey<? extends Registry<T>> key() { return key; }

    @Override
    public ResourceLocation getKey(T value) {
        Holder.Reference<T> ref = byValue.get(value);
        return ref == null ? null : ref.key().location();
    }

    @Override
    public Optional<ResourceKey<T>> getResourceKey(T value) {
        return Optional.ofNullable(byValue.get(value)).map(Holder.Reference::key);
    }

    @Override
    public int getId(T value) { return toId.getOrDefault(value, DEFAULT); }

    @Override
    public T byId(int id) { return id >= 0 && id < byId.size() ? byId.get(id).value() : null; }

    @Override
    public int size() { return byKey.size(); }

    @Override
    public T get(ResourceKey<T> k) {
        Holder.Reference<T> ref = byKey.get(k);
        return ref == null ? null : ref.value();
    }

    @Override
    public T get(ResourceLocation id) {
        Holder.Reference<T> ref = byLocation.get(resolve(id));
        return ref == null ? null : ref.value();
    }

    @Override
    public Set<ResourceLocation> keySet() { return Collections.unmodifiableSet(byLocation.keySet()); }

    @Override
    public Set<Map.Entry<ResourceKey<T>, T>> entrySet() {
        Map<ResourceKey<T>, T> map = new LinkedHashMap<>();
        byKey.forEach((k, v) -> map.put(k, v.value()));
        return Collections.unmodifiableSet(map.entrySet());
    }

    @Override
    public boolean containsKey(ResourceLocation id) { return byLocation.containsKey(resolve(id)); }

    @Override
    public boolean containsKey(ResourceKey<T> k) { return byKey.containsKey(k); }

    @Override
    public Optional<Holder.Reference<T>> getHolder(int id) {
        return id >= 0 && id < byId.size() ? Optional.of(byId.get(id)) : Optional.empty();
    }

    @Override
    public Optional<Holder.Reference<T>> getHolder(ResourceLocation id) { return Optional.ofNullable(byLocation.get(resolve(id))); }

    @Override
    public Optional<Holder.Reference<T>> getHolder(ResourceKey<T> k) { return Optional.ofNullable(byKey.get(k)); }

    @Override
    public Holder<T> wrapAsHolder(T value) {
        Holder.Reference<T> ref = byValue.get(value);
        return ref != null ? ref : Holder.direct(value);
    }

    @Override
    public Stream<Holder.Reference<T>> holders() { return new ArrayList<>(byId).stream(); }

    @Override
    public Optional<HolderSet.Named<T>> getTag(TagKey<T> tag) { return Optional.ofNullable(tags.get(tag)); }

    @Override
    public HolderSet.Named<T> getOrCreateTag(TagKey<T> tag) {
        return tags.computeIfAbsent(tag, t -> new HolderSet.Named<>(this, t));
    }

    @Override
    public Stream<Pair<TagKey<T>, HolderSet.Named<T>>> getTags() {
        return tags.entrySet().stream().map(e -> Pair.of(e.getKey(), e.getValue()));
    }

    @Override
    public void bindTags(Map<TagKey<T>, List<Holder<T>>> newTags) {
        tags.values().forEach(s -> s.bind(List.of()));
        Map<Holder.Reference<T>, List<TagKey<T>>> perHolder = new HashMap<>();
        for (Holder.Reference<T> ref : byId) perHolder.put(ref, new ArrayList<>());
        newTags.forEach((tag, holders) -> {
            getOrCreateTag(tag).bind(holders);
            for (Holder<T> h : holders) {
                // A direct holder is swapped for the reference registered under its value, and
                // holders with no such reference are skipped; Minecraft throws for a direct holder
                // or one from another registry.
                Holder.Reference<T> ref = h instanceof Holder.Reference<T> r ? r : byValue.get(h.value());
                if (ref != null) perHolder.computeIfAbsent(ref, r -> new ArrayList<>()).add(tag);
            }
        });
        perHolder.forEach(Holder.Reference::bindTags);
    }

    @Override
    public HolderLookup.RegistryLookup<T> asLookup() { return lookup; }

    @Override
    public Iterator<T> iterator() { return byId.stream().map(Holder.Reference::value).collect(Collectors.toList()).iterator(); }

    @Override
    public String toString() { return "Registry[" + key.location() + "]"; }
}

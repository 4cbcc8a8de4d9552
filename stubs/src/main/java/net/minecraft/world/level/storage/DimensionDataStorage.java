// Stand-in for Minecraft's DimensionDataStorage: plain, written from this mod's calls.
package net.minecraft.world.level.storage;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Supplier;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.saveddata.SavedData;

/** Saved data of one level by name; {@link #save()} writes it to NBT kept in memory, read back on demand. */
public class DimensionDataStorage {
    private final Supplier<? extends HolderLookup.Provider> registries;
    private final Map<String, SavedData> cache = new HashMap<>();
    private final Map<String, CompoundTag> stored = new HashMap<>();

    public DimensionDataStorage(Supplier<? extends HolderLookup.Provider> registries) {
        this.registries = registries;
    }

    @SuppressWarnings("unchecked")
    public <T extends SavedData> T computeIfAbsent(SavedData.Factory<T> factory, String name) {
        T data = get(factory, name);
        if (data == null) {
            data = factory.constructor().get();
            cache.put(name, data);
        }
        return data;
    }

    @SuppressWarnings("unchecked")
    public <T extends SavedData> T get(SavedData.Factory<T> factory, String name) {
        SavedData data = cache.get(name);
        if (data == null && stored.containsKey(name)) {
            data = factory.deserializer().apply(stored.get(name).getCompound("data").copy(), registries.get());
            cache.put(name, data);
        }
        return (T) data;
    }

    public void set(String name, SavedData data) {
        cache.put(name, data);
    }

    /** Writes every dirty saved data to its stored NBT. */
    public void save() {
        for (Map.Entry<String, SavedData> e : cache.entrySet()) {
            if (!e.getValue().isDirty() && stored.containsKey(e.getKey())) continue;
            CompoundTag root = new CompoundTag();
            root.put("data", e.getValue().save(new CompoundTag(), registries.get()));
            stored.put(e.getKey(), root);
            e.getValue().setDirty(false);
        }
    }

    /** Saves, then drops the live objects, so the next lookup reads them back from NBT (as after a restart). */
    public void reload() {
        save();
        cache.clear();
    }

    /** The stored NBT of one saved data, or null. */
    public CompoundTag stored(String name) {
        return stored.get(name);
    }
}

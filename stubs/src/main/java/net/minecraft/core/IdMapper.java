// Stand-in for Minecraft's IdMapper: plain, written from this mod's calls.
package net.minecraft.core;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class IdMapper<T> implements IdMap<T> {
    private final Map<T, Integer> ids = new IdentityHashMap<>();
    private final List<T> values = new ArrayList<>();

    public IdMapper() {
    }

    /**
     * Ignores the expected size, which Minecraft only uses to presize storage.
     */
    public IdMapper(int expectedSize) {
    }

    public void addMapping(T value, int id) {
        ids.put(value, id);
        while (values.size() <= id) values.add(null);
        values.set(id, value);
    }

    public void add(T value) {
        // Skips mapped values; Minecraft maps them again.
        if (!ids.containsKey(value)) addMapping(value, values.size());
    }

    @Override
    public int getId(T value) { return ids.getOrDefault(value, DEFAULT); }

    @Override
    public T byId(int id) { return id >= 0 && id < values.size() ? values.get(id) : null; }

    public boolean contains(int id) { return byId(id) != null; }

    @Override
    public int size() { return ids.size(); }

    @Override
    public Iterator<T> iterator() { return values.stream().filter(Objects::nonNull).iterator(); }
}

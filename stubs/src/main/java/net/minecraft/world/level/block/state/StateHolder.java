// Stand-in for Minecraft's StateHolder: plain, written from this mod's calls.
package net.minecraft.world.level.block.state;

import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import net.minecraft.world.level.block.state.properties.Property;

/** A state of an owner: a fixed map of property values, and the table to reach its neighbour states. */
public abstract class StateHolder<O, S> {
    protected final O owner;
    private final Map<Property<?>, Comparable<?>> values;
    private Map<Map<Property<?>, Comparable<?>>, S> table = Map.of();

    protected StateHolder(O owner, Map<Property<?>, Comparable<?>> values) {
        this.owner = owner;
        this.values = Collections.unmodifiableMap(new LinkedHashMap<>(values));
    }

    void setTable(Map<Map<Property<?>, Comparable<?>>, S> table) {
        this.table = table;
    }

    public Collection<Property<?>> getProperties() {
        return values.keySet();
    }


    /**
     * There is no getOptionalValue or trySetValue beside this check, unlike Minecraft.
     */
    public <T extends Comparable<T>> boolean hasProperty(Property<T> property) {
        return values.containsKey(property);
    }

    public <T extends Comparable<T>> T getValue(Property<T> property) {
        Comparable<?> v = values.get(property);
        if (v == null) {
            throw new IllegalArgumentException("Cannot get property " + property + " as it does not exist in " + owner);
        }
        return property.getValueClass().cast(v);
    }


    public <T extends Comparable<T>, V extends T> S setValue(Property<T> property, V value) {
        if (!values.containsKey(property)) {
            throw new IllegalArgumentException("Cannot set property " + property + " as it does not exist in " + owner);
        }
        if (!property.getPossibleValues().contains(value)) {
            throw new IllegalArgumentException("Cannot set property " + property + " to " + value + " on " + owner);
        }
        return with(property, value);
    }


    public <T extends Comparable<T>> S cycle(Property<T> property) {
        T now = getValue(property);
        List<T> all = List.copyOf(property.getPossibleValues());
        Iterator<T> it = all.iterator();
        while (it.hasNext()) {
            if (it.next().equals(now)) {
                return with(property, it.hasNext() ? it.next() : all.get(0));
            }
        }
        return with(property, all.get(0));
    }

    @SuppressWarnings("unchecked")
    private S self() {
        return (S) this;
    }

    private S with(Property<?> property, Comparable<?> value) {
        if (value.equals(values.get(property))) return self();
        Map<Property<?>, Comparable<?>> key = new LinkedHashMap<>(values);
        key.put(property, value);
        S found = table.get(key);
        // This throws IllegalStateException where Minecraft throws IllegalArgumentException. It
        // also throws for every real change while setTable has not been called, because the
        // default table is empty.
        if (found == null) throw new IllegalStateException("No state " + key + " for " + owner);
        return found;
    }

    @SuppressWarnings("unchecked")
    private static <T extends Comparable<T>> String nameOf(Property<T> property, Comparable<?> value) {
        return property.getName((T) value);
    }

    @Override
    public String toString() {
        if (values.isEmpty()) return String.valueOf(owner);
        StringBuilder sb = new StringBuilder(String.valueOf(owner)).append('[');
        boolean first = true;
        for (Map.Entry<Property<?>, Comparable<?>> e : values.entrySet()) {
            if (!first) sb.append(',');
            first = false;
            sb.append(e.getKey().getName()).append('=').append(nameOf(e.getKey(), e.getValue()));
        }
        return sb.append(']').toString();
    }
}

// Stand-in for Minecraft's AttributeSupplier: plain, written from this mod's calls.
package net.minecraft.world.entity.ai.attributes;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Consumer;
import net.minecraft.core.Holder;

/** The attributes an entity type starts with, and their base values. */
public class AttributeSupplier {
    private final Map<Holder<Attribute>, Double> bases;

    AttributeSupplier(Map<Holder<Attribute>, Double> bases) {
        this.bases = Map.copyOf(bases);
    }

    public static Builder builder() {
        return new Builder();
    }

    public Map<Holder<Attribute>, Double> bases() { return bases; }

    public boolean hasAttribute(Holder<Attribute> attribute) {
        return bases.containsKey(attribute);
    }

    public double getBaseValue(Holder<Attribute> attribute) {
        Double v = bases.get(attribute);
        if (v == null) throw new IllegalArgumentException("Can't find attribute " + attribute);
        return v;
    }

    public double getValue(Holder<Attribute> attribute) {
        return getBaseValue(attribute);
    }

    public AttributeInstance createInstance(Consumer<AttributeInstance> onDirty, Holder<Attribute> attribute) {
        if (!bases.containsKey(attribute)) return null;
        AttributeInstance inst = new AttributeInstance(attribute, onDirty);
        inst.setBaseValue(bases.get(attribute));
        return inst;
    }

    public static class Builder {
        private final Map<Holder<Attribute>, Double> bases = new LinkedHashMap<>();

        public Builder() {}

        public Builder(AttributeSupplier from) {
            bases.putAll(from.bases);
        }

        public Builder add(Holder<Attribute> attribute) {
            return add(attribute, attribute.value().getDefaultValue());
        }

        public Builder add(Holder<Attribute> attribute, double base) {
            bases.put(attribute, base);
            return this;
        }

        public boolean hasAttribute(Holder<Attribute> attribute) {
            return bases.containsKey(attribute);
        }

        public Builder combine(Builder other) {
            bases.putAll(other.bases);
            return this;
        }

        public AttributeSupplier build() {
            return new AttributeSupplier(bases);
        }
    }
}

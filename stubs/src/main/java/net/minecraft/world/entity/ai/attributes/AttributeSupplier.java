// Stand-in for Minecraft's AttributeSupplier: plain, written from this mod's calls.
package net.minecraft.world.entity.ai.attributes;

import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;

/** The attributes an entity type starts with, and their base values. */
public class AttributeSupplier {
    private final Map<Holder<Attribute>, Double> bases;

    AttributeSupplier(Map<Holder<Attribute>, Double> bases) {
        this.bases = Map.copyOf(bases);
    }

    /**
     * The registry's own holder for an attribute, so that a mod's deferred holder and the
     * registry's reference find the same entry.
     */
    static Holder<Attribute> canon(Holder<Attribute> attribute) {
        return BuiltInRegistries.ATTRIBUTE.wrapAsHolder(attribute.value());
    }

    public static Builder builder() {
        return new Builder();
    }

    public Map<Holder<Attribute>, Double> bases() { return bases; }

    public boolean hasAttribute(Holder<Attribute> attribute) {
        return bases.containsKey(canon(attribute));
    }

    public double getBaseValue(Holder<Attribute> attribute) {
        Double v = bases.get(canon(attribute));
        if (v == null) throw new IllegalArgumentException("Can't find attribute " + attribute);
        return v;
    }

    public double getValue(Holder<Attribute> attribute) {
        // Gives the base value alone, whereas the game's supplier returns its stored instance's
        // value with modifiers applied.
        return getBaseValue(attribute);
    }

    public AttributeInstance createInstance(Holder<Attribute> attribute) {
        if (!bases.containsKey(canon(attribute))) return null;
        AttributeInstance inst = new AttributeInstance(canon(attribute));
        inst.setBaseValue(bases.get(canon(attribute)));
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
            bases.put(canon(attribute), base);
            return this;
        }

        public boolean hasAttribute(Holder<Attribute> attribute) {
            return bases.containsKey(canon(attribute));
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

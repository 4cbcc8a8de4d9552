// Stand-in for Minecraft's AttributeMap: plain, written from this mod's calls.
package net.minecraft.world.entity.ai.attributes;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceLocation;

/** The attribute instances of one living entity. */
public class AttributeMap {
    private final Map<Holder<Attribute>, AttributeInstance> attributes = new LinkedHashMap<>();
    private final AttributeSupplier supplier;

    public AttributeMap(AttributeSupplier supplier) {
        this.supplier = supplier;
    }

    public AttributeInstance getInstance(Holder<Attribute> attribute) {
        attribute = AttributeSupplier.canon(attribute);
        AttributeInstance inst = attributes.get(attribute);
        if (inst == null) {
            inst = supplier.createInstance(attribute);
            if (inst != null) attributes.put(attribute, inst);
        }
        return inst;
    }

    public boolean hasAttribute(Holder<Attribute> attribute) {
        return attributes.containsKey(AttributeSupplier.canon(attribute)) || supplier.hasAttribute(attribute);
    }

    public boolean hasModifier(Holder<Attribute> attribute, ResourceLocation id) {
        AttributeInstance inst = attributes.get(AttributeSupplier.canon(attribute));
        return inst != null ? inst.getModifier(id) != null : false;
    }

    public double getValue(Holder<Attribute> attribute) {
        AttributeInstance inst = getInstance(attribute);
        if (inst == null) throw new IllegalArgumentException("Can't find attribute " + attribute);
        return inst.getValue();
    }

    public double getBaseValue(Holder<Attribute> attribute) {
        AttributeInstance inst = getInstance(attribute);
        if (inst == null) throw new IllegalArgumentException("Can't find attribute " + attribute);
        return inst.getBaseValue();
    }

    public double getModifierValue(Holder<Attribute> attribute, ResourceLocation id) {
        AttributeInstance inst = getInstance(attribute);
        AttributeModifier m = inst == null ? null : inst.getModifier(id);
        return m == null ? 0 : m.amount();
    }

    public Collection<AttributeInstance> getSyncableAttributes() {
        // Creates an instance for every attribute of the supplier first, so every syncable one is
        // listed. Minecraft's map lists only instances already made.
        for (Holder<Attribute> h : supplier.bases().keySet()) getInstance(h);
        return attributes.values().stream().filter(i -> i.getAttribute().value().isClientSyncable()).toList();
    }
}

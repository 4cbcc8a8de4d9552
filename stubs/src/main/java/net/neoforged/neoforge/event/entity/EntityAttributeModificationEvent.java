// Stand-in for NeoForge's EntityAttributeModificationEvent: plain, written from this mod's calls.
package net.neoforged.neoforge.event.entity;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.core.Holder;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;

/** Collects (type, attribute, base value) additions; the loader hands them to the entity stand-in. */
public class EntityAttributeModificationEvent extends Event implements IModBusEvent {
    public record Addition(EntityType<? extends LivingEntity> type, Holder<Attribute> attribute, Double value) {
    }

    private final List<EntityType<? extends LivingEntity>> types;
    private final List<Addition> additions = new ArrayList<>();

    public EntityAttributeModificationEvent(List<EntityType<? extends LivingEntity>> types) {
        this.types = types;
    }

    public void add(EntityType<? extends LivingEntity> type, Holder<Attribute> attribute, double value) {
        additions.add(new Addition(type, attribute, value));
    }

    public void add(EntityType<? extends LivingEntity> type, Holder<Attribute> attribute) {
        additions.add(new Addition(type, attribute, null));
    }

    /**
     * Only sees additions made through this event, while NeoForge also reports attributes the type
     * already has by default.
     */
    public boolean has(EntityType<? extends LivingEntity> type, Holder<Attribute> attribute) {
        return additions.stream().anyMatch(a -> a.type() == type && a.attribute().equals(attribute));
    }

    public List<EntityType<? extends LivingEntity>> getTypes() {
        return types;
    }

    public List<Addition> getAdditions() {
        return additions;
    }
}

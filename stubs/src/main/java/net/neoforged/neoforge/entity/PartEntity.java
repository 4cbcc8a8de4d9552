// Stand-in for NeoForge's PartEntity: plain, written from this mod's calls.
package net.neoforged.neoforge.entity;

import net.minecraft.world.entity.Entity;

/** A part of a multi-part entity (such as the dragon's); no stand-in entity has parts. */
public abstract class PartEntity<T extends Entity> extends Entity {
    private final T parent;

    protected PartEntity(T parent) {
        super(parent.getType(), parent.level());
        this.parent = parent;
    }

    public T getParent() {
        return parent;
    }
}

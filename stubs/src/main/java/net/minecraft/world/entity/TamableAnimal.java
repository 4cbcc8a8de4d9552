// Stand-in for Minecraft's TamableAnimal: plain, written from this mod's calls.
package net.minecraft.world.entity;

import java.util.UUID;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.level.Level;

public abstract class TamableAnimal extends Animal implements OwnableEntity {
    private UUID owner;

    protected TamableAnimal(EntityType<? extends TamableAnimal> type, Level level) {
        super(type, level);
    }

    @Override
    public UUID getOwnerUUID() { return owner; }

    public void setOwnerUUID(UUID owner) { this.owner = owner; }

    public boolean isTame() { return owner != null; }
}

// Stand-in for Minecraft's Zombie: plain, written from this mod's calls.
package net.minecraft.world.entity.monster;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public class Zombie extends Monster {
    private boolean baby;
    private boolean canBreakDoors;

    public Zombie(EntityType<? extends Zombie> type, Level level) {
        super(type, level);
    }

    @Override
    public boolean isBaby() { return baby; }

    @Override
    public void setBaby(boolean baby) { this.baby = baby; }

    public boolean canBreakDoors() { return canBreakDoors; }

    /**
     * Only stores the flag here; Minecraft also adds or removes the door-breaking goal.
     */
    public void setCanBreakDoors(boolean canBreakDoors) { this.canBreakDoors = canBreakDoors; }
}

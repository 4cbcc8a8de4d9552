// Stand-in for Minecraft's IronGolem: plain, written from this mod's calls.
package net.minecraft.world.entity.animal;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public class IronGolem extends AbstractGolem {
    /**
     * Not written to save data in this stub, unlike Minecraft, which saves it.
     */
    private boolean playerCreated;

    public IronGolem(EntityType<? extends IronGolem> type, Level level) {
        super(type, level);
    }

    public boolean isPlayerCreated() { return playerCreated; }

    public void setPlayerCreated(boolean playerCreated) { this.playerCreated = playerCreated; }
}

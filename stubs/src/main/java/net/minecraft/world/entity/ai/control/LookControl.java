// Stand-in for Minecraft's LookControl: plain, written from this mod's calls.
package net.minecraft.world.entity.ai.control;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;

/** Takes where the mob wants to look; the stand-in does not turn it. */
public class LookControl implements Control {
    public LookControl(Mob mob) {}

    public void setLookAt(Entity e, float yMax, float xMax) {}
}

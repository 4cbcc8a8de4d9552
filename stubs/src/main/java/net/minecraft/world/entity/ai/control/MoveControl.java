// Stand-in for Minecraft's MoveControl: plain, written from this mod's calls.
package net.minecraft.world.entity.ai.control;

import net.minecraft.world.entity.Mob;

/** Takes where the mob wants to go; the stand-in does not move it. */
public class MoveControl implements Control {
    public MoveControl(Mob mob) {}

    public void setWantedPosition(double x, double y, double z, double speed) {}
}

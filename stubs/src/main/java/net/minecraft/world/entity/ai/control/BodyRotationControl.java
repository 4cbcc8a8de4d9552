// Stand-in for Minecraft's BodyRotationControl: plain, written from this mod's calls.
package net.minecraft.world.entity.ai.control;

import net.minecraft.world.entity.Mob;

public class BodyRotationControl implements Control {
    public BodyRotationControl(Mob mob) {}

    public void clientTick() {}
}

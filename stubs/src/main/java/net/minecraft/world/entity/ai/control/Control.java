// Stand-in for Minecraft's Control: plain, written from this mod's calls.
package net.minecraft.world.entity.ai.control;

public interface Control {
}

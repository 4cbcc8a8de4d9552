// Stand-in for Minecraft's FlyingAnimal: plain, written from this mod's calls.
package net.minecraft.world.entity.animal;

public interface FlyingAnimal {
}

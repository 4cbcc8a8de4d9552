// Stand-in for Minecraft's LevelData: plain, written from this mod's calls.
package net.minecraft.world.level.storage;

import net.minecraft.world.Difficulty;

public interface LevelData {
    boolean isThundering();

    boolean isRaining();

    Difficulty getDifficulty();
}

// Stand-in for Minecraft's Team: plain, written from this mod's calls.
package net.minecraft.world.scores;

public abstract class Team {
    public boolean isAlliedTo(Team other) {
        return other == this;
    }
}

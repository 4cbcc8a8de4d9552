// Stand-in for Minecraft's LevelEvent: plain, written from this mod's calls.
package net.minecraft.world.level.block;

public final class LevelEvent {
    public static final int SOUND_ANVIL_BROKEN = 1029;

    private LevelEvent() {
    }
}

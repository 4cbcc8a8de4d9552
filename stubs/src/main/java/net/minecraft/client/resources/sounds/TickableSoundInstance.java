// Stand-in for Minecraft's TickableSoundInstance: plain, written from this mod's calls.
package net.minecraft.client.resources.sounds;

public interface TickableSoundInstance extends SoundInstance {
    boolean isStopped();
    void tick();
}

// Stand-in for Minecraft's SoundManager: plain, written from this mod's calls.
package net.minecraft.client.sounds;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.client.resources.sounds.TickableSoundInstance;
import net.neoforged.neoforge.client.event.sound.PlaySoundEvent;
import net.neoforged.neoforge.common.NeoForge;

/**
 * Keeps the sounds playing: {@link #play} posts PlaySoundEvent and keeps what it leaves; tickable
 * sounds are ticked each client tick until they stop; one-shot sounds end after one tick.
 */
public class SoundManager {
    private final List<SoundInstance> active = new ArrayList<>();
    private final List<SoundInstance> played = new ArrayList<>();

    public void play(SoundInstance sound) {
        PlaySoundEvent event = NeoForge.EVENT_BUS.post(new PlaySoundEvent(this, sound));
        SoundInstance s = event.getSound();
        if (s == null || !s.canPlaySound()) return;
        s.resolve(this);
        active.add(s);
        played.add(s);
    }

    public boolean isActive(SoundInstance sound) { return active.contains(sound); }

    public void stop(SoundInstance sound) { active.remove(sound); }
    public void stop() { active.clear(); }

    /** Every sound that started playing, oldest first. */
    public List<SoundInstance> played() { return played; }
    public List<SoundInstance> active() { return active; }

    public void tick(boolean paused) {
        if (paused) return;
        for (SoundInstance s : List.copyOf(active)) {
            if (s instanceof TickableSoundInstance t) {
                t.tick();
                if (t.isStopped()) active.remove(s);
            } else if (!s.isLooping()) {
                active.remove(s);
            }
        }
    }
}

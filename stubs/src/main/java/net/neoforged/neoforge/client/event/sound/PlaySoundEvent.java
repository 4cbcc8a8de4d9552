// Stand-in for NeoForge's PlaySoundEvent: plain, written from this mod's calls.
package net.neoforged.neoforge.client.event.sound;

import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.client.sounds.SoundManager;
import net.neoforged.bus.api.Event;

public class PlaySoundEvent extends Event {
    private final SoundManager engine;
    private final SoundInstance originalSound;
    private SoundInstance sound;

    /**
     * Engine and original sound have no getters here, unlike NeoForge's event.
     */
    public PlaySoundEvent(SoundManager engine, SoundInstance sound) {
        this.engine = engine;
        this.originalSound = sound;
        this.sound = sound;
    }

    public String getName() { return originalSound.getLocation().getPath(); }
    public SoundInstance getSound() { return sound; }
    public void setSound(SoundInstance sound) { this.sound = sound; }
}

/*
 * Keeps one looping ambient sound per weather effect alive while its strength is high enough. tick
 * calls keep for each of the seven loops, which starts a new Loop when none is playing; each Loop
 * then sets its own volume from its strength supplier on every sound tick and stops itself after a
 * run of near-silence. reset stops and forgets all loops.
 */
package dev.zendera.quintessence.client.weather;

import dev.zendera.quintessence.client.fx.SoundGroups;
import dev.zendera.quintessence.core.QClientConfig;
import dev.zendera.quintessence.magic.weather.Phenomenon;
import dev.zendera.quintessence.registry.QSounds;

import net.minecraft.client.Minecraft;
import net.minecraft.client.resources.sounds.AbstractTickableSoundInstance;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;

/** Client-side looping weather ambience. */
final class WeatherSounds {
    private WeatherSounds() {
    }

    /**
     * Current loop per effect; null until first started, and a stopped instance is replaced by
     * keep on a later call.
     */
    private static Loop wind;
    private static Loop fog;
    private static Loop hum;
    private static Loop aurora;
    private static Loop blood;
    private static Loop ley;
    /** Crickets for cozy firefly nights. */
    private static Loop crickets;

    private static boolean on() {
        return QClientConfig.get(QClientConfig.WEATHER_SOUNDS);
    }

    /** One loop: its volume follows the strength each tick, and it stops after a stretch of silence. */
    private static final class Loop extends AbstractTickableSoundInstance {
        private final java.util.function.Supplier<Float> strength;
        private final float maxVolume;
        /**
         * Consecutive ticks with strength below 0.01; any louder tick resets it to 0.
         */
        private int silent;

        Loop(SoundEvent event, java.util.function.Supplier<Float> strength, float maxVolume) {
            super(event, SoundSource.WEATHER, SoundInstance.createUnseededRandom());
            this.strength = strength;
            this.maxVolume = maxVolume;
            this.looping = true;
            this.delay = 0;
            // Relative with no attenuation, the loop plays at the listener at its set volume
            // wherever the player is.
            this.relative = true;
            this.attenuation = Attenuation.NONE;
            // Starts at the same 0.001 floor tick keeps, so it is inaudible until tick applies the
            // strength.
            this.volume = 0.001f;
        }

        @Override
        public void tick() {
            // Strength reads as 0 while the config is off or the player is outside the overworld,
            // which then counts toward the silence stop.
            float s = on() && ClientWeather.inOverworld() ? strength.get() : 0f;
            // e.g. strength 0.5, maxVolume 0.9 and a world group volume of 1 give 0.45; the floor
            // keeps it above zero.
            volume = Math.max(0.001f, s * maxVolume * SoundGroups.volume(SoundGroups.Group.WORLD));
            silent = s < 0.01f ? silent + 1 : 0;
            if (silent > 40) stop(); // ~2s of true quiet: let the next onset spawn a fresh loop
        }

        @Override
        public boolean canStartSilent() {
            return true;
        }
    }

    private static Loop keep(Loop loop, SoundEvent event, java.util.function.Supplier<Float> strength, float maxVolume) {
        Minecraft mc = Minecraft.getInstance();
        // Nothing starts while sounds are off or strength is 0.02 or less; starting needs more
        // than 0.02 while stopping needs under 0.01 for over 40 ticks.
        if (!on() || strength.get() <= 0.02f) return loop;
        // A new instance is made when there is none, when the old one stopped itself, or when the
        // sound manager no longer reports it active.
        if (loop == null || loop.isStopped() || !mc.getSoundManager().isActive(loop)) {
            loop = new Loop(event, strength, maxVolume);
            mc.getSoundManager().play(loop);
        }
        return loop;
    }

    static void tick() {
        wind = keep(wind, QSounds.BLIZZARD_WIND.get(), ClientWeather::blizzardNearby, 0.9f);
        fog = keep(fog, QSounds.FOG_AMBIENT.get(), ClientWeather::fog, 0.5f);
        // The hum follows the storm, quieter away from the open sky.
        hum = keep(hum, QSounds.STORM_HUM.get(), () -> ClientWeather.storm() * (0.4f + 0.6f * ClientWeather.outdoor()), 0.5f);
        // The shimmer follows aurora intensity only as far as the player is outdoors.
        aurora = keep(aurora, QSounds.AURORA_SHIMMER.get(), () -> ClientWeather.intensity(Phenomenon.AURORA) * ClientWeather.outdoor(), 0.45f);
        blood = keep(blood, QSounds.BLOOD_MOON_DRONE.get(), () -> ClientWeather.intensity(Phenomenon.BLOOD_MOON) * (0.5f + 0.5f * ClientWeather.outdoor()), 0.5f);
        ley = keep(ley, QSounds.LEY_HUM.get(), () -> ClientWeather.intensity(Phenomenon.LEY_SURGE) * ClientWeather.outdoor(), 0.3f);

        // Crickets: only with cozy mode and firefly nights enabled, scaled by the cozy volume setting.
        crickets = keep(crickets, QSounds.COZY_CRICKETS.get(),
                () -> {
                    if (!QClientConfig.get(QClientConfig.COZY_FIREFLY_NIGHT) || !QClientConfig.get(QClientConfig.COZY)) return 0f;
                    // Fireflies times the cozy volume percentage; e.g. 0.8 at volume 50 gives 0.4,
                    // with maxVolume 1.
                    return ClientWeather.fireflies() * QClientConfig.get(QClientConfig.COZY_VOLUME) / 100f;
                }, 1f);
    }

    /**
     * Stops each existing loop and clears all references, so the next tick starts fresh instances
     * where strengths allow.
     */
    static void reset() {
        for (Loop loop : new Loop[] {wind, fog, hum, aurora, blood, ley, crickets}) {
            if (loop != null) Minecraft.getInstance().getSoundManager().stop(loop);
        }
        wind = fog = hum = aurora = blood = ley = crickets = null;
    }
}

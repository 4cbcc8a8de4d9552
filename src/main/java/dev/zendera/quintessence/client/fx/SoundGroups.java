package dev.zendera.quintessence.client.fx;

import dev.zendera.quintessence.core.QClientConfig;
import dev.zendera.quintessence.registry.QSounds;

import net.minecraft.client.Minecraft;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.client.resources.sounds.Sound;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.client.resources.sounds.TickableSoundInstance;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.client.sounds.WeighedSoundEvents;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.client.event.sound.PlaySoundEvent;
import net.neoforged.neoforge.common.ModConfigSpec;
import net.neoforged.neoforge.registries.DeferredHolder;

/**
 * The "Audio mix" sliders, relative to the master slider. Spell and world sounds are scaled at the
 * play event by {@code master% * group%}, and the codex open/close sounds play through
 * {@code forUI} scaled by the codex factor. The combined factor holds between 0 and 1, so a cue's
 * own volume is only ever pulled down. Tickable sounds are not scaled.
 */
public final class SoundGroups {

    /** The mix groups, keyed by their live config slider. */
    public enum Group {
        /**
         * Each group holds its own live slider, read again on every play.
         */
        CODEX(QClientConfig.SOUND_CODEX), SPELLS(QClientConfig.SOUND_SPELLS),
        FEEDBACK(QClientConfig.SOUND_FEEDBACK), AMBIENCE(QClientConfig.SOUND_AMBIENCE),
        WORLD(QClientConfig.SOUND_WORLD);

        final ModConfigSpec.IntValue slider;

        Group(ModConfigSpec.IntValue slider) {
            this.slider = slider;
        }
    }

    private SoundGroups() {}

    /** The group a registered sound belongs to by path prefix, or null for the untouched rest. */
    public static Group groupOf(String path) {
        // Order matters: the first match wins.
        if (path.startsWith("ui.")) return Group.CODEX;
        if (path.startsWith("spell.")) return Group.SPELLS;
        // These three feedback paths must be tested before the general "ambient." prefix, or they
        // would land in AMBIENCE.
        if (path.equals("ambient.heartbeat") || path.equals("ambient.blood_pulse")
                || path.equals("ambient.cooldown_ready")) return Group.FEEDBACK;
        if (path.startsWith("ambient.")) return Group.AMBIENCE;
        // cozy sounds belong to no mix group
        if (path.startsWith("cozy.")) return null;
        if (path.startsWith("weather.") || path.startsWith("dig.") || path.startsWith("flight.")
                || path.startsWith("necro.") || path.startsWith("hole.") || path.startsWith("rewind.")) return Group.WORLD;
        return null;
    }

    /** The combined factor for a group: {@code master% * group%}, both read live on every play. */
    public static float volume(Group group) {
        // Reading both sliders on every call makes slider changes apply to the next sound without
        // a reload.
        return scale(QClientConfig.get(QClientConfig.SOUND_MASTER), QClientConfig.get(group.slider));
    }

    /** The combined factor from the two percents, clamped at zero. */
    public static float scale(int masterPercent, int groupPercent) {
        // Negative percents count as zero. For example, 80 and 50 give 0.8 × 0.5 = 0.4.
        return Math.max(0, masterPercent) / 100f * Math.max(0, groupPercent) / 100f;
    }

    /** Plays the codex open/close cue as a UI sound, scaled by the codex factor. */
    public static void codex(boolean open) {
        float factor = volume(Group.CODEX);
        // At zero the cue is not played at all.
        if (factor <= 0f) return;
        DeferredHolder<SoundEvent, SoundEvent> sound = open ? QSounds.CODEX_OPEN : QSounds.CODEX_CLOSE;
        // forUI takes pitch then volume, so the cue plays at pitch 1 and volume 0.7 × factor.
        Minecraft.getInstance().getSoundManager()
                .play(SimpleSoundInstance.forUI(sound.get(), 1f, 0.7f * factor));
    }

    @SubscribeEvent
    public static void onPlay(PlaySoundEvent event) {
        SoundInstance sound = event.getSound();
        // Scaled is not a TickableSoundInstance, so wrapping a tickable sound would stop it being
        // ticked.
        if (sound == null || sound instanceof TickableSoundInstance) return;
        // Only this mod's own sounds are touched.
        if (!"quintessence".equals(sound.getLocation().getNamespace())) return;
        Group group = groupOf(sound.getLocation().getPath());
        // Codex cues are scaled in codex(). FEEDBACK, AMBIENCE and ungrouped sounds pass through
        // unchanged.
        if (group != Group.SPELLS && group != Group.WORLD) return; // other groups are not scaled here
        float factor = volume(group);
        // At exactly 1 the original instance is kept unwrapped.
        if (factor == 1f) return;
        // A null sound cancels playback.
        event.setSound(factor <= 0f ? null : new Scaled(sound, factor));
    }

    /**
     * Wraps a sound instance, multiplying its volume by the factor whenever it is read and
     * delegating everything else.
     */
    private record Scaled(SoundInstance base, float factor) implements SoundInstance {
        @Override
        public ResourceLocation getLocation() {
            return base.getLocation();
        }

        @Override
        public WeighedSoundEvents resolve(SoundManager soundManager) {
            return base.resolve(soundManager);
        }

        @Override
        public Sound getSound() {
            return base.getSound();
        }

        @Override
        public SoundSource getSource() {
            return base.getSource();
        }

        @Override
        public boolean isLooping() {
            return base.isLooping();
        }

        @Override
        public boolean isRelative() {
            return base.isRelative();
        }

        @Override
        public int getDelay() {
            return base.getDelay();
        }

        @Override
        public float getVolume() {
            // The factor is fixed at wrap time; the base volume is read live on each call.
            return base.getVolume() * factor;
        }

        @Override
        public float getPitch() {
            return base.getPitch();
        }

        @Override
        public double getX() {
            return base.getX();
        }

        @Override
        public double getY() {
            return base.getY();
        }

        @Override
        public double getZ() {
            return base.getZ();
        }

        @Override
        public SoundInstance.Attenuation getAttenuation() {
            return base.getAttenuation();
        }

        @Override
        public boolean canStartSilent() {
            return base.canStartSilent();
        }

        @Override
        public boolean canPlaySound() {
            return base.canPlaySound();
        }
    }
}

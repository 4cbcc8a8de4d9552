package dev.zendera.quintessence.client.fx;

import dev.zendera.quintessence.core.QClientConfig;
import dev.zendera.quintessence.magic.permanent.Auras;
import dev.zendera.quintessence.magic.pocket.Pockets;
import dev.zendera.quintessence.registry.QSounds;

import java.util.function.BooleanSupplier;
import java.util.function.DoubleSupplier;

import net.minecraft.client.Minecraft;
import net.minecraft.client.resources.sounds.AbstractTickableSoundInstance;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;

/** The ambient loops. Each maps a gameplay state to a looping sound's volume and is
 *  stopped the moment conditions no longer hold. Ambience itself is gated by the
 *  {@code ambience} client toggle. */
public final class AmbientLoops {
    /** A self-fading loop bound to a predicate + target volume. */
    private static final class Loop extends AbstractTickableSoundInstance {
        private final BooleanSupplier active;
        private final DoubleSupplier wanted;
        private DoubleSupplier pitchOf;

        /**
         * The loop is relative and unattenuated, so it plays at the listener. It starts near
         * silent and fades in through tick().
         */
        Loop(SoundEvent sound, BooleanSupplier active,
             DoubleSupplier wanted) {
            super(sound, SoundSource.AMBIENT, RandomSource.create());
            this.active = active;
            this.wanted = wanted;
            this.looping = true;
            this.delay = 0;
            this.relative = true;
            this.attenuation = SoundInstance.Attenuation.NONE;
            this.volume = 0.0001f;
        }

        @Override
        public void tick() {
            // A stopped loop never restarts itself. onTick builds a fresh Loop once alive() turns
            // false.
            if (!active.getAsBoolean() || !QClientConfig.get(QClientConfig.AMBIENCE)) {
                this.stop();
                return;
            }
            // Lerp toward the computed level so the loop swells and ebbs smoothly.
            float target = (float) (wanted.getAsDouble() * SoundGroups.volume(SoundGroups.Group.AMBIENCE));
            // Each tick closes 10% of the gap to the target. From silence toward 0.35, the volume
            // is about 0.12 after four ticks.
            this.volume = Mth.lerp(0.10f, this.volume, target);
            // Pitch moves only for loops built with withPitch. Other loops keep the pitch set by
            // the superclass.
            if (pitchOf != null) this.pitch = Mth.lerp(0.10f, this.pitch, (float) pitchOf.getAsDouble());
        }

        Loop withPitch(DoubleSupplier pitch) {
            this.pitchOf = pitch;
            return this;
        }
    }

    private static Loop pocket;
    private static Loop wings;
    private static Loop aura;
    private static boolean auraOn;

    private AmbientLoops() {
    }

    /**
     * A loop counts as alive only if it is not stopped and the sound manager still plays it. If
     * the engine drops it, a new one takes its place.
     */
    private static boolean alive(Loop l) {
        return l != null && !l.isStopped()
                && Minecraft.getInstance().getSoundManager().isActive(l);
    }

    @SubscribeEvent
    public static void onTick(ClientTickEvent.Post e) {
        Minecraft mc = Minecraft.getInstance();
        // With ambience off, no loops start. Running ones stop themselves in tick().
        if (mc.player == null || mc.level == null || !QClientConfig.get(QClientConfig.AMBIENCE)) return;

        if (Pockets.isPocket(mc.level)) {
            if (!alive(pocket)) {
                pocket = new Loop(QSounds.POCKET_HUM.get(),
                        () -> mc.level != null && Pockets.isPocket(mc.level),
                        () -> 0.35);
                mc.getSoundManager().play(pocket);
            }
        }
        // Wind volume and pitch follow the local flight intensity and altitude.
        if (FlightFx.localFlying()) {
            if (!alive(wings)) {
                wings = new Loop(QSounds.WINGS_WIND.get(), FlightFx::localFlying,
                        () -> FlightCurves.windVolume(FlightFx.localIntensity(), FlightFx.localAltitude()))
                        .withPitch(() -> FlightCurves.windPitch(FlightFx.localIntensity(), FlightFx.localAltitude()));
                mc.getSoundManager().play(wings);
            }
        }
        // Aura hum, gated by whether any aura is active (refreshed once a second).
        if (mc.level.getGameTime() % 20L == 0L) {
            auraOn = Auras.activeCount(mc.player) > 0;
        }
        if (auraOn && !alive(aura)) {
            aura = new Loop(QSounds.AURA_HUM.get(), () -> auraOn && mc.player != null, () -> 0.22);
            mc.getSoundManager().play(aura);
        }
    }
}

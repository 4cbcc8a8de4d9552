package dev.zendera.quintessence.client.cozy;

import java.util.function.DoubleSupplier;

/**
 * Decides whether the cozy ambience may play and what it plays next. Pure logic with no game
 * access: the caller gathers the inputs each tick. The level fades in slowly while calm and
 * fades out faster once it is not.
 */
public final class Calm {
    /** An abstract snapshot of the player: everything [#calm] reads, no Minecraft in sight. */
    public record Inputs(long sinceCombat, long sinceCast, double speed, boolean seated,
                         boolean nearCozyBlock, boolean inPocket, float health, boolean onFire,
                         boolean onlyResting, boolean onlyNearCozy) {
    }

    /** Ticks out of a fight/cast needed before the softness begins to gather. */
    public static final int QUIET_AFTER_COMBAT = 1_200;
    /**
     * Ticks since the last cast before it may be calm again (20 s); checked alongside the combat
     * wait.
     */
    public static final int QUIET_AFTER_CAST = 400;
    /** At or below this horizontal speed (blocks/tick) the player counts as resting. */
    public static final double REST_SPEED = 0.1;
    /** Shortest gap between cues, in ticks. */
    public static final int MIN_GAP = 400;
    /**
     * Per-tick drop of the level when not calm: 40 ticks from full to silent.
     */
    public static final float FADE_OUT = 0.025F;
    public static final float FADE_IN = 0.01F;

    private Calm() {
    }

    /** Is it okay, right now, to enjoy the quiet? Kill conditions first, then the config filters. */
    public static boolean calm(Inputs in) {
        // Either recent event alone blocks calm; both waits must have run out.
        if (in.sinceCombat() < QUIET_AFTER_COMBAT || in.sinceCast() < QUIET_AFTER_CAST) {
            return false;
        }
        // Health arrives as a fraction of max health, so anything under half health is never calm.
        if (in.health() < 0.5f || in.onFire()) {
            return false;
        }
        boolean cozySomewhere = in.nearCozyBlock() || in.inPocket();
        // The near-cozy filter wins over the resting filter: with both on, sitting still away from
        // cozy blocks is not enough.
        if (in.onlyNearCozy()) {
            return cozySomewhere;
        }
        if (in.onlyResting()) {
            // Any one of these is enough: a cozy spot, sitting or sleeping, or moving at most 0.1
            // blocks/tick.
            return cozySomewhere || in.seated() || in.speed() <= REST_SPEED;
        }
        return true;
    }

    /** Per-tick fade: 100 ticks from silent to full while calm, 40 ticks back down otherwise. */
    public static float fade(float current, boolean calm) {
        // Clamped to 0..1. Steps of 0.01 take about 100 ticks to fill; steps of 0.025 take 40 to
        // empty.
        return calm ? Math.min(1f, current + FADE_IN) : Math.max(0f, current - FADE_OUT);
    }

    /**
     * Ticks between the notes of a bell or tune cue.
     */
    public static final int TUNE_STEP = 16;

    /** The weather around the player, which shapes the cues. */
    public enum Weather {CLEAR, RAIN, SNOW, AURORA}

    /** What kind of softness a cue is: a lone struck tone, a short tune, a wind chime, a pad, or
     * raindrops. */
    public enum Kind {BELL, TUNE, CHIME, PAD, DROP}

    /** The next little piece to play. [notes] holds the note indices (0-4) to strike in order
     * (empty for chime/pad, one entry for a bell, several for a tune; for drops only the length
     * counts, one per droplet); [pitch] is the playback pitch and [volume] the cue's own base
     * volume. */
    public record Cue(Kind kind, int[] notes, float pitch, float volume) {
    }

    /** Ticks until the next cue. Never rushed: 20-60s apart, 1.5x at night, 1.6x in snow, slightly
     * closer in rain. */
    public static int gap(Weather weather, boolean night, java.util.function.DoubleSupplier random) {
        // 400 plus up to 800 gives 400-1200 ticks. Night and snow stack: 1200 * 1.5 * 1.6 = 2880.
        double ticks = 400.0 + random.getAsDouble() * 40.0 * 20.0;
        if (night) {
            ticks *= 1.5;
        }
        if (weather == Weather.SNOW) {
            ticks *= 1.6;
        }
        if (weather == Weather.RAIN) {
            ticks *= 0.9;
        }
        // The floor cancels the rain factor for short gaps: 400 * 0.9 = 360 becomes 400.
        return (int) Math.max(MIN_GAP, ticks);
    }

    /** The next cue for the weather and time of day: rain gives droplets, snow a chime or a high
     * bell, aurora a rising run of all five notes, night a pad or a low bell, and day mostly bells,
     * then tunes, chimes and pads. [last] avoids repeating a note. */
    public static Cue next(Weather weather, boolean night, int last, java.util.function.DoubleSupplier random) {
        // Drawn before the branches, so rain and aurora also use up one value.
        double d = random.getAsDouble();
        if (weather == Weather.RAIN) {
            // One to three droplets. The array stays all zeros because only its length is read.
            int count = 1 + (int) (random.getAsDouble() * 3);
            return new Cue(Kind.DROP, new int[count], 0.8f + (float) random.getAsDouble() * 0.6f, 0.7f);
        }
        if (weather == Weather.SNOW) {
            return d < 0.35 ? new Cue(Kind.CHIME, new int[0], 1.15f, 0.7f)
                    : new Cue(Kind.BELL, new int[]{pick(last, random)}, 2.0f, 0.6f);
        }
        if (weather == Weather.AURORA) {
            // Aurora always plays the same fixed run and neither reads nor avoids last.
            return new Cue(Kind.TUNE, new int[]{0, 1, 2, 3, 4}, 1.0f, 0.8f);
        }
        if (night) {
            return d < 0.22 ? new Cue(Kind.PAD, new int[0], 1.0f, 0.7f)
                    : new Cue(Kind.BELL, new int[]{pick(last, random)}, 0.5f, 0.75f);
        }
        // Day split: bell 50%, tune 28%, chime 12%, pad 10%.
        if (d < 0.5) {
            return new Cue(Kind.BELL, new int[]{pick(last, random)}, 1.0f, 0.7f);
        }
        if (d < 0.78) {
            // Two or three notes, each picked against the one before. The first avoids last, so no
            // note sounds twice in a row.
            int count = 2 + (int) (random.getAsDouble() * 2);
            int[] notes = new int[count];
            int note = last;
            for (int i = 0; i < count; i++) {
                note = pick(note, random);
                notes[i] = note;
            }
            return new Cue(Kind.TUNE, notes, 1.0f, 0.7f);
        }
        if (d < 0.9) {
            return new Cue(Kind.CHIME, new int[0], 1.0f, 0.65f);
        }
        return new Cue(Kind.PAD, new int[0], 1.0f, 0.7f);
    }

    /** A new note index (0-4), never repeating [last]. */
    public static int pick(int last, java.util.function.DoubleSupplier random) {
        // The final % 5 keeps the index in 0-4 even if the product reaches 5.
        int note = (int) (random.getAsDouble() * 5.0) % 5;
        // On a clash, shift by 1-4 places modulo 5, which can never land on last. Example: last 2,
        // shift 3 gives note 0. A last of -1 never clashes.
        return note == last ? (note + 1 + (int) (random.getAsDouble() * 4.0) % 4) % 5 : note;
    }

    /** The softness's volume: the config knob times the cue's own whisper, zero when silenced. */
    public static float volume(int volumePercent, Cue cue) {
        // The percent is clamped to 0-100 before scaling. Example: 80% with a cue volume of 0.7
        // gives 0.56.
        return Math.min(1f, Math.min(100, Math.max(0, volumePercent)) / 100f * cue.volume());
    }
}

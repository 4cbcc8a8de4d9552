package dev.zendera.quintessence.magic.spells;

import java.util.Locale;

/** Readable cooldown: seconds, or minutes and seconds, rounded up to a whole second. */
public final class CooldownText {private CooldownText() {}

    public static String format(long ticks) {
        // Ceiling division, with at least 1 s: 0 ticks gives "1 s", 21 ticks gives "2 s", and 1300
        // ticks gives "1 min 05 s".
        long s = Math.max(1, (ticks + 19) / 20);
        if (s < 60) return s + " s";
        return s / 60 + " min " + String.format(Locale.ROOT, "%02d", s % 60) + " s";
    }
}

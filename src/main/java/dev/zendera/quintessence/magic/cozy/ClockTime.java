package dev.zendera.quintessence.magic.cozy;

/**
 * Reading the clock: pure conversions from world day-time to hours and
 * minutes. Day-time zero is six a.m.; a day is 24000 ticks, an hour 1000.
 */
public final class ClockTime {
    public static final int DAY = 24000;
    public static final int HOUR = 1000;

    private ClockTime() {}

    /** Hour of the day, 0 to 23. */
    public static int hour(long dayTime) {
        // Day-time 0 reads 6 o'clock and 18000 reads 0 (midnight). floorMod keeps negative times
        // in range: -1000 becomes 23000, which reads 5.
        return (Math.floorMod(dayTime, DAY) / HOUR + 6) % 24;
    }

    /** Minute within the hour, 0 to 59. */
    public static int minute(long dayTime) {
        // Rounds down. 500 ticks in is 30 minutes, and 999 is 59.
        return Math.floorMod(dayTime, HOUR) * 60 / HOUR;
    }

    /** The hour hand, thirty degrees to the hour, sweeping smoothly within one. */
    public static float hourAngle(long dayTime) {
        // Day-time 7500 is hour 13. That gives 1 + 0.5 = 1.5 hours on the face, so 45 degrees.
        return (float) ((hour(dayTime) % 12 + Math.floorMod(dayTime, HOUR) / (double) HOUR) * 30.0);
    }

    /** The minute hand, one full turn to the hour. */
    public static float minuteAngle(long dayTime) {
        return (float) (Math.floorMod(dayTime, HOUR) / (double) HOUR * 360.0);
    }

    /** Strokes struck for an hour on a twelve hour face: never zero, never past twelve. */
    public static int strikes(int hour) {
        // Hours 0 and 12 strike twelve. Hour 13 strikes one.
        int h = Math.floorMod(hour, 12);
        return h == 0 ? 12 : h;
    }

    /** The tick on which an hour begins. */
    public static boolean onTheHour(long dayTime) {
        return Math.floorMod(dayTime, HOUR) == 0;
    }

    /** Actionbar reading, twenty-four hour. */
    public static String text(long dayTime) {
        return String.format("%02d:%02d", hour(dayTime), minute(dayTime));
    }
}

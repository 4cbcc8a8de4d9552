package dev.zendera.quintessence.magic.cozy;

/**
 * The dayglow's clock face: five phases over day-time, pure maths and a name
 * each. Dawn runs from its start across midnight of the tick counter up to
 * day; each other phase runs until the next one starts.
 */
public enum DayPhase {
    /**
     * Ordinals are the phase indexes used by byIndex and the dayglow's blockstate, so keep this
     * order.
     */
    DAWN("dawn", 23000),
    DAY("day", 2000),
    DUSK("dusk", 11000),
    EVENING("evening", 13000),
    NIGHT("night", 15500);

    public static final int DAY_LENGTH = 24000;
    private final String id;
    private final int start;

    DayPhase(String id, int start) {
        this.id = id;
        this.start = start;
    }

    public String id() {
        return id;
    }

    public int start() {
        return start;
    }

    /** The phase holding this day-time. */
    public static DayPhase of(long dayTime) {
        int t = (int) java.lang.Math.floorMod(dayTime, (long) DAY_LENGTH);
        // Dawn wraps the counter's end: 23000..23999 and 0..1999. The later checks rely on the
        // starts rising from DAY to NIGHT.
        if (t >= DAWN.start || t < DAY.start) {
            return DAWN;
        }
        if (t < DUSK.start) {
            return DAY;
        }
        if (t < EVENING.start) {
            return DUSK;
        }
        if (t < NIGHT.start) {
            return EVENING;
        }
        return NIGHT;
    }

    /** Ticks until the next tracked phase begins. */
    public static int untilNext(long dayTime) {
        int t = (int) java.lang.Math.floorMod(dayTime, (long) DAY_LENGTH);
        int best = DAY_LENGTH;
        for (DayPhase p : values()) {
            // A wait of 0 means this phase starts now. It counts as a full day, so the answer is
            // always 1..24000. At 2000 the next start is dusk, 9000 away.
            int wait = java.lang.Math.floorMod(p.start - t, DAY_LENGTH);
            if (wait == 0) {
                wait = DAY_LENGTH;
            }
            best = java.lang.Math.min(best, wait);
        }
        return best;
    }

    /** Phase by its blockstate index. */
    public static DayPhase byIndex(int index) {
        DayPhase[] all = values();
        // Any index, negative too, wraps onto a phase.
        return all[java.lang.Math.floorMod(index, all.length)];
    }
}

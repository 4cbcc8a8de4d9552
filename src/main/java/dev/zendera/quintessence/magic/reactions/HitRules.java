package dev.zendera.quintessence.magic.reactions;

// Pure hit tuning. No MC bindings.
public final class HitRules {
    private HitRules() {
    }

    public static float scaled(float damage, double strength) {
        return (float) Math.max(0, damage * strength);
    }

    public static boolean spaced(long now, long last, int gap) {
        // Long.MIN_VALUE means there was no prior hit and keeps now - last from overflowing; for
        // example, now 100, last 95 and gap 10 is refused.
        return gap <= 0 || last == Long.MIN_VALUE || now - last >= gap;
    }
}

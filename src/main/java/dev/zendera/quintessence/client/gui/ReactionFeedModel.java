package dev.zendera.quintessence.client.gui;

import java.util.ArrayList;
import java.util.List;

/**
 * Pure model of the reaction feed's ordering/dedup/fade semantics, no Minecraft dependencies. Repeat detection uses {@code equals}: an entry equal to the last line, added within a second of it, bumps that line's count instead of adding a new one.
 */
public final class ReactionFeedModel<T> {

    public static final class Line<T> {
        public final T what;
        public long born;
        public int count = 1;

        Line(T what, long born) {
            this.what = what;
            this.born = born;
        }
    }

    private final List<Line<T>> lines = new ArrayList<>();
    private final int max;
    private final long life;

    public ReactionFeedModel(int max, long lifeMs) {
        this.max = max;
        life = lifeMs;
    }

    public void add(T what, long now) {
        if (!lines.isEmpty()) {
            Line<T> last = lines.get(lines.size() - 1);
            // The 1 s window counts from the last bump. A steady stream keeps one line alive and
            // counting indefinitely.
            if (last.what.equals(what) && now - last.born < 1000) {
                last.count++;
                last.born = now;
                return;
            }
        }
        // When full, the oldest line is dropped to make room.
        if (lines.size() >= max) lines.remove(0);
        lines.add(new Line<>(what, now));
    }

    /// drops the dead, returns the alive in insertion order
    public List<Line<T>> alive(long now) {
        lines.removeIf(l -> now - l.born >= life);
        // Returns the live list, not a copy, so later adds change what a caller holds.
        return lines;
    }

    /// fade: full until the last quarter of the life, then a quick out
    public float alpha(Line<T> l, long now) {
        // With a life of 5000, age 4000 leaves 0.2, which gives alpha 0.8. Anything younger than
        // 3750 stays at 1.
        float left = 1 - (now - l.born) / (float) life;
        return Math.max(0, Math.min(1, left / 0.25f));
    }
}

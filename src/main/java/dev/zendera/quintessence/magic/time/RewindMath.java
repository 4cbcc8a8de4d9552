package dev.zendera.quintessence.magic.time;

/**
 * Pure shaping for Rewind — how deep, how wide and how much a charge buys. Side-effect free.
 */
public final class RewindMath {

        private RewindMath() {}

        /** A barely-charged wave — the spell's floor, shallow and small. */
        public static final double MIN_SECONDS = 3.0;
        /**
         * Also the floor when the configured maximum is smaller: the maxima are raised to these
         * values.
         */
        public static final double MIN_RADIUS = 4.0;

        /** Depth in seconds a charge opens, linear between the floor and the maximum. */
        public static double seconds(double charge, double maxSeconds) {
                double c = clamp(charge);
                // For example, a maximum of 20 s at charge 0.5 gives 3 + 17 × 0.5 = 11.5 s.
                return MIN_SECONDS + (Math.max(MIN_SECONDS, maxSeconds) - MIN_SECONDS) * c;
        }

        /** Radius in blocks a charge opens. */
        public static int radius(double charge, double maxRadius) {
                double c = clamp(charge);
                // Rounded to an even number: 7 becomes 8 and 5 becomes 6 (halves round up).
                double r = MIN_RADIUS + (Math.max(MIN_RADIUS, maxRadius) - MIN_RADIUS) * c;
                // Rounded to an even radius.
                return (int) (2L * Math.round(r / 2.0));
            }

        /** Mana the wave costs — a flat base plus area × time. */
        public static double cost(double base, double perBlockSecond, double radius, double seconds) {
                // Cost grows with the square of the radius, so doubling the radius quadruples the
                // area term.
                return base + perBlockSecond * radius * radius * seconds;
        }

        /**
         * Cooldown in ticks this wave costs, at a {@code maxSeconds} depth. A full-depth rewind costs
         * the full {@code fullCooldownSeconds}; a shallow one costs proportionally less, with a floor so no
         * rewind is free.
         */
        public static int cooldown(double seconds, double maxSeconds, double fullCooldownSeconds, double floorSeconds) {
                // For example, 5 s of a 20 s maximum with a 60 s full cooldown and a 10 s floor
                // gives max(10, 15) = 15 s, which is 300 ticks.
                double fraction = maxSeconds <= 0 ? 1.0 : Math.min(1.0, seconds / maxSeconds);
                return (int) Math.round(Math.max(floorSeconds, fullCooldownSeconds * fraction) * 20.0);
        }

        /**
         * The largest charge (≤ {@code charge}) whose wave costs no more than {@code mana} — so an
         * underfunded cast is shrunk, not refused. Walks down in 10 % steps; {@code -1} if even the
         * floor charge is out of reach (caller refunds and fails).
         */
        public static double affordable(double charge, double mana, double base, double perBlockSecond,
                        double maxSeconds, double maxRadius) {
                double c = clamp(charge);
                // Each step keeps 90 %, so 24 steps bring the charge to about 8 % of its start.
                // Charge 0 is then tried exactly.
                for (int i = 0; i < 24; i++) {
                        int r = radius(c, maxRadius);
                        double s = seconds(c, maxSeconds);
                        if (cost(base, perBlockSecond, r, s) <= mana) return c;
                        c *= 0.9;
                }
                int r0 = radius(0.0, maxRadius);
                double s0 = seconds(0.0, maxSeconds);
                return cost(base, perBlockSecond, r0, s0) <= mana ? 0.0 : -1.0;
        }

        private static double clamp(double v) {
                return Math.max(0.0, Math.min(1.0, v));
        }
}

package dev.zendera.quintessence.magic.spells;

/**
 * The look of a field, as pure numbers — counts and phases derived from a kind's
 * geometry and the field's size, each clamped to a fixed range.
 */
public final class FieldLook {
	private FieldLook() {}

	public static final int ZONE = 0;
	public static final int AURA = 1;
	public static final int WALL = 2;
	public static final int TRAP = 3;
	public static final int SPRING = 4;
	public static final int SUMMON = 5;
	/** The number of known kinds (see also {@link #known}). */
	public static final int KINDS = 6;
	/** Whether {@code kind} is one of the known kinds. */
	public static boolean known(int kind) { return kind >= ZONE && kind < KINDS; }

	/** Rune marks on a zone's floor: 2.5 per block of radius, 4..12. */
	public static int runeMarks(float radius) {
		// Radius 2 gives 5 marks. Radius 6 gives 15, clamped to 12.
		return Math.max(4, Math.min(12, Math.round(radius * 2.5f)));
	}

	/** Rising lights over a circular floor: 0.7 per squared block of radius, scaled, 2..14. */
	public static int risingLights(float radius, double density) {
		// Radius 3 at density 1 gives 9 × 0.7 = 6.3, which rounds to 6. Density 0 still gives 2.
		return (int) Math.max(2, Math.min(14,
				Math.round(radius * radius * 0.7 * density)));
	}

	/** Rune columns along a wall: one per ~0.8 m of length, 3..14. */
	public static int wallColumns(double length) {
		// A 4 m wall gives 5 columns.
		return (int) Math.max(3, Math.min(14, Math.round(length / 0.8)));
	}

	/** Rune rows up a wall: one per ~0.7 m of height, 2..5. */
	public static int wallRows(double height) {
		// A 3 m wall gives 4.29, which rounds to 4 rows.
		return (int) Math.max(2, Math.min(5, Math.round(height / 0.7)));
	}

	/** Summon progress 0..1 for the materialization, from elapsed and total ticks. */
	public static float summonPhase(int tick, int total) {
		// Treating total as at least 1 avoids dividing by zero. Tick 10 of 40 gives 0.25, and a
		// tick past total clamps to 1.
		return Math.max(0f, Math.min(1f, (float) tick / Math.max(1, total)));
	}
}

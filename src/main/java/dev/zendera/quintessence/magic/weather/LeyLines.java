package dev.zendera.quintessence.magic.weather;

/**
 * The world's field lines: two families of parallel lines over the plane,
 * each family evenly spaced with a seeded offset. Crossings are where the
 * families intersect.
 *
 * <p>Pure math over the ley seed, so it needs no loaded level.</p>
 */
public final class LeyLines {
	/** Family 0 spacing; family 1 is 1.4 times wider. */
	public static final double SPACING = 48;

	/**
	 * Each array is indexed by family, 0 or 1.
	 */
	private final double[] cos = new double[2];
	private final double[] sin = new double[2];
	private final double[] offset = new double[2];
	private final double[] spacing = new double[2];

	private LeyLines(long seed) {
		long h = Rolls.mix(seed);
		// The first family's angle lies in [0, π), from the top 53 bits of the mixed seed.
		double first = unit(h) * Math.PI;
		// The second family crosses the first at 60 to 90 degrees.
		double second = first + Math.PI / 3 + unit(Rolls.mix(h + 1)) * Math.PI / 6;
		double[] angles = {first, second};
		for (int i = 0; i < 2; i++) {
			cos[i] = Math.cos(angles[i]);
			sin[i] = Math.sin(angles[i]);
			spacing[i] = SPACING * (i == 0 ? 1 : 1.4);
			// Each offset lies in [0, spacing): 48 for family 0, 67.2 for family 1.
			offset[i] = unit(Rolls.mix(h + 2 + i)) * spacing[i];
		}
	}

	public static LeyLines of(long leySeed) {
		return new LeyLines(leySeed);
	}

	/** The distance to the nearest field line in either family. */
	public double distance(double x, double z) {
		return Math.min(Math.abs(delta(0, x, z)), Math.abs(delta(1, x, z)));
	}

	/** The crossing nearest a point: the family lines rounded to the lattice. */
	public double[] crossingNear(double x, double z) {
		double[] c = new double[2];
		for (int f = 0; f < 2; f++) {
			double s = x * cos[f] + z * sin[f] - offset[f];
			// Each family's coordinate is rounded to its own nearest line independently.
			c[f] = offset[f] + Math.rint(s / spacing[f]) * spacing[f];
		}
		// Rows: cos_i·px + sin_i·pz = c_i, solved by Cramer's rule.
		double det = cos[0] * sin[1] - sin[0] * cos[1];
		return new double[] {(c[0] * sin[1] - sin[0] * c[1]) / det,
				(cos[0] * c[1] - c[0] * cos[1]) / det};
	}

	/** The nearest point on family {@code family}'s line from a point. */
	public double[] nearest(int family, double x, double z) {
		double d = delta(family, x, z);
		// Moving back along the family's normal by the signed offset lands on the line.
		return new double[] {x - d * cos[family], z - d * sin[family]};
	}

	/** The unit direction a family's lines run in. */
	public double[] along(int family) {
		// The normal rotated a quarter turn.
		return new double[] {-sin[family], cos[family]};
	}

	/** The signed offset from the nearest line: positive on the normal side. */
	private double delta(int f, double x, double z) {
		double s = x * cos[f] + z * sin[f] - offset[f];
		// The result lies within half a spacing of zero: ±24 for family 0.
		return s - Math.rint(s / spacing[f]) * spacing[f];
	}

	private static double unit(long h) {
		// The top 53 bits scaled by 2^-53 give a double in [0, 1).
		return (h >>> 11) * 0x1.0p-53;
	}
}

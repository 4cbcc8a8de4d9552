package dev.zendera.quintessence.core;

/**
 * The entity whose cast is running now, so that effects deep inside the cast
 * can read it back instead of having it passed down.
 *
 * <p>It is set through a {@link Scope}, which restores the previous value on
 * close, so nested casts each see their own entity.
 */
public final class FxSource {

	/** No entity. */
	public static final int NONE = -1;

	/**
	 * Read and written without locking or volatile, so a value set on one thread is only reliably
	 * seen on that thread.
	 */
	private static int current = NONE;

	private FxSource() {
	}

	/** The entity whose hand cast, or {@link #NONE}. */
	public static int current() {
		return current;
	}

	public static final class Scope implements AutoCloseable {
		private final int before;

		private Scope(int before) {
			this.before = before;
		}

		@Override
		public void close() {
			// Restores the value seen when the scope opened. Scopes must therefore close innermost
			// first, as try-with-resources does; closing them out of order leaves a stale entity.
			current = before;
		}
	}

	/**
	 * Mark {@code entityId} as the hand behind everything cast until the scope
	 * closes, restoring whatever was outside it. {@code NONE} changes nothing,
	 * so a cast without a hand needs no branch in front of it.
	 */
	public static Scope as(int entityId) {
		// The previous value is captured even for NONE, so closing that scope restores what was
		// already there.
		Scope s = new Scope(current);
		if (entityId != NONE)
			current = entityId;
		return s;
	}
}

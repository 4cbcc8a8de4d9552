package dev.zendera.quintessence.core;

import java.util.ArrayList;
import java.util.List;

/**
 * What a reload threw out, recorded where it is rejected so it can be shown
 * later.
 */
public final class DataIssues {

	/**
	 * At most this many messages are kept, so a reload with many rejections does not grow the list
	 * without bound. total() still counts every one.
	 */
	private static final int LIMIT = 50;
	private static final List<String> issues = new ArrayList<>();
	private static int total;

	private DataIssues() {
	}

	/** One more thing rejected; kept until the limit, counted beyond it. */
	public static synchronized void record(String what, String message) {
		total++;
		if (issues.size() < LIMIT)
			issues.add(what + ": " + message);
	}

	public static synchronized List<String> list() {
		// A copy, so the caller can hold it while records keep arriving.
		return List.copyOf(issues);
	}

	/** How many there really were, kept or not. */
	public static synchronized int total() {
		return total;
	}

	public static synchronized void clear() {
		issues.clear();
		total = 0;
	}
}

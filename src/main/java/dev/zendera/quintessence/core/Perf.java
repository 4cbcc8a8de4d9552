package dev.zendera.quintessence.core;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

/**
 * Where the time of a tick goes.
 *
 * <p>Counters are named, accumulated per tick and kept over a window of ticks,
 * from which the average and the worst tick of each section are reported.
 * Timing is only done on the server thread and only while enabled in the
 * config.
 */
public final class Perf {

	/** Ticks kept, which is a minute of game. */
	public static final int WINDOW = 1200;

	private static final List<String> names = new ArrayList<>();
	private static long[] current = new long[0];
	/**
	 * One row per section, each WINDOW ticks long, written as a ring at cursor.
	 */
	private static long[][] history = new long[0][WINDOW];
	private static int cursor;
	private static int filled;
	private static volatile boolean enabled = true;
	private static volatile Thread serverThread;

	/** One section of the windowed report. */
	public record Line(String name, double avgMs, double maxMs) {
	}

	private Perf() {
	}

	/** The id of a section, registering it on first use. */
	public static synchronized int section(String name) {
		int existing = names.indexOf(name);
		if (existing >= 0)
			return existing;
		names.add(name);
		current = Arrays.copyOf(current, names.size());
		history = Arrays.copyOf(history, names.size());
		history[names.size() - 1] = new long[WINDOW];
		return names.size() - 1;
	}

	/**
	 * Start a timed stretch. The value is the clock at the start, or zero when
	 * timing is disabled or this is not the server thread.
	 */
	public static long start() {
		// serverThread is null until the first endTick, so nothing is timed before then. Zero is
		// the "not timing" marker that stop() checks.
		return enabled && Thread.currentThread() == serverThread ? System.nanoTime() : 0L;
	}

	/** Close a timed stretch opened by {@link #start}. */
	public static void stop(int section, long start) {
		if (start != 0L)
			current[section] += System.nanoTime() - start;
	}

	/** Time that was measured elsewhere. */
	public static void add(int section, long nanos) {
		// Added unconditionally: neither the enabled flag nor the thread is checked here.
		current[section] += nanos;
	}

	/** Roll the current tick into the history. Ticks without traffic keep their zeros. */
	public static void endTick() {
		// The thread that ends ticks is taken as the server thread. The config is read again every
		// tick, so toggling the counters takes effect from the next tick.
		serverThread = Thread.currentThread();
		enabled = QConfig.get(QConfig.PERF_COUNTERS);
		for (int i = 0; i < current.length; i++) {
			history[i][cursor] = current[i];
			current[i] = 0;
		}
		// filled stops at WINDOW. Until then cursor equals filled, so slots 0 to filled-1 hold
		// exactly the ticks recorded.
		cursor = (cursor + 1) % WINDOW;
		if (filled < WINDOW)
			filled++;
	}

	/** Forget the window, as if the server had just started. */
	public static void reset() {
		// Section names and ids stay; only the counts are cleared.
		for (long[] h : history)
			Arrays.fill(h, 0L);
		Arrays.fill(current, 0L);
		cursor = 0;
		filled = 0;
	}

	/** How many ticks the window currently covers. */
	public static int ticks() {
		return filled;
	}

	/** The {@code n} most expensive sections by average time, followed by the total. */
	public static List<Line> top(int n) {
		List<Line> all = report();
		// report() puts the total last. It is taken off before sorting so it is never ranked among
		// the sections. n must not be negative; a larger n returns every section.
		Line total = all.remove(all.size() - 1);
		all.sort(Comparator.comparingDouble(Line::avgMs).reversed());
		List<Line> out = new ArrayList<>(all.subList(0, Math.min(n, all.size())));
		out.add(total);
		return out;
	}

	/** How many sections have been seen. */
	public static synchronized int sections() {
		return names.size();
	}

	/** Average and worst tick of each section across the window, and of their total. */
	public static List<Line> report() {
		List<Line> out = new ArrayList<>();
		// The total's worst tick is the largest sum within one tick, not the sum of each section's
		// worst.
		long[] totalPerTick = new long[WINDOW];
		for (int s = 0; s < names.size(); s++) {
			long sum = 0;
			long max = 0;
			for (int t = 0; t < filled; t++) {
				long v = history[s][t];
				sum += v;
				max = Math.max(max, v);
				totalPerTick[t] += v;
			}
			// Nanoseconds become milliseconds: 60,000,000 ns over 1200 ticks averages 0.05 ms. An
			// empty window reports 0 rather than dividing by zero.
			out.add(new Line(names.get(s), filled == 0 ? 0 : sum / 1_000_000.0 / filled, max / 1_000_000.0));
		}
		long sum = 0;
		long max = 0;
		for (int t = 0; t < filled; t++) {
			sum += totalPerTick[t];
			max = Math.max(max, totalPerTick[t]);
		}
		out.add(new Line("total", filled == 0 ? 0 : sum / 1_000_000.0 / filled, max / 1_000_000.0));
		return out;
	}
}

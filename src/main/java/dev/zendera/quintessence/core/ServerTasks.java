package dev.zendera.quintessence.core;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.server.level.ServerLevel;

/**
 * Work to run a few ticks from now on the server thread, such as the beats of a rite's effects.
 * {@link #tick(long)} is called once per server tick by {@link ServerEvents}.
 */
public final class ServerTasks {

    private record Task(long due, Runnable run) {}

    /** Only touched on the server thread. */
    private static final List<Task> TASKS = new ArrayList<>();

    private ServerTasks() {}

    /** Runs {@code task} once {@code ticks} server ticks have passed. */
    public static void later(ServerLevel level, int ticks, Runnable task) {
        TASKS.add(new Task(level.getServer().getTickCount() + Math.max(0, ticks), task));
    }

    /** Drops every queued task: they belong to the server that stopped. */
    public static void clear() {
        TASKS.clear();
    }

    /** Runs every task due by the server's tick count {@code now}; a task may schedule more. */
    public static void tick(long now) {
        if (TASKS.isEmpty()) return;
        List<Task> due = new ArrayList<>();
        TASKS.removeIf(t -> t.due() <= now && due.add(t));
        for (Task t : due) t.run().run();
    }
}

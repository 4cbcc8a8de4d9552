/*
 * Checks that the mod starts in the test host. The player fixture's command must answer with at
 * least one message, and a task scheduled on the overworld must fire on exactly the tick it was
 * queued for and then only once.
 */
package dev.zendera.quintessence;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.zendera.quintessence.core.ServerTasks;

import java.util.concurrent.atomic.AtomicInteger;

import net.minecraft.server.level.ServerPlayer;
import org.junit.jupiter.api.Test;

/** The mod's start: it loads into the host, registers its commands and runs its server tasks. */
class HostTest {

    @Test
    void modLoadsAndAnswersItsCommands() {
        ServerPlayer p = Host.player("HostStart");
        // Any reply counts: an empty list would mean the command tree never got the mod's root.
        assertFalse(Host.run(p, "quintessence validate").isEmpty());
    }

    @Test
    void delayedTaskRunsOnItsTickAndNotBefore() {
        Host.server();
        AtomicInteger runs = new AtomicInteger();
        // Queued for 3 ticks ahead: after 2 ticks the counter must still be 0, the third tick runs
        // it, and 5 more ticks leave it at 1, so the task is one-shot.
        ServerTasks.later(Host.server().overworld(), 3, runs::incrementAndGet);
        Host.tick(2);
        assertTrue(runs.get() == 0);
        Host.tick(1);
        assertTrue(runs.get() == 1);
        Host.tick(5);
        assertTrue(runs.get() == 1);
    }
}

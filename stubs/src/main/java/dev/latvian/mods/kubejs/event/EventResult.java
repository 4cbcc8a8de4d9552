// Stand-in for KubeJS's EventResult: plain, written from this mod's calls.
package dev.latvian.mods.kubejs.event;

import net.neoforged.bus.api.ICancellableEvent;

/** What the scripts answered: pass, or interrupt with false (cancel) / true. */
public final class EventResult {
    public static final EventResult PASS = new EventResult(false, null);
    public static final EventResult INTERRUPT_FALSE = new EventResult(true, false);

    private final boolean interrupt;
    private final Boolean value;

    private EventResult(boolean interrupt, Boolean value) {
        this.interrupt = interrupt;
        this.value = value;
    }

    public boolean pass() {
        return !interrupt;
    }

    public boolean interruptFalse() {
        return interrupt && Boolean.FALSE.equals(value);
    }

    public void applyCancel(ICancellableEvent event) {
        if (interruptFalse()) event.setCanceled(true);
    }
}

// Stand-in for KubeJS's EventHandler: plain, written from this mod's calls.
package dev.latvian.mods.kubejs.event;

import dev.latvian.mods.kubejs.script.ScriptType;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;
import java.util.function.Supplier;

/** One script event; a test stands in for scripts by adding listeners that answer an EventResult. */
public class EventHandler {
    public final EventGroup group;
    public final String name;
    public final Supplier<Class<? extends KubeEvent>> eventType;
    private boolean hasResult;
    private final List<Function<KubeEvent, EventResult>> listeners = new ArrayList<>();

    EventHandler(EventGroup group, String name, Supplier<Class<? extends KubeEvent>> eventType) {
        this.group = group;
        this.name = name;
        this.eventType = eventType;
    }

    public EventHandler hasResult() {
        hasResult = true;
        return this;
    }

    public boolean hasListeners() {
        return !listeners.isEmpty();
    }

    public void listen(Function<KubeEvent, EventResult> listener) {
        listeners.add(listener);
    }

    public void clearListeners() {
        listeners.clear();
    }

    /** Runs the listeners in order; the first one that interrupts ends the post, if this event has a result. */
    public EventResult post(ScriptType type, KubeEvent event) {
        for (Function<KubeEvent, EventResult> listener : listeners) {
            EventResult result = listener.apply(event);
            if (hasResult && result != null && !result.pass()) return result;
        }
        return EventResult.PASS;
    }
}

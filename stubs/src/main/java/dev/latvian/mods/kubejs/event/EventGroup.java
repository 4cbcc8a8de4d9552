// Stand-in for KubeJS's EventGroup: plain, written from this mod's calls.
package dev.latvian.mods.kubejs.event;

import java.util.function.Supplier;

public final class EventGroup {
    public final String name;

    private EventGroup(String name) {
        this.name = name;
    }

    public static EventGroup of(String name) {
        return new EventGroup(name);
    }

    public EventHandler server(String name, Supplier<Class<? extends KubeEvent>> eventType) {
        return new EventHandler(this, name, eventType);
    }
}

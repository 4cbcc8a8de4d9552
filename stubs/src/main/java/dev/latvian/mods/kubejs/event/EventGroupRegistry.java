// Stand-in for KubeJS's EventGroupRegistry: plain, written from this mod's calls.
package dev.latvian.mods.kubejs.event;

public interface EventGroupRegistry {
    void register(EventGroup group);
}

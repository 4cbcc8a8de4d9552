// Stand-in for KubeJS's KubeEvent: plain, written from this mod's calls.
package dev.latvian.mods.kubejs.event;

public interface KubeEvent {
}

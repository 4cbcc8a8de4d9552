// Stand-in for KubeJS's BindingRegistry: plain, written from this mod's calls.
package dev.latvian.mods.kubejs.script;

public interface BindingRegistry {
    void add(String name, Object value);
}

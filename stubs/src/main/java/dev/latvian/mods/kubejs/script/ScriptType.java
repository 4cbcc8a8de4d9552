// Stand-in for KubeJS's ScriptType: plain, written from this mod's calls.
package dev.latvian.mods.kubejs.script;

public enum ScriptType {
    STARTUP,
    SERVER,
    CLIENT
}

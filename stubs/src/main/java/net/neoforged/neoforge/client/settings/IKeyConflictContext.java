// Stand-in for NeoForge's IKeyConflictContext: plain, written from this mod's calls.
package net.neoforged.neoforge.client.settings;

public interface IKeyConflictContext {
    boolean isActive();
    boolean conflicts(IKeyConflictContext other);
}

// Stand-in for NeoForge's AddReloadListenerEvent: plain, written from this mod's calls.
package net.neoforged.neoforge.event;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.core.RegistryAccess;
import net.minecraft.server.packs.resources.PreparableReloadListener;
import net.neoforged.bus.api.Event;

public class AddReloadListenerEvent extends Event {
    private final List<PreparableReloadListener> listeners = new ArrayList<>();
    private final RegistryAccess registryAccess;

    public AddReloadListenerEvent(RegistryAccess registryAccess) {
        this.registryAccess = registryAccess;
    }

    public void addListener(PreparableReloadListener listener) {
        listeners.add(listener);
    }

    /**
     * Returns the live list, which callers can edit; NeoForge returns an immutable copy.
     */
    public List<PreparableReloadListener> getListeners() {
        return listeners;
    }

    public RegistryAccess getRegistryAccess() {
        return registryAccess;
    }
}

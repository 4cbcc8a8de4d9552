package dev.zendera.quintessence.compat;

import dev.zendera.quintessence.compat.top.QuintessenceTop;
import dev.zendera.quintessence.core.Quintessence;

import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.event.lifecycle.InterModEnqueueEvent;

/**
 * Optional mods wired in under one roof, each guarded so that a missing or
 * broken one costs that integration alone.
 */
public final class Compat {
    private Compat() {
    }

    public static void init(IEventBus modBus) {
        // Registered only when The One Probe is loaded, so its classes are never linked otherwise.
        if (Mods.loaded(Mods.TOP)) modBus.addListener(Compat::enqueueTop);
    }

    /* ---------- The One Probe ---------- */

    private static void enqueueTop(InterModEnqueueEvent event) {
        // A changed API surfaces here as a LinkageError; catching it drops only the probe lines,
        // not mod loading.
        try {
            QuintessenceTop.enqueue();
        } catch (LinkageError e) {
            Quintessence.LOG.warn("Quintessence: this The One Probe version has another API; its lines are not added", e);
        }
    }
}

// Stand-in for Iron's Spellbooks' ClientConfigs: plain, written from this mod's calls.
package io.redspace.ironsspellbooks.config;

import io.redspace.ironsspellbooks.gui.overlays.ManaBarOverlay;

import java.util.concurrent.atomic.AtomicReference;

/** The one option read, as a plain settable value (Iron's default: the hunger anchor). */
public final class ClientConfigs {
    public static final AtomicReference<ManaBarOverlay.Anchor> MANA_BAR_ANCHOR =
            new AtomicReference<>(ManaBarOverlay.Anchor.Hunger);

    private ClientConfigs() {}
}

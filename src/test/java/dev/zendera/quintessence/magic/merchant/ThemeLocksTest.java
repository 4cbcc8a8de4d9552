package dev.zendera.quintessence.magic.merchant;

import static org.junit.jupiter.api.Assertions.*;

import dev.zendera.quintessence.Host;
import dev.zendera.quintessence.magic.MagicSupport;
import dev.zendera.quintessence.magic.progress.Progression;

import org.junit.jupiter.api.Test;

/** Cosmetic themes stay locked until their cosmetic is owned; gravewax needs necromancy stage 2; other themes are open. */
class ThemeLocksTest {
    @Test
    void themesUnlockByCosmeticOrStage() {
        var p = Host.player("ZuThemeBuyer");
        assertTrue(Cosmetics.locked(p, "dusk"));
        assertTrue(Cosmetics.locked(p, "gravewax"));
        assertFalse(Cosmetics.locked(p, "no_such_theme"));
        Progression.of(p).cosmetics().add(Cosmetics.theme("dusk"));
        assertFalse(Cosmetics.locked(p, "dusk"));
        assertTrue(Cosmetics.locked(p, "rose"));
        MagicSupport.logout(p);
    }
}

/*
 * Casts the spell mirror spell and checks SpellMirror.active for the caster at the current game
 * time: false before the cast, true after. SpellMirror.end clears it at the close.
 */
package dev.zendera.quintessence.magic.mirror;

import static org.junit.jupiter.api.Assertions.*;

import dev.zendera.quintessence.Host;
import dev.zendera.quintessence.magic.MagicSupport;

import org.junit.jupiter.api.Test;

/** Spell mirror: raised by its cast for a while. */
class SpellMirrorTest {
    @Test
    void castRaisesTheMirror() {
        var p = Host.player("TMirror");
        p.teleportTo(47_000.5, 64, 45_000.5);
        MagicSupport.caster(p, "quintessence:spell_mirror");
        assertFalse(SpellMirror.active(p.getUUID(), p.level().getGameTime()));
        // An empty result from the cast means it went through.
        assertTrue(MagicSupport.cast(p).isEmpty());
        assertTrue(SpellMirror.active(p.getUUID(), p.level().getGameTime()));
        // Ends the mirror so it does not stay active for this player after the test.
        SpellMirror.end(p.getUUID());
    }
}

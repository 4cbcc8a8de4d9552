package dev.zendera.quintessence.magic.morph;

import static org.junit.jupiter.api.Assertions.*;

import dev.zendera.quintessence.Host;
import dev.zendera.quintessence.magic.MagicSupport;
import org.junit.jupiter.api.Test;

/** Morph with no chosen form refuses. */
class MorphTest {
    @Test
    void unearnedFormIsRefused() {
        var p = Host.player("TMorph");
        p.teleportTo(49_000.5, 64, 45_000.5);
        MagicSupport.caster(p, "quintessence:morph");
        // No form chosen yet: told so, and the cast finds no place.
        assertEquals(java.util.List.of("quintessence.morph.none", "quintessence.fail.no_place"), MagicSupport.cast(p));
        assertFalse(Morphs.morphed(p));
    }
}

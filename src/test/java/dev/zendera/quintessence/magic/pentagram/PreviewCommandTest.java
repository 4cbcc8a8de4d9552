/*
 * Runs the preview command twice on one player: a valid drawing whose first reply line is the
 * sides and star header and which lists empower at 100%, then a broken drawing that must get a
 * single reply that is not the header.
 */
package dev.zendera.quintessence.magic.pentagram;

import static org.junit.jupiter.api.Assertions.*;

import dev.zendera.quintessence.Host;
import org.junit.jupiter.api.Test;

/** /quintessence preview reads a drawing and weighs its runes; a bad drawing is refused. */
class PreviewCommandTest {
    @Test
    void previewCompilesADrawingAndRefusesNonsense() {
        var p = Host.player("TPreview");
        var told = Host.run(p, "quintessence preview quintessence:bolt empower,-,-,-,-;");
        assertTrue(told.get(0).startsWith("sides 0, star 0"), told::toString);
        assertTrue(told.contains("  quintessence:empower 100%"), told::toString);
        // The drawing ";0-9" must be refused, which the next checks read as exactly one reply
        // line.
        var bad = Host.run(p, "quintessence preview quintessence:bolt ;0-9");
        assertEquals(1, bad.size(), bad::toString);
        assertFalse(bad.get(0).startsWith("sides"));
    }
}

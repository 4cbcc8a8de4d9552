/*
 * Lays a weight hex on a second player and checks that their next cast fails with exactly "hexed".
 * It then checks that cleansing removes one hex and that a cast afterwards succeeds. The
 * player-hex setting is turned on only for the apply call and is restored in a finally block.
 */
package dev.zendera.quintessence.magic.hex;

import static org.junit.jupiter.api.Assertions.*;

import dev.zendera.quintessence.Host;
import dev.zendera.quintessence.core.QConfig;
import dev.zendera.quintessence.magic.MagicSupport;

import java.util.List;

import org.junit.jupiter.api.Test;

/** A weight hex holds back the hexed player's spells until it is cleansed. */
class HexWeightTest {
    @Test
    void weightRefusesCastsUntilCleansed() {
        var caster = Host.player("THexCaster");
        var p = Host.player("TWeighed");
        p.teleportTo(49_800.5, 64, 45_000.5);
        MagicSupport.caster(p, "quintessence:light_bridge");
        // Saves the server's setting so the finally block can put it back whatever the apply call
        // does.
        boolean onPlayers = QConfig.HEX_ON_PLAYERS.get();
        QConfig.HEX_ON_PLAYERS.set(true);
        try {
            assertTrue(Hexes.apply(caster, p, HexKind.WEIGHT, 60, 1, "earth"));
        } finally {
            QConfig.HEX_ON_PLAYERS.set(onPlayers);
        }
        assertEquals(List.of("quintessence.fail.hexed"), MagicSupport.cast(p));
        // Cleanse returns how many hexes it removed, here only the weight hex.
        assertEquals(1, Hexes.cleanse(p));
        p.teleportTo(49_800.5, 70, 45_000.5);
        assertTrue(MagicSupport.cast(p).isEmpty());
    }
}

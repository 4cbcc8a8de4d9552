/*
 * Tests hexes laid by a nemesis mark. A frailty mark must raise damage only for its own element,
 * matched by full id. A cast hex of the same kind must merge into the mark without dropping the
 * nemesis link, so lifting by nemesis id still clears it. Each test cleanses the player at the
 * end, and the second restores the player-hex setting and discards its zombie in a finally block.
 */
package dev.zendera.quintessence.magic.hex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.zendera.quintessence.Host;
import dev.zendera.quintessence.core.CoreSupport;
import dev.zendera.quintessence.core.QConfig;
import dev.zendera.quintessence.core.Quintessence;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.monster.Zombie;
import org.junit.jupiter.api.Test;

/** Hex marks laid by a nemesis: their full element ids and their survival under a cast hex of the same kind. */
class NemesisHexTest {

    @Test
    void nemesisFrailtyAndTonguesMatchTheirFullElementId() {
        ServerPlayer p = Host.player("HxFrail");
        Hexes.nemesisMark(p, 4000, "Grub", "quintessence:fire"); // 4000 % 4 = 0: FRAILTY
        // Fire, the mark's element, gives a factor above 1, while water gives exactly 1, so the
        // mark touches only its own element.
        assertTrue(Hexes.frailtyFactor(p, Quintessence.id("fire")) > 1F);
        assertEquals(1F, Hexes.frailtyFactor(p, Quintessence.id("water")));
        // TONGUES is judged by the same element rule
        assertTrue(Hexes.sameElement(p.registryAccess(), "quintessence:water", Quintessence.id("water")));
        // Cleansing keeps the mark from leaking into other tests that use this player.
        Hexes.cleanse(p);
    }

    @Test
    void aShorterCastHexOfTheSameKindKeepsTheNemesisMarkSoItCanBeLifted() {
        ServerPlayer p = Host.player("HxMerge");
        // Saves the setting so the finally block can restore it.
        boolean onPlayers = QConfig.get(QConfig.HEX_ON_PLAYERS);
        // The zombie acts as the hex caster, two blocks east of the player.
        Zombie caster = CoreSupport.zombie(p.serverLevel(), p.getX() + 2, p.getY(), p.getZ());
        QConfig.HEX_ON_PLAYERS.set(true);
        try {
            Hexes.nemesisMark(p, 4002, "Grub", "quintessence:earth"); // HUNGER
            assertTrue(Hexes.apply(caster, p, HexKind.HUNGER, 10, 2.0, "quintessence:air"));
            // The merged hex keeps the mark's nemesis id 4002 and its permanent end, but takes the
            // cast hex's strength of 2.
            Hex kept = Hexes.of(p).get(HexKind.HUNGER, p.level().getGameTime()).get();
            assertEquals(4002, kept.nemesis());
            assertEquals(Hex.PERMANENT, kept.until());
            assertEquals(2F, kept.strength());
            // Lifting by nemesis id 4002 must remove the merged hex. This only works because the
            // merge kept that id.
            Hexes.liftNemesis(Host.server(), 4002);
            assertTrue(Hexes.of(p).get(HexKind.HUNGER, p.level().getGameTime()).isEmpty());
        } finally {
            QConfig.HEX_ON_PLAYERS.set(onPlayers);
            Hexes.cleanse(p);
            caster.discard();
        }
    }
}

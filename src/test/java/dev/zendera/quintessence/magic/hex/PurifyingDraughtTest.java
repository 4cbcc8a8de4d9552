/*
 * Lays two hexes on a player, then drinks a purifying draught from a stack of two. It checks that
 * the drinker is no longer weighed, that no hex remains, that one draught was used up, and that
 * the first new message is "hex.cleansed" with 2 as its first argument. The player-hex setting is
 * on only while the hexes are applied.
 */
package dev.zendera.quintessence.magic.hex;

import static org.junit.jupiter.api.Assertions.*;

import dev.zendera.quintessence.Host;
import dev.zendera.quintessence.core.QConfig;
import dev.zendera.quintessence.magic.MagicSupport;
import dev.zendera.quintessence.registry.QItems;

import java.util.List;

import net.minecraft.network.chat.contents.TranslatableContents;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import org.junit.jupiter.api.Test;

/** The purifying draught strips every hex from its drinker and says how many. */
class PurifyingDraughtTest {
    @Test
    void drinkingClearsHexes() {
        var caster = Host.player("TDraughtCaster");
        var p = Host.player("TDrinker");
        p.teleportTo(45_900.5, 64, 45_000.5);
        caster.teleportTo(45_902.5, 64, 45_000.5);
        // Saves the setting so the finally block can restore it.
        boolean onPlayers = QConfig.HEX_ON_PLAYERS.get();
        QConfig.HEX_ON_PLAYERS.set(true);
        try {
            assertTrue(Hexes.apply(caster, p, HexKind.WEIGHT, 60, 1, "aether"));
            assertTrue(Hexes.apply(caster, p, HexKind.HUNGER, 60, 1, "aether"));
        } finally {
            QConfig.HEX_ON_PLAYERS.set(onPlayers);
        }
        assertTrue(Hexes.weighed(p));
        // A stack of two lets the count fall to 1, which shows one draught was consumed.
        var draught = new ItemStack(QItems.PURIFYING_DRAUGHT.get(), 2);
        p.setItemInHand(InteractionHand.MAIN_HAND, draught);
        // Use only starts drinking, which the next line confirms.
        draught.use(p.level(), p, InteractionHand.MAIN_HAND);
        assertTrue(p.isUsingItem());
        // Records the message count before finishing, so the draught's report is the message at
        // this index.
        int from = p.receivedMessages().size();
        // Calling finishUsingItem directly skips waiting out the drinking time.
        draught.finishUsingItem(p.level(), p);
        assertFalse(Hexes.weighed(p));
        assertTrue(Hexes.of(p).isEmpty());
        assertEquals(1, draught.getCount());
        var told = p.receivedMessages().get(from);
        assertEquals("quintessence.hex.cleansed", MagicSupport.key(told));
        // The first argument, 2, is the number of hexes removed: WEIGHT and HUNGER.
        assertEquals(2, ((TranslatableContents) told.getContents()).getArgs()[0]);
    }
}

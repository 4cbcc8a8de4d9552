/*
 * Saves a fire bolt and a burst from the grimoire into the library and fuses them into a third
 * entry whose matrix carries the burst. Refusals are checked first: a burst cannot be the carrying
 * body, and the fuse is refused without essences. The fused entry is then cast at one zombie, and
 * a second zombie beside it must be hurt too. All library actions go through the act helper, which
 * sends a payload and collects the keys it produces.
 */
package dev.zendera.quintessence.magic.spells;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.zendera.quintessence.Host;
import dev.zendera.quintessence.core.CoreSupport;
import dev.zendera.quintessence.network.LibraryActionPayload;
import dev.zendera.quintessence.network.QNetwork;
import dev.zendera.quintessence.magic.path.Paths;
import dev.zendera.quintessence.registry.QAttachments;
import dev.zendera.quintessence.registry.QItems;

import java.util.List;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.item.ItemStack;
import org.junit.jupiter.api.Test;

/** Fusing two library spells into a body that carries a rider, which goes off where the body lands. */
class FusionTest {
    /**
     * A far x keeps the two zombies away from other tests.
     */
    private static final int X = 128_000;

    /**
     * Clears the guard's record for this player, sends one library action and returns the message
     * keys it produced.
     */
    private static List<String> act(ServerPlayer p, int action, int index, int slot) {
        QNetwork.GUARD.forget(p.getUUID());
        int from = p.receivedMessages().size();
        CoreSupport.send(p, new LibraryActionPayload(action, index, slot, ""));
        return CoreSupport.keys(p, from);
    }

    @Test
    void aFusedBoltCarriesItsBurstToWhereItHits() {
        ServerPlayer p = CoreSupport.awake("CvFuse");
        CoreSupport.deepPool(p, 500);
        Host.run(p, "quintessence unlock @s spell all");
        Host.run(p, "quintessence inscribe 0 quintessence:bolt fire");
        Host.run(p, "quintessence inscribe 1 quintessence:burst");
        // Saves grimoire slots 0 and 1, giving library entries 0 (the bolt) and 1 (the burst).
        act(p, LibraryActionPayload.SAVE, 0, 0);
        act(p, LibraryActionPayload.SAVE, 0, 1);
        assertEquals(2, p.getData(QAttachments.LIBRARY).entries().size());
        // a burst cannot carry: only a projectile, ray, spike or leap body can
        assertEquals(List.of("quintessence.fail.fuse_form"), act(p, LibraryActionPayload.FUSE, 1, 0));
        // the price is two essences, and there are none
        assertEquals(List.of("quintessence.library.no_essence"), act(p, LibraryActionPayload.FUSE, 0, 1));
        // Adds exactly price() essences of the first registered kind, which the successful fuse
        // uses up entirely.
        p.getInventory().add(new ItemStack(QItems.ESSENCES.get(0).get(), LibraryActions.price()));
        assertEquals(List.of(), act(p, LibraryActionPayload.FUSE, 0, 1));
        assertEquals(0, Paths.countEssences(p));
        // The fused result is the third library entry, at index 2.
        var fused = p.getData(QAttachments.LIBRARY).get(2).orElseThrow().matrix();
        assertTrue(fused.carried().isPresent());

        // Copies library entry 2 into grimoire slot 2.
        act(p, LibraryActionPayload.TO_SLOT, 2, 2);
        p.teleportTo(X + 0.5, 64, 0.5);
        p.setYRot(0);
        p.setXRot(0);
        Zombie struck = new Zombie(EntityType.ZOMBIE, p.serverLevel());
        // Four blocks straight ahead along z, in the path of the bolt.
        struck.moveTo(X + 0.5, 64, 4.5, 0, 0);
        Zombie beside = new Zombie(EntityType.ZOMBIE, p.serverLevel());
        // 1.5 blocks to the side of the struck zombie, out of the bolt's path, so only the carried
        // burst can reach it.
        beside.moveTo(X + 2.0, 64, 4.5, 0, 0);
        p.serverLevel().addFreshEntity(struck);
        p.serverLevel().addFreshEntity(beside);
        Host.run(p, "quintessence mana @s full");
        Host.run(p, "quintessence cast 2");
        // Eight ticks let the bolt land and the carried burst go off.
        Host.tick(8);
        assertTrue(struck.getHealth() < struck.getMaxHealth());
        assertTrue(beside.getHealth() < beside.getMaxHealth(), "the carried burst hurts the zombie beside the struck one");
        struck.discard();
        beside.discard();
    }
}

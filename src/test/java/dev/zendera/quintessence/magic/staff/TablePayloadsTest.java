/*
 * Builds a staff at an open table the same way the forging test does, then sends it the screen's
 * network payloads through CoreSupport.send. A rune payload for socket 0 only lands once the
 * player knows the rune and carries its rune stone, and that stone is spent. A rename payload
 * writes the name into the chronicle of the staff in the staff slot.
 */
package dev.zendera.quintessence.magic.staff;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;

import dev.zendera.quintessence.Host;
import dev.zendera.quintessence.core.CoreSupport;
import dev.zendera.quintessence.magic.Sockets;
import dev.zendera.quintessence.network.QNetwork;
import dev.zendera.quintessence.network.TableRenamePayload;
import dev.zendera.quintessence.network.TableRunePayload;
import dev.zendera.quintessence.registry.QAttachments;
import dev.zendera.quintessence.registry.QBlocks;
import dev.zendera.quintessence.registry.QDataComponents;

import java.util.List;
import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import org.junit.jupiter.api.Test;

/** The table screen's payloads: a rune set into the staff head's socket for its stone, and the staff renamed. */
class TablePayloadsTest {
    @Test
    void theOpenTableSocketsAPaidKnownRuneAndNamesTheStaff() {
        ServerPlayer p = Host.player("CvTablePay");
        BlockPos pos = new BlockPos(131_000, 64, 0);
        p.teleportTo(131_000.5, 65, 1.5);
        p.serverLevel().setBlock(pos, QBlocks.ARTIFICERS_TABLE.get().defaultBlockState(), 3);
        p.serverLevel().getBlockState(pos).useWithoutItem(p.serverLevel(), p, CoreSupport.hit(pos));
        ArtificersTableMenu menu = assertInstanceOf(ArtificersTableMenu.class, p.containerMenu);
        p.experienceLevel = 10;
        menu.getSlot(ArtificersTableMenu.MATERIAL).set(new ItemStack(Items.COPPER_INGOT, 7));
        int[] into = {ArtificersTableMenu.CORE, ArtificersTableMenu.HEAD, ArtificersTableMenu.HANDLE};
        for (int button = 0; button < 3; button++) {
            // Same forging sequence as the table test, with no assertions, since only the
            // assembled staff matters here.
            menu.clickMenuButton(p, button);
            menu.getSlot(into[button]).set(menu.getSlot(ArtificersTableMenu.OUTPUT).getItem());
            menu.getSlot(ArtificersTableMenu.OUTPUT).set(ItemStack.EMPTY);
        }
        menu.clickMenuButton(p, ArtificersTableMenu.BUTTON_ASSEMBLE);

        ResourceLocation empower = ResourceLocation.parse("quintessence:empower");
        // Socket index 0, with the rune to set in it.
        TableRunePayload set = new TableRunePayload(0, Optional.of(empower));
        CoreSupport.send(p, set); // not known yet
        p.getData(QAttachments.KNOWLEDGE).unlockRune(empower);
        CoreSupport.send(p, set); // known, but no stone to pay with
        // The runes list may be empty or hold an empty first entry; both count as no rune set.
        assertEquals(Optional.empty(), runes(menu).stream().findFirst().orElse(Optional.empty()));
        p.getInventory().add(Sockets.runeStone(empower));
        // The QNetwork.GUARD entry for this player's UUID is cleared before the send that is
        // expected to succeed.
        QNetwork.GUARD.forget(p.getUUID());
        CoreSupport.send(p, set);
        assertEquals(Optional.of(empower), runes(menu).get(0));
        // The stone is spent: the player has none of that rune piece left.
        assertEquals(0, Sockets.count(p, new Sockets.RunePiece(empower)));

        CoreSupport.send(p, new TableRenamePayload("Embertongue"));
        assertEquals(Optional.of("Embertongue"), Chronicles.of(menu.getSlot(ArtificersTableMenu.STAFF).getItem()).name());
    }

    /**
     * The rune list from the staff's STAFF component, indexed by socket, as read from the staff
     * slot.
     */
    private static List<Optional<ResourceLocation>> runes(ArtificersTableMenu menu) {
        return menu.getSlot(ArtificersTableMenu.STAFF).getItem().get(QDataComponents.STAFF.get()).runes();
    }
}

/*
 * Casts twice with a held copper staff and checks that its chronicle counts the casts, records the
 * first owner by player name, counts casts for each spell id and lists the overworld among its
 * dimensions.
 */
package dev.zendera.quintessence.magic.staff;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.zendera.quintessence.Host;
import dev.zendera.quintessence.core.CoreSupport;
import dev.zendera.quintessence.registry.QDataComponents;

import java.util.List;
import java.util.Optional;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import org.junit.jupiter.api.Test;

/** A held staff keeps a chronicle of the casts made with it. */
class ChroniclesTest {

    @Test
    void castsWithAHeldStaffAreWrittenIntoItsChronicle() {
        ServerPlayer p = CoreSupport.awake("Chronicle");
        CoreSupport.deepPool(p, 100);
        ResourceLocation copper = ResourceLocation.parse("quintessence:copper");
        ItemStack staff = Staffs.staff(Host.server().registryAccess(), StaffData.of(
                new PartData(StaffPart.CORE, copper), new PartData(StaffPart.HEAD, copper), new PartData(StaffPart.HANDLE, copper)));
        p.setItemInHand(InteractionHand.MAIN_HAND, staff);
        // The cooldowns are reset between the two casts, so the second cast is not blocked by the
        // first.
        for (int i = 0; i < 2; i++) {
            assertEquals(List.of(), CoreSupport.run(p, "quintessence cast 0"));
            Host.run(p, "quintessence cooldowns @s reset");
        }
        Chronicle c = p.getMainHandItem().get(QDataComponents.CHRONICLE.get());
        assertEquals(2, c.casts());
        // The first owner is stored as the player's name.
        assertEquals(Optional.of("Chronicle"), c.firstOwner());
        // The count is keyed by spell id; the spell in slot 0 is expected to be the bolt.
        assertEquals(2, c.spells().get("quintessence:bolt"));
        assertTrue(c.dimensions().contains("minecraft:overworld"));
    }
}

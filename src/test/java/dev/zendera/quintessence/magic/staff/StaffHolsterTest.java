/*
 * Puts a copper staff into a Curios slot of the StaffHolster.SLOT type and checks StaffHolster's
 * state against game time. Before a cast the staff is only holstered, a cast draws it, and once
 * the holster delay has passed it is no longer drawn. Curios is added to the comma-separated mods
 * system property for the test, and the old value is put back in finally.
 */
package dev.zendera.quintessence.magic.staff;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.zendera.quintessence.Host;
import dev.zendera.quintessence.core.CoreSupport;
import dev.zendera.quintessence.core.QConfig;

import java.util.List;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import org.junit.jupiter.api.Test;
import top.theillusivec4.curios.api.CuriosApi;

/** A staff worn in the Curios staff slot is drawn by a cast and put away when its timer runs out. */
class StaffHolsterTest {

    @Test
    void castDrawsTheWornStaffUntilTheDelayPasses() {
        String before = System.getProperty("stand-in.mods");
        // Null or blank becomes "curios"; an existing "a" becomes "a,curios", so earlier entries
        // are kept.
        System.setProperty("stand-in.mods", before == null || before.isBlank() ? "curios" : before + ",curios");
        try {
            ServerPlayer p = CoreSupport.awake("Holster");
            ResourceLocation copper = ResourceLocation.parse("quintessence:copper");
            // Adds one slot of the staff slot type and puts the staff at index 0.
            CuriosApi.addSlots(p, StaffHolster.SLOT, 1).getCurios().get(StaffHolster.SLOT).getStacks().setStackInSlot(0,
                    Staffs.staff(Host.server().registryAccess(), StaffData.of(new PartData(StaffPart.CORE, copper),
                            new PartData(StaffPart.HEAD, copper), new PartData(StaffPart.HANDLE, copper))));
            assertFalse(StaffHolster.holstered(p).isEmpty());
            // Whether the staff is drawn depends on the game time passed in; it is not drawn
            // before any cast.
            assertFalse(StaffHolster.drawn(p, p.level().getGameTime()));
            assertEquals(List.of(), CoreSupport.run(p, "quintessence cast 0"));
            assertTrue(StaffHolster.drawn(p, p.level().getGameTime()));
            // Waits the configured delay, at least 1 tick, plus 2 more: a delay of 40 waits 42
            // ticks, and a delay of 0 waits 3.
            Host.tick(Math.max(1, QConfig.get(QConfig.HOLSTER_DELAY)) + 2);
            assertFalse(StaffHolster.drawn(p, p.level().getGameTime()));
        } finally {
            // Clears the property if it was unset before, rather than leaving it as an empty
            // string.
            if (before == null) System.clearProperty("stand-in.mods");
            else System.setProperty("stand-in.mods", before);
        }
    }
}

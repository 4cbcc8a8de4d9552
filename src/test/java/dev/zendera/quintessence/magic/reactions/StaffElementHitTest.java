/*
 * Puts a staff with a given core material in the player's main hand, hits a fresh zombie with a
 * player attack and returns the element marks active on it. The ember core must leave exactly
 * fire, and the copper core nothing. Each zombie is discarded after the read, and the hand is
 * emptied at the end.
 */
package dev.zendera.quintessence.magic.reactions;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.zendera.quintessence.Host;
import dev.zendera.quintessence.core.CoreSupport;
import dev.zendera.quintessence.core.Quintessence;
import dev.zendera.quintessence.magic.staff.Staffs;
import dev.zendera.quintessence.registry.QAttachments;

import java.util.List;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.item.ItemStack;
import org.junit.jupiter.api.Test;

/** A staff with the ember core marks fire on the mob it strikes; a copper one, with no element, marks nothing. */
class StaffElementHitTest {
    /**
     * The marks are read before finally discards the zombie, so the returned list is already
     * taken.
     */
    private static List<ResourceLocation> struckWith(ServerPlayer p, String material, double x) {
        ServerLevel level = p.serverLevel();
        p.setItemInHand(InteractionHand.MAIN_HAND, Staffs.staff(level.registryAccess(), Quintessence.id(material)));
        // The zombie spawns at z 2.5, two blocks off the player's z of 0.5.
        Zombie z = CoreSupport.zombie(level, x, 64, 2.5);
        try {
            z.hurt(level.damageSources().playerAttack(p), 1F);
            // Read at the level's current game time, the tick of the hit itself.
            return z.getData(QAttachments.AURA).active(level.getGameTime());
        } finally {
            z.discard();
        }
    }

    @Test
    void anEmberCoredStaffMarksFireOnItsMeleeHit() {
        ServerPlayer p = Host.player("ZF_staff");
        p.teleportTo(390_400.5, 64, 0.5);
        try {
            assertEquals(List.of(Quintessence.id("fire")), struckWith(p, "ember", 390_400.5));
            // The second zombie spawns two blocks from the first one's spot.
            assertTrue(struckWith(p, "copper", 390_402.5).isEmpty(), "a core with no element marks nothing");
        } finally {
            // Empties the hand even if an assertion fails, so the staff does not carry into later
            // tests.
            p.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
        }
    }
}

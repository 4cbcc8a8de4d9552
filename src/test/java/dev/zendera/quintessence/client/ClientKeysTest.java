/*
 * Taps the client's spell-set, thrall, blink, jump and dash keys and checks the effect on the
 * server player. Each tap also ticks the server once, so the key's packet is handled before the
 * assertions. Equipment, flight and ground state are set on both the server player and the
 * client's player so both sides agree. Finally blocks clear them again for later tests.
 */
package dev.zendera.quintessence.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.zendera.quintessence.Host;
import dev.zendera.quintessence.core.CoreSupport;
import dev.zendera.quintessence.magic.ThrallAndCastSupport;
import dev.zendera.quintessence.magic.necro.Thralls;
import dev.zendera.quintessence.registry.QAttachments;
import dev.zendera.quintessence.registry.QItems;

import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.contents.TranslatableContents;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;

/** The client's spell-set, thrall, blink and jump keys, each reaching the server. */
class ClientKeysTest {
    private static ServerPlayer server;
    private static final Minecraft MC = Minecraft.getInstance();

    @BeforeAll
    static void join() {
        server = Host.player("ClientKeys");
        server.moveTo(67_000.5, 80, 67_000.5, 0, 0);
        MC.setScreen(null);
        // Same tap as the shared helper plus one server tick, so the key's packet is handled
        // before the assertion.
        CoreSupport.clearWeather(); // no magic weather's action-bar words (a ley line's) over the keys' own
    }

    private static void tap(int key) {
        ClientSupport.tap(key);
        Host.tick(1);
    }

    /**
     * Yields the overlay's translation key, or the string form of the component, "null" included,
     * so a failed match shows what was there.
     */
    private static String overlayKey() {
        Component c = MC.gui.overlayMessage();
        return c != null && c.getContents() instanceof TranslatableContents t ? t.getKey() : String.valueOf(c);
    }

    @Test
    void setKeysSwitchTheActiveSetBothWays() {
        int sets = dev.zendera.quintessence.magic.spells.GrimoireSets.count();
        assertTrue(sets > 1);
        int start = server.getData(QAttachments.GRIMOIRE_SETS.get()).active();
        QKeys.NEXT_SET.click();
        MC.tick();
        Host.tick(1);
        // floorMod wraps in both directions: with 3 sets and start 0, next gives 1, and two steps
        // back give floorMod(-1, 3) = 2.
        assertEquals(Math.floorMod(start + 1, sets), server.getData(QAttachments.GRIMOIRE_SETS.get()).active());
        QKeys.PREV_SET.click();
        MC.tick();
        QKeys.PREV_SET.click();
        MC.tick();
        Host.tick(1);
        // Stepping back past the first set wraps to the last.
        assertEquals(Math.floorMod(start - 1, sets), server.getData(QAttachments.GRIMOIRE_SETS.get()).active());
    }

    @Test
    void thrallKeyCyclesTheModeAndBlinkKeyJumpsWithACharm() {
        ThrallAndCastSupport.thrall(server, server.position().add(2, 0, 0));
        var thrall = Thralls.companions(server).get(0);
        int mode = thrall.getData(QAttachments.THRALL.get()).mode();
        tap(GLFW.GLFW_KEY_R);
        // Modes cycle through four values, so mode 3 becomes 0; the overlay names the new mode.
        assertEquals((mode + 1) % 4, thrall.getData(QAttachments.THRALL.get()).mode());
        assertEquals("quintessence.souls.mode." + (mode + 1) % 4, overlayKey());

        server.getInventory().add(new ItemStack(QItems.BLINK_CHARM.get()));
        Vec3 before = server.position();
        tap(GLFW.GLFW_KEY_B);
        // Only a move of more than one block counts, so a small drift from the tick is not taken
        // for a blink.
        assertTrue(server.position().distanceTo(before) > 1, server.position() + " from " + before);
    }

    @Test
    void manaBootsGiveOneAirJumpPerTimeInTheAir() {
        ItemStack boots = new ItemStack(QItems.MANASTEEL_BOOTS.get());
        server.setItemSlot(EquipmentSlot.FEET, boots.copy());
        MC.player.setItemSlot(EquipmentSlot.FEET, boots.copy());
        try {
            // Both players are set airborne: the jump key is read on the client and the boost
            // applied to the server player.
            for (var p : new net.minecraft.world.entity.player.Player[] {server, MC.player}) p.setOnGround(false);
            server.setDeltaMovement(0, -0.3, 0);
            tap(GLFW.GLFW_KEY_SPACE);
            // The air jump replaces the fall speed with 0.42 upward rather than adding to -0.3.
            assertEquals(0.42, server.getDeltaMovement().y, 1e-6);
            // A second press in the same fall gives nothing.
            server.setDeltaMovement(0, -0.3, 0);
            tap(GLFW.GLFW_KEY_SPACE);
            assertEquals(-0.3, server.getDeltaMovement().y, 1e-6);
            // Landing restores it.
            for (var p : new net.minecraft.world.entity.player.Player[] {server, MC.player}) p.setOnGround(true);
            // A client tick and a server tick on the ground reset the jump before both sides go
            // airborne again.
            MC.tick();
            Host.tick(1);
            for (var p : new net.minecraft.world.entity.player.Player[] {server, MC.player}) p.setOnGround(false);
            server.setDeltaMovement(0, -0.3, 0);
            tap(GLFW.GLFW_KEY_SPACE);
            assertEquals(0.42, server.getDeltaMovement().y, 1e-6);
        } finally {
            server.setItemSlot(EquipmentSlot.FEET, ItemStack.EMPTY);
            MC.player.setItemSlot(EquipmentSlot.FEET, ItemStack.EMPTY);
            server.setOnGround(true);
            MC.player.setOnGround(true);
        }
    }

    @Test
    void dashKeyDashesOnlyWhileFlyingAndAtMostOncePerTenTicks() {
        ItemStack wings = new ItemStack(QItems.WINGS.get(dev.zendera.quintessence.magic.wings.WingsItem.Tier.AETHER).get());
        var both = new net.minecraft.world.entity.player.Player[] {server, MC.player};
        // Full mana so the dash is not refused for its cost.
        Host.run(server, "quintessence mana @s full");
        try {
            for (var p : both) {
                p.setItemSlot(EquipmentSlot.CHEST, wings.copy());
                p.setOnGround(false);
            }
            // Not flying yet: the key asks nothing.
            server.setDeltaMovement(Vec3.ZERO);
            tap(GLFW.GLFW_KEY_G);
            assertEquals(Vec3.ZERO, server.getDeltaMovement());

            for (var p : both) {
                p.getAbilities().mayfly = true;
                p.getAbilities().flying = true;
            }
            // The client tick lets the client see the flying state before the key is read.
            MC.tick();
            server.setDeltaMovement(Vec3.ZERO);
            tap(GLFW.GLFW_KEY_G);
            assertTrue(server.getDeltaMovement().length() > 0.5, server.getDeltaMovement()::toString);
            server.setDeltaMovement(Vec3.ZERO);
            // This tap comes one server tick after the dash, inside the ten-tick limit, so motion
            // stays zero.
            tap(GLFW.GLFW_KEY_G);
            assertEquals(Vec3.ZERO, server.getDeltaMovement());
        } finally {
            for (var p : both) {
                p.setItemSlot(EquipmentSlot.CHEST, ItemStack.EMPTY);
                p.getAbilities().flying = false;
                p.getAbilities().mayfly = false;
                p.setOnGround(true);
            }
        }
    }
}

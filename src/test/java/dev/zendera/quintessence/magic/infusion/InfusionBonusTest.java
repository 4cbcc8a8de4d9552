/*
 * Checks infused gear. A copper staff holding 100 charge adds a spell-power modifier equal to the
 * config value and a 20-point max-mana modifier while held, and a cast lowers its charge. Infused
 * boots add a max-mana modifier equal to the config value while worn. Each modifier goes away one
 * tick after its item is removed.
 */
package dev.zendera.quintessence.magic.infusion;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.zendera.quintessence.Host;
import dev.zendera.quintessence.core.QConfig;
import dev.zendera.quintessence.core.Quintessence;
import dev.zendera.quintessence.magic.MagicSupport;
import dev.zendera.quintessence.magic.staff.PartData;
import dev.zendera.quintessence.magic.staff.StaffData;
import dev.zendera.quintessence.magic.staff.StaffPart;
import dev.zendera.quintessence.magic.staff.Staffs;
import dev.zendera.quintessence.registry.QAttributes;
import dev.zendera.quintessence.registry.QItems;

import java.util.Optional;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;
import org.junit.jupiter.api.Test;

/** An infused staff lends spell power and mana while held and pays for casts out of its charge; infused armour adds mana where worn. */
class InfusionBonusTest {
    @Test
    void chargedStaffAndArmourGiveTheirBonusesAndCastingDrainsTheStaff() {
        var p = Host.player("ZC_infusedGear");
        p.teleportTo(376_000.5, 64, 71_000.5);
        MagicSupport.caster(p, "quintessence:bolt");
        Host.run(p, "quintessence inscribe 0 quintessence:bolt water"); // a fire cast would earn a title and its AP
        ResourceLocation copper = ResourceLocation.parse("quintessence:copper");
        // All three parts are copper.
        ItemStack staff = Staffs.staff(Host.server().registryAccess(), StaffData.of(new PartData(StaffPart.CORE, copper),
                new PartData(StaffPart.HEAD, copper), new PartData(StaffPart.HANDLE, copper)));
        // The second value, 100, is the staff's charge, which the cast below must lower.
        Infusion.set(staff, new InfusionData(Optional.empty(), 100, 2, 0));
        var power = p.getAttribute(QAttributes.SPELL_POWER);
        var maxMana = p.getAttribute(QAttributes.MAX_MANA);
        p.setItemInHand(net.minecraft.world.InteractionHand.MAIN_HAND, staff);
        // One tick lets the held staff's modifiers be applied before they are read.
        Host.tick(1);
        assertEquals(QConfig.get(QConfig.INFUSION_STAFF_POWER), power.getModifier(Quintessence.id("infusion/staff_power")).amount(), 1e-9);
        assertEquals(20.0, maxMana.getModifier(Quintessence.id("infusion/staff_resonance_mana")).amount(), 1e-9);

        // The pool is full, yet the staff's charge still drops, so the staff pays for the cast out
        // of its charge.
        Host.run(p, "quintessence mana @s full");
        MagicSupport.cast(p);
        // The charge is read two ticks after the cast.
        Host.tick(2);
        assertTrue(Infusion.get(p.getMainHandItem()).charge() < 100, "charge " + Infusion.get(p.getMainHandItem()).charge());

        // Emptying the hand must remove the staff's power modifier by the next tick, checked below
        // together with the boots' modifier.
        p.setItemInHand(net.minecraft.world.InteractionHand.MAIN_HAND, ItemStack.EMPTY);
        ItemStack boots = new ItemStack(QItems.MANASTEEL_BOOTS.get());
        // Boots infused with a charge of 50 and the other values 0.
        Infusion.set(boots, new InfusionData(Optional.empty(), 50, 0, 0));
        p.setItemSlot(EquipmentSlot.FEET, boots);
        Host.tick(1);
        assertNull(power.getModifier(Quintessence.id("infusion/staff_power")));
        assertNotNull(maxMana.getModifier(Quintessence.id("infusion/armor_mana_boots")));
        assertEquals(QConfig.get(QConfig.INFUSION_ARMOR_MANA), maxMana.getModifier(Quintessence.id("infusion/armor_mana_boots")).amount(), 1e-9);
        p.setItemSlot(EquipmentSlot.FEET, ItemStack.EMPTY);
        // After the boots are removed, a tick passes before their modifier is checked for removal.
        Host.tick(1);
        assertNull(maxMana.getModifier(Quintessence.id("infusion/armor_mana_boots")));
    }
}

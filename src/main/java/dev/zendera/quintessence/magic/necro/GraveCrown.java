package dev.zendera.quintessence.magic.necro;

import dev.zendera.quintessence.core.Quintessence;
import dev.zendera.quintessence.registry.QAttributes;
import dev.zendera.quintessence.registry.QItems;

import net.minecraft.world.entity.EquipmentSlotGroup;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.ItemAttributeModifierEvent;

/**
 * The grave crown, worn on the head. It adds 20 to the necromancer's soul capacity and raises the
 * command limit by one.
 */
public final class GraveCrown {

  private GraveCrown() {
  }

  /** Capacity and command are attributes; this wires them to the item. */
  @SubscribeEvent
  public static void onAttributes(ItemAttributeModifierEvent e) {
    // Other items pass through untouched.
    if (!e.getItemStack().is(QItems.GRAVE_CROWN.get())) {
      return;
    }
    // Flat additions, +20 capacity and +1 command, apply only while the crown sits in a head slot.
    e.addModifier(QAttributes.SOUL_CAPACITY,
        new AttributeModifier(Quintessence.id("grave_crown_souls"),
            20, AttributeModifier.Operation.ADD_VALUE), EquipmentSlotGroup.HEAD);
    e.addModifier(QAttributes.COMMAND_LIMIT,
        new AttributeModifier(Quintessence.id("grave_crown_command"),
            1, AttributeModifier.Operation.ADD_VALUE), EquipmentSlotGroup.HEAD);
  }
}

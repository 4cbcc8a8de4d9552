package dev.zendera.quintessence.magic.wings;

import static org.junit.jupiter.api.Assertions.*;

import dev.zendera.quintessence.Host;
import dev.zendera.quintessence.core.QConfig;
import dev.zendera.quintessence.registry.QItems;

import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.Test;
import top.theillusivec4.curios.api.CuriosApi;

/** Aether wings in a Curios wings slot stand in as the chest item for elytra flight (the glide mixins' rule); feathers, other slots, a slow fall on the client or the module off do not. */
class WingsGlideTest {
    @Test
    void aetherWingsCurioStandsInForTheChestWhenGliding() {
        String before = System.getProperty("stand-in.mods");
        boolean enabled = QConfig.get(QConfig.WINGS_ENABLED);
        var p = Host.player("ZuWingsGlider");
        var slot = CuriosApi.addSlots(p, "wings", 1).getCurios().get("wings").getStacks();
        ItemStack aether = new ItemStack(QItems.WINGS.get(WingsItem.Tier.AETHER).get());
        try {
            // "curios" is appended after a comma to any existing value, or set alone when the
            // property is null or blank.
            System.setProperty("stand-in.mods", before == null || before.isBlank() ? "curios" : before + ",curios");
            slot.setStackInSlot(0, aether);
            p.setDeltaMovement(new Vec3(0, -1, 0));
            // assertSame requires the exact stack in the slot, not an equal copy.
            assertSame(aether, Wings.glideStack(p, EquipmentSlot.CHEST, ItemStack.EMPTY, false));
            assertSame(aether, Wings.glideStack(p, EquipmentSlot.CHEST, ItemStack.EMPTY, true));
            assertSame(ItemStack.EMPTY, Wings.glideStack(p, EquipmentSlot.LEGS, ItemStack.EMPTY, false));
            p.setDeltaMovement(Vec3.ZERO);
            // Only the velocity differs from the true call above: with no downward movement, the
            // true case gives EMPTY.
            assertSame(ItemStack.EMPTY, Wings.glideStack(p, EquipmentSlot.CHEST, ItemStack.EMPTY, true));
            QConfig.WINGS_ENABLED.set(false);
            assertSame(ItemStack.EMPTY, Wings.glideStack(p, EquipmentSlot.CHEST, ItemStack.EMPTY, false));
            QConfig.WINGS_ENABLED.set(true);
            slot.setStackInSlot(0, new ItemStack(QItems.WINGS.get(WingsItem.Tier.FEATHER).get()));
            assertSame(ItemStack.EMPTY, Wings.glideStack(p, EquipmentSlot.CHEST, ItemStack.EMPTY, false));
        } finally {
            slot.setStackInSlot(0, ItemStack.EMPTY);
            QConfig.WINGS_ENABLED.set(enabled);
            // A property that was unset before the test is cleared rather than left holding
            // "curios".
            if (before == null) System.clearProperty("stand-in.mods");
            else System.setProperty("stand-in.mods", before);
        }
    }
}

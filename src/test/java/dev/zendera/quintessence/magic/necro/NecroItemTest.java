/*
 * Uses three necromancy items the way a click would: the stack goes in the main hand and
 * ItemStack.use is called. Their effects are read from attachments, data components and
 * attributes. The phial fills from the selected soul pile while the player sneaks and pours back
 * while standing. The tome is used from a stack of two. The crown is worn on the head and needs
 * one tick for its attribute bonuses to appear or clear.
 */
package dev.zendera.quintessence.magic.necro;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.zendera.quintessence.Host;
import dev.zendera.quintessence.registry.QAttachments;
import dev.zendera.quintessence.registry.QAttributes;
import dev.zendera.quintessence.registry.QDataComponents;
import dev.zendera.quintessence.registry.QItems;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;
import org.junit.jupiter.api.Test;

/** The soul phial, the tome of the grave and the grave crown, used as a player uses them. */
class NecroItemTest {
    /**
     * Soul piles are keyed by entity type id.
     */
    private static final ResourceLocation ZOMBIE = ResourceLocation.parse("minecraft:zombie");
    private static final ResourceLocation SPIDER = ResourceLocation.parse("minecraft:spider");

    /**
     * The main hand is set first so the item's use code sees the stack as the held one.
     */
    private static ItemStack use(ServerPlayer p, ItemStack stack) {
        p.setItemInHand(InteractionHand.MAIN_HAND, stack);
        return stack.use(p.level(), p, InteractionHand.MAIN_HAND).getObject();
    }

    @Test
    void phialFillsWithOneKindUpToSixteenAndPoursBack() {
        ServerPlayer p = Host.player("NcPhial");
        // Starts with 20 zombie and 3 spider souls with zombie selected, so a sneaking use fills
        // from zombies.
        p.setData(QAttachments.SOULS, Thralls.souls(p).add(ZOMBIE, 20, 100).add(SPIDER, 3, 100).select(ZOMBIE));
        ItemStack phial = new ItemStack(QItems.SOUL_PHIAL.get());
        p.setShiftKeyDown(true);
        use(p, phial);
        // Worked: 20 zombie souls, the phial takes 16, so 4 stay in the pile.
        assertEquals(new SoulPhialItem.Data(ZOMBIE, 16), phial.get(QDataComponents.SOUL_PHIAL.get()));
        assertEquals(4, Thralls.souls(p).count(ZOMBIE));
        // a full phial takes no more, and a held kind is never mixed with another
        p.setData(QAttachments.SOULS, Thralls.souls(p).select(SPIDER));
        // The full zombie phial takes nothing, so the action is not consumed and spiders stay at
        // 3.
        assertFalse(phial.use(p.level(), p, InteractionHand.MAIN_HAND).getResult().consumesAction());
        assertEquals(3, Thralls.souls(p).count(SPIDER));
        p.setShiftKeyDown(false);
        // A standing use pours all 16 back: 4 + 16 = 20, and the phial's component is removed.
        use(p, phial);
        assertEquals(20, Thralls.souls(p).count(ZOMBIE));
        assertNull(phial.get(QDataComponents.SOUL_PHIAL.get()));
    }

    @Test
    void tomeTeachesItsSpellsOnceAndIsSpent() {
        ServerPlayer p = Host.player("NcTome");
        ItemStack tomes = new ItemStack(QItems.TOME_OF_THE_GRAVE.get(), 2);
        use(p, tomes);
        // The first use spends one tome of two and teaches every spell in SPELLS.
        assertEquals(1, tomes.getCount());
        for (ResourceLocation s : TomeOfTheGraveItem.SPELLS) assertTrue(p.getData(QAttachments.KNOWLEDGE).knowsSpell(s));
        // A second use, with all spells already known, leaves the count at 1.
        use(p, tomes);
        assertEquals(1, tomes.getCount());
    }

    @Test
    void crownOnTheHeadRaisesCapacityAndCommand() {
        ServerPlayer p = Host.player("NcCrown");
        double cap = p.getAttributeValue(QAttributes.SOUL_CAPACITY);
        double cmd = p.getAttributeValue(QAttributes.COMMAND_LIMIT);
        p.setItemSlot(EquipmentSlot.HEAD, new ItemStack(QItems.GRAVE_CROWN.get()));
        // One tick lets the equipment change apply its attribute modifiers.
        Host.tick(1);
        // The crown adds 20 soul capacity and 1 command limit; 1e-9 allows for double rounding.
        assertEquals(cap + 20, p.getAttributeValue(QAttributes.SOUL_CAPACITY), 1e-9);
        assertEquals(cmd + 1, p.getAttributeValue(QAttributes.COMMAND_LIMIT), 1e-9);
        p.setItemSlot(EquipmentSlot.HEAD, ItemStack.EMPTY);
        Host.tick(1);
        // Taking the crown off returns capacity to its starting value.
        assertEquals(cap, p.getAttributeValue(QAttributes.SOUL_CAPACITY), 1e-9);
    }
}

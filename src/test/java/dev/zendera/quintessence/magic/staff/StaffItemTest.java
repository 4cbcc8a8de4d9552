/*
 * Covers the staff item and the table's other actions. It checks that a staff's hover name and
 * tooltip come from its parts, that holding it adds spell power which goes away when it is put
 * down, and that the table takes a staff apart with its chronicle copied onto each part.
 * Shift-clicks route a part to its own slot, and fragments become a note. Closing the menu hands
 * every item back. Chronicle marks, reached by lowering the config thresholds, give the staff a
 * title, a glint, cast speed and an element attribute modifier.
 */
package dev.zendera.quintessence.magic.staff;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.zendera.quintessence.Host;
import dev.zendera.quintessence.core.CoreSupport;
import dev.zendera.quintessence.core.QConfig;
import dev.zendera.quintessence.core.Quintessence;
import dev.zendera.quintessence.magic.fragment.Fragments;
import dev.zendera.quintessence.registry.QAttributes;
import dev.zendera.quintessence.registry.QBlocks;
import dev.zendera.quintessence.registry.QDataComponents;
import dev.zendera.quintessence.registry.QItems;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import org.junit.jupiter.api.Test;

/** The staff item (name, tooltip, stats in hand), its chronicle's marks, and the table's other buttons: take apart, write a note, closing. */
class StaffItemTest {
    private static final ResourceLocation MANASTEEL = Quintessence.id("manasteel");

    /**
     * Builds a new staff from three manasteel parts on each call, so tests that change it do not
     * share state.
     */
    private static ItemStack manasteel() {
        return Staffs.staff(Host.server().registryAccess(), StaffData.of(new PartData(StaffPart.CORE, MANASTEEL),
                new PartData(StaffPart.HEAD, MANASTEEL), new PartData(StaffPart.HANDLE, MANASTEEL)));
    }

    @Test
    void heldStaffIsNamedForItsCoreListsItsPartsAndLendsItsStats() {
        ServerPlayer p = Host.player("ZB_staffitem");
        ItemStack staff = manasteel();
        // The name uses a translation key for a named staff, built from its core.
        assertEquals("item.quintessence.staff.named", CoreSupport.key(staff.getHoverName()));
        List<Component> lines = new ArrayList<>();
        staff.getItem().appendHoverText(staff, Item.TooltipContext.of(p.level()), lines, TooltipFlag.NORMAL);
        List<String> keys = lines.stream().map(CoreSupport::key).toList();
        for (StaffPart part : StaffPart.values())
            assertTrue(keys.contains("quintessence.staff.part." + part.getSerializedName()), keys::toString);
        assertTrue(keys.contains("quintessence.staff.runes"), keys::toString);

        // The baseline is taken before the staff is in hand.
        double power = p.getAttributeValue(QAttributes.SPELL_POWER);
        p.setItemInHand(InteractionHand.MAIN_HAND, staff);
        // One tick lets the held item's attribute modifiers apply.
        Host.tick(1);
        try {
            // manasteel: head +0.05, handle +0.02 spell power
            assertEquals(power + 0.07, p.getAttributeValue(QAttributes.SPELL_POWER), 1e-6);
        } finally {
            p.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
            Host.tick(1);
        }
        assertEquals(power, p.getAttributeValue(QAttributes.SPELL_POWER), 1e-6);
    }

    @Test
    void tableTakesAStaffApartWritesANoteAndGivesEverythingBackOnClose() {
        ServerPlayer p = Host.player("ZB_table");
        BlockPos pos = new BlockPos(303_000, 64, 0);
        p.teleportTo(303_000.5, 65, 1.5);
        p.serverLevel().setBlock(pos, QBlocks.ARTIFICERS_TABLE.get().defaultBlockState(), 3);
        p.serverLevel().getBlockState(pos).useWithoutItem(p.serverLevel(), p, CoreSupport.hit(pos));
        ArtificersTableMenu menu = assertInstanceOf(ArtificersTableMenu.class, p.containerMenu);
        // The inventory is cleared so that the counts after closing see only what the menu handed
        // back.
        p.getInventory().clearContent();

        ItemStack staff = manasteel();
        // A named chronicle goes on before the staff is taken apart, so it can be looked for on
        // each part.
        staff.set(QDataComponents.CHRONICLE.get(), Chronicle.EMPTY.withName("Old Friend"));
        menu.getSlot(ArtificersTableMenu.STAFF).set(staff);
        assertTrue(menu.clickMenuButton(p, ArtificersTableMenu.BUTTON_TAKE_APART));
        assertTrue(menu.getSlot(ArtificersTableMenu.STAFF).getItem().isEmpty());
        for (int slot : new int[] {ArtificersTableMenu.CORE, ArtificersTableMenu.HEAD, ArtificersTableMenu.HANDLE}) {
            ItemStack part = menu.getSlot(slot).getItem();
            assertEquals(MANASTEEL, part.get(QDataComponents.STAFF_PART.get()).material());
            assertEquals(Optional.of("Old Friend"), Chronicles.of(part).name(), "each part keeps the chronicle");
        }
        // A second press with an empty staff slot returns false.
        assertFalse(menu.clickMenuButton(p, ArtificersTableMenu.BUTTON_TAKE_APART), "nothing left to take apart");
        // Shift-clicks move the head into the inventory and back into the one slot that fits it.
        ItemStack head = menu.getSlot(ArtificersTableMenu.HEAD).getItem().copy();
        menu.quickMoveStack(p, ArtificersTableMenu.HEAD);
        assertTrue(menu.getSlot(ArtificersTableMenu.HEAD).getItem().isEmpty());
        // Player slots start at TABLE_SLOTS; the last slot holding the head wins, and at stays -1
        // if none matches.
        int at = -1;
        for (int i = ArtificersTableMenu.TABLE_SLOTS; i < menu.slots.size(); i++)
            if (ItemStack.matches(menu.getSlot(i).getItem(), head)) at = i;
        // Shift-clicking from the inventory must route the head back into HEAD, the one table slot
        // that fits it.
        menu.quickMoveStack(p, at);
        assertTrue(ItemStack.matches(head, menu.getSlot(ArtificersTableMenu.HEAD).getItem()));

        ResourceLocation school = Fragments.schools().get(0);
        // One more than a note costs, so one is left over: with a cost of 4, five go in and one
        // remains.
        menu.getSlot(ArtificersTableMenu.FRAGMENT).set(Fragments.fragment(school, Fragments.perNote() + 1));
        assertTrue(menu.clickMenuButton(p, ArtificersTableMenu.BUTTON_WRITE_NOTE));
        assertEquals(Optional.of(school), Fragments.school(menu.getSlot(ArtificersTableMenu.NOTE).getItem()));
        assertEquals(1, menu.getSlot(ArtificersTableMenu.FRAGMENT).getItem().getCount());
        // Fails for two reasons at once: one fragment is too few, and the note slot is already
        // taken.
        assertFalse(menu.clickMenuButton(p, ArtificersTableMenu.BUTTON_WRITE_NOTE), "too few fragments, and the note slot is full");

        // On close the menu gives back its items: the three parts, the leftover fragment and the
        // note, one of each; no staff remains because it was taken apart.
        menu.removed(p);
        var inv = p.getInventory();
        assertEquals(1, inv.countItem(QItems.STAFF_CORE.get()));
        assertEquals(1, inv.countItem(QItems.STAFF_HEAD.get()));
        assertEquals(1, inv.countItem(QItems.STAFF_HANDLE.get()));
        assertEquals(1, inv.countItem(QItems.FORMULA_FRAGMENT.get()));
        assertEquals(1, inv.countItem(QItems.RESEARCH_NOTE.get()));
        assertTrue(menu.getSlot(ArtificersTableMenu.CORE).getItem().isEmpty());
    }

    @Test
    void chronicleMarksTitleTheStaffLendItsBonusesAndMakeItGlint() {
        ServerPlayer p = CoreSupport.awake("ZB_marks_staff");
        // The threshold lists are saved here and restored in finally, because the test overwrites
        // them.
        List<? extends Integer> casts = QConfig.CHRONICLE_CASTS.get();
        List<? extends Integer> elementCasts = QConfig.CHRONICLE_ELEMENT_CASTS.get();
        // Thresholds of 1 and 100 mean that one cast reaches the first cast tier only; an element
        // threshold of 1 means that one water cast reaches its tier, which gives two marks.
        QConfig.CHRONICLE_CASTS.set(List.of(1, 100));
        QConfig.CHRONICLE_ELEMENT_CASTS.set(List.of(1));
        double speed = p.getAttributeValue(QAttributes.CAST_SPEED);
        p.setItemInHand(InteractionHand.MAIN_HAND, manasteel());
        try {
            // water, not fire: a fire cast would earn a title, and its AP would crowd the ranking
            assertEquals(List.of("quintessence.inscribed"), CoreSupport.run(p, "quintessence inscribe 3 quintessence:bolt water"));
            assertEquals(List.of(), CoreSupport.run(p, "quintessence cast 3"));
            ItemStack staff = p.getMainHandItem();
            Chronicle c = Chronicles.of(staff);
            assertEquals(2, c.marks(), "one cast tier and one water tier");
            assertEquals("quintessence.chronicle.title", CoreSupport.key(staff.getHoverName()));
            // The glint override comes from the water tier being reached.
            assertEquals(Boolean.TRUE, staff.get(DataComponents.ENCHANTMENT_GLINT_OVERRIDE), "water mastered");
            // One tick lets the staff's new bonuses reach the player's attributes.
            Host.tick(1);
            // Exactly one cast-tier mark, so cast speed rises by one step.
            assertEquals(speed + QConfig.get(QConfig.CHRONICLE_SPEED_STEP), p.getAttributeValue(QAttributes.CAST_SPEED), 1e-6);
            // The element bonus shows up as a modifier with this id on the water_power attribute.
            assertTrue(p.getAttribute(BuiltInRegistries.ATTRIBUTE.getHolder(Quintessence.id("water_power")).orElseThrow())
                    .getModifier(Quintessence.id("staff/quintessence/water_power/add_value")) != null);
        } finally {
            QConfig.CHRONICLE_CASTS.set(casts);
            QConfig.CHRONICLE_ELEMENT_CASTS.set(elementCasts);
            // The hand is emptied and ticked so the staff's modifiers leave the player.
            p.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
            Host.tick(1);
        }
    }
}

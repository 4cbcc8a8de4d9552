/*
 * Places lab furniture items by registry id and checks the progression stats they feed. Two lab
 * tables and one lab stool are placed; the per-kind flag for tables must stay at 1, and the count
 * of distinct kinds must be 2.
 */
package dev.zendera.quintessence.magic.lab;

import static org.junit.jupiter.api.Assertions.*;

import dev.zendera.quintessence.Host;
import dev.zendera.quintessence.core.CoreSupport;
import dev.zendera.quintessence.magic.MagicSupport;
import dev.zendera.quintessence.magic.progress.Progression;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import org.junit.jupiter.api.Test;

/** Placing lab furniture counts each kind once toward the furnished lab. */
class LabFurnitureTest {
    private static void place(net.minecraft.server.level.ServerPlayer p, String id, int x) {
        // Looks the item up by its id in the quintessence namespace, so furniture is chosen by
        // name rather than by registry field.
        var item = BuiltInRegistries.ITEM.get(ResourceLocation.fromNamespaceAndPath("quintessence", id));
        var stack = new ItemStack(item);
        p.setItemInHand(InteractionHand.MAIN_HAND, stack);
        // Each piece is used on the floor at y 63, two blocks apart along x, inside the floor laid
        // at y 64.
        BlockPos floor = new BlockPos(x, 63, 45_000);
        stack.useOn(new UseOnContext(p, InteractionHand.MAIN_HAND, CoreSupport.hit(floor)));
    }

    @Test
    void eachKindCountsOnce() {
        var p = Host.player("TLab");
        MagicSupport.floor(p.serverLevel(), 49_600, 64, 45_000, 4);
        p.teleportTo(49_600.5, 64, 45_003.5);
        place(p, "lab_table", 49_598);
        place(p, "lab_table", 49_600);
        place(p, "lab_stool", 49_602);
        var stats = Progression.of(p).stats();
        // Placing a second table does not raise this flag above 1.
        assertEquals(1, stats.total("lab_has_lab_table"));
        // Two kinds counted: table and stool, with the repeated table adding nothing.
        assertEquals(2, stats.total("lab_kinds"));
    }
}

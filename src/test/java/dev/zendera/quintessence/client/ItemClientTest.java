/*
 * Checks what the client adds to items: rune-stone tints per layer, the category and tier model
 * predicates read through the item properties, and rune-stone tooltips. The tooltip hides the rune
 * until the client's synced knowledge holds it. Knowledge is changed on the server player and
 * synced, so the tooltip reads the client's copy.
 */
package dev.zendera.quintessence.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.zendera.quintessence.Host;
import dev.zendera.quintessence.core.Quintessence;
import dev.zendera.quintessence.magic.ThrallAndCastSupport;
import dev.zendera.quintessence.magic.ScrollData;
import dev.zendera.quintessence.magic.runes.Rune;
import dev.zendera.quintessence.registry.QAttachments;
import dev.zendera.quintessence.registry.QDataComponents;
import dev.zendera.quintessence.registry.QDatapackRegistries;
import dev.zendera.quintessence.registry.QItems;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.item.ItemProperties;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Item tints, model predicates and tooltips the client adds. */
class ItemClientTest {
    private static ServerPlayer server;
    private static final Minecraft MC = Minecraft.getInstance();

    @BeforeAll
    static void join() {
        server = Host.player("Items");
    }

    /**
     * A rune stone whose rune component holds the given id, which need not exist in the registry.
     */
    private static ItemStack stone(ResourceLocation rune) {
        ItemStack s = new ItemStack(QItems.RUNE_STONE.get());
        s.set(QDataComponents.RUNE.get(), rune);
        return s;
    }

    private static List<String> keys(List<Component> lines) {
        return lines.stream().map(ThrallAndCastSupport::key).toList();
    }

    @Test
    void runeStoneTakesItsRuneColourAndCategoryModel() {
        var registry = MC.level.registryAccess().registryOrThrow(QDatapackRegistries.RUNE);
        ResourceLocation id = Quintessence.id("empower");
        Rune rune = registry.get(id);
        ItemStack s = stone(id);
        // Layer 1 takes the rune's colour made opaque by setting the alpha byte, layer 0 stays
        // untinted white, and an id missing from the registry gets a fixed fallback tint.
        assertEquals(0xFF000000 | rune.color(), MC.getItemColors().getColor(s, 1));
        assertEquals(0xFFFFFFFF, MC.getItemColors().getColor(s, 0));
        assertEquals(0xFFC9A8FF, MC.getItemColors().getColor(stone(Quintessence.id("no_such_rune")), 1));
        // The category predicate is the category's ordinal over 8; ordinal 2, for example, reads
        // 0.25.
        assertEquals(rune.category().ordinal() / 8f,
                ItemProperties.value(s, Quintessence.id("category"), MC.level, MC.player), 1e-6);

        ItemStack scroll = new ItemStack(QItems.SCROLL.get());
        // Without scroll data the tier predicate reads 0.1; with tier 3 it reads 0.3.
        assertEquals(0.1f, ItemProperties.value(scroll, Quintessence.id("tier"), MC.level, MC.player), 1e-6);
        scroll.set(QDataComponents.SCROLL.get(), new ScrollData(ScrollData.Kind.values()[0], id, 3));
        assertEquals(0.3f, ItemProperties.value(scroll, Quintessence.id("tier"), MC.level, MC.player), 1e-6);
    }

    @Test
    void unknownRuneStoneSaysSoUntilTheRuneIsLearned() {
        ResourceLocation id = Quintessence.id("frailty");
        var knowledge = server.getData(QAttachments.KNOWLEDGE.get());
        assertFalse(MC.player.getData(QAttachments.KNOWLEDGE.get()).knowsRune(id));
        ItemStack s = stone(id);
        List<Component> lines = s.getTooltipLines(Item.TooltipContext.of(MC.level), MC.player, TooltipFlag.NORMAL);
        assertEquals("quintessence.rune_stone.unknown", keys(lines).get(1));
        assertEquals(MC.level.registryAccess().registryOrThrow(QDatapackRegistries.RUNE).get(id).color(),
                lines.get(0).getStyle().getColor().getValue());

        knowledge.unlockRune(id);
        // Unlocking on the server changes nothing on the client until the attachment is synced.
        server.syncData(QAttachments.KNOWLEDGE.get());
        assertTrue(MC.player.getData(QAttachments.KNOWLEDGE.get()).knowsRune(id));
        lines = s.getTooltipLines(Item.TooltipContext.of(MC.level), MC.player, TooltipFlag.NORMAL);
        assertFalse(keys(lines).contains("quintessence.rune_stone.unknown"));
    }
}

package dev.zendera.quintessence.magic.dig;

import dev.zendera.quintessence.core.Quintessence;
import dev.zendera.quintessence.magic.elements.Element;
import dev.zendera.quintessence.magic.elements.Elements;

import java.util.Map;

import net.minecraft.core.Holder;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.Enchantments;

/**
 * What a dig does besides removing the block, derived from the cast's elements.
 *
 * @param element the cast's leading element
 * @param smelt the cast carries fire
 * @param collect the cast carries air
 * @param fortune fortune level, never negative
 * @param silk whether the cut uses silk touch
 */
public record DigStyle(ResourceLocation element, boolean smelt, boolean collect, int fortune,
        boolean silk) {

    public static final ResourceLocation FIRE = Quintessence.id("fire");
    /**
     * Weights are matched against these ids; the membership form of of also counts elements
     * containing them.
     */
    public static final ResourceLocation AIR = Quintessence.id("air");

    /** Earth-led, with no smelting, collecting, fortune or silk touch. */
    public static final DigStyle PLAIN = new DigStyle(Quintessence.id("earth"), false, false, 0, false);

    /** From the weights directly: a positive fire weight smelts, a positive air weight collects. */
    public static DigStyle of(ResourceLocation leading, Map<ResourceLocation, Double> weights,
            int fortune, boolean silk) {
        // A missing element counts as weight 0. Only the exact fire and air ids count here, not
        // elements that contain them.
        boolean fire = weights.getOrDefault(FIRE, 0.0) > 0;
        boolean air = weights.getOrDefault(AIR, 0.0) > 0;
        return new DigStyle(leading, fire, air, Math.max(0, fortune), silk);
    }

    /** By membership: any positively weighted element that is or contains fire or air counts. */
    public static DigStyle of(RegistryAccess access, ResourceLocation leading,
            Map<ResourceLocation, Double> weights, int fortune, boolean silk) {
        Registry<Element> registry = Elements.registry(access);
        boolean fire = false, air = false;
        for (var e : weights.entrySet()) {
            // Non-positive weights are ignored; one positive element that is or contains fire is
            // enough to smelt, and the same holds for air.
            if (e.getValue() <= 0) continue;
            fire |= Elements.isOrContains(registry, e.getKey(), FIRE);
            air |= Elements.isOrContains(registry, e.getKey(), AIR);
        }
        return new DigStyle(leading, fire, air, Math.max(0, fortune), silk);
    }

    /**
     * The tool the cut is made with: a netherite pickaxe enchanted with silk touch, or else
     * with fortune when it is above zero.
     */
    public ItemStack tool(ServerLevel level) {
        // A new stack on every call, so enchanting it changes no shared item.
        ItemStack tool = new ItemStack(Items.NETHERITE_PICKAXE);
        HolderLookup.RegistryLookup<Enchantment> enchants =
                level.registryAccess().lookupOrThrow(Registries.ENCHANTMENT);
        // Silk touch takes precedence; with silk the fortune level is ignored.
        if (silk) {
            Holder<Enchantment> h = enchants.getOrThrow(Enchantments.SILK_TOUCH);
            tool.enchant(h, 1);
        } else if (fortune > 0) {
            Holder<Enchantment> h = enchants.getOrThrow(Enchantments.FORTUNE);
            tool.enchant(h, fortune);
        }
        return tool;
    }
}

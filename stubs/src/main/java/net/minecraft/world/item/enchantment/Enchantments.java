// Stand-in for Minecraft's Enchantments: plain, written from this mod's calls.
package net.minecraft.world.item.enchantment;

import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public final class Enchantments {
    public static final ResourceKey<Enchantment> SILK_TOUCH = key("silk_touch");
    public static final ResourceKey<Enchantment> FORTUNE = key("fortune");
    public static final ResourceKey<Enchantment> LOOTING = key("looting");

    private Enchantments() {
    }

    private static ResourceKey<Enchantment> key(String name) {
        return ResourceKey.create(Registries.ENCHANTMENT, ResourceLocation.withDefaultNamespace(name));
    }

    /** The vanilla entries of the enchantment registry, for the host to put in before datapack ones. */
    public static Map<ResourceKey<Enchantment>, Enchantment> defaults() {
        Map<ResourceKey<Enchantment>, Enchantment> out = new LinkedHashMap<>();
        out.put(SILK_TOUCH, new Enchantment(Component.translatable("enchantment.minecraft.silk_touch"), 1));
        out.put(FORTUNE, new Enchantment(Component.translatable("enchantment.minecraft.fortune"), 3));
        out.put(LOOTING, new Enchantment(Component.translatable("enchantment.minecraft.looting"), 3));
        return out;
    }
}

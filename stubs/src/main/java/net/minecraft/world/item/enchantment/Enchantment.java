// Stand-in for Minecraft's Enchantment: plain, written from this mod's calls.
package net.minecraft.world.item.enchantment;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.ComponentSerialization;

public record Enchantment(Component description, int maxLevel) {
    /**
     * Only description and max_level are read; Minecraft's codec reads many more fields.
     */
    public static final Codec<Enchantment> DIRECT_CODEC = RecordCodecBuilder.create(i -> i.group(
            ComponentSerialization.CODEC.fieldOf("description").forGetter(Enchantment::description),
            Codec.intRange(1, 255).optionalFieldOf("max_level", 1).forGetter(Enchantment::maxLevel)
    ).apply(i, Enchantment::new));
}

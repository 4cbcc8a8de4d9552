package dev.zendera.quintessence.magic.wellspring;

import net.minecraft.world.item.Item;

/** Liquid mana bottled at a well-spring; a crafting material that leaves its bottle behind. */
public class VialItem extends Item {

    public VialItem(Item.Properties properties) {
        super(properties);
    }
}

package dev.zendera.quintessence.magic.weather;

import net.minecraft.world.item.Item;

/** Dust that settles along ley lines in a ley storm; a crafting material. */
public class LeyDustItem extends Item {

    public LeyDustItem(Item.Properties properties) {
        super(properties);
    }
}

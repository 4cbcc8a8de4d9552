package dev.zendera.quintessence.magic.necro;

import net.minecraft.world.item.Item;

/** A lantern that holds gathered souls; carrying it is what lets a necromancer reap them. */
public class SoulLanternItem extends Item {

    public SoulLanternItem(Item.Properties properties) {
        super(properties);
    }
}

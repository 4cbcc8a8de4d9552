package dev.zendera.quintessence.magic.cozy;

import net.minecraft.world.item.Item;

/** A stick of incense: one item per scent, naming its scent to the censer it feeds. */
public class IncenseItem extends Item {
    /**
     * Fixed at construction: each scent has its own item instance.
     */
    private final Scent scent;

    public IncenseItem(Item.Properties properties, Scent scent) {
        super(properties);
        this.scent = scent;
    }

    public Scent scent() {
        return scent;
    }
}

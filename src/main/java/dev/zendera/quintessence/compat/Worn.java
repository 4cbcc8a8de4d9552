package dev.zendera.quintessence.compat;

import dev.zendera.quintessence.compat.curios.CuriosWorn;
import dev.zendera.quintessence.core.Quintessence;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

/**
 * Worn item slots beyond the inventory, provided through Curios when it is loaded.
 */
public final class Worn {
    /** Resolved lazily, so the dependency's classes are linked only once the mod is known to be loaded. */
    private static Function<LivingEntity, List<Slot>> curios;
    /**
     * Set on the first LinkageError; from then on both slots methods return empty without touching
     * Curios again.
     */
    private static boolean broken;

    private Worn() {
    }

    /** Every worn Curios slot; empty without Curios or with an incompatible version. */
    public static List<Slot> slots(LivingEntity entity) {
        if (broken || !Mods.loaded(Mods.CURIOS)) return List.of();
        try {
            // The method reference is created on first use inside the try, so a linkage failure
            // while resolving it is caught here.
            if (curios == null) curios = CuriosWorn::slots;
            return curios.apply(entity);
        } catch (LinkageError e) {
            broken = true;
            Quintessence.LOG.warn("Quintessence: this Curios version has another API; worn items are ignored", e);
            return List.of();
        }
    }

    /** The worn Curios slots of one slot type; empty without Curios or with an incompatible version. */
    public static List<Slot> slots(LivingEntity entity, String identifier) {
        if (broken || !Mods.loaded(Mods.CURIOS)) return List.of();
        try {
            // Calls Curios directly; a linkage failure here also sets broken, which turns off the
            // other overload too.
            return CuriosWorn.slots(entity, identifier);
        } catch (LinkageError e) {
            broken = true;
            Quintessence.LOG.warn("Quintessence: this Curios version has another API; worn items are ignored", e);
            return List.of();
        }
    }

    /** Everything a player carries and wears, in one list: inventory slots, then worn slots. */
    public static List<Slot> everything(Player p) {
        Inventory inv = p.getInventory();
        // The extra 4 is only an initial capacity; more worn slots just grow the list.
        List<Slot> out = new ArrayList<>(inv.getContainerSize() + 4);
        for (int i = 0; i < inv.getContainerSize(); i++) {
            // Each slot captures its own index and reads the inventory live, so get() sees later
            // changes rather than a snapshot.
            final int index = i;
            out.add(new Slot() {
                public ItemStack get() { return inv.getItem(index); }
                public void set(ItemStack stack) { inv.setItem(index, stack); }
            });
        }
        // Worn slots always come after every inventory slot.
        out.addAll(slots(p));
        return out;
    }

    /** One stack living in a provider's slot. */
    public interface Slot {
        ItemStack get();

        void set(ItemStack stack);
    }
}

// Stand-in for NeoForge's LootModifierManager: plain, written from this mod's calls.
package net.neoforged.neoforge.common.loot;

import it.unimi.dsi.fastutil.objects.ObjectArrayList;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.storage.loot.LootContext;

/** Holds the global loot modifiers the loader read from data/<ns>/loot_modifiers; the loot stand-in runs them. */
public final class LootModifierManager {
    private static final List<IGlobalLootModifier> MODIFIERS = new ArrayList<>();

    private LootModifierManager() {
    }

    public static void setModifiers(List<IGlobalLootModifier> modifiers) {
        MODIFIERS.clear();
        MODIFIERS.addAll(modifiers);
    }

    /** Passes freshly rolled loot through every modifier, in order. */
    public static ObjectArrayList<ItemStack> modifyLoot(ObjectArrayList<ItemStack> loot, LootContext context) {
        for (IGlobalLootModifier modifier : MODIFIERS) loot = modifier.apply(loot, context);
        return loot;
    }
}

// Stand-in for KubeJS's ItemStackComponent: plain, written from this mod's calls.
package dev.latvian.mods.kubejs.recipe.component;

import net.minecraft.world.item.ItemStack;

public final class ItemStackComponent {
    public static final RecipeComponent<ItemStack> ITEM_STACK = () -> ItemStack.class;

    private ItemStackComponent() {}
}

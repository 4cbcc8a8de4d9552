// Stand-in for Minecraft's Bootstrap: plain, written from this mod's calls.
package net.minecraft.server;

import java.lang.invoke.MethodHandles;
import java.util.List;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.level.block.entity.BlockEntityType;

/** Loads the vanilla constants so that they sit in the built-in registries before mods register. */
public final class Bootstrap {
    private static boolean done;

    private Bootstrap() {
    }

    public static synchronized void bootStrap() {
        if (done) return;
        done = true;
        // BuiltInRegistries loads the constants of blocks, fluids and the other kinds its own static block names; these are the rest.
        BuiltInRegistries.REGISTRY.size();
        for (Class<?> constants : List.of(Items.class, BlockEntityType.class, MenuType.class, RecipeType.class, RecipeSerializer.class)) {
            try {
                MethodHandles.lookup().ensureInitialized(constants);
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
    }
}

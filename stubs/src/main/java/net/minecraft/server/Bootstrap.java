// Stand-in for Minecraft's Bootstrap: plain, written from this mod's calls.
package net.minecraft.server;

import net.minecraft.core.registries.BuiltInRegistries;

/** Loads the vanilla constants so that they sit in the built-in registries before mods register. */
public final class Bootstrap {
    private static boolean done;

    private Bootstrap() {
    }

    public static synchronized void bootStrap() {
        if (done) return;
        done = true;
        BuiltInRegistries.REGISTRY.size();
        for (String name : new String[] {"net.minecraft.world.level.block.Blocks", "net.minecraft.world.item.Items",
                "net.minecraft.world.level.material.Fluids", "net.minecraft.world.level.block.entity.BlockEntityType",
                "net.minecraft.world.inventory.MenuType", "net.minecraft.world.item.crafting.RecipeType",
                "net.minecraft.world.item.crafting.RecipeSerializer"}) {
            try {
                Class.forName(name, true, Bootstrap.class.getClassLoader());
            } catch (ClassNotFoundException ignored) {
            }
        }
    }
}

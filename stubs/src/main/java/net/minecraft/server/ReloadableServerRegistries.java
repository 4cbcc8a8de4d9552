// Stand-in for Minecraft's ReloadableServerRegistries: plain, written from this mod's calls.
package net.minecraft.server;

import java.util.Collection;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.storage.loot.LootTable;

public final class ReloadableServerRegistries {
    private ReloadableServerRegistries() {
    }

    /** Loot tables from the server's LOOT_TABLE registry; an unknown key gives LootTable.EMPTY. */
    public static class Holder {
        private final RegistryAccess registries;

        public Holder(RegistryAccess registries) {
            this.registries = registries;
        }

        public RegistryAccess.Frozen get() { return registries.freeze(); }

        public LootTable getLootTable(ResourceKey<LootTable> key) {
            return registries.<LootTable>registry(Registries.LOOT_TABLE).map(r -> r.get(key)).orElse(null) instanceof LootTable t
                    ? t : LootTable.EMPTY;
        }

    }
}

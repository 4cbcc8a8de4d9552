// Stand-in for NeoForge's Tags: plain, written from this mod's calls.
package net.neoforged.neoforge.common;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.Block;

public final class Tags {
    private Tags() {
    }

    private static <T> TagKey<T> tag(ResourceKey<? extends Registry<T>> registry, String namespace, String path) {
        return TagKey.create(registry, ResourceLocation.fromNamespaceAndPath(namespace, path));
    }

    public static final class Blocks {
        public static final TagKey<Block> ORES = tag(Registries.BLOCK, "c", "ores");
        public static final TagKey<Block> NEEDS_NETHERITE_TOOL = tag(Registries.BLOCK, "neoforge", "needs_netherite_tool");

        private Blocks() {
        }
    }

    public static final class EntityTypes {
        public static final TagKey<EntityType<?>> BOSSES = tag(Registries.ENTITY_TYPE, "c", "bosses");

        private EntityTypes() {
        }
    }

    public static final class Biomes {
        public static final TagKey<Biome> IS_BADLANDS = tag(Registries.BIOME, "c", "is_badlands");
        public static final TagKey<Biome> IS_DESERT = tag(Registries.BIOME, "c", "is_desert");
        public static final TagKey<Biome> IS_SWAMP = tag(Registries.BIOME, "c", "is_swamp");

        private Biomes() {
        }
    }
}

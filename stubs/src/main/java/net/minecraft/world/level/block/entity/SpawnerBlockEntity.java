// Stand-in for Minecraft's SpawnerBlockEntity: plain, written from this mod's calls.
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.block.state.BlockState;

/** A spawner that remembers which entity it spawns; spawning itself is not simulated. */
public class SpawnerBlockEntity extends BlockEntity {
    private EntityType<?> entityType;

    public SpawnerBlockEntity(BlockPos pos, BlockState state) {
        super(BlockEntityType.MOB_SPAWNER, pos, state);
    }

    public void setEntityId(EntityType<?> type, RandomSource random) {
        entityType = type;
        setChanged();
    }


    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        // Only a flat SpawnEntity string is read and written here, while Minecraft's spawner saves
        // a SpawnData compound along with its delays and spawn potentials.
        if (tag.contains("SpawnEntity")) {
            entityType = BuiltInRegistries.ENTITY_TYPE.get(ResourceLocation.parse(tag.getString("SpawnEntity")));
        }
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        if (entityType != null) tag.putString("SpawnEntity", BuiltInRegistries.ENTITY_TYPE.getKey(entityType).toString());
    }
}

/*
 * Keeps up to 27 scrolls in a block entity. An inner SimpleContainer holds the stacks and passes
 * each change on to the block entity, which marks it for saving. The stacks are written to the
 * block's NBT, and read back from it, as a list under "Items". Placement checks that ask
 * canPlaceItem accept only stacks that carry scroll data.
 */
package dev.zendera.quintessence.magic.scribe;

import dev.zendera.quintessence.registry.QBlockEntities;
import dev.zendera.quintessence.registry.QDataComponents;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

/** Holds written scrolls; the container refuses any stack without scroll data. */
public class LibraryBlockEntity extends BlockEntity {

    public static final int SLOTS = 27;

    /**
     * Passing setChanged on to the block entity is what marks it dirty, so edits to the container
     * get saved with the chunk.
     */
    private final SimpleContainer items = new SimpleContainer(SLOTS) {
        @Override
        public void setChanged() {
            super.setChanged();
            LibraryBlockEntity.this.setChanged();
        }

        @Override
        public boolean canPlaceItem(int slot, ItemStack stack) {
            return stack.has(QDataComponents.SCROLL.get());
        }
    };

    public LibraryBlockEntity(BlockPos pos, BlockState state) {
        super(QBlockEntities.LIBRARY.get(), pos, state);
    }

    public SimpleContainer container() {
        return items;
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        tag.put("Items", items.createTag(registries));
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        // Clearing first makes a tag with no "Items" list load as an empty library instead of
        // keeping old stacks. The numbers 9 and 10 are the NBT type ids for list and compound.
        items.clearContent();
        if (tag.contains("Items", 9)) {
            items.fromTag(tag.getList("Items", 10), registries);
        }
    }
}

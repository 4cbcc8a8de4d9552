/*
 * Holds a 27-slot container of dimension keys and an optional owner, saved as the "Items" list and
 * an "Owner" UUID. Changes to the contents or the owner mark the block entity changed so they get
 * saved. When the entity gets a server level or loads, it adds itself to KeyVaults, and it takes
 * itself out when removed, so KeyVaults.in can find the loaded vaults of a dimension.
 */
package dev.zendera.quintessence.magic.gate;

import dev.zendera.quintessence.registry.QBlockEntities;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

/**
 * The key vault: a stash of dimension keys with an optional owner. Only dimension keys may be
 * placed in it, and loaded vaults in server worlds are tracked by {@link KeyVaults}.
 */
public class KeyVaultBlockEntity extends BlockEntity {
    public static final int SLOTS = 27;

    private final SimpleContainer items = new SimpleContainer(SLOTS) {
        @Override
        public void setChanged() {
            super.setChanged();
            // Forwarding to the block entity is what marks the vault for saving when only the
            // contents change; without it, edits made through the container could be lost.
            KeyVaultBlockEntity.this.setChanged();
        }

        @Override
        public boolean canPlaceItem(int slot, ItemStack stack) {
            return GateKeyItem.isDimensionKey(stack);
        }
    };

    /** The vault's owner, if any. */
    private Optional<UUID> owner = Optional.empty();

    public KeyVaultBlockEntity(BlockPos pos, BlockState state) {
        super(QBlockEntities.KEY_VAULT.get(), pos, state);
    }

    public SimpleContainer container() {
        return items;
    }

    public Optional<UUID> owner() {
        return owner;
    }

    public void setOwner(Optional<UUID> owner) {
        this.owner = owner;
        setChanged();
    }

    /** Every dimension key in the vault. */
    public List<ItemStack> keys() {
        List<ItemStack> out = new ArrayList<>();
        for (int i = 0; i < SLOTS; i++) {
            // Each slot is checked again, so a slot holding anything but a dimension key is left
            // out; stacks are listed one per slot.
            if (GateKeyItem.isDimensionKey(items.getItem(i))) {
                out.add(items.getItem(i));
            }
        }

        return out;
    }

    public int keyCount() {
        // Counts slots, not items: one slot holding a stack of three keys adds one.
        return keys().size();
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        tag.put("Items", items.createTag(registries));
        owner.ifPresent(u -> tag.putUUID("Owner", u));
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        // Clearing first means a tag without an "Items" list leaves the vault empty instead of
        // keeping its earlier contents.
        items.clearContent();
        if (tag.contains("Items", Tag.TAG_LIST)) {
            items.fromTag(tag.getList("Items", Tag.TAG_COMPOUND), registries);
        }

        // In the same way, a tag without an Owner resets the owner to none.
        owner = tag.hasUUID("Owner") ? Optional.of(tag.getUUID("Owner")) : Optional.empty();
    }

    // Register the vault with KeyVaults as soon as it is in a server world.
    @Override
    public void setLevel(Level level) {
        super.setLevel(level);
        if (level instanceof ServerLevel) {
            // Both this and onLoad register the vault; KeyVaults keeps a set, so a vault added
            // twice is still listed once.
            KeyVaults.add(this);
        }
    }

    @Override
    public void onLoad() {
        super.onLoad();
        if (level instanceof ServerLevel) {
            KeyVaults.add(this);
        }
    }

    @Override
    public void setRemoved() {
        super.setRemoved();
        KeyVaults.remove(this);
    }
}

package dev.zendera.quintessence.magic.cozy;

import dev.zendera.quintessence.registry.QBlockEntities;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

/** A censer's memory: its scent, and the world time its smoke gives out.
 *  {@link #until} in the past means cold. */
public class IncenseBurnerBlockEntity extends BlockEntity {
    private long until;
    /**
     * Stored as the Scent ordinal. Reordering Scent changes what saved censers hold.
     */
    private int scent;

    public IncenseBurnerBlockEntity(BlockPos pos, BlockState state) {
        super(QBlockEntities.INCENSE_BURNER.get(), pos, state);
    }

    public long until() {
        return until;
    }

    public Scent scent() {
        // Out-of-range saved indexes wrap onto a scent instead of failing.
        return Scent.byIndex(scent);
    }

    /** Light it with this scent until the given world time. */
    public void light(Scent scent, long until) {
        this.scent = scent.ordinal();
        this.until = until;
        // Marks the entity as changed, so the new values are saved.
        setChanged();
    }

    /** Snuff it now. */
    public void snuff() {
        // Zero lies in the past for any running world, so snuffing means cold.
        this.until = 0;
        setChanged();
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        tag.putLong("Until", until);
        tag.putInt("Scent", scent);
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        // Missing tags read as 0, which means cold and PLAIN.
        until = tag.getLong("Until");
        scent = tag.getInt("Scent");
    }
}

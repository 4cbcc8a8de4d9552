// Stand-in for Minecraft's PrimedTnt: plain, written from this mod's calls.
package net.minecraft.world.entity.item;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public class PrimedTnt extends Entity {
    /**
     * Never counts down or explodes in this stub; Minecraft ticks the fuse and explodes at zero.
     */
    private int fuse = 80;

    public PrimedTnt(EntityType<? extends PrimedTnt> type, Level level) {
        super(type, level);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {}

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) { tag.putShort("fuse", (short) fuse); }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) { fuse = tag.getShort("fuse"); }
}

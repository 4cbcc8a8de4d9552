// Stand-in for Minecraft's EnderDragonPart: plain, written from this mod's calls.
package net.minecraft.world.entity.boss.enderdragon;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.damagesource.DamageSource;
import net.neoforged.neoforge.entity.PartEntity;

public class EnderDragonPart extends PartEntity<EnderDragon> {
    public final EnderDragon parentMob;
    public final String name;

    /**
     * width and height are ignored here, whereas Minecraft sizes the part's hitbox from them.
     */
    public EnderDragonPart(EnderDragon parent, String name, float width, float height) {
        super(parent);
        this.parentMob = parent;
        this.name = name;
    }

    @Override
    public boolean hurt(DamageSource source, float amount) {
        return !isInvulnerableTo(source) && parentMob.hurt(this, source, amount);
    }

    @Override
    public boolean isPickable() { return true; }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {}

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {}

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {}
}

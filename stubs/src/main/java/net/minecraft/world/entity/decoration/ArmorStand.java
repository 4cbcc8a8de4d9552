// Stand-in for Minecraft's ArmorStand: plain, written from this mod's calls.
package net.minecraft.world.entity.decoration;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;

public class ArmorStand extends LivingEntity {
    private boolean showArms;
    private boolean noBasePlate;
    private boolean small;
    private boolean marker;

    public ArmorStand(EntityType<? extends ArmorStand> type, Level level) {
        super(type, level);
    }

    public ArmorStand(Level level, double x, double y, double z) {
        this(EntityType.ARMOR_STAND, level);
        setPos(x, y, z);
    }

    public boolean isShowArms() { return showArms; }

    public void setShowArms(boolean showArms) { this.showArms = showArms; }

    public boolean isNoBasePlate() { return noBasePlate; }

    public void setNoBasePlate(boolean noBasePlate) { this.noBasePlate = noBasePlate; }

    public boolean isSmall() { return small; }

    public void setSmall(boolean small) { this.small = small; }

    public boolean isMarker() { return marker; }

    public void setMarker(boolean marker) { this.marker = marker; }

    @Override
    public boolean isAffectedByPotions() { return false; }

    @Override
    public boolean isPickable() { return super.isPickable() && !marker; }
}

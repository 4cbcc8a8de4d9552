// Stand-in for Minecraft's AbstractSkeleton: plain, written from this mod's calls.
package net.minecraft.world.entity.monster;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.goal.MeleeAttackGoal;
import net.minecraft.world.entity.ai.goal.RangedBowAttackGoal;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;

public abstract class AbstractSkeleton extends Monster implements RangedAttackMob {
    private final RangedBowAttackGoal<AbstractSkeleton> bowGoal = new RangedBowAttackGoal<>(this, 1.0, 20, 15.0F);
    private final MeleeAttackGoal meleeGoal = new MeleeAttackGoal(this, 1.2, false);

    protected AbstractSkeleton(EntityType<? extends AbstractSkeleton> type, Level level) {
        super(type, level);
        reassessWeaponGoal();
    }

    /** Gives the bow goal when holding a bow, else the melee goal, as the game does. */
    public void reassessWeaponGoal() {
        if (level() == null || level().isClientSide() || bowGoal == null) return;
        goalSelector.removeGoal(meleeGoal);
        goalSelector.removeGoal(bowGoal);
        // Looks only at the main hand and sets no attack interval; Minecraft checks either hand
        // and shoots slower below hard difficulty.
        if (getMainHandItem().is(Items.BOW)) goalSelector.addGoal(4, bowGoal);
        else goalSelector.addGoal(4, meleeGoal);
    }

    @Override
    public void setItemSlot(net.minecraft.world.entity.EquipmentSlot slot, net.minecraft.world.item.ItemStack stack) {
        super.setItemSlot(slot, stack);
        if (!level().isClientSide()) reassessWeaponGoal();
    }

    /**
     * Shoots no arrow in this stub.
     */
    @Override
    public void performRangedAttack(LivingEntity target, float velocity) {}
}

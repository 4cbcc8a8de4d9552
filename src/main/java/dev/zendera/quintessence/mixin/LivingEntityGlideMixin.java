/*
 * Sends every getItemBySlot call in LivingEntity's updateFallFlying through Wings.glideStack, so
 * Wings can choose the stack whose check decides whether an ongoing glide keeps going.
 */
package dev.zendera.quintessence.mixin;

import dev.zendera.quintessence.magic.wings.Wings;

import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Redirect;

/**
 * Lets Wings pick the stack checked while fall flying continues.
 */
@Mixin(LivingEntity.class)
public abstract class LivingEntityGlideMixin {

    @Redirect(method = "updateFallFlying",
            at = @At(value = "INVOKE", target = "getItemBySlot"))
    private ItemStack quintessence$glideStack(LivingEntity self, EquipmentSlot slot) {
        // The slot is passed on unchanged, along with what it really holds and false, so Wings
        // sees both the requested slot and its actual contents.
        return Wings.glideStack(
                self, slot, self.getItemBySlot(slot), false);
    }
}

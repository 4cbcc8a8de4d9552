/*
 * Redirects each getItemBySlot call inside the local player's aiStep through Wings.glideStack, so
 * the equipment the glide checks read can be swapped per slot.
 */
package dev.zendera.quintessence.mixin.client;

import dev.zendera.quintessence.magic.wings.Wings;

import net.minecraft.client.player.LocalPlayer;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Redirect;

/** Lets {@link Wings} substitute the equipment stacks that {@link LocalPlayer#aiStep} reads for its glide checks. */
@Mixin(LocalPlayer.class)
public abstract class LocalPlayerGlideMixin {
    @Redirect(method = "aiStep", at = @At(value = "INVOKE", target = "getItemBySlot"))
    private ItemStack quintessence$glideStack(LocalPlayer self, EquipmentSlot slot) {
        // The redirect removes the original call, so it is made here and the real stack is handed
        // to Wings together with the player, slot and true.
        return Wings.glideStack(self, slot, self.getItemBySlot(slot), true);
    }
}

/*
 * Sends every getItemBySlot call in Player's tryToStartFallFlying through Wings.glideStack, so
 * Wings can choose the stack whose check decides whether a glide may begin.
 */
package dev.zendera.quintessence.mixin;

import dev.zendera.quintessence.magic.wings.Wings;

import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Redirect;

/** Lets Wings pick the stack checked when a player starts fall flying. */
@Mixin(Player.class)
public abstract class PlayerGlideMixin {

    @Redirect(method = "tryToStartFallFlying",
            at = @At(value = "INVOKE", target = "getItemBySlot"))
    private ItemStack quintessence$glideStack(Player self, EquipmentSlot slot) {
        // The arguments match the LivingEntity glide redirect, so starting a glide and keeping it
        // going ask Wings the same question.
        return Wings.glideStack(
                self, slot, self.getItemBySlot(slot), false);
    }
}

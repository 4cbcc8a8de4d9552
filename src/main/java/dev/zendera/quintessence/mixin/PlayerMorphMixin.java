/*
 * Replaces a player's default dimensions for a pose with the ones Morphs.dimensions gives for the
 * player's morph. The vanilla size stays whenever that call returns null.
 */
package dev.zendera.quintessence.mixin;

import dev.zendera.quintessence.magic.morph.Morphs;

import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.entity.player.Player;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Gives a morphed player the form's dimensions for the given pose.
 */
@Mixin(Player.class)
public abstract class PlayerMorphMixin {

	@Inject(method = "getDefaultDimensions", at = @At("HEAD"), cancellable = true)
	private void quintessence$morphDimensions(Pose pose,
			CallbackInfoReturnable<EntityDimensions> cir) {
		var size = Morphs.dimensions((Player) (Object) this, pose);
		// Null means no override for this pose, so the original method runs on and computes the
		// usual player size.
		if (size != null) cir.setReturnValue(size);
	}
}

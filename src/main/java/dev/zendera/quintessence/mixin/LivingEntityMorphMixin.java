/*
 * Makes onClimbable return true, skipping the normal check, for a player pressed against a wall
 * whose active morph is a non-player form of a climbing entity type. Every other case falls
 * through to vanilla.
 */
package dev.zendera.quintessence.mixin;

import dev.zendera.quintessence.magic.morph.MorphKinds;
import dev.zendera.quintessence.magic.morph.Morphs;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Lets a player in a climbing morph form climb while pressed against a wall.
 */
@Mixin(LivingEntity.class)
public abstract class LivingEntityMorphMixin {

	@Inject(method = "onClimbable", at = @At("HEAD"), cancellable = true)
	private void quintessence$morphClimb(CallbackInfoReturnable<Boolean> cir) {
		// Casting through Object lets the mixin test its target's real type. Without
		// horizontalCollision, climbing would not need a wall to touch.
		if (!((Object) this instanceof Player p) || !p.horizontalCollision) return;
		var form = Morphs.active(p).orElse(null);
		if (form == null || form.isPlayer()) return;
		var type = BuiltInRegistries.ENTITY_TYPE
				.getOptional(form.kind()).orElse(null);
		// A form kind missing from the entity registry leaves the vanilla climb check in place.
		if (type != null && MorphKinds
				.of(p.level(), type).climbs())
			cir.setReturnValue(true);
	}
}

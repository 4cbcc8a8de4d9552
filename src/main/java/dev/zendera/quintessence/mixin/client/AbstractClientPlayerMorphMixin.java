/*
 * Injects at the head of the client player's skin getter and, when MorphSkins yields a skin for
 * that player, returns it at once; a null result lets the normal skin lookup run unchanged.
 */
package dev.zendera.quintessence.mixin.client;

import dev.zendera.quintessence.client.morph.MorphSkins;

import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.resources.PlayerSkin;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/** Replaces {@link AbstractClientPlayer#getSkin} with the morph skin whenever one is set for the player. */
@Mixin(AbstractClientPlayer.class)
public abstract class AbstractClientPlayerMorphMixin {
    @Inject(method = "getSkin", at = @At("HEAD"), cancellable = true)
    private void quintessence$morphSkin(CallbackInfoReturnable<PlayerSkin> cir) {
        // The cast through Object is needed because the mixin class does not extend
        // AbstractClientPlayer at compile time, although at runtime this is the player.
        PlayerSkin skin = MorphSkins.skin((AbstractClientPlayer) (Object) this);
        if (skin != null) cir.setReturnValue(skin);
    }
}

/*
 * Redraws the armour in each of the player's four armour slots a second time using a glow texture
 * chosen from the worn item. texture() builds the path from the item's type, and its null result
 * means that slot gets no glow. render() gets the armour model for the stack and slot from
 * RobeClient.worn and copies the player model's pose onto it through copy(). It then draws the
 * model at full brightness with the eyes render type.
 */
package dev.zendera.quintessence.client.robe;

import com.mojang.blaze3d.vertex.PoseStack;

import dev.zendera.quintessence.core.Quintessence;
import dev.zendera.quintessence.magic.robe.RobeItem;
import dev.zendera.quintessence.magic.steam.SteamItem;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;

/**
 * Quintessence — a glowing pass for worn armour. Draws the {@code _glow.png} of whatever is
 * worn through the shared {@link RobeClient#worn worn-pose model}.
 */
public class GlowLayer extends RenderLayer<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>> {

    /**
     * Sets which slots get the glow pass and in what order; hand slots are never drawn.
     */
    private static final EquipmentSlot[] SLOTS = {
        EquipmentSlot.HEAD, EquipmentSlot.CHEST, EquipmentSlot.LEGS, EquipmentSlot.FEET
    };

    public GlowLayer(RenderLayerParent<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>> parent) {
        super(parent);
    }

    /**
     * The first matching type decides the path, so robe items are checked before steam items and
     * plate sets; returns null when none match.
     */
    private static ResourceLocation texture(ItemStack stack) {
        if (stack.getItem() instanceof RobeItem robe) {
            return Quintessence.id("textures/models/armor/robe_" + robe.kind() + "_glow.png");
        }
        // Any tier other than COPPER maps to "brass".
        if (stack.getItem() instanceof SteamItem steam) {
            return Quintessence.id("textures/models/armor/steam_"
                    + (steam.tier() == SteamItem.Tier.COPPER ? "copper" : "brass") + "_glow.png");
        }
        // A null from plateSet means the stack is not a plate-set piece, which falls through to
        // the final null.
        String plate = RobeClient.plateSet(stack);
        if (plate != null) {
            return Quintessence.id("textures/models/armor/" + plate + "_glow.png");
        }
        return null;
    }

    /** Sync the worn model's posture from the player's own model. */
    @SuppressWarnings({"rawtypes", "unchecked"})
    private void copy(HumanoidModel<LivingEntity> model) {
        ((PlayerModel) getParentModel()).copyPropertiesTo(model);
    }

    @Override
    public void render(PoseStack pose, MultiBufferSource buffer, int light, AbstractClientPlayer player,
            float limbSwing, float limbSwingAmount, float partialTick, float ageInTicks, float netHeadYaw, float headPitch) {
        // Skipping these players keeps the glow from showing armour on a player who is not
        // otherwise drawn.
        if (player.isInvisible() || player.isSpectator()) return;
        for (EquipmentSlot slot : SLOTS) {
            ItemStack stack = player.getItemBySlot(slot);
            ResourceLocation tex = texture(stack);
            if (tex == null) continue;
            // A null model also skips the slot, even when a texture was found.
            HumanoidModel<LivingEntity> model = RobeClient.worn(player, stack, slot);
            if (model == null) continue;
            // The pose must be copied before drawing, or the glow would not line up with the
            // player's current pose.
            copy(model);
            // full-bright, additive glow
            model.renderToBuffer(pose, buffer.getBuffer(RenderType.eyes(tex)),
                    LightTexture.FULL_BRIGHT, OverlayTexture.NO_OVERLAY, 0xFFFFFFFF);
        }
    }
}

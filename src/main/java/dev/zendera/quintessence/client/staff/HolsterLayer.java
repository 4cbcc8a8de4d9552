/*
 * Draws a player's holstered staff in third person as an extra render layer, picking a pose each
 * frame. render skips invisible or spectating players and empty holsters, then asks StaffHolster
 * whether the staff is drawn at the current game time. back handles the sheathed case and hands
 * off to floating when the STAFF_FLOAT attachment is set. Each placement pushes the pose stack,
 * anchors to a model part's current transform so the staff follows body or arm animation, adds its
 * own offsets, renders through the item-in-hand renderer and pops the stack again.
 */
package dev.zendera.quintessence.client.staff;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import dev.zendera.quintessence.magic.staff.StaffHolster;
import dev.zendera.quintessence.registry.QAttachments;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

/** Third-person staff carry: on the back (or floating behind the shoulder) while holstered, in the free hand
 * while drawn. */
public class HolsterLayer extends RenderLayer<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>> {
    public HolsterLayer(RenderLayerParent<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>> parent) {
        super(parent);
    }

    @Override
    public void render(PoseStack pose, MultiBufferSource buffer, int light, AbstractClientPlayer carrier, float limbSwing,
                       float limbSwingAmount, float partialTick, float ageInTicks, float netHeadYaw, float headPitch) {
        // Invisible carriers and spectators have no visible body to carry the staff, so nothing is
        // drawn for them.
        if (carrier.isInvisible() || carrier.isSpectator())
            return;

        ItemStack staff = StaffHolster.holstered(carrier);
        if (staff.isEmpty())
            return;

        if (StaffHolster.drawn(carrier, carrier.level().getGameTime()))
            drawn(pose, buffer, light, carrier, staff);
        else
            back(pose, buffer, light, carrier, staff);
    }

    /** Sheathed: upright on the back, or floating when the carrier has STAFF_FLOAT set. */
    private void back(PoseStack pose, MultiBufferSource buffer, int light, AbstractClientPlayer carrier, ItemStack staff) {
        if (carrier.getData(QAttachments.STAFF_FLOAT)) {
            floating(pose, buffer, light, carrier, staff);
            return;
        }

        pose.pushPose();
        // Anchoring to the body part makes the staff turn and lean with the torso; the offsets
        // below are in that part's space.
        getParentModel().body.translateAndRotate(pose);

        // flip upright and lean across the back
        pose.translate(0.0, 0.62, 0.3);
        // The half turn about Z flips the item model end over end, and the next two rotations lean
        // it 32 degrees across the back and tilt it 6 degrees about X.
        pose.mulPose(Axis.ZP.rotationDegrees(180.0F));
        pose.mulPose(Axis.ZP.rotationDegrees(-32.0F));
        pose.mulPose(Axis.XP.rotationDegrees(-6.0F));

        pose.scale(0.95F, 0.95F, 0.95F);

        Minecraft.getInstance().getEntityRenderDispatcher().getItemInHandRenderer()
                .renderItem(carrier, staff, ItemDisplayContext.THIRD_PERSON_RIGHT_HAND, false, pose, buffer, light);

        pose.popPose();
    }

    /** Floating beside the shoulder, gently bobbing and swaying. */
    private void floating(PoseStack pose, MultiBufferSource buffer, int light, AbstractClientPlayer carrier, ItemStack staff) {
        // Adding the partial tick to the tick count gives a continuous clock, so bob and sway move
        // smoothly between ticks instead of stepping once per tick.
        float time = carrier.tickCount + Minecraft.getInstance().getTimer().getGameTimeDeltaPartialTick(false);

        pose.pushPose();
        getParentModel().body.translateAndRotate(pose);

        // The rise and fall is at most 0.035 units, and with the 0.08 factor one cycle takes about
        // 2π/0.08 ≈ 79 ticks.
        double bob = Math.sin(time * 0.08) * 0.035;
        pose.translate(-0.62, 0.42 + bob, 0.62);       // beside the shoulder, bobbing

        // The angle rocks between 164 and 168 degrees over about 126 ticks, so the staff stays
        // nearly upright.
        pose.mulPose(Axis.ZP.rotationDegrees(180.0F - 14.0F + (float) Math.sin(time * 0.05) * 2.0F)); // upright + slow sway
        pose.mulPose(Axis.XP.rotationDegrees(-8.0F));
        pose.scale(0.95F, 0.95F, 0.95F);

        Minecraft.getInstance().getEntityRenderDispatcher().getItemInHandRenderer()
                .renderItem(carrier, staff, ItemDisplayContext.THIRD_PERSON_RIGHT_HAND, false, pose, buffer, light);

        pose.popPose();
    }

    /** Drawn: held in the main arm, or in the other arm when the main hand is busy and the offhand is free. */
    private void drawn(PoseStack pose, MultiBufferSource buffer, int light, AbstractClientPlayer carrier, ItemStack staff) {
        boolean leftSide = carrier.getMainArm() == HumanoidArm.LEFT;
        // Example: a right-handed player holding a sword with an empty offhand gets the staff in
        // the left arm; with both hands empty or both full it stays in the main arm.
        if (!carrier.getMainHandItem().isEmpty() && carrier.getOffhandItem().isEmpty())
            leftSide = !leftSide;

        ModelPart arm = leftSide ? getParentModel().leftArm : getParentModel().rightArm;

        pose.pushPose();
        arm.translateAndRotate(pose);

        // same placement as a held item, mirrored on the left hand
        pose.mulPose(Axis.XP.rotationDegrees(-90.0F));
        pose.mulPose(Axis.YP.rotationDegrees(180.0F));
        // The x offset is negated on the left arm, and leftSide is also passed as the left-hand
        // flag below, so the item renders mirrored.
        pose.translate((leftSide ? -1 : 1) / 16.0, 2.0 / 16.0, -10.0 / 16.0);

        Minecraft.getInstance().getEntityRenderDispatcher().getItemInHandRenderer()
                .renderItem(carrier, staff, leftSide ? ItemDisplayContext.THIRD_PERSON_LEFT_HAND : ItemDisplayContext.THIRD_PERSON_RIGHT_HAND,
                        leftSide, pose, buffer, light);

        pose.popPose();
    }
}

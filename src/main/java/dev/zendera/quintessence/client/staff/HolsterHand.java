package dev.zendera.quintessence.client.staff;

import dev.zendera.quintessence.magic.staff.StaffHolster;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.client.event.RenderHandEvent;
import net.neoforged.neoforge.client.event.RenderLivingEvent;

/** Render hooks for a drawn holstered staff: poses the holding arm in third
 *  person and raises the staff into the empty main hand in first person. */
public final class HolsterHand {

    /** Ticks the first-person rise takes. */
    private static final float RISE_TICKS = 6f;

    /** Game time the current first-person rise began, or -1 when not drawn. */
    private static long since = -1;

    private HolsterHand() {}

    /** Raise the arm holding the drawn staff: the main arm, or the off arm when
     *  the main hand is busy and the off hand is free. */
    @SubscribeEvent
    public static void pose(RenderLivingEvent.Pre<?, ?> event) {
        // Only players drawn with a player model are posed.
        if (!(event.getEntity() instanceof AbstractClientPlayer player)
                || !(event.getRenderer().getModel() instanceof PlayerModel<?> model)) return;
        if (StaffHolster.holstered(player).isEmpty()
                || !StaffHolster.drawn(player, player.level().getGameTime())) return;
        boolean left = player.getMainArm() == HumanoidArm.LEFT;
        // The pose moves to the off arm only when the main hand is busy and the off hand is free.
        // If both hands are busy, the main arm stays raised.
        if (!player.getMainHandItem().isEmpty() && player.getOffhandItem().isEmpty()) left = !left;
        Object arm = HumanoidModel.ArmPose.ITEM;
        if (left) model.leftArmPose = (HumanoidModel.ArmPose) arm;
        else model.rightArmPose = (HumanoidModel.ArmPose) arm;
    }

    /** Replace the empty main hand with the drawn staff, easing it up into view. */
    @SubscribeEvent
    public static void onHand(RenderHandEvent event) {
        var mc = Minecraft.getInstance();
        LocalPlayer player = mc.player;
        if (player == null || event.getHand() != InteractionHand.MAIN_HAND) return;
        long now = player.level().getGameTime();
        var staff = StaffHolster.holstered(player);
        if (staff.isEmpty() || !player.getMainHandItem().isEmpty()
                || !StaffHolster.drawn(player, now)) {
            // Resetting here makes the next draw start its rise from the bottom again.
            since = -1L;
            return;
        }
        // The first frame of a draw records the start time.
        if (since < 0) since = now;
        // For example, 3 ticks in with no partial tick gives rise = 3 / 6 = 0.5. This is passed
        // below as 1 - rise, so the value goes from 1 (lowered) to 0 (fully up).
        float rise = Mth.clamp((now - since + event.getPartialTick()) / RISE_TICKS, 0f, 1f);
        // Cancelling stops the normal empty-hand render, so only the staff is drawn.
        event.setCanceled(true);
        mc.gameRenderer.itemInHandRenderer.renderArmWithItem(player, event.getPartialTick(),
                event.getInterpolatedPitch(), InteractionHand.MAIN_HAND, event.getSwingProgress(),
                staff, 1f - rise, event.getPoseStack(), event.getMultiBufferSource(),
                event.getPackedLight());
    }
}

/*
 * Acts only on the pre-render event for Iron's Spells' mana overlay layer. When the local player's
 * settings mark mana as unified and the client config asks to hide the bar, the layer is
 * cancelled. Otherwise, if moving the bar above health is enabled and Iron's anchor is Hunger,
 * Iron's draw is cancelled and the overlay is redrawn under a shifted pose. The failed flag is
 * shared across calls and nothing resets it, so once a draw throws, the bar is left to Iron's for
 * the rest of the session.
 */
package dev.zendera.quintessence.compat.irons.client;

import dev.zendera.quintessence.core.QClientConfig;
import dev.zendera.quintessence.core.Quintessence;
import dev.zendera.quintessence.registry.QAttachments;

import io.redspace.ironsspellbooks.config.ClientConfigs;
import io.redspace.ironsspellbooks.gui.overlays.ManaBarOverlay;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.client.event.RenderGuiLayerEvent;

/** Client HUD: moves Iron's mana bar above health, or hides it while mana is merged. */
public final class IronsHud {

    /** Base horizontal offset of the moved bar. */
    private static final int LEFT = -114;

    /** Set after a drawing failure; Iron's then draws its own bar. */
    private static boolean failed;

    private IronsHud() {}

    @SubscribeEvent
    public static void onLayer(RenderGuiLayerEvent.Pre event) {
        if (failed) return;
        ResourceLocation name = event.getName();
        if (!name.getNamespace().equals("irons_spellbooks")
                || !name.getPath().equals("mana_overlay")) return;
        LocalPlayer player = Minecraft.getInstance().player;

        // A null player, such as outside a world, skips hiding but can still be moved.
        if (player != null && player.getData(QAttachments.SETTINGS).ironsUnified()
                && QClientConfig.get(QClientConfig.IRONS_HIDE_BAR_WHEN_MERGED)) {
            event.setCanceled(true);
            return;
        }
        if (!QClientConfig.get(QClientConfig.IRONS_BAR_ABOVE_HEALTH)) return;
        // Only bars anchored to the hunger bar are moved.
        if (ClientConfigs.MANA_BAR_ANCHOR.get()
                != ManaBarOverlay.Anchor.Hunger) return;

        GuiGraphics g = event.getGuiGraphics();
        // Cancelling first stops Iron's from drawing a second copy at the default spot, so if the
        // draw below throws, no bar shows that frame.
        event.setCanceled(true);
        g.pose().pushPose();
        // With IRONS_BAR_X at 0 the bar shifts 114 pixels left, and at 10 it shifts 104.
        // IRONS_BAR_Y is added to y unchanged.
        g.pose().translate(LEFT + QClientConfig.get(QClientConfig.IRONS_BAR_X),
                QClientConfig.get(QClientConfig.IRONS_BAR_Y), 0);
        try {
            ManaBarOverlay.instance.render(
                    g, event.getPartialTick());
        } catch (RuntimeException | LinkageError t) {
            failed = true;
            Quintessence.LOG.error("Drawing Iron's mana bar failed; it is left to Iron's Spells until the game restarts", t);
        } finally {
            // Popping in finally keeps the pose stack balanced even when render throws, so later
            // layers are not drawn shifted.
            g.pose().popPose();
        }
    }
}

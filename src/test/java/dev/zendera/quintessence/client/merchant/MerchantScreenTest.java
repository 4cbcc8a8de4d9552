/*
 * Opens the rift merchant's trade screen by talking to a merchant placed next to the player. With
 * no AP, every pay button is inactive; after AP is granted, talking again keeps the same screen
 * and at least one pay button becomes active. Paying then lowers the player's AP and removes the
 * offer, which is checked by counting pay buttons again. The merchant is discarded and the screen
 * closed in finally.
 */
package dev.zendera.quintessence.client.merchant;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.zendera.quintessence.Host;
import dev.zendera.quintessence.magic.merchant.RiftMerchant;
import dev.zendera.quintessence.magic.progress.Progression;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.Button;
import net.minecraft.network.chat.contents.TranslatableContents;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.client.ClientHooks;
import org.junit.jupiter.api.Test;

/** The rift merchant's trade screen: opened by talking to the merchant, paying AP buys. */
class MerchantScreenTest {
    private static final Minecraft MC = Minecraft.getInstance();

    /**
     * Every button whose message is a translatable component with the pay_ap key; it is called
     * again each time because the screen's buttons change after a purchase.
     */
    private static List<Button> payButtons() {
        return MC.screen.children().stream().filter(w -> w instanceof Button b
                && b.getMessage().getContents() instanceof TranslatableContents t
                && t.getKey().equals("quintessence.merchant.pay_ap")).map(w -> (Button) w).toList();
    }

    @Test
    void talkingOpensOffersGreyedWithoutApAndPayingBuys() {
        ServerPlayer p = Host.player("Merchant");
        p.moveTo(6700.5, 64, 6700.5, 0, 0);
        // The merchant is placed two blocks along x from the player's spot, within reach of
        // interact.
        RiftMerchant m = RiftMerchant.create(p.serverLevel(), new Vec3(6702.5, 64, 6700.5), "", 6000);
        try {
            m.interact(p, InteractionHand.MAIN_HAND);
            MerchantScreen s = assertInstanceOf(MerchantScreen.class, MC.screen);
            assertFalse(payButtons().isEmpty());
            assertTrue(payButtons().stream().noneMatch(b -> b.active));

            Host.run(p, "quintessence ap @s give 100000");
            // Twenty ticks after the command so the new AP is in place before the second talk.
            Host.tick(20);
            m.interact(p, InteractionHand.MAIN_HAND);
            // Talking again keeps the same screen object open rather than opening a new one, and
            // its buttons now reflect the new AP.
            assertSame(s, MC.screen);
            Button pay = payButtons().stream().filter(b -> b.active).findFirst().orElseThrow();
            int ap = Progression.of(p).ap();
            int offers = payButtons().size();
            ClientHooks.mouseClicked(pay.getX() + 2, pay.getY() + 2, 0);
            Host.tick(1);
            assertTrue(Progression.of(p).ap() < ap);
            // A bought offer leaves the list, so fewer pay buttons remain.
            assertTrue(payButtons().size() < offers);
        } finally {
            MC.setScreen(null);
            m.discard();
        }
    }
}

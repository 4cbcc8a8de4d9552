package dev.zendera.quintessence.client;

import dev.zendera.quintessence.client.gui.KeyHints;
import dev.zendera.quintessence.client.gui.SpellWheelScreen;
import dev.zendera.quintessence.client.gui.codex.CodexScreen;
import dev.zendera.quintessence.magic.spells.GrimoireSets;
import dev.zendera.quintessence.network.BlinkPayload;
import dev.zendera.quintessence.network.CastPayload;
import dev.zendera.quintessence.network.GrimoireSetPayload;
import dev.zendera.quintessence.network.ThrallCommandPayload;
import dev.zendera.quintessence.registry.QAttachments;

import net.minecraft.client.Minecraft;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.InputEvent;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Reads the cast keys and sends them to the server. When the wheel shares the
 * pick-block key, also swallows the middle-click and replays it as a pick if
 * it was only tapped.
 */
public final class CastInput {
    /** Ticks a middle-click is held before it opens the wheel instead. */
    static final int HOLD_TICKS = 4;

    /**
     * Counts ticks the wheel key is held with no screen open. It is reset on release, or once a
     * screen opens.
     */
    private static int wheelHeld;
    /**
     * Set when a pick-block click was swallowed and may still need replaying.
     */
    private static boolean pickWaiting;
    /**
     * True only while the swallowed pick is replayed. This lets onInteraction pass that click
     * through instead of swallowing it again.
     */
    private static boolean replaying;
    /**
     * True after a press packet was sent while its release packet is still owed.
     */
    private static boolean castDown;

    private CastInput() {
    }

    /** Whether the wheel key is bound to the same key as pick block. */
    private static boolean wheelSharesPick(Minecraft mc) {
        return QKeys.WHEEL.same(mc.options.keyPickItem);
    }

    /**
     * Swallows the pick-block click while the wheel shares its key; the tick
     * handler decides whether it becomes a pick or opens the wheel.
     */
    @SubscribeEvent
    public static void onInteraction(InputEvent.InteractionKeyMappingTriggered event) {
        var mc = Minecraft.getInstance();
        if (event.isPickBlock() && !replaying && mc.player != null && wheelSharesPick(mc)) {
            event.setCanceled(true);
            // The swallowed click should not swing the arm.
            event.setSwingHand(false);
            pickWaiting = true;
        }
    }

    @SubscribeEvent
    public static void onTick(ClientTickEvent.Post event) {
        var mc = Minecraft.getInstance();
        // With no player, all key state is dropped so nothing carries into the next world.
        if (mc.player == null) {
            wheelHeld = 0;
            pickWaiting = false;
            castDown = false;
            return;
        }

        while (QKeys.WHEEL.consumeClick()) { // drained; the wheel is read through isDown below
        }

        int sets = GrimoireSets.count();
        // floorMod wraps both ways. With 3 sets, active 2 goes to 0, and active 0 minus 1 goes to
        // 2.
        while (QKeys.NEXT_SET.consumeClick()) {
            // With one set, or none, there is nothing to switch to.
            if (sets > 1) {
                PacketDistributor.sendToServer(new GrimoireSetPayload(Math.floorMod(
                        mc.player.getData(QAttachments.GRIMOIRE_SETS)
                                .active() + 1, sets)));
            }
        }
        while (QKeys.PREV_SET.consumeClick()) {
            if (sets > 1) {
                PacketDistributor.sendToServer(new GrimoireSetPayload(Math.floorMod(
                        mc.player.getData(QAttachments.GRIMOIRE_SETS)
                                .active() - 1, sets)));
            }
        }

        if (mc.screen == null && QKeys.WHEEL.isDown()) {
            // The screen opens exactly once, on the HOLD_TICKS-th tick. The open screen then sends
            // later ticks into the else branch, which resets the count.
            if (++wheelHeld == HOLD_TICKS) {
                pickWaiting = false;
                mc.setScreen(new SpellWheelScreen());
            }
        } else {
            // This runs on release or while any screen is open. Only a press shorter than
            // HOLD_TICKS replays the pick.
            if (pickWaiting && wheelHeld < HOLD_TICKS) {
                // A short tap: replay the pick that was swallowed.
                replaying = true;
                try {
                    mc.pickBlock();
                } finally {
                    replaying = false;
                }
            }
            pickWaiting = false;
            wheelHeld = 0;
        }

        while (QKeys.THRALLS.consumeClick()) {
            if (mc.screen == null) {
                PacketDistributor.sendToServer(new ThrallCommandPayload(ThrallCommandPayload.MODE,
                        ResourceLocation.withDefaultNamespace("zombie"), -1));
            }
        }

        while (QKeys.CODEX.consumeClick()) {
            if (mc.screen == null) mc.setScreen(new CodexScreen(null));
        }

        while (QKeys.BLINK.consumeClick()) {
            if (mc.screen == null) {
                PacketDistributor.sendToServer(BlinkPayload.INSTANCE);
            }
        }

        while (QKeys.CAST.consumeClick()) {
            // While the key stays held, castDown limits it to one press packet; further clicks are
            // ignored.
            if (mc.screen == null && !castDown) {
                castDown = true;
                PacketDistributor.sendToServer(new CastPayload(
                        ClientSpells.selected(mc.player), CastPayload.START, QKeys.SELF.isDown()));
                KeyHints.casted();
            }
        }
        // On release, the same selection is sent with 1 instead of 0 and self-cast off, settling
        // the owed packet.
        if (castDown && !QKeys.CAST.isDown()) {
            castDown = false;
            PacketDistributor.sendToServer(new CastPayload(
                    ClientSpells.selected(mc.player), CastPayload.RELEASE, false));
        }
    }
}

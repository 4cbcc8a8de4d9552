/*
 * Checks that a rendered frame asks for the burning status icon over a nearby zombie only while
 * the zombie burns and the status icon setting is on. The server player and the client's player
 * are moved to the same spot, and the zombie is spawned four blocks away along z. Between frames
 * the test sets the zombie on fire and then turns the setting off. Afterwards it restores the
 * setting and removes the zombie.
 */
package dev.zendera.quintessence.client.fx;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.zendera.quintessence.Host;
import dev.zendera.quintessence.core.CoreSupport;
import dev.zendera.quintessence.core.QClientConfig;
import dev.zendera.quintessence.core.Quintessence;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.monster.Zombie;
import net.neoforged.neoforge.client.ClientHooks;
import org.junit.jupiter.api.Test;

/** A burning creature near the camera gets its status icon drawn above it, unless the icons are off. */
class StatusIconsTest {
    /**
     * X coordinate shared by the server player, the client's player and the zombie.
     */
    private static final int X = 397_000;
    private static final Minecraft MC = Minecraft.getInstance();

    /**
     * Renders one frame and reports whether it asked for the text render type built on the burning
     * texture. The first takeAsked call is there so that the check after the frame looks only at
     * that frame's requests.
     */
    private static boolean burningIconDrawn() {
        MC.renderBuffers().bufferSource().takeAsked();
        ClientHooks.renderFrame(0, 0, 0f);
        return MC.renderBuffers().bufferSource().takeAsked()
                .contains(RenderType.text(Quintessence.id("textures/status/burning.png")));
    }

    @Test
    void aBurningCreatureShowsItsIcon() {
        ServerPlayer p = Host.player("ZG_icons"); // joined last: the client is this player's
        p.moveTo(X + 0.5, 70, 0.5, 0, 0);
        MC.player.moveTo(X + 0.5, 70, 0.5, 0, 0);
        // Clears any screen an earlier test left open before frames are drawn.
        MC.setScreen(null);
        Zombie z = CoreSupport.zombie(p.serverLevel(), X + 0.5, 70, 4.5);
        // Saved so the finally block can put the setting back for later tests.
        boolean on = QClientConfig.get(QClientConfig.STATUS_ICONS);
        try {
            // Before ignition the same frame must not ask for the icon, so the later true result
            // can only come from the fire.
            assertFalse(burningIconDrawn());
            z.igniteForSeconds(10);
            assertTrue(burningIconDrawn());
            QClientConfig.STATUS_ICONS.set(false);
            assertFalse(burningIconDrawn());
        } finally {
            QClientConfig.STATUS_ICONS.set(on);
            z.discard();
        }
    }
}

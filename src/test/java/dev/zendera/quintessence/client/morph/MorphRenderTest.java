/*
 * Checks how the client player is drawn while morphed by posting a player render event and seeing
 * whether something cancels it. Before a morph the event goes through; while a morph is active it
 * is cancelled; after the morph ends it goes through again.
 */
package dev.zendera.quintessence.client.morph;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.blaze3d.vertex.PoseStack;
import dev.zendera.quintessence.Host;
import dev.zendera.quintessence.core.Quintessence;
import dev.zendera.quintessence.magic.morph.MorphForm;
import dev.zendera.quintessence.magic.morph.Morphs;

import net.minecraft.client.Minecraft;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.client.event.RenderPlayerEvent;
import net.neoforged.neoforge.common.NeoForge;
import org.junit.jupiter.api.Test;

/** A morphed player is drawn as the creature's stand-in in the player's place, and as themselves again after. */
class MorphRenderTest {

    private static boolean drawnAsStandin() {
        var e = new RenderPlayerEvent.Pre(Minecraft.getInstance().player, null, 0f, new PoseStack(),
                Minecraft.getInstance().renderBuffers().bufferSource(), 0);
        NeoForge.EVENT_BUS.post(e);
        return e.isCanceled();
    }

    @Test
    void morphedPlayerIsDrawnAsTheFormUntilTheMorphEnds() {
        ServerPlayer p = Host.player("Morph");
        assertFalse(drawnAsStandin());
        Morphs.start(p, MorphForm.creature(Quintessence.id("target_dummy")));
        // The morph starts on the server player, and one tick lets the client player see it.
        Host.tick(1);
        try {
            assertTrue(Morphs.morphed(Minecraft.getInstance().player));
            assertTrue(drawnAsStandin());
        } finally {
            // In finally, so the morph ends even when a check fails, and a tick carries that to
            // the client before the last check.
            Morphs.end(p, Morphs.Reason.KEY, false);
            Host.tick(1);
        }
        assertFalse(drawnAsStandin());
    }
}

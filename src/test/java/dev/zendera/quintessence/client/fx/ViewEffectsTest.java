/*
 * Checks three view effects: the cost line the range preview writes, the FOV kick after a flash
 * effect lands beside the client's player, and the fog colour while the camera sits in liquid
 * mana. The join step runs once for the class. It places the server player and the client's player
 * at the same spot and clears any screen. Every test that changes client config restores it in a
 * finally block, so test order does not leak settings.
 */
package dev.zendera.quintessence.client.fx;

import static dev.zendera.quintessence.client.ClientSupport.fov;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.zendera.quintessence.Host;
import dev.zendera.quintessence.api.FxKind;
import dev.zendera.quintessence.client.ClientSpells;
import dev.zendera.quintessence.core.FxSource;
import dev.zendera.quintessence.core.QClientConfig;
import dev.zendera.quintessence.magic.spells.CompiledSpell;
import dev.zendera.quintessence.network.FxPayload;
import dev.zendera.quintessence.registry.QFluids;

import java.util.List;
import java.util.Locale;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.Blocks;
import net.neoforged.neoforge.client.ClientHooks;
import net.neoforged.neoforge.client.event.ViewportEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.network.PacketDistributor;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** What the view shows: the range preview's cost readout, the gate pulse's FOV kick, the fog under liquid mana. */
class ViewEffectsTest {
    private static final int X = 308_000;
    private static final Minecraft MC = Minecraft.getInstance();
    /**
     * Server-side counterpart of the client's player, set once in join and used to run commands
     * and send payloads.
     */
    private static ServerPlayer server;

    @BeforeAll
    static void join() {
        server = Host.player("ZA_preview1"); // joined last: the client is this player's
        server.moveTo(X + 0.5, 70, 0.5, 0, 0);
        MC.player.moveTo(X + 0.5, 70, 0.5, 0, 0);
        MC.setScreen(null);
    }

    @Test
    void armedPreviewWritesTheSelectedSpellsCostUnderTheCrosshair() {
        // Inscribes bolt into slot 0. The server tick lets the client view read below see the
        // inscribed spell.
        Host.run(server, "quintessence inscribe 0 quintessence:bolt");
        Host.tick(1);
        CompiledSpell bolt = ClientSpells.view(MC.player, ClientSpells.selected(MC.player)).spell().orElseThrow();
        // Builds the expected line from the spell's own numbers: mana cost, and cooldown converted
        // from ticks to seconds. Both use one decimal with Locale.ROOT, so the decimal point does
        // not depend on the machine's locale. For example, a 30-tick cooldown gives 1.5.
        String line = Component.translatable("quintessence.preview.cost",
                String.format(Locale.ROOT, "%.1f", bolt.manaCost()),
                String.format(Locale.ROOT, "%.1f", bolt.cooldown() / 20.0)).getString();
        // Both preview settings are saved here and put back in finally.
        var mode = QClientConfig.get(QClientConfig.PREVIEW);
        boolean cost = QClientConfig.get(QClientConfig.PREVIEW_COST);
        try {
            QClientConfig.PREVIEW_COST.set(true);
            QClientConfig.PREVIEW.set(QClientConfig.PreviewMode.ARMED);
            assertTrue(ClientHooks.renderFrame(0, 0, 0f).drawnStrings().contains(line),
                    () -> line + " in " + ClientHooks.renderFrame(0, 0, 0f).drawnStrings());
            // HOLD waits for the cast key.
            QClientConfig.PREVIEW.set(QClientConfig.PreviewMode.HOLD);
            assertFalse(ClientHooks.renderFrame(0, 0, 0f).drawnStrings().contains(line));
            QClientConfig.PREVIEW.set(QClientConfig.PreviewMode.ARMED);
            // Back in ARMED mode but with the cost readout off, the line must still be absent.
            QClientConfig.PREVIEW_COST.set(false);
            assertFalse(ClientHooks.renderFrame(0, 0, 0f).drawnStrings().contains(line));
        } finally {
            QClientConfig.PREVIEW.set(mode);
            QClientConfig.PREVIEW_COST.set(cost);
        }
    }

    /**
     * Sends a white FLASH effect, with no source, at the client's own position through the normal
     * network path.
     */
    private static void flashAtMe() {
        PacketDistributor.sendToPlayer(server, new FxPayload(FxKind.FLASH.id(), MC.player.getX(), MC.player.getY(),
                MC.player.getZ(), 0, 0, 0, 0xFFFFFF, 1f, 0, FxSource.NONE));
    }

    @Test
    void aGateFlashBesideMeKicksTheFovUnlessFlashesAreReduced() throws InterruptedException {
        Thread.sleep(750); // any earlier kick is over
        MC.tick(); // and a flight an earlier test ticked (FlightFx's view of the local player) is seen to be over
        // 70 is the resting FOV this test expects; a kick shows up as a value above it.
        assertEquals(70, fov(), 1e-9);
        QClientConfig.REDUCE_FLASHES.set(true);
        try {
            flashAtMe();
            assertEquals(70, fov(), 1e-9);
        } finally {
            QClientConfig.REDUCE_FLASHES.set(false);
        }
        flashAtMe();
        // The short wait lets the kick begin before the FOV is read.
        Thread.sleep(150);
        assertTrue(fov() > 70);
    }

    @Test
    void underLiquidManaTheFogTurnsBlue() {
        var level = server.serverLevel();
        // Block holding the client's eye, so fluid placed there surrounds the camera.
        BlockPos eye = BlockPos.containing(MC.player.getEyePosition());
        Camera camera = MC.gameRenderer.getMainCamera();
        try {
            level.setBlock(eye, QFluids.LIQUID_MANA_BLOCK.get().defaultBlockState(), 3);
            // Sets the camera up again so it reflects the new block before the fog event is
            // posted.
            camera.setup(MC.player, false, 0f);
            // Posts the fog colour event with white input; the colour the handlers leave on the
            // returned event is what gets checked.
            var colour = NeoForge.EVENT_BUS.post(new ViewportEvent.ComputeFogColor(camera, 0f, 1f, 1f, 1f));
            assertEquals(List.of(0.06f, 0.36f, 0.46f), List.of(colour.getRed(), colour.getGreen(), colour.getBlue()));
        } finally {
            level.setBlock(eye, Blocks.AIR.defaultBlockState(), 3);
        }
        // Once the block is air again, the same event must give a different red, which shows the
        // blue came from the liquid mana.
        var clear = NeoForge.EVENT_BUS.post(new ViewportEvent.ComputeFogColor(camera, 0f, 1f, 1f, 1f));
        assertNotEquals(0.06f, clear.getRed());
    }
}

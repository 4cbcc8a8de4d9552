/*
 * Sets the pocket door as in the door test, moves the owner into their pocket and puts a
 * downward-facing window in the floor. The client's panorama sink is wrapped to record every
 * payload while the test ticks. The window first stays a landscape and must not ask for a view;
 * once set to show the outside, a view must be captured for the up direction and reach the owner
 * as a pocket panorama.
 */
package dev.zendera.quintessence.magic.pocket;

import static org.junit.jupiter.api.Assertions.*;

import dev.zendera.quintessence.Host;
import dev.zendera.quintessence.magic.MagicSupport;
import dev.zendera.quintessence.network.ClientSink;
import dev.zendera.quintessence.network.PanoramaPayload;
import dev.zendera.quintessence.registry.QCozy;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import org.junit.jupiter.api.Test;

/** A pocket window set to show the outside gets a view captured at the door, sent to the owner inside as a pocket panorama. */
class PocketWindowViewTest {
    @Test
    void outsideWindowReceivesTheDoorsView() {
        Host.server().createLevel(ResourceKey.create(Registries.DIMENSION, Pockets.DIMENSION));
        var p = Host.player("ZcPocketView"); // joined last: the client is this player's
        MagicSupport.floor(p.serverLevel(), 163_000, 64, 45_000, 6);
        // Same setup as the door test: the player stands before a laid floor, looking down at it.
        p.teleportTo(163_000.5, 64, 44_997.5);
        p.setYRot(0);
        p.setXRot(35);
        MagicSupport.caster(p, "quintessence:pocket");
        assertTrue(MagicSupport.cast(p).contains("quintessence.pocket.door_set"));
        Pocket pocket = PocketState.get(Host.server()).of(p.getUUID()).orElseThrow();
        // Moves the owner into their own pocket so they are inside when the view is sent.
        Host.run(p, "quintessence pocket visit ZcPocketView");
        var inside = Pockets.level(Host.server());
        assertSame(inside, p.level());

        // a pane in the floor (facing down) looks up
        BlockPos at = BlockPos.containing(Pockets.pad(pocket)).offset(2, -1, 0);
        // Placed two blocks along x from the pad, in the floor layer just under it.
        inside.setBlock(at, QCozy.BLOCKS.get("pocket_window").get().defaultBlockState()
                .setValue(PocketWindowBlock.FACING, Direction.DOWN), 3);
        var window = (PocketWindowBlockEntity) inside.getBlockEntity(at);
        List<PanoramaPayload> got = new ArrayList<>();
        // The old sink is kept so the wrapper can forward to it and finally can restore it.
        var sink = ClientSink.panorama;
        ClientSink.panorama = x -> { got.add(x); sink.accept(x); };
        try {
            Host.tick(60);
            // A new window is a landscape, so after 60 ticks no outside view may exist.
            assertTrue(PocketOutlook.viewOf(p.getUUID(), Direction.UP).isEmpty(), "a landscape window asked for a view");
            // Switches the window to show the outside, with 0 as the second argument.
            window.set(PocketWindowBlockEntity.OUTSIDE, 0);
            Host.tick(100);
            assertTrue(PocketOutlook.viewOf(p.getUUID(), Direction.UP).isPresent(), "no view captured");
            // A pocket panorama is recognised by the outlook's MARK in its x field together with
            // the up facing.
            assertTrue(got.stream().anyMatch(v -> v.x() == PocketOutlook.MARK && v.facing() == Direction.UP),
                    "no pocket panorama reached the owner");
        } finally {
            // Restoring the sink keeps the recording wrapper out of later tests.
            ClientSink.panorama = sink;
        }
    }

    /**
     * Registered with the prefix "Zc", which this test's player name shares.
     */
    @org.junit.jupiter.api.extension.RegisterExtension
    static final dev.zendera.quintessence.magic.ClassCleanup VISIT = new dev.zendera.quintessence.magic.ClassCleanup("Zc");
}

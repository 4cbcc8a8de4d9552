/*
 * Drives a Far Gate session through the action payloads a client would send, and checks billing,
 * refunds, refusals and what an open pair does afterwards. Each test builds a caster on a stone
 * floor, with a second floor 400 blocks east, gives the caster a deep mana pool, and opens a
 * session with a sum already counted as paid. It then sends GO_PLACE or GO_PLAYER payloads. The
 * costs in the comments follow 20 plus 0.05 per block, and the mana assertions check against that
 * sum. The last test wraps the static ClientSink hooks to record panorama and ghost packets, and
 * puts them back in a finally block.
 */
package dev.zendera.quintessence.magic.gate;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.zendera.quintessence.Host;
import dev.zendera.quintessence.core.CoreSupport;
import dev.zendera.quintessence.core.Quintessence;
import dev.zendera.quintessence.magic.MagicSupport;
import dev.zendera.quintessence.network.ClientSink;
import dev.zendera.quintessence.network.FarGateActionPayload;
import dev.zendera.quintessence.network.GhostsPayload;
import dev.zendera.quintessence.network.PanoramaPayload;
import dev.zendera.quintessence.registry.QAttachments;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.function.Consumer;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.level.ChunkPos;
import org.junit.jupiter.api.Test;

/** The Far Gate's "go" picks, and what an open pair then does: hold the far chunk, show the far side. */
class FarGateGoTest {
    /**
     * Each caster stands at x = X on its own row z; its landing floor lies at X + 400 on the same
     * row.
     */
    private static final int X = 123_000;

    /**
     * Lays both floors before teleporting so the caster stands on stone. A yaw of -90 faces east
     * toward the far floor, and a pitch of 0 looks level.
     */
    private static ServerPlayer caster(String name, int z) {
        ServerPlayer p = Host.player(name);
        ServerLevel level = p.serverLevel();
        MagicSupport.floor(level, X, 64, z, 4);
        MagicSupport.floor(level, X + 400, 64, z, 4);
        p.teleportTo(X + 0.5, 64, z + 0.5);
        p.setYRot(-90F);
        p.setXRot(0);
        CoreSupport.deepPool(p, 300);
        return p;
    }

    /** Opens a session as the spell does, with {@code paid} already taken. */
    private static void begin(ServerPlayer p, float paid) {
        FarGate.begin(p, paid, Quintessence.id("far_gate"));
    }

    /**
     * Only the coordinates vary: the dimension is always the overworld, the flag is false, and
     * there is no player target or name.
     */
    private static FarGateActionPayload goPlace(int x, int y, int z) {
        return new FarGateActionPayload(FarGateActionPayload.GO_PLACE, "minecraft:overworld", x, y, z, false,
                Optional.empty(), "");
    }

    @Test
    void goToAPlaceBillsTheRestAndGoToAPlayerRefundsTheSurplusAndTellsThem() {
        ServerPlayer p = caster("CvFarGo", 0);
        ServerPlayer friend = Host.player("CvFarFriend");
        MagicSupport.floor(friend.serverLevel(), X + 200, 64, 0, 4);
        friend.teleportTo(X + 200.5, 64, 0.5);
        friend.setYRot(-90F); // facing east

        // paid 10 at the open; 400 blocks cost 20 + 0.05 * 400 = 40, so 30 more is billed
        begin(p, 10F);
        // Read after begin, which does not take the 10 itself, so the drop in mana from here is
        // only the billed remainder: 40 - 10 = 30.
        float before = MagicSupport.mana(p);
        int told = p.receivedMessages().size();
        CoreSupport.send(p, goPlace(X + 400, 64, 0));
        assertEquals(List.of("quintessence.fargate.done"), CoreSupport.keys(p, told));
        assertEquals(before - 30F, MagicSupport.mana(p), 0.01F);
        // A successful go ends the session.
        assertFalse(FarGate.hasSession(p.getUUID()));
        Gate g = GateState.get(Host.server()).of(p.getUUID(), Gate.CONJURED).orElseThrow();
        assertTrue(g.linked());
        // Checked loosely: the far end only has to lie beyond X + 390, near the chosen X + 400.
        assertTrue(g.b().get().center().x > X + 390, g.toString());

        // a dearer open than the pick: the surplus comes back, the old pair closes, the friend hears of it
        begin(p, 100F);
        QAttachments.mana(p).set(100F); // room below the cap for the refund
        before = MagicSupport.mana(p);
        // Index into the friend's messages, so only the notice caused by this go is read.
        int heard = friend.receivedMessages().size();
        CoreSupport.send(p, new FarGateActionPayload(FarGateActionPayload.GO_PLAYER, "", 0, 0, 0, false,
                Optional.of(friend.getUUID()), ""));
        double cost = 20 + 0.05 * 202; // two blocks ahead of the friend
        // begin takes nothing, so the 100 paid comes back less the 30.1 cost: 100 + 100 - 30.1 =
        // 169.9. The tolerance of 0.05 covers float rounding.
        assertEquals(before + 100F - cost, MagicSupport.mana(p), 0.05F);
        // Opening the new pair removed the earlier gate g.
        assertFalse(GateState.get(Host.server()).get(g.id()).isPresent());
        Gate pair = GateState.get(Host.server()).of(p.getUUID(), Gate.CONJURED).orElseThrow();
        // The far end must lie within 7 blocks of X + 202.5, the spot two blocks ahead of the
        // friend.
        assertTrue(Math.abs(pair.b().get().center().x - (X + 202.5)) < 7, pair.toString());
        assertEquals(List.of("quintessence.fargate.notice"), CoreSupport.keys(friend, heard));
        // Closed here so the pair does not carry into other tests.
        Gates.close(Host.server(), pair.id());
    }

    @Test
    void goRefusalsKeepTheSessionAndTakeNothing() {
        ServerPlayer p = caster("CvFarNo", 40);
        begin(p, 0F);
        float before = MagicSupport.mana(p);
        int told = p.receivedMessages().size();
        // An unregistered dimension id is refused with unknown_dimension.
        CoreSupport.send(p, new FarGateActionPayload(FarGateActionPayload.GO_PLACE, "quintessence:nowhere", 0, 64, 0, false, Optional.empty(), ""));
        CoreSupport.send(p, goPlace(X + 50_000, 64, 40)); // 20 + 2500 > 500
        // Naming the caster as the target player is refused with no_target.
        CoreSupport.send(p, new FarGateActionPayload(FarGateActionPayload.GO_PLAYER, "", 0, 0, 0, false, Optional.of(p.getUUID()), ""));
        // The three refusals answer in the order they were sent, each with its own key.
        assertEquals(List.of("quintessence.fargate.unknown_dimension", "quintessence.fargate.too_far",
                "quintessence.fargate.no_target"), CoreSupport.keys(p, told));
        // No refusal billed anything, and the session stayed open for another pick.
        assertEquals(before, MagicSupport.mana(p), 0.001F);
        assertTrue(FarGate.hasSession(p.getUUID()));
        // Cancelled so this session does not carry into later ticks.
        CoreSupport.send(p, new FarGateActionPayload(FarGateActionPayload.CANCEL, "", 0, 0, 0, false, Optional.empty(), ""));
    }

    @Test
    void anOpenPairHoldsTheFarChunkAndShowsItsViewAndCreaturesToTheOneNearby() {
        ServerPlayer p = caster("CvFarView", 80); // joined last: the client is this player's
        List<PanoramaPayload> views = new ArrayList<>();
        List<GhostsPayload> ghosts = new ArrayList<>();
        // The old hooks are kept so that each wrapper can record a packet and still forward it,
        // and so the finally can restore them.
        Consumer<PanoramaPayload> oldView = ClientSink.panorama;
        Consumer<GhostsPayload> oldGhosts = ClientSink.ghosts;
        ClientSink.panorama = v -> { views.add(v); oldView.accept(v); };
        ClientSink.ghosts = v -> { ghosts.add(v); oldGhosts.accept(v); };
        try {
            // Paid 40 equals the cost of 400 blocks, 20 + 0.05 * 400, so the go neither bills nor
            // refunds.
            begin(p, 40F);
            CoreSupport.send(p, goPlace(X + 400, 64, 80));
            Gate g = GateState.get(Host.server()).of(p.getUUID(), Gate.CONJURED).orElseThrow();
            GateEnd far = g.b().get();
            // The chunk holding the far end's centre; its ticket count shows whether the pair is
            // holding it loaded.
            ChunkPos farChunk = new ChunkPos(net.minecraft.core.BlockPos.containing(far.center()));
            ServerLevel level = p.serverLevel();
            // A zombie two blocks south of the far end; it should appear among the ghosts sent to
            // the caster.
            Zombie z = CoreSupport.zombie(level, far.center().x, 64, far.center().z + 2);

            Host.tick(60);
            // With the caster standing at the near end, the far chunk carries exactly one ticket.
            assertEquals(1, level.getChunkSource().ticketCount(farChunk));
            // The view is matched by the near end's x, which shows the caster at end a was sent
            // the view for that end.
            assertTrue(views.stream().anyMatch(v -> Math.abs(v.x() - g.a().get().center().x) < 1e-6), views.toString());
            assertTrue(ghosts.stream().anyMatch(v -> v.ghosts().stream().anyMatch(h -> h.entityId() == z.getId())),
                    ghosts.toString());

            // nobody near the near end: the lease runs out and the ticket is lifted
            p.teleportTo(X + 0.5, 64, 2000.5);
            // 140 ticks away from the near end lets the lease lapse, so the ticket count falls
            // back to 0.
            Host.tick(140);
            assertEquals(0, level.getChunkSource().ticketCount(farChunk));
            // Cleanup stays inside the try, so the sink hooks are restored even if it throws.
            Gates.close(Host.server(), g.id());
            z.discard();
        } finally {
            ClientSink.panorama = oldView;
            ClientSink.ghosts = oldGhosts;
        }
    }
}

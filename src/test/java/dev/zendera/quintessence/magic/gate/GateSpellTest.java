/*
 * Casts the gate spells through the shared cast helper and inspects the gates they leave in
 * GateState. It covers anchor marking, a portal pair built over two casts, a gate closing on time,
 * and the doorway form. Stone walls four blocks tall are built first, so each cast has a surface
 * to put an end on. The portal test also steps a player through and checks that the client
 * renderer saw both ends. It then turns GATES_ENABLED off to close the pair and turns it back on
 * in a finally block, since the config is shared.
 */
package dev.zendera.quintessence.magic.gate;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import static dev.zendera.quintessence.magic.ThrallAndCastSupport.cast;

import dev.zendera.quintessence.Host;

import java.util.List;

import dev.zendera.quintessence.core.QConfig;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.GlobalPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;
import dev.zendera.quintessence.magic.travel.AnchorList;
import dev.zendera.quintessence.client.gate.GateRenderer;
import java.util.Optional;
import org.junit.jupiter.api.Test;

/** The gate spells, cast as a player casts them. */
class GateSpellTest {
    private static final int X = 34_000;

    /**
     * A column of stone from y 63 to 66 at one x, z spot.
     */
    private static void wall(ServerLevel level, int x, int z) {
        for (int y = 63; y <= 66; y++) level.setBlock(new BlockPos(x, y, z), Blocks.STONE.defaultBlockState(), 3);
    }

    /**
     * Sets the yaw and a level pitch, so a cast aims straight along one axis.
     */
    private static void look(ServerPlayer p, float yaw) {
        p.setYRot(yaw);
        p.setXRot(0);
    }

    @Test
    void anchorMarksTheCastersBlock() {
        ServerPlayer p = Host.player("GsAnchor");
        p.teleportTo(X + 0.5, 64, 0.5);
        List<String> told = cast(p, "quintessence:anchor");
        assertTrue(told.contains("quintessence.anchor.set"), told.toString());
        // The anchor is the block the caster stands in: X, 64, 0 for a position of X + 0.5, 64,
        // 0.5.
        assertEquals(GlobalPos.of(p.level().dimension(), new BlockPos(X, 64, 0)), AnchorList.latest(p).get());
    }

    @Test
    void portalPlacesBothEndsAndCarriesThePlayerThrough() {
        MinecraftServer server = Host.server();
        ServerPlayer p = Host.player("GsPortal");
        ServerLevel level = p.serverLevel();
        int z = 30;
        // Walls 3 blocks east and 3 blocks west of the cast spot, one for each end of the portal.
        wall(level, X + 3, z);
        wall(level, X - 3, z);
        p.teleportTo(X + 0.5, 64, z + 0.5);
        look(p, -90F); // east
        cast(p, "quintessence:portal");
        Gate g = GateState.get(server).of(p.getUUID(), Gate.CONJURED).orElseThrow();
        // The first cast, aimed east at the wall at X + 3, places only end a.
        assertFalse(g.linked());
        // End a faces west, back toward the caster.
        assertEquals(Direction.WEST, g.a().get().facing());
        // The second colour is the complement of the first.
        assertEquals(GateForms.complement(g.colorA()), g.colorB());
        // The portal is timed: its close time lies after the current game time.
        assertTrue(g.closesAt() > server.overworld().getGameTime());
        p.teleportTo(X + 0.5, 64, z + 0.5);
        look(p, 90F); // west
        // The second cast, aimed west at the wall at X - 3, adds end b and links the pair.
        cast(p, "quintessence:portal");
        g = GateState.get(server).get(g.id()).orElseThrow();
        assertTrue(g.linked());
        assertEquals(Direction.EAST, g.b().get().facing());
        // the player's client is sent both ends within 10 ticks
        Host.tick(10);
        // Only linked views centred on this row count, and both ends must be there.
        assertEquals(2, GateRenderer.views().stream().filter(v -> v.linked() && Math.abs(v.z() - (z + 0.5)) < 1e-6).count());

        // stepping into end a comes out of end b, facing away from its wall
        p.teleportTo(X + 2.7, 64.1, z + 0.5);
        // Moving east at 0.4 from X + 2.7 carries the player into end a at X + 3 within the two
        // ticks.
        p.setDeltaMovement(0.4, 0, 0);
        Host.tick(2);
        // The player comes out west of end b's wall at X - 3, between X - 2.6 and X - 1.0.
        assertTrue(p.getX() > X - 2.6 && p.getX() < X - 1.0, "at " + p.position());
        assertEquals(0.4, p.getDeltaMovement().x, 1e-6, "inward speed leaves along end b's normal");

        // the kill switch closes it
        QConfig.GATES_ENABLED.set(false);
        try {
            // Two ticks with gates disabled are enough for this pair to be removed.
            Host.tick(2);
            assertTrue(GateState.get(server).get(g.id()).isEmpty());
        } finally {
            QConfig.GATES_ENABLED.set(true);
        }
    }

    @Test
    void aGateClosesWhenItsTimeIsUp() {
        MinecraftServer server = Host.server();
        ResourceLocation ow = server.overworld().dimension().location();
        // The last argument is a game time three ticks ahead. After 1 tick the gate is still
        // present, and after 4 more the time has passed and the gate is gone.
        Gate g = Gate.of(Optional.empty(), Gate.CONJURED, 1, 2, server.overworld().getGameTime() + 3)
                .withEnd(0, new GateEnd(ow, new Vec3(X + 1.0, 70, 60.5), Direction.EAST, Direction.UP, 1, 2))
                .withEnd(1, new GateEnd(ow, new Vec3(X + 1.0, 70, 70.5), Direction.EAST, Direction.UP, 1, 2));
        GateState.get(server).put(g);
        Host.tick(1);
        assertTrue(GateState.get(server).get(g.id()).isPresent());
        Host.tick(4);
        assertTrue(GateState.get(server).get(g.id()).isEmpty());
    }


    @Test
    void doorwayLinksTheAimedWallToAWallNearTheAnchor() {
        MinecraftServer server = Host.server();
        ServerPlayer p = Host.player("GsDoor");
        ServerLevel level = p.serverLevel();
        int z = 120;
        wall(level, X + 3, z);          // aimed at from the cast spot
        wall(level, X + 53, z + 40);    // three blocks east of the anchor
        // The anchor is set directly rather than cast, at X + 50, which is 3 blocks west of the
        // second wall.
        AnchorList.mark(p, GlobalPos.of(level.dimension(), new BlockPos(X + 50, 64, z + 40)));
        p.teleportTo(X + 0.5, 64, z + 0.5);
        look(p, -90F);
        cast(p, "quintessence:pocket_door"); // the spell of the doorway form
        Gate g = GateState.get(server).of(p.getUUID(), Gate.CONJURED).orElseThrow();
        assertTrue(g.linked());
        // End a sits on the aimed wall at X + 3, and end b on the wall at X + 53 near the anchor.
        assertEquals(X + 3.0, g.a().get().center().x, 1e-9);
        assertEquals(X + 53.0, g.b().get().center().x, 1e-9);
        // End b faces west, toward the anchor it was found from.
        assertEquals(Direction.WEST, g.b().get().facing());
        // Closed so this pair does not carry into other tests.
        Gates.close(server, g.id());
    }
}

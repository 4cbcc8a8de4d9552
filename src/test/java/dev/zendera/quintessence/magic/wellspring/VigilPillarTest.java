/*
 * Covers two scenes at wellspring pools. In the first, pool puts a crouching player on a floor in
 * a two-block column of liquid mana, with WELL_VIGIL_SECONDS at 2. A player who keeps still must
 * get an OUTCOMES key and no vigil_broken; one moved after 20 ticks must get vigil_broken and no
 * outcome. In the second, ClientSink.fx is wrapped to record effect payloads for a player 60
 * blocks from the nearest site. No PILLAR may come by day, and one centred on the site must come
 * at night.
 */
package dev.zendera.quintessence.magic.wellspring;

import static org.junit.jupiter.api.Assertions.*;

import dev.zendera.quintessence.Host;
import dev.zendera.quintessence.api.FxKind;
import dev.zendera.quintessence.core.QConfig;
import dev.zendera.quintessence.magic.MagicSupport;
import dev.zendera.quintessence.network.ClientSink;
import dev.zendera.quintessence.network.FxPayload;
import dev.zendera.quintessence.registry.QFluids;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.levelgen.Heightmap;
import org.junit.jupiter.api.Test;

/** A kneeling vigil in liquid mana ends in an outcome, or breaks when the player moves; at night a pillar marks the nearest site. */
class VigilPillarTest {
    /**
     * Any one of these five keys counts as the vigil ending; the test does not require a
     * particular one.
     */
    private static final String[] OUTCOMES = {"quintessence.wellspring.vigil_known", "quintessence.wellspring.vigil_again",
            "quintessence.wellspring.vigil_won", "quintessence.wellspring.vigil_lost", "quintessence.wellspring.vigil_done"};

    private static void pool(ServerPlayer p, int x) {
        var level = p.serverLevel();
        MagicSupport.floor(level, x, 64, 45_000, 1);
        level.setBlock(new BlockPos(x, 64, 45_000), QFluids.LIQUID_MANA_BLOCK.get().defaultBlockState(), 3);
        level.setBlock(new BlockPos(x, 65, 45_000), QFluids.LIQUID_MANA_BLOCK.get().defaultBlockState(), 3);
        p.teleportTo(x + 0.5, 64, 45_000.5);
        // The player stays crouched until the finally block resets it.
        p.setShiftKeyDown(true);
    }

    @Test
    void vigilEndsInAnOutcomeOrBreaksOnMoving() {
        int seconds = QConfig.get(QConfig.WELL_VIGIL_SECONDS);
        QConfig.WELL_VIGIL_SECONDS.set(2);
        var keeper = Host.player("ZcVigil");
        var fidget = Host.player("ZcVigilFidget");
        try {
            Host.run(keeper, "quintessence path set @s natural");
            pool(keeper, 149_000);
            pool(fidget, 149_010);
            int from = keeper.receivedMessages().size();
            int fFrom = fidget.receivedMessages().size();
            Host.tick(20);
            // The fidget moves two blocks east after 20 ticks, one second into a two-second vigil;
            // the 60 ticks that follow carry the keeper well past two seconds.
            fidget.teleportTo(149_012.5, 64, 45_000.5);
            Host.tick(60);
            var keys = MagicSupport.keys(keeper, from);
            assertTrue(keys.stream().anyMatch(k -> List.of(OUTCOMES).contains(k)), keys::toString);
            assertFalse(keys.contains("quintessence.wellspring.vigil_broken"));
            var fKeys = MagicSupport.keys(fidget, fFrom);
            assertTrue(fKeys.contains("quintessence.wellspring.vigil_broken"), fKeys::toString);
            assertTrue(fKeys.stream().noneMatch(k -> List.of(OUTCOMES).contains(k)));
        } finally {
            QConfig.WELL_VIGIL_SECONDS.set(seconds);
            keeper.setShiftKeyDown(false);
            fidget.setShiftKeyDown(false);
        }
    }

    @Test
    void nightPillarShowsOverTheNearestSite() {
        var p = Host.player("ZcPillar"); // joined last: the client is this player's
        var level = p.serverLevel();
        // nearest searches within 5_000 blocks of this point; orElseThrow fails the test if no
        // site is found.
        BlockPos site = Wellsprings.nearest(level, new BlockPos(149_500, 64, 45_000), 5_000).orElseThrow();
        int top = level.getHeight(Heightmap.Types.WORLD_SURFACE, site.getX(), site.getZ());
        // Mana goes on the surface at the site's column, but never below y 64.
        level.setBlock(new BlockPos(site.getX(), Math.max(top, 64), site.getZ()), QFluids.LIQUID_MANA_BLOCK.get().defaultBlockState(), 3);
        p.teleportTo(site.getX() + 60.5, 64, site.getZ() + 0.5);
        List<FxPayload> got = new ArrayList<>();
        var fx = ClientSink.fx;
        // The wrapper records each payload and then passes it to the previous sink, which is put
        // back in finally.
        ClientSink.fx = x -> { got.add(x); fx.accept(x); };
        long dayTime = level.getDayTime();
        try {
            // 6_000 is noon and 18_000 midnight, so the same site is seen first by day, then by
            // night.
            level.setDayTime(6_000);
            Host.tick(20);
            assertTrue(got.stream().noneMatch(f -> f.kind() == FxKind.PILLAR.id()), "pillar by day");
            level.setDayTime(18_000);
            Host.tick(20);
            // The pillar must sit on the site's block centre in x and z, within 0.01.
            assertTrue(got.stream().anyMatch(f -> f.kind() == FxKind.PILLAR.id()
                    && Math.abs(f.x() - (site.getX() + 0.5)) < 0.01 && Math.abs(f.z() - (site.getZ() + 0.5)) < 0.01), "no pillar at night");
        } finally {
            ClientSink.fx = fx;
            level.setDayTime(dayTime);
        }
    }

    @org.junit.jupiter.api.extension.RegisterExtension
    static final dev.zendera.quintessence.magic.ClassCleanup VISIT = new dev.zendera.quintessence.magic.ClassCleanup("Zc");
}

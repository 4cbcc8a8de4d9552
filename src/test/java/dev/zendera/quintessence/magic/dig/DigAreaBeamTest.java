/*
 * Two tests build the same slab of stone ahead of a player who faces +z. The first casts dig area
 * and checks which blocks around the aimed face turned to air and which stayed stone. The second
 * casts dig beam, hits the player harder than the configured cancel damage, and checks that the
 * beam stopped and took only the block it was aimed at. Both use the "Zc" cleanup extension.
 */
package dev.zendera.quintessence.magic.dig;

import static org.junit.jupiter.api.Assertions.*;

import dev.zendera.quintessence.Host;
import dev.zendera.quintessence.core.QConfig;
import dev.zendera.quintessence.magic.MagicSupport;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.Blocks;
import org.junit.jupiter.api.Test;

/** Dig area hollows a ball round the aimed block; the dig beam eats what it is held on, and a hard hit breaks it off. */
class DigAreaBeamTest {
    /**
     * The slab is 9 wide (x0 ± 4), 9 high (y 61..69) and 10 deep (z0 + 3 .. z0 + 12), so its near
     * face is three blocks ahead of a player at z0.
     */
    private static void rock(ServerLevel level, int x0, int z0) {
        for (int x = x0 - 4; x <= x0 + 4; x++)
            for (int y = 61; y <= 69; y++)
                for (int z = z0 + 3; z <= z0 + 12; z++)
                    level.setBlock(new BlockPos(x, y, z), Blocks.STONE.defaultBlockState(), 3);
    }

    @Test
    void areaHollowsABallAroundTheAimedBlock() {
        var p = Host.player("ZcDigArea");
        var level = p.serverLevel();
        rock(level, 159_000, 45_000);
        MagicSupport.floor(level, 159_000, 64, 45_000, 2);
        p.teleportTo(159_000.5, 64, 45_000.5);
        p.setYRot(0);
        p.setXRot(0);
        MagicSupport.caster(p, "quintessence:dig_area");
        float before = MagicSupport.mana(p);
        var told = MagicSupport.cast(p);
        // The refusal messages become the failure text if the cast is refused.
        assertTrue(told.isEmpty(), told::toString);
        Host.tick(120);
        // aimed at the face 3 ahead at eye height: the ball reaches 2 blocks round it, also sideways and up
        assertTrue(level.getBlockState(new BlockPos(159_000, 65, 45_003)).isAir());
        assertTrue(level.getBlockState(new BlockPos(159_001, 65, 45_003)).isAir());
        assertTrue(level.getBlockState(new BlockPos(159_000, 66, 45_003)).isAir());
        assertTrue(level.getBlockState(new BlockPos(159_000, 65, 45_004)).isAir());
        // z 45 009 lies six blocks past the aimed face and x 159 004 lies four blocks to the side,
        // both beyond a reach of two, so both must still be stone.
        assertTrue(level.getBlockState(new BlockPos(159_000, 65, 45_009)).is(Blocks.STONE), "dug beyond the ball");
        assertTrue(level.getBlockState(new BlockPos(159_004, 65, 45_003)).is(Blocks.STONE), "dug beyond the ball");
        // Mana must have dropped, so the dig was paid for.
        assertTrue(MagicSupport.mana(p) < before);
    }

    @Test
    void beamDigsTheAimedBlockAndAHardHitStopsIt() {
        var p = Host.player("ZcDigBeam");
        var level = p.serverLevel();
        rock(level, 159_100, 45_000);
        MagicSupport.floor(level, 159_100, 64, 45_000, 2);
        p.teleportTo(159_100.5, 64, 45_000.5);
        p.setYRot(0);
        p.setXRot(0);
        MagicSupport.caster(p, "quintessence:dig_beam");
        assertTrue(MagicSupport.cast(p).isEmpty());
        assertTrue(DigBeam.beaming(p), "the beam is not firing");
        // The magic damage is one more than DIG_BEAM_CANCEL_DAMAGE, so the hit is above the cancel
        // limit.
        p.hurt(level.damageSources().magic(), (float) QConfig.get(QConfig.DIG_BEAM_CANCEL_DAMAGE) + 1f);
        assertFalse(DigBeam.beaming(p), "a hard hit did not stop the beam");
        Host.tick(60);
        // The aimed block must be air while the blocks beside it and behind it stay stone, so the
        // beam took only the block it was on.
        assertTrue(level.getBlockState(new BlockPos(159_100, 65, 45_003)).isAir(), "the beam dug nothing");
        assertTrue(level.getBlockState(new BlockPos(159_101, 65, 45_003)).is(Blocks.STONE), "the beam dug beside its aim");
        assertTrue(level.getBlockState(new BlockPos(159_100, 65, 45_004)).is(Blocks.STONE), "the beam dug behind its aim");
    }

    /**
     * The extension gets the "Zc" prefix that all the player names in this class start with.
     */
    @org.junit.jupiter.api.extension.RegisterExtension
    static final dev.zendera.quintessence.magic.ClassCleanup VISIT = new dev.zendera.quintessence.magic.ClassCleanup("Zc");
}

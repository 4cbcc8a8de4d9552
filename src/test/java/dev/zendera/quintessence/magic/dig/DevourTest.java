/*
 * One test fills a 3×3×3 cube of stone and has the player place a manalite block against its north
 * face, which PlacedBlocks records. It then casts devour facing the rock and waits 80 ticks. The
 * stone at eye height must be gone while the placed block remains.
 */
package dev.zendera.quintessence.magic.dig;

import static org.junit.jupiter.api.Assertions.*;

import dev.zendera.quintessence.Host;
import dev.zendera.quintessence.magic.MagicSupport;
import dev.zendera.quintessence.registry.QBlocks;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.Test;

/** Devour eats the rock it floods through but spares the blocks a player placed. */
class DevourTest {
    @Test
    void devourSparesPlayerPlacedBlocks() {
        var p = Host.player("TDevour");
        var level = p.serverLevel();
        // The cube spans x 50 599..50 601, y 63..65 and z 45 002..45 004.
        for (int x = -1; x <= 1; x++)
            for (int y = 63; y <= 65; y++)
                for (int z = 45_002; z <= 45_004; z++)
                    level.setBlock(new BlockPos(50_600 + x, y, z), Blocks.STONE.defaultBlockState(), 3);
        p.teleportTo(50_600.5, 64, 45_000.5);
        // The player builds one block onto the rock, on its near face.
        BlockPos face = new BlockPos(50_601, 64, 45_002);
        var block = new ItemStack(QBlocks.MANALITE_BLOCK.get().asItem());
        p.setItemInHand(InteractionHand.MAIN_HAND, block);
        // The click targets the north face of the stone at z 45 002, so the block goes one step
        // north, to z 45 001, outside the stone cube.
        block.useOn(new UseOnContext(p, InteractionHand.MAIN_HAND,
                new BlockHitResult(Vec3.atCenterOf(face), Direction.NORTH, face, false)));
        BlockPos placed = face.north();
        assertTrue(level.getBlockState(placed).is(QBlocks.MANALITE_BLOCK.get()));
        assertTrue(PlacedBlocks.was(level, placed));

        // Yaw 0 with pitch 0 looks level toward +z, straight at the rock.
        p.setYRot(0);
        p.setXRot(0);
        MagicSupport.caster(p, "quintessence:devour");
        // An empty list from cast means the cast was not refused with any message.
        assertTrue(MagicSupport.cast(p).isEmpty());
        Host.tick(80);
        // The stone at y 65, the first rock face straight ahead, is eaten, but the player-placed
        // block beside the rock survives.
        assertTrue(level.getBlockState(new BlockPos(50_600, 65, 45_002)).isAir());
        assertTrue(level.getBlockState(placed).is(QBlocks.MANALITE_BLOCK.get()));
    }
}

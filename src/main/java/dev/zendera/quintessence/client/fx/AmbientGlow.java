/*
 * Each client tick, while a level and player exist, the game is unpaused, GlowFx.on() holds and
 * the glow quantity is positive, onTick samples TRIES random positions in a cube around the player
 * and asks colour for a tint. Only blocks with a tint can emit. The emission chance rises with
 * darkness, taken as the larger of night sky and missing light, and each emitting block sheds one
 * particle from an air face through GlowFx.drift. No state is kept between ticks.
 */
package dev.zendera.quintessence.client.fx;

import dev.zendera.quintessence.client.fx.glow.GlowFx;
import dev.zendera.quintessence.magic.wellspring.WellspringStoneBlock;
import dev.zendera.quintessence.registry.QBlocks;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;

/**
 * Ambient glow around the player: each tick a few random blocks nearby are sampled,
 * and mana-bearing ones (ores, storage blocks, altars, gates, lit wellspring stones)
 * may shed a tinted mote or spark from an open face. Motes are more frequent at
 * night and in darkness, and scale with the glow quantity setting.
 */
public final class AmbientGlow {
    /**
     * Half-width of the sampled cube: nextInt(29) - 14 gives offsets from -14 to 14 on each axis.
     */
    private static final int RADIUS = 14;
    /**
     * Samples per tick; each is drawn independently, so one block can be picked twice.
     */
    private static final int TRIES = 24;

    private AmbientGlow() {
    }

    /**
     * Returns a packed 0xRRGGBB tint, or -1 for blocks that shed nothing; the caller tests the
     * sign, so every real colour must stay non-negative.
     */
    private static int colour(BlockState s) {
        Block b = s.getBlock();
        if (b == QBlocks.MANALITE_ORE.get() || b == QBlocks.DEEPSLATE_MANALITE_ORE.get()
                || b == QBlocks.MANALITE_BLOCK.get() || b == QBlocks.MANA_CONDENSER.get())
            return 0x5FD8FF;
        if (b == QBlocks.NETHER_MANALITE_ORE.get() || b == QBlocks.END_MANALITE_ORE.get()
                || b == QBlocks.ASTRALITE_ORE.get() || b == QBlocks.ASTRALITE_BLOCK.get())
            return 0xB080FF;
        if (b == QBlocks.ASTRAL_LAMP.get()) return 0xC8B0FF;
        if (b == QBlocks.ASTRAL_GATE_FRAME.get() || b == QBlocks.GATE_CORE.get()) return 0x6FE0FF;
        if (b == QBlocks.AWAKENING_ALTAR.get()) return 0xE8E0FF;
        if (b == QBlocks.GRAVE_ALTAR.get()) return 0x6FE0B8;
        if (b == QBlocks.WELLSPRING_STONE.get() && s.getValue(WellspringStoneBlock.LIT))
            return switch (s.getValue(WellspringStoneBlock.ELEMENT)) {
                case FIRE -> 0xFF8A50;
                case WATER -> 0x58B0FF;
                case EARTH -> 0xC8A060;
                case AIR -> 0xE0F0FF;
                case AETHER -> 0xC8B0FF;
            };
        return -1;
    }

    @SubscribeEvent
    public static void onTick(ClientTickEvent.Post event) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.level == null || mc.player == null || mc.isPaused()) return;
        if (!GlowFx.on()) return;
        double q = GlowFx.quantity();
        if (q <= 0.0) return;

        // Star brightness is doubled and clamped, so it reaches full strength at half its peak.
        float night = Mth.clamp(mc.level.getStarBrightness(1f) * 2f, 0f, 1f);
        BlockPos centre = mc.player.blockPosition();
        int light = mc.level.getMaxLocalRawBrightness(centre);
        // Example: at noon in a cave with light 3, night is 0 and dark is 1 - 3/15 = 0.8.
        double dark = Math.max(night, 1 - light / 15.0);
        // Continuing the example with quantity 1, rate is 0.35 + 0.65 * 0.8 = 0.87. The roll below
        // compares against half of that, so about 43.5% of tinted samples emit.
        double rate = q * (0.35 + 0.65 * dark);
        RandomSource r = mc.level.random;
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        for (int i = 0; i < TRIES; i++) {
            pos.set(centre.getX() + r.nextInt(RADIUS * 2 + 1) - RADIUS,
                    centre.getY() + r.nextInt(RADIUS * 2 + 1) - RADIUS,
                    centre.getZ() + r.nextInt(RADIUS * 2 + 1) - RADIUS);
            BlockState s = mc.level.getBlockState(pos);
            int rgb = colour(s);
            if (rgb < 0) continue;
            if (r.nextDouble() > rate * 0.5) continue;
            // Emit from a random open face, falling back to the top face.
            Direction d = Direction.getRandom(r);
            // A non-air neighbour falls back to the top face once; a block buried on that side and
            // on top emits nothing.
            if (!mc.level.getBlockState(pos.relative(d)).isAir()) {
                d = Direction.UP;
                if (!mc.level.getBlockState(pos.above()).isAir()) continue;
            }
            // On the face's axis the point sits 0.55 from the centre, just outside the surface;
            // the other two axes are jittered by up to half a block.
            double x = pos.getX() + 0.5 + d.getStepX() * 0.55 + (d.getStepX() == 0 ? r.nextDouble() - 0.5 : 0);
            double y = pos.getY() + 0.5 + d.getStepY() * 0.55 + (d.getStepY() == 0 ? r.nextDouble() - 0.5 : 0);
            double z = pos.getZ() + 0.5 + d.getStepZ() * 0.55 + (d.getStepZ() == 0 ? r.nextDouble() - 0.5 : 0);
            // One emission in four is a spark. Vertical speed is always positive, 0.008 to 0.014
            // plus 0.004 from a top face, so particles rise.
            GlowFx.drift(mc.level, r.nextInt(4) == 0 ? "spark" : "mote",
                    x, y, z,
                    d.getStepX() * 0.004 + r.nextGaussian() * 0.003,
                    0.008 + d.getStepY() * 0.004 + r.nextDouble() * 0.006,
                    d.getStepZ() * 0.004 + r.nextGaussian() * 0.003,
                    rgb, 0.12f, 0.03f, 30 + r.nextInt(24), 0.8f);
        }
    }
}

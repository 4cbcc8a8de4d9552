/*
 * Every fifth game tick, while the player holds the Keystone item in either hand (or the Codex
 * while sneaking), END_ROD particles are spawned along the four borders of the chunk the player
 * stands in. Only border points within 12 blocks of the player on both horizontal axes are drawn.
 * holding decides whether to draw, onTick computes the chunk bounds and steps along each border,
 * and edge filters each point and spawns its particle.
 */
package dev.zendera.quintessence.client;

import dev.zendera.quintessence.registry.QBlocks;
import dev.zendera.quintessence.registry.QItems;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ChunkPos;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientTickEvent;

/** Preview for the Continuity Keystone: while the Keystone is held (or the Codex while
 * crouching), the borders of the player's current chunk near the player are traced with
 * particles. */
@EventBusSubscriber(modid = "quintessence", value = Dist.CLIENT)
public final class KeystonePreview {
    private KeystonePreview() {}

    private static boolean holding(LocalPlayer p) {
        for (ItemStack s : new ItemStack[]
                {p.getMainHandItem(), p.getOffhandItem()}) {
            if (s.is(QBlocks.CONTINUITY_KEYSTONE_ITEM.get())) return true;
            // The Codex counts only while the shift key is down; the Keystone counts regardless.
            if (p.isShiftKeyDown() && s.is(QItems.CODEX.get())) return true;
        }
        return false;
    }

    @SubscribeEvent
    public static void onTick(ClientTickEvent.Post event) {
        Minecraft mc = Minecraft.getInstance();
        LocalPlayer p = mc.player;
        if (p == null || mc.level == null || mc.isPaused()) return;
        // Throttles drawing to one tick in five, so each particle has time to rise before the next
        // batch is spawned.
        if (mc.level.getGameTime() % 5 != 0 || !holding(p)) return;

        ChunkPos cp = p.chunkPosition();
        // x1 and z1 are the minimum coordinates of the neighbouring chunk, i.e. the far border
        // line; for chunk x 2, x0 is 32 and x1 is 48.
        double x0 = cp.getMinBlockX(), z0 = cp.getMinBlockZ(), x1 = x0 + 16, z1 = z0 + 16;
        double y = p.getY() + 0.3, range = 12;
        // t runs 0, 2, …, 16, giving nine points per border; each corner is hit by two of the four
        // calls.
        for (double t = 0; t <= 16; t += 2) {
            edge(mc, x0, z0 + t, p, range, y);
            edge(mc, x1, z0 + t, p, range, y);
            edge(mc, x0 + t, z0, p, range, y);
            edge(mc, x0 + t, z1, p, range, y);
        }
    }

    private static void edge(Minecraft mc, double x, double z, LocalPlayer p, double range, double y) {
        // A square test, not a circle: a point 12 blocks away on both axes still passes.
        if (Math.abs(x - p.getX()) > range || Math.abs(z - p.getZ()) > range) return;
        // Height is jittered by 0 to 1.5 blocks above y, and the particle drifts slowly upward.
        mc.level.addParticle(ParticleTypes.END_ROD, x, y + mc.level.random.nextDouble() * 1.5, z, 0, 0.012, 0);
    }
}

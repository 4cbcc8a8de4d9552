package dev.zendera.quintessence.client.robe;

import dev.zendera.quintessence.client.weather.ClientWeather;
import dev.zendera.quintessence.core.QConfig;
import dev.zendera.quintessence.magic.weather.LeyLines;
import dev.zendera.quintessence.registry.QItems;

import net.minecraft.client.Minecraft;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;

import org.joml.Vector3f;

/**
 * Clockbrass goggles show the ley lines. While worn on the head, two coloured dust lines are drawn
 * in the world along the nearest ley line of each family, within the configured range.
 */
public final class GogglesClient {

    private GogglesClient() {}

    /** distance between particles along a line */
    private static final double STEP = 4.0;
    /** particles drawn each side of the nearest point */
    private static final int HALF_SPAN = 6;

    private static final DustParticleOptions LINE_A =
            new DustParticleOptions(new Vector3f(0.35F, 0.85F, 1.0F), 1.2F);
    private static final DustParticleOptions LINE_B =
            new DustParticleOptions(new Vector3f(0.85F, 0.55F, 1.0F), 1.2F);

    @SubscribeEvent
    public static void onTick(ClientTickEvent.Post event) {
        Minecraft mc = Minecraft.getInstance();
        Player p = mc.player;
        if (p == null || mc.level == null || mc.isPaused()) return;
        // only every 4th tick
        if (mc.level.getGameTime() % 4 != 0) return;
        // The goggles must be in the head slot; goggles that are only carried show nothing.
        if (!p.getItemBySlot(EquipmentSlot.HEAD).is((Item) QItems.STEAM.get("clockbrass_goggles").get())) return;

        LeyLines lines = ClientWeather.leyLines();
        if (lines == null) return;

        double range = QConfig.get(QConfig.STEAM_LEY_RANGE);

        // Two ley-line families: family 0 is drawn with LINE_A, family 1 with LINE_B.
        for (int f = 0; f < 2; f++) {
            double[] near = lines.nearest(f, p.getX(), p.getZ());
            // cheap reject: the nearest line of this family is out of range
            if (Math.hypot(near[0] - p.getX(), near[1] - p.getZ()) > range) continue;

            double[] along = lines.along(f); // direction of the line
            // i runs from -6 to 6, giving 13 points. Offsets run from -24 to +24 in multiples of
            // the along vector.
            for (int i = -HALF_SPAN; i <= HALF_SPAN; i++) {
                double x = near[0] + along[0] * i * STEP;
                double z = near[1] + along[1] * i * STEP;
                // Each point is range-checked again, so a line near the edge of range is drawn
                // only partly.
                if (Math.hypot(x - p.getX(), z - p.getZ()) > range) continue;
                // Particles spawn 0.15 to 0.45 above the player's feet and drift slowly upward.
                mc.level.addParticle(f == 0 ? LINE_A : LINE_B, x, p.getY() + 0.15 + mc.level.random.nextDouble() * 0.3,
                        z, 0.0, 0.01, 0.0);
            }
        }
    }
}

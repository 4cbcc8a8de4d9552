package dev.zendera.quintessence.client.robe;

import dev.zendera.quintessence.registry.QItems;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.player.Player;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;

/**
 * The steam kit blows smoke and cloud particles out of itself: the copper venting on the
 * cap and the cuirass, and the jets at the goggles, the coat and the boots.  Positions are
 * given in the model's own pixels and turned with the body.
 */
public final class SteamVents {

    /**
     * Converts model pixels to blocks: 24 pixels × K ≈ 1.41 blocks.
     */
    private static final double K = 0.05859375;

    private SteamVents() {}

    @SubscribeEvent
    public static void onTick(ClientTickEvent.Post event) {
        Minecraft mc = Minecraft.getInstance();
        ClientLevel level = mc.level;
        // Nothing to do before a level is joined or while paused.
        if (level == null || mc.player == null || mc.isPaused()) return;
        for (Player p : level.players()) {
            if (p.isSpectator() || p.isInvisible()) continue;
            // Compared squared to avoid a square root: 40² = 1600.
            if (p.distanceToSqr(mc.player) > 1600.0) continue; // forty blocks
            vents(level, p);
        }
    }

    private static boolean wears(Player p, EquipmentSlot slot, String id) {
        // The id must be a key of QItems.STEAM, otherwise the lookup yields null and this throws.
        return p.getItemBySlot(slot).is(QItems.STEAM.get(id).get());
    }

    private static void vents(ClientLevel level, Player p) {
        RandomSource r = level.random;
        boolean run = p.isSprinting();
        // Squared horizontal speed, so the threshold is about 0.063 blocks per tick.
        boolean move = p.getDeltaMovement().horizontalDistanceSqr() > 0.004;

        // copper cap pressure vents on the crown
        if (wears(p, EquipmentSlot.HEAD, "copper_cap") && r.nextDouble() < (run ? 0.35 : 0.06)) {
            emit(level, p, ParticleTypes.SMOKE, 0, -13.4, 0);
        }
        // copper cuirass pressure vents, one side at a time
        if (wears(p, EquipmentSlot.CHEST, "copper_cuirass") && r.nextDouble() < (run ? 0.45 : 0.08)) {
            double side = r.nextBoolean() ? -3.0 : 3.0;
            emit(level, p, ParticleTypes.SMOKE, side, -3, 3.3);
        }
        // goggle cooling jets on the brim edges
        if (wears(p, EquipmentSlot.HEAD, "clockbrass_goggles") && r.nextDouble() < (run ? 0.4 : 0.1)) {
            emit(level, p, ParticleTypes.CLOUD, r.nextBoolean() ? -2.4 : 2.4, -12.8, 0);
        }
        // jets from the coat
        if (wears(p, EquipmentSlot.CHEST, "clockbrass_coat") && r.nextDouble() < (run ? 0.4 : 0.09)) {
            emit(level, p, ParticleTypes.CLOUD, 0, -2.4, 3.9);
        }
        // pressure flushes at the boot soles while moving
        if (wears(p, EquipmentSlot.FEET, "clockbrass_boots") && move && r.nextDouble() < (run ? 0.7 : 0.25)) {
            // yModel 23 sits 1 pixel above the feet, about 0.06 blocks.
            emit(level, p, ParticleTypes.CLOUD, r.nextBoolean() ? -1.9 : 1.9, 23, 3.8);
        }
    }

    /**
     * Emits one particle at a model-pixel offset from the player (y counted down from the
     * model origin, x and z turned with the body), drifting slowly upward.
     */
    private static void emit(ClientLevel level, Player p, ParticleOptions type,
                             double x, double yModel, double z) {
        // Body yaw, not head yaw, so the vents stay fixed to the torso when the head turns.
        double yaw = Math.toRadians(p.yBodyRot);
        // player-local offset rotated into the world
        double lx = Math.cos(yaw), lz = Math.sin(yaw);   // local +x
        // At yaw 0, local +x maps to world +x and local +z to world -z; the two vectors are
        // perpendicular unit vectors.
        double bx = Math.sin(yaw), bz = -Math.cos(yaw);  // local +z
        double wx = p.getX() + (lx * x + bx * z) * K;
        double wz = p.getZ() + (lz * x + bz * z) * K;
        // The model origin is 24 pixels above the feet with y pointing down: the cap's -13.4
        // becomes (24 + 13.4) × K ≈ 2.19 blocks. Crouching lowers it by 0.2.
        double wy = p.getY() + (24 - yModel) * K - (p.isCrouching() ? 0.2 : 0.0);

        RandomSource r = level.random;
        // Drifts 0.01 per tick along local +z with a little noise, and rises 0.035 to 0.065 per
        // tick.
        level.addParticle(type, wx, wy, wz,
                bx * 0.01 + r.nextGaussian() * 0.004,
                0.035 + r.nextDouble() * 0.03,
                bz * 0.01 + r.nextGaussian() * 0.004);
    }
}

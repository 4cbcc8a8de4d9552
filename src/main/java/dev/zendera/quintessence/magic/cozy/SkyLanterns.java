package dev.zendera.quintessence.magic.cozy;

import dev.zendera.quintessence.core.QConfig;
import dev.zendera.quintessence.magic.path.PathCommands;
import dev.zendera.quintessence.magic.pocket.Pockets;
import dev.zendera.quintessence.registry.QEntities;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;

/// Sky lanterns: released under per-player and per-area caps, with a lifetime
/// rolled within configured bounds and a small wish in the right places.
public final class SkyLanterns {

    public enum Result { OK, OFF, TOO_MANY_OF_YOURS, TOO_MANY_HERE }

    private SkyLanterns() { }

    /// The rolled lifetime in ticks for a fixed draw in 0..1.
    public static int lifetime(double roll) {
        // The first config value is the minimum seconds and the second the maximum. Missing values
        // fall back to 120 and 300.
        List<Double> seconds = QConfig.doubles(QConfig.SKY_LANTERN_SECONDS);
        double lo = seconds.size() > 0 ? seconds.get(0) : 120;
        double hi = seconds.size() > 1 ? seconds.get(1) : 300;
        // An inverted range collapses to the minimum.
        if (hi < lo) hi = lo;
        // Example: 120..300 with roll 0.5 gives 210 s, which is 4200 ticks. Out-of-range rolls are
        // clamped.
        return (int) Math.round((lo + (hi - lo) * Math.max(0, Math.min(1, roll))) * 20);
    }

    /// The live sky lanterns this player owns, anywhere in the level.
    public static List<SkyLanternEntity> of(ServerLevel level, UUID owner) {
        List<SkyLanternEntity> out = new ArrayList<>();
        // Searches the whole level, not just near the player.
        for (SkyLanternEntity e : level.getEntities(QEntities.SKY_LANTERN.get(), x -> owner.equals(x.owner()))) {
            out.add(e);
        }
        return out;
    }

    /// Release one: caps first, then the entity, a sound, and maybe a wish.
    public static Result release(ServerLevel level, ServerPlayer player, int colour) {
        if (!QConfig.get(QConfig.SKY_LANTERNS)) return Result.OFF;
        // The per-player cap counts only this level's lanterns.
        if (of(level, player.getUUID()).size() >= QConfig.get(QConfig.SKY_LANTERNS_PER_PLAYER)) {
            return Result.TOO_MANY_OF_YOURS;
        }
        // A 97-block cube around the player's block; it counts every owner's lanterns.
        AABB area = new AABB(player.blockPosition()).inflate(48);
        if (level.getEntitiesOfClass(SkyLanternEntity.class, area).size()
                >= QConfig.get(QConfig.SKY_LANTERNS_PER_AREA)) {
            return Result.TOO_MANY_HERE;
        }
        SkyLanternEntity lantern = SkyLanternEntity.create(level, colour,
                lifetime(level.random.nextDouble()), player.getUUID());
        // Spawns 0.8 blocks ahead of the eyes along the look and 0.3 lower.
        Vec3 at = player.getEyePosition().add(player.getLookAngle().scale(0.8));
        lantern.setPos(at.x, at.y - 0.3, at.z);
        level.addFreshEntity(lantern);
        level.playSound(null, player.blockPosition(), SoundEvents.AMETHYST_BLOCK_RESONATE,
                SoundSource.PLAYERS, 0.5f, 1.3f);

        // A wish only decorates a release that already succeeded; it never changes the result.
        if (wishPlace(level, player)) {
            player.displayClientMessage(Component.translatable("quintessence.skylantern.wish"), true);
            level.sendParticles(ParticleTypes.END_ROD, at.x, at.y, at.z, 10, 0.3, 0.3, 0.3, 0.02);
        }
        return Result.OK;
    }

    /// Where a wish is granted: anywhere in the pocket dimension, or at the
    /// well-spring at night.
    public static boolean wishPlace(ServerLevel level, ServerPlayer player) {
        if (level.dimension().location().equals(Pockets.DIMENSION)) return true;
        return level.isNight() && PathCommands.atWellspring(player);
    }

    /// Discard all of an owner's lanterns in the level. Returns how many went.
    public static int discardOf(ServerLevel level, UUID owner) {
        List<SkyLanternEntity> mine = of(level, owner);
        for (SkyLanternEntity e : mine) e.discard();
        return mine.size();
    }

    /// An owner's lanterns are discarded when they log out or leave the dimension.
    @SubscribeEvent
    public static void onLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        if (event.getEntity() instanceof ServerPlayer p) {
            // Only the level the player is in at logout is cleared.
            discardOf(p.serverLevel(), p.getUUID());
        }
    }

    @SubscribeEvent
    public static void onDimensionChange(PlayerEvent.PlayerChangedDimensionEvent event) {
        if (event.getEntity() instanceof ServerPlayer p) {
            ServerLevel fromLevel = p.server.getLevel(event.getFrom());
            // The level left may no longer be loaded; then there is nothing to clear.
            if (fromLevel != null) discardOf(fromLevel, p.getUUID());
        }
    }
}

/*
 * Strikes the hour by keeping a queue of game-time timestamps in STRIKES, one per strike. Each
 * unpaused tick first plays and removes every queued timestamp that has come due, then checks
 * whether the day time sits on an hour and records that hour in lastHour, so each hour is handled
 * once. Only after that do the config, combat, sleep and clock-range checks run; if they pass, the
 * hour's strikes are queued. onLogout empties both pieces of state so nothing carries over into
 * the next world.
 */
package dev.zendera.quintessence.client.cozy;

import dev.zendera.quintessence.core.QClientConfig;
import dev.zendera.quintessence.magic.cozy.ClockTime;
import dev.zendera.quintessence.magic.pocket.Pockets;
import dev.zendera.quintessence.registry.QCozy;
import dev.zendera.quintessence.registry.QSounds;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.core.BlockPos;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;

/**
 * The Mana Clock strikes the hour: when a new hour begins in the overworld or the pocket and a
 * clock is within range, it queues one low note per strike, STRIKE_GAP ticks apart. It stays
 * silent when the clock or cozy option is off, during combat, while the player sleeps, or when
 * another player nearby is asleep. Paused games hear no hours.
 */
public final class ClockChimes {
    public static final int RANGE = 8;
    public static final int STRIKE_GAP = 10;
    /**
     * Last hour number handled; MIN_VALUE means none yet, so the first on-the-hour tick always
     * counts as new.
     */
    private static long lastHour = Long.MIN_VALUE;
    private static final List<Long> STRIKES = new ArrayList<>();

    private ClockChimes() {
    }

    @SubscribeEvent
    public static void onTick(ClientTickEvent.Post event) {
        Minecraft mc = Minecraft.getInstance();
        ClientLevel level = mc.level;
        // Returning while paused leaves queued strikes waiting; they play once ticks resume.
        if (level == null || mc.player == null || mc.isPaused()) {
            return;
        }
        long now = level.getGameTime();
        // Play every queued strike whose time has come.
        var round = STRIKES.iterator();
        while (round.hasNext()) {
            if (round.next() > now) {
                continue;
            }
            // Removed even when the volume is zero, so a muted strike is dropped rather than
            // delayed.
            round.remove();
            int percent = QClientConfig.get(QClientConfig.COZY_VOLUME);
            if (percent > 0) {
                // Volume is the config percent times 0.9, capped at 1, so 50 percent gives 0.45;
                // the 0.5 pitch makes it the low note.
                mc.getSoundManager().play(new SimpleSoundInstance(
                        QSounds.COZY_NOTES.get(0).get().getLocation(), SoundSource.AMBIENT,
                        Math.min(1f, percent / 100f * 0.9f), 0.5f, RandomSource.create(),
                        false, 0, SoundInstance.Attenuation.NONE, 0, 0, 0, true));
            }
        }
        long day = level.getDayTime();
        if (!ClockTime.onTheHour(day)
                || (level.dimension() != Level.OVERWORLD && !level.dimension().location().equals(Pockets.DIMENSION))) {
            return;
        }
        // Day time keeps counting across days, so 30000 gives hour 30 rather than 6, which keeps
        // each day's hours distinct.
        long hour = Math.floorDiv(day, 1000L);
        if (hour == lastHour) {
            return;
        }
        // Recorded before the config, combat and proximity checks, so an hour they suppress is not
        // retried later in that hour.
        lastHour = hour;
        if (!QClientConfig.get(QClientConfig.COZY_CLOCK) || !QClientConfig.get(QClientConfig.COZY)
                || CozyAmbience.fighting(now) || mc.player.isSleeping()) {
            return;
        }
        BlockPos here = mc.player.blockPosition();
        if (!clockNear(level, here) || someoneSleepsNear(level, mc.player)) {
            return;
        }
        int strikes = ClockTime.strikes(ClockTime.hour(day));
        for (int i = 0; i < strikes; i++) {
            // With three strikes at game time 5000 the queue gets 5000, 5010 and 5020; the first
            // plays on the next tick because the queue was drained before this loop.
            STRIKES.add(now + i * (long) STRIKE_GAP);
        }
    }

    private static boolean clockNear(ClientLevel level, BlockPos centre) {
        var clock = QCozy.BLOCKS.get("mana_clock").get();
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        for (int dx = -RANGE; dx <= RANGE; dx++) {
            for (int dz = -RANGE; dz <= RANGE; dz++) {
                // The search box spans 17 by 17 blocks horizontally but only 9 vertically, ending
                // at the first clock found.
                for (int dy = -4; dy <= 4; dy++) {
                    if (level.getBlockState(pos.set(centre.getX() + dx, centre.getY() + dy, centre.getZ() + dz)).is(clock)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    // Whether any player within eight blocks is in bed.
    private static boolean someoneSleepsNear(ClientLevel level, Player self) {
        for (Player other : level.getEntitiesOfClass(Player.class, new AABB(self.blockPosition()).inflate(8))) {
            if (other.isSleeping()) {
                return true;
            }
        }
        return false;
    }

    @SubscribeEvent
    public static void onLogout(ClientPlayerNetworkEvent.LoggingOut event) {
        // Clearing here stops strikes timed against one world's clock from playing in another.
        STRIKES.clear();
        lastHour = Long.MIN_VALUE;
    }
}

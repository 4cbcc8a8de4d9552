package dev.zendera.quintessence.magic.weather;

import dev.zendera.quintessence.api.FxKind;
import dev.zendera.quintessence.core.QConfig;
import dev.zendera.quintessence.core.Quintessence;
import dev.zendera.quintessence.network.Fx;
import dev.zendera.quintessence.registry.QItems;
import dev.zendera.quintessence.registry.QSounds;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.ExperienceOrb;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.event.entity.EntityJoinLevelEvent;

/**
 * Per-tick work of the active phenomena: the aurora's regeneration, experience
 * and falling stars, the blood moon's warning and mob boost, and the ley surge's
 * dust and on-line tracking. Drop rewards live in {@link Rewards}.
 */
public final class Phenomena {
    private static final ResourceLocation BLOOD = Quintessence.id("blood_moon");
    /**
     * Start ticks of blood moons already announced, so each scheduled moon is warned of once;
     * entries leave only through clear().
     */
    private static final Set<Long> WARNED = new HashSet<>();
    /** Who is standing on a ley line, so it is announced once, not addressed every beat. */
    private static final Set<UUID> ON_LINE = new HashSet<>();
    /**
     * Game tick at or after which the next star may fall; 0 after clear(), so the first aurora
     * beat rolls a star at once.
     */
    private static long nextStar;

    private Phenomena() {}

    static void clear() {
        WARNED.clear();
        ON_LINE.clear();
        // A later aurora rolls its first star on its first beat.
        nextStar = 0;
    }

    /** Removes a player from the ley line set. */
    static void forget(UUID player) {
        ON_LINE.remove(player);
    }

    /** One server tick of phenomenon work: aurora, ley surge and the blood moon warning. */
    static void tick(ServerLevel level, WeatherState state, long now) {
        var active = state.get(Phenomenon.AURORA);
        if (active != null) aurora(level, active.intensity(now), now);

        var surge = state.get(Phenomenon.LEY_SURGE);
        // Below 0.3 intensity the set is emptied, so a later strong surge announces every player
        // again.
        if (surge == null || surge.intensity(now) < 0.3f) {
            ON_LINE.clear(); // no strong surge: nobody stands on a line
        } else if (now % 20 == 0) {
            leySurge(level, now);
        }

        // Checked every 100 ticks, so a warning lands on the first such beat inside the warning
        // window.
        if (now % 100 == 0) warnBloodMoon(level, state, now);
    }

    // === Aurora: the regen curtain, and stars by night ===

    private static void aurora(ServerLevel level, float intensity, long now) {
        if (intensity < 0.2f) return;

        // Every 40 ticks a 60-tick regeneration is reapplied, so the effect never lapses between
        // beats while exposed.
        if (now % 40 == 0) {
            for (var p : level.players()) {
                if (p.isSpectator() || !Shelter.exposed(p)) continue;
                if (QConfig.get(QConfig.AURORA_REGEN)) {
                    p.addEffect(new MobEffectInstance(MobEffects.REGENERATION, 60, 0, true, false, true));
                }
                int xp = QConfig.get(QConfig.AURORA_XP);
                // 200 is a multiple of 40, so this fires every 200 ticks; e.g. xp 10 at intensity
                // 0.45 gives round(4.5) = 5, never below 1.
                if (now % 200 == 0 && xp > 0) {
                    level.addFreshEntity(new ExperienceOrb(level, p.getX(), p.getY() + 0.5, p.getZ(),
                            Math.max(1, Math.round(xp * intensity))));
                }
            }
        }

        if (now >= nextStar) {
            var exposed = level.players().stream()
                    .filter(p -> !p.isSpectator() && Shelter.exposed(p))
                    .toList();
            var r = level.getRandom();
            int mean = QConfig.get(QConfig.STARFALL_INTERVAL) * 20;
            // Base gap lies in [mean/2, 3·mean/2) ticks, divided by intensity floored at 0.3. E.g.
            // interval 30 s: mean 600, base 300..899, at intensity 0.5 gap 600..1798. nextInt
            // needs a positive bound, so the interval must be at least 1.
            long gap = (long) ((mean / 2 + r.nextInt(mean)) / Math.max(0.3f, intensity));
            // The schedule advances even when nobody is exposed, so stars do not queue up.
            nextStar = now + gap;
            if (!exposed.isEmpty()) {
                var p = exposed.get(r.nextInt(exposed.size()));
                double angle = r.nextDouble() * Math.PI * 2;
                // The star lands 10 to 30 blocks out horizontally, on the top block ignoring
                // leaves.
                double dist = 10 + r.nextDouble() * 20;
                var ground = level.getHeightmapPos(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                        BlockPos.containing(p.getX() + Math.cos(angle) * dist, 0, p.getZ() + Math.sin(angle) * dist));
                fallingStar(level, Vec3.atBottomCenterOf(ground), now);
            }
        }
    }

    /** A falling star: a pillar of light, a sound, and the starfall loot on the ground. */
    public static void fallingStar(ServerLevel level, Vec3 at, long now) {
        var color = Phenomenon.AURORA.color();
        Fx.playFar(level, FxKind.PILLAR, at, color, 40, 160);
        Fx.play(level, FxKind.BURST, at.add(0, 0.5, 0), 0xFFFFFF, 1.5f);
        level.playSound(null, BlockPos.containing(at), QSounds.STARFALL.get(), SoundSource.WEATHER,
                2.5f, 0.9f + level.random.nextFloat() * 0.2f);
        for (var item : Rewards.dropAt(level, "starfall", at, null)) Rewards.glow(item, now);
    }

    // === Blood moon: the warning, and the boost to spawning monsters ===

    public static void onJoin(EntityJoinLevelEvent event) {
        if (!(event.getLevel() instanceof ServerLevel level)) return;
        // Only fresh spawns count; mobs reloaded with their chunk are skipped.
        if (level.dimension() != Level.OVERWORLD || event.loadedFromDisk()) return;
        if (!(event.getEntity() instanceof Mob mob)) return;
        if (!(mob instanceof Enemy)) return;

        if (WeatherDirector.intensity(Phenomenon.BLOOD_MOON) < 0.3f) return;
        // hazard level 2 doubles the configured boost, hazard level 0 turns it off
        double boost = QConfig.get(QConfig.BLOOD_MOON_BOOST)
                * (QConfig.get(QConfig.WEATHER_HAZARD) == 2 ? 2 : 1);
        // Hazard 0 disables the boost whatever the configured value.
        if (boost <= 0 || QConfig.get(QConfig.WEATHER_HAZARD) == 0) return;

        for (var attribute : List.<Holder<Attribute>>of(Attributes.MAX_HEALTH, Attributes.ATTACK_DAMAGE)) {
            var inst = mob.getAttribute(attribute);
            // The fixed modifier id keeps a mob from being boosted twice.
            if (inst != null && inst.getModifier(BLOOD) == null) {
                // ADD_MULTIPLIED_BASE adds boost × base: boost 0.5 gives +50% health and damage,
                // 1.0 at hazard 2.
                inst.addPermanentModifier(new AttributeModifier(BLOOD, boost,
                        AttributeModifier.Operation.ADD_MULTIPLIED_BASE));
            }
        }
        // Without this the mob keeps its pre-boost health under the raised maximum.
        mob.setHealth(mob.getMaxHealth());
    }

    private static void warnBloodMoon(ServerLevel level, WeatherState state, long now) {
        long warning = QConfig.get(QConfig.BLOOD_MOON_WARNING) * 20L;
        for (var s : state.queue) {
            if (s.type() != Phenomenon.BLOOD_MOON) continue;
            // Warns only while now is in [start − warning, start); e.g. 60 s gives 1200 ticks.
            if (s.start() - now > warning || s.start() <= now) continue;
            if (!WARNED.add(s.start())) continue; // already warned of this one
            for (var p : level.players()) {
                p.sendSystemMessage(Component.translatable("quintessence.weather.blood_moon_warning")
                        .withStyle(ChatFormatting.DARK_RED));
                p.playNotifySound(QSounds.BLOOD_MOON_TOLL.get(), SoundSource.WEATHER, 1f, 1f);
            }
        }
    }

    // === Ley surge: dust in the open, and a chime when the pattern finds you ===

    private static void leySurge(ServerLevel level, long now) {
        var lines = LeyLines.of(WeatherDirector.leySeed(level));
        double width = QConfig.get(QConfig.LEY_WIDTH);
        int every = QConfig.get(QConfig.LEY_DUST_INTERVAL);
        for (var p : level.players()) {
            // Spectators and sheltered players count as off the line.
            boolean on = !p.isSpectator() && Shelter.exposed(p)
                    && lines.distance(p.getX(), p.getZ()) <= width;
            if (!on) {
                ON_LINE.remove(p.getUUID());
                continue;
            }
            // Chance 1 in every per second on the line; 0 or less disables dust.
            if (every > 0 && level.random.nextInt(every) == 0) {
                var dust = new ItemEntity(level, p.getX(), p.getY() + 0.2, p.getZ(),
                        QItems.LEY_DUST.get().getDefaultInstance());
                level.addFreshEntity(dust);
                Rewards.glow(dust, now); // ley dust glows like other weather rewards
            }
            // add() is true only on the first beat on the line, so the announcement plays once per
            // stay.
            if (ON_LINE.add(p.getUUID())) {
                p.displayClientMessage(Component.translatable("quintessence.weather.on_line")
                        .withStyle(ChatFormatting.LIGHT_PURPLE), true);
                p.playNotifySound(QSounds.LEY_CHIME.get(), SoundSource.WEATHER, 0.7f, 1f);
                Fx.play(level, FxKind.RING, p.position().add(0, 0.1, 0), Phenomenon.LEY_SURGE.color(), 1.5f);
            }
        }
    }

    /** True if the player is standing on a ley line right now. */
    public static boolean onLine(ServerPlayer player) {
        return ON_LINE.contains(player.getUUID());
    }

    /** Forget or seed a player's ley state. */
    public static void setOnLine(ServerPlayer player, boolean on) {
        if (on) ON_LINE.add(player.getUUID());
        else ON_LINE.remove(player.getUUID());
    }
}

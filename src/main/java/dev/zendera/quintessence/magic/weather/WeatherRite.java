package dev.zendera.quintessence.magic.weather;

import dev.zendera.quintessence.api.FxKind;
import dev.zendera.quintessence.core.QConfig;
import dev.zendera.quintessence.magic.hex.Hexes;
import dev.zendera.quintessence.magic.spells.Casting;
import dev.zendera.quintessence.magic.spells.SpellForms;
import dev.zendera.quintessence.network.Fx;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public final class WeatherRite {
    /** Game time of the last phenomenon the rite called; meters the rite's gap. */
    private static long lastCall = Long.MIN_VALUE / 2;
    /**
     * No real start time equals this value, so called() stays false until the rite calls a sky.
     */
    private static long calledStart = Long.MIN_VALUE;

    private WeatherRite() {}

    /** Did the rite call the sky that began on {@code start}? */
    public static boolean called(long start) {
        return start == calledStart;
    }

    /** Between worlds: no stale moment carries over. */
    public static void reset() {
        // Half of Long.MIN_VALUE, so that now - lastCall cannot overflow and the rite's gap check
        // passes on the first call after a reset.
        lastCall = Long.MIN_VALUE / 2;
        calledStart = Long.MIN_VALUE;
    }

    /** Resolve the decision against the live world (running sky, vanilla weather,
     *  daylight, gaps) through the pure [WeatherRiteRule]. */
    private static WeatherRiteRule.Decision decide(ServerPlayer p, ServerLevel level, String element) {
        var state = WeatherState.get(level.getServer());
        long now = level.getGameTime();
        // A phenomenon of ours that is still running and not closing.
        boolean running = state.active != null && !state.active.closing(now);
        // Vanilla rain or thunder is active.
        boolean vanilla = level.getLevelData().isRaining() || level.getLevelData().isThundering();
        // A minute is 1200 game ticks (20 per second), so a 10-minute gap is 12000 ticks.
        long gap = QConfig.get(QConfig.WEATHER_RITE_GAP_MINUTES) * 1200L;
        return WeatherRiteRule.decide(element, running, vanilla, WeatherDirector.daylight(level),
                now - lastCall >= gap,
                id -> {
                    var ph = Phenomenon.byId(id);
                    // Enabled, and clear of this phenomenon's own gap.
                    return ph != null && WeatherDirector.enabled().contains(ph)
                            && state.gapAllows(ph, now, WeatherDirector.gaps().getOrDefault(ph, 0L));
                });
    }

    /** Can the rite happen now? Only under open overworld sky, for an unhexed
     *  caster, and only if the decision is not a refusal. */
    public static Casting.Failure check(SpellForms.Context c) {
        var p = c.caster();
        // When the rite is off, it reports UNKNOWN_FORM, as if the spell form did not exist.
        if (!QConfig.get(QConfig.WEATHER_RITE_ENABLED) || !WeatherDirector.on()) return Casting.Failure.UNKNOWN_FORM;
        if (Hexes.weighed(p)) return Casting.Failure.HEXED;
        var level = p.serverLevel();
        // Checks the sky from the block above the caster.
        if (level.dimension() != Level.OVERWORLD || !level.canSeeSky(p.blockPosition().above()))
            return Casting.Failure.WEATHER;
        return decide(p, level, c.spell().element().getPath()).action()
                == WeatherRiteRule.Action.REFUSE ? Casting.Failure.WEATHER : Casting.Failure.NONE;
    }

    /** The rite struck: runs it for the configured minutes scaled by the duration rune. */
    public static void cast(SpellForms.Context c) {
        var p = c.caster();
        // Ticks are minutes times 1200, times the duration rune, rounded. For example, 5 minutes
        // with a duration of 1.5 gives 9000 ticks.
        run(p, p.serverLevel(), c.spell().element().getPath(),
                Math.round(QConfig.get(QConfig.WEATHER_RITE_MINUTES) * 1200L * c.spell().runes().duration()),
                c.spell().color());
    }

    /** Acts on the decision: stills the sky or calls the element's phenomenon.
     *  Returns "still", the called phenomenon's id, or "" when refused. */
    public static String run(ServerPlayer p, ServerLevel level, String element, long ticks, int color) {
        var state = WeatherState.get(level.getServer());
        long now = level.getGameTime();
        // The decision is made again here, because the world may have changed since check() ran.
        var decision = decide(p, level, element);
        Vec3 at = p.position();
        switch (decision.action()) {
            case STILL -> {
                // End our phenomenon and clear any vanilla rain or thunder.
                WeatherDirector.end(level, state, now);
                if (level.getLevelData().isRaining() || level.getLevelData().isThundering())
                    level.setWeatherParameters(12_000, 0, false, false);
                Fx.play(level, FxKind.RING, at.add(0, 0.1, 0), color, 2.0F);
                Fx.play(level, FxKind.BURST, at.add(0, 2.5, 0), color, 1.5F);
                level.playSound(null, at.x, at.y, at.z, SoundEvents.AMETHYST_BLOCK_CHIME,
                        SoundSource.PLAYERS, 1.5F, 0.6F);
                return "still";
            }
            case CALL -> {
                var ph = Phenomenon.byId(decision.phenomenon());
                // The rite's own gap is measured from this call, whichever phenomenon is called.
                lastCall = now;
                if (ph == Phenomenon.MAGIC_STORM) {
                    // The storm is carried by vanilla thunder weather, at least one minute long.
                    int span = (int) Math.min(Integer.MAX_VALUE, Math.max(1200L, ticks));
                    level.setWeatherParameters(0, span, true, true);
                    state.wasRaining = true;
                    state.wasStorm = true;
                    WeatherDirector.start(level, state, ph, now, -1L);
                } else {
                    var pdef = PhenomenonDefs.get(ph);
                    state.markStart(ph, now);
                    // Ends after the longer of the requested ticks and the phenomenon's minimum.
                    // With a minimum of 2400 and 1200 ticks asked, it ends at now + 2400.
                    WeatherDirector.start(level, state, ph, now,
                            now + Math.max(pdef.minDuration(), ticks));
                }
                // Marks this sky as called by the rite, so called(now) is true for it until
                // another call or a reset.
                calledStart = now;
                Fx.play(level, FxKind.RING, at.add(0, 0.1, 0), color, 2.5F);
                Fx.play(level, FxKind.SHOCKWAVE, at.add(0, 0.5, 0), color, 2.0F);
                level.playSound(null, at.x, at.y, at.z, SoundEvents.BEACON_ACTIVATE,
                        SoundSource.PLAYERS, 1.5F, 0.5F);
                return ph.id();
            }
            // A refusal changes nothing in the world and returns the empty id.
            default -> {
                return "";
            }
        }
    }
}

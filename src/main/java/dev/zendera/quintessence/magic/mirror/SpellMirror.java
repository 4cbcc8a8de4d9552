package dev.zendera.quintessence.magic.mirror;

import dev.zendera.quintessence.api.FxKind;
import dev.zendera.quintessence.core.Allies;
import dev.zendera.quintessence.core.Perf;
import dev.zendera.quintessence.core.QConfig;
import dev.zendera.quintessence.magic.hex.Hexes;
import dev.zendera.quintessence.magic.spells.Casting;
import dev.zendera.quintessence.magic.spells.CompiledSpell;
import dev.zendera.quintessence.magic.spells.SpellForms;
import dev.zendera.quintessence.magic.spells.SpellHits;
import dev.zendera.quintessence.network.Fx;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

/**
 * The spell mirror. While active, the first harmful spell from a non-allied caster is reflected back at that
 * caster with a configurable share of its damage, and the mirror breaks.
 */
public final class SpellMirror {

    /** wielder → game-time tick when the mirror fades. */
    private static final Map<UUID, Long> ACTIVE = new HashMap<>();
    /** Set while a reflection is in progress so a reflected spell cannot be reflected again. */
    private static boolean reflecting;

    private SpellMirror() {}

    public static boolean active(UUID wielder, long now) {
        Long until = ACTIVE.get(wielder);
        return until != null && until > now;
    }

    public static void clear() {
        ACTIVE.clear();
    }

    /** Removes the mirror of one wielder. */
    public static void end(UUID wielder) {
        ACTIVE.remove(wielder);
    }

    public static Casting.Failure check(SpellForms.Context c) {
        // While disabled, the mirror reports as an unknown form rather than a failed cast.
        if (!QConfig.get(QConfig.MIRROR_ENABLED)) return Casting.Failure.UNKNOWN_FORM;
        return Hexes.weighed(c.caster()) ? Casting.Failure.HEXED : Casting.Failure.NONE;
    }

    public static void cast(SpellForms.Context c) {
        ServerPlayer p = c.caster();
        // Seconds become ticks at 20 per second, scaled by the rune duration. For example, 8
        // seconds at duration 1.5 gives 240 ticks.
        long ticks = Math.round(QConfig.get(QConfig.MIRROR_SECONDS) * 20L * c.spell().runes().duration());
        raise(p, ticks, c.spell().color());
    }

    /** Raise the mirror directly for a duration in ticks, bypassing the cast checks. */
    public static void raise(ServerPlayer p, long ticks, int color) {
        ServerLevel level = p.serverLevel();
        // The expiry tick is exclusive in active(), so ticks of 0 would expire at once. The
        // minimum of 1 keeps the mirror up for at least the current tick.
        ACTIVE.put(p.getUUID(), level.getGameTime() + Math.max(1, ticks));
        Fx.play(level, FxKind.RING, p.position().add(0, 0.1, 0), color, 1.4f);
        Fx.play(level, FxKind.BURST, p.position().add(0, 1.0, 0), 0xE8F4FF, 0.9f);
        level.playSound(null, p.getX(), p.getY(), p.getZ(), SoundEvents.AMETHYST_BLOCK_RESONATE, SoundSource.PLAYERS,
                1.0f, 1.6f);
    }

    // --- reflection ----------------------------------------------------------

    public static boolean catches(CompiledSpell spell, LivingEntity caster, Entity direct,
            LivingEntity target, float base, Vec3 at) {
        // The reflecting flag stops recursion, since the reflected hit calls back into this
        // method. Self-hits and friendly spells are never reflected.
        if (reflecting || caster == null || caster == target || spell.friendly()) return false;
        if (!(target instanceof ServerPlayer holder)) return false;
        if (!(holder.level() instanceof ServerLevel level) || !active(holder.getUUID(), level.getGameTime())) {
            return false;
        }
        if (Allies.allied(holder, caster)) return false; // allies are not reflected
        // The mirror is removed before the reflected hit, so that hit finds no mirror even once
        // the flag is cleared.
        ACTIVE.remove(holder.getUUID()); // the mirror breaks on one reflection
        reflecting = true;
        try {
            // For example, base 10 with MIRROR_RETURN 0.5 sends 5 back.
            float back = (float) (base * QConfig.get(QConfig.MIRROR_RETURN));
            Vec3 mid = holder.position().add(0, holder.getBbHeight() * 0.5, 0);
            Fx.play(level, FxKind.BURST, mid, 0xE8F4FF, 1.1f);
            Fx.beam(level, mid, caster.position().add(0, caster.getBbHeight() * 0.5, 0), spell.color(), 0.8f);
            level.playSound(null, holder.getX(), holder.getY(), holder.getZ(),
                    SoundEvents.AMETHYST_CLUSTER_BREAK, SoundSource.PLAYERS, 1f, 1.8f);
            // Send the spell back at the caster's midpoint with the returned damage.
            SpellHits.hit(spell, holder, holder, caster, back, caster.position().add(0, caster.getBbHeight() * 0.5, 0));
        } finally {
            // Cleared in finally so an exception from the reflected hit cannot leave every later
            // reflection disabled.
            reflecting = false;
        }
        // True tells the caller to drop the original damage to the holder.
        return true; // consume the damage
    }

    // --- upkeep --------------------------------------------------------------

    /** Drops expired mirrors and those of dead or offline wielders, and shows a ring on active wielders every
     *  10 ticks. */
    private static final int PERF_ONTICK = Perf.section("SpellMirror.onTick");

    @SubscribeEvent
    public static void onTick(ServerTickEvent.Post event) {
        long perfStart = Perf.start();
        try {
            // Returning here still stops the perf timer through the finally block.
            if (ACTIVE.isEmpty()) return;
            MinecraftServer server = event.getServer();
            ACTIVE.entrySet().removeIf(e -> {
                ServerPlayer online = server.getPlayerList().getPlayer(e.getKey());
                // Registered fake players are never expired here. active() still rejects them once
                // their tick has passed.
                if (online == null) return !FAKE.containsKey(e.getKey()); // offline (real) → flush; test fake survives
                return !online.isAlive() || e.getValue() <= online.level().getGameTime();
            });
            // Periodic ring around each active wielder.
            for (var e : ACTIVE.entrySet()) {
                ServerPlayer p = server.getPlayerList().getPlayer(e.getKey());
                // The ring is keyed to each player's own tickCount, not the server tick. Wielders
                // missing from the player list get no ring.
                if (p != null && p.tickCount % 10 == 0) {
                    Fx.play(p.serverLevel(), FxKind.RING, p.position().add(0, 0.9, 0), 0xE8F4FF, 0.9f);
                }
            }
        } finally {
            Perf.stop(PERF_ONTICK, perfStart);
        }
    }

    /** Test seam: treat this fake player as online. */
    private static final Map<UUID, ServerPlayer> FAKE = new HashMap<>();

    public static void registerForTests(ServerPlayer p) {
        FAKE.put(p.getUUID(), p);
    }

    /** Restart hygiene: the mirror timers are static state that must not ride into the next game. */
    @SubscribeEvent
    public static void onStopped(ServerStoppedEvent event) {
        ACTIVE.clear();
        FAKE.clear();
    }
}

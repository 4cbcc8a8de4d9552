/*
 * Runs a server-side judgement per caster uuid. check gates the cast on config, hex, an existing
 * run, a mana share and free sky. begin then records a State in RUNNING, turns off gravity, zeroes
 * walking and jumping, and syncs nearby clients. Each server tick, onTick finds every caster and
 * drops runs whose player is gone, dead or in another dimension; otherwise step lifts the caster
 * through ASCENT, holds them through REVEAL and BARRAGE, drains mana and hands ticks to Barrage.
 * finish undoes gravity, the lock and resistance and tells clients the run ended, and while a
 * caster is in RUNNING the listeners below cancel their item use, block clicks, entity
 * interactions, attacks and casts.
 */
package dev.zendera.quintessence.magic.ultimate;

import dev.zendera.quintessence.api.FxKind;
import dev.zendera.quintessence.api.event.SpellCastEvent;
import dev.zendera.quintessence.core.Perf;
import dev.zendera.quintessence.core.QConfig;
import dev.zendera.quintessence.core.Quintessence;
import dev.zendera.quintessence.magic.ManaCost;
import dev.zendera.quintessence.magic.ManaPool;
import dev.zendera.quintessence.magic.hex.Hexes;
import dev.zendera.quintessence.magic.spells.Casting;
import dev.zendera.quintessence.magic.spells.FailureDetail;
import dev.zendera.quintessence.magic.spells.SpellForms;
import dev.zendera.quintessence.network.Fx;
import dev.zendera.quintessence.network.UltimatePayloads;
import dev.zendera.quintessence.registry.QAttachments;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.Holder;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.player.AttackEntityEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * The judgement lifecycle: ascent, the reveal, then the barrage. The server
 * drives the caster's movement and position, and cancels the caster's
 * interactions, attacks and other casts while a judgement runs.
 */
public final class Judgement {
    private Judgement() {}

    /**
     * Phases run in declaration order, and the ordinal is the phase number sent in each Sync;
     * finish sends -1 to mean the run is over.
     */
    public enum Phase { ASCENT, REVEAL, BARRAGE }

    /** A running judgement, kept on the server only. */
    static final class State {
        final UUID caster;
        final ResourceKey<Level> dimension;
        /**
         * The caster's Y at begin; every target height is base plus an offset, so the climb is
         * measured from where the cast started.
         */
        final double base;
        /**
         * Height to climb above base, fixed by begin from config and the free sky.
         */
        final double top;
        /**
         * x and z are the fixed column the caster is pinned to, and the point every ring, pillar
         * and sync is centred on.
         */
        final double x;
        final double z;
        /**
         * Restored by finish, so a caster who already had no gravity keeps it after the run.
         */
        final boolean hadNoGravity;
        Phase phase = Phase.ASCENT;
        /**
         * Game time the current phase began; reset at each phase change so every phase's timer
         * starts at zero.
         */
        long since;
        /**
         * Game time of begin, never changed, and sent with every sync so clients can place the
         * whole timeline.
         */
        final long started;
        /**
         * Number of whole metres already marked with a ring; step raises it one at a time, so a
         * fast tick that crosses several metres still marks each exactly once.
         */
        int metres;

        // sent along with every sync
        int color;
        float yaw;

        State(UUID caster, ResourceKey<Level> dimension, double base, double top, double x, double z,
              boolean hadNoGravity, long since) {
            this.caster = caster;
            this.dimension = dimension;
            this.base = base;
            this.top = top;
            this.x = x;
            this.z = z;
            this.hadNoGravity = hadNoGravity;
            this.since = since;
            this.started = since;
        }
    }

    /** Modifier ids that stop the caster from walking and jumping. */
    private static final ResourceLocation SLOW = Quintessence.id("judgement_slow");
    private static final ResourceLocation NOJUMP = Quintessence.id("judgement_nojump");

    /** Keyed by caster uuid. */
    private static final Map<UUID, State> RUNNING = new HashMap<>();

    /** Fake players in tests: they are not on the server's player list. */
    private static final Map<UUID, ServerPlayer> FAKES = new HashMap<>();

    /**
     * Radius in blocks for the sync and end packets; sync measures from the top of the climb,
     * finish from the caster's current position.
     */
    private static final double FAR = 192.0;

    /**
     * Players registered here are looked up without the player list, moved by setPos instead of
     * velocity, and never sent the Marks packet; finish removes them again.
     */
    public static void registerForTests(ServerPlayer p) {
        FAKES.put(p.getUUID(), p);
    }

    public static boolean holds(UUID caster) {
        return RUNNING.containsKey(caster);
    }

    /**
     * Returns null when the caster has no judgement running.
     */
    public static Phase phase(UUID caster) {
        State s = RUNNING.get(caster);
        return s == null ? null : s.phase;
    }

    public static int count() {
        return RUNNING.size();
    }

    /** Forgets every running judgement and every test player. */
    public static void clear() {
        RUNNING.clear();
        FAKES.clear();
    }

    /** Free sky above the caster, counted in blocks. */
    public static int freeSky(ServerPlayer p) {
        // Tests the caster's box moved up 1, 2, 3 blocks and so on, stopping at the first
        // collision or at 64; if offsets 1 to 4 are free and 5 collides, the result is 4.
        int free = 0;
        while (free < 64 && p.level().noCollision(p,
                p.getBoundingBox().move(0, free + 1, 0))) free++;
        return free;
    }

    // === the cast ===

    public static Casting.Failure check(SpellForms.Context c) {
        ServerPlayer p = c.caster();
        // With ultimates disabled in config, the form reports UNKNOWN_FORM before any other test
        // runs.
        if (!QConfig.get(QConfig.ULT_ENABLED)) return Casting.Failure.UNKNOWN_FORM;
        if (Hexes.weighed(p)) return Casting.Failure.HEXED;
        // A second cast while the caster's own judgement runs reports BUSY.
        if (RUNNING.containsKey(p.getUUID())) return Casting.Failure.BUSY;

        ManaPool mana = QAttachments.mana(p);
        // Creative players skip the mana test. The need is referencePool times ULT_MIN_SHARE, so a
        // pool of 200 with share 0.5 needs 100; the message shows the share as a rounded percent,
        // current mana truncated and the need rounded up.
        if (!p.getAbilities().instabuild
                && mana.mana() < UltimateMath.minMana(ManaCost.referencePool(p),
                        QConfig.get(QConfig.ULT_MIN_SHARE))) {
            FailureDetail.set(p.getUUID(), Component.translatable("quintessence.fail.ultimate_mana",
                    Math.round(QConfig.get(QConfig.ULT_MIN_SHARE) * 100),
                    (int) mana.mana(),
                    (int) Math.ceil(UltimateMath.minMana(ManaCost.referencePool(p),
                            QConfig.get(QConfig.ULT_MIN_SHARE)))));
            return Casting.Failure.NO_MANA;
        }

        // The same freeSky measure that begin uses for the climb height, compared against
        // ULT_MIN_SKY.
        int sky = freeSky(p);
        int need = QConfig.get(QConfig.ULT_MIN_SKY);
        if (sky < need) {
            FailureDetail.set(p.getUUID(), Component.translatable("quintessence.fail.ultimate_sky",
                    need, sky));
            return Casting.Failure.NO_PLACE;
        }

        return Casting.Failure.NONE;
    }

    public static void cast(SpellForms.Context c) {
        begin(c.caster(), c.spell().color());
    }

    /**
     * begin repeats none of check's tests; cast reaches it with the spell's colour.
     */
    public static void begin(ServerPlayer p, int color) {
        ServerLevel level = p.serverLevel();
        int sky = freeSky(p);
        // The climb is the lower of ULT_HEIGHT and two blocks short of the free sky, but at least
        // 2: with 10 free blocks and a height of 20 it is 8, and with 3 free blocks it is 2.
        double top = Math.min(QConfig.get(QConfig.ULT_HEIGHT), Math.max(2, sky - 2));

        // The State is built before setNoGravity runs, so hadNoGravity captures the value from
        // before the cast.
        RUNNING.put(p.getUUID(), new State(p.getUUID(), level.dimension(), p.getY(), top,
                p.getX(), p.getZ(), p.isNoGravity(), level.getGameTime()));

        // no gravity, no walking and no jumping while the server moves the caster
        p.setNoGravity(true);
        lock(p, true);

        // damage resistance for the duration
        p.addEffect(new MobEffectInstance(MobEffects.DAMAGE_RESISTANCE,
                (int) (20L * 600), 0, false, false, true));

        Fx.play(level, FxKind.CAST_CIRCLE, p.position().add(0, 0.05, 0), color, 1.6F);
        level.playSound(null, p.getX(), p.getY(), p.getZ(),
                SoundEvents.BEACON_ACTIVATE, SoundSource.PLAYERS, 1.2F, 0.7F);

        // the spell needs its own yaw and colour on the client
        State s = RUNNING.get(p.getUUID());
        s.color = color;
        s.yaw = p.getYRot();
        sync(level, s, s.phase.ordinal());
    }

    // === the wire ===

    static void sync(ServerLevel level, State s, int phase) {
        // Timing config travels with started, so clients can work out ascent and reveal progress
        // on their own.
        UltimatePayloads.Sync payload = new UltimatePayloads.Sync(s.caster, phase, s.started,
                QConfig.get(QConfig.ULT_ASCENT_TICKS), QConfig.get(QConfig.ULT_REVEAL_TICKS),
                s.base, s.top, s.x, s.z,
                QConfig.get(QConfig.ULT_CIRCLES), s.color, s.yaw);
        PacketDistributor.sendToPlayersNear(level, null, s.x, s.base + s.top, s.z, FAR, payload);
    }

    // === the lock ===

    private static void modifier(ServerPlayer p, Holder<Attribute> attr,
                                 ResourceLocation id, boolean on) {
        var a = p.getAttribute(attr);
        // A player without the attribute is left untouched.
        if (a == null) return;
        // ADD_MULTIPLIED_TOTAL with -1 multiplies the final value by 1 + (-1) = 0; addOrUpdate
        // replaces a modifier with the same id, so locking twice does not stack.
        if (on) a.addOrUpdateTransientModifier(new AttributeModifier(id, -1.0,
                AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL));
        else a.removeModifier(id);
    }

    /**
     * Unlocking removes both modifiers by id, which is a no-op when they are absent.
     */
    private static void lock(ServerPlayer p, boolean on) {
        modifier(p, Attributes.MOVEMENT_SPEED, SLOW, on);
        modifier(p, Attributes.JUMP_STRENGTH, NOJUMP, on);
    }

    private static final int PERF_ONTICK = Perf.section("Judgement.onTick");

    @SubscribeEvent
    public static void onTick(ServerTickEvent.Post event) {
        long perfStart = Perf.start();
        try {
        // This return is still inside try, so the finally block records the time.
        if (RUNNING.isEmpty()) return;
        var server = event.getServer();

        // The explicit iterator lets entries be removed mid-loop; finish never touches RUNNING, so
        // removal only happens here.
        var it = RUNNING.values().iterator();
        while (it.hasNext()) {
            State s = it.next();
            // Test players are looked up first because the player list does not know them.
            ServerPlayer p = FAKES.containsKey(s.caster)
                    ? FAKES.get(s.caster)
                    : server.getPlayerList().getPlayer(s.caster);
            // A vanished, dead or moved caster ends quietly, and finish runs only when there is a
            // player object to restore.
            if (p == null || !p.isAlive() || p.level().dimension() != s.dimension
                    || !(p.level() instanceof ServerLevel level)) {
                it.remove();
                if (p != null) finish(p, false, s.hadNoGravity);
                continue;
            }

            // step returns false only when the barrage runs out of mana, and that ending is the
            // loud one.
            if (!step(p, level, s)) {
                it.remove();
                finish(p, true, s.hadNoGravity);
            }
        }
        } finally {
            Perf.stop(PERF_ONTICK, perfStart);
        }
    }

    /** @return false when the judgement must end. */
    static boolean step(ServerPlayer p, ServerLevel level, State s) {
        long now = level.getGameTime();

        switch (s.phase) {
            case ASCENT -> {
                // t is the elapsed fraction of ULT_ASCENT_TICKS. height clamps it to 0..1 and
                // eases by top·t²(3−2t): t = 0.5 gives half of top, and t = 0.25 gives 0.15625 of
                // top.
                double t = (double) (now - s.since) / QConfig.get(QConfig.ULT_ASCENT_TICKS);
                double y = s.base + UltimateMath.height(t, s.top);

                // Real players are pushed by a velocity equal to the gap to the target, clamped to
                // −0.5..1.5 blocks per tick; hurtMarked makes the server send that velocity to the
                // client.
                if (FAKES.containsKey(s.caster)) p.setPos(s.x, y, s.z);
                else {
                    p.setDeltaMovement(0, Math.max(-0.5, Math.min(1.5, y - p.getY())), 0);
                    p.hurtMarked = true;
                }
                // Reset every tick so the climb and hover never build up fall damage.
                p.fallDistance = 0;

                // a ring of light each metre climbed
                int metre = (int) Math.floor(y - s.base);
                while (s.metres < metre) {
                    s.metres++;
                    Fx.play(level, FxKind.RING, new Vec3(s.x, s.base + s.metres, s.z),
                            0xFFF2C8, (float) UltimateMath.ringRadius(s.metres));
                    level.playSound(null, s.x, s.base + s.metres, s.z,
                            SoundEvents.AMETHYST_BLOCK_CHIME, SoundSource.PLAYERS,
                            0.7F, 0.5F + 0.06F * s.metres);
                }

                // Since height clamps t, the climb is complete when this fires; since is reset so
                // REVEAL counts from now.
                if (t >= 1.0) {
                    s.phase = Phase.REVEAL;
                    s.since = now;
                    sync(level, s, Phase.REVEAL.ordinal());
                    Fx.play(level, FxKind.SHOCKWAVE, new Vec3(s.x, s.base, s.z), 0xFFF2C8, 14F);
                    Fx.play(level, FxKind.PILLAR, new Vec3(s.x, s.base, s.z), 0xFFF2C8, (float) s.top + 6F);
                    level.playSound(null, s.x, s.base + s.top, s.z,
                            SoundEvents.BEACON_POWER_SELECT, SoundSource.PLAYERS, 1.5F, 0.6F);
                }
            }
            case REVEAL -> {
                // Every tick, test players are put back at the top, and real players get their
                // velocity zeroed.
                hold(p, s);
                if (now - s.since >= QConfig.get(QConfig.ULT_REVEAL_TICKS)) {
                    s.phase = Phase.BARRAGE;
                    s.since = now;
                    sync(level, s, Phase.BARRAGE.ordinal());
                    level.playSound(null, p.getX(), p.getY(), p.getZ(),
                            SoundEvents.BEACON_POWER_SELECT, SoundSource.PLAYERS, 2.0F, 0.5F);
                    level.playSound(null, p.getX(), p.getY(), p.getZ(),
                            SoundEvents.END_PORTAL_SPAWN, SoundSource.PLAYERS, 0.8F, 1.4F);
                }
            }
            case BARRAGE -> {
                hold(p, s);

                // mana drained each tick; the barrage ends when it runs out
                ManaPool mana = QAttachments.mana(p);
                // The drain is pool × ULT_DRAIN_SHARE / 20, so a pool of 200 at share 0.05 loses
                // 0.5 per tick, 10 per second. When less than one tick's drain remains, the mana
                // is zeroed and the run ends.
                float drain = UltimateMath.drainPerTick(ManaCost.referencePool(p),
                        QConfig.get(QConfig.ULT_DRAIN_SHARE));
                if (!p.getAbilities().instabuild) {
                    if (mana.mana() < drain) {
                        mana.set(0);
                        return false;
                    }
                    mana.spend(drain);
                }

                // Reached only once the tick's mana is paid, or always in creative.
                Barrage.tick(p, level, s, now);

                // The first barrage tick is one tick after since, so the ambient hum plays at 40,
                // 80 and so on, and the chime every third tick with a random pitch of 1.4 to 2.0.
                if ((now - s.since) % 40 == 0) {
                    level.playSound(null, p.getX(), p.getY(), p.getZ(),
                            SoundEvents.BEACON_AMBIENT, SoundSource.PLAYERS, 1.5F, 0.55F);
                }
                if ((now - s.since) % 3 == 0) {
                    level.playSound(null, p.getX(), p.getY(), p.getZ(),
                            SoundEvents.AMETHYST_CLUSTER_HIT, SoundSource.PLAYERS,
                            0.5F, 1.4F + level.random.nextFloat() * 0.6F);
                }
            }
        }
        return true;
    }

    private static void hold(ServerPlayer p, State s) {
        if (FAKES.containsKey(s.caster)) p.setPos(s.x, s.base + s.top, s.z);
        else { p.setDeltaMovement(Vec3.ZERO); p.hurtMarked = true; }
        p.fallDistance = 0;
    }

    /** The caster comes back down. */
    static void finish(ServerPlayer p, boolean loud, boolean hadNoGravity) {
        // Gravity, the lock and the resistance effect are undone on every ending, loud or quiet;
        // gravity goes back to what it was before the cast.
        p.setNoGravity(hadNoGravity);
        lock(p, false);
        p.removeEffect(MobEffects.DAMAGE_RESISTANCE);

        // Only the mana-out ending gets these: 200 ticks of resistance, 600 ticks of slow falling
        // and the shockwave.
        if (loud) {
            // a soft landing is owed after all that
            p.addEffect(new MobEffectInstance(MobEffects.DAMAGE_RESISTANCE, 200, 0, false, false, true));
            p.addEffect(new MobEffectInstance(MobEffects.SLOW_FALLING, 600, 0, false, false, true));

            ServerLevel level = p.serverLevel();
            Fx.play(level, FxKind.SHOCKWAVE, p.position(), 0xFFF2C8, 16F);
            Fx.play(level, FxKind.BURST, p.position().add(0, 1, 0), 0xFFF2C8, 2F);
            level.playSound(null, p.getX(), p.getY(), p.getZ(),
                    SoundEvents.GENERIC_EXPLODE.value(), SoundSource.PLAYERS, 1.2F, 0.5F);
        }

        // tell nearby clients it is over and clear the caster's marks
        p.fallDistance = 0;
        // Phase −1 tells clients the run has ended; it is sent around the caster's current
        // position rather than the top of the climb.
        UltimatePayloads.Sync end = new UltimatePayloads.Sync(p.getUUID(), -1, 0, 0, 0,
                p.getY(), 0, p.getX(), p.getZ(), 0, 0xFFF2C8, 0F);
        PacketDistributor.sendToPlayersNear(p.serverLevel(), null, p.getX(), p.getY(), p.getZ(), FAR, end);
        // Test players have no client connection, so only real players get the empty Marks list.
        if (!FAKES.containsKey(p.getUUID())) {
            PacketDistributor.sendToPlayer(p, new UltimatePayloads.Marks(List.of()));
        }

        // Dropping the test player here means a fresh registerForTests is needed for the next run.
        FAKES.remove(p.getUUID());
        Barrage.forget(p.getUUID());
    }

    /** Safe to call any time a judgement must stop without the player's own say-so. */
    public static void end(MinecraftServer server, UUID id) {
        // Removing before finish means a repeated call for the same id stops at the null check.
        State s = RUNNING.remove(id);
        if (s == null) return;
        ServerPlayer p = FAKES.containsKey(id) ? FAKES.get(id) : server.getPlayerList().getPlayer(id);
        if (p != null) finish(p, false, s.hadNoGravity);
    }

    // === the claim ===

    private static boolean locked(Entity e) {
        // A null entity counts as unlocked.
        return e != null && RUNNING.containsKey(e.getUUID());
    }

    @SubscribeEvent public static void onUse(PlayerInteractEvent.RightClickItem event) {
        if (locked(event.getEntity())) event.setCanceled(true);
    }

    @SubscribeEvent public static void onUseBlock(PlayerInteractEvent.RightClickBlock event) {
        if (locked(event.getEntity())) event.setCanceled(true);
    }

    @SubscribeEvent public static void onBreak(PlayerInteractEvent.LeftClickBlock event) {
        if (locked(event.getEntity())) event.setCanceled(true);
    }

    @SubscribeEvent public static void onInteract(PlayerInteractEvent.EntityInteract event) {
        if (locked(event.getEntity())) event.setCanceled(true);
    }

    @SubscribeEvent public static void onAttack(AttackEntityEvent event) {
        if (locked(event.getEntity())) event.setCanceled(true);
    }

    @SubscribeEvent public static void onCast(SpellCastEvent.Pre event) {
        // Cancels every other spell while a judgement runs, while check's BUSY covers a repeated
        // judgement.
        if (locked(event.caster())) event.setCanceled(true);
    }

    /**
     * Logout and dimension change call end without this RUNNING test, since end ignores ids that
     * have no run.
     */
    @SubscribeEvent public static void onDeath(LivingDeathEvent event) {
        if (event.getEntity() instanceof ServerPlayer p && RUNNING.containsKey(p.getUUID())) {
            end(p.getServer(), p.getUUID());
        }
    }

    @SubscribeEvent public static void onLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        if (event.getEntity() instanceof ServerPlayer p) end(p.getServer(), p.getUUID());
    }

    /**
     * onTick's dimension test would also catch this, but ending here restores the player straight
     * away.
     */
    @SubscribeEvent public static void onDimension(PlayerEvent.PlayerChangedDimensionEvent event) {
        if (event.getEntity() instanceof ServerPlayer p) end(p.getServer(), p.getUUID());
    }

    @SubscribeEvent public static void onStopped(ServerStoppedEvent event) {
        // The static maps outlive a server instance, so both this class's and Barrage's are
        // emptied when it stops.
        clear();
        Barrage.clear();
    }
}

package dev.zendera.quintessence.client.cozy;

import dev.zendera.quintessence.client.fx.glow.GlowFx;
import dev.zendera.quintessence.client.weather.ClientWeather;
import dev.zendera.quintessence.core.QClientConfig;
import dev.zendera.quintessence.core.Quintessence;
import dev.zendera.quintessence.magic.pocket.Pockets;
import dev.zendera.quintessence.magic.spells.CastPose;
import dev.zendera.quintessence.magic.weather.Phenomenon;
import dev.zendera.quintessence.registry.QAttachments;
import dev.zendera.quintessence.registry.QEffects;
import dev.zendera.quintessence.registry.QSounds;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.registries.Registries;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.TagKey;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.HitResult;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;

import org.joml.Vector3f;

/**
 * The client side of the cozy ambience: tracks combat and nearby cozy blocks, fades the
 * ambience level with [Calm], schedules and plays the cues, and spawns warm motes and
 * fireflies.
 */
public final class CozyAmbience {
    /** Blocks that make a spot cozy. */
    public static final TagKey<Block> COZY_BLOCKS = TagKey.create(Registries.BLOCK,
            Quintessence.id("cozy"));
    /** Blocks fireflies gather around. */
    public static final TagKey<Block> FIREFLY_SOURCES = TagKey.create(Registries.BLOCK,
            Quintessence.id("firefly_sources"));

    private static final DustParticleOptions FIREFLY =
            new DustParticleOptions(new Vector3f(0.92f, 1.0f, 0.45f), 0.6f);
    private static final DustParticleOptions WARM =
            new DustParticleOptions(new Vector3f(1.0f, 0.89f, 0.62f), 0.55f);

    /** How many firefly sources to track at most. */
    private static final int MAX_SOURCES = 8;

    /** A scheduled sound: which note (or -1 for a droplet), at what pitch, how loud. */
    private record Pending(long at, int note, float pitch, float volume) {
    }

    /**
     * Scheduled cue sounds, by absolute game time. Drained every tick and cleared once the level
     * falls low.
     */
    private static final List<Pending> PENDING = new ArrayList<>();

    private CozyAmbience() {
    }

    private static float level;
    private static boolean wasCalm;
    /**
     * Halved so that now - lastCombat cannot overflow while still reading as long ago.
     */
    private static long lastCombat = Long.MIN_VALUE / 2;
    /**
     * Always replaced when calm begins, before any cue can play.
     */
    private static long nextCue = Long.MIN_VALUE;
    private static boolean nearCozy;
    private static final List<BlockPos> SOURCES = new ArrayList<>();

    /** Blocks visiting animals like to perch on. */
    public static final TagKey<Block> VISITOR_PERCHES = TagKey.create(Registries.BLOCK,
            Quintessence.id("visitor_perches"));

    private static final List<BlockPos> PERCHES = new ArrayList<>();
    private static final int MAX_PERCHES = 6;

    /** Firefly sources found by the last scan around the player. */
    public static List<BlockPos> sources() { return SOURCES; }

    /** Visitor perches found by the last scan around the player. */
    public static List<BlockPos> perches() { return PERCHES; }

    /**
     * -1 means no note yet, which pick never has to avoid.
     */
    private static int lastNote = -1;

    /** True within 200 ticks of the last sign of combat: being hurt, attacking an entity, or a
     * living monster close by. */
    public static boolean fighting(long now) {
        // 200 ticks is 10 s. The separate 1200-tick wait in Calm then adds to this.
        return now - lastCombat < 200;
    }

    @SubscribeEvent
    public static void onTick(ClientTickEvent.Post event) {
        Minecraft mc = Minecraft.getInstance();
        ClientLevel world = mc.level;
        LocalPlayer player = mc.player;
        // While paused, game time stands still, so nothing is tracked or played.
        if (world == null || player == null || mc.isPaused()) {
            return;
        }
        long now = world.getGameTime();

        // Combat: you're being hurt, you're attacking (an entity on the crosshair while the
        // button is down), or a living monster is close.
        if (player.hurtTime > 0 || (mc.options.keyAttack.isDown() && mc.hitResult != null
                && mc.hitResult.getType() == HitResult.Type.ENTITY)) {
            lastCombat = now;
        }
        // The monster query runs only every 20 ticks, in a box grown by 10 blocks.
        if (now % 20 == 0
                && !world.getEntitiesOfClass(Monster.class, player.getBoundingBox().inflate(10.0), LivingEntity::isAlive)
                .isEmpty()) {
            lastCombat = now;
        }

        // A 19 x 19 x 9 scan every 40 ticks; nearCozy, sources and perches can be up to 40 ticks
        // old.
        if (now % 40 == 0) {
            nearCozy = lookRound(world, player.blockPosition());
        }

        // The ambience plays in the overworld, or in the pocket when the pocket option is on.
        boolean inPocket = world.dimension().location().equals(Pockets.DIMENSION);
        boolean allowed = inPocket
                ? QClientConfig.get(QClientConfig.COZY_POCKET)
                : world.dimension() == Level.OVERWORLD;
        // Stays false when the option or dimension rules it out, so the level fades out rather
        // than cutting off.
        boolean calm = false;
        if (QClientConfig.get(QClientConfig.COZY) && allowed && !mc.player.isSpectator()) {
            CastPose pose = player.getData(QAttachments.CAST_POSE);
            // A pose start of zero or less means no cast: pin it to the far past, halved so
            // `now - lastCast` cannot overflow.
            long lastCast = pose.start() > 0 ? pose.start() : Long.MIN_VALUE / 2;
            if (player.getData(QAttachments.CAST).active()) {
                lastCast = now;
            }
            // Horizontal distance moved since the previous tick.
            double speed = Math.hypot(player.getX() - player.xo, player.getZ() - player.zo);
            // Health goes in as a fraction; a max of at least 1 avoids dividing by zero. The calm
            // effect counts as being near a cozy block.
            calm = Calm.calm(new Calm.Inputs(
                    now - lastCombat, now - lastCast, speed,
                    player.isPassenger() || player.isSleeping(),
                    nearCozy || player.hasEffect(QEffects.CALM), inPocket,
                    player.getHealth() / Math.max(1f, player.getMaxHealth()),
                    player.isOnFire(),
                    QClientConfig.get(QClientConfig.COZY_ONLY_RESTING),
                    QClientConfig.get(QClientConfig.COZY_NEAR_ONLY)
            ));
        }
        level = Calm.fade(level, calm);

        // On becoming calm, the first cue comes 10-30s later.
        if (calm && !wasCalm) {
            // 200 + 0..399 gives 200-599 ticks.
            nextCue = now + 200 + world.random.nextInt(400);
        }
        wasCalm = calm;
        // Falling from full at 0.025 per tick takes about 32 ticks to drop below 0.2. Queued notes
        // keep playing until then.
        if (level < 0.2f) {
            PENDING.clear();
        }
        // Due sounds still play while fading out, until the level drops low enough to clear them.
        var pending = PENDING.iterator();
        while (pending.hasNext()) {
            Pending p = pending.next();
            if (p.at() > now) {
                continue;
            }
            pending.remove();
            // A note of -1 marks a droplet.
            if (p.note() < 0) {
                play(QSounds.COZY_DROP.get(), p.volume(), p.pitch());
            } else {
                play(QSounds.COZY_NOTES.get(p.note()).get(), p.volume(), p.pitch());
            }
        }
        // From silence the level needs about 95 calm ticks to reach 0.95, fewer than the 200-tick
        // minimum wait to the first cue.
        if (level >= 0.95f && calm && now >= nextCue) {
            cue(world, now, inPocket);
        }

        // Every 6 ticks once the level is above 0.3.
        if (level > 0.3f && QClientConfig.get(QClientConfig.COZY_PARTICLES) && now % 6 == 0) {
            lights(world, player, inPocket);
        }
        // Fireflies show at night, or at any time in the pocket. They depend on the options, not
        // on calm.
        if (now % 10 == 0 && !SOURCES.isEmpty() && QClientConfig.get(QClientConfig.COZY_PARTICLES)
                && QClientConfig.get(QClientConfig.COZY) && allowed && (inPocket || !world.isDay())) {
            fireflies(world);
        }
    }

    private static void cue(ClientLevel level, long now, boolean inPocket) {
        Calm.Weather weather = Calm.Weather.CLEAR;
        if (!inPocket) {
            BlockPos there = Minecraft.getInstance().player.blockPosition();
            var precipitation = level.getBiome(there).value().getPrecipitationAt(there);
            // Aurora wins over rain and snow and does not need rain.
            if (ClientWeather.intensity(Phenomenon.AURORA) > 0.5f) {
                weather = Calm.Weather.AURORA;
            } else if (level.isRaining() && precipitation == Biome.Precipitation.SNOW) {
                weather = Calm.Weather.SNOW;
            } else if (level.isRaining() && precipitation == Biome.Precipitation.RAIN) {
                weather = Calm.Weather.RAIN;
            }
        }
        // The pocket never counts as night.
        boolean night = !inPocket && level.isNight();
        RandomSource rng = level.random;
        Calm.Cue cue = Calm.next(weather, night, lastNote, rng::nextDouble);
        float volume = Calm.volume(QClientConfig.get(QClientConfig.COZY_VOLUME), cue);
        // Silenced cues return without rescheduling, so raising the volume brings the notes back
        // at once.
        if (volume <= 0.001f) {
            return;
        }
        switch (cue.kind()) {
            case BELL, TUNE -> {
                // Aurora tunes play at half speed.
                int step = cue.kind() == Calm.Kind.TUNE && weather == Calm.Weather.AURORA ? Calm.TUNE_STEP * 2 : Calm.TUNE_STEP;
                // Notes are TUNE_STEP (16) ticks apart; aurora doubles it, spreading its five
                // notes over 64 ticks.
                for (int i = 0; i < cue.notes().length; i++) {
                    PENDING.add(new Pending(now + (long) i * step, cue.notes()[i], cue.pitch(), volume));
                }
                // Bells and tunes always hold at least one note. Drops, chimes and pads leave
                // lastNote alone.
                lastNote = cue.notes()[cue.notes().length - 1];
            }
            case DROP -> {
                for (int i = 0; i < cue.notes().length; i++) {
                    // Droplets are 9 ticks apart, each 0.12 higher in pitch.
                    PENDING.add(new Pending(now + i * 9L, -1, cue.pitch() + i * 0.12f, volume));
                }
            }
            case CHIME -> play(QSounds.COZY_WINDCHIME.get(), volume, cue.pitch());
            case PAD -> play(QSounds.COZY_PAD.get(), volume, cue.pitch());
        }
        // The gap counts from the start of the cue, not the end of a tune.
        nextCue = now + Calm.gap(weather, night, rng::nextDouble);
    }

    /** Warm motes in a ring around you, rate scaled by the particle density and the fade level. */
    private static void lights(ClientLevel world, LocalPlayer player, boolean inPocket) {
        double density = QClientConfig.particleDensity();
        if (density <= 0) {
            return;
        }
        RandomSource rng = world.random;
        // The whole part is spawned and the fraction is a chance of one more. Example: a rate of
        // 1.4 gives one mote plus a 40% chance of a second.
        double rate = 0.7 * density * level;
        int count = (int) rate + (rng.nextDouble() < rate - (int) rate ? 1 : 0);
        for (int i = 0; i < count; i++) {
            double angle = rng.nextDouble() * Math.PI * 2;
            // A ring 2 to 7 blocks from the player.
            double distance = 2 + rng.nextDouble() * 5;
            double x = player.getX() + Math.cos(angle) * distance;
            double z = player.getZ() + Math.sin(angle) * distance;
            double y = player.getY() + 0.3 + rng.nextDouble() * 2.6;
            double vx = (rng.nextDouble() - 0.5) * 0.01;
            double vy = 0.004 + rng.nextDouble() * 0.006;
            double vz = (rng.nextDouble() - 0.5) * 0.01;
            if (GlowFx.on()) {
                // A cooler tint in the pocket, warm elsewhere.
                GlowFx.drift(world, "mote", x, y, z, vx, vy, vz,
                        inPocket ? 0xC9B6FF : 0xFFE3A8, 0.13f + rng.nextFloat() * 0.07f, 0.05f,
                        60 + rng.nextInt(50), 0.7f);
            } else {
                world.addParticle(WARM, x, y, z, vx, vy, vz);
            }
        }
    }

    /** One pass over the nearby cube: whether a cozy block is close, and which firefly sources
     * and visitor perches are around. */
    private static boolean lookRound(ClientLevel level, BlockPos centre) {
        BlockPos.MutableBlockPos scan = new BlockPos.MutableBlockPos();
        boolean cozy = false;
        // Refilled in place, so the lists handed out by sources() and perches() change with every
        // scan.
        SOURCES.clear();
        PERCHES.clear();
        for (int dx = -9; dx <= 9; dx++) {
            for (int dz = -9; dz <= 9; dz++) {
                for (int dy = -4; dy <= 4; dy++) {
                    scan.set(centre.getX() + dx, centre.getY() + dy, centre.getZ() + dz);
                    BlockState state = level.getBlockState(scan);
                    if (state.isAir()) {
                        continue;
                    }
                    // Cozy blocks count only within ±5 horizontally and ±3 vertically, inside the
                    // wider ±9/±4 scan.
                    if (!cozy && Math.abs(dx) <= 5 && Math.abs(dz) <= 5 && Math.abs(dy) <= 3
                            && state.is(COZY_BLOCKS)) {
                        cozy = true;
                    }
                    // Capped lists keep the first matches in scan order, which are not necessarily
                    // the nearest.
                    if (SOURCES.size() < MAX_SOURCES && state.is(FIREFLY_SOURCES)) {
                        // Copied because the scan position keeps moving.
                        SOURCES.add(scan.immutable());
                    }
                    if (PERCHES.size() < MAX_PERCHES && state.is(VISITOR_PERCHES)) {
                        PERCHES.add(scan.immutable());
                    }
                }
            }
        }
        return cozy;
    }

    /** Maybe one firefly near a random tracked source, scaled by the particle density. */
    private static void fireflies(ClientLevel level) {
        double density = QClientConfig.particleDensity();
        RandomSource rng = level.random;
        // Chance of 0.6 * density, capped at 1. Example: density 1 gives 60% per try.
        if (density <= 0 || rng.nextDouble() > Math.min(1.0, 0.6 * density)) {
            return;
        }
        // The caller only comes here when sources is not empty.
        BlockPos source = SOURCES.get(rng.nextInt(SOURCES.size()));
        // A random spot around the source, drifting slowly, in one of two tints.
        double angle = rng.nextDouble() * Math.PI * 2;
        double distance = 0.7 + rng.nextDouble() * 1.6;
        double x = source.getX() + 0.5 + Math.cos(angle) * distance;
        double z = source.getZ() + 0.5 + Math.sin(angle) * distance;
        double y = source.getY() + 0.3 + rng.nextDouble() * 1.8;
        double vx = (rng.nextDouble() - 0.5) * 0.012;
        double vy = (rng.nextDouble() - 0.4) * 0.008;
        double vz = (rng.nextDouble() - 0.5) * 0.012;
        if (GlowFx.on()) {
            GlowFx.drift(level, "mote", x, y, z, vx, vy, vz,
                    rng.nextBoolean() ? 0xE6FF7A : 0xFFE27A, 0.14f + rng.nextFloat() * 0.08f, 0.07f,
                    50 + rng.nextInt(50), 0.9f);
        } else {
            level.addParticle(FIREFLY, x, y, z, vx, vy, vz);
        }
    }

    /** Plays a one-shot ambient sound without attenuation, relative to the listener. */
    private static void play(SoundEvent event, float volume, float pitch) {
        // Relative to the listener at offset 0,0,0, so the sound plays at the listener.
        Minecraft.getInstance().getSoundManager().play(new SimpleSoundInstance(
                event.getLocation(), SoundSource.AMBIENT, volume, pitch,
                RandomSource.create(), false, 0,
                SoundInstance.Attenuation.NONE, 0, 0, 0, true));
    }

    @SubscribeEvent
    public static void onLogout(ClientPlayerNetworkEvent.LoggingOut event) {
        PENDING.clear();
        level = 0;
        wasCalm = false;
        lastCombat = Long.MIN_VALUE / 2;
        nextCue = Long.MIN_VALUE;
        nearCozy = false;
        SOURCES.clear();
        PERCHES.clear();
        lastNote = -1;
    }

}

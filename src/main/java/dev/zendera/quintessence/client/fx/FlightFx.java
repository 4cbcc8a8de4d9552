package dev.zendera.quintessence.client.fx;

import com.mojang.blaze3d.vertex.PoseStack;

import dev.zendera.quintessence.client.QKeys;
import dev.zendera.quintessence.client.fx.glow.GlowFx;
import dev.zendera.quintessence.core.QClientConfig;
import dev.zendera.quintessence.magic.spells.CastState;
import dev.zendera.quintessence.magic.spells.SpellDef;
import dev.zendera.quintessence.magic.wings.Wings;
import dev.zendera.quintessence.magic.wings.WingsItem;
import dev.zendera.quintessence.network.FlightDashPayload;
import dev.zendera.quintessence.registry.QAttachments;
import dev.zendera.quintessence.registry.QDatapackRegistries;
import dev.zendera.quintessence.registry.QSounds;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.FluidTags;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RenderGuiEvent;
import net.neoforged.neoforge.client.event.ViewportEvent;
import net.neoforged.neoforge.network.PacketDistributor;

import org.joml.Quaternionf;

/**
 * Client-side flight effects. {@link FlightPose} moves the body; this class shows how fast it is
 * moving: speed streaks, motes, wingtip ribbons, ground dust, the condensation ring and the flight
 * sounds, plus the camera's FOV widening, bank roll and the screen-edge vignette.
 *
 * <p>Everything is driven by each player's sampled movement from tick to tick.
 *
 * <p>One behaviour is not cosmetic: {@link #dashNow()} sends a flight-dash request to the server.
 */
public final class FlightFx {
    private FlightFx() {
    }

    /**
     * What we know about one flying player. Plain mutable state: it is derived from sampling movement
     * over time and only matters on the client.
     *
     * <p>Entries for players not seen for 200 ticks are dropped in {@link #onTick}.
     */
    private static final class State {
        Vec3 last;
        double speed;
        double prevSpeed;
        float intensity;
        /** Smoothed roll into the current turn, in degrees. */
        float bank;
        float prevYaw;
        boolean flier;
        /** True once the boom sound has played for this dive; cleared when intensity drops or flight ends. */
        boolean boomed;
        /** Game times of the last ring, the last whoosh and the last tick this player was seen. */
        long lastRing, lastWhoosh, lastSeen;
    }

    private static final Map<UUID, State> STATES = new HashMap<>();
    /** One decaying value for the camera's dash kick, shared — there is only one viewpoint. */
    private static float kick;
    /** Game time of the last dash request; requests are at least 10 ticks apart. */
    private static long lastAsk = -100;

    /** The local player's flight state, republished each tick. */
    private static boolean localFlying;
    private static float localIntensity;
    /** The local player's altitude factor from {@link FlightCurves#altitude}. */
    private static float localAltitude;

    public static boolean localFlying() {
        // Effects off also turns off the FOV, roll and vignette, since those handlers all go
        // through this.
        return localFlying && QClientConfig.get(QClientConfig.FLIGHT_EFFECTS);
    }

    public static float localIntensity() {
        return localIntensity;
    }

    public static float localAltitude() {
        return localAltitude;
    }

    /**
     * The current bank of a player. Zero when nothing is known about them or motion is turned off,
     * so a caller that asks simply stays still.
     */
    public static float bank(Player p) {
        State s = STATES.get(p.getUUID());
        return s == null || !QClientConfig.get(QClientConfig.FLIGHT_MOTION) ? 0f : s.bank;
    }

    /**
     * Lean a player's model into the bank, scaled by {@code lie}, about a horizontal axis given by
     * {@code yaw}. Does nothing when they are nearly level.
     */
    static void applyBank(PoseStack pose, Player p, float yaw, float lie) {
        float bank = bank(p) * lie;
        // Below 0.05 degrees the pose is left untouched rather than multiplied by a near-identity
        // rotation.
        if (Math.abs(bank) < 0.05f) return;
        double r = Math.toRadians(yaw);
        // The axis (-sin yaw, 0, cos yaw) always has length 1, as rotationAxis needs.
        pose.mulPose(new Quaternionf()
                .rotationAxis((float) Math.toRadians(bank), (float) -Math.sin(r), 0f, (float) Math.cos(r)));
    }

    /**
     * Is this player airborne and flying in a way worth showing?
     *
     * <p>They must be in the air, not in water, not riding and not spectating, and either flying by a
     * spell, gliding, or wearing wings that can fly.
     */
    private static boolean isFlier(Minecraft mc, Player p, Vec3 delta) {
        if (p.onGround() || p.isInWater() || p.isPassenger() || p.isSpectator()) return false;
        if (FlightPose.flying(p) || p.isFallFlying()) return true;
        // Feather wings do not count.
        boolean winged = Wings.tierOf(p).filter(t -> t != WingsItem.Tier.FEATHER).isPresent();
        if (!winged) return false;
        // For ourselves the abilities flag is known; for everyone else, judge by their movement.
        if (p == mc.player) return p.getAbilities().flying;
        double horizontal = Math.hypot(delta.x, delta.z);
        // Other players count only if they cover more than 0.12 blocks per tick horizontally and
        // are not climbing or dropping steeper than 1.2 times that. At 0.5 horizontal, |dy| must
        // stay under 0.6, so a straight fall never counts.
        return horizontal > 0.12 && Math.abs(delta.y) < horizontal * 1.2;
    }

    @SubscribeEvent
    public static void onTick(ClientTickEvent.Post e) {
        Minecraft mc = Minecraft.getInstance();
        ClientLevel level = mc.level;
        // With no world, all per-player state is dropped so nothing from the old world carries
        // into the next one.
        if (level == null || mc.player == null) {
            STATES.clear();
            localFlying = false;
            kick = 0;
            lastAsk = -100;
            return;
        }
        long now = level.getGameTime();
        boolean effects = QClientConfig.get(QClientConfig.FLIGHT_EFFECTS);
        for (Player p : level.players()) {
            State s = STATES.computeIfAbsent(p.getUUID(), k -> new State());
            s.lastSeen = now;
            Vec3 pos = p.position();
            // A jump of more than ten blocks in one tick is a teleport, not flight.
            Vec3 delta = s.last == null || pos.distanceToSqr(s.last) > 100 ? Vec3.ZERO : pos.subtract(s.last);
            s.last = pos;
            s.prevSpeed = s.speed;
            // Half-way smoothing: from rest, a steady 1.0 blocks per tick reads 0.5, then 0.75,
            // then 0.875.
            s.speed = Mth.lerp(0.5, s.speed, delta.length()); // smoothed: one stutter must not spark a flare
            s.intensity = FlightCurves.intensity(s.speed);

            boolean was = s.flier;
            s.flier = isFlier(mc, p, delta);

            // The bank is derived per tick so the camera and the model read the same value.
            float yaw = p.getYRot(), turned = Mth.wrapDegrees(yaw - s.prevYaw);
            s.prevYaw = yaw;
            // Non-fliers still get a bank update, toward zero, so a landing eases the lean out
            // instead of snapping it level.
            s.bank = FlightCurves.bankNext(s.bank, s.flier ? FlightCurves.bankTarget(turned, s.intensity) : 0f);

            if (!s.flier) {
                s.boomed = false;
                if (p == mc.player) localFlying = false;
                continue;
            }
            // A new flight re-arms the boom even if the last dive ended without intensity dropping
            // below 0.5.
            if (!was) s.boomed = false;

            boolean local = p == mc.player;
            // localIntensity and localAltitude keep their last values after flight ends. Read them
            // only while localFlying() is true.
            if (local) { localFlying = true; localIntensity = s.intensity; localAltitude = FlightCurves.altitude(p.getY()); }
            if (!effects) continue;
            // Other players only get effects within 48 blocks; the local player always does.
            if (!local && p.distanceToSqr(mc.player) > 48 * 48) continue;

            emit(mc, level, p, s, delta, local, now);
        }
        // The local player may be missing from level.players() for a tick. Without this,
        // localFlying would keep its last value.
        if (mc.player != null && (!STATES.containsKey(mc.player.getUUID())
                || STATES.get(mc.player.getUUID()).lastSeen != now)) localFlying = false;

        // Compared with game time, so players who leave view keep their state for 200 ticks and
        // come back without a fresh first sample.
        STATES.values().removeIf(s -> now - s.lastSeen > 200);
        // The kick decays every tick, whether or not the player is flying.
        kick = FlightCurves.kickNext(kick);
        dashKey(mc, level, now);
    }

    /** The dash key: every queued click asks for a dash through {@link #dashNow}. */
    private static void dashKey(Minecraft mc, ClientLevel level, long now) {
        // Drain the click queue; dashNow applies its own gates.
        while (QKeys.DASH.consumeClick()) dashNow();
    }

    /**
     * Ask the server for a flight-dash while the local player is flying, at most once every 10 ticks,
     * and play the local kick and burst right away.
     */
    public static void dashNow() {
        Minecraft mc = Minecraft.getInstance();
        if (mc.level == null || mc.player == null) return;
        long now = mc.level.getGameTime();
        // This checks the raw field, not localFlying(), so dashing still works with flight effects
        // off. lastAsk starts at -100, so the first request passes even at game time 0.
        if (!localFlying || now - lastAsk < 10) return;
        lastAsk = now;
        PacketDistributor.sendToServer(new FlightDashPayload());
        // The kick is local only, so it lands without waiting for the server.
        kick = 1f;
        if (QClientConfig.get(QClientConfig.FLIGHT_EFFECTS)) {
            State s = STATES.get(mc.player.getUUID());
            if (s != null) burst(mc, mc.level, mc.player, s);
        }
    }

    /** {@code q} is the particle quantity: {@link GlowFx#quantity} when the glow renderer is on, else the configured density capped at 0.5. */
    private static void emit(Minecraft mc, ClientLevel level, Player p, State s, Vec3 delta, boolean local, long now) {
        RandomSource r = level.random;
        // Without the glow renderer the fallback particles are capped at half density, whatever
        // the configured value.
        double q = GlowFx.on() ? GlowFx.quantity() : Math.min(0.5, QClientConfig.particleDensity());
        // Below 0.02 blocks per tick the delta is too short to give a steady heading, so the look
        // direction is used.
        Vec3 dir = delta.lengthSqr() > 0.0004 ? delta.normalize() : p.getLookAngle();
        boolean firstPerson = local && mc.options.getCameraType().isFirstPerson();
        float altitude = FlightCurves.altitude(p.getY());
        int accent = accentColor(level, p);
        // Unlike isFlier, feather wings count here, so feather fliers get ribbons instead of body
        // vapour.
        boolean winged = Wings.tierOf(p).isPresent();

        // The speed streaks; in first person they ring the view, otherwise they trail the body.
        int lines = FlightCurves.roll(FlightCurves.lines(s.intensity, altitude, q), r.nextDouble());
        for (int i = 0; i < lines; i++) line(mc, level, p, dir, s.speed, firstPerson, accent, r);

        // Motes drifting off the body.
        if (s.intensity > 0.05f && r.nextDouble() < s.intensity * 0.9 * q) flavour(level, p, dir, s.speed, accent, r);

        if (s.intensity > 0.12f) {
            if (winged) ribbons(level, p, dir, s.speed, q, r);
            else if (r.nextDouble() < q) bodyVapour(level, p, dir, s.speed, accent, r);
        }

        // Dust or spray kicked up from the ground or water just below.
        if (s.intensity > 0.1f) ground(level, p, dir, s.speed, s.intensity, q, r);

        // Occasional cloud wisps ahead of the local player when flying high and fast.
        if (local && altitude > 0.3f && s.intensity > 0.2f && r.nextInt(8) == 0) cloud(mc, level, p, dir, s.speed, r);

        // The condensation ring, at most every 30 ticks; the boom plays once per dive and is re-armed
        // when intensity drops below 0.5.
        if (FlightCurves.condenses(s.intensity, winged) && now - s.lastRing > 30) {
            s.lastRing = now;
            vapourRing(level, p, dir, s.speed, r);
            if (!s.boomed) {
                s.boomed = true;
                level.playLocalSound(p.getX(), p.getY(), p.getZ(), QSounds.FLIGHT_BOOM.get(),
                        SoundSource.PLAYERS, local ? 0.7f : 0.5f, 0.9f + r.nextFloat() * 0.2f, false);
            }
        }
        if (s.intensity < 0.5f) s.boomed = false;

        // A whoosh on a change of speed, at most every 20 ticks.
        if (FlightCurves.whoosh(s.prevSpeed, s.speed) && now - s.lastWhoosh > 20) {
            s.lastWhoosh = now;
            level.playLocalSound(p.getX(), p.getY(), p.getZ(), QSounds.FLIGHT_WHOOSH.get(),
                    SoundSource.PLAYERS, local ? 0.6f : 0.45f, 0.9f + r.nextFloat() * 0.25f, false);
        }
    }

    private static void line(Minecraft mc, ClientLevel level, Player p, Vec3 dir, double speed,
                             boolean firstPerson, int accent, RandomSource r) {
        // Mostly white, tinted a quarter toward the accent colour.
        int rgb = GlowFx.mixed(0xFFFFFF, accent, 0.25f);

        // Perpendicular to travel, so they streak PAST rather than run with us.
        Vec3 side = dir.cross(new Vec3(0, 1, 0));
        if (side.lengthSqr() < 1.0e-4) side = new Vec3(1, 0, 0); // heading straight up/down
        side = side.normalize();
        // side is perpendicular to dir, so this cross product completes a right-angled frame
        // around the direction of travel.
        Vec3 up = side.cross(dir).normalize();
        double a = r.nextDouble() * Math.PI * 2;

        if (firstPerson) {
            Vec3 cam = mc.gameRenderer.getMainCamera().getPosition();
            double radius = 1.0 + r.nextDouble() * 2.4;
            double ahead = 3.0 + r.nextDouble() * 5;
            Vec3 at = cam.add(dir.scale(ahead)).add(side.scale(Math.cos(a) * radius)).add(up.scale(Math.sin(a) * radius));
            // Rushing back past the camera.
            Vec3 v = dir.scale(-(0.45 + speed * 1.2));
            // The length is passed divided by the size. At speed 0.5 that is (1.6 + 1.2) / 0.12 ≈
            // 23.3.
            streak(level, at, v, rgb, 0.12f, (float) (1.6 + speed * 2.4) / 0.12f, 5 + r.nextInt(3), 1f);
        } else {
            // Around the body and slightly behind it, trailing backwards.
            Vec3 at = p.position().add(0, p.getBbHeight() * 0.55, 0)
                    .add(side.scale(Math.cos(a) * 0.7)).add(up.scale(Math.sin(a) * 0.7))
                    .add(dir.scale(-0.2));
            Vec3 v = dir.scale(-(0.25 + speed * 0.6));
            streak(level, at, v, rgb, 0.05f, (float) (0.35 + speed * 0.9) / 0.05f, 7 + r.nextInt(4), 0.75f);
        }
    }

    /** A glow streak when the glow renderer is on, otherwise a slow cloud particle. */
    private static void streak(ClientLevel level, Vec3 at, Vec3 v, int rgb, float size, float length, int life, float alpha) {
        if (GlowFx.on()) {
            GlowFx.streak(level, at.x, at.y, at.z, v.x, v.y, v.z, rgb, size, length, life, alpha);
        } else {
            // Cloud particles move much faster than the streak velocity suggests, so the velocity
            // is cut to a fifth.
            level.addParticle(ParticleTypes.CLOUD, at.x, at.y, at.z, v.x * 0.2, v.y * 0.2, v.z * 0.2);
        }
    }

    /** The active cast's colour while flying by a spell, else a colour for the wings' tier, else a pale default. */
    private static int accentColor(ClientLevel level, Player p) {
        // The cast colour is used only while the spell is what keeps them flying. The mask drops
        // the top byte so only RGB is returned.
        if (p.hasData(QAttachments.CAST)
                && p.getData(QAttachments.CAST).active()
                && FlightPose.flying(p))
            return p.getData(QAttachments.CAST).color() & 0xFFFFFF;
        return Wings.tierOf(p).map(t -> switch (t) {
            case FEATHER -> 0xF4EBD0;
            case AETHER -> 0x9FE8FF;
            case STARSTEEL -> 0xFFE9A8;
        }).orElse(0xDDF4FF);
    }

    /** The mote sprite for the element of the spell being flown, or a generic one otherwise. */
    private static String flavourSprite(ClientLevel level, Player p, RandomSource r) {
        String element = "";
        if (FlightPose.flying(p)) {
            CastState cast = p.getData(QAttachments.CAST);
            SpellDef def = level.registryAccess().registryOrThrow(QDatapackRegistries.SPELL).get(cast.spell().get());
            if (def != null) element = def.element().getPath();
        }
        // When they are not flying by a spell, or the spell is not in the registry, the element
        // stays unset and the default case picks the sprite.
        return switch (element) {
            case "fire", "magma", "volcano", "meteor" -> r.nextBoolean() ? "ember" : "flame";
            case "water", "ice", "glacier", "monsoon", "geyser" -> r.nextBoolean() ? "drop" : "bubble";
            case "earth", "sand", "crystal" -> r.nextBoolean() ? "mote" : "shard";
            case "air", "lightning" -> "wind";
            case "aether", "cosmos", "radiance", "aurora" -> r.nextBoolean() ? "shine" : "mote";
            case "soul", "decay", "bone" -> r.nextBoolean() ? "mote" : "smoke";
            default -> Wings.tierOf(p).isPresent() ? "shine" : "spark";
        };
    }

    /**
     * Motes drifting off the body: spawned around it, slightly behind, and carried backwards with a
     * little jitter.
     */
    private static void flavour(ClientLevel level, Player p, Vec3 dir, double speed, int accent, RandomSource r) {
        if (!GlowFx.on()) return; // the sprites need the glow renderer
        String sprite = flavourSprite(level, p, r);
        Vec3 at = p.position().add((r.nextDouble() - 0.5) * 0.7, p.getBbHeight() * (0.2 + 0.6 * r.nextDouble()), (r.nextDouble() - 0.5) * 0.7)
                .subtract(dir.scale(0.3));
        Vec3 v = dir.scale(-speed * 0.18).add((r.nextDouble() - 0.5) * 0.03, (r.nextDouble() - 0.5) * 0.03, (r.nextDouble() - 0.5) * 0.03);
        GlowFx.drift(level, sprite, at.x, at.y, at.z, v.x, v.y, v.z, accent, 0.16f, 0.04f, 12 + r.nextInt(8), 0.85f);
    }

    /** Ribbons from the wingtips: a streak dragged behind each tip, sometimes with a shine mote. */
    private static void ribbons(ClientLevel level, Player p, Vec3 dir, double speed, double q, RandomSource r) {
        double yaw = Math.toRadians(p.yBodyRot);
        Vec3 right = new Vec3(Math.cos(yaw), 0, Math.sin(yaw));
        Vec3 forward = new Vec3(-Math.sin(yaw), 0, Math.cos(yaw));
        int rgb = accentColor(level, p);
        // sgn runs -1 then 1: one tip 0.95 to each side, 0.3 behind the body, at 62% of its
        // height.
        for (int sgn = -1; sgn <= 1; sgn += 2) {
            Vec3 tip = p.position().add(0, p.getBbHeight() * 0.62, 0).add(right.scale(0.95 * sgn)).subtract(forward.scale(0.3));
            Vec3 v = dir.scale(-speed * 0.22);
            streak(level, tip, v, rgb, 0.09f, 14f, 12, 0.9f);
            if (GlowFx.on() && r.nextDouble() < q)
                GlowFx.drift(level, "shine", tip.x, tip.y, tip.z, v.x * 0.6, v.y * 0.6, v.z * 0.6, rgb, 0.2f, 0.02f, 14, 0.9f);
        }
    }

    /** For fliers without wings: a vapour streak somewhere on a ring around the body. */
    private static void bodyVapour(ClientLevel level, Player p, Vec3 dir, double speed, int accent, RandomSource r) {
        Vec3 side = dir.cross(new Vec3(0, 1, 0));
        if (side.lengthSqr() < 1.0e-4) side = new Vec3(1, 0, 0);
        side = side.normalize();
        Vec3 up = side.cross(dir).normalize();
        double a = r.nextDouble() * Math.PI * 2;
        double radius = 0.9 + r.nextDouble() * 0.3;
        // One of -0.8, 0 or 0.8 along the direction of travel.
        double off = (r.nextInt(3) - 1) * 0.8; // ahead / level / behind
        Vec3 at = p.position().add(0, p.getBbHeight() * 0.5, 0).add(dir.scale(off))
                .add(side.scale(Math.cos(a) * radius)).add(up.scale(Math.sin(a) * radius));
        Vec3 v = dir.scale(-speed * 0.35);
        streak(level, at, v, GlowFx.mixed(0xFFFFFF, accent, 0.5f), 0.06f, 8f, 9, 0.7f);
    }

    /**
     * Dust thrown up beneath a flier skimming low, or spray when over water.
     *
     * <p>Looks at most four blocks down for the first non-air block or fluid; nothing is thrown when
     * the surface is more than 3.5 blocks below, and fewer particles the higher the flier is.
     */
    private static void ground(ClientLevel level, Player p, Vec3 dir, double speed, float intensity, double q, RandomSource r) {
        BlockPos below = p.blockPosition();
        int i = 0;
        // Checks five blocks, the player's own block and four below, and stops at the first one
        // that is not air or holds fluid. If all five are empty, nothing is thrown.
        while (i <= 4) {
            BlockPos pos = below.below(i);
            BlockState state = level.getBlockState(pos);
            FluidState fluid = state.getFluidState();
            boolean water = fluid.is(FluidTags.WATER);
            if (state.isAir() && fluid.isEmpty()) { i++; continue; }
            // Height of the feet above the surface. Over water it is measured from the fluid's
            // top, not the block's. Feet at 65.2 over a solid block at 63 give 1.2.
            double height = p.getY() - (pos.getY() + (water ? fluid.getHeight(level, pos) : 1.0));
            if (height > 3.5) return;   // too high above the surface
            if (height < -0.5) return;   // below the surface

            // Falls off with height. Intensity 0.8, height 1.2 and q 0.5 give 0.8 × 0.7 × 0.5 ×
            // 1.5 = 0.42.
            double chance = intensity * (1.0 - height / 4.0) * q * 1.5;
            int n = FlightCurves.roll(chance, r.nextDouble());
            for (int k = 0; k < n; k++) {
                // A loose patch under the feet.
                double x = p.getX() + (r.nextDouble() - 0.5) * 1.6;
                double z = p.getZ() + (r.nextDouble() - 0.5) * 1.6;
                // Just above the top of the block, so the dust does not start inside it.
                double y = pos.getY() + 1.02;
                Vec3 away = dir.scale(-speed * 0.12);
                if (water) {
                    // Spray from the water surface.
                    level.addParticle(r.nextInt(3) == 0 ? ParticleTypes.BUBBLE_POP : ParticleTypes.SPLASH,
                            x, pos.getY() + fluid.getHeight(level, pos), z,
                            away.x, 0.12 + r.nextDouble() * 0.10, away.z);
                } else {
                    level.addParticle(new BlockParticleOption(ParticleTypes.BLOCK, state), x, y, z,
                            away.x + (r.nextDouble() - 0.5) * 0.10, 0.10 + r.nextDouble() * 0.12, away.z + (r.nextDouble() - 0.5) * 0.10);
                }
            }
            // Only the first surface found is used.
            return;
        }
    }

    /** A ring of vapour thrown out around the body, perpendicular to the direction of travel. */
    private static void vapourRing(ClientLevel level, Player p, Vec3 dir, double speed, RandomSource r) {
        Vec3 side = dir.cross(new Vec3(0, 1, 0));
        if (side.lengthSqr() < 1.0e-4) side = new Vec3(1, 0, 0);
        side = side.normalize();
        Vec3 up = side.cross(dir).normalize();
        Vec3 centre = p.position().add(0, p.getBbHeight() * 0.5, 0).subtract(dir.scale(0.4));
        // 18 points, 20 degrees apart. Every third one, 6 in all, is a shine mote.
        int n = 18;
        for (int i = 0; i < n; i++) {
            double a = i * Math.PI * 2 / n;
            Vec3 radial = side.scale(Math.cos(a)).add(up.scale(Math.sin(a)));
            Vec3 at = centre.add(radial.scale(0.9));
            Vec3 v = radial.scale(0.035).add(dir.scale(-speed * 0.3));
            if (GlowFx.on())
                GlowFx.drift(level, i % 3 == 0 ? "shine" : "mote", at.x, at.y, at.z, v.x, v.y, v.z, 0xF4FAFF, 0.22f, 0.06f, 18, 0.8f);
            else level.addParticle(ParticleTypes.CLOUD, at.x, at.y, at.z, v.x, v.y, v.z);
        }
    }

    /**
     * A faint cloud wisp placed well ahead of the camera, off to one side, drifting back past the
     * local player.
     */
    private static void cloud(Minecraft mc, ClientLevel level, Player p, Vec3 dir, double speed, RandomSource r) {
        if (!GlowFx.on()) return; // needs the glow renderer
        Vec3 cam = mc.gameRenderer.getMainCamera().getPosition();
        Vec3 side = dir.cross(new Vec3(0, 1, 0));
        // Heading straight up or down, there is no side to offset the wisp along, so none is
        // drawn.
        if (side.lengthSqr() < 1.0e-4) return;
        side = side.normalize();
        double ahead = 14.0 + r.nextDouble() * 10.0, lat = (r.nextDouble() - 0.5) * 16.0, up = (r.nextDouble() - 0.5) * 8.0;
        Vec3 at = cam.add(dir.scale(ahead)).add(side.scale(lat)).add(0.0, up, 0.0);
        Vec3 v = dir.scale(-(0.4 + speed));
        GlowFx.drift(level, "smoke", at.x, at.y, at.z, v.x, v.y, v.z, 0xFFFFFF, 1.6f, 2.4f, 22, 0.16f);
    }

    /** On a dash — a one-shot burst of streaks and a vapour ring, with the dash sound. */
    private static void burst(Minecraft mc, ClientLevel level, Player p, State s) {
        RandomSource r = level.random;
        // The look direction is used because a dash has no sampled delta at hand, and it points
        // where the dash goes.
        Vec3 dir = p.getLookAngle();
        boolean firstPerson = mc.options.getCameraType().isFirstPerson();
        int accent = accentColor(level, p);
        // A speed floor of 0.6, so a dash from near standstill still throws visible streaks.
        for (int i = 0; i < 26; i++) line(mc, level, p, dir, Math.max(0.6, s.speed), firstPerson, accent, r);
        vapourRing(level, p, dir, Math.max(0.6, s.speed), r);
        level.playLocalSound(p.getX(), p.getY(), p.getZ(), QSounds.FLIGHT_DASH.get(), SoundSource.PLAYERS, 0.5f, 1f, false);
    }

    /**
     * Speed widens the FOV. The bonus is added to the current value rather than replacing it, and
     * only when the configured FOV is in use.
     */
    @SubscribeEvent
    public static void onFov(ViewportEvent.ComputeFov event) {
        // The bonus is skipped when another effect has replaced the configured FOV, so it is not
        // stacked on top of that.
        if (!localFlying() || !QClientConfig.get(QClientConfig.FLIGHT_MOTION) || !event.usedConfiguredFov()) return;
        event.setFOV(event.getFOV() + FlightCurves.fovBonus(localIntensity, kick, 1.0));
    }

    /** Roll the camera into a turn by half the local player's bank. */
    @SubscribeEvent
    public static void onAngles(ViewportEvent.ComputeCameraAngles event) {
        Minecraft mc = Minecraft.getInstance();
        if (!localFlying() || !QClientConfig.get(QClientConfig.FLIGHT_MOTION) || mc.player == null) return;
        State s = STATES.get(mc.player.getUUID());
        if (s != null) {
            // Half the bank, so the view rolls less than the body leans.
            event.setRoll(event.getRoll() + s.bank * 0.5f);
        }
    }

    /** A dark vignette pressing in from the screen edges as flight intensity rises. */
    @SubscribeEvent
    public static void onGui(RenderGuiEvent.Pre event) {
        if (!localFlying() || !QClientConfig.get(QClientConfig.FLIGHT_MOTION) || QClientConfig.get(QClientConfig.REDUCE_FLASHES)) return;
        float v = FlightCurves.vignette(localIntensity);
        if (v < 0.01f) return;
        GuiGraphics g = event.getGuiGraphics();
        // A 40-pixel band on each edge. The alpha falls off as the square of the distance from the
        // edge: at v = 0.6 it is 153 at the edge and 38 at 20 pixels in.
        int w = g.guiWidth(), h = g.guiHeight(), band = 40;
        for (int i = 0; i < band; i++) {
            float f = 1f - (float) i / band;
            int color = ((int) (255 * v * f * f)) << 24 | 0x0A0814;
            g.fill(i, 0, i + 1, h, color);
            g.fill(w - 1 - i, 0, w - i, h, color);
            // The top and bottom strips overlap the side strips, so the corners come out darker
            // than the edges.
            g.fill(0, i, w, i + 1, color);
            g.fill(0, h - 1 - i, w, h - i, color);
        }
    }
}

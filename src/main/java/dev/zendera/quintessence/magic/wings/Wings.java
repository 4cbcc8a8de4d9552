package dev.zendera.quintessence.magic.wings;

import dev.zendera.quintessence.api.FxKind;
import dev.zendera.quintessence.compat.Worn;
import dev.zendera.quintessence.core.Perf;
import dev.zendera.quintessence.core.QConfig;
import dev.zendera.quintessence.magic.ManaPool;
import dev.zendera.quintessence.magic.hex.Hexes;
import dev.zendera.quintessence.magic.progress.Progression;
import dev.zendera.quintessence.network.Fx;
import dev.zendera.quintessence.registry.QAttachments;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Abilities;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

/**
 * Server-side wing flight.
 *
 * <ul>
 *   <li>Feather and Aether wings glide: a fast fall is softened with Slow Falling, and
 *       mid-air boosts are available.
 *   <li>Starsteel wings grant real flight, paid for in mana every tick.
 * </ul>
 */
public final class Wings {
    private Wings() {
    }

    /** Fly speed restored when we hand flight back. */
    private static final float DEFAULT_FLY_SPEED = 0.05f;

    /** Last seen tier, plus the players we currently hold the flying flag for. */
    private static final Map<UUID, Optional<WingsItem.Tier>> TIER = new HashMap<>();
    /**
     * Only players whose mayfly flag this class set itself are held here; release() never touches
     * flight it did not grant.
     */
    private static final Set<UUID> GRANTED = new HashSet<>();
    /** Ran out of mana mid-air: no auto-grant until landing. */
    private static final Set<UUID> GROUNDED = new HashSet<>();
    /** Boosts spent since the last landing. */
    private static final Map<UUID, Integer> BOOSTS = new HashMap<>();

    // ------------------------------------------------------------------ wings

    /**
     * The wings a player is wearing (breast slot, or any {@code wings} curio).
     */
    public static Optional<WingsItem.Tier> tierOf(LivingEntity e) {
        // A chest-slot wings item wins over any curio.
        ItemStack chest = e.getItemBySlot(EquipmentSlot.CHEST);
        if (chest.getItem() instanceof WingsItem w) {
            return Optional.of(w.tier());
        }
        for (Worn.Slot slot : Worn.slots(e, "wings")) {
            if (slot.get().getItem() instanceof WingsItem w) {
                return Optional.of(w.tier());
            }
        }
        return Optional.empty();
    }

    /**
     * The stack to treat as the chest-slot glide item: when the chest item itself can't
     * elytra-fly, a worn Aether wings curio stands in for it.
     */
    public static ItemStack glideStack(
        LivingEntity e, EquipmentSlot slot, ItemStack chest, boolean client
    ) {
        // In a non-chest slot, with a chest item that already flies, or with the module off, the
        // stack is returned unchanged.
        if (
            slot != EquipmentSlot.CHEST
                || chest.canElytraFly(e)
                || !QConfig.get(QConfig.WINGS_ENABLED)
        ) {
            return chest;
        }
        if (client && e.getDeltaMovement().y > GLIDE_SPEED) {
            // Client side: not falling fast enough yet to start gliding.
            return chest;
        }
        // Only an Aether curio stands in; a Feather curio never enables elytra flight.
        for (Worn.Slot s : Worn.slots(e, "wings")) {
            if (s.get().getItem() instanceof WingsItem w
                && w.tier() == WingsItem.Tier.AETHER) {
                return s.get();
            }
        }
        return chest;
    }

    /**
     * The wings are re-read every 10 ticks, and every tick while flight is granted, so taking the
     * wings off mid-flight drops the flag at once.
     */
    static Optional<WingsItem.Tier> cached(ServerPlayer p) {
        Optional<WingsItem.Tier> known = TIER.get(p.getUUID());
        // A null entry means the player has not been seen yet; an empty Optional is a cached "no
        // wings".
        if (known == null || p.tickCount % 10 == 0 || GRANTED.contains(p.getUUID())) {
            known = tierOf(p);
            TIER.put(p.getUUID(), known);
        }
        return known;
    }

    private static double cost(WingsItem.Tier t) {
        return t == WingsItem.Tier.AETHER
            ? QConfig.get(QConfig.WINGS_AETHER_COST)
            : QConfig.get(QConfig.WINGS_STARSTEEL_COST);
    }

    private static float speed(WingsItem.Tier t) {
        return (float) (t == WingsItem.Tier.AETHER
            ? QConfig.get(QConfig.WINGS_AETHER_SPEED)
            : QConfig.get(QConfig.WINGS_STARSTEEL_SPEED));
    }

    // ------------------------------------------------------------------ the rule

    private static final int PERF_ONTICK = Perf.section("Wings.onTick");

    /** One tick, server side. */
    @SubscribeEvent
    public static void onTick(PlayerTickEvent.Post e) {
        final long perfStart = Perf.start();
        try {
            if (e.getEntity() instanceof ServerPlayer p) {
                tick(p);
            }
        } finally {
            Perf.stop(PERF_ONTICK, perfStart);
        }
    }

    /** The rule of the wings (see the class doc). */
    public static void tick(ServerPlayer p) {
        UUID id = p.getUUID();
        // Here release(false) clears our bookkeeping but keeps creative or spectator mayfly.
        if (p.isCreative() || p.isSpectator() || !QConfig.get(QConfig.WINGS_ENABLED)) {
            release(p, false);
            return;
        }
        Optional<WingsItem.Tier> tier = cached(p);
        // Landing resets boosts and the out-of-mana lock before the tier check, so it also applies
        // to players without wings.
        if (p.onGround()) {
            BOOSTS.remove(id);
            GROUNDED.remove(id);
        }
        if (tier.isEmpty()) {
            release(p, true);
            return;
        }
        // Switching from Starsteel to a gliding tier mid-air hands flight back and softens the
        // fall.
        if (tier.get() != WingsItem.Tier.STARSTEEL) {
            // Feather and Aether wings only glide; any flight we granted is handed back.
            release(p, true);
            glide(p);
        } else {
            fly(p, tier.get());
        }
    }

    /** Gliding wings catch the air: Slow Falling while dropping fast. */
    private static void glide(ServerPlayer p) {
        Vec3 v = p.getDeltaMovement();
        // Slow Falling applies only while falling faster than 0.15 blocks a tick and not already
        // carried by water, flight or an elytra.
        if (
            p.onGround() || p.isInWater() || p.getAbilities().flying
                || p.isFallFlying() || v.y > -0.15
        ) {
            return;
        }
        net.minecraft.world.effect.MobEffectInstance now =
            p.getEffect(net.minecraft.world.effect.MobEffects.SLOW_FALLING);
        // The 40-tick effect is renewed once under 15 ticks remain, so it never lapses mid-fall
        // and is not re-added every tick.
        if (now == null || now.getDuration() < 15) {
            p.addEffect(new net.minecraft.world.effect.MobEffectInstance(
                net.minecraft.world.effect.MobEffects.SLOW_FALLING,
                40, 0, false, false, false));
        }
        // Cleared every airborne tick so a glide ends without fall damage.
        p.fallDistance = 0f;
    }

    private static void fly(ServerPlayer p, WingsItem.Tier tier) {
        UUID id = p.getUUID();
        Abilities abilities = p.getAbilities();
        ManaPool pool = QAttachments.mana(p);
        boolean granted = GRANTED.contains(id);

        // Flight from any other source is not ours to charge for.
        if (abilities.flying && granted) {
            // Pay as you fly.
            if (!pool.spend((float) (cost(tier) / 20.0))) {
                stop(p, true);
                return;
            }
            p.fallDistance = 0f;
            if (p.tickCount % 6 == 0) {
                Fx.play(
                    p.serverLevel(), FxKind.BURST,
                    p.position().add(0.0, 0.9, 0.0),
                    tier == WingsItem.Tier.AETHER ? 0xB98CFF : 0xFFD24D, 0.35f);
            }
            return;
        }

        // Starting needs the configured minimum of mana and no out-of-mana lock since the last
        // landing.
        boolean ready = pool.mana() >= QConfig.get(QConfig.WINGS_MIN_START)
            && !GROUNDED.contains(id);
        // If something else already allows flight, the flag is left to it and never claimed, so
        // release() will not take it.
        if (ready && !granted && !abilities.mayfly) {
            // Nobody else grants flight: claim the flying flag ourselves.
            abilities.mayfly = true;
            abilities.setFlyingSpeed(speed(tier));
            GRANTED.add(id);
            Progression.of(p).addStat("flights", 1L);
            p.onUpdateAbilities();
        } else if (ready && granted && abilities.getFlyingSpeed() != speed(tier)) {
            abilities.setFlyingSpeed(speed(tier));
            p.onUpdateAbilities();
        } else if (!ready && granted && !abilities.flying) {
            // Not ready and not in flight: hand the flag back.
            release(p, false);
        }
    }

    /** Out of mana in the air: a limp of Slow Falling, and the lesson learned. */
    private static void stop(ServerPlayer p, boolean slowFall) {
        // release() runs first, then the lock keeps fly() from granting flight again until the
        // player lands.
        release(p, false);
        GROUNDED.add(p.getUUID());
        if (slowFall && !p.onGround()) {
            p.addEffect(new net.minecraft.world.effect.MobEffectInstance(
                net.minecraft.world.effect.MobEffects.SLOW_FALLING,
                100, 0, false, false, true));
        }
        p.level().playSound(null, p.blockPosition(), SoundEvents.BREEZE_LAND,
            SoundSource.PLAYERS, 0.6f, 1.2f);
    }

    /** Lower our flag, if we hold it, optionally softening the fall. */
    private static void release(ServerPlayer p, boolean slowFall) {
        UUID id = p.getUUID();
        // Nothing held means nothing to undo.
        if (!GRANTED.remove(id)) {
            return;
        }
        Abilities abilities = p.getAbilities();
        // Read before the flag is cleared, for the slow-fall check below.
        boolean wasFlying = abilities.flying;
        if (!p.isCreative() && !p.isSpectator()) {
            // Creative and spectator flight is not the wings' to take.
            abilities.mayfly = false;
            abilities.flying = false;
        }
        abilities.setFlyingSpeed(DEFAULT_FLY_SPEED);
        p.onUpdateAbilities();
        if (slowFall && wasFlying && !p.onGround()) {
            p.addEffect(new net.minecraft.world.effect.MobEffectInstance(
                net.minecraft.world.effect.MobEffects.SLOW_FALLING,
                100, 0, false, false, true));
        }
    }

    // ------------------------------------------------------------------ boost

    public static final double GLIDE_SPEED = -0.25;

    /** Mid-air boost. */
    public static boolean boost(ServerPlayer p) {
        // Hexes.weighed players get no boost.
        if (!QConfig.get(QConfig.WINGS_ENABLED) || p.isCreative() || p.isSpectator()
            || dev.zendera.quintessence.magic.hex.Hexes.weighed(p)) {
            return false;
        }
        // Boosts belong to the gliding tiers; Starsteel flies instead.
        if (tierOf(p).filter(t -> t != WingsItem.Tier.STARSTEEL).isEmpty()) {
            return false;
        }
        if (p.onGround() || p.getAbilities().flying || p.isInWater() || p.isFallFlying()) {
            return false;
        }
        int used = BOOSTS.getOrDefault(p.getUUID(), 0);
        // The cap is checked before mana is spent, and the count rises only after payment, so a
        // refused boost costs nothing.
        if (used >= QConfig.get(QConfig.WINGS_BOOSTS)) {
            return false;
        }
        if (!QAttachments.mana(p).spend((float) QConfig.get(QConfig.WINGS_BOOST_MANA))) {
            return false;
        }
        BOOSTS.put(p.getUUID(), used + 1);
        p.fallDistance = 0f;
        Vec3 v = p.getDeltaMovement();
        Vec3 look = p.getLookAngle();
        // Vertical speed is set to 0.5, not added, so a boost fully cancels a fast fall; looking
        // along +x adds 0.15 to x speed.
        p.setDeltaMovement(v.x + look.x * 0.15, 0.5, v.z + look.z * 0.15);
        // Makes the server send the new motion to the client.
        p.hurtMarked = true;
        Fx.play(p.serverLevel(), FxKind.RING, p.position().add(0.0, 0.05, 0.0), 0xF4EBD0, 1.2f);
        p.level().playSound(null, p.blockPosition(), SoundEvents.PHANTOM_FLAP,
            SoundSource.PLAYERS, 0.8f, 1.4f);
        return true;
    }

    // ------------------------------------------------------------------ lifecycle

    @SubscribeEvent
    public static void onDeath(LivingDeathEvent e) {
        if (e.getEntity() instanceof ServerPlayer p) {
            forget(p.getUUID());
        }
    }

    @SubscribeEvent
    public static void onLogout(PlayerEvent.PlayerLoggedOutEvent e) {
        if (e.getEntity() instanceof ServerPlayer p) {
            // Hands flight back while the player is still present, then drops all state.
            release(p, false);
        }
        forget(e.getEntity().getUUID());
    }

    @SubscribeEvent
    public static void onStopped(ServerStoppedEvent e) {
        // The static maps outlive a server in the same process, so they are emptied on stop.
        reset();
    }

    public static void forget(UUID id) {
        TIER.remove(id);
        GRANTED.remove(id);
        GROUNDED.remove(id);
        BOOSTS.remove(id);
    }

    public static void reset() {
        TIER.clear();
        GRANTED.clear();
        GROUNDED.clear();
        BOOSTS.clear();
    }

    /** Are we flying this player? */
    public static boolean granted(UUID id) {
        return GRANTED.contains(id);
    }
}

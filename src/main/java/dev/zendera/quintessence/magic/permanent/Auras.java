package dev.zendera.quintessence.magic.permanent;

import dev.zendera.quintessence.core.Allies;
import dev.zendera.quintessence.core.Perf;
import dev.zendera.quintessence.core.QConfig;
import dev.zendera.quintessence.core.Quintessence;
import dev.zendera.quintessence.magic.necro.Thralls;
import dev.zendera.quintessence.magic.progress.TreeMath;
import dev.zendera.quintessence.registry.QAttachments;
import dev.zendera.quintessence.registry.QAttributes;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.player.Player;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

/**
 * The five permanent elemental auras. Each burning aura reserves a share of max mana (capped at 90% in total)
 * and affects enemies within the aura radius, which scales with spell size. Friends, allies and thralls are
 * spared.
 */
public final class Auras {

    public static final ResourceLocation RESERVATION_ID = Quintessence.id("aura_reservation");

    private Auras() {
    }

    public static ResourceLocation id(String element) {
        return Quintessence.id("aura_" + element);
    }

    /** Usable max mana after paying back the share of every burning aura. */
    public static double usableMax(double max, double share, int activeCount) {
        // Each burning aura takes `share` of max mana, and the total is capped at 90%. For
        // example, max 100 with share 0.2 and 3 auras leaves 100 × 0.4 = 40; with 5 auras the 1.0
        // is capped to 0.9, which leaves 10.
        return max * (1.0 - Math.min(0.9, share * activeCount));
    }

    public static int activeCount(Player p) {
        int n = 0;
        for (String e : PermanentSpells.ELEMENTS)
            if (PermanentSpells.active(p, id(e))) n++;
        return n;
    }

    public static double reservedShare(Player p) {
        // Uses the same 90% cap as usableMax, so the modifier and that formula agree.
        return Math.min(0.9, QConfig.get(QConfig.AURA_RESERVE) * activeCount(p));
    }

    /** Syncs the max-mana reservation with how many auras are on. */
    public static void refreshReservation(Player p) {
        AttributeInstance inst = p.getAttribute(QAttributes.MAX_MANA);
        if (inst == null) return;
        double share = reservedShare(p);
        AttributeModifier old = inst.getModifier(RESERVATION_ID);
        // The modifier stores -share. A sum near zero means the right modifier is already in
        // place, so it is not rebuilt every second. The tolerance absorbs floating-point noise.
        if (old != null && Math.abs(old.amount() + share) < 1.0e-9) return;
        inst.removeModifier(RESERVATION_ID);
        if (share > 0) {
            // ADD_MULTIPLIED_TOTAL with -share multiplies the final max mana by (1 - share),
            // matching usableMax. A transient modifier is not saved, so the once-per-second
            // refresh puts it back after a load.
            inst.addTransientModifier(new AttributeModifier(RESERVATION_ID, -share,
                    AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL));
        }
    }

    public static boolean mayAffect(ServerPlayer p, LivingEntity e) {
        // Only hostile mobs are affected. Thralls and friends are excluded even though they may be
        // Enemy instances.
        return e != p && e instanceof Enemy && !Thralls.isThrall(e) && !Allies.friend(p, e);
    }

    private static final int PERF_ONPLAYERTICK = Perf.section("Auras.onPlayerTick");

    /**
     * Once per second, reconcile the aura reservation and the published element mask, then apply the
     * burning auras' effects.
     */
    @SubscribeEvent
    public static void onPlayerTick(PlayerTickEvent.Post event) {
        long perfStart = Perf.start();
        try {
            // Player ticks run 20 times a second, so the work happens on every 20th tick.
            if (!(event.getEntity() instanceof ServerPlayer p) || p.tickCount % 20 != 0) return;
            refreshReservation(p);
            publishMask(p);
            tickEffects(p);
        } finally {
            Perf.stop(PERF_ONPLAYERTICK, perfStart);
        }
    }

    /** Which elements' auras are burning — one bit per `ELEMENTS` index. */
    public static int mask(Player p) {
        int m = 0;
        for (int i = 0; i < PermanentSpells.ELEMENTS.size(); i++)
            if (PermanentSpells.active(p, id(PermanentSpells.ELEMENTS.get(i)))) m |= 1 << i;
        return m;
    }

    static void publishMask(ServerPlayer p) {
        int m = mask(p);
        // Writes only on change, so an unchanged mask leaves the attachment untouched.
        if (p.getData(QAttachments.AURA_MASK) != m) p.setData(QAttachments.AURA_MASK, m);
    }

    public static void tickEffects(ServerPlayer p) {
        if (activeCount(p) == 0) return;
        double radius = QConfig.get(QConfig.AURA_RADIUS) * TreeMath.scale(
                p.getAttributeValue(QAttributes.SPELL_SIZE), QConfig.get(QConfig.SHAPE_CAP));
        long now = p.level().getGameTime();
        for (String el : QAttributes.BASE_ELEMENTS) {
            if (!PermanentSpells.active(p, id(el))) continue;
            // water also puts the player out
            if (el.equals("water") && p.isOnFire()) p.clearFire();
            if (el.equals("air")) continue; // air has no effect on nearby mobs
            // The inflated bounding box is a cube. The distance check below trims it to a sphere
            // of `radius`.
            for (LivingEntity e : p.level().getEntitiesOfClass(LivingEntity.class, p.getBoundingBox().inflate(radius),
                    x -> mayAffect(p, x))) {
                if (e.distanceToSqr(p) > radius * radius) continue;
                switch (el) {
                    // Three seconds of fire, renewed every one-second pass, so a mob keeps burning
                    // while it stays in range.
                    case "fire" -> e.igniteForSeconds(3);                       // relit every pass
                    // Slowness at amplifier 1 for 40 ticks outlasts the 20-tick pass interval, so
                    // the slow never lapses in range.
                    case "water" -> e.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 40, 1));
                    case "earth" -> { // a brief root, at most once per 400-tick cooldown per mob
                        Long last = ROOTED.get(e.getUUID());
                        // `break` leaves only the switch, not the loop. 400 ticks is 20 seconds
                        // between roots of the same mob.
                        if (last != null && now - last < 400) break;
                        ROOTED.put(e.getUUID(), now);
                        // Amplifier 6 for 20 ticks is a one-second near-stop.
                        e.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 20, 6));
                    }
                    case "aether" -> e.addEffect(new MobEffectInstance(MobEffects.GLOWING, 60, 0));
                    default -> { }
                }
            }
        }
        // Bounds the map. Clearing it resets every cooldown, so mobs may be rooted again early.
        if (ROOTED.size() > 2000) ROOTED.clear();
    }

    /** Per-mob root cooldowns. */
    private static final Map<UUID, Long> ROOTED = new HashMap<>();

    @SubscribeEvent
    public static void onLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        // clear the reservation modifier
        event.getEntity().getAttribute(QAttributes.MAX_MANA).removeModifier(RESERVATION_ID);
    }
}

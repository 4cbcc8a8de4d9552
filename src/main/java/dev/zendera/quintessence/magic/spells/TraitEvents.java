/*
 * Records when each server player last fought and applies trait attributes in response to game
 * events. A spell kill by a player, or any kill by their thrall, adds mana. Incoming damage can be
 * partly paid from mana, a cast grants a timed movement-speed bonus, and an active cast slows
 * movement. Casting, being hurt and taking damage all stamp the player's game time into COMBAT,
 * which fighting and combatRegen compare against a configured window. The static maps are shared
 * by every player and keyed by UUID.
 */
package dev.zendera.quintessence.magic.spells;

import dev.zendera.quintessence.api.event.SpellCastEvent;
import dev.zendera.quintessence.core.Perf;
import dev.zendera.quintessence.core.QConfig;
import dev.zendera.quintessence.core.Quintessence;
import dev.zendera.quintessence.core.ServerTasks;
import dev.zendera.quintessence.magic.ManaPool;
import dev.zendera.quintessence.magic.SpellDamage;
import dev.zendera.quintessence.magic.necro.Thralls;
import dev.zendera.quintessence.registry.QAttachments;
import dev.zendera.quintessence.registry.QAttributes;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.entity.living.LivingDamageEvent;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

/** Wires the combat traits into the combat pipeline. */
public final class TraitEvents {

    /**
     * Separate modifier ids, so the haste bonus and the cast slow sit side by side on movement
     * speed without overwriting each other.
     */
    private static final ResourceLocation HASTE = Quintessence.id("trait_haste");
    private static final ResourceLocation SLOW = Quintessence.id("trait_cast_slow");

    /**
     * Game time of each player's latest fight stamp; entries are only removed on logout.
     */
    private static final Map<UUID, Long> COMBAT = new HashMap<>();

    /** Game time of each player's latest haste cast, cleared when that cast's reset runs. */
    private static final Map<UUID, Long> HASTE_AT = new HashMap<>();

    private TraitEvents() {}

    public static void fight(ServerPlayer p) {
        COMBAT.put(p.getUUID(), p.level().getGameTime());
    }

    public static boolean fighting(ServerPlayer p) {
        Long t = COMBAT.get(p.getUUID());
        // The window is converted from seconds to ticks and is inclusive: with 5 seconds, a stamp
        // at 1000 still counts at 1100 but not at 1101.
        return t != null && p.level().getGameTime() - t <= QConfig.get(QConfig.COMBAT_REGEN_SECONDS) * 20L;
    }

    /** Per-tick combat-only regen amount (0 outside combat). */
    public static double combatRegen(ServerPlayer p) {
        double v = SpellStats.get(p, QAttributes.COMBAT_REGEN);
        // Zero or negative attribute values, and any time outside the combat window, give 0.
        return v > 0 && fighting(p) ? v : 0;
    }

    // ---- kill rewards ----

    @SubscribeEvent
    public static void onKill(LivingDeathEvent event) {
        // Only mob deaths reward, and only on the server side.
        if (!(event.getEntity() instanceof Mob victim) || victim.level().isClientSide) return;
        Entity killer = event.getSource().getEntity();
        // A player's spell kill, or any kill by one of their thralls, credits the player.
        ServerPlayer p = null;
        // A player's own kill counts only with spell damage, while a thrall's kill counts with any
        // damage; if neither applies, or no owner player is found, p stays null.
        if (killer instanceof ServerPlayer sp && event.getSource().is(SpellDamage.SPELL)) p = sp;
        else if (killer instanceof Mob thrall && Thralls.isThrall(thrall)) p = Thralls.ownerPlayer(thrall);
        if (p == null) return;

        double gain = SpellStats.get(p, QAttributes.MANA_ON_KILL);
        if (gain <= 0) return;
        ManaPool pool = QAttachments.mana(p);
        pool.set((float) (pool.mana() + gain));
    }

    // ---- defense traits ----

    @SubscribeEvent
    public static void onHurt(LivingIncomingDamageEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer p)) return;
        // Combat is stamped before the shield check, so every incoming hit counts even without the
        // trait.
        fight(p);

        double share = SpellStats.get(p, QAttributes.MANA_SHIELD);
        if (share <= 0) return;
        ManaPool pool = QAttachments.mana(p);
        // Example: 10 damage, share 0.3 under a 0.5 cap, ratio 2 and 6 mana give want 3, absorbed
        // 3 and cost 6; with only 4 mana, absorbed is 2 and cost is 4.
        double[] split = TraitMath.manaShield(event.getAmount(), share,
                QConfig.get(QConfig.TRAIT_CAP_MANA_SHIELD), pool.mana(),
                QConfig.get(QConfig.MANA_SHIELD_RATIO));
        // The split is 0 when there is no mana, the ratio is non-positive or the share is zero.
        if (split[0] <= 0) return;
        pool.set((float) (pool.mana() - split[1]));
        event.setAmount((float) (event.getAmount() - split[0]));
    }

    @SubscribeEvent
    public static void onDamaged(LivingDamageEvent.Post event) {
        // Stamps combat again once damage has actually landed.
        if (event.getEntity() instanceof ServerPlayer p) fight(p);
    }

    // ---- offense traits ----

    @SubscribeEvent
    public static void onCast(SpellCastEvent.Post event) {
        ServerPlayer p = event.caster();
        fight(p);
        // The haste is capped by config; a negative attribute stays negative and stops at the next
        // check.
        double haste = Math.min(QConfig.get(QConfig.TRAIT_CAP_HASTE),
                SpellStats.get(p, QAttributes.POST_CAST_HASTE));
        if (haste <= 0 || !(p.level() instanceof ServerLevel level)) return;
        // ADD_MULTIPLIED_TOTAL scales final speed by 1 plus the amount, so 0.2 gives 120% speed.
        SpellStats.modify(p, Attributes.MOVEMENT_SPEED, HASTE, haste, AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL);
        long stamp = level.getGameTime();
        HASTE_AT.put(p.getUUID(), stamp);
        // Resets the same modifier to 0 after HASTE_TICKS, unless a later cast refreshed it.
        ServerTasks.later(level, QConfig.get(QConfig.HASTE_TICKS), () -> {
            // The two-argument remove only succeeds while this cast's stamp is still the latest,
            // so a reset left over from an older cast does nothing.
            if (HASTE_AT.remove(p.getUUID(), stamp))
                SpellStats.modify(p, Attributes.MOVEMENT_SPEED, HASTE, 0, AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL);
        });
    }

    // ---- cast slow ----
    private static final int PERF_ONTICK = Perf.section("TraitEvents.onTick");

    @SubscribeEvent
    public static void onTick(PlayerTickEvent.Post event) {
        long perfStart = Perf.start();
        try {
        // Runs every fourth tick; the modifier stays in place between updates.
        if (!(event.getEntity() instanceof ServerPlayer p) || p.tickCount % 4 != 0) return;
        boolean casting = QConfig.get(QConfig.CAST_SLOWS) && p.getData(QAttachments.CAST).spell().isPresent();
        // Example: a cast move speed of 0.4 gives -(0.5 × 0.6) = -0.3, which is 70% speed; values
        // of 1 or more remove the slow.
        double slow = casting ? -(0.5 * (1 - Math.min(1, SpellStats.get(p, QAttributes.CAST_MOVE_SPEED)))) : 0;
        // Writing 0 when not casting is what clears the slow after a cast ends.
        SpellStats.modify(p, Attributes.MOVEMENT_SPEED, SLOW, slow, AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL);
        } finally {
            // In finally, so the early return is timed as well.
            Perf.stop(PERF_ONTICK, perfStart);
        }
    }

    @SubscribeEvent
    public static void onLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        // Only combat state is dropped here; a haste entry stays until its scheduled reset runs.
        COMBAT.remove(event.getEntity().getUUID());
    }
}

package dev.zendera.quintessence.magic.path;

import dev.zendera.quintessence.api.event.SpellHitEvent;
import dev.zendera.quintessence.core.QConfig;
import dev.zendera.quintessence.core.Quintessence;
import dev.zendera.quintessence.magic.ManaPool;
import dev.zendera.quintessence.magic.elements.Element;
import dev.zendera.quintessence.magic.elements.Elements;
import dev.zendera.quintessence.magic.robe.Robes;
import dev.zendera.quintessence.registry.QAttachments;
import dev.zendera.quintessence.registry.QAttributes;
import dev.zendera.quintessence.registry.QDatapackRegistries;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.player.Player;

/**
 * Live per-aspect mechanics: mana refunds, lifesteal, fire spread, quiet regen,
 * mana absorption and short buffs, plus the per-player fight and debt state they read.
 */
public final class PathEffects {
    /**
     * Not instantiable; all state and behaviour are static.
     */
    private PathEffects() {}

    static final double VOID_COOLDOWN = 0.05;

    private static final ResourceLocation TIDE_ID = Quintessence.id("path/tide");
    /** Ticks without fighting before the Tide regen bonus applies. */
    private static final int QUIET_TICKS = 100;
    /**
     * 1200 ticks between Stone stage 3 triggers, which is a minute at 20 ticks per second.
     */
    private static final int SKIN_COOLDOWN = 1200;

    /** Game time of each player's last fight. Kept in memory only. */
    private static final Map<UUID, Long> FIGHT = new HashMap<>();
    /**
     * Game time of each player's last Stone stage 3 trigger. Kept in memory only.
     */
    private static final Map<UUID, Long> SKIN = new HashMap<>();
    /** Players whose blood debt reached level 3 and has not yet been paid off. */
    private static final Set<UUID> INDEBT = new HashSet<>();

    /**
     * Drops all three kinds of per-player state; PathEvents calls this on logout.
     */
    public static void forget(UUID id) {
        FIGHT.remove(id);
        SKIN.remove(id);
        INDEBT.remove(id);
    }

    /** Live view for the temper step in PathEvents. */
    static Set<UUID> indebt() { return INDEBT; }

    /* ----- shared state ----- */

    /**
     * Stamped from casting, landing hits, taking damage and kills alike.
     */
    public static void fought(ServerPlayer p) {
        FIGHT.put(p.getUUID(), p.serverLevel().getGameTime());
    }

    public static long lastFight(ServerPlayer p) {
        // Half of Long.MIN_VALUE, not the minimum itself, so that gameTime minus it cannot
        // overflow. A player who never fought therefore counts as quiet.
        return FIGHT.getOrDefault(p.getUUID(), Long.MIN_VALUE / 2);
    }

    /**
     * For example, a last fight at 1000 with ticks 100 is quiet from game time 1100 onward.
     */
    public static boolean quiet(ServerPlayer p, int ticks) {
        return p.serverLevel().getGameTime() - lastFight(p) >= ticks;
    }

    private static Aspect aspect(ServerPlayer p) { return Paths.activeAspect(Paths.of(p)); }

    private static int stage(ServerPlayer p) { return Paths.of(p).stage(ManaPath.NATURAL); }

    private static double strength(ServerPlayer p) { return Paths.aspectStrength(p); }

    /* ----- wired steps ----- */

    /** Kill refund: the Ember aspect and an in-debt blood path at stage 2+ each restore
     *  a share of the pool when a mob dies. */
    public static void onKill(ServerPlayer p, LivingEntity victim) {
        // Only Mob deaths refund; players and other non-Mob entities give nothing.
        if (!(victim instanceof Mob)) return;
        ManaPool mana = QAttachments.mana(p);
        if (aspect(p) == Aspect.EMBER) {
            // For example, a pool of 200, a share of 0.05 and strength 1 restore 10.
            mana.set((float) (mana.mana()
                    + mana.max() * QConfig.get(QConfig.ASPECT_EMBER_KILL) * strength(p)));
        }
        // Checked separately from Ember, so one kill can pay both refunds. This share is not
        // scaled by strength.
        if (Paths.bloodStage(p) >= 2 && PathEvents.inDebt(p)) {
            mana.set((float) (mana.mana() + mana.max() * QConfig.get(QConfig.BLOODP_KILL_MANA)));
        }
    }

    /**
     * Two sources, one heal: blood path stage 3 and the vein robe pieces. They stack.
     */
    public static void lifesteal(ServerPlayer p, float damage) {
        // The sources add up. For example, 0.05 from blood plus 2 vein pieces at 0.02 gives 0.09,
        // so a 10 damage hit heals 0.9.
        double pct = (Paths.bloodStage(p) >= 3
                ? QConfig.get(QConfig.BLOODP_LIFESTEAL) : 0.0)
                + Robes.veinPieces(p)
                * QConfig.get(QConfig.VEST_VEIN_LIFESTEAL);
        if (pct > 0 && damage > 0) p.heal((float) (damage * pct));
    }

    /** Ember stage 3: fire spells set nearby non-allied entities alight. */
    public static void onSpellHit(SpellHitEvent event) {
        if (!(event.caster() instanceof ServerPlayer p)) return;
        if (aspect(p) != Aspect.EMBER || stage(p) < 3) return;
        if (!(event.target().level() instanceof ServerLevel level)) return;
        Registry<Element> elements = level.registryAccess().registryOrThrow(QDatapackRegistries.ELEMENT);
        // Matches fire itself or any element that contains fire.
        if (!Elements.isOrContains(
                elements, event.element(), Quintessence.id("fire"))) return;
        float seconds = (float) (3.0 * strength(p));
        // The box is the target's own box grown by 2.5 blocks, so the target is lit too.
        for (LivingEntity near : level.getEntitiesOfClass(LivingEntity.class,
                event.target().getBoundingBox().inflate(2.5))) {
            // The caster and entities allied to the caster are never set alight.
            if (near == p || near.isAlliedTo(p)) continue;
            near.igniteForSeconds(seconds);
        }
    }

    /** Quiet regen. Always re-decided, so fighting drops it on the next check. */
    public static void tick(ServerPlayer p) {
        AttributeInstance attr = p.getAttribute(QAttributes.MANA_REGEN);
        if (attr == null) return;
        if (aspect(p) == Aspect.TIDE && quiet(p, QUIET_TICKS)) {
            // The same id replaces any earlier modifier, so repeated seconds do not stack. For
            // example, a config of 1.5 at strength 1 adds 0.5 of the total, giving 1.5× regen.
            attr.addOrUpdateTransientModifier(new AttributeModifier(
                    TIDE_ID, (QConfig.get(QConfig.ASPECT_TIDE_REGEN) - 1.0) * strength(p),
                    AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL));
        } else if (attr.getModifier(TIDE_ID) != null) {
            attr.removeModifier(TIDE_ID);
        }
    }

    /** Tide stage 3: spell reach multiplier. */
    public static double reach(ServerPlayer p) {
        if (aspect(p) != Aspect.TIDE || stage(p) < 3) return 1.0;
        // At strength 1 this is a 1.5× reach.
        return 1.0 + 0.5 * strength(p);
    }

    /**
     * Stone: part of every incoming hit is paid out of mana instead of health, limited by
     * the mana left in the pool. Returns the remaining damage.
     */
    public static float absorb(ServerPlayer p, float amount) {
        // Stamped before the aspect check, so every player and even a zero hit counts as fighting.
        fought(p); // taking damage counts as fighting
        if (aspect(p) != Aspect.STONE || amount <= 0) return amount;
        ManaPool mana = QAttachments.mana(p);
        // Capped at the whole hit even when the share times strength exceeds 1. For example, 10
        // damage at 0.3 and strength 1 gives 3. With 2 mana left, 2 is paid and 8 is returned.
        float fraction = (float) Math.min(amount,
                amount * QConfig.get(QConfig.ASPECT_STONE_ABSORB) * strength(p));
        float paid = Math.min(fraction, mana.mana());
        // An empty pool leaves the hit unchanged.
        if (paid <= 0) return amount;
        mana.spend(paid);
        return amount - paid;
    }

    /** Stone stage 3: at or below 35% health, grants resistance and absorption,
     *  at most once per cooldown. */
    public static void onHurt(ServerPlayer p) {
        if (aspect(p) != Aspect.STONE || stage(p) < 3) return;
        // For example, with 20 max health this triggers at 7 or below.
        if (p.getHealth() > p.getMaxHealth() * 0.35f) return;
        long t = p.serverLevel().getGameTime();
        if (t - SKIN.getOrDefault(p.getUUID(), Long.MIN_VALUE / 2) < SKIN_COOLDOWN) return;
        // Stamped before the effects are applied, so the cooldown counts from this trigger.
        SKIN.put(p.getUUID(), t);
        // 160 ticks is 8 seconds at strength 1. Amplifier 1 gives level II of both effects.
        int ticks = (int) (160 * strength(p));
        p.addEffect(new MobEffectInstance(
                MobEffects.DAMAGE_RESISTANCE, ticks, 1, false, true, true));
        p.addEffect(new MobEffectInstance(
                MobEffects.ABSORPTION, ticks, 1, false, true, true));
    }

    public static void onCast(ServerPlayer p) {
        // Casting counts as fighting before the aspect is checked, for every aspect.
        fought(p);
        if (aspect(p) == Aspect.GALE) {
            p.addEffect(new MobEffectInstance(
                    MobEffects.MOVEMENT_SPEED, (int) (40 * strength(p)), 0, false, false, true));
        }
    }

    /**
     * Gale stage 3 grants a free jump.
     */
    public static boolean freeJump(Player p) {
        // Neither the stage nor strength scales this; only the aspect and natural stage 3 or more
        // matter.
        var d = Paths.of(p);
        return Paths.activeAspect(d) == Aspect.GALE
                && d.stage(ManaPath.NATURAL) >= 3;
    }
}

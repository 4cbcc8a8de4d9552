package dev.zendera.quintessence.core;

import dev.zendera.quintessence.magic.world.Duels;
import dev.zendera.quintessence.registry.QAttachments;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BiPredicate;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.OwnableEntity;
import net.minecraft.world.entity.player.Player;

/**
 * Decides whether an entity counts as friendly to a caster. Vanilla alliance covers
 * Minecraft teams; extra allegiance rules can be added through {@link #register}.
 */
public final class Allies {
    /**
     * Copy-on-write so a rule registered while a check is iterating never throws; each loop sees
     * the list as it was when the loop began. Rules are only ever added.
     */
    private static final List<BiPredicate<LivingEntity, Entity>> EXTRA = new CopyOnWriteArrayList<>();

    private Allies() {}

    /** Adds an extra allegiance rule ({@code caster, other -> boolean}). */
    public static void register(BiPredicate<LivingEntity, Entity> rule) {
        EXTRA.add(rule);
    }

    /**
     * Should the caster spare this living target? The caster itself, vanilla alliance,
     * the caster's own tamed entities and any {@link #register} rule count; a dueling
     * opponent never does; player-on-player is spared while PvP is off server-wide.
     */
    public static boolean friend(LivingEntity caster, Entity other) {
        // A non-living or null target is never a friend. A null caster spares nothing.
        if (caster == null || !(other instanceof LivingEntity)) return false;
        if (caster == other) return true;
        // The duel check comes before the PvP, team and ownership checks, so an opponent is hit
        // even when they are a teammate or PvP is off.
        if (Duels.opponents(caster.getUUID(), other.getUUID())) return false;
        // With server PvP off, players never hurt each other.
        if (caster instanceof Player && other instanceof Player && caster.getServer() != null
                && !caster.getServer().isPvpAllowed()) return true;
        if (caster.isAlliedTo(other)) return true;
        // A pet with no owner has a null owner UUID, which never equals the caster's UUID.
        if (other instanceof OwnableEntity o && caster.getUUID().equals(o.getOwnerUUID())) return true;
        for (BiPredicate<LivingEntity, Entity> rule : EXTRA) {
            if (rule.test(caster, other)) return true;
        }
        return false;
    }

    /**
     * Is the target on the caster's own team, independent of the caster's
     * protection switch? Counts the caster itself, vanilla alliance, the caster's
     * own tamed entities and {@link #register} rules.
     */
    public static boolean teammate(LivingEntity caster, Entity other) {
        // Unlike friend and allied, there is no duel or PvP check, so a duel opponent who is on
        // the caster's team still counts.
        if (caster == null || other == null) return false;
        if (caster == other) return true;
        if (caster.isAlliedTo(other)) return true;
        if (other instanceof OwnableEntity o && caster.getUUID().equals(o.getOwnerUUID())) return true;
        for (BiPredicate<LivingEntity, Entity> rule : EXTRA) {
            if (rule.test(caster, other)) return true;
        }
        return false;
    }

    /**
     * Like {@link #friend}, but accepts any entity and only spares allies while the
     * caster's ally protection is on ({@link #protects}). The PvP-off rule applies
     * regardless of that switch.
     */
    public static boolean allied(LivingEntity caster, Entity other) {
        if (caster == null || other == null) return false;
        if (caster == other) return true;
        // A duel opponent is never spared.
        if (Duels.opponents(caster.getUUID(), other.getUUID())) return false;
        if (caster instanceof Player && other instanceof Player && caster.getServer() != null
                && !caster.getServer().isPvpAllowed()) return true;
        // Only checked after the duel and PvP rules, so those hold regardless of the switch. With
        // protection off, only the caster itself and players under PvP-off are spared.
        if (!protects(caster)) return false;
        if (caster.isAlliedTo(other)) return true;
        if (other instanceof OwnableEntity o && caster.getUUID().equals(o.getOwnerUUID())) return true;
        for (BiPredicate<LivingEntity, Entity> rule : EXTRA) {
            if (rule.test(caster, other)) return true;
        }
        return false;
    }

    /**
     * Whether the caster spares its allies: non-players always do; players do unless
     * their settings turn ally protection off.
     */
    public static boolean protects(LivingEntity caster) {
        // A player without the settings attachment counts as protecting.
        return !(caster instanceof Player p)
                || !p.hasData(QAttachments.SETTINGS)
                || p.getData(QAttachments.SETTINGS).allyProtection();
    }
}

package dev.zendera.quintessence.magic.world;

import dev.zendera.quintessence.api.event.SpellCastEvent;
import dev.zendera.quintessence.core.Perf;
import dev.zendera.quintessence.core.QConfig;
import dev.zendera.quintessence.core.Quintessence;
import dev.zendera.quintessence.magic.PlayerSettings;
import dev.zendera.quintessence.magic.pentagram.SpellMatrix;
import dev.zendera.quintessence.magic.progress.Progress;
import dev.zendera.quintessence.magic.progress.Progression;
import dev.zendera.quintessence.magic.reactions.HitKind;
import dev.zendera.quintessence.magic.spells.Casting;
import dev.zendera.quintessence.magic.spells.SpellProjectile;
import dev.zendera.quintessence.magic.spells.SpellStats;
import dev.zendera.quintessence.registry.QAttachments;
import dev.zendera.quintessence.registry.QAttributes;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.OwnableEntity;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.entity.EntityTypeTest;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

/** Tracks each player's familiar on the server, keyed by the player's UUID, and summons, updates
 * or removes it according to settings and affinity. */
public final class Familiars {
    /** Each player's current familiar or beast, by player UUID. */
    private static final Map<UUID, Entity> ACTIVE = new HashMap<>();
    /** The element each player last cast and when; it is shown for a while instead of the main element. */
    private record Attuned(ResourceLocation element, long time) {}
    private static final Map<UUID, Attuned> ATTUNED = new HashMap<>();

    private Familiars() {}

    /** A familiar entity: the base familiar or a bound beast. */
    public static boolean isFamiliar(Entity e) {
        // && binds tighter than ||, so any Familiar counts, but a Pet only when bound.
        return e instanceof Familiar || e instanceof Pet p && p.bound();
    }

    /** Whether the entity is the player's current familiar. A stale one not yet removed gets false. */
    public static boolean isCurrent(Entity e, UUID ownerId) {
        // Reference comparison: only the exact tracked instance counts as current.
        return ownerId != null && ACTIVE.get(ownerId) == e;
    }

    /** The player's main element: the first chosen affinity, or null. */
    public static ResourceLocation main(Progress p) {
        var chosen = p.affinity().chosen();
        return chosen.isEmpty() ? null : chosen.get(0);
    }

    /** The level of the familiar (1–4), or 0 below the unlock threshold. Past the threshold, each
     * further quarter of the remaining way to the maximum raises it by one. */
    public static int tier(Progress p) {
        var main = main(p);
        if (main == null) return 0;
        // Affinity as a fraction of the maximum, capped at 1. With max 100, 70 points and unlock
        // 0.4: a = 0.7, (0.3 / 0.6) × 4 = 2, so tier 3. At a = 1 the raw 4 is capped to 3, giving
        // tier 4. The 1e-6 floor avoids dividing by zero when unlock is 1.
        double a = Math.min(1, p.affinity().points().getOrDefault(main, 0f) / QConfig.get(QConfig.AFFINITY_MAX));
        double u = QConfig.get(QConfig.FAMILIAR_UNLOCK);
        if (a < u) return 0;
        return 1 + Math.min(3, (int) ((a - u) / Math.max(1e-6, 1 - u) * 4));
    }

    /** The companion form selected by settings: 0 = base familiar, 1–4 = one of the beast forms. */
    public static int kind(ServerPlayer p) {
        var s = p.getData(QAttachments.SETTINGS);
        // The first set flag wins, so a player with several set gets the highest number. A Pet's
        // own kind is this value minus 1.
        return s.get(PlayerSettings.Setting.FURRAS) ? 4 : s.get(PlayerSettings.Setting.MICHAEL) ? 3 : s.get(PlayerSettings.Setting.MACIEJ) ? 2 : s.get(PlayerSettings.Setting.DANTE) ? 1 : 0;
    }

    /** Whether this player should have a familiar now: enabled in config and settings, and either a beast form or a tier. */
    private static boolean wanted(ServerPlayer p, Progress progress) {
        return QConfig.get(QConfig.FAMILIAR) && p.isAlive() && !p.isSpectator()
                && p.getData(QAttachments.SETTINGS).get(PlayerSettings.Setting.FAMILIAR)
                // A beast needs no tier; the base familiar does.
                && (kind(p) > 0 || tier(progress) > 0);
    }

    /** The foe to be struck: the last target, then the last attacker — if they are still alive and near. */
    public static LivingEntity foeOf(Player owner) {
        // The last target is checked before the last attacker.
        for (var e : new LivingEntity[]{owner.getLastHurtMob(), owner.getLastHurtByMob()}) {
            if (e == null || !e.isAlive() || e instanceof Player) continue;
            if (e.isAlliedTo(owner)
                    || e instanceof OwnableEntity pet && owner.getUUID().equals(pet.getOwnerUUID())) continue;
            if (e.distanceToSqr(owner) > Math.pow(QConfig.get(QConfig.FAMILIAR_RANGE), 2)) continue;
            // The timestamp is picked by identity. If one entity is both, the target timestamp is
            // used.
            int since = owner.tickCount - (e == owner.getLastHurtMob()
                    ? owner.getLastHurtMobTimestamp() : owner.getLastHurtByMobTimestamp());
            if (since <= 200) return e; // ~10s of memory
        }
        return null;
    }

    /** Fires a bolt spell of the given element from {@code from} at the foe. {@code true} if a bolt was cast. */
    public static boolean bolt(ServerLevel level, ServerPlayer owner, ResourceLocation element, int tier,
                               Vec3 from, LivingEntity foe) {
        var sp = new SpellMatrix(
                Quintessence.id("bolt"), List.of(Optional.of(element)), 0);
        var compiled = Casting.compile(level.registryAccess(), sp, -1, null);
        if (compiled.spell().isEmpty()) return false;
        // Base damage × (1 + 0.25 per tier above 1) × summon multiplier. For example, 4 × 1.5 ×
        // 1.2 = 7.2 at tier 3.
        float dmg = (float) (QConfig.get(QConfig.FAMILIAR_DAMAGE) * (1 + 0.25 * (tier - 1)) * summonMultiplier(owner));
        // Aims at the middle of the foe's bounding box height.
        var dir = foe.position().add(0, foe.getBbHeight() / 2, 0).subtract(from);
        SpellProjectile
                .shootFrom(level, owner, compiled.spell().get(), dmg, from, dir)
                .withHitKind(HitKind.PET);
        return true;
    }

    /** The caster's Summon Power as a multiplier, at least 0.1. */
    public static double summonMultiplier(ServerPlayer owner) {
        // The bonus is floored at -0.9. A Summon Power of -2 gives 0.1.
        return 1 + Math.max(-0.9, SpellStats.get(owner, QAttributes.SUMMON_POWER));
    }

    /** Companions own their HP; Summon Power is a live transient max-health modifier for beasts. */
    private static final ResourceLocation SUMMON_HEALTH =
            Quintessence.id("familiar_summon_power");
    private static void applySummonHealth(Pet pet, ServerPlayer owner) {
        var inst = pet.getAttribute(Attributes.MAX_HEALTH);
        if (inst == null) return;
        double sp = Math.max(-0.9, SpellStats.get(owner, QAttributes.SUMMON_POWER));
        var old = inst.getModifier(SUMMON_HEALTH);
        // Returns early when the modifier already matches, or when there is none and none is
        // needed. This avoids removing, re-adding and healing on every update.
        if (old != null && Math.abs(old.amount() - sp) < 1.0E-6 || old == null && sp == 0) return;
        double before = pet.getMaxHealth();
        inst.removeModifier(SUMMON_HEALTH);
        // ADD_MULTIPLIED_BASE scales the base value. sp 0.5 on a base of 20 adds 10.
        if (sp != 0) inst.addTransientModifier(new AttributeModifier(
                SUMMON_HEALTH, sp,
                AttributeModifier.Operation.ADD_MULTIPLIED_BASE));
        // Heals by exactly the gain, so missing health stays missing. A lowered maximum only
        // clamps current health.
        if (pet.getMaxHealth() > before) pet.heal((float) (pet.getMaxHealth() - before));
        else if (pet.getHealth() > pet.getMaxHealth()) pet.setHealth(pet.getMaxHealth());
    }

    /** Whether the player's familiar is alive and within range of them. */
    public static boolean near(ServerPlayer p, double range) {
        var f = ACTIVE.get(p.getUUID());
        // Checks the level before the distance, since positions in different levels cannot be
        // compared.
        return f != null && f.isAlive() && f.level() == p.level() && f.distanceToSqr(p) <= range * range;
    }

    /** Which element to show: the last cast element while it is still fresh, otherwise the main element. */
    static ResourceLocation shown(ServerPlayer p, Progress progress) {
        var a = ATTUNED.get(p.getUUID());
        // The last cast element shows for FAMILIAR_ATTUNE_TICKS of game time. After that the main
        // element returns.
        if (a != null && p.level().getGameTime() - a.time() <= QConfig.get(QConfig.FAMILIAR_ATTUNE_TICKS)) {
            return a.element();
        }
        return main(progress);
    }

    /** Summons, switches, or removes the familiar according to the player's current state. */
    public static void update(ServerPlayer p) {
        if (!p.hasData(QAttachments.PROGRESS)) return;
        Progress progress = Progression.of(p);
        int kind = kind(p);
        Entity f = ACTIVE.get(p.getUUID());
        // The stored entity is replaced only when it is gone, in another level, or not the form the
        // settings ask for; otherwise it is kept so it does not blink.
        boolean right = f != null && !f.isRemoved() && f.level() == p.level()
                && (kind == 0 ? f instanceof Familiar : f instanceof Pet pet && pet.kind() == kind - 1);
        // Stale or wrong-form entries are dropped before wanted() is checked, so a null f below
        // means nothing is tracked.
        if (f != null && !right) {
            f.discard();
            ACTIVE.remove(p.getUUID());
            f = null;
        }
        if (!wanted(p, progress)) {
            // Not wanted: remove any existing one.
            if (f != null) {
                f.discard();
                ACTIVE.remove(p.getUUID());
            }
            return;
        }
        var element = shown(p, progress);
        // At least tier 1, whatever the form.
        int tier = Math.max(kind == 0 ? 1 : 1, tier(progress));
        if (f == null) {
            // Clear any leftover familiars of this player before summoning a new one.
            var owner = p.getUUID();
            // Discards any familiar or bound beast of this owner still in the level, so only the
            // new one remains. The Familiar cast holds because isFamiliar admits only Familiar or
            // Pet.
            for (var dupEnt : ((ServerLevel) p.level())
                    .getEntities(EntityTypeTest.forClass(Entity.class),
                            x -> isFamiliar(x) && owner.equals(x instanceof Pet q ? q.ownerId() : ((Familiar) x).ownerId()))) {
                dupEnt.discard();
            }
            f = kind == 0 ? Familiar.create(p, element, tier) : Pet.create(p, kind - 1, element, tier);
            p.level().addFreshEntity(f);
            ACTIVE.put(p.getUUID(), f);
        } else if (f instanceof Familiar spirit) {
            // element is non-null here. The base form is wanted only with a tier, which needs a
            // main element, and shown() falls back to it.
            if (!element.equals(spirit.element()) || spirit.tier() != tier) {
                spirit.setElement(element, tier);
            }
        } else if (f instanceof Pet pet && (element == null
                ? pet.element() != null : !element.equals(pet.element()) || pet.tier() != tier)) {
            pet.setElement(element, tier);
        }
        if (f instanceof Pet pet) applySummonHealth(pet, p);
    }

    /** The current familiar of the player, if any. */
    public static Familiar of(ServerPlayer p) {
        return ACTIVE.get(p.getUUID()) instanceof Familiar f && !f.isRemoved() ? f : null;
    }

    /** The current beast companion of the player, if any. */
    public static Pet pet(ServerPlayer p) {
        return ACTIVE.get(p.getUUID()) instanceof Pet f && !f.isRemoved() ? f : null;
    }

    /** After a cast, remembers its element and refreshes an existing familiar. */
    @SubscribeEvent public static void onCast(SpellCastEvent.Post e) {
        ATTUNED.put(e.caster().getUUID(), new Attuned(e.element(), e.caster().level().getGameTime()));
        // Only refreshes an existing companion. Summoning is left to the periodic tick.
        if (ACTIVE.containsKey(e.caster().getUUID())) update(e.caster());
    }

    private static final int PERF_ONSERVERTICK = Perf.section("Familiars.onServerTick");

    @SubscribeEvent public static void onServerTick(ServerTickEvent.Post e) {
        long perfStart = Perf.start();
        try {
            // Runs once per 20 ticks, on the tick where the count mod 20 is 7.
            if (e.getServer().getTickCount() % 20 != 7) return;
            for (ServerPlayer p : e.getServer().getPlayerList().getPlayers()) update(p);
        } finally {
            Perf.stop(PERF_ONSERVERTICK, perfStart);
        }
    }

    @SubscribeEvent public static void onLogout(PlayerEvent.PlayerLoggedOutEvent e) {
        ATTUNED.remove(e.getEntity().getUUID());
        // Removes the tracked companion along with its entry, so nothing outlives the player's
        // session.
        var f = ACTIVE.remove(e.getEntity().getUUID());
        if (f != null) f.discard();
    }
}

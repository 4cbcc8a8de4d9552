package dev.zendera.quintessence.magic.necro;

import dev.zendera.quintessence.api.FxKind;
import dev.zendera.quintessence.core.QConfig;
import dev.zendera.quintessence.core.Quintessence;
import dev.zendera.quintessence.magic.hex.Hexes;
import dev.zendera.quintessence.magic.progress.Progress;
import dev.zendera.quintessence.magic.progress.Progression;
import dev.zendera.quintessence.network.Fx;
import dev.zendera.quintessence.registry.QAttachments;
import dev.zendera.quintessence.registry.QAttributes;
import dev.zendera.quintessence.registry.QSounds;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.Optional;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.goal.RangedBowAttackGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.phys.Vec3;

/**
 * Raised thralls and tamed companions: raising, command modes, targeting and upkeep.
 */
public final class Thralls {

    /** Raise result: anything but OK tells the player the reason. */
    public enum Result { OK, DISABLED, HEXED, UNKNOWN_KIND, NO_SOULS, NOT_ENOUGH_KILLS, LIMIT, RESERVATION, SERVER_CAP, NO_PLACE }

    private Thralls() {}

    /** All tracked thralls and tamed mobs on the server; server thread only. */
    private static final List<net.minecraft.world.entity.Mob> LIVE = new ArrayList<>();

    /**
     * Fake players we have seen, by UUID, so their thralls can still resolve an owner.
     */
    private static final java.util.Map<java.util.UUID, net.minecraft.server.level.ServerPlayer> FAKE = new java.util.HashMap<>();

    private static final ResourceLocation HEALTH_ID = ResourceLocation.fromNamespaceAndPath("quintessence", "thrall_health");
    private static final ResourceLocation DAMAGE_ID = ResourceLocation.fromNamespaceAndPath("quintessence", "thrall_damage");
    /** Max-mana modifier id for the reservation debit. */
    public static final ResourceLocation RESERVATION_ID = ResourceLocation.fromNamespaceAndPath("quintessence", "thrall_reservation");
    /** Necrotic green for beams and bursts. */
    public static final int GREEN = 0x6FE0B8;

    /** Persistent-data keys for a named soul's name parts; these are the source of truth. */
    public static final String NAMED_FIRST = "quintessence_named_first";
    public static final String NAMED_EPITHET = "quintessence_named_epithet";

    public static boolean isThrall(Entity e) {
        return e instanceof net.minecraft.world.entity.Mob && e.hasData(QAttachments.THRALL);
    }

    /** A mob carrying the tamed attachment. */
    public static boolean isTamed(Entity e) {
        return e instanceof net.minecraft.world.entity.Mob && e.hasData(QAttachments.TAMED);
    }

    public static java.util.Optional<java.util.UUID> ownerOf(Entity e) {
        return isThrall(e) ? java.util.Optional.of(e.getData(QAttachments.THRALL).owner()) : java.util.Optional.empty();
    }

    /** The online owner, or null. */
    public static net.minecraft.server.level.ServerPlayer ownerPlayer(net.minecraft.world.entity.Mob thrall) {
        var server = thrall.getServer();
        if (server == null || !isThrall(thrall)) return null;
        return player(server, thrall.getData(QAttachments.THRALL).owner());
    }

    /** Remember a fake player, so {@link #player} can resolve it later. */
    public static void remember(net.minecraft.server.level.ServerPlayer p) {
        if (p instanceof net.neoforged.neoforge.common.util.FakePlayer) {
            FAKE.put(p.getUUID(), p);
        }
    }

    /**
     * The owner if online, otherwise a remembered fake player that is still alive and connected.
     */
    public static net.minecraft.server.level.ServerPlayer player(net.minecraft.server.MinecraftServer server,
                                                                 java.util.UUID id) {
        net.minecraft.server.level.ServerPlayer p = server.getPlayerList().getPlayer(id);
        if (p != null) return p;
        net.minecraft.server.level.ServerPlayer fake = FAKE.get(id);
        // A remembered fake player counts only while alive and connected. A real online player
        // always wins.
        return fake != null && fake.isAlive() && !fake.hasDisconnected() ? fake : null;
    }

    /**
     * Thralls only: tamed, removed and dead mobs are left out.
     */
    public static List<net.minecraft.world.entity.Mob> of(Player owner) {
        List<net.minecraft.world.entity.Mob> out = new ArrayList<>();
        for (net.minecraft.world.entity.Mob m : LIVE)
            if (!m.isRemoved() && m.isAlive() && !isTamed(m) && ownerOf(m).filter(owner.getUUID()::equals).isPresent()) {
                out.add(m);
            }
        return out;
    }

    /** Everything bearing your owner's UUID — thralls and tamed alike. */
    public static List<net.minecraft.world.entity.Mob> companions(Player owner) {
        List<net.minecraft.world.entity.Mob> out = new ArrayList<>();
        for (net.minecraft.world.entity.Mob m : LIVE)
            if (!m.isRemoved() && m.isAlive() && ownerOf(m).filter(owner.getUUID()::equals).isPresent()) out.add(m);
        return out;
    }

    /** All tracked tamed mobs on the server. */
    public static List<net.minecraft.world.entity.Mob> tamedLive() {
        List<net.minecraft.world.entity.Mob> out = new ArrayList<>();
        for (net.minecraft.world.entity.Mob m : LIVE) if (isTamed(m)) out.add(m);
        return out;
    }

    /** Live mobs on the server-wide thrall cap (tamed ones are not thralls and do not eat into it). */
    public static int liveCount() {
        int n = 0;
        // Counts removed or dead entries until tick prunes them.
        for (net.minecraft.world.entity.Mob m : LIVE) if (!isTamed(m)) n++;
        return n;
    }

    public static Souls souls(Player p) {
        return p.getData(QAttachments.SOULS);
    }

    /**
     * Your soul capacity, from the soul capacity attribute; 40 when the attribute is missing.
     */
    public static int capacity(Player p) {
        // Rounded to the nearest whole soul.
        return p.getAttributes().hasAttribute(QAttributes.SOUL_CAPACITY)
                ? (int) Math.round(p.getAttributeValue(QAttributes.SOUL_CAPACITY)) : 40;
    }

    /** Your command limit: the attribute plus the necro stage bonus, capped by config. */
    public static int limit(Player p) {
        // 2.0 stands in when the player lacks the attribute.
        double v = p.getAttributes().hasAttribute(QAttributes.COMMAND_LIMIT)
                ? p.getAttributeValue(QAttributes.COMMAND_LIMIT) : 2.0;
        // The config cap is a server ceiling over the command limit and the stage bonus.
        return (int) Math.max(0, Math.min(QConfig.get(QConfig.THRALL_LIMIT_CAP),
                Math.floor(v) + NecroStage.limitBonus(NecroStage.of(p))));
    }

    /**
     * Max-mana reservation held by your live thralls and tamed companions, 0..1.
     */
    public static double reserved(Player owner) {
        // Off the server level this is always 0.
        if (!(owner.level() instanceof ServerLevel level)) return 0;
        double sum = 0;
        for (net.minecraft.world.entity.Mob m : of(owner)) sum += reserveOf(level, m);
        // Tamed companions cost reservation too.
        sum += owner.getData(QAttachments.TAMED_ROSTER).reserved();
        // Scaled by stage and reservation efficiency.
        return Math.min(1, sum * reserveFactor(owner));
    }

    /**
     * Push the reservation debit onto the player's max mana; left alone when it is already current.
     */
    public static void refreshReservation(Player owner) {
        AttributeInstance inst = owner.getAttribute(QAttributes.MAX_MANA);
        if (inst == null) return;
        double share = reserved(owner); // already scaled by reserveFactor
        AttributeModifier old = inst.getModifier(RESERVATION_ID);
        // The stored amount is the negated share, so a sum near zero means the modifier already
        // matches. The early return then skips the remove and re-add. With no old modifier and a
        // share of 0, this falls through harmlessly.
        if (old != null && Math.abs(old.amount() + share) < 1e-9) return;
        inst.removeModifier(RESERVATION_ID);
        if (share > 0) {
            // ADD_MULTIPLIED_TOTAL with -share scales the final max mana. A share of 0.25 leaves
            // 75 % of it. Because reserved() is capped at 1, the debit can at most bring max mana
            // to zero.
            inst.addTransientModifier(new AttributeModifier(RESERVATION_ID, -share,
                    AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL));
        }
    }

    /** Is this one of your named souls? Source of truth is persistent data, not anything shown on screen. */
    public static boolean isNamed(Entity e) {
        // Presence of the first-name key alone marks a named soul.
        return e.getPersistentData().contains(NAMED_FIRST);
    }

    /** One thrall's reservation share, data-driven or the named flat cost. */
    static double reserveOf(ServerLevel level, net.minecraft.world.entity.Mob m) {
        if (isNamed(m)) return QConfig.get(QConfig.NAMED_RESERVE);
        // A kind with no def costs no reservation.
        return ThrallDef.of(level.registryAccess(), m.getType()).map(ThrallDef::reserve).orElse(0.0);
    }

    /** One thrall's slot cost, data-driven or the named flat cost. */
    static int slotsOf(ServerLevel level, net.minecraft.world.entity.Mob m) {
        if (isNamed(m)) return QConfig.get(QConfig.NAMED_SLOTS);
        // A kind with no def costs one slot.
        return ThrallDef.of(level.registryAccess(), m.getType()).map(ThrallDef::slots).orElse(1);
    }

    /** Command-limit slots your live thralls use. */
    public static int slotsUsed(ServerPlayer p) {
        int n = 0;
        for (net.minecraft.world.entity.Mob m : of(p)) n += slotsOf(p.serverLevel(), m);
        return n;
    }

    /**
     * Kinds that can never be raised, whatever the data pack says: bosses, players, villagers, iron golems and this mod's own mobs.
     */
    public static boolean never(EntityType<?> type) {
        return type.is(net.neoforged.neoforge.common.Tags.EntityTypes.BOSSES)
                || type == EntityType.PLAYER || type == EntityType.VILLAGER
                || type == EntityType.IRON_GOLEM
                || BuiltInRegistries.ENTITY_TYPE.getKey(type).getNamespace().equals("quintessence");
    }

    /** Can we raise this? Separate from soul/limit state so the caller reads the reason. */
    public static Result check(net.minecraft.server.level.ServerPlayer p, ResourceLocation kind) {
        return check(p, kind, false);
    }

    /**
     * {@code free} skips the soul and kill requirements; the command limit, reservation and server cap still apply.
     */
    public static Result check(net.minecraft.server.level.ServerPlayer p, ResourceLocation kind, boolean free) {
        if (!QConfig.get(QConfig.NECRO_ENABLED)) return Result.DISABLED;
        if (Hexes.weighed(p)) return Result.HEXED;
        Optional<ThrallDef> def = ThrallDef.of(p.server.registryAccess(), kind);
        Optional<EntityType<?>> type = BuiltInRegistries.ENTITY_TYPE.getOptional(kind);
        if (def.isEmpty() || type.isEmpty() || never(type.get())) return Result.UNKNOWN_KIND;
        // Needs both the souls and enough kills of the kind.
        if (!free && souls(p).count(kind) < def.get().souls()) return Result.NO_SOULS;
        if (!free && QConfig.get(QConfig.NECRO_NEED_BESTIARY) && Progression.of(p).bestiary()
                .getOrDefault(kind, 0) < def.get().bestiary()) return Result.NOT_ENOUGH_KILLS;
        // Strictly greater, so filling the limit exactly is allowed.
        if (slotsUsed(p) + def.get().slots() > limit(p)) return Result.LIMIT;
        // reserved() is already scaled, so only the new thrall's share is scaled here. The 1e-9
        // slack lets a total that lands exactly on the cap through despite rounding.
        if (reserved(p) + def.get().reserve() * reserveFactor(p)
                > QConfig.get(QConfig.THRALL_RESERVATION_CAP) + 1e-9) return Result.RESERVATION;
        // At the cap itself a raise is refused, so the live count never passes it. Entries not yet
        // pruned by tick still count.
        if (liveCount() >= QConfig.get(QConfig.THRALL_SERVER_CAP)) return Result.SERVER_CAP;
        return Result.OK;
    }

    /** Raise one thrall at a point. Consumes your souls. */
    public static Result raise(net.minecraft.server.level.ServerPlayer p, ResourceLocation kind, Vec3 at) {
        return raise(p, kind, at, 1.0);
    }

    /** {@code lifeFactor} multiplies the configured life; values above 1 extend it. */
    public static Result raise(net.minecraft.server.level.ServerPlayer p, ResourceLocation kind, Vec3 at, double lifeFactor) {
        return raise(p, kind, at, lifeFactor, false);
    }

    public static Result raise(net.minecraft.server.level.ServerPlayer p, ResourceLocation kind, Vec3 at,
                               double lifeFactor, boolean free) {
        Result r = check(p, kind, free);
        if (r != Result.OK) return r;
        ServerLevel level = p.serverLevel();
        // check returned OK, which required both the def and the entity type to exist, so
        // orElseThrow and get cannot miss here.
        ThrallDef def = ThrallDef.of(level.registryAccess(), kind).orElseThrow();
        EntityType<?> type = BuiltInRegistries.ENTITY_TYPE.get(kind);
        // The collision test runs after check, so NO_PLACE is only reported once all other gates
        // pass.
        if (!level.noCollision(type.getSpawnAABB(at.x, at.y, at.z))) return Result.NO_PLACE;

        if (!(type.create(level) instanceof net.minecraft.world.entity.Mob mob)) return Result.UNKNOWN_KIND;
        mob.moveTo(at.x, at.y, at.z, p.getYRot() + 180, 0);
        // The thrall record must be set before prepare, because prepare reads it to build the
        // name. Life is extended by pushing the birth tick into the future, and tick lapses a
        // thrall once now minus birth passes the configured life. With lifeFactor 1.5 and 10
        // minutes, birth moves 0.5 × 10 × 1200 = 6000 ticks ahead, so the thrall lasts 15 minutes.
        // A factor below 1 adds nothing and never shortens life.
        mob.setData(QAttachments.THRALL, new Thrall(p.getUUID(), p.getGameProfile().getName(),
                level.getGameTime() + java.lang.Math.round(java.lang.Math.max(0, lifeFactor - 1)
                        * QConfig.get(QConfig.THRALL_MINUTES) * 1200.0), 0, false, 1f));
        // prepare adds permanent modifiers under fixed ids, and summonPower does the same below.
        // The attribute system rejects a second modifier with the same id, so each mob gets
        // prepare and summonPower once.
        prepare(mob, def);
        // After prepare: summonPower tops health up again with its own bonus included.
        summonPower(p, mob);
        // Souls are taken only after every early return, so a NO_PLACE or UNKNOWN_KIND result
        // costs nothing.
        if (!free) p.setData(QAttachments.SOULS, souls(p).take(kind, def.souls()));
        // Remember a fake owner before the mob joins, so the join can resolve it.
        remember(p);
        level.addFreshEntity(mob);

        Fx.field(level, 5, mob.position(), mob.position(), 0x9A7AD8, mob.getBbHeight());
        Progress progress = Progression.of(p);
        progress.addStat("thralls_raised", 1);
        // Only a def costing more than the configured soul count earns the big-thrall stat.
        if (def.souls() > QConfig.get(QConfig.BIG_THRALL_SOULS)) progress.addStat("big_thrall", 1);
        refreshReservation(p);
        // legion milestones
        if (of(p).size() >= 3 && progress.stats().total("thralls_three") == 0)
            progress.addStat("thralls_three", 1);
        if (slotsUsed(p) >= limit(p) && progress.stats().total("thralls_legion") == 0)
            progress.addStat("thralls_legion", 1);
        Fx.play(level, FxKind.RING, at.add(0, 0.05, 0), GREEN, 1.4f);
        Fx.play(level, FxKind.PILLAR, at, GREEN, 3f);
        Fx.play(level, FxKind.BURST, at.add(0, 0.6, 0), GREEN, 1.0f);
        level.playSound(null, at.x, at.y, at.z, QSounds.NECRO_RAISE.get(), net.minecraft.sounds.SoundSource.PLAYERS, 1f, 1f);
        level.playSound(null, at.x, at.y, at.z, QSounds.NECRO_BONE.get(), net.minecraft.sounds.SoundSource.PLAYERS, 0.6f, 0.8f);
        return Result.OK;
    }

    // ----- Named souls -------------------------------------------------------

    /**
     * Raise one of your named souls: the mob of that kind, stronger by rank, for its own flat cost. No souls or kills are needed, but the command limit, reservation and server cap still apply.
     */
    public static Result raiseNamed(net.minecraft.server.level.ServerPlayer p, NamedSouls.Soul soul, Vec3 at) {
        if (!QConfig.get(QConfig.NECRO_ENABLED)) return Result.DISABLED;
        if (Hexes.weighed(p)) return Result.HEXED;
        Optional<EntityType<?>> type = BuiltInRegistries.ENTITY_TYPE
                .getOptional(ResourceLocation.tryParse(soul.type()));
        if (type.isEmpty() || never(type.get())) return Result.UNKNOWN_KIND;
        if (slotsUsed(p) + QConfig.get(QConfig.NAMED_SLOTS) > limit(p)) return Result.LIMIT;
        if (reserved(p) + QConfig.get(QConfig.NAMED_RESERVE) * reserveFactor(p)
                > QConfig.get(QConfig.THRALL_RESERVATION_CAP) + 1e-9) return Result.RESERVATION;
        if (liveCount() >= QConfig.get(QConfig.THRALL_SERVER_CAP)) return Result.SERVER_CAP;
        ServerLevel level = p.serverLevel();
        if (!level.noCollision(type.get().getSpawnAABB(at.x, at.y, at.z))) return Result.NO_PLACE;
        if (!(type.get().create(level) instanceof net.minecraft.world.entity.Mob mob)) return Result.UNKNOWN_KIND;
        mob.moveTo(at.x, at.y, at.z, p.getYRot() + 180, 0);
        // The name keys are written before the thrall record and prepare. prepare's nameOf, and
        // later reserveOf and slotsOf, detect a named soul by NAMED_FIRST.
        mob.getPersistentData().putString(NAMED_FIRST, soul.first());
        mob.getPersistentData().putString(NAMED_EPITHET, soul.epithet());
        mob.setData(QAttachments.THRALL, new Thrall(p.getUUID(), p.getGameProfile().getName(),
                level.getGameTime(), 0, true, 1f));
        // Rank is clamped to 0..3. The two rank-scaled multipliers below run from 1.4 and 1.25 at
        // rank 0 to 2.3 and 2.0 at rank 3.
        int rank = Math.max(0, Math.min(3, soul.rank()));
        mob.getPersistentData().putInt("quintessence_named_rank", rank);
        // Synthesized def so prepare() applies the rank-scaled boost without a registry entry.
        prepare(mob, new ThrallDef(BuiltInRegistries.ENTITY_TYPE.getKey(type.get()), 1,
                0, QConfig.get(QConfig.NAMED_SLOTS), 1.4 + 0.30 * rank, 1.25 + 0.25 * rank,
                QConfig.get(QConfig.NAMED_RESERVE)));
        remember(p);
        level.addFreshEntity(mob);
        refreshReservation(p);
        Progression.of(p).addStat("nemesis_thralls", 1);
        Fx.play(level, FxKind.RING, at.add(0, 0.05, 0), GREEN, 2.2f);
        Fx.play(level, FxKind.PILLAR, at, GREEN, 5f);
        Fx.play(level, FxKind.BURST, at.add(0, 0.6, 0), GREEN, 1.6f);
        level.playSound(null, at.x, at.y, at.z, net.minecraft.sounds.SoundEvents.WITHER_SPAWN,
                SoundSource.PLAYERS, 0.5f, 0.6f);
        return Result.OK;
    }

    /**
     * Reservation multiplier: necro stage times reservation efficiency. One definition for {@code check} and {@code reserved} so the affordability gate and the displayed burden never disagree.
     */
    public static double reserveFactor(Player p) {
        return NecroStage.reserveFactor(NecroStage.of(p))
                * dev.zendera.quintessence.magic.spells.TraitMath.reservationFactor(
                dev.zendera.quintessence.magic.spells.SpellStats.get(p, QAttributes.RESERVATION_EFFICIENCY));
    }

    public static final ResourceLocation SUMMON_HEALTH = Quintessence.id("summon_power_health");
    public static final ResourceLocation SUMMON_DAMAGE = Quintessence.id("summon_power_damage");

    /**
     * Scale a freshly raised thrall's health and damage by the owner's summon power, then heal it to full. Multiplies BASE so it composes with gear and other modifiers.
     */
    public static void summonPower(net.minecraft.server.level.ServerPlayer owner,
                                   net.minecraft.world.entity.Mob mob) {
        double sp = dev.zendera.quintessence.magic.spells.SpellStats.get(owner, QAttributes.SUMMON_POWER);
        // A zero summon power adds no modifiers and skips the heal. prepare has already healed the
        // mob.
        if (sp == 0) return;
        if (mob.getAttribute(Attributes.MAX_HEALTH) != null)
            mob.getAttribute(Attributes.MAX_HEALTH).addPermanentModifier(new AttributeModifier(
                    SUMMON_HEALTH, sp, AttributeModifier.Operation.ADD_MULTIPLIED_BASE));
        if (mob.getAttribute(Attributes.ATTACK_DAMAGE) != null)
            mob.getAttribute(Attributes.ATTACK_DAMAGE).addPermanentModifier(new AttributeModifier(
                    SUMMON_DAMAGE, sp, AttributeModifier.Operation.ADD_MULTIPLIED_BASE));
        mob.setHealth(mob.getMaxHealth());
    }

    /** Make a mob minion-shaped: persistent, no loot, no doors, armed for its kind, stats set. */
    private static void prepare(net.minecraft.world.entity.Mob mob, ThrallDef def) {
        mob.setPersistenceRequired();
        mob.setCanPickUpLoot(false);
        // A zero chance in every slot, the handed-out weapon included, means a thrall never drops
        // gear.
        for (EquipmentSlot s : EquipmentSlot.values()) mob.setDropChance(s, 0);
        if (mob instanceof net.minecraft.world.entity.monster.Zombie z) {
            z.setBaby(false);
            z.setCanBreakDoors(false);
        }
        if (mob instanceof net.minecraft.world.entity.monster.AbstractSkeleton sk) {
            sk.setItemSlot(EquipmentSlot.MAINHAND, new ItemStack(mob instanceof net.minecraft.world.entity.monster.WitherSkeleton ? Items.STONE_SWORD : Items.BOW));
            // Lets the skeleton swap to the ranged or melee goal that matches the weapon it was
            // just given.
            sk.reassessWeaponGoal();
        }
        // The def's health and damage multipliers, applied on the base values.
        if (mob.getAttribute(Attributes.MAX_HEALTH) != null && def.health() != 1.0)
            mob.getAttribute(Attributes.MAX_HEALTH).addPermanentModifier(new AttributeModifier(
                    HEALTH_ID, def.health() - 1.0, AttributeModifier.Operation.ADD_MULTIPLIED_BASE));
        if (mob.getAttribute(Attributes.ATTACK_DAMAGE) != null && def.damage() != 1.0)
            mob.getAttribute(Attributes.ATTACK_DAMAGE).addPermanentModifier(new AttributeModifier(
                    DAMAGE_ID, def.damage() - 1.0, AttributeModifier.Operation.ADD_MULTIPLIED_BASE));
        // Max health has just risen, so the mob is healed to the new maximum.
        mob.setHealth(mob.getMaxHealth());
        Thrall t = mob.getData(QAttachments.THRALL);
        mob.setCustomName(nameOf(mob, t));
        mob.setCustomNameVisible(true);
    }

    /** Display name: a named soul's own name, otherwise the thrall or tamed name with the owner. */
    public static Component nameOf(net.minecraft.world.entity.Mob mob, Thrall t) {
        Component name = isNamed(mob)
                ? Component.literal(mob.getPersistentData().getString(NAMED_FIRST))
                        .append(" ").append(Component.translatable(mob.getPersistentData().getString(NAMED_EPITHET)))
                : Component.translatable(isTamed(mob) ? "quintessence.tamed.name" : "quintessence.thrall.name",
                        t.ownerName(), mob.getType().getDescription());
        // Mode 0 shows no tag; other modes append one.
        return t.mode() == 0 ? name : name.copy()
                .append(Component.translatable("quintessence.thrall.tag." + t.mode()));
    }

    /**
     * Admit a mob to the live list (join path). A tamed mob is always armed and admitted; a thrall only when its owner resolves. Returns whether it was registered.
     */
    static boolean join(net.minecraft.world.entity.Mob mob) {
        // Tamed mobs join without an owner check. A thrall whose owner does not resolve returns
        // false and stays out of LIVE.
        if (isTamed(mob)) {
            arm(mob);
            if (!LIVE.contains(mob)) LIVE.add(mob);
            return true;
        }
        // A thrall only joins if its owner resolves (fake owners go through {@link #player}).
        if (ownerPlayer(mob) == null) return false;
        arm(mob);
        if (!LIVE.contains(mob)) LIVE.add(mob);
        return true;
    }

    /**
     * Strip the mob's target goals and give it the owner-loyalty goals.
     */
    public static void arm(net.minecraft.world.entity.Mob mob) {
        // Every existing target goal is dropped, vanilla ones included, so a raised mob stops
        // hunting players on its own. Clearing first also keeps repeated arming from stacking
        // target goals.
        mob.targetSelector.removeAllGoals(g -> true);
        if (mob instanceof net.minecraft.world.entity.PathfinderMob pm) {
            // A struck thrall fights back.
            mob.targetSelector.addGoal(1, new HurtByTargetGoal(pm));
        }
        // Fight what fights your owner; modes 1 and 2 also take nearby hostiles.
        mob.targetSelector.addGoal(2, new OwnerHurtByGoal(mob));
        mob.targetSelector.addGoal(3, new OwnerHurtGoal(mob));
        // Scans every 10 ticks, must see the target, need not reach it. Only Enemy mobs that
        // mayTarget allows are picked.
        mob.targetSelector.addGoal(4, new NearestAttackableTargetGoal<>(mob,
                net.minecraft.world.entity.LivingEntity.class, 10, true, false,
                e -> e instanceof net.minecraft.world.entity.monster.Enemy && mayTarget(mob, e)) {
            public boolean canUse() {
                int mode = mob.getData(QAttachments.THRALL).mode();
                return (mode == 1 || mode == 2) && super.canUse();
            }
        });
        // Holding outranks following.
        mob.goalSelector.addGoal(0, new HoldGoal(mob));
        mob.goalSelector.addGoal(6, new FollowOwnerGoal(mob));
    }

    /** Add a mob to the live list if it is not already there. */
    public static void track(net.minecraft.world.entity.Mob mob) {
        if (!LIVE.contains(mob)) LIVE.add(mob);
    }

    public static void untrack(net.minecraft.world.entity.Mob mob) {
        LIVE.remove(mob);
    }

    /** Set one mode on all of a player's live companions. */
    public static void setMode(net.minecraft.server.level.ServerPlayer owner, int mode) {
        for (net.minecraft.world.entity.Mob m : companions(owner)) setMode(m, mode);
    }

    public static void setMode(net.minecraft.world.entity.Mob thrall, int mode) {
        // Only mobs carrying the thrall record have a mode. Tamed companions reach here only
        // through companions(), which already requires it.
        if (!isThrall(thrall)) return;
        Thrall t = thrall.getData(QAttachments.THRALL).withMode(mode);
        thrall.setData(QAttachments.THRALL, t);
        thrall.setCustomName(nameOf(thrall, t));
        // Mode 3 drops the current target at once instead of waiting for HoldGoal's tick.
        if (t.mode() == 3) thrall.setTarget(null);
    }

    /**
     * Cycle the mode of the player's companions as one group, starting from the first one's mode; returns the new mode, or -1 when there are none.
     */
    public static int cycleMode(net.minecraft.server.level.ServerPlayer owner) {
        List<net.minecraft.world.entity.Mob> mine = companions(owner);
        if (mine.isEmpty()) return -1;
        // The group follows the first companion's mode. From 3, floorMod wraps to 0. Modes: 0
        // follow, 1 follow and hunt hostiles, 2 hold while idle and hunt hostiles, 3 hold and drop
        // the target.
        int next = Math.floorMod(mine.get(0).getData(QAttachments.THRALL).mode() + 1, 4);
        setMode(owner, next);
        return next;
    }

    /**
     * "Come here": every thrall in the owner's dimension teleports next to them. Returns how many came.
     */
    public static int callAll(net.minecraft.server.level.ServerPlayer owner) {
        int n = 0;
        for (net.minecraft.world.entity.Mob m : of(owner)) {
            // Thralls in another dimension are skipped and not counted.
            if (m.level() != owner.level()) continue;
            // A random spot within ±2 blocks of the owner on x and z.
            Vec3 spot = owner.position().add((m.getRandom().nextDouble() - 0.5) * 4, 0,
                    (m.getRandom().nextDouble() - 0.5) * 4);
            // If the random spot collides, the mob lands on the owner's exact position, which is
            // not tested.
            if (!m.level().noCollision(m, m.getBoundingBox().move(spot.subtract(m.position())))) spot = owner.position();
            // Departure motes then arrival, so a long blink reads as two events instead of a pop.
            if (m.level() instanceof ServerLevel from)
                Fx.play(from, FxKind.BURST, m.position().add(0, 0.6, 0), GREEN, 0.6f);
            m.teleportTo(spot.x, spot.y, spot.z);
            m.getNavigation().stop();
            m.setTarget(null); // drop the old fight
            if (m.level() instanceof ServerLevel level)
                Fx.play(level, FxKind.BURST, spot.add(0, 0.6, 0), GREEN, 0.6f);
            n++;
        }
        return n;
    }

    /** The target rules: never the owner, itself, villagers, iron golems, the owner's friends or creative/spectator players. */
    public static boolean mayTarget(net.minecraft.world.entity.Mob thrall, net.minecraft.world.entity.LivingEntity target) {
        net.minecraft.server.level.ServerPlayer owner = ownerPlayer(thrall);
        // With no resolvable owner, nothing is a target.
        if (owner == null || target == null || target == owner || target == thrall) return false;
        if (target instanceof net.minecraft.world.entity.npc.AbstractVillager
                || target instanceof net.minecraft.world.entity.animal.IronGolem) return false;
        if (target instanceof Player pl) {
            // Creative and spectator players are never targets.
            if (pl.isCreative() || pl.isSpectator()) return false;
            // Friends are checked before duels, so a friend is never a target even while duelling
            // the owner.
            if (dev.zendera.quintessence.core.Allies.friend(owner, pl)) return false;
            if (dev.zendera.quintessence.magic.world.Duels.opponents(owner.getUUID(), pl.getUUID()))
                return true;
            // Otherwise only with PvP on and while the owner is fighting this player.
            return owner.server.isPvpAllowed()
                    && (owner.getLastHurtMob() == pl || owner.getLastHurtByMob() == pl);
        }
        if (isThrall(target)) {
            java.util.UUID other = target.getData(QAttachments.THRALL).owner();
            // Thralls of the same owner never fight each other.
            if (other.equals(owner.getUUID())) return false;
            net.minecraft.server.level.ServerPlayer op = player(owner.server, other);
            // Another player's thrall: only with PvP on, an online non-friend owner, and while the owner is fighting it.
            return op != null && owner.server.isPvpAllowed() && !dev.zendera.quintessence.core.Allies.friend(owner, op)
                    && (owner.getLastHurtMob() == target || owner.getLastHurtByMob() == target);
        }
        // Leave anything with an owner alone.
        if (target instanceof net.minecraft.world.entity.OwnableEntity owned && owned.getOwnerUUID() != null)
            return false;
        // Anything else, unless it is a friend of the owner.
        return !dev.zendera.quintessence.core.Allies.friend(owner, target);
    }

    /**
     * Remove one thrall, optionally crumbling to motes, and refresh its owner's reservation.
     */
    public static void crumble(net.minecraft.world.entity.Mob mob, boolean show) {
        if (mob.level() instanceof ServerLevel level && show) {
            Fx.play(level, FxKind.BURST, mob.position().add(0, mob.getBbHeight() / 2f, 0), GREEN, 0.9f);
            level.playSound(null, mob.getX(), mob.getY(), mob.getZ(), QSounds.NECRO_CRUMBLE.get(),
                    net.minecraft.sounds.SoundSource.PLAYERS, 0.8f, 1f);
        }
        // Leaves LIVE and is discarded before the refresh, so the owner's debit no longer includes
        // this mob. The owner is read while the mob is still in the world.
        LIVE.remove(mob);
        net.minecraft.server.level.ServerPlayer owner = ownerPlayer(mob);
        mob.discard();
        if (owner != null) refreshReservation(owner);
    }

    /** Give one minion back for half its soul cost (up to your capacity). Returns souls actually returned. */
    public static int release(net.minecraft.server.level.ServerPlayer owner, net.minecraft.world.entity.Mob thrall) {
        // Integer half of the soul cost: 5 souls give back 2, and 1 gives back 0.
        int back = isNamed(thrall) ? 0 // named souls give nothing back
                : ThrallDef.of(owner.server.registryAccess(), thrall.getType())
                        .map(d -> d.souls() / 2).orElse(0);
        Souls s = souls(owner);
        if (back > 0) {
            // The add is clamped to capacity, so the returned count is measured as the actual rise
            // rather than the requested half.
            Souls after = s.add(BuiltInRegistries.ENTITY_TYPE.getKey(thrall.getType()), back, capacity(owner));
            back = after.count(BuiltInRegistries.ENTITY_TYPE.getKey(thrall.getType()))
                    - s.count(BuiltInRegistries.ENTITY_TYPE.getKey(thrall.getType()));
            owner.setData(QAttachments.SOULS, after);
        }
        crumble(thrall, true);
        return back;
    }

    /** Release every thrall, returning half the souls of each. */
    public static void releaseAll(net.minecraft.server.level.ServerPlayer owner) {
        // Souls are accumulated locally and written once after the loop. Unlike release, no
        // actual-returned count is reported.
        Souls s = souls(owner);
        for (net.minecraft.world.entity.Mob m : of(owner)) {
            int back = isNamed(m) ? 0
                    : ThrallDef.of(owner.server.registryAccess(), m.getType())
                            .map(d -> d.souls() / 2).orElse(0);
            if (back > 0) s = s.add(BuiltInRegistries.ENTITY_TYPE.getKey(m.getType()), back,
                    capacity(owner));
            crumble(m, true);
        }
        owner.setData(QAttachments.SOULS, s);
    }

    /** Dismiss quietly: gone, with no souls back. Only thralls — tamed mobs are not touched. */
    public static void dismissAll(Player owner) {
        for (net.minecraft.world.entity.Mob m : of(owner)) crumble(m, false);
    }

    /** Server tick: lapse, range and claim checks for thralls, then refresh every player's reservation. */
    public static void tick(net.minecraft.server.MinecraftServer server) {
        long now = server.overworld().getGameTime();
        double far = QConfig.get(QConfig.THRALL_FAR_BLOCKS);
        // 1200 ticks per minute at 20 ticks a second.
        long life = QConfig.get(QConfig.THRALL_MINUTES) * 1200L;
        // Iterates a copy because crumble removes from LIVE during the loop.
        for (net.minecraft.world.entity.Mob m : new ArrayList<>(LIVE)) {
            if (m.isRemoved() || !m.isAlive()) {
                LIVE.remove(m);
                continue;
            }
            // Tamed mobs are handled elsewhere; thrall logic only.
            if (isTamed(m)) continue;
            net.minecraft.server.level.ServerPlayer owner = ownerPlayer(m);
            Thrall t = m.getData(QAttachments.THRALL);
            // Owner checks come first, since the range and claim checks below need a live owner in
            // the same level.
            if (owner == null || !owner.isAlive()) {
                crumble(m, false); // owner gone or dead
                continue;
            }
            // Compares squared distances: a limit of 64 blocks means 4096.
            if (m.level() != owner.level() || m.distanceToSqr(owner) > far * far) {
                crumble(m, false); // left behind out of range
                continue;
            }
            // Only a timed-out thrall counts toward the lapsed stat and crumbles visibly. Range
            // and owner losses crumble silently.
            if (!t.anchored() && now - t.born() > life) {
                Progression.of(owner).addStat("thralls_lapsed", 1);
                crumble(m, true); // time is up
                continue;
            }
            // A thrall standing on a claim while its owner is not gets pulled back to the owner.
            if (QConfig.get(QConfig.THRALL_RESPECT_CLAIMS) && dev.zendera.quintessence.compat.Claims.claimed(m.level(), m.blockPosition())
                    && !dev.zendera.quintessence.compat.Claims.claimed(owner.level(), owner.blockPosition())) {
                m.teleportTo(owner.getX(), owner.getY(), owner.getZ());
                m.getNavigation().stop();
                // Forget whatever it was fighting there.
                m.setTarget(null);
            }
        }
        // Keep the reservation debit exact.
        for (net.minecraft.server.level.ServerPlayer p : server.getPlayerList().getPlayers()) {
            refreshReservation(p);
        }
    }

    /**
     * Keeps the mob in place: always in mode 3 (which also drops its target), and in mode 2 while it has no target.
     */
    private static final class HoldGoal extends Goal {
        private final net.minecraft.world.entity.Mob mob;

        HoldGoal(net.minecraft.world.entity.Mob mob) {
            this.mob = mob;
            setFlags(EnumSet.of(Flag.MOVE, Flag.JUMP));
        }

        /** The mob's mode; a tamed mob without a resolvable owner holds. */
        private int mode() {
            // A tamed mob whose owner does not resolve stays put as in mode 3. A mob without the
            // thrall record counts as mode 0.
            if (isTamed(mob) && ownerPlayer(mob) == null) return 3;
            return mob.hasData(QAttachments.THRALL) ? mob.getData(QAttachments.THRALL).mode() : 0;
        }

        public boolean canUse() {
            int mode = mode();
            return mode == 3 || (mode == 2 && mob.getTarget() == null);
        }

        public boolean canContinueToUse() {
            return canUse();
        }

        public void tick() {
            // Stopping navigation every tick keeps other goals from moving the mob while holding.
            mob.getNavigation().stop();
            if (mode() == 3 && mob.getTarget() != null) mob.setTarget(null);
        }
    }

    /** Follows the owner in modes 0 and 1; teleports next to them when far behind. */
    private static final class FollowOwnerGoal extends Goal {
        private final net.minecraft.world.entity.Mob mob;
        private int recalc;

        FollowOwnerGoal(net.minecraft.world.entity.Mob mob) {
            this.mob = mob;
            setFlags(EnumSet.of(Flag.MOVE));
        }

        public boolean canUse() {
            net.minecraft.server.level.ServerPlayer owner = ownerPlayer(mob);
            return owner != null && mob.getTarget() == null && mob.level() == owner.level()
                    && mob.distanceToSqr(owner) > 36 && followsOwner(mob);
        }

        public boolean canContinueToUse() {
            net.minecraft.server.level.ServerPlayer owner = ownerPlayer(mob);
            return owner != null && mob.getTarget() == null && !mob.getNavigation().isDone()
                    && mob.distanceToSqr(owner) > 9;
        }

        public void tick() {
            net.minecraft.server.level.ServerPlayer owner = ownerPlayer(mob);
            if (owner == null) return;
            mob.getLookControl().setLookAt(owner, 10f, mob.getMaxHeadXRot());
            // recalc starts at 0, so the first tick acts at once. After that, repathing or
            // teleporting happens every 10 ticks.
            if (--recalc > 0) return;
            recalc = 10;
            // Teleports only beyond 24 blocks and while the owner stands on ground, so it never
            // lands the mob in mid-air next to a falling or flying owner.
            if (mob.distanceToSqr(owner) > 24 * 24 && owner.onGround()) {
                Vec3 spot = owner.position().add((mob.getRandom().nextDouble() - 0.5) * 4, 0,
                        (mob.getRandom().nextDouble() - 0.5) * 4);
                if (mob.level().noCollision(mob, mob.getBoundingBox().move(spot.subtract(mob.position())))) {
                    mob.teleportTo(spot.x, spot.y, spot.z);
                    mob.getNavigation().stop();
                    return;
                }
            }
            mob.getNavigation().moveTo(owner, 1.15);
        }
    }

    /** Targets whatever last hurt the owner, once per hit. */
    private static final class OwnerHurtByGoal extends net.minecraft.world.entity.ai.goal.target.TargetGoal {
        private final net.minecraft.world.entity.Mob thrall;
        private net.minecraft.world.entity.LivingEntity attacker;
        private int seen;

        OwnerHurtByGoal(net.minecraft.world.entity.Mob thrall) {
            // false: the attacker need not be in sight.
            super(thrall, false);
            this.thrall = thrall;
            setFlags(EnumSet.of(Flag.TARGET));
        }

        public boolean canUse() {
            net.minecraft.server.level.ServerPlayer owner = ownerPlayer(thrall);
            if (owner == null) return false;
            attacker = owner.getLastHurtByMob();
            int stamp = owner.getLastHurtByMobTimestamp();
            // The timestamp guard makes each hit on the owner trigger once. After the target is
            // lost, the same hit does not pick it again.
            return stamp != seen && attacker != null && mayTarget(thrall, attacker)
                    && canAttack(attacker, net.minecraft.world.entity.ai.targeting.TargetingConditions.DEFAULT);
        }

        public void start() {
            thrall.setTarget(attacker);
            net.minecraft.server.level.ServerPlayer owner = ownerPlayer(thrall);
            if (owner != null) seen = owner.getLastHurtByMobTimestamp();
            super.start();
        }
    }

    /** The twin: what you strike is what they fight. */
    private static final class OwnerHurtGoal extends net.minecraft.world.entity.ai.goal.target.TargetGoal {
        private final net.minecraft.world.entity.Mob thrall;
        private net.minecraft.world.entity.LivingEntity victim;
        private int seen;

        OwnerHurtGoal(net.minecraft.world.entity.Mob thrall) {
            super(thrall, false);
            this.thrall = thrall;
            setFlags(EnumSet.of(Flag.TARGET));
        }

        public boolean canUse() {
            net.minecraft.server.level.ServerPlayer owner = ownerPlayer(thrall);
            if (owner == null) return false;
            victim = owner.getLastHurtMob();
            int stamp = owner.getLastHurtMobTimestamp();
            // Same once-per-strike rule as OwnerHurtByGoal, keyed on the owner's last-hurt-mob
            // timestamp.
            return stamp != seen && victim != null && mayTarget(thrall, victim)
                    && canAttack(victim, net.minecraft.world.entity.ai.targeting.TargetingConditions.DEFAULT);
        }

        public void start() {
            thrall.setTarget(victim);
            net.minecraft.server.level.ServerPlayer owner = ownerPlayer(thrall);
            if (owner != null) seen = owner.getLastHurtMobTimestamp();
            super.start();
        }
    }

    private static boolean followsOwner(net.minecraft.world.entity.Mob m) {
        int mode = m.getData(QAttachments.THRALL).mode();
        return mode == 0 || mode == 1;
    }

    /** Whether the mob has a bow attack goal. */
    static boolean hasBowGoal(net.minecraft.world.entity.Mob m) {
        // Scans the registered goals, so it reflects whatever reassessWeaponGoal last chose.
        return m.goalSelector.getAvailableGoals().stream()
                .anyMatch(g -> g.getGoal() instanceof RangedBowAttackGoal);
    }
}

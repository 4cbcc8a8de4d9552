package dev.zendera.quintessence.magic.taming;

import dev.zendera.quintessence.api.FxKind;
import dev.zendera.quintessence.core.QConfig;
import dev.zendera.quintessence.core.Quintessence;
import dev.zendera.quintessence.magic.hex.Hexes;
import dev.zendera.quintessence.magic.necro.Thrall;
import dev.zendera.quintessence.magic.necro.Thralls;
import dev.zendera.quintessence.magic.progress.Progression;
import dev.zendera.quintessence.magic.spells.CastOrigin;
import dev.zendera.quintessence.magic.spells.Casting;
import dev.zendera.quintessence.magic.spells.SpellForms;
import dev.zendera.quintessence.network.Fx;
import dev.zendera.quintessence.registry.QAttachments;
import dev.zendera.quintessence.registry.QAttributes;

import java.util.Locale;
import java.util.UUID;

import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.ProjectileUtil;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.common.Tags;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;

/**
 * Wire layer for {@link TamingRules}: eligibility checks, binding a mob as a
 * tamed Thrall with a Roster row, the taming spell, releasing, and the tamed
 * mob's bond (time near the owner, kills, food).
 */
public final class Taming {
    /** The colour taming effects are drawn in. */
    public static final int GREEN = 8375146;

    private Taming() {}

    public static Roster roster(Player p) { return p.getData(QAttachments.TAMED_ROSTER); }

    /** Roster capacity of a player: derived from the command_limit attribute
     *  (2 if the player has none), bounded by the configured base and max. */
    public static int limit(Player p) {
        // Players without the attribute fall back to 2, which TamingRules.limit turns into zero
        // extra slots.
        double command = p.getAttributes().hasAttribute(QAttributes.COMMAND_LIMIT)
                ? p.getAttributeValue(QAttributes.COMMAND_LIMIT) : 2.0;
        return TamingRules.limit(QConfig.get(QConfig.TAME_BASE_LIMIT),
                QConfig.get(QConfig.TAME_MAX_LIMIT), command);
    }

    /** The player-reserve share a tamed mob costs: config base + a slice of
     *  its control power, reduced by the mob's bond
     *  (see {@link TamingRules#reserveWithBond}). */
    public static double reserve(net.minecraft.world.entity.Mob mob, double bond) {
        // Power is clamped to zero or more inside TamingRules.reserve.
        double base = TamingRules.reserve(dev.zendera.quintessence.magic.control.Control.power(mob),
                QConfig.get(QConfig.TAME_RESERVE_BASE), QConfig.get(QConfig.TAME_RESERVE_PER_POWER));
        return TamingRules.reserveWithBond(base, bond,
                QConfig.get(QConfig.TAME_BOND_MAX), QConfig.get(QConfig.TAME_BOND_RESERVE_CUT));
    }

    /** The live mobs this player tamed. */
    public static java.util.List<net.minecraft.world.entity.Mob> of(Player owner) {
        var out = new java.util.ArrayList<net.minecraft.world.entity.Mob>();
        for (var m : Thralls.companions(owner)) if (Thralls.isTamed(m)) out.add(m);
        return out;
    }

    /** What blocks a tame attempt. Checked before anything is spent. */
    public enum Result { OK, OFF, NOT_MOB, BOSS, NEMESIS, MOD_MOB, ALREADY, OWNED, BUSY, LIMIT, RESERVATION }

    /** The mob the caster is looking at, within the configured range. Blocks
     *  cut the ray short, so a mob behind a wall is never hit. */
    public static net.minecraft.world.entity.Mob target(ServerPlayer p) {
        ServerLevel level = p.serverLevel();
        double reach = QConfig.get(QConfig.TAME_RANGE);
        Vec3 from = p.getEyePosition();
        Vec3 to = from.add(p.getLookAngle().scale(reach));
        var block = level.clip(new net.minecraft.world.level.ClipContext(from, to,
                net.minecraft.world.level.ClipContext.Block.COLLIDER,
                net.minecraft.world.level.ClipContext.Fluid.NONE, p));
        // Cutting the ray at the first block hit keeps the entity search from reaching past walls.
        if (block.getType() != net.minecraft.world.phys.HitResult.Type.MISS) to = block.getLocation();
        // The box is widened by one block so mobs at the edge of the ray are included, and each
        // hitbox by 0.5, so a near miss still counts.
        EntityHitResult hit = ProjectileUtil.getEntityHitResult(level, p, from, to,
                new AABB(from, to).inflate(1.0),
                e -> e instanceof net.minecraft.world.entity.Mob m && m.isAlive() && e != p, 0.5f);
        return hit != null && hit.getEntity() instanceof net.minecraft.world.entity.Mob m ? m : null;
    }

    /** Whether this player can tame this mob right now — the refusal the cast
     *  shows, before anything is spent. Bosses, nemeses and the mod's own mobs
     *  answer with their specific refusal. */
    public static Result check(ServerPlayer p, Entity target) {
        if (!QConfig.get(QConfig.TAME_ENABLED)) return Result.OFF;
        // The order of these checks decides which refusal is shown, so a boss is always refused as
        // BOSS even when it is someone's thrall.
        if (!(target instanceof net.minecraft.world.entity.Mob mob) || !mob.isAlive()) return Result.NOT_MOB;
        ResourceLocation key = BuiltInRegistries.ENTITY_TYPE.getKey(mob.getType());
        if (mob.getType().is(Tags.EntityTypes.BOSSES)) return Result.BOSS;
        if (mob.getPersistentData().contains(dev.zendera.quintessence.magic.world.Nemeses.TAG)) return Result.NEMESIS;
        if (key.getNamespace().equals("quintessence")) return Result.MOD_MOB;
        // ALREADY only when this caster tamed it; any other thrall, including another player's
        // tamed mob, is OWNED.
        if (Thralls.isTamed(mob) && Thralls.ownerOf(mob).filter(p.getUUID()::equals).isPresent())
            return Result.ALREADY;
        if (Thralls.isThrall(mob)) return Result.OWNED;
        // Vanilla pets with another owner are refused; an unowned pet or one owned by the caster
        // falls through.
        if (mob instanceof net.minecraft.world.entity.OwnableEntity o && o.getOwnerUUID() != null
                && !o.getOwnerUUID().equals(p.getUUID())) return Result.OWNED;
        if (dev.zendera.quintessence.magic.control.Control.isControlled(mob)) return Result.BUSY;
        // The roster counts rows for unloaded mobs too, so they still use up slots.
        if (roster(p).size() >= limit(p)) return Result.LIMIT;
        // The new mob's reserve must fit in the player's thrall reservation cap.
        double adding = reserve(mob, 0) * Thralls.reserveFactor(p);
        if (!TamingRules.fits(Thralls.reserved(p), adding,
                QConfig.get(QConfig.THRALL_RESERVATION_CAP))) return Result.RESERVATION;
        return Result.OK;
    }

    /** Tame {@code mob}: sign it to the caster, mark it Tamed, add the Roster
     *  row, apply the summon modifiers and take its reserve. Re-checks first
     *  and returns the refusal if the mob can no longer be tamed. */
    public static Result tame(ServerPlayer p, net.minecraft.world.entity.Mob mob) {
        // The target may have changed since checkSpell ran, so every rule is applied again here.
        Result r = check(p, mob);
        if (r != Result.OK) return r;
        ServerLevel level = p.serverLevel();
        long now = level.getGameTime();

        // Bind the mob as a Thrall first, then mark it Tamed.
        mob.setData(QAttachments.THRALL, new Thrall(p.getUUID(), p.getGameProfile().getName(), now, 0, true, 1.0f));
        mob.setData(QAttachments.TAMED, new Tamed(0.0f, now));
        mob.setPersistenceRequired();
        mob.setCanPickUpLoot(false);
        // Equipment drops are zeroed in every slot, so a tamed mob never drops gear on death.
        for (var s : net.minecraft.world.entity.EquipmentSlot.values()) mob.setDropChance(s, 0.0f);
        // Drops any current attack target and path so the mob stops acting as a wild mob at once.
        mob.setTarget(null);
        mob.getNavigation().stop();

        Thralls.summonPower(p, mob);
        // The name is built from the Thrall data, so this must follow the setData above.
        mob.setCustomName(Thralls.nameOf(mob, mob.getData(QAttachments.THRALL)));
        mob.setCustomNameVisible(true);
        Thralls.remember(p);
        Thralls.arm(mob);
        Thralls.track(mob);

        // A new row starts at bond 0, i.e. full reserve cost.
        p.setData(QAttachments.TAMED_ROSTER, roster(p).with(entry(mob, 0)));
        // Runs after the roster write so the reservation includes the new row.
        Thralls.refreshReservation(p);
        Progression.of(p).addStat("tamed", 1L);
        // A ring at the feet, a burst at the mob's centre, hearts and a chime.
        Vec3 at = mob.position();
        Fx.play(level, FxKind.RING, at.add(0, 0.05, 0), GREEN, 1.2f);
        Fx.play(level, FxKind.BURST, at.add(0, mob.getBbHeight() / 2.0f, 0), GREEN, 0.9f);
        level.sendParticles(net.minecraft.core.particles.ParticleTypes.HEART,
                at.x, at.y + mob.getBbHeight() + 0.2, at.z, 6, 0.4, 0.2, 0.4, 0.02);
        level.playSound(null, at.x, at.y, at.z, SoundEvents.AMETHYST_BLOCK_CHIME, SoundSource.PLAYERS, 0.9f, 1.4f);
        return Result.OK;
    }

    /** Roster row for a mob at its current state. */
    private static Roster.Entry entry(net.minecraft.world.entity.Mob mob, float bond) {
        return new Roster.Entry(mob.getUUID(), BuiltInRegistries.ENTITY_TYPE.getKey(mob.getType()),
                "", bond, (float) reserve(mob, bond),
                mob.level().dimension().location(), mob.blockPosition());
    }

    /** Dismiss: the row is dropped and the reserve returned; if the mob is
     *  loaded it is freed back into the wild. */
    public static boolean release(ServerPlayer owner, UUID mobId) {
        Roster roster = roster(owner);
        // An unknown id changes nothing and reports false.
        if (!roster.has(mobId)) return false;
        owner.setData(QAttachments.TAMED_ROSTER, roster.without(mobId));
        // Only a loaded companion is freed here. An unloaded one keeps its data, and tick frees it
        // once it is live with the owner online, because its row is gone.
        for (var m : Thralls.companions(owner))
            if (m.getUUID().equals(mobId) && Thralls.isTamed(m)) { free(m); break; }
        Thralls.refreshReservation(owner);
        return true;
    }

    /** Replaces the mob with an unbound copy of itself: its saved state is
     *  carried over without attachments, and its name and summon/bond
     *  modifiers are removed. Returns the new mob, or the original if it
     *  could not be replaced. */
    public static net.minecraft.world.entity.Mob free(net.minecraft.world.entity.Mob mob) {
        // On the client nothing is replaced and the mob is returned unchanged.
        if (!(mob.level() instanceof ServerLevel level)) return mob;
        net.minecraft.nbt.CompoundTag tag = new net.minecraft.nbt.CompoundTag();
        // The saved tag includes the UUID, so the copy takes over the mob's identity.
        mob.saveWithoutId(tag);
        // Drop the attachments (Thrall, Tamed) so the copy is unbound.
        tag.remove("neoforge:attachments");
        // If the type cannot be created as a Mob, the bound original is kept.
        var wild = mob.getType().create(level);
        if (!(wild instanceof net.minecraft.world.entity.Mob set)) return mob;
        set.load(tag);
        // The attribute modifiers were saved with the mob; take off every one
        // that taming or summoning added.
        set.setCustomName(null);
        set.setCustomNameVisible(false);
        // Passive mobs may lack attack damage, hence the null check per attribute.
        for (var mid : java.util.List.of(Thralls.SUMMON_HEALTH, Thralls.SUMMON_DAMAGE, BOND_HEALTH, BOND_DAMAGE)) {
            if (set.getAttribute(net.minecraft.world.entity.ai.attributes.Attributes.MAX_HEALTH) != null)
                set.getAttribute(net.minecraft.world.entity.ai.attributes.Attributes.MAX_HEALTH).removeModifier(mid);
            if (set.getAttribute(net.minecraft.world.entity.ai.attributes.Attributes.ATTACK_DAMAGE) != null)
                set.getAttribute(net.minecraft.world.entity.ai.attributes.Attributes.ATTACK_DAMAGE).removeModifier(mid);
        }
        // Removing the modifiers lowers max health, so current health is clamped to the new
        // maximum.
        set.setHealth(Math.min(set.getHealth(), set.getMaxHealth()));
        Thralls.untrack(mob);
        // The original is discarded before the copy is added, since both share one UUID.
        mob.discard();
        level.addFreshEntity(set);
        Fx.play(level, FxKind.BURST, set.position().add(0, set.getBbHeight() / 2.0f, 0), GREEN, 0.7f);
        level.playSound(null, set.getX(), set.getY(), set.getZ(), SoundEvents.AMETHYST_BLOCK_RESONATE,
                SoundSource.PLAYERS, 0.8f, 0.8f);
        return set;
    }

    // ----- the spell form ------------------------------------------------

    /** The check a cast runs before it binds; refusals are shown to the caster. */
    public static Casting.Failure checkSpell(SpellForms.Context c) {
        ServerPlayer p = c.caster();
        // While taming is disabled, the cast fails as if the form did not exist.
        if (!QConfig.get(QConfig.TAME_ENABLED)) return Casting.Failure.UNKNOWN_FORM;
        if (Hexes.weighed(p)) return Casting.Failure.HEXED;
        var target = target(p);
        if (target == null) {
            p.displayClientMessage(Component.translatable("quintessence.tame.none"), true);
            return Casting.Failure.NO_PLACE;
        }
        Result r = check(p, target);
        if (r != Result.OK) {
            // The key comes from the enum name, e.g. RESERVATION gives
            // quintessence.tame.refuse.reservation. Renaming a constant changes the key.
            // Locale.ROOT keeps the lower-casing independent of the server locale.
            p.displayClientMessage(Component.translatable("quintessence.tame.refuse."
                    + r.name().toLowerCase(Locale.ROOT)), true);
            return Casting.Failure.NO_PLACE;
        }
        return Casting.Failure.NONE;
    }

    /** The bind: tames the targeted mob and, on success, draws a beam from
     *  the hand onto it. */
    public static void castSpell(SpellForms.Context c) {
        ServerPlayer p = c.caster();
        // The target is looked up again at cast time; tame re-checks it before binding.
        var target = target(p);
        if (target == null) return;
        if (tame(p, target) != Result.OK) return;
        Fx.beam(c.level(), CastOrigin.hand(p), target.position().add(0, target.getBbHeight() / 2.0f, 0),
                c.spell().color(), 0.8f, c.spell().style());
        p.displayClientMessage(Component.translatable("quintessence.tame.done", target.getType().getDescription()), true);
    }

    // ----- the mob side: loyalty -----------------------------------------

    private static final ResourceLocation BOND_HEALTH = Quintessence.id("bond_health");
    private static final ResourceLocation BOND_DAMAGE = Quintessence.id("bond_damage");
    private static final String FRACTION = "quintessence_bond_fraction";

    /**
     * Each call adds a sixtieth of the per-minute bond rate, so the configured rate holds when
     * this runs once per second.
     */
    public static void tick(net.minecraft.server.MinecraftServer server) {
        for (var m : Thralls.tamedLive()) {
            if (m.isRemoved() || !m.isAlive() || !(m.level() instanceof ServerLevel level)) continue;
            java.util.UUID ownerId = Thralls.ownerOf(m).orElse(null);
            ServerPlayer owner = ownerId == null ? null : Thralls.player(server, ownerId);
            // With the owner offline, bond does not grow, and a mob missing from the roster is not
            // freed.
            if (owner == null) continue;   // owner offline
            Roster roster = roster(owner);
            if (!roster.has(m.getUUID())) {
                // The owner's roster no longer lists this mob: set it free.
                free(m);
                continue;
            }
            var t = m.getData(QAttachments.TAMED);
            double max = QConfig.get(QConfig.TAME_BOND_MAX);
            // Bond grows only near the owner. Fractions accumulate on the mob
            // and are applied in chunks of at least 0.2.
            if (m.level() == owner.level() && m.distanceToSqr(owner) <= 24 * 24) {
                // A missing fraction reads as 0. Example: 6 per minute adds 0.1 per call, so 0.2
                // is applied on every second call.
                float frac = m.getPersistentData().getFloat(FRACTION)
                        + (float) (QConfig.get(QConfig.TAME_BOND_PER_MINUTE) / 60.0);
                if (frac >= 0.2f) {
                    m.getPersistentData().putFloat(FRACTION, 0);
                    // gain clamps at bond max, so a chunk arriving at the cap is partly lost.
                    t = t.withBond(TamingRules.gain(t.bond(), frac, max));
                    m.setData(QAttachments.TAMED, t);
                } else m.getPersistentData().putFloat(FRACTION, frac);
            }
            // Bond raises max health and attack damage; derived state, cheap to recompute.
            applyBond(m, t.bond());
            // Keep the Roster row current, but write only when bond, reserve,
            // dimension or position changed enough to matter.
            var old = roster.entries().stream().filter(e -> e.mob().equals(m.getUUID())).findFirst().orElse(null);
            Roster.Entry now = entry(m, t.bond());
            // Bond changes under 0.5 skip the write, so small gains do not rewrite the roster
            // every call.
            boolean bondMoved = old == null || Math.abs(old.bond() - now.bond()) >= 0.5f;
            boolean reserveMoved = old == null || Math.abs(old.reserve() - now.reserve()) > 1.0E-4;
            // A row is rewritten when the mob moves more than 4 blocks (distance squared above 16)
            // or changes dimension.
            boolean moved = old == null
                    || !old.dimension().equals(now.dimension())
                    || old.pos().distSqr(now.pos()) > 16;
            if (bondMoved || reserveMoved || moved) {
                owner.setData(QAttachments.TAMED_ROSTER, roster.with(now));
                // A changed reserve re-syncs the owner's reservation.
                if (old != null && Math.abs(old.reserve() - now.reserve()) > 1.0E-4)
                    Thralls.refreshReservation(owner);
            }
        }
    }

    /** Bond bonus: max-health and attack-damage multipliers, scaled by the
     *  share of full bond up to the configured bond power. */
    private static void applyBond(net.minecraft.world.entity.Mob m, float bond) {
        double bonus = TamingRules.bondBonus(bond, QConfig.get(QConfig.TAME_BOND_MAX),
                QConfig.get(QConfig.TAME_BOND_POWER));
        bondModifier(m, net.minecraft.world.entity.ai.attributes.Attributes.MAX_HEALTH, BOND_HEALTH, bonus);
        bondModifier(m, net.minecraft.world.entity.ai.attributes.Attributes.ATTACK_DAMAGE, BOND_DAMAGE, bonus);
    }

    private static void bondModifier(net.minecraft.world.entity.Mob m, net.minecraft.core.Holder<net.minecraft.world.entity.ai.attributes.Attribute> attribute,
                                     ResourceLocation id, double bonus) {
        var inst = m.getAttribute(attribute);
        if (inst == null) return;
        var old = inst.getModifier(id);
        // An unchanged amount returns early, so the modifier is not removed and re-added on every
        // tick.
        if (old != null && Math.abs(old.amount() - bonus) < 1.0e-3) return;
        // Max health is read before the change so any rise can be healed below.
        double before = m.getMaxHealth();
        inst.removeModifier(id);
        // ADD_MULTIPLIED_BASE: a bonus of 0.25 on a base of 20 adds 5. A bonus of 0 leaves no
        // modifier.
        if (bonus > 0) inst.addPermanentModifier(new net.minecraft.world.entity.ai.attributes.AttributeModifier(id, bonus,
                net.minecraft.world.entity.ai.attributes.AttributeModifier.Operation.ADD_MULTIPLIED_BASE));
        // Healing by the gained amount keeps a mob at full health full, e.g. a max of 20 rising to
        // 25 heals 5.
        if (attribute == net.minecraft.world.entity.ai.attributes.Attributes.MAX_HEALTH && m.getMaxHealth() > before)
            m.heal((float) (m.getMaxHealth() - before));
    }

    @SubscribeEvent
    public static void onDeath(LivingDeathEvent event) {
        LivingEntity dead = event.getEntity();
        if (dead.level().isClientSide) return;
        // A tamed mob's death removes its Roster row. If the owner is offline,
        // the death is recorded and pruned from the roster at their next login.
        if (dead instanceof net.minecraft.world.entity.Mob m && Thralls.isTamed(m)) {
            java.util.UUID ownerId = Thralls.ownerOf(m).orElse(null);
            MinecraftServer s = m.getServer();
            // Without an online owner, the death is stored in TamedDeaths and handled by prune at
            // login.
            ServerPlayer owner = s != null && ownerId != null ? Thralls.player(s, ownerId) : null;
            if (owner != null) {
                owner.setData(QAttachments.TAMED_ROSTER, roster(owner).without(m.getUUID()));
                Thralls.untrack(m);
                Thralls.refreshReservation(owner);
                owner.displayClientMessage(Component.translatable("quintessence.tame.died", m.getType().getDescription()), true);
            } else if (s != null) TamedDeaths.get(s).add(m.getUUID());
        }
        // A kill by a tamed mob raises its bond.
        if (event.getSource().getEntity() instanceof net.minecraft.world.entity.Mob killer
                && Thralls.isTamed(killer) && killer != dead) {
            var t = killer.getData(QAttachments.TAMED);
            killer.setData(QAttachments.TAMED, t.withBond(TamingRules.gain(t.bond(),
                    QConfig.get(QConfig.TAME_BOND_PER_KILL), QConfig.get(QConfig.TAME_BOND_MAX))));
        }
    }

    /** Feeding: the owner right-clicking with food restores health and adds
     *  bond, scaled by the food's nutrition. Other players, non-food items and
     *  a mob already at full health and bond are ignored. */
    @SubscribeEvent
    public static void onFeed(PlayerInteractEvent.EntityInteract event) {
        // EntityInteract fires once per hand, so only the main hand is handled to feed once per
        // click.
        if (event.getLevel().isClientSide || event.getHand() != InteractionHand.MAIN_HAND) return;
        if (!(event.getTarget() instanceof net.minecraft.world.entity.Mob m) || !Thralls.isTamed(m)) return;
        // Only the owner can feed a tamed mob.
        if (!Thralls.ownerOf(m).filter(event.getEntity().getUUID()::equals).isPresent()) return;
        ItemStack stack = event.getItemStack();
        var food = stack.get(DataComponents.FOOD);
        if (food == null) return;                  // not edible
        var t = m.getData(QAttachments.TAMED);
        double max = QConfig.get(QConfig.TAME_BOND_MAX);
        // Nothing to gain: keep the food.
        if (m.getHealth() >= m.getMaxHealth() && t.bond() >= max) return;
        // Creative players keep the item.
        if (!event.getEntity().getAbilities().instabuild) stack.shrink(1);
        // Nutrition is used both as health and as the bond multiplier, e.g. nutrition 8 heals 8
        // and adds 8 times the per-food bond.
        m.heal(food.nutrition());
        m.setData(QAttachments.TAMED, t.withBond(TamingRules.gain(t.bond(),
                food.nutrition() * QConfig.get(QConfig.TAME_BOND_PER_FOOD), max)));
        if (m.level() instanceof ServerLevel level) {
            level.sendParticles(net.minecraft.core.particles.ParticleTypes.HEART,
                    m.getX(), m.getY() + m.getBbHeight() + 0.2, m.getZ(), 3, 0.3, 0.2, 0.3, 0.02);
            level.playSound(null, m.getX(), m.getY(), m.getZ(), SoundEvents.GENERIC_EAT, SoundSource.NEUTRAL, 0.8f, 1.0f);
        }
        // Cancelling with SUCCESS stops vanilla feeding or breeding from also running.
        event.setCanceled(true);
        event.setCancellationResult(InteractionResult.SUCCESS);
    }

    /** On login, drops roster rows for tamed mobs that died while the owner was offline. */
    @SubscribeEvent
    public static void onLogin(PlayerEvent.PlayerLoggedInEvent event) {
        if (event.getEntity() instanceof ServerPlayer p) prune(p);
    }

    /** Removes roster rows whose mobs are on the recorded death list, forgets
     *  those deaths, and refreshes the reservation if anything changed. */
    public static void prune(ServerPlayer p) {
        MinecraftServer s = p.getServer();
        if (s == null) return;
        TamedDeaths deaths = TamedDeaths.get(s);
        Roster roster = roster(p);
        for (var e : roster.entries()) {
            if (deaths.has(e.mob())) {
                roster = roster.without(e.mob());
                deaths.forget(e.mob());
            }
        }
        // A size change against the stored roster shows whether any row was pruned.
        if (roster.size() != roster(p).size()) {
            p.setData(QAttachments.TAMED_ROSTER, roster);
            Thralls.refreshReservation(p);
        }
    }
}

/*
 * Runs a flying elemental mob whose element path picks its hover height, particles, note sounds,
 * loot and reactions. Damage taken in hurt sets grudge or flee state, and the static cast handler
 * sets the attraction fields; the four goals read that state in priority order, flee first, then
 * answer, circle, wander. The large form lives in a synced flag: element hits set it through grow,
 * the server tick clears it through shrink, and every sync refreshes the hitbox. All timers are
 * absolute game-time ticks compared against the level clock, and the tick and goal logic that
 * reads them runs only on the server.
 */
package dev.zendera.quintessence.magic.mobs;

import dev.zendera.quintessence.api.FxKind;
import dev.zendera.quintessence.api.event.SpellCastEvent;
import dev.zendera.quintessence.core.QConfig;
import dev.zendera.quintessence.core.Quintessence;
import dev.zendera.quintessence.magic.path.ElementEssenceItem;
import dev.zendera.quintessence.magic.reactions.ElementHits;
import dev.zendera.quintessence.magic.reactions.HitKind;
import dev.zendera.quintessence.network.Fx;
import dev.zendera.quintessence.registry.QEntities;
import dev.zendera.quintessence.registry.QItems;
import dev.zendera.quintessence.registry.QSounds;

import java.util.EnumSet;
import java.util.List;
import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.control.FlyingMoveControl;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.navigation.FlyingPathNavigation;
import net.minecraft.world.entity.ai.navigation.PathNavigation;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.registries.DeferredItem;

import software.bernie.geckolib.animation.AnimatableManager;
import software.bernie.geckolib.animation.AnimationController;
import software.bernie.geckolib.animation.RawAnimation;

/**
 * A small flying elemental mob. It wanders at a height that depends on its
 * kind, circles nearby players and casters of its own element, bolts back at
 * whatever hurts it and flees when badly hurt. Hits of some elements heal it
 * and make it grow for a while, others hurt it more. Casting a spell of its
 * element nearby draws it to the caster for 10 seconds.
 */
public class Mote extends QMob {
    /**
     * Synced to clients so they can scale the hitbox on change; it defaults to false, so a freshly
     * created or loaded mote starts small.
     */
    private static final EntityDataAccessor<Boolean> LARGE =
            SynchedEntityData.defineId(Mote.class, EntityDataSerializers.BOOLEAN);

    private static final RawAnimation IDLE = RawAnimation.begin().thenLoop("idle");
    private static final RawAnimation MOVE = RawAnimation.begin().thenLoop("move");
    private static final RawAnimation ORBIT = RawAnimation.begin().thenLoop("orbit");
    private static final RawAnimation DEATH = RawAnimation.begin().thenPlayAndHold("death");
    private static final RawAnimation SPAWN = RawAnimation.begin().thenPlay("spawn");
    private static final RawAnimation HURT = RawAnimation.begin().thenPlay("hurt");

    /** Attribute modifier id for extra health when large. */
    private static final ResourceLocation GROWN_HEALTH = Quintessence.id("mote_grown_health");

    /** Entity to bolt at, if grudged. */
    private LivingEntity grudge;
    /** Entity we're fleeing from, and until when. */
    private LivingEntity fleeFrom;
    /**
     * Absolute game ticks; each state counts as active only while the current game time is below
     * its deadline.
     */
    private long grudgeUntil, fleeUntil;
    /** Until when we're drawn to a caster, and until when we stay large. */
    private long attractedUntil, largeUntil;
    /** Server-only: when we can zap the grudge again. */
    private long nextBolt;
    /**
     * Set only by the static cast handler, together with attractedUntil; CuriousGoal prefers this
     * player while the window lasts.
     */
    private ServerPlayer attractedTo;

    public Mote(EntityType<? extends Mote> type, Level level) {
        super(type, level);
        // Hover control with a turn limit of 20 degrees per tick; combined with no gravity, the
        // mote holds its height when it stops moving.
        this.moveControl = new FlyingMoveControl(this, 20, true);
        this.setNoGravity(true);
        // small, not worth much
        this.xpReward = 3;
    }

    public static AttributeSupplier.Builder attributes() {
        return Mob.createMobAttributes()
                .add(Attributes.MAX_HEALTH, 6.0)
                .add(Attributes.FLYING_SPEED, 0.5)
                .add(Attributes.MOVEMENT_SPEED, 0.25)
                .add(Attributes.FOLLOW_RANGE, 24.0);
    }

    @Override
    protected PathNavigation createNavigation(Level level) {
        // flying navigation so it bobs over ground, fences and water
        // instead of path-finding like a land mob
        FlyingPathNavigation nav = new FlyingPathNavigation(this, level);
        nav.setCanOpenDoors(false);
        nav.setCanFloat(true);
        nav.setCanPassDoors(true);
        return nav;
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        builder.define(LARGE, false);
    }

    // kind & factory

    /** The kind of mote, taken from the element path; "aether" if it has no element. */
    public String kind() {
        ResourceLocation e = element();
        return e == null ? "aether" : e.getPath();
    }

    /** Create a mote of the given kind. */
    public static Mote create(ServerLevel level, String kind) {
        // The entity factory can return null, so callers must check the result.
        Mote m = QEntities.MOTE.get().create(level);
        if (m == null) return null;
        // Health is reset after the element is set, so it starts at whatever max health the
        // attributes give at that point.
        m.setElement(Quintessence.id(kind));
        m.setHealth(m.getMaxHealth());
        return m;
    }

    // large state

    public boolean large() {
        return entityData.get(LARGE);
    }

    @Override
    public EntityDimensions getDefaultDimensions(Pose pose) {
        EntityDimensions base = super.getDefaultDimensions(pose);
        // With a 1.5 scale, a base box 0.5 wide becomes 0.75 wide.
        return large() ? base.scale(1.5F) : base;
    }

    @Override
    public void onSyncedDataUpdated(EntityDataAccessor<?> key) {
        super.onSyncedDataUpdated(key);
        if (LARGE.equals(key)) {
            // Runs on both sides whenever the flag changes, so the server and clients resize the
            // bounding box to match the new dimensions.
            this.refreshDimensions();
        }
    }

    @Override
    public Component getTypeName() {
        // names per kind, matching the lang keys entity.quintessence.mote.<kind>
        return Component.translatable("entity.quintessence.mote." + kind());
    }

    // goals

    @Override
    protected void registerGoals() {
        this.goalSelector.addGoal(0, new FleeGoal());
        this.goalSelector.addGoal(1, new AnswerGoal());
        this.goalSelector.addGoal(3, new CuriousGoal());
        this.goalSelector.addGoal(5, new WanderGoal());
    }

    // element reactions

    @Override
    public void onElementHit(ServerLevel level, float damage, ResourceLocation element) {
        if (element == null || !this.isAlive()) return;
        // Only two outcomes act; any other effect leaves the mote unchanged.
        switch (MoteRules.effect(this.kind(), element.getPath())) {
            case HEALS -> {
                // Heals by the full incoming damage, so a 4-point hit of a healing element
                // restores 4 health before growing.
                this.heal(damage);
                this.grow(level);
                level.sendParticles(ParticleTypes.HAPPY_VILLAGER, this.getX(), this.getY() + this.getBbHeight() + 0.1, this.getZ(),
                        4, 0.3, 0.2, 0.3, 0.02);
            }
            case HURTS_MORE -> {
                // The spell's own hit just left i-frames; cleared as SpellDamage does, or this smaller hit is dropped.
                this.invulnerableTime = 0;
                // The extra amount comes from the spell damage and the configured opposite bonus,
                // and is dealt as a separate magic hit.
                this.hurt(level.damageSources().magic(), MoteRules.extraDamage(damage, QConfig.get(QConfig.MOTES_OPPOSITE_BONUS)));
            }
            default -> {}
        }
    }

    /** Inflate to the larger form for a while, with extra max health. */
    private void grow(ServerLevel level) {
        // The deadline is refreshed on every healing hit, even when already large, so repeated
        // hits keep the mote large.
        largeUntil = level.getGameTime() + QConfig.get(QConfig.MOTES_GROW_SECONDS) * 20L;
        if (!large()) {
            entityData.set(LARGE, true);
            AttributeInstance inst = this.getAttribute(Attributes.MAX_HEALTH);
            // The modifier is added only once; without this check a second add with the same id
            // would clash. The heal matches the added max health, so a mote at full health stays
            // full.
            if (inst != null && inst.getModifier(GROWN_HEALTH) == null) {
                inst.addTransientModifier(new AttributeModifier(GROWN_HEALTH,
                        QConfig.get(QConfig.MOTES_LARGE_HEALTH) - QConfig.get(QConfig.MOTES_HEALTH),
                        AttributeModifier.Operation.ADD_VALUE));
                // For example, with a large health of 12 and a base of 6 the modifier adds 6 max
                // health and heals 6.
                this.heal((float) (QConfig.get(QConfig.MOTES_LARGE_HEALTH) - QConfig.get(QConfig.MOTES_HEALTH)));
            }
        }
    }

    private void shrink() {
        entityData.set(LARGE, false);
        AttributeInstance inst = this.getAttribute(Attributes.MAX_HEALTH);
        if (inst != null) inst.removeModifier(GROWN_HEALTH);
        // Drops excess health after the modifier is removed, so a large mote at 10 of 12 falls to
        // 6 of 6.
        if (this.getHealth() > this.getMaxHealth()) this.setHealth(this.getMaxHealth());
    }

    // grudge / flee

    @Override
    public boolean hurt(DamageSource source, float amount) {
        boolean hurt = super.hurt(source, amount);
        // Only server-side hits from a living attacker other than the mote itself change state.
        if (hurt && !this.level().isClientSide && source.getEntity() instanceof LivingEntity attacker && attacker != this) {
            long now = this.level().getGameTime();
            // With 6 max health the threshold is 2.1, so a hit that leaves 2 health starts a
            // 200-tick flight and drops any grudge.
            if (this.getHealth() < this.getMaxHealth() * 0.35f) {
                fleeFrom = attacker;
                fleeUntil = now + 200L;
                grudge = null;
            } else if (now >= fleeUntil) {
                grudge = attacker;
                grudgeUntil = now + 200L;
            }
        }
        return hurt;
    }

    // tick — slow regen, fading away, reactions with opposite motes

    @Override
    public void aiStep() {
        super.aiStep();
        // Clients only draw particles; every timer and decision below is server-side.
        if (this.level().isClientSide) {
            clientParticles();
            return;
        }
        if (!(this.level() instanceof ServerLevel sl)) return;
        long now = sl.getGameTime();

        // Turning the config off removes existing motes on their next tick, not only future
        // spawns.
        if (!QConfig.get(QConfig.MOBS_ENABLED) || !QConfig.get(QConfig.MOTES_ENABLED)) {
            this.discard();
            return;
        }

        // wind back the growth
        if (large() && now >= largeUntil) shrink();
        // slow regen
        if (tickCount % 100 == 0 && this.getHealth() < this.getMaxHealth()) this.heal(1.0f);
        // maybe fade away, depending on daylight under open sky and nearby magic
        if (tickCount % 20 == 0) {
            boolean near = MoteSpawner.nearMagic(sl, this.blockPosition());
            if (MoteRules.fadesAway(sl.isDay() && sl.canSeeSky(this.blockPosition()), near)
                    && this.random.nextInt(8) == 0
                    && tickCount - this.getLastHurtByMobTimestamp() > 200) {
                Fx.play(sl, FxKind.BURST, this.position().add(0, this.getBbHeight() / 2, 0), color(), 0.6f);
                this.discard();
                return;
            }
        }
        // periodic heartbeat for element reactions (opposite motes overlapping)
        if (tickCount % 40 == 7) {
            String opposite = MoteRules.opposite(kind());
            if (opposite != null) {
                AABB box = this.getBoundingBox().inflate(3.5);
                List<Mote> others = sl.getEntitiesOfClass(Mote.class, box,
                        m -> m != this && m.isAlive() && opposite.equals(m.kind()));
                if (!others.isEmpty()) {
                    ElementHits.hit(sl, HitKind.MOB, this, others.get(0), this, element(), 1.5f);
                }
            }
        }
        // expire states
        if (grudge != null && (now >= grudgeUntil || !grudge.isAlive())) grudge = null;
        if (fleeFrom != null && now >= fleeUntil) fleeFrom = null;
    }

    private void clientParticles() {
        // a few particles of its element every few ticks
        if (tickCount % 6 != 0) return;
        // Horizontal jitter is within 0.25 of the centre, and height is 0.1 to 0.6 above the feet.
        double x = this.getX() + (random.nextDouble() - 0.5) * 0.5;
        double y = this.getY() + 0.1 + random.nextDouble() * 0.5;
        double z = this.getZ() + (random.nextDouble() - 0.5) * 0.5;
        ParticleOptions p = switch (kind()) {
            case "fire" -> ParticleTypes.SMALL_FLAME;
            case "water" -> ParticleTypes.FALLING_WATER;
            case "earth" -> new BlockParticleOption(ParticleTypes.FALLING_DUST, Blocks.DIRT.defaultBlockState());
            case "air" -> ParticleTypes.CLOUD;
            default -> ParticleTypes.END_ROD;
        };
        // Fire and aether particles drift upward at 0.01 per tick; the rest get no initial motion.
        level().addParticle(p, x, y, z, 0, kind().equals("fire") || kind().equals("aether") ? 0.01 : 0.0, 0);
    }

    // loot

    @Override
    protected void dropCustomDeathLoot(ServerLevel level, DamageSource source, boolean recentlyHit) {
        super.dropCustomDeathLoot(level, source, recentlyHit);
        // Custom drops need a recent hit, so motes killed without one drop only the base loot.
        if (!recentlyHit) return;
        // a bit of its own essence
        Optional<? extends DeferredItem<ElementEssenceItem>> ess =
                QItems.ESSENCES.stream()
                        .filter(e -> e.get().element().equals(kind()))
                        .findFirst();
        // Drops one or two essences of the first essence item whose element matches this kind; a
        // kind with no match drops none.
        ess.ifPresent(e -> spawnAtLocation(ElementEssenceItem.of(e.get(), 0).copyWithCount(1 + random.nextInt(2))));
        // occasionally a mote core
        int looting = source.getEntity() instanceof LivingEntity killer
                ? EnchantmentHelper.getEnchantmentLevel(
                        level.registryAccess().lookupOrThrow(Registries.ENCHANTMENT)
                                .getOrThrow(Enchantments.LOOTING),
                        killer)
                : 0;
        // Each looting level adds 0.02, so looting 3 adds 0.06 to the configured core chance.
        if (random.nextDouble() < QConfig.get(QConfig.MOTES_CORE_CHANCE) + 0.02 * looting) {
            spawnAtLocation(new ItemStack(QItems.MOTE_CORE.get()));
        }
    }

    // sound — little cozy bells per element

    private SoundEvent note() {
        // Picks an index into the note list; air and any unknown kind share index 4.
        int idx = switch (kind()) {
            case "fire" -> 3;
            case "water" -> 1;
            case "earth" -> 0;
            case "aether" -> 2;
            default -> 4;
        };
        return QSounds.COZY_NOTES.get(idx).get();
    }

    @Override
    protected SoundEvent getAmbientSound() {
        // quiet chirps
        return random.nextInt(3) == 0 ? note() : null;
    }

    @Override
    protected SoundEvent getHurtSound(DamageSource source) {
        return note();
    }

    @Override
    protected SoundEvent getDeathSound() {
        return note();
    }

    @Override
    public void playAmbientSound() {
        SoundEvent s = getAmbientSound();
        // Plays quietly and pitched up, at volume 0.35 and pitch 1.3.
        if (s != null) playSound(s, 0.35f, 1.3f);
    }

    @Override
    protected void playHurtSound(DamageSource source) {
        playSound(note(), 0.6f, 1.6f);
    }

    @Override
    public void die(DamageSource source) {
        // low note on death
        if (this.level() instanceof ServerLevel sl) {
            // Played at pitch 0.7 to the whole level, before the base death handling runs.
            sl.playSound(null, getX(), getY(), getZ(), note(), SoundSource.NEUTRAL, 0.7f, 0.7f);
        }
        super.die(source);
    }

    @Override
    public boolean removeWhenFarAway(double distance) {
        // named motes never despawn
        return !this.hasCustomName();
    }

    // saving

    @Override
    public void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        // Only the large flag is saved; grudge, flee, attraction and growth timers are not
        // written.
        tag.putBoolean("MoteLarge", large());
    }

    @Override
    public void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        // On a server load grow re-applies the health modifier and restarts the growth timer from
        // the current game time, because the flag read back starts false.
        if (tag.getBoolean("MoteLarge") && this.level() instanceof ServerLevel sl) {
            largeUntil = sl.getGameTime() + 20L * 20;
            grow(sl);
        }
    }

    // animation

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        // The checks run in priority order: death overrides the 10-tick spawn play, which
        // overrides hurt, then move or idle, with 3-tick blends.
        controllers.add(new AnimationController<>(this, "main", 3, state -> {
            if (this.isDeadOrDying()) return state.setAndContinue(DEATH);
            if (this.tickCount < 10) return state.setAndContinue(SPAWN);
            if (this.hurtTime > 0) return state.setAndContinue(HURT);
            return state.setAndContinue(state.isMoving() ? MOVE : IDLE);
        }));
        // A second controller loops the orbit animation at all times with no blend, layered over
        // the main one.
        controllers.add(new AnimationController<QMob>(this, "orbit", 0,
                state -> state.setAndContinue(ORBIT)));
    }

    // movement helpers

    /** Height above ground each kind "likes" to hang at. */
    private double likedHeight() {
        return switch (kind()) {
            case "fire" -> 2.4;
            case "water" -> 1.8;
            case "earth" -> 1.2;
            // Air and aether both fall to the default of 3.2 blocks.
            default -> 3.2;
        };
    }

    private void flyTo(double x, double y, double z, double speed) {
        this.getMoveControl().setWantedPosition(x, y, z, speed);
    }

    /**
     * Runs as a one-shot goal: start picks a spot and canContinueToUse ends it at once, leaving
     * the move control to carry out the flight.
     */
    private final class WanderGoal extends Goal {
        private int wait;

        WanderGoal() {
            this.setFlags(EnumSet.of(Flag.MOVE));
        }

        @Override
        public boolean canUse() {
            // Counts down once per selector check, so after a start it stays idle for about 40 to
            // 99 checks.
            if (--wait > 0) return false;
            // Any target blocks wandering.
            return Mote.this.getTarget() == null;
        }

        @Override
        public boolean canContinueToUse() { return false; }

        @Override
        public void start() {
            wait = 40 + Mote.this.random.nextInt(60);
            // The horizontal offset is within 6 blocks either way on each axis.
            double x = Mote.this.getX() + (Mote.this.random.nextDouble() - 0.5) * 12;
            double z = Mote.this.getZ() + (Mote.this.random.nextDouble() - 0.5) * 12;
            // find a spot roughly at the liked height above ground
            double ground = Mote.this.level().getHeight(Heightmap.Types.MOTION_BLOCKING,
                    (int) Math.floor(x), (int) Math.floor(z));
            // For example, a fire mote over ground at 64 aims for 66.4 to 67.9, never lower than 2
            // above the world floor.
            double y = Math.max(Mote.this.level().getMinBuildHeight() + 2, ground + Mote.this.likedHeight()
                    + Mote.this.random.nextDouble() * 1.5);
            // Caps vertical travel at 8 blocks per wander: from a height of 80, a goal at 66.4
            // becomes 72.
            if (Math.abs(y - Mote.this.getY()) > 8) y = Mote.this.getY() + Math.signum(y - Mote.this.getY()) * 8;
            Mote.this.flyTo(x, y, z, 0.6);
        }
    }

    private final class CuriousGoal extends Goal {
        private ServerPlayer who;
        private double angle;

        CuriousGoal() {
            this.setFlags(EnumSet.of(Flag.MOVE, Flag.LOOK));
        }

        @Override
        public boolean canUse() {
            if (Mote.this.grudge != null || Mote.this.fleeFrom != null) return false;
            long now = Mote.this.level().getGameTime();
            // An active attraction beats random curiosity, but only while the caster is alive and
            // in the same level.
            if (Mote.this.attractedTo != null && now < Mote.this.attractedUntil
                    && Mote.this.attractedTo.isAlive() && Mote.this.attractedTo.level() == Mote.this.level()) {
                who = Mote.this.attractedTo;
                return true;
            }
            // small chance to circle a nearby player
            Player near = Mote.this.level().getNearestPlayer(Mote.this, 8.0);
            // Otherwise the nearest survival player within 8 blocks is picked on a 1 in 4 chance.
            if (near instanceof ServerPlayer sp && !sp.isSpectator() && !sp.isCreative()
                    && Mote.this.random.nextInt(4) == 0) {
                who = sp;
                return true;
            }
            return false;
        }

        @Override
        public boolean canContinueToUse() {
            // Any grudge or flight stops circling, as does the player moving beyond 24 blocks.
            return who != null && who.isAlive() && Mote.this.grudge == null && Mote.this.fleeFrom == null
                    && Mote.this.distanceToSqr(who) < 24 * 24
                    && (Mote.this.level().getGameTime() < Mote.this.attractedUntil && who == Mote.this.attractedTo
                        || Mote.this.tickCount % 200 < 120);
        }

        @Override
        public void tick() {
            // At 0.07 radians per tick a full lap takes about 90 ticks.
            angle += 0.07;
            // The radius swings between 2.5 and 4.5 blocks, and the height bobs 0.5 around a point
            // 0.4 above the head.
            double r = 3.5 + 1.0 * Math.sin(angle * 0.7);
            Mote.this.flyTo(who.getX() + Math.cos(angle) * r,
                    who.getY() + who.getBbHeight() + 0.4 + 0.5 * Math.sin(angle * 1.3),
                    who.getZ() + Math.sin(angle) * r, 0.8);
            Mote.this.getLookControl().setLookAt(who, 20.0f, 20.0f);
        }
    }

    private final class AnswerGoal extends Goal {
        AnswerGoal() {
            this.setFlags(EnumSet.of(Flag.MOVE, Flag.LOOK));
        }

        @Override
        public boolean canUse() {
            // Stops as soon as fleeing begins, so FleeGoal and this goal never compete.
            return Mote.this.grudge != null && Mote.this.grudge.isAlive() && Mote.this.fleeFrom == null;
        }

        @Override
        public boolean canContinueToUse() { return canUse(); }

        @Override
        public void tick() {
            LivingEntity foe = Mote.this.grudge;
            if (foe == null || !(Mote.this.level() instanceof ServerLevel sl)) return;
            Mote.this.getLookControl().setLookAt(foe, 30.0f, 30.0f);
            double d = Mote.this.distanceTo(foe);
            // hover a few blocks off the foe, on our side of it
            Vec3 away = Mote.this.position().subtract(foe.position()).normalize();
            double want = 5.0;
            Mote.this.flyTo(foe.getX() + away.x * want, foe.getY() + foe.getBbHeight() + 0.8,
                    foe.getZ() + away.z * want, 0.7);
            long now = sl.getGameTime();
            // Fires only within 12 blocks, with line of sight, once the cooldown has passed.
            if (d < 12.0 && now >= Mote.this.nextBolt && Mote.this.hasLineOfSight(foe)) {
                // The next bolt waits 30 to 49 ticks.
                Mote.this.nextBolt = now + 30L + Mote.this.random.nextInt(20);
                // Damage is uniform between the configured bounds; for example, bounds 2 and 4
                // with a roll of 0.5 give 3, or 4.5 when large.
                float damage = (float) (QConfig.get(QConfig.MOTES_BOLT_MIN) + Mote.this.random.nextDouble()
                        * (QConfig.get(QConfig.MOTES_BOLT_MAX) - QConfig.get(QConfig.MOTES_BOLT_MIN)));
                if (Mote.this.large()) damage *= 1.5f;
                Vec3 from = Mote.this.position().add(0, Mote.this.getBbHeight() * 0.7, 0);
                Vec3 to = foe.position().add(0, foe.getBbHeight() / 2, 0);
                Fx.beam(sl, from, to, Mote.this.color(), 0.5f);
                // The bolt deals direct mob-attack damage and then a separate element hit of the
                // same amount.
                foe.hurt(sl.damageSources().mobAttack(Mote.this), damage);
                ElementHits.hit(sl, HitKind.MOB, Mote.this, foe, Mote.this, Mote.this.element(), damage);
            }
        }
    }

    private final class FleeGoal extends Goal {
        FleeGoal() {
            this.setFlags(EnumSet.of(Flag.MOVE));
        }

        @Override
        public boolean canUse() {
            return Mote.this.fleeFrom != null && Mote.this.level().getGameTime() < Mote.this.fleeUntil;
        }

        @Override
        public boolean canContinueToUse() { return canUse(); }

        @Override
        public void tick() {
            LivingEntity from = Mote.this.fleeFrom;
            if (from == null) return;
            // Flattened to the horizontal, so fleeing never steers up or down toward the attacker.
            Vec3 away = Mote.this.position().subtract(from.position()).multiply(1, 0, 1).normalize();
            // When the mote sits on the attacker the direction has no length, so a random
            // horizontal one is used instead.
            if (away.lengthSqr() < 1.0E-6) {
                away = new Vec3(Mote.this.random.nextDouble() - 0.5, 0, Mote.this.random.nextDouble() - 0.5).normalize();
            }
            // The target is re-aimed 10 blocks ahead and 1.5 up each tick at full speed, so the
            // mote keeps moving until the flight window ends.
            Mote.this.flyTo(Mote.this.getX() + away.x * 10, Mote.this.getY() + 1.5, Mote.this.getZ() + away.z * 10, 1.0);
        }
    }

    /** Casting near a mote of the matching element draws it near. */
    @SubscribeEvent
    public static void onCast(SpellCastEvent.Post event) {
        ServerPlayer caster = event.caster();
        if (!(caster.level() instanceof ServerLevel level)) return;
        if (event.element() == null) return;
        String element = event.element().getPath();
        // Every live mote of the cast element within 32 blocks of the caster's box is drawn for
        // 200 ticks; a later cast replaces the earlier caster and window.
        for (Mote m : level.getEntitiesOfClass(Mote.class, caster.getBoundingBox().inflate(32.0),
                x -> x.isAlive() && x.kind().equals(element))) {
            m.attractedTo = caster;
            m.attractedUntil = level.getGameTime() + 200;
        }
    }

    // accessors

    public LivingEntity grudge() { return grudge; }
    /**
     * Matches FleeGoal's check, so it turns false once the window ends even before aiStep clears
     * the field.
     */
    public boolean fleeing() { return fleeFrom != null && level().getGameTime() < fleeUntil; }
    public BlockPos feet() { return blockPosition(); }
}

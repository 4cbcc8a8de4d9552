/*
 * Implements a GeckoLib-animated companion mob in four kinds, which either roams wild, is tamed by
 * feeding, or is summoned already bound to a player through create. Its synced data (kind, owner,
 * element, tier, colour, pose and two short animation timers) is written on the server and read on
 * the client for particles and by the animation controller. Each server tick checks the owner,
 * discards a bound familiar that Familiars no longer reports as current, derives the pose,
 * teleports when far, and lets ranged kinds fire bolts, while melee kinds attack through
 * FightGoal. The AI goals gate on pose and ownership, so sitting or sleeping halts following and
 * wandering.
 */
package dev.zendera.quintessence.magic.world;

import dev.zendera.quintessence.api.FxKind;
import dev.zendera.quintessence.core.QConfig;
import dev.zendera.quintessence.magic.SpellDamage;
import dev.zendera.quintessence.magic.elements.Elements;
import dev.zendera.quintessence.network.Fx;
import dev.zendera.quintessence.registry.QEntities;

import java.util.EnumSet;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.OwnableEntity;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.TemptGoal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.entity.ai.util.LandRandomPos;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;

import software.bernie.geckolib.animatable.GeoEntity;
import software.bernie.geckolib.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.animation.AnimatableManager;
import software.bernie.geckolib.animation.AnimationController;
import software.bernie.geckolib.animation.RawAnimation;
import software.bernie.geckolib.util.GeckoLibUtil;

/**
 * A familiar pet — Dante (cat), Maciej (wolf), Michael (knight) or Furras.
 * Dante and Maciej strike with their element from a distance; Michael and Furras fight up close.
 */
public class Pet extends PathfinderMob implements GeoEntity, OwnableEntity {

    /**
     * Values stored in KIND; MICHAEL and FURRAS select melee behaviour, and nameOf gives any value
     * other than DANTE, MACIEJ or FURRAS the MICHAEL name.
     */
    public static final int DANTE = 0;
    public static final int MACIEJ = 1;
    public static final int MICHAEL = 2;
    public static final int FURRAS = 3;

    /** Body poses, synced through {@link #POSE}. */
    public static final int UP = 0;
    public static final int SIT = 1;
    public static final int SLEEP = 2;

    /**
     * Synced fields are set on the server and mirrored to clients; each one also needs a default
     * in defineSynchedData.
     */
    private static final EntityDataAccessor<Integer> KIND =
            SynchedEntityData.defineId(Pet.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Integer> POSE =
            SynchedEntityData.defineId(Pet.class, EntityDataSerializers.INT);
    /**
     * Owner UUID kept as text; any value that does not parse as a UUID means no owner, as ownerId
     * shows.
     */
    private static final EntityDataAccessor<String> OWNER =
            SynchedEntityData.defineId(Pet.class, EntityDataSerializers.STRING);
    /**
     * Element id as text, written by setElement and read back through element().
     */
    private static final EntityDataAccessor<String> ELEMENT =
            SynchedEntityData.defineId(Pet.class, EntityDataSerializers.STRING);
    private static final EntityDataAccessor<Integer> TIER =
            SynchedEntityData.defineId(Pet.class, EntityDataSerializers.INT);
    /**
     * Packed RGB of the element, 0 when there is none; 0 turns off client particles and makes
     * melee strikes use their fallback colour.
     */
    private static final EntityDataAccessor<Integer> COLOR =
            SynchedEntityData.defineId(Pet.class, EntityDataSerializers.INT);
    /**
     * Ticks left of the happy animation: set to 60 by the owner's touch and counted down once per
     * server tick.
     */
    private static final EntityDataAccessor<Integer> HAPPY =
            SynchedEntityData.defineId(Pet.class, EntityDataSerializers.INT);
    /**
     * Ticks left of the attack animation, set to 10 by each melee strike.
     */
    private static final EntityDataAccessor<Integer> SWING =
            SynchedEntityData.defineId(Pet.class, EntityDataSerializers.INT);
    /** True for a summoned familiar; wild and tamed pets are unbound. */
    private static final EntityDataAccessor<Boolean> BOUND =
            SynchedEntityData.defineId(Pet.class, EntityDataSerializers.BOOLEAN);

    /** Following starts beyond COME and stops inside STOP. */
    static final double COME = 3.5;
    /**
     * The gap between 3.5 and 1.8 keeps FollowGoal from starting and stopping every tick at the
     * edge of range.
     */
    static final double STOP = 1.8;
    /** Beyond this distance the pet teleports to its owner. */
    static final double TELEPORT = 14.0;

    /** After this long with the player standing still, start sitting. */
    static final int SIT_AFTER = 60;
    /** After this long still, fall asleep. */
    public static int sleepAfter = 600;

    /**
     * GeckoLib animation state for this entity, handed back by getAnimatableInstanceCache.
     */
    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);

    /**
     * Looping animations chosen by name in the pose controller of registerControllers.
     */
    private static final RawAnimation IDLE = RawAnimation.begin().thenLoop("idle");
    private static final RawAnimation WALK = RawAnimation.begin().thenLoop("walk");
    private static final RawAnimation ATTACK_ANIM = RawAnimation.begin().thenLoop("attack");
    private static final RawAnimation SIT_ANIM = RawAnimation.begin().thenLoop("sit");
    private static final RawAnimation SLEEP_ANIM = RawAnimation.begin().thenLoop("sleep");
    private static final RawAnimation HAPPY_ANIM = RawAnimation.begin().thenLoop("happy");

    /**
     * Ticks until a ranged kind's next bolt; it only counts down while a foe exists, so the first
     * bolt comes 40 ticks into the first fight.
     */
    private int cooldown = 40;
    /**
     * Sit order of an unbound pet, toggled by the owner's bare hand and saved; updatePose ignores
     * it for bound pets, but it still blocks the teleport in tick.
     */
    private boolean sitting;
    /**
     * Consecutive server ticks the owner has stayed still, read by updatePose.
     */
    private int still;
    /**
     * Owner position at the previous updatePose call, compared to detect movement.
     */
    private Vec3 ownerAt = Vec3.ZERO;

    public Pet(EntityType<? extends Pet> type, Level level) {
        super(type, level);
        // Keeps the pet from despawning naturally, alongside removeWhenFarAway returning false.
        setPersistenceRequired();
    }

    /**
     * Base attributes: 10 health, speed 0.3 and a 24-block follow range for pathing.
     */
    public static AttributeSupplier.Builder attributes() {
        return Mob.createMobAttributes()
                .add(Attributes.MAX_HEALTH, 10.0)
                .add(Attributes.MOVEMENT_SPEED, 0.3)
                .add(Attributes.FOLLOW_RANGE, 24.0);
    }

    /** A familiar bound to {@code owner}, placed beside them. */
    public static Pet create(ServerPlayer owner, int kind, ResourceLocation element, int tier) {
        // Unlike spawnWild, this does not add the pet to the level, so the caller has to.
        Pet p = new Pet(QEntities.PET.get(), owner.level());
        p.entityData.set(OWNER, owner.getUUID().toString());
        p.entityData.set(BOUND, true);
        p.entityData.set(KIND, kind);
        p.setCustomName(Component.literal(nameOf(kind)));
        p.setCustomNameVisible(true);
        // setElement reads the element registry of the owner's level to fill COLOR; the 0.6
        // offsets below put the pet diagonally beside the owner.
        p.setElement(element, tier);
        p.moveTo(owner.getX() + 0.6, owner.getY(), owner.getZ() + 0.6);
        return p;
    }

    /** A wild, untamed pet of the given kind, added to the level at {@code at}. */
    public static Pet spawnWild(ServerLevel level, int kind, Vec3 at) {
        Pet p = new Pet(QEntities.PET.get(), level);
        p.entityData.set(KIND, kind);
        p.setCustomName(Component.literal(nameOf(kind)));
        // Random yaw in [0, 360) so wild pets face different ways; no owner is set, so the pet
        // starts untamed and unbound.
        p.moveTo(at.x, at.y, at.z, level.random.nextFloat() * 360f, 0f);
        level.addFreshEntity(p);
        return p;
    }

    /** Hair swing state for this pet. */
    private final HairSwing.State hair = new HairSwing.State();

    public HairSwing.State hair() {
        return hair;
    }

    /**
     * Kinds other than the three checked, including out-of-range values, fall back to the MICHAEL
     * name.
     */
    public static String nameOf(int kind) {
        return kind == DANTE ? "Dante" : kind == MACIEJ ? "Maciej" : kind == FURRAS ? "Furras" : "Michael";
    }

    /** Michael makes no sounds. */
    public boolean silent() {
        return kind() == MICHAEL;
    }

    /** Michael and Furras fight up close; the others strike from a distance. */
    public boolean melee() {
        // Melee kinds attack through FightGoal, fire no bolts in tick, and eat nothing in likes.
        return kind() == MICHAEL || kind() == FURRAS;
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        // Defaults give an unowned, unbound DANTE standing up at tier 1 with no element and colour
        // 0.
        builder.define(SWING, 0);
        builder.define(KIND, DANTE).define(POSE, UP).define(OWNER, "")
                .define(ELEMENT, "").define(TIER, 1).define(COLOR, 0).define(BOUND, false)
                .define(HAPPY, 0);
    }

    /** True for a summoned familiar. */
    public boolean bound() {
        return entityData.get(BOUND);
    }

    /** True once the pet has an owner. */
    public boolean tamed() {
        // Bound familiars count as tamed too, since create writes OWNER.
        return ownerId() != null;
    }

    public boolean sitting() {
        // Reflects only the unbound sit order, not the synced pose; a bound pet can be in SIT pose
        // while this is false.
        return sitting;
    }

    /** What this pet eats. Taming and healing are the same act of feeding. */
    public boolean likes(ItemStack stack) {
        // Melee kinds eat nothing, so they can neither be tamed nor healed by feeding; DANTE takes
        // cod or salmon, any other ranged kind a bone.
        if (melee()) return false;
        return kind() == DANTE ? stack.is(Items.COD) || stack.is(Items.SALMON)
                : stack.is(Items.BONE);
    }

    /** Offer {@code player} the chance to tame you. One try in three takes hold, or always
     *  when {@code surely} is set. @return whether the bond was struck. */
    public boolean tryTame(Player player, boolean surely) {
        // Already owned or summoned pets refuse.
        if (tamed() || bound()) return false;
        // nextInt(3) is 0 one time in three; the other two outcomes puff smoke and leave the pet
        // wild, with the food already used up by mobInteract.
        if (!surely && random.nextInt(3) != 0) {
            if (level() instanceof ServerLevel server) {
                server.sendParticles(ParticleTypes.SMOKE, getX(), getY() + 0.5, getZ(),
                        6, 0.2, 0.2, 0.2, 0.02);
            }
            return false;
        }
        // Writing OWNER alone tames it: tamed(), owner() and every goal gate derive from this
        // value.
        entityData.set(OWNER, player.getUUID().toString());
        // Halts any walk in progress, such as the tempt walk toward the feeder.
        getNavigation().stop();
        if (level() instanceof ServerLevel server) {
            server.sendParticles(ParticleTypes.HEART, getX(), getY() + 0.6, getZ(),
                    7, 0.3, 0.3, 0.3, 0.02);
        }
        return true;
    }

    public int kind() {
        return entityData.get(KIND);
    }

    /** The synced body pose: UP, SIT or SLEEP. */
    public int poseKind() {
        return entityData.get(POSE);
    }

    public void setElement(ResourceLocation element, int tier) {
        entityData.set(ELEMENT, element == null ? "" : element.toString());
        // Tier is clamped to at least 1, so 0 or -2 become 1 and (tier - 1) in the tick cooldown
        // formula is never negative.
        entityData.set(TIER, Math.max(1, tier));
        entityData.set(COLOR, element == null ? 0
                : Elements.color(Elements.registry(level().registryAccess()), element));
    }

    public ResourceLocation element() {
        // tryParse returns null rather than throwing when the stored text is not a valid id;
        // strike stops on null.
        return ResourceLocation.tryParse(entityData.get(ELEMENT));
    }

    public int tier() {
        return entityData.get(TIER);
    }

    public int color() {
        return entityData.get(COLOR);
    }

    public UUID ownerId() {
        try {
            // The default or any malformed owner text throws IllegalArgumentException, caught here
            // to mean no owner.
            return UUID.fromString(entityData.get(OWNER));
        } catch (IllegalArgumentException ignored) {
            return null; // no owner
        }
    }

    /** The owner, if present in this level. */
    public Player owner() {
        UUID id = ownerId();
        // Only finds players in this pet's own level; an owner elsewhere or offline gives null,
        // which makes tick discard a bound familiar.
        return id == null ? null : level().getPlayerByUUID(id);
    }

    @Override
    protected void registerGoals() {
        // Lower numbers win: FightGoal preempts FollowGoal since both claim MOVE and LOOK, and
        // both outrank the priority-3 strolls.
        goalSelector.addGoal(0, new FloatGoal(this));
        goalSelector.addGoal(1, new FightGoal());
        goalSelector.addGoal(2, new FollowGoal());
        goalSelector.addGoal(3, new WanderGoal());
        goalSelector.addGoal(3, new FreeStroll());
        // Only strangers are tempted by food: eating is how they are tamed.
        goalSelector.addGoal(3, new TemptGoal(this, 1.0,
                Ingredient.of(Items.COD, Items.SALMON, Items.BONE), false) {
            @Override
            public boolean canUse() {
                // Ownership gates the vanilla check, so a tamed or bound pet ignores held food.
                return !tamed() && !bound() && super.canUse();
            }
        });
        // Lowest priority: glances at players within 6 blocks when nothing else holds LOOK.
        goalSelector.addGoal(4, new LookAtPlayerGoal(this, Player.class, 6.0f));
    }

    @Override
    public void tick() {
        super.tick();
        // owner() is null both when the pet is untamed and when the owner is not in this level.
        Player owner = owner();
        if (owner == null) {
            // No owner around: a bound familiar goes away, any other pet stands up.
            if (!level().isClientSide() && bound()) {
                this.discard();
            } else if (!level().isClientSide() && entityData.get(POSE) != UP) {
                // Only the pose is reset; the sitting flag stays, so updatePose restores SIT once
                // the owner is back.
                entityData.set(POSE, UP);
            }
            return;
        }
        // Clients only draw particles; every state change below happens on the server.
        if (level().isClientSide()) {
            clientEffects();
            return;
        }
        // A bound familiar lives only while it is its owner's current one.
        if (bound() && !Familiars.isCurrent(this, ownerId())) {
            this.discard();
            return;
        }
        // Count both animation timers down one per tick; clients see the falling values through
        // sync.
        if (entityData.get(HAPPY) > 0) entityData.set(HAPPY, entityData.get(HAPPY) - 1);
        if (entityData.get(SWING) > 0) entityData.set(SWING, entityData.get(SWING) - 1);
        updatePose(owner);
        // Teleports when the owner is in another level or farther than 14 blocks (distance squared
        // above 196); only the sitting flag blocks this, so a bound pet in SIT or SLEEP pose still
        // teleports.
        if (!sitting && (owner.level() != level() || distanceToSqr(owner) > TELEPORT * TELEPORT)) {
            teleportNear(owner);
        }
        // Only bound familiars fight; foeOf(owner) supplies the foe.
        LivingEntity foe = bound() ? Familiars.foeOf(owner) : null;
        // Melee kinds only watch the foe here; their FightGoal does the attacking.
        if (foe != null && melee()) {
            getLookControl().setLookAt(foe, 30f, 30f);
        } else if (foe != null) {
            getLookControl().setLookAt(foe, 30f, 30f);
            // On reset, each tier above 1 takes 10 ticks off the configured interval, floored at
            // 20: with an interval of 60, tier 3 waits 40 ticks and tier 5 or higher waits 20.
            if (--cooldown <= 0) {
                cooldown = Math.max(20, QConfig.get(QConfig.FAMILIAR_INTERVAL) - (tier() - 1) * 10);
                strike((ServerPlayer) owner, foe);
            }
        }
    }

    /** Unbound pets keep the pose they were ordered into; bound ones sit, then sleep, the
     *  longer the owner stays still outside a fight. */
    public void updatePose(Player owner) {
        // Unbound pets map the sit order straight to SIT or UP and never sleep.
        if (!bound()) {
            int wanted = sitting ? SIT : UP;
            if (wanted != poseKind()) {
                entityData.set(POSE, wanted);
                // Stopping navigation keeps a newly seated pet from finishing its walk.
                if (wanted != UP) getNavigation().stop();
            }
            return;
        }
        Vec3 now = owner.position();
        // Moving more than 0.1 blocks since the last call (0.01 squared), sprinting or having been
        // hurt recently all count as moving and reset the still counter.
        boolean moving = now.distanceToSqr(ownerAt) > 0.01 || owner.isSprinting()
                || owner.hurtTime > 0;
        // With no interruption still passes 60 after 61 ticks, giving SIT, and passes 600 after
        // 601, giving SLEEP; sleepAfter is a mutable static, so changing it affects every pet.
        if (moving) still = 0; else still++;
        // On the first call ownerAt is the origin, so the owner almost always reads as moving
        // then.
        ownerAt = now;
        int pose = UP;
        // A pet stays on its feet while its owner has a foe.
        boolean peace = Familiars.foeOf(owner) == null;
        // A sleeping owner puts the pet to sleep at once, but only when there is no foe.
        if (peace && (still > sleepAfter || owner.isSleeping())) pose = SLEEP;
        else if (peace && still > SIT_AFTER) pose = SIT;
        // Writes only on change, so the same value is not resynced every tick.
        if (pose != poseKind()) {
            entityData.set(POSE, pose);
            // Settling down stops a walk already in progress.
            if (pose != UP) getNavigation().stop();
        }
    }

    /** Move the pet to a free spot with solid ground a few blocks around the owner. */
    void teleportNear(Player owner) {
        // Up to 12 random tries in a 5x3x5 box around the owner's block: x and z offsets in -2..2,
        // y in -1..1.
        for (int i = 0; i < 12; i++) {
            BlockPos pos = owner.blockPosition()
                    .offset(random.nextInt(5) - 2, random.nextInt(3) - 1, random.nextInt(5) - 2);
            // distSqr below 2 rejects the owner's own block and its six face neighbours: offset
            // (1,0,0) gives 1 and is skipped, while (1,1,0) gives 2 and is kept.
            if (pos.distSqr(owner.blockPosition()) < 2) continue;
            // Needs a full solid block underneath to stand on.
            if (!level().getBlockState(pos.below()).isSolidRender(level(), pos.below())) continue;
            // Shifts the current hitbox by the offset from here to the block centre and requires
            // that space to be free.
            if (!level().noCollision(this, getBoundingBox().move(
                    pos.getX() + 0.5 - getX(), pos.getY() - getY(), pos.getZ() + 0.5 - getZ()))) continue;
            // Centre of the block, keeping the current rotation.
            moveTo(pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5, getYRot(), getXRot());
            getNavigation().stop();
            return;
        }
        moveTo(owner.getX(), owner.getY(), owner.getZ(), getYRot(), getXRot()); // last resort
    }

    /** Fire one bolt of the pet's element at the foe. */
    public void strike(ServerPlayer owner, LivingEntity foe) {
        var element = element();
        if (element == null) return;
        // The bolt starts 0.45 above the feet for DANTE and 0.55 for other kinds.
        Vec3 from = position().add(0, kind() == DANTE ? 0.45 : 0.55, 0);
        // bolt reports whether it fired; the sound plays only then.
        if (!Familiars.bolt((ServerLevel) level(), owner, element, tier(), from, foe)) return;
        playSound(kind() == DANTE ? SoundEvents.CAT_HISS : SoundEvents.WOLF_GROWL,
                0.35f, kind() == DANTE ? 1.5f : 1.8f);
    }

    @Override
    public InteractionResult mobInteract(Player player, InteractionHand hand) {
        // Any touch by the owner plays the happy animation for a while.
        if (!level().isClientSide() && player.getUUID().equals(ownerId())) {
            // Set before the bound check, so every touch by the owner, bound or tamed, with or
            // without food, starts 60 ticks of happy animation.
            entityData.set(HAPPY, 60);
        }
        ItemStack held = player.getItemInHand(hand);
        // A bound familiar only answers its owner's touch.
        if (bound()) {
            // Anyone else gets PASS, so the interaction falls through to other handlers.
            if (!player.getUUID().equals(ownerId())) return InteractionResult.PASS;
            if (level() instanceof ServerLevel server) {
                server.sendParticles(ParticleTypes.HEART, getX(), getY() + 0.7, getZ(),
                        4, 0.25, 0.2, 0.25, 0.02);
                // FURRAS bleats like a goat, silent MICHAEL only shows hearts, DANTE purrs and any
                // other kind pants.
                if (kind() == FURRAS) {
                    playSound(SoundEvents.GOAT_AMBIENT, 0.5f, 1.1f);
                } else if (!silent()) {
                    playSound(kind() == DANTE ? SoundEvents.CAT_PURR : SoundEvents.WOLF_PANT,
                            0.5f, kind() == DANTE ? 1.2f : 1.6f);
                }
                // Resetting still lets updatePose wake a sitting or sleeping familiar on the next
                // tick, unless the owner is asleep.
                still = 0;
            }
            // sidedSuccess gives SUCCESS on the client and CONSUME on the server.
            return InteractionResult.sidedSuccess(level().isClientSide());
        }
        // Reached only by unbound pets.
        if (!tamed()) {
            // Feeding a stranger is the offer to tame it.
            if (!likes(held)) return InteractionResult.PASS;
            if (!level().isClientSide()) {
                // Creative players keep their food; otherwise one item is used whether or not the
                // taming roll succeeds.
                if (!player.getAbilities().instabuild) held.shrink(1);
                tryTame(player, false);
            }
            return InteractionResult.sidedSuccess(level().isClientSide());
        }
        // Tamed by someone else: ignore.
        if (!player.getUUID().equals(ownerId())) return InteractionResult.PASS;
        // Food heals a hurt pet...
        if (likes(held) && getHealth() < getMaxHealth()) {
            if (!level().isClientSide()) {
                if (!player.getAbilities().instabuild) held.shrink(1);
                // Each feeding heals 4 points; at full health the food branch is skipped, so a
                // held item leads to PASS and is not used.
                heal(4f);
            }
            return InteractionResult.sidedSuccess(level().isClientSide());
        }
        // ...a bare main hand toggles sitting.
        if (held.isEmpty() && hand == InteractionHand.MAIN_HAND) {
            if (!level().isClientSide()) {
                // Only the server flips the flag; the client sees the result through POSE once
                // updatePose runs.
                sitting = !sitting;
                getNavigation().stop();
            }
            return InteractionResult.sidedSuccess(level().isClientSide());
        }
        // Anything else held by the owner does nothing.
        return InteractionResult.PASS;
    }

    private void clientEffects() {
        int c = color();
        // Draws every 10th tick and only when the element has a colour.
        if (c == 0 || tickCount % 10 != 0) return;
        // Unpacks 0xRRGGBB into 0..1 floats, so 0x3366FF gives 0.2, 0.4 and 1.0; particles appear
        // within 0.25 blocks horizontally and 0.5 to 0.7 up.
        level().addParticle(new DustParticleOptions(new Vector3f(
                        (c >> 16 & 0xff) / 255f, (c >> 8 & 0xff) / 255f, (c & 0xff) / 255f), 0.5f),
                getX() + (random.nextDouble() - 0.5) * 0.5,
                getY() + 0.5 + random.nextDouble() * 0.2,
                getZ() + (random.nextDouble() - 0.5) * 0.5, 0, 0.02, 0);
    }

    /**
     * Michael's blade strike: the configured damage scaled by the owner's summon multiplier.
     */
    public void swordStrike(ServerPlayer owner, LivingEntity foe) {
        // Server only; the SWING timer drives the attack animation for 10 ticks.
        if (!(level() instanceof ServerLevel level)) return;
        entityData.set(SWING, 10);
        // Falls back to a fixed colour when the pet has no element.
        int rgb = color() != 0 ? color() : 0xE8E0CC;
        // Damage is the configured setting times the owner's summon multiplier, so a setting of 6
        // with a multiplier of 1.5 deals 9.
        SpellDamage.hurt(level, foe, this, owner,
                (float) (QConfig.get(QConfig.MICHAEL_DAMAGE)
                        * Familiars.summonMultiplier(owner)), rgb);
        // The burst appears at the foe's mid-height.
        Fx.play(level, FxKind.BURST, foe.position().add(0, foe.getBbHeight() / 2f, 0), rgb, 0.5f);
        level.playSound(null, getX(), getY(), getZ(),
                SoundEvents.PLAYER_ATTACK_SWEEP, SoundSource.NEUTRAL, 0.5f, 1.3f);
    }

    /** Furras' ram: the configured damage scaled like Michael's, plus a knockback. */
    public void hornStrike(ServerPlayer owner, LivingEntity foe) {
        if (!(level() instanceof ServerLevel level)) return;
        entityData.set(SWING, 10);
        int rgb = color() != 0 ? color() : 0xD67028;
        SpellDamage.hurt(level, foe, this, owner,
                (float) (QConfig.get(QConfig.FURRAS_DAMAGE)
                        * Familiars.summonMultiplier(owner)), rgb);
        // Throw the foe away from the pet.
        double dx = foe.getX() - getX(), dz = foe.getZ() - getZ();
        // knockback pushes against the direction it is given, so the negated offset sends the foe
        // away from the pet with strength 0.9.
        foe.knockback(0.9, -dx, -dz);
        // Flags the changed velocity so it is sent to clients.
        foe.hurtMarked = true;
        Fx.play(level, FxKind.BURST, foe.position().add(0, foe.getBbHeight() / 2f, 0), rgb, 0.6f);
        level.playSound(null, getX(), getY(), getZ(),
                SoundEvents.GOAT_RAM_IMPACT, SoundSource.NEUTRAL, 0.7f, 1.0f);
    }

    /** The melee attack for this pet's kind. */
    public void meleeStrike(ServerPlayer owner, LivingEntity foe) {
        // Any melee kind other than FURRAS uses the blade.
        if (kind() == FURRAS) hornStrike(owner, foe);
        else swordStrike(owner, foe);
    }

    /** Close the distance and fight beside the player. Only starts while standing. */
    private final class FightGoal extends Goal {
        /**
         * Ticks left before the next melee strike; it starts at 0, so the first strike lands as
         * soon as a foe is in reach, and it is not reset between fights.
         */
        private int wait;

        FightGoal() {
            // Claiming MOVE and LOOK keeps FollowGoal and the strolls out while this runs.
            setFlags(EnumSet.of(Flag.MOVE, Flag.LOOK));
        }

        private LivingEntity foe() {
            // Only bound melee kinds whose owner is a server player in this level have a foe.
            return melee() && Pet.this.bound()
                    && owner() instanceof ServerPlayer p ? Familiars.foeOf(p) : null;
        }

        @Override
        public boolean canUse() {
            // Needs UP to start but not to continue; updatePose keeps a bound pet UP while its
            // owner has a foe.
            return poseKind() == UP && foe() != null;
        }

        @Override
        public boolean canContinueToUse() {
            return foe() != null;
        }

        @Override
        public void stop() {
            // Drops the chase path once the foe is gone.
            getNavigation().stop();
        }

        @Override
        public void tick() {
            LivingEntity foe = foe();
            if (foe == null) return;
            getLookControl().setLookAt(foe, 40f, 40f);
            // Chases at speed 1.35 until within 2.2 blocks, then holds still; the strike reach of
            // 2.7 is wider, so the pet can hit without stepping closer.
            if (distanceToSqr(foe) > 2.2 * 2.2) {
                getNavigation().moveTo(foe, 1.35);
            } else {
                getNavigation().stop();
            }
            // The movement above still runs during the wait, so the pet keeps up with a moving
            // foe.
            if (wait > 0) { wait--; return; }
            if (distanceToSqr(foe) <= 2.7 * 2.7 && owner() instanceof ServerPlayer p) {
                // Waits the kind's configured interval before the next hit.
                wait = QConfig.get(kind() == FURRAS
                        ? QConfig.FURRAS_INTERVAL
                        : QConfig.MICHAEL_INTERVAL);
                meleeStrike(p, foe);
            }
        }
    }

    /** Walk to the owner's heel, recomputing the path every 8 ticks. */
    private final class FollowGoal extends Goal {
        /**
         * Ticks until the next repath.
         */
        private int recalc;

        FollowGoal() {
            setFlags(EnumSet.of(Flag.MOVE, Flag.LOOK));
        }

        @Override
        public boolean canUse() {
            Player owner = owner();
            // Starts only beyond 3.5 blocks (12.25 squared) and continues until within 1.8 blocks
            // (3.24 squared).
            return owner != null && poseKind() == UP && distanceToSqr(owner) > COME * COME;
        }

        @Override
        public boolean canContinueToUse() {
            Player owner = owner();
            return owner != null && poseKind() == UP && distanceToSqr(owner) > STOP * STOP;
        }

        @Override
        public void start() {
            // Zero makes the first tick repath at once, as the pre-decrement takes it to -1.
            recalc = 0;
        }

        @Override
        public void stop() {
            getNavigation().stop();
        }

        @Override
        public void tick() {
            Player owner = owner();
            if (owner == null) return;
            getLookControl().setLookAt(owner, 10f, getMaxHeadXRot());
            if (--recalc > 0) return;
            recalc = 8;
            double far = distanceToSqr(owner);
            // Runs at 1.5 beyond 6 blocks (36 squared), otherwise at 1.15.
            boolean pathed = getNavigation().moveTo(owner, far > 36 ? 1.5 : 1.15);
            // With no path and the owner over 10 blocks away, jumps next to them instead of
            // waiting for the 14-block teleport in tick.
            if (!pathed && far > 100) {
                teleportNear(owner);
            }
        }
    }

    /** An untamed pet roams like any animal. */
    private final class FreeStroll extends WaterAvoidingRandomStrollGoal {
        /**
         * Speed 0.8; any owned pet, tamed or bound, uses WanderGoal instead.
         */
        FreeStroll() { super(Pet.this, 0.8); }
        @Override public boolean canUse() { return !tamed() && super.canUse(); }
    }

    /** Short strolls kept close to the owner. */
    private final class WanderGoal extends Goal {
        /**
         * Claims only MOVE, so the pet can still look around while strolling.
         */
        WanderGoal() { setFlags(EnumSet.of(Flag.MOVE)); }

        @Override
        public boolean canUse() {
            Player owner = owner();
            // About one chance in 120 per check, and only when already within 3.5 blocks of the
            // owner.
            return owner != null && poseKind() == UP && getRandom().nextInt(120) == 0
                    && distanceToSqr(owner) < 3.5 * 3.5;
        }

        @Override
        public void start() {
            // Random land spot up to 3 blocks across and 2 up or down from the pet; null when none
            // is found.
            Vec3 to = LandRandomPos.getPos(Pet.this, 3, 2);
            Player owner = owner();
            if (to == null || owner == null) return;
            // A spot 5 or more blocks from the owner is dropped, and with no path the goal ends at
            // once.
            if (to.distanceToSqr(owner.position()) < 5 * 5) {
                getNavigation().moveTo(to.x, to.y, to.z, 0.8);
            }
        }

        @Override
        public boolean canContinueToUse() {
            // Ends on arrival or as soon as the pet sits or sleeps.
            return !getNavigation().isDone() && poseKind() == UP;
        }
    }

    // --- a bound familiar takes no damage and is not pushed; no pet collides, despawns or attacks ---

    @Override
    public boolean isInvulnerableTo(DamageSource source) {
        // A bound familiar ignores every damage source.
        return bound() || super.isInvulnerableTo(source);
    }

    @Override
    public boolean isPushable() {
        return !bound() && super.isPushable();
    }

    @Override
    public boolean canBeCollidedWith() {
        // No pet, bound or not, can be collided with.
        return false;
    }

    @Override
    public boolean removeWhenFarAway(double distance) {
        return false;
    }

    @Override
    public boolean shouldBeSaved() {
        // Bound familiars are never written to disk, so none return after a reload.
        return !bound();
    }

    /** Pets can't be leashed. */
    public boolean canBeLeashed() {
        return false;
    }

    /** Peaceful difficulty does not remove pets. */
    protected boolean shouldDespawnInPeaceful() {
        return false;
    }

    @Override
    public boolean canAttack(LivingEntity target) {
        // Vanilla targeting can never choose a target; this pet's hits come from SpellDamage.hurt
        // in the strike methods.
        return false;
    }

    @Override
    public void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        // Restores kind, owner and sit order; pose is not stored and is rebuilt by updatePose on
        // the next server tick with the owner present.
        entityData.set(KIND, tag.getInt("PetKind"));
        entityData.set(OWNER, tag.getString("PetOwner"));
        sitting = tag.getBoolean("Sitting");
    }

    @Override
    public void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        // Writes the raw owner text, so an untamed pet keeps its unparsable default across saves.
        tag.putInt("PetKind", kind());
        tag.putString("PetOwner", entityData.get(OWNER));
        tag.putBoolean("Sitting", sitting);
    }

    // Cat sounds for Dante, goat for Furras, wolf otherwise; Michael stays silent.
    @Override
    protected SoundEvent getAmbientSound() {
        // null means no ambient sound.
        if (silent()) return null;
        if (kind() == FURRAS) {
            return poseKind() == UP ? SoundEvents.GOAT_AMBIENT : null; // quiet unless standing
        }
        if (kind() == DANTE) {
            // Purrs while sitting or asleep.
            return poseKind() == UP ? SoundEvents.CAT_AMBIENT : SoundEvents.CAT_PURR;
        }
        // MACIEJ and any kind not handled above: wolf sounds, panting when not standing.
        return poseKind() == UP ? SoundEvents.WOLF_AMBIENT : SoundEvents.WOLF_PANT;
    }

    @Override
    protected SoundEvent getHurtSound(DamageSource source) {
        return silent() ? null : super.getHurtSound(source);
    }

    @Override
    protected SoundEvent getDeathSound() {
        return silent() ? null : super.getDeathSound();
    }

    @Override
    public float getVoicePitch() {
        return kind() == DANTE ? 1.35f : kind() == FURRAS ? 0.85f : 1.65f;
    }

    @Override
    protected float getSoundVolume() {
        return 0.4f;
    }

    @Override
    public int getAmbientSoundInterval() {
        return 240;
    }

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        // Transitions blend over 4 ticks; checks run in priority order, so SLEEP beats the attack
        // swing, which beats happy, which beats sitting, and a sitting pet touched by its owner
        // shows happy for 60 ticks before going back to sit.
        controllers.add(new AnimationController<>(this, "pose", 4, state -> {
            int pose = poseKind();
            if (pose == SLEEP)  return state.setAndContinue(SLEEP_ANIM);
            if (entityData.get(SWING) > 0) return state.setAndContinue(ATTACK_ANIM);
            // Happy for a while after the owner's touch.
            if (entityData.get(HAPPY) > 0 && pose != SLEEP) return state.setAndContinue(HAPPY_ANIM);
            if (pose == SIT) return state.setAndContinue(SIT_ANIM);
            // A standing pet walks or idles depending on whether it is moving.
            return state.setAndContinue(state.isMoving() ? WALK : IDLE);
        }));
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return cache;
    }

    @Override
    public UUID getOwnerUUID() {
        // null for a pet without an owner.
        return ownerId();
    }
}

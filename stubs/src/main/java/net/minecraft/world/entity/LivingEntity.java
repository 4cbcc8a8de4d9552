// Stand-in for Minecraft's LivingEntity: plain, written from this mod's calls.
package net.minecraft.world.entity;

import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import net.minecraft.core.Holder;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeMap;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.attributes.DefaultAttributes;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.common.damagesource.DamageContainer;
import net.neoforged.neoforge.event.entity.living.LivingDamageEvent;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.living.LivingDropsEvent;
import net.neoforged.neoforge.event.entity.living.LivingExperienceDropEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import net.neoforged.neoforge.event.entity.living.MobEffectEvent;

/**
 * Health, absorption, attributes, effects and equipment. hurt() posts NeoForge's
 * LivingIncomingDamageEvent, LivingDamageEvent.Post; death posts LivingDeathEvent,
 * LivingDropsEvent and LivingExperienceDropEvent.
 */
public abstract class LivingEntity extends Entity {
    private final AttributeMap attributes;
    private final Map<Holder<MobEffect>, MobEffectInstance> activeEffects = new HashMap<>();
    private final Map<EquipmentSlot, ItemStack> equipment = new EnumMap<>(EquipmentSlot.class);
    private final Map<EquipmentSlot, ItemStack> lastEquipment = new EnumMap<>(EquipmentSlot.class);
    private float health;
    private float absorptionAmount;
    protected boolean dead;
    protected float lastHurt;
    public float yBodyRot;
    public float yBodyRotO;
    public float yHeadRot;
    public float yHeadRotO;
    public int hurtTime;
    public int hurtDuration;
    public int deathTime;
    public float attackAnim;
    public float oAttackAnim;
    public boolean swinging;
    public InteractionHand swingingArm;
    public int swingTime;
    public float xxa;
    public float zza;
    public boolean jumping;
    public final WalkAnimationState walkAnimation = new WalkAnimationState();
    private LivingEntity lastHurtByMob;
    private int lastHurtByMobTimestamp;
    private LivingEntity lastHurtMob;
    private int lastHurtMobTimestamp;
    protected Player lastHurtByPlayer;
    protected int lastHurtByPlayerTime;
    protected ItemStack useItem = ItemStack.EMPTY;
    protected int useItemRemaining;
    private InteractionHand usedHand = InteractionHand.MAIN_HAND;

    @SuppressWarnings("unchecked")
    protected LivingEntity(EntityType<? extends LivingEntity> type, Level level) {
        super(type, level);
        this.attributes = new AttributeMap(DefaultAttributes.getSupplier(type));
        this.health = getMaxHealth();
        this.yHeadRot = getYRot();
    }

    public static AttributeSupplier.Builder createLivingAttributes() {
        return AttributeSupplier.builder()
                .add(Attributes.MAX_HEALTH).add(Attributes.KNOCKBACK_RESISTANCE).add(Attributes.MOVEMENT_SPEED)
                .add(Attributes.ARMOR).add(Attributes.ARMOR_TOUGHNESS).add(Attributes.MAX_ABSORPTION)
                .add(Attributes.STEP_HEIGHT).add(Attributes.SCALE).add(Attributes.GRAVITY)
                .add(Attributes.SAFE_FALL_DISTANCE).add(Attributes.FALL_DAMAGE_MULTIPLIER).add(Attributes.JUMP_STRENGTH);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {}

    // ---- attributes ----

    public AttributeMap getAttributes() { return attributes; }

    public AttributeInstance getAttribute(Holder<Attribute> attribute) {
        return attributes.getInstance(attribute);
    }

    public double getAttributeValue(Holder<Attribute> attribute) {
        return attributes.getValue(attribute);
    }

    public int getArmorValue() {
        return attributes.hasAttribute(Attributes.ARMOR) ? (int) Math.floor(getAttributeValue(Attributes.ARMOR)) : 0;
    }

    public float getScale() {
        return attributes.hasAttribute(Attributes.SCALE) ? (float) getAttributeValue(Attributes.SCALE) : 1.0F;
    }

    @Override
    public final EntityDimensions getDimensions(Pose pose) {
        return pose == Pose.SLEEPING ? EntityDimensions.fixed(0.2F, 0.2F).withEyeHeight(0.2F)
                : getDefaultDimensions(pose).scale(getScale());
    }

    public EntityDimensions getDefaultDimensions(Pose pose) {
        return getType().getDimensions().scale(isBaby() ? 0.5F : 1.0F);
    }

    // ---- health ----

    public float getHealth() { return health; }

    public void setHealth(float health) {
        this.health = Math.max(0.0F, Math.min(health, getMaxHealth()));
    }

    public final float getMaxHealth() {
        return attributes.hasAttribute(Attributes.MAX_HEALTH) ? (float) getAttributeValue(Attributes.MAX_HEALTH) : 20.0F;
    }

    /**
     * Unlike NeoForge, no LivingHealEvent is posted here, so listeners cannot change or cancel the
     * healing.
     */
    public void heal(float amount) {
        if (amount <= 0) return;
        float h = getHealth();
        if (h > 0.0F) setHealth(h + amount);
    }

    public boolean isDeadOrDying() { return health <= 0.0F; }

    @Override
    public boolean isAlive() { return !isRemoved() && health > 0.0F; }

    public float getAbsorptionAmount() { return absorptionAmount; }

    public void setAbsorptionAmount(float amount) {
        absorptionAmount = Math.max(0.0F, Math.min(amount, getMaxAbsorption()));
    }

    public final float getMaxAbsorption() {
        return attributes.hasAttribute(Attributes.MAX_ABSORPTION) ? (float) getAttributeValue(Attributes.MAX_ABSORPTION) : 0.0F;
    }

    // ---- damage ----

    @Override
    public boolean hurt(DamageSource source, float amount) {
        if (isInvulnerableTo(source) || level().isClientSide() || isDeadOrDying()) return false;
        DamageContainer container = new DamageContainer(source, amount);
        if (NeoForge.EVENT_BUS.post(new LivingIncomingDamageEvent(this, container)).isCanceled()) return false;
        amount = container.getNewDamage();
        if (amount < 0) amount = 0;

        boolean full = true;
        if (invulnerableTime > 10) {
            if (amount <= lastHurt) return false;
            actuallyHurt(source, amount - lastHurt, container);
            lastHurt = amount;
            full = false;
        } else {
            lastHurt = amount;
            invulnerableTime = 20;
            actuallyHurt(source, amount, container);
            hurtDuration = 10;
            hurtTime = hurtDuration;
        }

        Entity attacker = source.getEntity();
        if (attacker instanceof LivingEntity living) {
            setLastHurtByMob(living);
            living.setLastHurtMob(this);
        }
        if (attacker instanceof Player p) {
            lastHurtByPlayerTime = 100;
            lastHurtByPlayer = p;
        }
        if (full) {
            markHurt();
            Entity direct = source.getDirectEntity();
            if (direct != null && !source.is(net.minecraft.tags.DamageTypeTags.IS_EXPLOSION)) {
                double dx = direct.getX() - getX(), dz = direct.getZ() - getZ();
                if (dx * dx + dz * dz > 1.0E-8) knockback(0.4, dx, dz);
            }
        }
        // Unlike Minecraft, no totem check runs before death and no hurt or death sound is played
        // in this stub.
        if (isDeadOrDying()) die(source);
        return true;
    }

    /**
     * Unlike Minecraft, armor and enchantment protection do not reduce the damage here; only
     * Resistance and absorption cut it.
     */
    protected void actuallyHurt(DamageSource source, float amount, DamageContainer container) {
        if (isInvulnerableTo(source)) return;
        MobEffectInstance resistance = getEffect(MobEffects.DAMAGE_RESISTANCE);
        if (resistance != null && !source.is(net.minecraft.tags.DamageTypeTags.BYPASSES_RESISTANCE)) {
            amount = Math.max(amount * (25 - (resistance.getAmplifier() + 1) * 5) / 25.0F, 0.0F);
        }
        float absorbed = Math.min(amount, getAbsorptionAmount());
        setAbsorptionAmount(getAbsorptionAmount() - absorbed);
        amount -= absorbed;
        container.setNewDamage(amount);
        amount = Math.max(0.0F, container.getNewDamage());
        if (amount > 0) setHealth(getHealth() - amount);
        NeoForge.EVENT_BUS.post(new LivingDamageEvent.Post(this, container));
    }

    /**
     * Unlike NeoForge, no LivingKnockBackEvent is posted, so listeners cannot change or cancel
     * this push.
     */
    public void knockback(double strength, double x, double z) {
        if (attributes.hasAttribute(Attributes.KNOCKBACK_RESISTANCE)) {
            strength *= 1.0 - getAttributeValue(Attributes.KNOCKBACK_RESISTANCE);
        }
        if (strength <= 0) return;
        hasImpulse = true;
        Vec3 v = getDeltaMovement();
        Vec3 push = new Vec3(x, 0, z).normalize().scale(strength);
        setDeltaMovement(v.x / 2.0 - push.x, onGround() ? Math.min(0.4, v.y / 2.0 + strength) : v.y, v.z / 2.0 - push.z);
    }

    public void die(DamageSource source) {
        if (isRemoved() || dead) return;
        if (NeoForge.EVENT_BUS.post(new LivingDeathEvent(this, source)).isCanceled()) return;
        dead = true;
        Entity killer = source.getEntity();
        LivingEntity credit = getKillCredit();
        if (credit != null) credit.awardKillScore(this, 0, source);
        if (level() instanceof ServerLevel serverLevel) {
            if (killer != null) killer.killedEntity(serverLevel, this);
            dropAllDeathLoot(serverLevel, source);
        }
        setPose(Pose.DYING);
    }

    public void awardKillScore(Entity killed, int score, DamageSource source) {}

    @Override
    public void kill() {
        hurt(damageSources().genericKill(), Float.MAX_VALUE);
    }

    protected void dropAllDeathLoot(ServerLevel level, DamageSource source) {
        boolean recentlyHit = lastHurtByPlayerTime > 0;
        captureDrops(new ArrayList<>());
        // Unlike Minecraft, the doMobLoot game rule is not checked before loot drops in this stub.
        if (shouldDropLoot()) {
            dropFromLootTable(source, recentlyHit);
            dropCustomDeathLoot(level, source, recentlyHit);
        }
        dropEquipment();
        Collection<ItemEntity> drops = captureDrops(null);
        if (!NeoForge.EVENT_BUS.post(new LivingDropsEvent(this, source, drops, recentlyHit)).isCanceled()) {
            for (ItemEntity item : drops) level.addFreshEntity(item);
        }
        dropExperience(source.getEntity());
    }

    protected void dropExperience(Entity killer) {
        // Unlike Minecraft, no recent player hit is needed, and the whole amount spawns as one orb
        // instead of being split over several.
        if (!(level() instanceof ServerLevel level) || !shouldDropExperience()) return;
        int xp = getExperienceReward(level, killer);
        LivingExperienceDropEvent event = new LivingExperienceDropEvent(this, lastHurtByPlayer, xp);
        if (NeoForge.EVENT_BUS.post(event).isCanceled()) return;
        if (event.getDroppedExperience() > 0) {
            level.addFreshEntity(new ExperienceOrb(level, getX(), getY(), getZ(), event.getDroppedExperience()));
        }
    }

    protected boolean shouldDropExperience() { return !isBaby(); }

    protected int getExperienceReward(ServerLevel level, Entity killer) { return 0; }

    protected boolean shouldDropLoot() { return !isBaby(); }

    protected void dropFromLootTable(DamageSource source, boolean recentlyHit) {}

    protected void dropCustomDeathLoot(ServerLevel level, DamageSource source, boolean recentlyHit) {}

    protected void dropEquipment() {}

    public LivingEntity getKillCredit() {
        if (lastHurtByPlayer != null) return lastHurtByPlayer;
        return lastHurtByMob;
    }

    public LivingEntity getLastHurtByMob() { return lastHurtByMob; }

    public int getLastHurtByMobTimestamp() { return lastHurtByMobTimestamp; }

    public void setLastHurtByMob(LivingEntity mob) {
        lastHurtByMob = mob;
        lastHurtByMobTimestamp = tickCount;
    }

    public LivingEntity getLastHurtMob() { return lastHurtMob; }

    public int getLastHurtMobTimestamp() { return lastHurtMobTimestamp; }

    public void setLastHurtMob(Entity entity) {
        lastHurtMob = entity instanceof LivingEntity l ? l : null;
        lastHurtMobTimestamp = tickCount;
    }

    public boolean canAttack(LivingEntity target) {
        return target.canBeSeenAsEnemy();
    }

    public boolean canBeSeenAsEnemy() { return !isInvulnerable() && canBeSeenByAnyone(); }

    public boolean canBeSeenByAnyone() { return !isSpectator() && isAlive(); }

    public boolean doHurtTarget(Entity target) {
        setLastHurtMob(target);
        return false;
    }

    public boolean hasLineOfSight(Entity other) {
        // Unlike Minecraft, no ray is cast against blocks here, so walls never block sight; only
        // level and distance count.
        return other.level() == level() && distanceToSqr(other) < 128.0 * 128.0;
    }

    @Override
    public boolean isPickable() { return !isRemoved(); }

    @Override
    public boolean isPushable() { return isAlive() && !isSpectator() && !onClimbable(); }

    /** Moves straight to the spot (no ground search); true if it moved. */
    public boolean randomTeleport(double x, double y, double z, boolean effects) {
        if (!level().isLoaded(net.minecraft.core.BlockPos.containing(x, y, z))) return false;
        teleportTo(x, y, z);
        return true;
    }

    public boolean isBaby() { return false; }

    public boolean isSleeping() { return false; }

    public boolean onClimbable() { return false; }

    private boolean fallFlying;

    public boolean isFallFlying() { return fallFlying; }

    /** Stand-in hook: starts or stops fall flying (no flight physics). */
    public void setFallFlying(boolean flying) { fallFlying = flying; }

    public boolean isAffectedByPotions() { return true; }

    protected SoundEvent getHurtSound(DamageSource source) { return null; }

    protected SoundEvent getDeathSound() { return null; }

    protected float getSoundVolume() { return 1.0F; }

    public float getVoicePitch() { return 1.0F; }

    protected void playHurtSound(DamageSource source) {
        SoundEvent s = getHurtSound(source);
        if (s != null) playSound(s, getSoundVolume(), getVoicePitch());
    }

    // ---- effects ----

    public Collection<MobEffectInstance> getActiveEffects() { return activeEffects.values(); }

    public boolean hasEffect(Holder<MobEffect> effect) { return find(effect) != null; }

    public MobEffectInstance getEffect(Holder<MobEffect> effect) { return find(effect); }

    private MobEffectInstance find(Holder<MobEffect> effect) {
        MobEffectInstance inst = activeEffects.get(effect);
        if (inst != null) return inst;
        for (MobEffectInstance i : activeEffects.values()) if (i.is(effect)) return i;
        return null;
    }

    public boolean canBeAffected(MobEffectInstance inst) {
        return isAffectedByPotions();
    }

    public final boolean addEffect(MobEffectInstance inst) { return addEffect(inst, null); }

    public boolean addEffect(MobEffectInstance inst, Entity source) {
        if (!canBeAffected(inst)) return false;
        MobEffectInstance old = find(inst.getEffect());
        NeoForge.EVENT_BUS.post(new MobEffectEvent.Added(this, old, inst, source));
        if (old == null) {
            activeEffects.put(inst.getEffect(), inst);
            onEffectAdded(inst, source);
            inst.onEffectStarted(this);
            return true;
        }
        MobEffectInstance before = new MobEffectInstance(old);
        if (old.update(inst)) {
            onEffectUpdated(old, true, source, before);
            return true;
        }
        return false;
    }

    public boolean removeEffect(Holder<MobEffect> effect) {
        MobEffectInstance inst = find(effect);
        if (inst == null) return false;
        if (NeoForge.EVENT_BUS.post(new MobEffectEvent.Remove(this, inst)).isCanceled()) return false;
        MobEffectInstance removed = removeEffectNoUpdate(effect);
        if (removed != null) {
            onEffectRemoved(removed);
            return true;
        }
        return false;
    }

    public MobEffectInstance removeEffectNoUpdate(Holder<MobEffect> effect) {
        MobEffectInstance inst = find(effect);
        return inst == null ? null : activeEffects.remove(inst.getEffect());
    }

    public boolean removeAllEffects() {
        if (level().isClientSide()) return false;
        boolean any = false;
        for (MobEffectInstance inst : List.copyOf(activeEffects.values())) {
            if (NeoForge.EVENT_BUS.post(new MobEffectEvent.Remove(this, inst)).isCanceled()) continue;
            removeEffectNoUpdate(inst.getEffect());
            onEffectRemoved(inst);
            any = true;
        }
        return any;
    }

    protected void onEffectAdded(MobEffectInstance inst, Entity source) {
        inst.getEffect().value().addAttributeModifiers(attributes, inst.getAmplifier());
    }

    protected void onEffectUpdated(MobEffectInstance inst, boolean reapply, Entity source, MobEffectInstance before) {
        if (reapply) inst.getEffect().value().addAttributeModifiers(attributes, inst.getAmplifier());
        if (getAbsorptionAmount() > getMaxAbsorption()) setAbsorptionAmount(getMaxAbsorption());
    }

    protected void onEffectRemoved(MobEffectInstance inst) {
        inst.getEffect().value().removeAttributeModifiers(attributes);
        if (getAbsorptionAmount() > getMaxAbsorption()) setAbsorptionAmount(getMaxAbsorption());
    }

    protected void tickEffects() {
        Iterator<Holder<MobEffect>> it = activeEffects.keySet().iterator();
        List<MobEffectInstance> expired = new ArrayList<>();
        while (it.hasNext()) {
            MobEffectInstance inst = activeEffects.get(it.next());
            if (!inst.tick(this, () -> {})) expired.add(inst);
        }
        for (MobEffectInstance inst : expired) {
            if (level().isClientSide()) continue;
            if (NeoForge.EVENT_BUS.post(new MobEffectEvent.Expired(this, inst)).isCanceled()) continue;
            removeEffectNoUpdate(inst.getEffect());
            onEffectRemoved(inst);
        }
    }

    // ---- equipment and hands ----

    public ItemStack getItemBySlot(EquipmentSlot slot) {
        return equipment.getOrDefault(slot, ItemStack.EMPTY);
    }

    public void setItemSlot(EquipmentSlot slot, ItemStack stack) {
        equipment.put(slot, stack == null ? ItemStack.EMPTY : stack);
    }

    public ItemStack getItemInHand(InteractionHand hand) {
        return getItemBySlot(getSlotForHand(hand));
    }

    public void setItemInHand(InteractionHand hand, ItemStack stack) {
        setItemSlot(getSlotForHand(hand), stack);
    }

    public static EquipmentSlot getSlotForHand(InteractionHand hand) {
        return hand == InteractionHand.MAIN_HAND ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND;
    }

    public ItemStack eat(Level level, ItemStack stack, net.minecraft.world.food.FoodProperties food) {
        // Unlike Minecraft, eating here plays no sound and applies none of the food's effects; it
        // only shrinks the stack.
        stack.consume(1, this);
        return stack;
    }

    public ItemStack getMainHandItem() { return getItemBySlot(EquipmentSlot.MAINHAND); }

    public ItemStack getOffhandItem() { return getItemBySlot(EquipmentSlot.OFFHAND); }

    public HumanoidArm getMainArm() { return HumanoidArm.RIGHT; }

    /** Applies the attribute modifiers of equipment that changed since the last call. */
    protected void detectEquipmentUpdates() {
        // Unlike NeoForge, no LivingEquipmentChangeEvent is posted and no equipment update is sent
        // to other players.
        for (EquipmentSlot slot : EquipmentSlot.values()) {
            ItemStack now = getItemBySlot(slot);
            ItemStack before = lastEquipment.getOrDefault(slot, ItemStack.EMPTY);
            if (ItemStack.matches(now, before)) continue;
            if (!before.isEmpty()) {
                before.forEachModifier(slot, (attr, mod) -> {
                    AttributeInstance inst = attributes.getInstance(attr);
                    if (inst != null) inst.removeModifier(mod.id());
                });
            }
            if (!now.isEmpty()) {
                now.forEachModifier(slot, (attr, mod) -> {
                    AttributeInstance inst = attributes.getInstance(attr);
                    if (inst != null) {
                        inst.removeModifier(mod.id());
                        inst.addTransientModifier(mod);
                    }
                });
            }
            lastEquipment.put(slot, now.copy());
        }
    }

    public void swing(InteractionHand hand) { swing(hand, false); }

    public void swing(InteractionHand hand, boolean updateSelf) {
        swingTime = -1;
        swinging = true;
        swingingArm = hand;
    }

    public void startUsingItem(InteractionHand hand) {
        ItemStack stack = getItemInHand(hand);
        if (stack.isEmpty() || isUsingItem()) return;
        useItem = stack;
        usedHand = hand;
        // Unlike NeoForge, no LivingEntityUseItemEvent.Start is posted, so listeners cannot change
        // the duration or cancel the use.
        useItemRemaining = stack.getUseDuration(this);
    }

    public boolean isUsingItem() { return !useItem.isEmpty(); }

    public ItemStack getUseItem() { return useItem; }

    public int getTicksUsingItem() { return isUsingItem() ? useItem.getUseDuration(this) - useItemRemaining : 0; }

    public void stopUsingItem() {
        useItem = ItemStack.EMPTY;
        useItemRemaining = 0;
    }

    // ---- ticking ----

    @Override
    public void tick() {
        super.tick();
        aiStep();
    }

    @Override
    public void baseTick() {
        oAttackAnim = attackAnim;
        yBodyRotO = yBodyRot;
        yHeadRotO = yHeadRot;
        super.baseTick();
        if (hurtTime > 0) hurtTime--;
        // Unlike Minecraft, lastHurtByMob is never cleared here after its attacker dies or time
        // passes, so getKillCredit can still return it much later.
        if (lastHurtByPlayerTime > 0) lastHurtByPlayerTime--;
        else lastHurtByPlayer = null;
        if (!level().isClientSide()) detectEquipmentUpdates();
        if (isDeadOrDying() && level() instanceof ServerLevel) tickDeath();
        tickEffects();
        // Unlike Minecraft, a swing always lasts 6 ticks (Haste and Mining Fatigue do not change
        // it), swing restarts it every call, and attackAnim is never set from swingTime.
        if (swinging && ++swingTime >= 6) {
            swingTime = 0;
            swinging = false;
        }
    }

    protected void tickDeath() {
        deathTime++;
        if (deathTime >= 20 && !isRemoved()) remove(RemovalReason.KILLED);
    }

    public void aiStep() {
        updatingUsingItem();
    }

    /** The item being used ticks; when its time runs out it is finished and the result goes to the hand. */
    protected void updatingUsingItem() {
        if (!isUsingItem()) return;
        if (!ItemStack.isSameItem(getItemInHand(usedHand), useItem)) {
            stopUsingItem();
            return;
        }
        useItem.onUseTick(level(), this, useItemRemaining);
        if (--useItemRemaining <= 0 && !level().isClientSide()) {
            ItemStack result = useItem.finishUsingItem(level(), this);
            InteractionHand hand = usedHand;
            stopUsingItem();
            setItemInHand(hand, result);
        }
    }

    /**
     * Empty in this stub, where Minecraft applies movement input, gravity and friction.
     */
    public void travel(Vec3 input) {}

    @Override
    public void setYHeadRot(float rot) { yHeadRot = rot; }

    @Override
    public void setYBodyRot(float rot) { yBodyRot = rot; }

    public float getSwingProgress(float partialTick) {
        float d = attackAnim - oAttackAnim;
        if (d < 0.0F) d++;
        return oAttackAnim + d * partialTick;
    }

    // ---- saving ----

    @Override
    public void addAdditionalSaveData(CompoundTag tag) {
        // Unlike Minecraft, active effects, attributes and other living state are not saved here.
        tag.putFloat("Health", health);
        tag.putShort("HurtTime", (short) hurtTime);
        tag.putShort("DeathTime", (short) deathTime);
        tag.putFloat("AbsorptionAmount", absorptionAmount);
    }

    @Override
    public void readAdditionalSaveData(CompoundTag tag) {
        // Minecraft passes the loaded health through setHealth, clamping it to the maximum; this
        // stub assigns it unclamped.
        if (tag.contains("Health")) health = tag.getFloat("Health");
        hurtTime = tag.getShort("HurtTime");
        deathTime = tag.getShort("DeathTime");
        absorptionAmount = Math.max(0.0F, tag.getFloat("AbsorptionAmount"));
    }
}

// Stand-in for Minecraft's Player: plain, written from this mod's calls.
package net.minecraft.world.entity.player;

import com.mojang.authlib.GameProfile;
import java.util.Optional;
import net.minecraft.core.BlockPos;
import net.minecraft.core.GlobalPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.food.FoodData;
import net.minecraft.world.food.FoodProperties;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.InventoryMenu;
import net.minecraft.world.item.ItemCooldowns;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

/**
 * A player: profile, inventory (armour and offhand are its equipment), abilities, experience,
 * food. tick() posts PlayerTickEvent.Pre and .Post around the living tick.
 */
public abstract class Player extends LivingEntity {
    private final GameProfile gameProfile;
    private final Inventory inventory = new Inventory(this);
    private final Abilities abilities = new Abilities();
    private final FoodData foodData = new FoodData();
    private final ItemCooldowns cooldowns = new ItemCooldowns();
    public final InventoryMenu inventoryMenu;
    public AbstractContainerMenu containerMenu;
    public int experienceLevel;
    public int totalExperience;
    public float experienceProgress;
    private Component displayname;
    private Optional<GlobalPos> lastDeathLocation = Optional.empty();

    public Player(Level level, BlockPos pos, float yRot, GameProfile profile) {
        super(EntityType.PLAYER, level);
        this.gameProfile = profile;
        setUUID(profile.getId());
        moveTo(pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5, yRot, 0.0F);
        this.inventoryMenu = new InventoryMenu(inventory, !level.isClientSide(), this);
        this.containerMenu = inventoryMenu;
    }

    public static AttributeSupplier.Builder createAttributes() {
        return LivingEntity.createLivingAttributes()
                .add(Attributes.ATTACK_DAMAGE, 1.0).add(Attributes.MOVEMENT_SPEED, 0.1)
                .add(Attributes.ATTACK_SPEED).add(Attributes.LUCK)
                .add(Attributes.BLOCK_INTERACTION_RANGE, 4.5).add(Attributes.ENTITY_INTERACTION_RANGE, 3.0)
                .add(Attributes.BLOCK_BREAK_SPEED);
    }

    public abstract boolean isSpectator();

    public abstract boolean isCreative();

    public GameProfile getGameProfile() { return gameProfile; }

    @Override
    public Component getName() { return Component.literal(gameProfile.getName()); }

    @Override
    public Component getDisplayName() {
        // Only the NameFormat event's result is cached and returned here, with no team formatting
        // or hover text added, as Minecraft's Player adds.
        if (displayname == null) displayname = NeoForge.EVENT_BUS.post(new PlayerEvent.NameFormat(this, getName())).getDisplayname();
        return displayname;
    }

    public void refreshDisplayName() { displayname = null; }

    public Inventory getInventory() { return inventory; }

    public Abilities getAbilities() { return abilities; }

    public FoodData getFoodData() { return foodData; }

    public void onUpdateAbilities() {}

    public ItemCooldowns getCooldowns() { return cooldowns; }

    public boolean hasInfiniteMaterials() { return abilities.instabuild; }

    public boolean isLocalPlayer() { return false; }

    public boolean isSecondaryUseActive() { return isShiftKeyDown(); }

    public boolean mayBuild() { return abilities.mayBuild; }

    public boolean hasPermissions(int level) { return false; }

    public boolean mayInteract(Level level, BlockPos pos) { return true; }

    public void sendMerchantOffers(int containerId, net.minecraft.world.item.trading.MerchantOffers offers, int level,
                                   int xp, boolean showProgress, boolean canRestock) {}

    public java.util.OptionalInt openMenu(net.minecraft.world.MenuProvider provider) { return java.util.OptionalInt.empty(); }

    public java.util.OptionalInt openMenu(net.minecraft.world.MenuProvider provider, BlockPos pos) {
        return openMenu(provider, buf -> buf.writeBlockPos(pos));
    }

    public java.util.OptionalInt openMenu(net.minecraft.world.MenuProvider provider,
                                          java.util.function.Consumer<net.minecraft.network.RegistryFriendlyByteBuf> extraData) {
        return java.util.OptionalInt.empty();
    }

    public void closeContainer() { containerMenu = inventoryMenu; }

    public void displayClientMessage(Component message, boolean actionBar) {}

    public Optional<GlobalPos> getLastDeathLocation() { return lastDeathLocation; }

    public void setLastDeathLocation(Optional<GlobalPos> pos) { lastDeathLocation = pos; }

    public void causeFoodExhaustion(float amount) {
        if (!abilities.invulnerable && !level().isClientSide()) foodData.addExhaustion(amount);
    }

    @Override
    public ItemStack eat(Level level, ItemStack stack, FoodProperties food) {
        foodData.eat(food);
        return super.eat(level, stack, food);
    }

    // ---- experience ----

    public void giveExperienceLevels(int levels) {
        // Progress and total are reset whenever the level lands on zero, including an exact drop
        // to zero, while Minecraft resets them only when the sum goes below zero.
        experienceLevel = Math.max(0, experienceLevel + levels);
        if (experienceLevel == 0) {
            experienceProgress = 0.0F;
            totalExperience = 0;
        }
    }

    // ---- interaction ----

    /** Attacks with the main hand: posts AttackEntityEvent, then hurts the target by ATTACK_DAMAGE. */
    public void attack(Entity target) {
        if (NeoForge.EVENT_BUS.post(new net.neoforged.neoforge.event.entity.player.AttackEntityEvent(this, target)).isCanceled()) return;
        if (!target.isAttackable() || target.skipAttackInteraction(this)) return;
        // Damage is the bare attribute value in this stub, with none of Minecraft's cooldown
        // scaling, critical hits, enchantment bonus, knockback or sweeping.
        float damage = (float) getAttributeValue(Attributes.ATTACK_DAMAGE);
        if (target.hurt(damageSources().playerAttack(this), damage)) setLastHurtMob(target);
        causeFoodExhaustion(0.1F);
    }

    /** Right click on an entity: posts EntityInteract, then Entity.interact, then the item's interactLivingEntity. */
    public net.minecraft.world.InteractionResult interactOn(Entity target, net.minecraft.world.InteractionHand hand) {
        if (isSpectator()) return net.minecraft.world.InteractionResult.PASS;
        var event = new net.neoforged.neoforge.event.entity.player.PlayerInteractEvent.EntityInteract(this, hand, target);
        if (NeoForge.EVENT_BUS.post(event).isCanceled()) return event.getCancellationResult();
        ItemStack stack = getItemInHand(hand);
        net.minecraft.world.InteractionResult r = target.interact(this, hand);
        if (r.consumesAction()) return r;
        if (!stack.isEmpty() && target instanceof LivingEntity living) {
            return stack.interactLivingEntity(this, living, hand);
        }
        return net.minecraft.world.InteractionResult.PASS;
    }

    @Override
    public void aiStep() {
        // Apart from ticking the stacks, this stub picks up no nearby items or experience orbs,
        // unlike Minecraft's Player.aiStep.
        super.aiStep();
        if (!level().isClientSide()) {
            for (int i = 0; i < inventory.getContainerSize(); i++) {
                ItemStack s = inventory.getItem(i);
                if (!s.isEmpty()) s.inventoryTick(level(), this, i, i == inventory.selected);
            }
        }
    }

    // ---- items ----

    public ItemEntity drop(ItemStack stack, boolean includeThrower) {
        return drop(stack, false, includeThrower);
    }

    public ItemEntity drop(ItemStack stack, boolean dropAround, boolean includeThrower) {
        if (stack.isEmpty() || level() == null) return null;
        // The item is spawned with no velocity in this stub, whereas Minecraft throws it forward
        // or scatters it when dropAround is set.
        ItemEntity item = new ItemEntity(level(), getX(), getEyeY() - 0.3, getZ(), stack);
        item.setPickUpDelay(40);
        if (includeThrower) item.setThrower(this);
        if (captureDrops() != null) captureDrops().add(item);
        else if (!level().isClientSide()) level().addFreshEntity(item);
        return item;
    }

    @Override
    public ItemStack getItemBySlot(EquipmentSlot slot) {
        return switch (slot) {
            case MAINHAND -> inventory.getSelected();
            case OFFHAND -> inventory.offhand.get(0);
            case FEET, LEGS, CHEST, HEAD -> inventory.armor.get(slot.getIndex());
            case BODY -> ItemStack.EMPTY;
        };
    }

    @Override
    public void setItemSlot(EquipmentSlot slot, ItemStack stack) {
        switch (slot) {
            case MAINHAND -> inventory.setItem(inventory.selected, stack);
            case OFFHAND -> inventory.offhand.set(0, stack);
            case FEET, LEGS, CHEST, HEAD -> inventory.armor.set(slot.getIndex(), stack);
            case BODY -> { }
        }
    }

    @Override
    protected void dropEquipment() {
        // Vanishing-cursed items are not destroyed before the drop here, unlike Minecraft.
        if (!level().getGameRules().getBoolean(net.minecraft.world.level.GameRules.RULE_KEEPINVENTORY)) inventory.dropAll();
    }

    @Override
    protected int getExperienceReward(net.minecraft.server.level.ServerLevel level, Entity killer) {
        // The keepInventory rule is not checked here; Minecraft gives no experience when it is on.
        return isSpectator() ? 0 : Math.min(experienceLevel * 7, 100);
    }

    @Override
    public void die(DamageSource source) {
        boolean wasDead = dead;
        super.die(source);
        if (!wasDead && dead) {
            lastDeathLocation = Optional.of(GlobalPos.of(level().dimension(), blockPosition()));
            setHealth(0.0F);
        }
    }

    @Override
    protected void tickDeath() {
        // The player is never removed in this stub, unlike LivingEntity's tickDeath, which removes
        // the entity after 20 ticks on the server.
        deathTime++;
    }

    // ---- ticking ----

    @Override
    public void tick() {
        NeoForge.EVENT_BUS.post(new PlayerTickEvent.Pre(this));
        super.tick();
        // Food data is never ticked here, so hunger neither drains nor heals as it does in
        // Minecraft.
        cooldowns.tick();
        NeoForge.EVENT_BUS.post(new PlayerTickEvent.Post(this));
    }

    public boolean tryToStartFallFlying() {
        if (!onGround() && !isFallFlying() && !isInWater() && !hasEffect(net.minecraft.world.effect.MobEffects.LEVITATION)) {
            ItemStack chest = getItemBySlot(EquipmentSlot.CHEST);
            if (chest.canElytraFly(this)) {
                setFallFlying(true);
                return true;
            }
        }
        return false;
    }

    @Override
    public EntityDimensions getDefaultDimensions(Pose pose) {
        return switch (pose) {
            case CROUCHING -> EntityDimensions.scalable(0.6F, 1.5F).withEyeHeight(1.27F);
            case SWIMMING, FALL_FLYING, SPIN_ATTACK -> EntityDimensions.scalable(0.6F, 0.6F).withEyeHeight(0.4F);
            case DYING -> EntityDimensions.fixed(0.2F, 0.2F).withEyeHeight(1.62F);
            default -> super.getDefaultDimensions(pose);
        };
    }

    @Override
    public SoundSource getSoundSource() { return SoundSource.PLAYERS; }

    @Override
    public boolean isPushable() { return !abilities.flying && super.isPushable(); }

    @Override
    public boolean isPickable() { return !isRemoved() && !isSpectator(); }

    // ---- saving ----

    @Override
    public void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        // Food data and the last death location are not saved here, unlike Minecraft's Player.
        tag.put("Inventory", inventory.save(new net.minecraft.nbt.ListTag()));
        tag.putInt("SelectedItemSlot", inventory.selected);
        tag.putFloat("XpP", experienceProgress);
        tag.putInt("XpLevel", experienceLevel);
        tag.putInt("XpTotal", totalExperience);
        abilities.addSaveData(tag);
    }

    @Override
    public void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        inventory.load(tag.getList("Inventory", 10));
        inventory.selected = tag.getInt("SelectedItemSlot");
        experienceProgress = tag.getFloat("XpP");
        experienceLevel = tag.getInt("XpLevel");
        totalExperience = tag.getInt("XpTotal");
        abilities.loadSaveData(tag);
    }
}

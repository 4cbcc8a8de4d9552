/*
 * Base class for the mod's GeckoLib mobs. It keeps the mob's element as a synced string, turns
 * that element into an FX color, plays a burst on death, and saves the element under the
 * "QElement" NBT key. Subclasses add their own synced data on top of defineSynchedData and may
 * override onElementHit, which does nothing here.
 */
package dev.zendera.quintessence.magic.mobs;

import dev.zendera.quintessence.api.FxKind;
import dev.zendera.quintessence.core.QConfig;
import dev.zendera.quintessence.magic.elements.Elements;
import dev.zendera.quintessence.network.Fx;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.level.Level;

import software.bernie.geckolib.animatable.GeoEntity;
import software.bernie.geckolib.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.util.GeckoLibUtil;

/**
 * Общая база мобов: стихия как синхронизируемый ключ, кеш анимаций GeckoLib, вспышка при смерти
 * и сохранение стихии в NBT.
 */
public abstract class QMob extends Mob implements GeoEntity {
    /** Стихия моба (ключ из реестра стихий), пусто = без стихии. */
    private static final EntityDataAccessor<String> ELEMENT =
            SynchedEntityData.defineId(QMob.class, EntityDataSerializers.STRING);

    /**
     * Each mob owns its own animation cache, created from this instance.
     */
    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);

    protected QMob(EntityType<? extends QMob> type, Level level) {
        super(type, level);
    }

    public static AttributeSupplier.Builder baseAttributes() {
        // Base movement speed is zero, so a subclass that should walk has to set its own speed.
        return Mob.createMobAttributes().add(Attributes.MOVEMENT_SPEED, 0.0D);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        // An empty string means "no element"; element() turns it back into null.
        builder.define(ELEMENT, "");
    }

    public ResourceLocation element() {
        String s = entityData.get(ELEMENT);
        // tryParse gives null for a malformed id, so a bad stored string also reads as no element.
        return s.isEmpty() ? null : ResourceLocation.tryParse(s);
    }

    public void setElement(ResourceLocation element) {
        entityData.set(ELEMENT, element == null ? "" : element.toString());
    }

    /** RGB-цвет стихии моба для FX. */
    public int color() {
        ResourceLocation element = element();
        // Mobs without an element use this fixed violet color; otherwise the color comes from the
        // element registry.
        return element == null ? 0xB98CFF
                : Elements.color(Elements.registry(level().registryAccess()), element);
    }

    public static boolean enabled(net.neoforged.neoforge.common.ModConfigSpec.BooleanValue kindSwitch) {
        // Both the global mob switch and the per-kind switch must be on.
        return QConfig.get(QConfig.MOBS_ENABLED) && QConfig.get(kindSwitch);
    }

    /** A spell of {@code element} hit this mob for {@code damage}; kinds that answer to elements override it. */
    public void onElementHit(ServerLevel level, float damage, ResourceLocation element) {
    }

    @Override
    public void die(DamageSource source) {
        if (level() instanceof ServerLevel level) {
            // The burst sits at half the mob's height and plays only on the server, before
            // super.die.
            Fx.play(level, FxKind.BURST, position().add(0, getBbHeight() / 2.0f, 0), color(), 1.2f);
        }
        super.die(source);
    }

    @Override
    public void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        tag.putString("QElement", entityData.get(ELEMENT));
    }

    @Override
    public void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        // getString returns "" for a missing key, so a save without "QElement" loads with no
        // element.
        entityData.set(ELEMENT, tag.getString("QElement"));
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return cache;
    }
}

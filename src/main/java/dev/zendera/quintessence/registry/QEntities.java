/*
 * Registers the mod's entity types through the shared entity register and supplies default
 * attributes for the ones that need them. Each supplier builds an EntityType with a hitbox in
 * blocks, a client tracking range in chunks and a position sync interval in ticks; noSave types
 * are never written to chunk data and vanish on unload. init() only forces the class to load so
 * the static registrations happen before the register fires. attributes() must run after that,
 * since it calls get() on the holders.
 */
package dev.zendera.quintessence.registry;

import dev.zendera.quintessence.magic.cozy.SkyLanternEntity;
import dev.zendera.quintessence.magic.merchant.RiftMerchant;
import dev.zendera.quintessence.magic.mobs.Mote;
import dev.zendera.quintessence.magic.mobs.TargetDummy;
import dev.zendera.quintessence.magic.spells.SpellProjectile;
import dev.zendera.quintessence.magic.world.Familiar;
import dev.zendera.quintessence.magic.world.Pet;

import java.util.function.Supplier;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.neoforged.neoforge.event.entity.EntityAttributeCreationEvent;

/**
 * Holder class for entity type suppliers plus the attribute event handler.
 */
public final class QEntities {
    private QEntities() {}

    /**
     * An update interval of 1 syncs position every tick, and the small 0.3 × 0.3 box keeps hits
     * precise for a fast-moving projectile.
     */
    public static final Supplier<EntityType<SpellProjectile>> SPELL_PROJECTILE = QRegistries.ENTITIES.register(
            "spell_projectile",
            () -> EntityType.Builder.<SpellProjectile>of(SpellProjectile::new, MobCategory.MISC)
                    .sized(0.3F, 0.3F).clientTrackingRange(6).updateInterval(1)
                    .build("spell_projectile"));

    /**
     * noSave means a familiar is not persisted, so it is gone after a chunk unloads or the world
     * reloads.
     */
    public static final Supplier<EntityType<Familiar>> FAMILIAR = QRegistries.ENTITIES.register(
            "familiar",
            () -> EntityType.Builder.<Familiar>of(Familiar::new, MobCategory.MISC)
                    .sized(0.4F, 0.4F).clientTrackingRange(8).updateInterval(2)
                    .noSave().build("familiar"));

    /**
     * Unlike the familiar, a pet is saved with the chunk because noSave is not called.
     */
    public static final Supplier<EntityType<Pet>> PET = QRegistries.ENTITIES.register(
            "pet",
            () -> EntityType.Builder.<Pet>of(Pet::new, MobCategory.MISC)
                    .sized(0.45F, 0.55F).clientTrackingRange(8).updateInterval(2)
                    .build("pet"));

    /**
     * The tallest type here at 1.9 blocks, tracked from 10 chunks away so clients see it from
     * farther.
     */
    public static final Supplier<EntityType<RiftMerchant>> RIFT_MERCHANT = QRegistries.ENTITIES.register(
            "rift_merchant",
            () -> EntityType.Builder.<RiftMerchant>of(RiftMerchant::new, MobCategory.MISC)
                    .sized(0.7F, 1.9F).clientTrackingRange(10).updateInterval(3)
                    .build("rift_merchant"));

    /**
     * Not saved, so placed dummies disappear on unload.
     */
    public static final Supplier<EntityType<TargetDummy>> TARGET_DUMMY = QRegistries.ENTITIES.register(
            "target_dummy",
            () -> EntityType.Builder.<TargetDummy>of(TargetDummy::new, MobCategory.MISC)
                    .sized(0.9F, 2.1F).clientTrackingRange(10).updateInterval(2)
                    .noSave().build("target_dummy"));

    /**
     * eyeHeight 0.45 puts the eyes inside the 0.7-tall box instead of at the builder's default
     * fraction of the height.
     */
    public static final Supplier<EntityType<Mote>> MOTE = QRegistries.ENTITIES.register(
            "mote",
            () -> EntityType.Builder.<Mote>of(Mote::new, MobCategory.MISC)
                    .sized(0.5F, 0.7F).eyeHeight(0.45F).clientTrackingRange(8).updateInterval(2)
                    .build("mote"));

    /**
     * noSummon blocks creation through the summon command, and noSave drops it on unload, so only
     * code can spawn it.
     */
    public static final Supplier<EntityType<SkyLanternEntity>> SKY_LANTERN = QRegistries.ENTITIES.register(
            "sky_lantern",
            () -> EntityType.Builder.<SkyLanternEntity>of(SkyLanternEntity::new, MobCategory.MISC)
                    .sized(0.4F, 0.55F).clientTrackingRange(10).updateInterval(2)
                    .noSave().noSummon().build("sky_lantern"));

    /**
     * Pairs each listed type with its built attribute map; the other three types get no defaults
     * from here, and adding a living type means adding a line.
     */
    public static void attributes(EntityAttributeCreationEvent event) {
        event.put(TARGET_DUMMY.get(), TargetDummy.attributes().build());
        event.put(MOTE.get(), Mote.attributes().build());
        event.put(PET.get(), Pet.attributes().build());
        event.put(RIFT_MERCHANT.get(), RiftMerchant.attributes().build());
    }

    /** Calling this forces the class, and with it the registrations above, to load. */
    static void init() {
    }
}

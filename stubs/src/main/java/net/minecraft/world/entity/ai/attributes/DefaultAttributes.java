// Stand-in for Minecraft's DefaultAttributes: plain, written from this mod's calls.
package net.minecraft.world.entity.ai.attributes;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Player;

/** Attribute suppliers per entity type; the loader adds the mod's from the attribute events. */
public final class DefaultAttributes {
    private static final Map<EntityType<?>, AttributeSupplier> SUPPLIERS = new HashMap<>();

    private DefaultAttributes() {}

    private static void vanilla() {
        if (!SUPPLIERS.isEmpty()) return;
        SUPPLIERS.put(EntityType.PLAYER, Player.createAttributes().build());
        AttributeSupplier mob = Mob.createMobAttributes()
                .add(Attributes.ATTACK_DAMAGE, 3.0).add(Attributes.ARMOR, 2.0).add(Attributes.MOVEMENT_SPEED, 0.25).build();
        // Most listed types share the one mob supplier, so a pig gets the same attack damage 3 and
        // armor 2 as a zombie; Minecraft gives each type its own values.
        for (EntityType<?> t : List.of(EntityType.ARMOR_STAND, EntityType.ENDER_DRAGON, EntityType.IRON_GOLEM,
                EntityType.PIG, EntityType.SKELETON, EntityType.SPIDER, EntityType.VILLAGER, EntityType.WITHER,
                EntityType.WITHER_SKELETON, EntityType.ZOMBIE)) {
            SUPPLIERS.putIfAbsent(t, t == EntityType.IRON_GOLEM
                    ? new AttributeSupplier.Builder(mob).add(Attributes.MAX_HEALTH, 100.0).add(Attributes.ATTACK_DAMAGE, 15.0).build()
                    : t == EntityType.WITHER ? new AttributeSupplier.Builder(mob).add(Attributes.MAX_HEALTH, 300.0).build()
                    : mob);
        }
    }

    public static synchronized AttributeSupplier getSupplier(EntityType<? extends LivingEntity> type) {
        vanilla();
        AttributeSupplier s = SUPPLIERS.get(type);
        return s != null ? s : LivingEntity.createLivingAttributes().build();
    }

    public static synchronized boolean hasSupplier(EntityType<?> type) {
        vanilla();
        return SUPPLIERS.containsKey(type);
    }

    /** Stand-in hook: the loader stores what EntityAttributeCreation/ModificationEvent produced. */
    public static synchronized void put(EntityType<? extends LivingEntity> type, AttributeSupplier supplier) {
        vanilla();
        SUPPLIERS.put(type, supplier);
    }

    /** Stand-in hook: every type with a supplier, for EntityAttributeModificationEvent.getTypes(). */
    public static synchronized Map<EntityType<?>, AttributeSupplier> all() {
        vanilla();
        return Map.copyOf(SUPPLIERS);
    }
}

// Stand-in for Curios' CuriosApi: plain, written from this mod's calls.
package top.theillusivec4.curios.api;

import net.minecraft.world.entity.LivingEntity;

import top.theillusivec4.curios.api.type.capability.ICuriosItemHandler;
import top.theillusivec4.curios.api.type.inventory.ICurioStacksHandler;

import java.util.Map;
import java.util.Optional;
import java.util.WeakHashMap;

/** Entities get a curios inventory once a slot is given to them (addSlots), as Curios' data would. */
public final class CuriosApi {
    private static final Map<LivingEntity, ICuriosItemHandler> INVENTORIES = new WeakHashMap<>();

    private CuriosApi() {}

    public static Optional<ICuriosItemHandler> getCuriosInventory(LivingEntity entity) {
        return Optional.ofNullable(INVENTORIES.get(entity));
    }

    /** Gives the entity {@code size} slots of the identifier (e.g. "wings", "staff"). */
    public static ICuriosItemHandler addSlots(LivingEntity entity, String identifier, int size) {
        ICuriosItemHandler handler = INVENTORIES.computeIfAbsent(entity, e -> new ICuriosItemHandler());
        handler.getCurios().put(identifier, new ICurioStacksHandler(size));
        return handler;
    }
}

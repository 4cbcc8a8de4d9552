// Stand-in for Minecraft's PoiManager: plain, written from this mod's calls.
package net.minecraft.world.entity.ai.village.poi;

import java.util.Optional;
import java.util.function.Predicate;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;

/** Points of interest; the stand-in tracks none, so lookups find nothing. */
public class PoiManager {
    public Optional<BlockPos> findClosest(Predicate<Holder<PoiType>> type, BlockPos around, int radius, Occupancy occupancy) {
        return Optional.empty();
    }

    public Optional<BlockPos> findClosest(Predicate<Holder<PoiType>> type, Predicate<BlockPos> pos, BlockPos around,
                                          int radius, Occupancy occupancy) {
        return Optional.empty();
    }

    public enum Occupancy { HAS_SPACE, IS_OCCUPIED, ANY }
}

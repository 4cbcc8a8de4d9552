// Stand-in for Minecraft's DimensionType: plain, written from this mod's calls.
package net.minecraft.world.level.dimension;

import java.util.OptionalLong;
import net.minecraft.resources.ResourceLocation;

public record DimensionType(OptionalLong fixedTime, boolean hasSkyLight, boolean hasCeiling, boolean ultraWarm,
        boolean natural, double coordinateScale, int minY, int height, int logicalHeight,
        ResourceLocation effectsLocation, float ambientLight) {
    public static final ResourceLocation OVERWORLD_EFFECTS = ResourceLocation.withDefaultNamespace("overworld");
    public static final ResourceLocation NETHER_EFFECTS = ResourceLocation.withDefaultNamespace("the_nether");
    public static final ResourceLocation END_EFFECTS = ResourceLocation.withDefaultNamespace("the_end");

    /** The vanilla-like type for a dimension id: nether and end by name, overworld-like otherwise. */
    public static DimensionType forDimension(ResourceLocation dimension) {
        // Minecraft has no such lookup and reads dimension types from registry data; here each
        // call builds a fresh record.
        return switch (dimension.toString()) {
            case "minecraft:the_nether" -> new DimensionType(OptionalLong.of(18000L), false, true, true, false, 8.0, 0, 256, 128, NETHER_EFFECTS, 0.1F);
            case "minecraft:the_end" -> new DimensionType(OptionalLong.of(6000L), false, false, false, false, 1.0, 0, 256, 256, END_EFFECTS, 0.0F);
            default -> new DimensionType(OptionalLong.empty(), true, false, false, true, 1.0, -64, 384, 384, OVERWORLD_EFFECTS, 0.0F);
        };
    }

    public static double getTeleportationScale(DimensionType from, DimensionType to) {
        return from.coordinateScale() / to.coordinateScale();
    }

    public boolean hasFixedTime() {
        return fixedTime.isPresent();
    }

    public float timeOfDay(long dayTime) {
        double d = (double) (fixedTime.orElse(dayTime) % 24000L) / 24000.0 - 0.25;
        d = d - Math.floor(d);
        double e = 0.5 - Math.cos(d * Math.PI) / 2.0;
        return (float) (d * 2.0 + e) / 3.0F;
    }

    public int moonPhase(long dayTime) {
        return (int) (dayTime / 24000L % 8L + 8L) % 8;
    }

}

// Stand-in for Minecraft's Biome: plain, written from this mod's calls.
package net.minecraft.world.level.biome;

import java.util.Optional;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.FoliageColor;
import net.minecraft.world.level.GrassColor;

public class Biome {
    private final ClimateSettings climate;
    private final BiomeSpecialEffects effects;

    public Biome(ClimateSettings climate, BiomeSpecialEffects effects) {
        this.climate = climate;
        this.effects = effects;
    }

    /** A plain biome for a dimension: plains in the overworld, dry and warm in the nether, dry in the end. */
    public static Biome defaultFor(ResourceLocation dimension) {
        return switch (dimension.toString()) {
            case "minecraft:the_nether" -> new Biome(new ClimateSettings(false, 2.0F, 0.0F), new BiomeSpecialEffects(0x330808, 0x3F76E4, 0x6EB1FF));
            case "minecraft:the_end" -> new Biome(new ClimateSettings(false, 0.5F, 0.5F), new BiomeSpecialEffects(0xA080A0, 0x3F76E4, 0));
            default -> new Biome(new ClimateSettings(true, 0.8F, 0.4F), new BiomeSpecialEffects(0xC0D8FF, 0x3F76E4, 0x78A7FF));
        };
    }

    public ClimateSettings getModifiedClimateSettings() {
        return climate;
    }

    public BiomeSpecialEffects getSpecialEffects() {
        return effects;
    }

    public boolean hasPrecipitation() {
        return climate.hasPrecipitation();
    }


    /**
     * Unlike Minecraft, no noise is added to the height drop-off, so every column gets the same
     * value at a given height. For example, 0.8 at y 120 gives 0.8 - 40 * 0.00125 = 0.75.
     */
    public float getTemperature(BlockPos pos) {
        float t = climate.temperature();
        return pos.getY() > 80 ? t - (pos.getY() - 80) * 0.00125F : t;
    }

    public boolean coldEnoughToSnow(BlockPos pos) {
        return getTemperature(pos) < 0.15F;
    }


    public Precipitation getPrecipitationAt(BlockPos pos) {
        if (!hasPrecipitation()) return Precipitation.NONE;
        return coldEnoughToSnow(pos) ? Precipitation.SNOW : Precipitation.RAIN;
    }

    public int getWaterColor() {
        return effects.getWaterColor();
    }

    public int getWaterFogColor() {
        return effects.getWaterFogColor();
    }

    public int getFogColor() {
        return effects.getFogColor();
    }

    public int getSkyColor() {
        return effects.getSkyColor();
    }



    public enum Precipitation {
        NONE,
        RAIN,
        SNOW
    }

    public record ClimateSettings(boolean hasPrecipitation, float temperature, float downfall) {
    }
}

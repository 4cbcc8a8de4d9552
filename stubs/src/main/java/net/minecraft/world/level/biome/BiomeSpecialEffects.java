// Stand-in for Minecraft's BiomeSpecialEffects: plain, written from this mod's calls.
package net.minecraft.world.level.biome;

import java.util.Optional;

public class BiomeSpecialEffects {
    private final int fogColor;
    private final int waterColor;
    private final int skyColor;
    private Optional<Integer> grassColorOverride = Optional.empty();
    private Optional<Integer> foliageColorOverride = Optional.empty();

    public BiomeSpecialEffects(int fogColor, int waterColor, int skyColor) {
        this.fogColor = fogColor;
        this.waterColor = waterColor;
        this.skyColor = skyColor;
    }

    public int getFogColor() {
        return fogColor;
    }

    public int getWaterColor() {
        return waterColor;
    }

    public int getWaterFogColor() {
        // This value is the same for every biome here. Minecraft takes the water fog colour from
        // each biome's own settings.
        return 0x050533;
    }

    public int getSkyColor() {
        return skyColor;
    }

    public Optional<Integer> getGrassColorOverride() {
        return grassColorOverride;
    }

    public Optional<Integer> getFoliageColorOverride() {
        return foliageColorOverride;
    }
}

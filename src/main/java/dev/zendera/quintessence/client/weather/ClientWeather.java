package dev.zendera.quintessence.client.weather;

import dev.zendera.quintessence.magic.weather.ActivePhenomenon;
import dev.zendera.quintessence.magic.weather.LeyLines;
import dev.zendera.quintessence.magic.weather.Phenomenon;
import dev.zendera.quintessence.network.WeatherPayload;

import java.util.Arrays;
import java.util.Optional;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.tags.BiomeTags;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LightLayer;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.Biomes;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;

/** Client cache for magic weather + the visual state shared by the fog, particle and sound hooks.
 * Data arrives as {@link WeatherPayload}; shown intensities follow the target with a short lerp so
 * appearing/fading weather eases in instead of popping. */
public final class ClientWeather {
    /**
     * Each tick closes 8% of the gap to the target, so half the gap is gone after about 8.3 ticks.
     */
    private static final float FOLLOW = 0.08F; // intensity easing per tick

    private static WeatherPayload data;
    private static LeyLines lines;
    /**
     * This is indexed by Phenomenon ordinal and sized to the enum, so adding a constant grows it
     * automatically.
     */
    private static final float[] SHOWN = new float[Phenomenon.values().length];
    private static float outdoor;        // eased sky light at the camera, 0-1
    private static float snowy;          // 1 where it snows at the camera (eased)
    private static float wet;            // 1 where any precipitation applies at the camera (eased)
    private static float fireflyBiome;   // 1 in the biomes meant to glow (eased)

    private ClientWeather() {}

    public static void receive(WeatherPayload payload) {
        // Leylines are seed-derived: recompute only when the seed changes.
        if (data == null || data.leySeed() != payload.leySeed())
            lines = LeyLines.of(payload.leySeed());
        data = payload;
    }

    public static WeatherPayload data() {
        return data;
    }

    public static LeyLines leyLines() {
        return lines;
    }

    static boolean inOverworld() {
        ClientLevel level = Minecraft.getInstance().level;
        return level != null && level.dimension() == Level.OVERWORLD;
    }

    public static Optional<ActivePhenomenon> active() {
        return data == null || !data.enabled() || !inOverworld() ? Optional.empty() : data.active();
    }

    private static float target(Phenomenon type, float gameTime) {
        if (data == null || !data.enabled())
            return 0.0F;

        float target = 0.0F;
        // For a phenomenon that is both fading and active, the larger intensity wins, so a
        // crossfade never dips.
        if (data.active().isPresent() && data.active().get().type() == type)
            target = data.active().get().intensity(gameTime);
        if (data.fading().isPresent() && data.fading().get().type() == type)
            target = Math.max(target, data.fading().get().intensity(gameTime));

        return target;
    }

    /** Shown intensity, 0-1 — eased towards zero outside the overworld. */
    public static float intensity(Phenomenon type) {
        return SHOWN[type.ordinal()];
    }

    public static float outdoor() {
        return outdoor;
    }

    /** Fog weather scalar = fog intensity × exposure: a fog bank only swallows the outdoors. */
    static float fog() {
        return intensity(Phenomenon.FOG) * outdoor;
    }

    /** Blizzard scalar = blizzard intensity × snowy biome × exposure. */
    static float blizzard() {
        return intensity(Phenomenon.BLIZZARD) * snowy * outdoor;
    }

    /** Raw blizzard × snowy biome without exposure — what you can HEAR from a cabin. */
    static float blizzardNearby() {
        return intensity(Phenomenon.BLIZZARD) * snowy;
    }

    /** Firefly swarm scalar: firefly night × glowing biome × partial sky exposure. */
    static float fireflies() {
        // The 0.35 floor keeps fireflies at 35% strength even with no sky exposure.
        return intensity(Phenomenon.FIREFLY_NIGHT) * fireflyBiome * (0.35F + 0.65F * outdoor);
    }

    /** Biomes where fireflies belong: forests, taigas, wetlands, meadows, plains, cherry groves and lush caves. */
    static boolean fireflyBiome(Holder<Biome> biome) {
        return biome.is(BiomeTags.IS_FOREST)
                || biome.is(BiomeTags.IS_TAIGA)
                || biome.is(Biomes.SWAMP)
                || biome.is(Biomes.MANGROVE_SWAMP)
                || biome.is(Biomes.MEADOW)
                || biome.is(Biomes.PLAINS)
                || biome.is(Biomes.SUNFLOWER_PLAINS)
                || biome.is(Biomes.CHERRY_GROVE)
                || biome.is(Biomes.LUSH_CAVES);
    }

    /** Magic storm scalar = storm intensity × biomes with precipitation. */
    static float storm() {
        return intensity(Phenomenon.MAGIC_STORM) * wet;
    }

    @SubscribeEvent
    public static void onTick(ClientTickEvent.Post event) {
        Minecraft mc = Minecraft.getInstance();
        ClientLevel level = mc.level;
        if (level == null)
            return;

        boolean overworld = level.dimension() == Level.OVERWORLD;
        long gameTime = level.getGameTime();

        for (Phenomenon type : Phenomenon.values()) {
            // Outside the overworld every target is 0, so shown intensities ease out instead of
            // cutting off.
            float target = overworld ? target(type, gameTime) : 0.0F;
            SHOWN[type.ordinal()] += (target - SHOWN[type.ordinal()]) * FOLLOW;
            // Once within 0.002 of the target the value snaps to it. Without this the easing would
            // approach forever and never reach exactly 0.
            if (Math.abs(SHOWN[type.ordinal()] - target) < 0.002F)
                SHOWN[type.ordinal()] = target;
        }

        BlockPos pos = mc.gameRenderer.getMainCamera().getBlockPosition();
        // Sky light 0-15 is normalised to 0-1 and closes 10% of the gap per tick.
        outdoor += (level.getBrightness(LightLayer.SKY, pos) / 15.0F - outdoor) * 0.1F;
        Biome.Precipitation precip = level.getBiome(pos).value().getPrecipitationAt(pos);
        // Biome factors ease more slowly (5% per tick, fireflies 3%) so that crossing a biome
        // border blends the weather instead of flickering.
        snowy += ((precip == Biome.Precipitation.SNOW ? 1 : 0) - snowy) * 0.05F;
        wet += ((precip != Biome.Precipitation.NONE ? 1 : 0) - wet) * 0.05F;
        fireflyBiome += ((fireflyBiome(level.getBiome(pos)) ? 1 : 0) - fireflyBiome) * 0.03F;

        // Particles only in the overworld and while not paused; sounds tick always.
        if (overworld && !mc.isPaused())
            WeatherParticles.tick(level);
        WeatherSounds.tick();
    }

    @SubscribeEvent
    public static void onLogout(ClientPlayerNetworkEvent.LoggingOut event) {
        // Clearing data here forces the ley lines to be rebuilt from the first payload on the next
        // server, whatever its seed.
        data = null;
        lines = null;
        WeatherSounds.reset();
        Arrays.fill(SHOWN, 0.0F);
        outdoor = snowy = wet = fireflyBiome = 0.0F;
    }
}

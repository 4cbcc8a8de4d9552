package dev.zendera.quintessence.client.weather;

import dev.zendera.quintessence.core.QClientConfig;
import dev.zendera.quintessence.magic.weather.Phenomenon;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.util.Mth;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.material.FogType;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.client.event.ViewportEvent;

/** Weather fog mood via the two fog events: fog and blizzard pull the far plane in, the magic storm and
 * the blood moon only haze the horizon, and all of them tint the fog colour. The near plane is pulled
 * towards zero as fog or blizzard thicken, so the fog meets the terrain softly. */
public final class WeatherFog {
    private WeatherFog() {}

    private static boolean skip(ViewportEvent event) {
        // Weather fog steps aside when the config is off, outside the overworld, with the camera
        // in fluid, or under blindness or darkness, so vanilla fog handles those cases.
        return !QClientConfig.get(QClientConfig.WEATHER_FOG) || !ClientWeather.inOverworld()
                || event.getCamera().getFluidInCamera() != FogType.NONE
                || event.getCamera().getEntity() instanceof LivingEntity living
                    && (living.hasEffect(MobEffects.BLINDNESS) || living.hasEffect(MobEffects.DARKNESS));
    }

    @SubscribeEvent
    public static void onRenderFog(ViewportEvent.RenderFog event) {
        if (skip(event))
            return;

        float fog = ClientWeather.fog();
        float blizzard = ClientWeather.blizzard();
        // storm() already includes precipitation. Exposure is applied here on top of it, whereas
        // fog() and blizzard() include exposure themselves.
        float storm = ClientWeather.storm() * ClientWeather.outdoor();
        float blood = ClientWeather.intensity(Phenomenon.BLOOD_MOON) * ClientWeather.outdoor();
        // When every effect is negligible the event is left uncancelled and vanilla fog stands.
        if (fog < 0.001F && blizzard < 0.001F && storm < 0.001F && blood < 0.001F)
            return;

        float vanillaFar = event.getFarPlaneDistance();
        float vanillaNear = event.getNearPlaneDistance();
        float far = vanillaFar;
        float thickest = 0.0F;

        if (fog > 0.0F) {
            // down to a 16-block mist at full strength
            float planeFog = Math.min(vanillaFar, 16.0F + 96.0F * (1.0F - fog));
            far = Math.min(far, blend(fog, vanillaFar, planeFog));
            thickest = Math.max(thickest, fog);
        }
        if (blizzard > 0.0F) {
            // down to a 10-block whiteout at full strength
            float planeBlizzard = Math.min(vanillaFar, 10.0F + 70.0F * (1.0F - blizzard));
            far = Math.min(far, blend(blizzard, vanillaFar, planeBlizzard));
            thickest = Math.max(thickest, blizzard);
        }

        // the magic storm and the blood moon only haze the horizon
        if (storm > 0.0F)
            far = Math.min(far, vanillaFar * (1.0F - 0.35F * storm));
        if (blood > 0.0F)
            far = Math.min(far, vanillaFar * (1.0F - 0.45F * blood));

        event.setFarPlaneDistance(far);
        // The near plane is first capped at 80% of far, then pulled to 0 as thickness rises,
        // reaching 0 at a thickness of 2/3.
        event.setNearPlaneDistance(Mth.lerp(Math.min(1.0F, thickest * 1.5F),
                Math.min(vanillaNear, far * 0.8F), 0.0F));
        event.setCanceled(true); // cancel so the changed planes are applied
    }

    /** Eases from the vanilla plane to the thickened target, reaching it at 20% strength. */
    private static float blend(float strength, float vanilla, float target) {
        // At 10% strength the plane is halfway there, and from 20% onward it sits on the target.
        return Mth.lerp(Math.min(1.0F, strength * 5.0F), vanilla, target);
    }

    @SubscribeEvent
    public static void onFogColor(ViewportEvent.ComputeFogColor event) {
        if (skip(event))
            return;

        float fog = ClientWeather.fog();
        float blizzard = ClientWeather.blizzard();
        float storm = ClientWeather.storm() * ClientWeather.outdoor();
        float blood = ClientWeather.intensity(Phenomenon.BLOOD_MOON) * ClientWeather.outdoor();
        if (fog < 0.001F && blizzard < 0.001F && storm < 0.001F && blood < 0.001F)
            return;

        ClientLevel level = Minecraft.getInstance().level;
        // With no level, tints are used at full brightness.
        float light = level == null ? 1.0F : daylight(level, (float) event.getPartialTick());

        float[] color = {event.getRed(), event.getGreen(), event.getBlue()};
        // Mixes apply in order, so a later tint covers an earlier one, and the blizzard white is
        // applied last.
        mix(color, 0x3A2458, 0.55F * storm, 0.35F + 0.65F * light);     // magic storm: violet murk
        mix(color, 0x8A0F1A, 0.7F * blood, 0.6F);                       // blood moon: dark red, fixed brightness
        mix(color, 0xB8C2C8, 0.85F * fog, 0.2F + 0.8F * light);        // grey mist, dimmed at night
        mix(color, 0xDDE6EE, 0.9F * blizzard, 0.25F + 0.75F * light);  // whiteout, dimmed at night
        event.setRed(color[0]);
        event.setGreen(color[1]);
        event.setBlue(color[2]);
    }

    private static void mix(float[] color, int tint, float amount, float light) {
        if (amount <= 0.0F)
            return;
        // Each channel is unpacked from the 0xRRGGBB value and darkened by the light factor before
        // blending.
        color[0] = Mth.lerp(amount, color[0], ((tint >> 16) & 0xFF) / 255.0F * light);
        color[1] = Mth.lerp(amount, color[1], ((tint >> 8) & 0xFF) / 255.0F * light);
        color[2] = Mth.lerp(amount, color[2], (tint & 0xFF) / 255.0F * light);
    }

    /** 0 at night, 1 by day — a steepened version of vanilla's sun curve, clamped. */
    static float daylight(ClientLevel level, float partialTick) {
        // cos·2 + 0.5 is 2.5 at time 0 (clamped to 1), 0.5 at time 0.25, and −1.5 at time 0.5
        // (clamped to 0).
        return Mth.clamp(Mth.cos(level.getTimeOfDay(partialTick) * (float) (Math.PI * 2)) * 2.0F + 0.5F, 0.0F, 1.0F);
    }
}

/*
 * Collects every resource location the client names and reports each one its resource manager
 * lacks. Locations come from each GeckoLib entity renderer's model, texture and animation, from
 * each pet kind, from each mote element across its frames, and from a particles JSON per
 * registered particle type. Particle JSONs that exist are then read for their sprite PNGs, and
 * each animation file is read for the names its entity class's RawAnimation fields use. Every gap
 * goes into one list, so a failure shows all of them at once.
 */
package dev.zendera.quintessence.client.world;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import dev.zendera.quintessence.Host;
import dev.zendera.quintessence.core.Quintessence;
import dev.zendera.quintessence.magic.mobs.Mote;
import dev.zendera.quintessence.magic.mobs.MoteRules;
import dev.zendera.quintessence.magic.world.Pet;
import dev.zendera.quintessence.registry.QParticles;

import java.io.Reader;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.client.Minecraft;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import org.junit.jupiter.api.Test;
import software.bernie.geckolib.animatable.GeoAnimatable;
import software.bernie.geckolib.animation.RawAnimation;
import software.bernie.geckolib.model.GeoModel;
import software.bernie.geckolib.renderer.GeoEntityRenderer;

/** Each model, texture, animation and particle description the client names is among its resources. */
class ClientResourcesTest {
    private static final Minecraft MC = Minecraft.getInstance();

    /**
     * Asks the entity's GeoModel for the three locations in its current state. The animation file
     * maps to the entity's class, and a later entity sharing that file replaces the class.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private static void named(Entity entity, Set<ResourceLocation> files, Map<ResourceLocation, Class<?>> animations) {
        GeoModel model = ((GeoEntityRenderer) MC.getEntityRenderDispatcher().getRenderer(entity)).getGeoModel();
        GeoAnimatable animatable = (GeoAnimatable) entity;
        files.add(model.getModelResource(animatable));
        files.add(model.getTextureResource(animatable));
        animations.put(model.getAnimationResource(animatable), entity.getClass());
    }

    /**
     * Callers check that the resource exists first; a missing one would make orElseThrow fail.
     */
    private static JsonElement read(ResourceLocation file) throws Exception {
        try (Reader in = MC.getResourceManager().getResource(file).orElseThrow().openAsReader()) {
            return JsonParser.parseReader(in);
        }
    }

    @Test
    void everyModelTextureAnimationAndParticleTheClientNamesIsAResource() throws Exception {
        ServerPlayer owner = Host.player("Res");
        Set<ResourceLocation> files = new LinkedHashSet<>();
        Map<ResourceLocation, Class<?>> animations = new HashMap<>();
        MC.getEntityRenderDispatcher().renderers().forEach((type, renderer) -> {
            if (renderer instanceof GeoEntityRenderer) named(type.create(MC.level), files, animations);
        });
        for (int kind : new int[] {Pet.DANTE, Pet.MACIEJ, Pet.MICHAEL, Pet.FURRAS}) {
            named(Pet.create(owner, kind, Quintessence.id("fire"), 1), files, animations);
        }
        for (String kind : MoteRules.ELEMENTS) {
            Mote mote = Mote.create(owner.serverLevel(), kind);
            // Over 80 ticks a mote shows its plain and blink frames, and its hurt frame once hurt.
            for (int tick = 0; tick <= 80; tick++) {
                mote.tickCount = tick;
                // Integer division gives 0 for ticks 0 to 79 and 1 only at tick 80.
                mote.hurtTime = tick / 80;
                named(mote, files, animations);
            }
        }
        QParticles.TYPES.values().forEach(type -> {
            ResourceLocation id = BuiltInRegistries.PARTICLE_TYPE.getKey(type.get());
            // A type registered as ns:name is looked for at ns:particles/name.json.
            files.add(ResourceLocation.fromNamespaceAndPath(id.getNamespace(), "particles/" + id.getPath() + ".json"));
        });
        // Animation files join the set only here, so the presence loop below checks them too.
        files.addAll(animations.keySet());
        List<String> missing = new ArrayList<>();
        for (ResourceLocation file : files) {
            if (MC.getResourceManager().getResource(file).isEmpty()) missing.add(file.toString());
            else if (file.getPath().startsWith("particles/")) {
                for (JsonElement sprite : read(file).getAsJsonObject().getAsJsonArray("textures")) {
                    ResourceLocation s = ResourceLocation.parse(sprite.getAsString());
                    // A sprite ns:name resolves to ns:textures/particle/name.png.
                    ResourceLocation png = ResourceLocation.fromNamespaceAndPath(s.getNamespace(), "textures/particle/" + s.getPath() + ".png");
                    if (MC.getResourceManager().getResource(png).isEmpty()) missing.add(png.toString());
                }
            }
        }
        for (var e : animations.entrySet()) {
            // A missing animation file is already listed, and reading it would throw.
            if (MC.getResourceManager().getResource(e.getKey()).isEmpty()) continue;
            Set<String> held = read(e.getKey()).getAsJsonObject().getAsJsonObject("animations").keySet();
            // Only fields declared on that exact class are seen, and each RawAnimation field is
            // read as static through get(null).
            for (Field f : e.getValue().getDeclaredFields()) {
                if (f.getType() != RawAnimation.class) continue;
                f.setAccessible(true);
                for (String name : ((RawAnimation) f.get(null)).names()) {
                    // Each absent name is reported as file#name.
                    if (!held.contains(name)) missing.add(e.getKey() + "#" + name);
                }
            }
        }
        assertEquals(List.of(), missing);
    }
}

package dev.zendera.quintessence.client.robe;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import dev.zendera.quintessence.client.necro.ThrallGlowLayer;
import dev.zendera.quintessence.client.staff.HolsterLayer;
import dev.zendera.quintessence.client.wings.WingsLayer;
import dev.zendera.quintessence.compat.Worn;
import dev.zendera.quintessence.core.Quintessence;
import dev.zendera.quintessence.magic.infusion.CellData;
import dev.zendera.quintessence.magic.infusion.Cells;
import dev.zendera.quintessence.magic.infusion.ManaCellItem;
import dev.zendera.quintessence.magic.robe.RobeItem;
import dev.zendera.quintessence.magic.steam.SteamItem;
import dev.zendera.quintessence.registry.QItems;
import dev.zendera.quintessence.registry.QMaterials;

import java.util.Arrays;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeDeformation;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;
import net.minecraft.client.renderer.entity.player.PlayerRenderer;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.DyedItemColor;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.event.RegisterColorHandlersEvent;
import net.neoforged.neoforge.client.extensions.common.IClientItemExtensions;
import net.neoforged.neoforge.client.extensions.common.RegisterClientExtensionsEvent;
import net.neoforged.neoforge.registries.DeferredItem;

/**
 * Renders the robes, the steam kit and the plate armour through geometry read from each family's
 * `geo.json`.  Each cube carries its box, uv and inflate; the parts that don't map onto vanilla
 * humanoid boxes become extra children (`cape`, `skirt_r/l` and custom parts) that are animated by hand.
 */
public final class RobeClient {
    /**
     * The seven child names HumanoidModel looks up when built from a root; any other name under a
     * slot becomes an extra part.
     */
    private static final String[] PARTS =
            { "head", "hat", "body", "right_arm", "left_arm", "right_leg", "left_leg" };

    private static final EquipmentSlot[] SLOTS =
            { EquipmentSlot.HEAD, EquipmentSlot.CHEST, EquipmentSlot.LEGS, EquipmentSlot.FEET };

    /**
     * Also serves as the slot filter in worn(): slots missing here (hands, body) keep the vanilla
     * model.
     */
    private static final Map<EquipmentSlot, String> SLOT_KEYS = Map.of(
            EquipmentSlot.HEAD, "head", EquipmentSlot.CHEST, "chest", EquipmentSlot.LEGS, "legs",
            EquipmentSlot.FEET, "feet");

    /**
     * Leading slash makes the path absolute from the classpath root for Class.getResourceAsStream.
     */
    private static final Map<String, String> FILES = Map.of(
            "robes", "/assets/quintessence/robes/geo.json",
            "steam", "/assets/quintessence/steam/geo.json",
            "plate", "/assets/quintessence/plate/geo.json");

    /** The plate sets the `plate` geo.json carries a geometry for, one per plate material. */
    static final String[] PLATE_SETS = { "manasteel", "astralite", "starsteel", "grave" };

    /** A baked layer is keyed by family + geometry variant (tier, tier:cells or plate set) + slot. */
    private static final Map<String, ModelLayerLocation> LAYERS = new LinkedHashMap<>();
    /**
     * Keyed like LAYERS; emptied on every AddLayers so models are rebaked against the reloaded
     * definitions.
     */
    private static final Map<String, HumanoidModel<LivingEntity>> BAKED = new HashMap<>();
    /**
     * Parsed once per family; nothing here ever clears it, so geo.json edits need a restart.
     */
    private static final Map<String, JsonObject> GEO = new HashMap<>();

    /** The hand-animated parts of each baked model, posed each frame. */
    private record Motion(ModelPart part, String kind, float speed) {}
    /**
     * Identity keys because each baked model owns its own ModelPart instances, and equal-looking
     * models must not share motions.
     */
    private static final Map<HumanoidModel<?>, List<Motion>> MOTIONS = new IdentityHashMap<>();

    static {
        // The locations must exist before layers() registers them; the keys built here and there
        // have to stay in step or LAYERS.get returns null.
        for (EquipmentSlot slot : SLOTS) {
            LAYERS.put(key("robes", "", slot), new ModelLayerLocation(
                    Quintessence.id("robe_" + SLOT_KEYS.get(slot)), "main"));
            for (String tier : new String[] { "copper", "brass" }) {
                for (String variant : steamVariants(tier, slot)) {
                    LAYERS.put(key("steam", variant, slot), new ModelLayerLocation(
                            Quintessence.id("steam_" + variant.replace(':', '_') + "_" + SLOT_KEYS.get(slot)), "main"));
                }
            }
            for (String set : PLATE_SETS) {
                LAYERS.put(key("plate", set, slot), new ModelLayerLocation(
                        Quintessence.id("plate_" + set + "_" + SLOT_KEYS.get(slot)), "main"));
            }
        }
    }

    /** Only the chest carries cells, so only it varies. */
    private static List<String> steamVariants(String tier, EquipmentSlot slot) {
        // Non-chest steam pieces have a single variant, the bare tier name.
        if (slot != EquipmentSlot.CHEST) return List.of(tier);
        List<String> out = new java.util.ArrayList<>();
        // Two digits 0..2, right then left, giving nine variants per tier ("copper:00" to
        // "copper:22"), matching the strings cellCodes builds.
        for (int a = 0; a < 3; a++) for (int b = 0; b < 3; b++) out.add(tier + ":" + a + b);
        return out;
    }

    private RobeClient() {}

    private static String key(String family, String variant, EquipmentSlot slot) {
        // For example ("robes", "", CHEST) gives "robes//chest" and ("steam", "copper:21", CHEST)
        // gives "steam/copper:21/chest".
        return family + "/" + variant + "/" + SLOT_KEYS.get(slot);
    }

    /** The geometry of a family, read once from its geo.json. */
    private static JsonObject geo(String family) {
        // If loading throws, computeIfAbsent stores nothing, so the next call tries again.
        return GEO.computeIfAbsent(family, f -> {
            // A missing resource yields a null stream, which fails here and surfaces as the
            // IllegalStateException below.
            try (java.io.Reader r = new java.io.InputStreamReader(
                    RobeClient.class.getResourceAsStream(FILES.get(f)), java.nio.charset.StandardCharsets.UTF_8)) {
                return com.google.gson.JsonParser.parseReader(r).getAsJsonObject();
            } catch (Exception ex) {
                throw new IllegalStateException("armour geometry is missing: " + f, ex);
            }
        });
    }

    /** An extra model part: a standalone child animated by hand. */
    record Extra(String name, String parent, PartPose pose, String motion, float speed, JsonArray cubes) {}

    /** The extra parts of a slot.  Object entries carry their own parent, pivot and motion; the cape and skirt arrays get fixed ones. */
    static List<Extra> extras(JsonObject cubesByPart) {
        List<Extra> out = new java.util.ArrayList<>();
        for (Map.Entry<String, JsonElement> e : cubesByPart.entrySet()) {
            String name = e.getKey();
            // Vanilla part names are built by the main loop in definition(), never as extras.
            if (Arrays.asList(PARTS).contains(name)) continue;
            JsonElement v = e.getValue();
            // The object form needs parent, pivot (three numbers), motion, speed and cubes; a
            // missing key throws while the layer is built.
            if (v.isJsonObject()) {
                JsonObject o = v.getAsJsonObject();
                JsonArray pv = o.getAsJsonArray("pivot");
                out.add(new Extra(name, o.get("parent").getAsString(),
                        PartPose.offset(pv.get(0).getAsFloat(), pv.get(1).getAsFloat(), pv.get(2).getAsFloat()),
                        o.get("motion").getAsString(), o.get("speed").getAsFloat(), o.getAsJsonArray("cubes")));
                continue;
            }
            // Of the array entries only these three names are recognised; any other array is
            // dropped silently.
            switch (name) {
                case "cape" -> out.add(new Extra(name, "body", PartPose.offset(0, 0, 2.4f), "cape", 1f, v.getAsJsonArray()));
                case "skirt_r" -> out.add(new Extra(name, "right_leg", PartPose.ZERO, "skirt_r", 1f, v.getAsJsonArray()));
                case "skirt_l" -> out.add(new Extra(name, "left_leg", PartPose.ZERO, "skirt_l", 1f, v.getAsJsonArray()));
                default -> {}
            }
        }
        return out;
    }

    /** The vanilla humanoid pivots: arms at the shoulders, legs at the hips. */
    private static PartPose pose(String part) {
        // Cube origins in geo.json are relative to these pivots, so a cube must be authored
        // against its part's pivot.
        return switch (part) {
            case "right_arm" -> PartPose.offset(-5, 2, 0);
            case "left_arm" -> PartPose.offset(5, 2, 0);
            case "right_leg" -> PartPose.offset(-1.9f, 12, 0);
            case "left_leg" -> PartPose.offset(1.9f, 12, 0);
            default -> PartPose.ZERO;
        };
    }

    /** Builds one layer from a family's geometry: each vanilla part from its own head/hat/body/arms/legs (extras hang off their parent). */
    static LayerDefinition definition(String family, String variant, EquipmentSlot slot) {
        JsonObject g = geo(family);
        JsonArray tex = g.getAsJsonArray("texture");

        // Variant families keep one section per tier or set ("copper"/"brass", plate sets); robes keep theirs flat.
        String tierKey = variant.contains(":") ? variant.substring(0, variant.indexOf(':')) : variant;
        JsonObject section = tierKey.isEmpty() ? g : g.getAsJsonObject(tierKey);
        // Every section must hold an object for each slot key; a missing one leaves this null and
        // the later has() call throws.
        JsonObject cubesByPart = section.getAsJsonObject(SLOT_KEYS.get(slot));

        // The mana cells sit on the chest, their look chosen by the cells in the rig.
        JsonArray cellCubes = new JsonArray();
        // Only steam chest variants carry cell digits, and only sections with a "cells" object add
        // cubes.
        if (variant.contains(":") && section.has("cells")) {
            String codes = variant.substring(variant.indexOf(':') + 1);
            JsonObject cells = section.getAsJsonObject("cells");
            String[] sides = { "right", "left" };
            for (int i = 0; i < 2; i++) {
                // 0 adds nothing, 1 the "empty" cubes, 2 the "full" ones; "copper:20" gives a full
                // right cell and no left cell.
                int code = codes.charAt(i) - '0';
                if (code > 0) cellCubes.addAll(cells.getAsJsonObject(sides[i]).getAsJsonArray(code == 1 ? "empty" : "full"));
            }
        }

        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.getRoot();
        java.util.Map<String, PartDefinition> built = new java.util.HashMap<>();

        // All seven parts are added even when they have no cubes, because HumanoidModel looks up
        // every one by name.
        for (String part : PARTS) {
            CubeListBuilder list = CubeListBuilder.create();
            JsonArray cubes = new JsonArray();
            if (cubesByPart.has(part)) cubes.addAll(cubesByPart.getAsJsonArray(part));
            // Cell cubes join the body part so they move with the torso.
            if (part.equals("body")) cubes.addAll(cellCubes);
            for (JsonElement el : cubes) {
                JsonObject c = el.getAsJsonObject();
                JsonArray o = c.getAsJsonArray("o");
                JsonArray s = c.getAsJsonArray("s");
                JsonArray uv = c.getAsJsonArray("uv");
                JsonArray gr = c.getAsJsonArray("g");
                // Per cube: o is the box origin, s its size, uv the texture offset and g the
                // inflate on each axis; texOffs applies to the box added right after it.
                list.texOffs(uv.get(0).getAsInt(), uv.get(1).getAsInt()).addBox(
                        o.get(0).getAsFloat(), o.get(1).getAsFloat(), o.get(2).getAsFloat(),
                        s.get(0).getAsFloat(), s.get(1).getAsFloat(), s.get(2).getAsFloat(),
                        new CubeDeformation(gr.get(0).getAsFloat(), gr.get(1).getAsFloat(), gr.get(2).getAsFloat()));
            }
            // Recorded so extras can find their parent in the loop below.
            built.put(part, root.addOrReplaceChild(part, list, pose(part)));
        }

        // extra parts (capes, skirts, mechs) hang off their parent at their geo pivot
        for (Extra x : extras(cubesByPart)) {
            CubeListBuilder list = CubeListBuilder.create();
            for (JsonElement el : x.cubes()) {
                JsonObject c = el.getAsJsonObject();
                JsonArray o = c.getAsJsonArray("o");
                JsonArray s = c.getAsJsonArray("s");
                JsonArray uv = c.getAsJsonArray("uv");
                JsonArray gr = c.getAsJsonArray("g");
                list.texOffs(uv.get(0).getAsInt(), uv.get(1).getAsInt()).addBox(
                        o.get(0).getAsFloat(), o.get(1).getAsFloat(), o.get(2).getAsFloat(),
                        s.get(0).getAsFloat(), s.get(1).getAsFloat(), s.get(2).getAsFloat(),
                        new CubeDeformation(gr.get(0).getAsFloat(), gr.get(1).getAsFloat(), gr.get(2).getAsFloat()));
            }
            PartDefinition parent = built.get(x.parent());
            // An extra whose parent isn't one of the seven parts is left out of the mesh.
            if (parent != null) parent.addOrReplaceChild(x.name(), list, x.pose());
        }

        // The "texture" array gives the texture width and height in that order.
        return LayerDefinition.create(mesh, tex.get(0).getAsInt(), tex.get(1).getAsInt());
    }

    public static void layers(EntityRenderersEvent.RegisterLayerDefinitions event) {
        for (EquipmentSlot slot : SLOTS) {
            // The supplier runs when the game builds layer definitions, not at registration, so
            // geo.json is read then.
            event.registerLayerDefinition(LAYERS.get(key("robes", "", slot)), () -> definition("robes", "", slot));
            for (String tier : new String[] { "copper", "brass" }) {
                for (String variant : steamVariants(tier, slot)) {
                    event.registerLayerDefinition(LAYERS.get(key("steam", variant, slot)),
                            () -> definition("steam", variant, slot));
                }
            }
            for (String set : PLATE_SETS) {
                event.registerLayerDefinition(LAYERS.get(key("plate", set, slot)),
                        () -> definition("plate", set, slot));
            }
        }
    }

    /** Adds the holster, glow and wings layers to the player renderers and the thrall glow to other living renderers, and drops the baked models on reload. */
    public static void reload(EntityRenderersEvent.AddLayers event) {
        // Baked parts belong to the old model set; the next worn() rebakes lazily.
        BAKED.clear();
        for (var skin : event.getSkins()) {
            if (event.getSkin(skin) instanceof PlayerRenderer renderer) {
                renderer.addLayer(new HolsterLayer(renderer));
                renderer.addLayer(new GlowLayer(renderer));
                renderer.addLayer(new WingsLayer(renderer, event.getEntityModels()));
            }
        }
        // every living renderer other than the player's gets the thrall glow
        for (var type : event.getEntityTypes()) {
            // Players are skipped here since they got their own layers in the loop above.
            if (type == net.minecraft.world.entity.EntityType.PLAYER) continue;
            if (event.getRenderer(type) instanceof net.minecraft.client.renderer.entity.LivingEntityRenderer<?, ?> living) {
                ThrallGlowLayer.add(living);
            }
        }
    }

    private static HumanoidModel<LivingEntity> model(String family, String variant, EquipmentSlot slot) {
        String k = key(family, variant, slot);
        return BAKED.computeIfAbsent(k, x -> {
            net.minecraft.client.model.geom.ModelPart root =
                    net.minecraft.client.Minecraft.getInstance().getEntityModels().bakeLayer(LAYERS.get(x));
            HumanoidModel<LivingEntity> model = new HumanoidModel<>(root);
            // Hand the hand-animated parts of this variant to the posing step.
            JsonObject g = geo(family);
            // Must resolve the same section as definition(), or the motions would be looked up
            // against a different set of parts.
            String tierKey = variant.contains(":") ? variant.substring(0, variant.indexOf(':')) : variant;
            JsonObject section = tierKey.isEmpty() ? g : g.getAsJsonObject(tierKey);
            List<Motion> motions = new java.util.ArrayList<>();
            for (Extra extra : extras(section.getAsJsonObject(SLOT_KEYS.get(slot)))) {
                if (!root.hasChild(extra.parent())) continue;
                ModelPart parent = root.getChild(extra.parent());
                // Only parts that actually exist in the baked tree get a motion.
                if (parent.hasChild(extra.name())) {
                    motions.add(new Motion(parent.getChild(extra.name()), extra.motion(), extra.speed()));
                }
            }
            // Registered under this exact instance so animate() finds it by identity.
            MOTIONS.put(model, motions);
            return model;
        });
    }

    /** Poses the hand-animated parts each frame: robe curtains follow the stride, motors spin. */
    static void animate(HumanoidModel<?> model, LivingEntity e) {
        // Models with no hand-animated parts, or ones not baked through model(), are left
        // untouched.
        List<Motion> motions = MOTIONS.get(model);
        if (motions == null || motions.isEmpty()) return;

        float pt = net.minecraft.client.Minecraft.getInstance().getTimer().getGameTimeDeltaPartialTick(false);
        // riding or gliding: hold the parts still rather than following the stride
        boolean still = e.isPassenger() || e.isFallFlying();
        // Speed is capped at 1, so the cape's stride pitch tops out at 0.05 + 0.85 = 0.9 rad.
        float speed = still ? 0f : Math.min(1f, e.walkAnimation.speed(pt));
        float pos = still ? 0f : e.walkAnimation.position(pt);
        float t = e.tickCount + pt;

        // the vanilla leg swing, which the skirts follow at a fraction
        float legR = Mth.cos(pos * 0.6662f) * 1.4f * speed;
        // The left leg is offset by pi, swinging opposite to the right.
        float legL = Mth.cos(pos * 0.6662f + (float) Math.PI) * 1.4f * speed;

        for (Motion m : motions) {
            switch (m.kind()) {
                case "cape" -> {
                    // pitched back by speed, a slow idle flutter, braced when crouching
                    m.part().xRot = 0.05f + 0.85f * speed + Mth.sin(pos * 1.3324f) * speed * 0.16f
                            + Mth.sin(t * 0.06f) * 0.03f
                            + (e.isCrouching() ? 0.35f : 0.0f);
                }
                // 0.55 of the leg swing with the sign flipped: at legR = 1.4 the right skirt sits
                // at -0.77 rad. The left idle flutter is phase-shifted by 1.3 so the two don't
                // move in unison.
                case "skirt_r" -> m.part().xRot = -0.55f * legR + Mth.sin(t * 0.05f) * 0.015f;
                case "skirt_l" -> m.part().xRot = -0.55f * legL + Mth.sin(t * 0.05f + 1.3f) * 0.015f;
                // The angle grows without bound with tickCount; only its value mod 2π is visible.
                // At speed 1 it turns 0.07 rad per tick while standing.
                case "spin" -> m.part().xRot = m.speed() * (t * 0.07f + pos * 0.5f);
                default -> {}
            }
        }
    }

    /** The custom baked model for a piece of our armour, or null to keep the vanilla one. */
    static HumanoidModel<LivingEntity> worn(LivingEntity entity, ItemStack stack, EquipmentSlot slot) {
        // Slots outside SLOT_KEYS keep the vanilla model.
        if (!SLOT_KEYS.containsKey(slot)) return null;
        HumanoidModel<LivingEntity> model;
        if (stack.getItem() instanceof RobeItem) {
            model = model("robes", "", slot);
        } else if (stack.getItem() instanceof SteamItem s) {
            String tier = s.tier() == SteamItem.Tier.COPPER ? "copper" : "brass";
            // Only the chest key carries the cell digits, as steamVariants laid out.
            model = model("steam", slot == EquipmentSlot.CHEST ? tier + ":" + cellCodes(entity) : tier, slot);
        } else if (plateSet(stack) != null) {
            model = model("plate", plateSet(stack), slot);
        } else {
            return null;
        }
        // One model instance is shared by everyone wearing the same variant, so it is posed for
        // this entity just before it is returned for rendering.
        animate(model, entity);
        return model;
    }

    /** The plate set a stack is of, or null for anything that isn't our plate. */
    public static String plateSet(ItemStack stack) {
        if (!(stack.getItem() instanceof net.minecraft.world.item.ArmorItem armor)) return null;
        net.minecraft.world.item.ArmorMaterial m = armor.getMaterial().value();
        if (m == QMaterials.MANASTEEL.get()) return "manasteel";
        if (m == QMaterials.ASTRALITE.get()) return "astralite";
        if (m == QMaterials.STARSTEEL.get()) return "starsteel";
        if (m == QMaterials.GRAVE.get()) return "grave";
        return null;
    }

    /** Routes the robes and the metal armour through their geometry. */
    public static void extensions(RegisterClientExtensionsEvent event) {
        IClientItemExtensions robes = new IClientItemExtensions() {
            @Override
            public HumanoidModel<?> getHumanoidArmorModel(LivingEntity entity, ItemStack stack, EquipmentSlot slot, HumanoidModel<?> original) {
                HumanoidModel<?> worn = RobeClient.worn(entity, stack, slot);
                return worn != null ? worn : original;
            }
        };
        // Also handed to every plate item below, not only the steam kit.
        IClientItemExtensions steam = new IClientItemExtensions() {
            @Override public HumanoidModel<?> getHumanoidArmorModel(LivingEntity entity, ItemStack stack, EquipmentSlot slot, HumanoidModel<?> original) {
                HumanoidModel<?> worn = RobeClient.worn(entity, stack, slot);
                return worn != null ? worn : original;
            }
        };

        for (DeferredItem<RobeItem> item : QItems.ROBES.values()) event.registerItem(robes, item.get());
        for (DeferredItem<SteamItem> item : QItems.STEAM.values()) event.registerItem(steam, item.get());
        // every item of one of our plate materials gets its per-set geometry
        for (net.minecraft.world.item.Item item : net.minecraft.core.registries.BuiltInRegistries.ITEM) {
            // A throwaway stack per registered item, only to test its armour material.
            if (plateSet(new ItemStack(item)) != null) event.registerItem(steam, item);
        }
    }

    /** The cells of the worn rig as the layer key: each of the first two reads none (0), empty (1) or charged (2), right then left. */
    private static String cellCodes(LivingEntity entity) {
        // Zero-initialised, so a side with no cell reads 0.
        int[] state = new int[2];
        int n = 0;
        for (Worn.Slot slot : Worn.slots(entity)) {
            ItemStack stack = slot.get();
            // Only the first two mana cells count, the first taken as right; later cells are
            // ignored.
            if (!(stack.getItem() instanceof ManaCellItem) || n >= 2) continue;
            CellData data = Cells.data(stack);
            // Missing data or no mana reads as empty (1).
            state[n++] = data == null || data.mana() <= 0 ? 1 : 2;
        }
        // A single charged cell gives "20".
        return "" + state[0] + state[1];
    }

    /** Tints the first layer of the apprentice robes with their dye colour. */
    public static void colors(RegisterColorHandlersEvent.Item event) {
        for (Map.Entry<String, DeferredItem<RobeItem>> e : QItems.ROBES.entrySet()) {
            if (!e.getKey().startsWith("apprentice_")) continue;
            // Only tint index 0 is dyed; other indices return -1, which leaves them untinted. The
            // alpha byte is forced opaque, and undyed robes use the fallback colour.
            event.register((stack, index) -> index == 0
                    ? 0xff000000 | DyedItemColor.getOrDefault(stack, 0x5B3FA8) : -1, e.getValue().get());
        }
    }
}

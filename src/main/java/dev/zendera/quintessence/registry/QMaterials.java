/*
 * Defines the mod's armour materials as deferred entries in ARMOR, which QRegistries.register
 * attaches to the mod bus. Each fixed material fills a defense map over all five ArmorItem.Type
 * slots. It then builds an ArmorMaterial from that map, enchantability, equip sound, a lazily
 * supplied repair ingredient, texture layers, toughness and knockback resistance. Robe materials
 * come from a loop over ALL_ROBE_KINDS and are kept in a name-keyed map that robe() reads.
 */
package dev.zendera.quintessence.registry;

import dev.zendera.quintessence.core.Quintessence;

import java.util.EnumMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

import net.minecraft.core.registries.Registries;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.ArmorMaterial;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.level.ItemLike;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * Armour materials — manasteel, astralite, starsteel, grave bone, the copper + brass steampunk
 * sets, and one robe material per robe kind.
 */
public final class QMaterials {
    private QMaterials() {
    }

    public static final DeferredRegister<ArmorMaterial> ARMOR =
            DeferredRegister.create(Registries.ARMOR_MATERIAL, "quintessence");

    /**
     * Player pieces sum to 3 + 7 + 8 + 3 = 21, with enchantability 18 and toughness 1.0. The
     * repair ingredient sits in a supplier, so QItems.MANASTEEL_INGOT is not looked up while this
     * material is built.
     */
    public static final DeferredHolder<ArmorMaterial, ArmorMaterial> MANASTEEL = ARMOR.register("manasteel", () -> {
        EnumMap<ArmorItem.Type, Integer> defense = new EnumMap<>(ArmorItem.Type.class);
        defense.put(ArmorItem.Type.BOOTS, 3);
        defense.put(ArmorItem.Type.LEGGINGS, 7);
        defense.put(ArmorItem.Type.CHESTPLATE, 8);
        defense.put(ArmorItem.Type.HELMET, 3);
        defense.put(ArmorItem.Type.BODY, 9); // animal armour body slot
        return new ArmorMaterial(defense, 18, SoundEvents.ARMOR_EQUIP_IRON,
                () -> Ingredient.of(new ItemLike[]{QItems.MANASTEEL_INGOT.get()}),
                List.of(new ArmorMaterial.Layer(Quintessence.id("manasteel"))), 1.0F, 0.0F);
    });

    /**
     * Grave set — bone armour repaired with bone blocks. Only the helmet gives protection, and
     * there is no armour toughness.
     */
    public static final DeferredHolder<ArmorMaterial, ArmorMaterial> GRAVE = ARMOR.register("grave", () -> {
        // Zero slots are still written, so the map holds a value for every type, as in the other
        // materials.
        EnumMap<ArmorItem.Type, Integer> defense = new EnumMap<>(ArmorItem.Type.class);
        defense.put(ArmorItem.Type.BOOTS, 0);
        defense.put(ArmorItem.Type.LEGGINGS, 0);
        defense.put(ArmorItem.Type.CHESTPLATE, 0);
        defense.put(ArmorItem.Type.HELMET, 2);
        defense.put(ArmorItem.Type.BODY, 0);
        return new ArmorMaterial(defense, 20, SoundEvents.ARMOR_EQUIP_CHAIN,
                () -> Ingredient.of(new ItemLike[]{Items.BONE_BLOCK}),
                List.of(new ArmorMaterial.Layer(Quintessence.id("grave"))), 0.0F, 0.0F);
    });

    /** Astralite — late-game alloy with armour toughness and a little knockback resistance. */
    public static final DeferredHolder<ArmorMaterial, ArmorMaterial> ASTRALITE = ARMOR.register("astralite", () -> {
        // Player pieces total 3 + 7 + 8 + 4 = 22, one above manasteel through the helmet, with
        // toughness 2.5 and knockback resistance 0.05.
        EnumMap<ArmorItem.Type, Integer> defense = new EnumMap<>(ArmorItem.Type.class);
        defense.put(ArmorItem.Type.BOOTS, 3);
        defense.put(ArmorItem.Type.LEGGINGS, 7);
        defense.put(ArmorItem.Type.CHESTPLATE, 8);
        defense.put(ArmorItem.Type.HELMET, 4);
        defense.put(ArmorItem.Type.BODY, 11);
        return new ArmorMaterial(defense, 16, SoundEvents.ARMOR_EQUIP_NETHERITE,
                () -> Ingredient.of(new ItemLike[]{QItems.ASTRALITE_INGOT.get()}),
                List.of(new ArmorMaterial.Layer(Quintessence.id("astralite"))), 2.5F, 0.05F);
    });

    /** Starsteel — the strongest of these sets, with the most toughness and knockback resistance. */
    public static final DeferredHolder<ArmorMaterial, ArmorMaterial> STARSTEEL = ARMOR.register("starsteel", () -> {
        // Player pieces total 4 + 7 + 9 + 4 = 24, the highest here, with toughness 3.0 and
        // knockback resistance 0.1.
        EnumMap<ArmorItem.Type, Integer> defense = new EnumMap<>(ArmorItem.Type.class);
        defense.put(ArmorItem.Type.BOOTS, 4);
        defense.put(ArmorItem.Type.LEGGINGS, 7);
        defense.put(ArmorItem.Type.CHESTPLATE, 9);
        defense.put(ArmorItem.Type.HELMET, 4);
        defense.put(ArmorItem.Type.BODY, 12);
        return new ArmorMaterial(defense, 20, SoundEvents.ARMOR_EQUIP_NETHERITE,
                () -> Ingredient.of(new ItemLike[]{QItems.STARSTEEL_INGOT.get()}),
                List.of(new ArmorMaterial.Layer(Quintessence.id("starsteel"))), 3.0F, 0.1F);
    });

    /** Steam copper — light protection, repaired with copper ingots. */
    public static final DeferredHolder<ArmorMaterial, ArmorMaterial> COPPER = ARMOR.register("steam_copper", () -> {
        // Player pieces total 2 + 4 + 5 + 2 = 13, and enchantability 12 is the lowest of these
        // materials.
        EnumMap<ArmorItem.Type, Integer> defense = new EnumMap<>(ArmorItem.Type.class);
        defense.put(ArmorItem.Type.BOOTS, 2);
        defense.put(ArmorItem.Type.LEGGINGS, 4);
        defense.put(ArmorItem.Type.CHESTPLATE, 5);
        defense.put(ArmorItem.Type.HELMET, 2);
        defense.put(ArmorItem.Type.BODY, 6);
        return new ArmorMaterial(defense, 12, SoundEvents.ARMOR_EQUIP_IRON,
                () -> Ingredient.of(new ItemLike[]{Items.COPPER_INGOT}),
                List.of(new ArmorMaterial.Layer(Quintessence.id("steam_copper"))), 0.5F, 0.0F);
    });

    /** Steam brass — the sturdier steampunk alloy. */
    public static final DeferredHolder<ArmorMaterial, ArmorMaterial> CLOCKBRASS = ARMOR.register("steam_brass", () -> {
        // Registered as steam_brass but held in CLOCKBRASS; player pieces total 3 + 6 + 7 + 3 =
        // 19, with toughness 1.5.
        EnumMap<ArmorItem.Type, Integer> defense = new EnumMap<>(ArmorItem.Type.class);
        defense.put(ArmorItem.Type.BOOTS, 3);
        defense.put(ArmorItem.Type.LEGGINGS, 6);
        defense.put(ArmorItem.Type.CHESTPLATE, 7);
        defense.put(ArmorItem.Type.HELMET, 3);
        defense.put(ArmorItem.Type.BODY, 9);
        return new ArmorMaterial(defense, 15, SoundEvents.ARMOR_EQUIP_CHAIN,
                () -> Ingredient.of(new ItemLike[]{QItems.CLOCKBRASS_INGOT.get()}),
                List.of(new ArmorMaterial.Layer(Quintessence.id("steam_brass"))), 1.5F, 0.0F);
    });

    /** Robe kinds; each one gets its own "robe_" material. */
    public static final List<String> ROBE_KINDS = List.of("apprentice", "fire", "water", "earth", "air", "aether");
    public static final List<String> VESTMENT_KINDS = List.of("vein", "awakened");
    /**
     * Holds ROBE_KINDS then VESTMENT_KINDS, eight names in all. These lists must stay declared
     * above the static block, because static initialisers run in textual order and the loop would
     * otherwise read a null list.
     */
    public static final List<String> ALL_ROBE_KINDS = Stream.concat(ROBE_KINDS.stream(), VESTMENT_KINDS.stream()).toList();

    /**
     * Filled by the static block in ALL_ROBE_KINDS order, which LinkedHashMap keeps.
     */
    private static final Map<String, DeferredHolder<ArmorMaterial, ArmorMaterial>> ROBES = new LinkedHashMap<>();

    static {
        // Each kind registers as "robe_" plus its name, so "fire" gives robe_fire with a texture
        // layer of that id. Each loop pass has its own kind variable, so every supplier builds its
        // own kind.
        for (String kind : ALL_ROBE_KINDS) {
            ROBES.put(kind, ARMOR.register("robe_" + kind, () -> {
                EnumMap<ArmorItem.Type, Integer> defense = new EnumMap<>(ArmorItem.Type.class);
                // Every robe kind shares these values: player pieces total 1 + 2 + 3 + 1 = 7.
                defense.put(ArmorItem.Type.BOOTS, 1);
                defense.put(ArmorItem.Type.LEGGINGS, 2);
                defense.put(ArmorItem.Type.CHESTPLATE, 3);
                defense.put(ArmorItem.Type.HELMET, 1);
                defense.put(ArmorItem.Type.BODY, 4);
                // Apprentice gets a dyeable base layer plus an undyed overlay; the other kinds
                // use a single layer.
                List<ArmorMaterial.Layer> layers = kind.equals("apprentice")
                        ? List.of(new ArmorMaterial.Layer(Quintessence.id("robe_" + kind), "", true),
                                  new ArmorMaterial.Layer(Quintessence.id("robe_" + kind), "_overlay", false))
                        : List.of(new ArmorMaterial.Layer(Quintessence.id("robe_" + kind)));
                // Enchantability 22 is the highest of these materials. Every robe repairs with
                // QItems.SPELLWEAVE and has no toughness or knockback resistance.
                return new ArmorMaterial(defense, 22, SoundEvents.ARMOR_EQUIP_LEATHER,
                        () -> Ingredient.of(new ItemLike[]{QItems.SPELLWEAVE.get()}), layers, 0.0F, 0.0F);
            }));
        }
    }

    /**
     * Takes the bare kind such as "fire", not the registry name "robe_fire". Names outside
     * ALL_ROBE_KINDS find no entry and yield null.
     */
    public static DeferredHolder<ArmorMaterial, ArmorMaterial> robe(String kind) {
        return ROBES.get(kind);
    }
}

/*
 * Registers the mod's items on the shared QRegistries.ITEMS register as a side effect of class
 * initialisation, so static fields and static blocks run top to bottom and fix the registration
 * order. Maps such as PAXELS, ROBES, STEAM, ICONS and WINGS are each declared just before the
 * static block that fills them. Small private helpers (paxel, astral, starsteel, cell, armor,
 * focus, part) build the factory and Properties for families of similar items. The tab TAB lives
 * in the separate TABS register; its displayItems callback runs later, passes each QCategory
 * except ALL through fill, feeds the tab and records one shelf per category in QCategory.SHELVES.
 * Several tab sections read datapack registries from the display parameters, so their stacks
 * depend on loaded data rather than on the fields here.
 */
package dev.zendera.quintessence.registry;

import dev.zendera.quintessence.magic.FocusItem;
import dev.zendera.quintessence.magic.RuneStoneItem;
import dev.zendera.quintessence.magic.ScrollItem;
import dev.zendera.quintessence.magic.Scrolls;
import dev.zendera.quintessence.magic.Sockets;
import dev.zendera.quintessence.magic.control.ManaSaddleItem;
import dev.zendera.quintessence.magic.forge.ManaGear;
import dev.zendera.quintessence.magic.forge.PaxelItem;
import dev.zendera.quintessence.magic.fragment.FragmentItem;
import dev.zendera.quintessence.magic.fragment.ResearchNoteItem;
import dev.zendera.quintessence.magic.hex.PurifyingDraughtItem;
import dev.zendera.quintessence.magic.mobs.TargetDummyItem;
import dev.zendera.quintessence.magic.necro.SoulLanternItem;
import dev.zendera.quintessence.magic.necro.SoulPhialItem;
import dev.zendera.quintessence.magic.necro.TomeOfTheGraveItem;
import dev.zendera.quintessence.magic.robe.RobeItem;
import dev.zendera.quintessence.magic.runes.Rune;
import dev.zendera.quintessence.magic.spells.SpellDef;
import dev.zendera.quintessence.magic.spells.SpellFocus;
import dev.zendera.quintessence.magic.staff.StaffItem;
import dev.zendera.quintessence.magic.staff.StaffPart;
import dev.zendera.quintessence.magic.staff.StaffPartItem;
import dev.zendera.quintessence.magic.staff.Staffs;
import dev.zendera.quintessence.magic.steam.SteamItem;
import dev.zendera.quintessence.magic.travel.DimensionalScrollItem;
import dev.zendera.quintessence.magic.travel.RecallStoneItem;
import dev.zendera.quintessence.magic.wings.WingsItem;
import dev.zendera.quintessence.magic.world.BoneSword;

import java.util.Map;
import java.util.function.Supplier;

import net.minecraft.ChatFormatting;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.item.Tier;
import net.minecraft.world.item.Tiers;
import net.neoforged.neoforge.registries.DeferredItem;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * The mod's items and its creative tab.
 */
public final class QItems {

    /**
     * Holds only the creative tab registered below as TAB, under the id "main" in this namespace;
     * item registration goes through QRegistries.ITEMS instead.
     */
    public static final DeferredRegister<CreativeModeTab> TABS =
            DeferredRegister.create(Registries.CREATIVE_MODE_TAB, "quintessence");

    /**
     * Never instantiated; the class is used only for its static registrations and helpers.
     */
    private QItems() {
    }

    // Codex is the tab icon.
    public static final DeferredItem<Item> CODEX = QRegistries.ITEMS.registerSimpleItem("codex",
            new Item.Properties().stacksTo(1));

    /**
     * Stacks to 16 instead of the default 64; on the tab it sits on the MATERIALS shelf.
     */
    public static final DeferredItem<PurifyingDraughtItem> PURIFYING_DRAUGHT = QRegistries.ITEMS.registerItem(
            "purifying_draught", PurifyingDraughtItem::new, new Item.Properties().stacksTo(16));

    /** A plain ingredient item with no behavior of its own. */
    public static final DeferredItem<Item> MOTE_CORE = QRegistries.ITEMS.registerSimpleItem("mote_core",
            new Item.Properties().rarity(Rarity.UNCOMMON));

    /**
     * Single-stack and RARE; the tab lists it on the UTILITY shelf.
     */
    public static final DeferredItem<ManaSaddleItem> MANA_SADDLE = QRegistries.ITEMS.registerItem(
            "mana_saddle", ManaSaddleItem::new,
            new Item.Properties().stacksTo(1).rarity(Rarity.RARE));

    /**
     * SOUL_LANTERN and SOUL_PHIAL share the same single-stack, UNCOMMON properties, and both are
     * listed on the MATERIALS shelf.
     */
    public static final DeferredItem<SoulLanternItem> SOUL_LANTERN = QRegistries.ITEMS.registerItem(
            "soul_lantern", SoulLanternItem::new,
            new Item.Properties().stacksTo(1).rarity(Rarity.UNCOMMON));

    public static final DeferredItem<SoulPhialItem> SOUL_PHIAL = QRegistries.ITEMS.registerItem(
            "soul_phial", SoulPhialItem::new,
            new Item.Properties().stacksTo(1).rarity(Rarity.UNCOMMON));

    /** a craft component */
    public static final DeferredItem<Item> BONE_DUST = QRegistries.ITEMS.registerSimpleItem("bone_dust",
            new Item.Properties());
    public static final DeferredItem<TomeOfTheGraveItem> TOME_OF_THE_GRAVE = QRegistries.ITEMS.registerItem(
            "tome_of_the_grave", TomeOfTheGraveItem::new,
            new Item.Properties().stacksTo(1).rarity(Rarity.EPIC));
    /** the grave-crown: a fire-resistant helmet of the grave material */
    public static final DeferredItem<ArmorItem> GRAVE_CROWN = QRegistries.ITEMS.registerItem("grave_crown",
            p -> new net.minecraft.world.item.ArmorItem(
                    QMaterials.GRAVE, net.minecraft.world.item.ArmorItem.Type.HELMET,
                    p.durability(net.minecraft.world.item.ArmorItem.Type.HELMET.getDurability(40))),
            new Item.Properties().rarity(Rarity.EPIC).fireResistant());

    /** A part of a formula ({@link ResearchNoteItem} is the other research item). */
    public static final DeferredItem<FragmentItem> FORMULA_FRAGMENT = QRegistries.ITEMS.registerItem(
            "formula_fragment", FragmentItem::new, new Item.Properties().rarity(Rarity.UNCOMMON));
    /**
     * Stacks to 16, while formula fragments keep the default stack size of 64.
     */
    public static final DeferredItem<ResearchNoteItem> RESEARCH_NOTE = QRegistries.ITEMS.registerItem(
            "research_note", ResearchNoteItem::new,
            new Item.Properties().stacksTo(16).rarity(Rarity.RARE));

    /**
     * BoneSword::item receives the fresh Properties and builds the item; the field is typed as
     * plain Item, so callers get no more specific type through it.
     */
    public static final DeferredItem<net.minecraft.world.item.Item> BONE_SWORD = QRegistries.ITEMS.registerItem(
            "bone_sword", BoneSword::item, new net.minecraft.world.item.Item.Properties());

    public static final DeferredItem<TargetDummyItem> TARGET_DUMMY = QRegistries.ITEMS.registerItem(
            "target_dummy", TargetDummyItem::new, new Item.Properties().stacksTo(1));

    public static final DeferredItem<Item> MAGIC_INK = QRegistries.ITEMS.registerSimpleItem(
            "magic_ink", new Item.Properties());

    public static final DeferredItem<ScrollItem> SCROLL =
            QRegistries.ITEMS.registerItem("scroll", ScrollItem::new, new Item.Properties().stacksTo(16));

    /** The staff; its parts are separate items below. */
    public static final DeferredItem<StaffItem> STAFF =
            QRegistries.ITEMS.registerItem("staff", StaffItem::new, new Item.Properties().stacksTo(1));

    /**
     * The parts of a staff — the core, the head and the handle; the material
     * of each comes from the {@link dev.zendera.quintessence.magic.staff.StaffMaterial}
     * registry.
     */
    public static final DeferredItem<StaffPartItem> STAFF_CORE = part(StaffPart.CORE);
    /**
     * The registry name is staff_ plus the part's serialized name and carries no material, so the
     * per-material stacks on the MAGIC shelf come from Staffs.part rather than from separate
     * items.
     */
    public static final DeferredItem<StaffPartItem> STAFF_HEAD = part(StaffPart.HEAD);
    public static final DeferredItem<StaffPartItem> STAFF_HANDLE = part(StaffPart.HANDLE);

    // craft ingredients -- no logic
    public static final DeferredItem<Item> MANALITE_SHARD = QRegistries.ITEMS.registerSimpleItem("manalite_shard",
            new Item.Properties());
    public static final DeferredItem<Item> MANASTEEL_BLEND = QRegistries.ITEMS.registerSimpleItem("manasteel_blend",
            new Item.Properties());
    public static final DeferredItem<Item> MANASTEEL_INGOT = QRegistries.ITEMS.registerSimpleItem("manasteel_ingot",
            new Item.Properties());
    public static final DeferredItem<Item> MANASTEEL_NUGGET = QRegistries.ITEMS.registerSimpleItem("manasteel_nugget",
            new Item.Properties());

    // -- Manasteel tools (sword, pickaxe, axe, shovel) --
    public static final DeferredItem<Item> MANASTEEL_SWORD = QRegistries.ITEMS.registerItem("manasteel_sword",
            ManaGear::sword, new Item.Properties());
    /**
     * No tier, damage or speed is set here; each ManaGear method receives the bare Properties and
     * returns the finished tool.
     */
    public static final DeferredItem<Item> MANASTEEL_PICKAXE = QRegistries.ITEMS.registerItem("manasteel_pickaxe",
            ManaGear::pickaxe, new Item.Properties());
    public static final DeferredItem<Item> MANASTEEL_AXE = QRegistries.ITEMS.registerItem("manasteel_axe",
            ManaGear::axe, new Item.Properties());
    public static final DeferredItem<Item> MANASTEEL_SHOVEL = QRegistries.ITEMS.registerItem("manasteel_shovel",
            ManaGear::shovel, new Item.Properties());

    /**
     * All four manasteel armor pieces go through armor(), which sets neither durability nor rarity
     * in the Properties.
     */
    public static final DeferredItem<ManaGear.Armor> MANASTEEL_HELMET = armor("manasteel_helmet",
            net.minecraft.world.item.ArmorItem.Type.HELMET);
    public static final DeferredItem<ManaGear.Armor> MANASTEEL_CHESTPLATE = armor("manasteel_chestplate",
            net.minecraft.world.item.ArmorItem.Type.CHESTPLATE);
    public static final DeferredItem<ManaGear.Armor> MANASTEEL_LEGGINGS = armor("manasteel_leggings",
            net.minecraft.world.item.ArmorItem.Type.LEGGINGS);
    public static final DeferredItem<ManaGear.Armor> MANASTEEL_BOOTS = armor("manasteel_boots",
            net.minecraft.world.item.ArmorItem.Type.BOOTS);

    // -- Paxels: one per tier --
    /** {@code material -> paxel}, in registration order (also the creative tab) */
    public static final Map<String, DeferredItem<Item>> PAXELS = new java.util.LinkedHashMap<>();
    static {
        // Each call registers <material>_paxel and appends it to PAXELS, so this order is also the
        // paxel order on the EQUIPMENT shelf; only netherite and astralite are fire resistant, and
        // only manasteel passes mana = true to PaxelItem.
        paxel("wooden", Tiers.WOOD, false, false);
        paxel("stone", Tiers.STONE, false, false);
        paxel("iron", Tiers.IRON, false, false);
        paxel("golden", Tiers.GOLD, false, false);
        paxel("diamond", Tiers.DIAMOND, false, false);
        paxel("netherite", net.minecraft.world.item.Tiers.NETHERITE, false, true);
        paxel("manasteel", dev.zendera.quintessence.magic.forge.ManaGear.TIER, true, false);
        paxel("astralite", dev.zendera.quintessence.magic.forge.ManaGear.ASTRALITE, false, true);
    }

    // -- Astralite --
    public static final DeferredItem<Item> RAW_ASTRALITE =
            QRegistries.ITEMS.registerSimpleItem("raw_astralite", new Item.Properties());
    public static final DeferredItem<Item> ASTRALITE_INGOT =
            QRegistries.ITEMS.registerSimpleItem("astralite_ingot", new Item.Properties());
    public static final DeferredItem<Item> STAR_SHARD =
            QRegistries.ITEMS.registerSimpleItem("star_shard", new Item.Properties());
    // plain materials -- no logic
    public static final DeferredItem<Item> CRYSTALLIZED_LIGHTNING = QRegistries.ITEMS.registerSimpleItem(
            "crystallized_lightning", new Item.Properties().rarity(Rarity.RARE));
    public static final DeferredItem<Item> RIME_SHARD = QRegistries.ITEMS.registerSimpleItem(
            "rime_shard", new Item.Properties());
    public static final DeferredItem<Item> MIST_PEARL = QRegistries.ITEMS.registerSimpleItem(
            "mist_pearl", new Item.Properties());
    public static final DeferredItem<Item> BLOOD_SIGIL = QRegistries.ITEMS.registerSimpleItem(
            "blood_sigil", new Item.Properties().rarity(Rarity.EPIC));
    public static final DeferredItem<Item> METEORITE_FRAGMENT = QRegistries.ITEMS.registerSimpleItem(
            "meteorite_fragment", new Item.Properties());
    public static final DeferredItem<dev.zendera.quintessence.magic.weather.LeyDustItem> LEY_DUST =
            QRegistries.ITEMS.registerItem("ley_dust", dev.zendera.quintessence.magic.weather.LeyDustItem::new,
                    new Item.Properties());
    /** a craft component */
    public static final DeferredItem<Item> SPELLWEAVE = QRegistries.ITEMS.registerSimpleItem(
            "spellweave", new Item.Properties());

    /**
     * Robes by {@code <kind>_<piece>} -> item, one per robe kind and piece.
     */
    public static final Map<String, DeferredItem<RobeItem>> ROBES = new java.util.LinkedHashMap<>();
    static {
        // Registers one item per robe kind and piece, kind by kind; the map key and the registry
        // name are both kind + "_" + piece.id, so a kind listed twice in ALL_ROBE_KINDS would
        // produce the same name twice.
        for (String kind : QMaterials.ALL_ROBE_KINDS)
            for (RobeItem.Piece piece : RobeItem.Piece.values()) {
                // an apprentice's robe comes pre-dyed
                net.minecraft.world.item.Item.Properties props = new net.minecraft.world.item.Item.Properties();
                // Plain string equality: only the kind spelled exactly "apprentice" gets a default
                // DYED_COLOR component, and the false argument is DyedItemColor's show-in-tooltip
                // flag.
                if (kind.equals("apprentice"))
                    props = props.component(net.minecraft.core.component.DataComponents.DYED_COLOR,
                            new net.minecraft.world.item.component.DyedItemColor(0x5B3FA8, false));
                // props may be reassigned above, so the lambda needs this effectively final copy;
                // the factory ignores its parameter p and builds the RobeItem from this same
                // Properties object.
                net.minecraft.world.item.Item.Properties finalProps = props;
                ROBES.put(kind + "_" + piece.id, QRegistries.ITEMS.registerItem(kind + "_" + piece.id,
                        p -> new RobeItem(kind, piece, finalProps), props));
            }
    }

    // -- Clockbrass + steam armor --
    public static final DeferredItem<Item> CLOCKBRASS_BLEND =
            QRegistries.ITEMS.registerSimpleItem("clockbrass_blend", new Item.Properties());
    /**
     * Together with CLOCKBRASS_BLEND, listed on the MATERIALS shelf after the starsteel ingot.
     */
    public static final DeferredItem<Item> CLOCKBRASS_INGOT =
            QRegistries.ITEMS.registerSimpleItem("clockbrass_ingot", new Item.Properties());
    /** [name] -> item, in registration order */
    public static final Map<String, DeferredItem<SteamItem>> STEAM = new java.util.LinkedHashMap<>();
    static {
        // These three arrays are parallel: index i pairs a copper name, a clockbrass name and an
        // armor slot, so all three must keep the same length and slot order as the loop bound of
        // 4.
        String[] copper = {"copper_cap", "copper_cuirass", "copper_greaves", "copper_boots"};
        String[] brass = {"clockbrass_goggles", "clockbrass_coat", "clockbrass_leggings", "clockbrass_boots"};
        net.minecraft.world.item.ArmorItem.Type[] types = {
                net.minecraft.world.item.ArmorItem.Type.HELMET, net.minecraft.world.item.ArmorItem.Type.CHESTPLATE,
                net.minecraft.world.item.ArmorItem.Type.LEGGINGS, net.minecraft.world.item.ArmorItem.Type.BOOTS};
        // Each pass registers the copper piece first, then the brass one, so STEAM's insertion
        // order interleaves tiers: copper_cap, clockbrass_goggles, copper_cuirass,
        // clockbrass_coat, and so on; the EQUIPMENT shelf lists them in that order.
        for (int i = 0; i < 4; i++) {
            // Copied out of the array because the lambdas below cannot capture the changing loop
            // index i.
            final var type = types[i];
            STEAM.put(copper[i], QRegistries.ITEMS.registerItem(copper[i],
                    p -> new SteamItem(SteamItem.Tier.COPPER, type, p), new Item.Properties()));
            // Brass pieces are UNCOMMON; copper pieces keep default properties.
            STEAM.put(brass[i], QRegistries.ITEMS.registerItem(brass[i],
                    p -> new SteamItem(SteamItem.Tier.BRASS, type, p),
                    new Item.Properties().rarity(Rarity.UNCOMMON)));
        }
    }
    /**
     * The wellspring vial: bottled mana; leaves a glass bottle behind when
     * used in crafting.
     */
    public static final DeferredItem<dev.zendera.quintessence.magic.wellspring.VialItem> LIQUID_MANA_VIAL =
            QRegistries.ITEMS.registerItem("liquid_mana_vial", dev.zendera.quintessence.magic.wellspring.VialItem::new,
                    new Item.Properties().stacksTo(16).craftRemainder(net.minecraft.world.item.Items.GLASS_BOTTLE)
                            .rarity(Rarity.UNCOMMON));

    /**
     * The only ingot here that is both fire resistant and RARE.
     */
    public static final DeferredItem<Item> STARSTEEL_INGOT = QRegistries.ITEMS.registerSimpleItem("starsteel_ingot",
            new Item.Properties().fireResistant().rarity(Rarity.RARE));
    // -- Astralite gear --
    public static final DeferredItem<Item> ASTRALITE_SWORD = QRegistries.ITEMS.registerItem("astralite_sword",
            p -> new net.minecraft.world.item.SwordItem(ManaGear.ASTRALITE,
                    p.attributes(net.minecraft.world.item.SwordItem.createAttributes(ManaGear.ASTRALITE, 3, -2.4f))),
            new Item.Properties().fireResistant());
    /**
     * createAttributes adds the given damage to the tier's own damage bonus and the speed value to
     * the player's base attack speed of 4, so this pickaxe swings 4 − 2.8 = 1.2 times per second,
     * and the sword's −2.4 gives 1.6.
     */
    public static final DeferredItem<Item> ASTRALITE_PICKAXE = QRegistries.ITEMS.registerItem("astralite_pickaxe",
            p -> new net.minecraft.world.item.PickaxeItem(ManaGear.ASTRALITE,
                    p.attributes(net.minecraft.world.item.DiggerItem.createAttributes(ManaGear.ASTRALITE, 1.0f, -2.8f))),
            new Item.Properties().fireResistant());
    /**
     * Damage modifier is the tier bonus plus 5.0, and speed is 4 − 3.0 = 1.0 attack per second.
     */
    public static final DeferredItem<Item> ASTRALITE_AXE = QRegistries.ITEMS.registerItem("astralite_axe",
            p -> new net.minecraft.world.item.AxeItem(ManaGear.ASTRALITE,
                    p.attributes(net.minecraft.world.item.DiggerItem.createAttributes(ManaGear.ASTRALITE, 5.0f, -3.0f))),
            new Item.Properties().fireResistant());
    /**
     * Same 1.0 attacks per second as the axe, with a damage modifier of the tier bonus plus 1.5.
     */
    public static final DeferredItem<Item> ASTRALITE_SHOVEL = QRegistries.ITEMS.registerItem("astralite_shovel",
            p -> new net.minecraft.world.item.ShovelItem(ManaGear.ASTRALITE,
                    p.attributes(net.minecraft.world.item.DiggerItem.createAttributes(ManaGear.ASTRALITE, 1.5f, -3.0f))),
            new Item.Properties().fireResistant());
    /**
     * The damage modifier is the tier bonus minus 4, and a speed offset of 0.0 leaves the base 4
     * attacks per second.
     */
    public static final DeferredItem<Item> ASTRALITE_HOE = QRegistries.ITEMS.registerItem("astralite_hoe",
            p -> new net.minecraft.world.item.HoeItem(ManaGear.ASTRALITE,
                    p.attributes(net.minecraft.world.item.DiggerItem.createAttributes(ManaGear.ASTRALITE, -4.0f, 0.0f))),
            new Item.Properties().fireResistant());
    /**
     * Astralite armor is a vanilla ArmorItem on the ASTRALITE armor material, unlike the manasteel
     * and starsteel pieces, which are ManaGear.Armor.
     */
    public static final DeferredItem<net.minecraft.world.item.ArmorItem> ASTRALITE_HELMET = astral("astralite_helmet",
            net.minecraft.world.item.ArmorItem.Type.HELMET);
    public static final DeferredItem<net.minecraft.world.item.ArmorItem> ASTRALITE_CHESTPLATE = astral("astralite_chestplate",
            net.minecraft.world.item.ArmorItem.Type.CHESTPLATE);
    public static final DeferredItem<net.minecraft.world.item.ArmorItem> ASTRALITE_LEGGINGS = astral("astralite_leggings",
            net.minecraft.world.item.ArmorItem.Type.LEGGINGS);
    public static final DeferredItem<net.minecraft.world.item.ArmorItem> ASTRALITE_BOOTS = astral("astralite_boots",
            net.minecraft.world.item.ArmorItem.Type.BOOTS);
    // -- Starsteel gear --
    public static final DeferredItem<ManaGear.Armor> STARSTEEL_HELMET = starsteel("starsteel_helmet",
            net.minecraft.world.item.ArmorItem.Type.HELMET);
    public static final DeferredItem<ManaGear.Armor> STARSTEEL_CHESTPLATE = starsteel("starsteel_chestplate",
            net.minecraft.world.item.ArmorItem.Type.CHESTPLATE);
    public static final DeferredItem<ManaGear.Armor> STARSTEEL_LEGGINGS = starsteel("starsteel_leggings",
            net.minecraft.world.item.ArmorItem.Type.LEGGINGS);
    public static final DeferredItem<ManaGear.Armor> STARSTEEL_BOOTS = starsteel("starsteel_boots",
            net.minecraft.world.item.ArmorItem.Type.BOOTS);
    /**
     * Registers <material>_paxel with a PaxelItem for the given tier and stores it under the bare
     * material name; PAXELS must already exist when the static block calls this, which is why its
     * declaration comes first. A repeated material would replace the map value but keep the first
     * entry's position.
     */
    private static void paxel(String material, Tier tier, boolean mana, boolean fireproof) {
        PAXELS.put(material, QRegistries.ITEMS.registerItem(material + "_paxel",
                p -> new PaxelItem(tier, p, mana),
                fireproof ? new Item.Properties().fireResistant() : new Item.Properties()));
    }
    /**
     * Each piece gets fire resistance and a durability of the slot's vanilla base value times 35,
     * so a helmet has 11 × 35 = 385.
     */
    private static DeferredItem<net.minecraft.world.item.ArmorItem> astral(String name,
            net.minecraft.world.item.ArmorItem.Type type) {
        return QRegistries.ITEMS.registerItem(name,
                p -> new net.minecraft.world.item.ArmorItem(QMaterials.ASTRALITE, type, p),
                new Item.Properties().durability(type.getDurability(35)).fireResistant());
    }
    /**
     * Passes plain Properties to ManaGear.Armor.starsteel; this helper sets no durability, rarity
     * or fire resistance itself.
     */
    private static DeferredItem<ManaGear.Armor> starsteel(String name,
            net.minecraft.world.item.ArmorItem.Type type) {
        return QRegistries.ITEMS.registerItem(name, p -> ManaGear.Armor.starsteel(type, p),
                new Item.Properties());
    }

    /** the DESTINATION component names the endpoint */
    public static final DeferredItem<DimensionalScrollItem> DIMENSIONAL_SCROLL = QRegistries.ITEMS.registerItem(
            "dimensional_scroll", DimensionalScrollItem::new,
            new Item.Properties().stacksTo(1).rarity(Rarity.EPIC));

    /** {@code icon_<name>} -> icon item, as listed in {@code /quintessence_icons.json} */
    public static final Map<String, DeferredItem<Item>> ICONS = new java.util.LinkedHashMap<>();
    static {
        // The list is read from the classpath root. If the resource is absent, ICONS stays empty.
        // An IOException while reading aborts class initialisation. A malformed or non-array
        // document fails through Gson's own unchecked exceptions, which the catch below does not
        // wrap.
        try (java.io.InputStream in = QItems.class.getResourceAsStream("/quintessence_icons.json")) {
            // without the list no icons are registered
            if (in != null) {
                // Each array element is used verbatim as both the registry name and the map key,
                // so entries must already carry the icon_ prefix for icon(name) to find them.
                for (var el : com.google.gson.JsonParser.parseReader(
                        new java.io.InputStreamReader(in, java.nio.charset.StandardCharsets.UTF_8)).getAsJsonArray())
                    ICONS.put(el.getAsString(),
                            QRegistries.ITEMS.registerSimpleItem(el.getAsString(), new Item.Properties()));
            }
        } catch (java.io.IOException e) {
            // Wrapped in an unchecked exception because a static initialiser cannot throw a
            // checked one; the failure then surfaces as an ExceptionInInitializerError on first
            // use of QItems.
            throw new IllegalStateException("the list of icons could not be read", e);
        }
    }

    /** the icon item for {@code name}, or a book if there is none */
    public static ItemStack icon(String name) {
        // icon("fire"), for example, reads the key icon_fire. An unknown name, or an empty ICONS
        // when no list was found, falls through to a book rather than returning null.
        DeferredItem<Item> item = ICONS.get("icon_" + name);
        // Builds a new ItemStack on each call, so callers may modify the result without affecting
        // other callers.
        return item == null ? new ItemStack(Items.BOOK) : new ItemStack(item.get());
    }

    /** one essence per basic element */
    public static final java.util.List<DeferredItem<dev.zendera.quintessence.magic.path.ElementEssenceItem>> ESSENCES =
            java.util.stream.Stream.of("fire", "water", "earth", "air", "aether")
                    .map(e -> QRegistries.ITEMS.registerItem(e + "_essence",
                            p -> new dev.zendera.quintessence.magic.path.ElementEssenceItem(e, p),
                            new Item.Properties().rarity(Rarity.UNCOMMON)))
                    .toList();
    /**
     * Shown on the MATERIALS shelf straight after the ten essence stacks.
     */
    public static final DeferredItem<dev.zendera.quintessence.magic.path.ManaFruitItem> MANA_FRUIT =
            QRegistries.ITEMS.registerItem("mana_fruit", dev.zendera.quintessence.magic.path.ManaFruitItem::new,
                    new Item.Properties().rarity(Rarity.RARE));

    /**
     * The recall stone and the blink charm below are both single-stack RARE items placed on the
     * UTILITY shelf.
     */
    public static final DeferredItem<RecallStoneItem> RECALL_STONE =
            QRegistries.ITEMS.registerItem("recall_stone", RecallStoneItem::new,
                    new Item.Properties().stacksTo(1).rarity(Rarity.RARE));
    public static final DeferredItem<dev.zendera.quintessence.magic.travel.BlinkCharmItem> BLINK_CHARM =
            QRegistries.ITEMS.registerItem("blink_charm", dev.zendera.quintessence.magic.travel.BlinkCharmItem::new,
                    new Item.Properties().stacksTo(1).rarity(Rarity.RARE));

    /** the wings: one item per tier */
    public static final Map<WingsItem.Tier, DeferredItem<WingsItem>> WINGS = new java.util.EnumMap<>(WingsItem.Tier.class);
    static {
        // Walks the tier enum in declaration order into an EnumMap, so WINGS and the EQUIPMENT
        // shelf follow that order; each item is named t.id() + "_wings", with FEATHER UNCOMMON,
        // AETHER RARE and every other tier EPIC.
        for (WingsItem.Tier t : WingsItem.Tier.values())
            WINGS.put(t, QRegistries.ITEMS.registerItem(t.id() + "_wings",
                    p -> new WingsItem(t, p),
                    new Item.Properties().stacksTo(1).rarity(t == WingsItem.Tier.FEATHER ? Rarity.UNCOMMON
                            : (t == WingsItem.Tier.AETHER ? Rarity.RARE : Rarity.EPIC))));
    }
    /**
     * The plain key carries no DESTINATION; the UTILITY section of fill adds extra copies stamped
     * with one.
     */
    public static final DeferredItem<dev.zendera.quintessence.magic.gate.GateKeyItem> GATE_KEY =
            QRegistries.ITEMS.registerItem("gate_key", dev.zendera.quintessence.magic.gate.GateKeyItem::new,
                    new Item.Properties().stacksTo(1).rarity(Rarity.UNCOMMON));
    /** one sigil per basic element */
    public static final java.util.List<DeferredItem<dev.zendera.quintessence.magic.travel.SigilItem>> SIGILS =
            java.util.stream.Stream.of("fire", "water", "earth", "air", "aether")
                    .map(e -> QRegistries.ITEMS.registerItem(e + "_sigil",
                            p -> new dev.zendera.quintessence.magic.travel.SigilItem(
                                    dev.zendera.quintessence.core.Quintessence.id(e), p),
                            new Item.Properties().stacksTo(1).rarity(Rarity.UNCOMMON)))
                    .toList();

    // -- Manalite cells --
    // filled cells stack to 1
    public static final DeferredItem<dev.zendera.quintessence.magic.infusion.ManaCellItem> MANALITE_CELL = cell(
            "manalite_cell", dev.zendera.quintessence.magic.infusion.ManaCellItem.Kind.BASIC, false);
    public static final DeferredItem<dev.zendera.quintessence.magic.infusion.ManaCellItem> REINFORCED_MANALITE_CELL = cell(
            "reinforced_manalite_cell", dev.zendera.quintessence.magic.infusion.ManaCellItem.Kind.REINFORCED, false);
    public static final DeferredItem<dev.zendera.quintessence.magic.infusion.ManaCellItem> RESONANT_MANALITE_CELL = cell(
            "resonant_manalite_cell", dev.zendera.quintessence.magic.infusion.ManaCellItem.Kind.RESONANT, false);
    // empty cells stack to 16
    public static final DeferredItem<dev.zendera.quintessence.magic.infusion.ManaCellItem> EMPTY_MANALITE_CELL = cell(
            "empty_manalite_cell", dev.zendera.quintessence.magic.infusion.ManaCellItem.Kind.BASIC, true);

    /** a craft component */
    public static final DeferredItem<Item> OBSIDIAN_POWDER =
            QRegistries.ITEMS.registerSimpleItem("obsidian_powder", new Item.Properties());
    /** a craft component */
    public static final DeferredItem<Item> CRYING_OBSIDIAN_POWDER =
            QRegistries.ITEMS.registerSimpleItem("crying_obsidian_powder", new Item.Properties());
    // -- The Hammer: a plain durable tool with a usage tooltip --
    public static final DeferredItem<Item> MANASTEEL_HAMMER = QRegistries.ITEMS.registerItem(
            "manasteel_hammer", p -> new Item(p) {
                // Only the tooltip is overridden, adding the translated quintessence.hammer.use
                // line in gray; durability(250) in the Properties also limits the stack size to 1.
                @Override public void appendHoverText(net.minecraft.world.item.ItemStack stack, TooltipContext context,
                        java.util.List<Component> tooltip, net.minecraft.world.item.TooltipFlag flag) {
                    tooltip.add(Component.translatable("quintessence.hammer.use").withStyle(ChatFormatting.GRAY));
                }
            }, new Item.Properties().durability(250));

    // -- Runes --
    public static final DeferredItem<RuneStoneItem> RUNE_STONE = QRegistries.ITEMS.registerItem(
            "rune_stone", RuneStoneItem::new, new Item.Properties().stacksTo(16));
    public static final DeferredItem<Item> RUNE_BLANK =
            QRegistries.ITEMS.registerSimpleItem("rune_blank", new Item.Properties());

    /**
     * The empty flag goes both into the ManaCellItem and into the stack size; EMPTY_MANALITE_CELL
     * is the only call with empty = true, and it uses the BASIC kind.
     */
    private static DeferredItem<dev.zendera.quintessence.magic.infusion.ManaCellItem> cell(
            String name, dev.zendera.quintessence.magic.infusion.ManaCellItem.Kind kind, boolean empty) {
        return QRegistries.ITEMS.registerItem(name,
                p -> new dev.zendera.quintessence.magic.infusion.ManaCellItem(kind, empty, p),
                new Item.Properties().stacksTo(empty ? 16 : 1));
    }

    /**
     * Builds every manasteel piece as a ManaGear.Armor from the slot type and default Properties.
     */
    private static DeferredItem<ManaGear.Armor> armor(String name, net.minecraft.world.item.ArmorItem.Type type) {
        return QRegistries.ITEMS.registerItem(name,
                p -> new ManaGear.Armor(type, p), new Item.Properties());
    }

    // -- Foci: one per spell focus --
    public static final DeferredItem<FocusItem> FOCUS_ATTACK = focus(SpellFocus.ATTACK);
    public static final DeferredItem<FocusItem> FOCUS_PROTECTION = focus(SpellFocus.PROTECTION);
    public static final DeferredItem<FocusItem> FOCUS_SUPPORT = focus(SpellFocus.SUPPORT);
    public static final DeferredItem<FocusItem> FOCUS_CONTROL = focus(SpellFocus.CONTROL);
    public static final DeferredItem<FocusItem> FOCUS_TRANSPORT = focus(SpellFocus.TRANSPORT);
    public static final DeferredItem<FocusItem> FOCUS_UTILITY = focus(SpellFocus.UTILITY);

    /**
     * Registers focus_ plus the focus's serialized name with a stack size of 16; the six FOCUS_
     * fields above are its only callers.
     */
    private static DeferredItem<FocusItem> focus(SpellFocus focus) {
        return QRegistries.ITEMS.registerItem("focus_" + focus.getSerializedName(),
                p -> new FocusItem(focus, p), new Item.Properties().stacksTo(16));
    }

    /**
     * A switch expression over the enum with no default must cover every constant, so adding a
     * SpellFocus constant stops compilation here until a case and its FOCUS_ field exist.
     */
    public static DeferredItem<FocusItem> focusItem(SpellFocus focus) {
        return switch (focus) {
            case ATTACK -> FOCUS_ATTACK;
            case PROTECTION -> FOCUS_PROTECTION;
            case SUPPORT -> FOCUS_SUPPORT;
            case CONTROL -> FOCUS_CONTROL;
            case TRANSPORT -> FOCUS_TRANSPORT;
            case UTILITY -> FOCUS_UTILITY;
        };
    }

    /**
     * Registers staff_ plus the part's serialized name as a single-stack item; STAFF_CORE,
     * STAFF_HEAD and STAFF_HANDLE are its callers.
     */
    private static DeferredItem<StaffPartItem> part(StaffPart part) {
        return QRegistries.ITEMS.registerItem("staff_" + part.getSerializedName(),
                p -> new StaffPartItem(part, p), new Item.Properties().stacksTo(1));
    }

    /**
     * The mod's creative tab, registered in {@code TABS}. Its contents depend on
     * the datapack registries, so they are filled in {@code displayItems}.
     */
    public static final Supplier<CreativeModeTab> TAB = TABS.register("main",
            () -> CreativeModeTab.builder()
                    .title(Component.translatable("itemGroup.quintessence"))
                    .icon(() -> new ItemStack(CODEX.get()))
                    .displayItems((params, out) -> {
                        // every item again, but on its own shelf -- so the creative
                        // tab doubles as a map of the mod ([QCategory])
                        QCategory.SHELVES.clear();
                        // Categories are visited in QCategory declaration order, which also orders
                        // the whole tab; ALL is not filled and gets no shelf.
                        for (QCategory category : QCategory.values()) {
                            if (category == QCategory.ALL) continue;
                            // A fresh list per category, so each shelf holds only what that
                            // category's fill call produced.
                            java.util.List<ItemStack> shelf = new java.util.ArrayList<>();
                            // The wrapper overrides only the two-argument accept; the Output
                            // interface routes its ItemStack and ItemLike overloads to that
                            // method, so every stack fill hands over is both added to the tab and
                            // recorded.
                            fill(category, params, new CreativeModeTab.Output() {
                                @Override
                                public void accept(ItemStack stack, CreativeModeTab.TabVisibility v) {
                                    // The vanilla tab builder rejects a stack that equals one it
                                    // already holds, so no two categories may offer the same item
                                    // with the same components.
                                    out.accept(stack, v);
                                    // Copied so the shelf keeps its own stack, independent of the
                                    // one handed to the tab.
                                    shelf.add(stack.copy());
                                }
                            });
                            // Stored as an immutable copy; SHELVES was cleared at the start of
                            // this callback, so a rebuilt tab replaces every shelf instead of
                            // appending to it.
                            QCategory.SHELVES.put(category, java.util.List.copyOf(shelf));
                        }
                    })
                    .build());

    /**
     * Writes one category's stacks to out in a fixed order. Registered items go straight in as
     * ItemLikes. Data-driven stacks come from registry lookups on params, and each lookup adds
     * nothing when that registry is absent.
     */
    private static void fill(QCategory category, CreativeModeTab.ItemDisplayParameters params,
                             CreativeModeTab.Output out) {
        switch (category) {
            case WORKSHOPS -> {
                out.accept(CODEX);
                out.accept(QBlocks.ARTIFICERS_TABLE_ITEM.get());
                out.accept(QBlocks.REINFORCED_ANVIL);
                out.accept(QBlocks.AETHER_ANVIL);
                out.accept(QBlocks.MANA_CONDENSER);
                out.accept(QBlocks.WELLSPRING_STONE_ITEM.get());
                out.accept(QBlocks.AWAKENING_ALTAR_ITEM.get());
                out.accept(QBlocks.GRAVE_ALTAR_ITEM.get());
                out.accept(QBlocks.ASTRAL_LAMP);
                out.accept(QBlocks.SCRIPTORIUM);
                out.accept(QBlocks.LIBRARY);
            }
            // LAB and COZY follow whatever iteration order the values() of QLab.ITEMS and
            // QCozy.ITEMS provide.
            case LAB -> {
                for (var entry : QLab.ITEMS.values()) out.accept(entry.get());
            }
            case COZY -> {
                for (var entry : QCozy.ITEMS.values()) out.accept(entry.get());
            }
            // The essence loop runs only for age 0 and age 3 (0, then 3, then 6 ends it), giving
            // ten stacks, five per age in ESSENCES order fire, water, earth, air, aether; the two
            // ages must give different stacks, or the tab would reject the repeats.
            case MATERIALS -> {
                // ore and storage blocks
                for (var ore : java.util.List.of(
                        QBlocks.MANALITE_ORE, QBlocks.DEEPSLATE_MANALITE_ORE,
                        QBlocks.NETHER_MANALITE_ORE, QBlocks.END_MANALITE_ORE,
                        QBlocks.MANALITE_BLOCK, QBlocks.MANASTEEL_BLOCK,
                        QBlocks.ASTRALITE_ORE, QBlocks.ASTRALITE_BLOCK))
                    out.accept(ore);
                out.accept(QBlocks.CLOCKBRASS_BLOCK_ITEM.get());
                out.accept(QBlocks.CONTINUITY_KEYSTONE_ITEM.get());
                for (var i : java.util.List.of(MANALITE_SHARD, MANASTEEL_BLEND, MANASTEEL_INGOT,
                        MANASTEEL_NUGGET, OBSIDIAN_POWDER, CRYING_OBSIDIAN_POWDER,
                        RAW_ASTRALITE, ASTRALITE_INGOT, STAR_SHARD,
                        STARSTEEL_INGOT, CLOCKBRASS_BLEND, CLOCKBRASS_INGOT,
                        SPELLWEAVE))
                    out.accept(i);
                // every essence at level 0, then every essence at level 3
                for (int age = 0; age <= 3; age += 3)
                    for (var essence : ESSENCES)
                        out.accept(dev.zendera.quintessence.magic.path.ElementEssenceItem.of(essence.get(), age));
                out.accept(MANA_FRUIT);
                out.accept(MOTE_CORE);
                out.accept(MAGIC_INK);
                out.accept(SOUL_LANTERN);
                out.accept(SOUL_PHIAL);
                out.accept(BONE_DUST);
                out.accept(BONE_SWORD);
                out.accept(TOME_OF_THE_GRAVE);
                out.accept(GRAVE_CROWN);
                out.accept(PURIFYING_DRAUGHT);
                out.accept(LIQUID_MANA_VIAL);
                for (var i : java.util.List.of(CRYSTALLIZED_LIGHTNING, RIME_SHARD, MIST_PEARL,
                        BLOOD_SIGIL, METEORITE_FRAGMENT, LEY_DUST))
                    out.accept(i);
            }
            // Manasteel tools come first, then astralite tools, paxels, the three armor sets,
            // robes, steam pieces and wings.
            case EQUIPMENT -> {
                // tools, paxels, armor, robes, steam armor, wings
                for (var i : java.util.List.of(MANASTEEL_HAMMER, MANASTEEL_SWORD, MANASTEEL_PICKAXE,
                        MANASTEEL_AXE, MANASTEEL_SHOVEL))
                    out.accept(i);
                for (var i : java.util.List.of(ASTRALITE_SWORD, ASTRALITE_PICKAXE,
                        ASTRALITE_AXE, ASTRALITE_SHOVEL, ASTRALITE_HOE))
                    out.accept(i);
                // PAXELS is a LinkedHashMap, so paxels appear from wooden through astralite, as
                // registered.
                for (var p : PAXELS.values()) out.accept(p);
                // Each armor set runs helmet, chestplate, leggings, boots, and the sets follow in
                // the order manasteel, astralite, starsteel.
                for (var i : java.util.List.of(MANASTEEL_HELMET, MANASTEEL_CHESTPLATE,
                        MANASTEEL_LEGGINGS, MANASTEEL_BOOTS))
                    out.accept(i);
                for (var i : java.util.List.of(ASTRALITE_HELMET, ASTRALITE_CHESTPLATE,
                        ASTRALITE_LEGGINGS, ASTRALITE_BOOTS))
                    out.accept(i);
                for (var i : java.util.List.of(STARSTEEL_HELMET, STARSTEEL_CHESTPLATE,
                        STARSTEEL_LEGGINGS, STARSTEEL_BOOTS))
                    out.accept(i);
                for (var robe : ROBES.values()) out.accept(robe.get());
                for (var piece : STEAM.values()) out.accept(piece.get());
                // ROBES and STEAM keep insertion order; WINGS follows tier declaration order
                // because it is an EnumMap.
                for (var w : WINGS.values()) out.accept(w.get());
            }
            // Staff materials sort by tier first, then by the full id string, namespace included;
            // for two materials of equal tier with ids a:oak and b:ash, a:oak comes first because
            // "a:oak" < "b:ash".
            case MAGIC -> {
                // a staff and its parts per material, ordered by (tier, name)
                params.holders().lookup(QDatapackRegistries.STAFF_MATERIAL).ifPresent(mats ->
                        mats.listElements()
                                .sorted(java.util.Comparator
                                        .comparingInt((net.minecraft.core.Holder.Reference<dev.zendera.quintessence.magic.staff.StaffMaterial> h)
                                                -> h.value().tier())
                                        .thenComparing(h -> h.key().location().toString()))
                                .forEach(h -> {
                                    // The material id is the only link: Staffs.staff builds that
                                    // material's staff, and PartData pairs the same id with each
                                    // StaffPart constant, so every material yields one staff
                                    // followed by one stack per part.
                                    ResourceLocation id = h.key().location();
                                    out.accept(Staffs.staff(params.holders(), id));
                                    for (StaffPart part : StaffPart.values())
                                        out.accept(Staffs.part(new dev.zendera.quintessence.magic.staff.PartData(part, id)));
                                }));
                // Foci follow SpellFocus declaration order through focusItem.
                for (SpellFocus f : SpellFocus.values()) out.accept(focusItem(f));
                out.accept(RUNE_BLANK);
                // The target dummy comes before the rune stones; below, the rune category is
                // compared by enum ordinal, so reordering that enum's constants reorders this
                // shelf.
                out.accept(TARGET_DUMMY);
                // rune stones ordered by (category, tier, name)
                params.holders().lookup(QDatapackRegistries.RUNE).ifPresent(runes ->
                        runes.listElements()
                                .sorted(java.util.Comparator
                                        .<net.minecraft.core.Holder.Reference<Rune>>comparingInt(h -> h.value().category().ordinal())
                                        .thenComparingInt(h -> h.value().tier())
                                        .thenComparing(h -> h.key().location().toString()))
                                .forEach(h -> out.accept(Sockets.runeStone(h.key().location()))));
            }
            // Fragments.schools() is walked twice, so every fragment precedes every research note.
            // Spell scrolls call Scrolls.tier once for sorting and again for the stack. Rune
            // scrolls take their tier from the rune itself. Element scrolls are not sorted and
            // keep the registry's listing order.
            case SCROLLS -> {
                // one formula fragment per school
                for (var s : dev.zendera.quintessence.magic.fragment.Fragments.schools())
                    out.accept(dev.zendera.quintessence.magic.fragment.Fragments.fragment(s, 1));
                // one research note per school
                for (var s : dev.zendera.quintessence.magic.fragment.Fragments.schools())
                    out.accept(dev.zendera.quintessence.magic.fragment.Fragments.note(s));
                // spell formula scrolls ordered by (tier, name)
                params.holders().lookup(QDatapackRegistries.SPELL).ifPresent(spells ->
                        spells.listElements()
                                .filter(h -> h.value().isFormula())
                                .sorted(java.util.Comparator
                                        .comparingInt((net.minecraft.core.Holder.Reference<SpellDef> h)
                                                -> Scrolls.tier(h.value()))
                                        .thenComparing(h -> h.key().location().toString()))
                                .forEach(h -> out.accept(Scrolls.spell(
                                        h.key().location(), Scrolls.tier(h.value())))));
                // non-starter rune scrolls ordered by (tier, name)
                params.holders().lookup(QDatapackRegistries.RUNE).ifPresent(runes ->
                        runes.listElements()
                                .filter(h -> !h.value().starter())
                                .sorted(java.util.Comparator
                                        .<net.minecraft.core.Holder.Reference<Rune>>comparingInt(h -> h.value().tier())
                                        .thenComparing(h -> h.key().location().toString()))
                                .forEach(h -> out.accept(Scrolls.rune(
                                        h.key().location(), h.value().tier()))));
                // an element scroll at level 3 for every non-hybrid, non-starter element
                params.holders().lookup(QDatapackRegistries.ELEMENT).ifPresent(elems ->
                        elems.listElements()
                                .filter(h -> !h.value().isHybrid() && !h.value().starter())
                                .forEach(h -> out.accept(Scrolls.element(
                                        h.key().location(), 3))));
            }
            // Each ManaCellItem.Kind appears twice, first sealed at k.max() and then empty; the
            // destination registry is also listed twice, so each destination yields one stamped
            // scroll and one stamped key, each after its plain item.
            case UTILITY -> {
                // full cells of every kind, then empty cells of every kind
                for (var k : dev.zendera.quintessence.magic.infusion.ManaCellItem.Kind.values())
                    out.accept(dev.zendera.quintessence.magic.infusion.ManaCellItem.sealed(k, k.max()));
                for (var k : dev.zendera.quintessence.magic.infusion.ManaCellItem.Kind.values())
                    out.accept(dev.zendera.quintessence.magic.infusion.ManaCellItem.empty(k));
                // Sigils follow SIGILS order: fire, water, earth, air, aether.
                for (var s : SIGILS) out.accept(s.get());
                out.accept(RECALL_STONE);
                out.accept(MANA_SADDLE);
                out.accept(BLINK_CHARM);
                // The unstamped scroll is added before any stamped copy.
                out.accept(DIMENSIONAL_SCROLL);
                // one stamped scroll per destination
                params.holders().lookup(QDatapackRegistries.DESTINATION).ifPresent(dests ->
                        dests.listElements().forEach(h -> {
                            // A fresh stack per destination, stamped with the destination id in
                            // the DESTINATION component; the stamp makes it differ from the plain
                            // DIMENSIONAL_SCROLL added above, which the tab would otherwise reject
                            // as a repeat.
                            ItemStack stone = new ItemStack(DIMENSIONAL_SCROLL.get());
                            stone.set(QDataComponents.DESTINATION.get(), h.key().location());
                            out.accept(stone);
                        }));
                // the gate blocks
                out.accept(QBlocks.ASTRAL_GATE_FRAME.asItem());
                out.accept(QBlocks.GATE_CORE.asItem());
                out.accept(QBlocks.GATE_SELECTOR.asItem());
                out.accept(QBlocks.KEY_VAULT.asItem());
                // The plain key goes in before its stamped copies, in the same order as the
                // scrolls above.
                out.accept(GATE_KEY);
                // one stamped key per destination
                params.holders().lookup(QDatapackRegistries.DESTINATION).ifPresent(dests ->
                        dests.listElements().forEach(h -> {
                            // The same stamping as for the scrolls, on a GATE_KEY stack; if params
                            // has no DESTINATION registry, no stamped keys are added at all.
                            ItemStack key = new ItemStack(GATE_KEY.get());
                            key.set(QDataComponents.DESTINATION.get(), h.key().location());
                            out.accept(key);
                        }));
            }
            // ALL never reaches here — displayItems skips it
            default -> {}
        }
    }
}

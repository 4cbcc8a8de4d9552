/*
 * Registers the mod's decorative blocks and items from a static initializer that runs the first
 * time the class is used. Almost every entry goes through add, which registers the block, records
 * it in BLOCKS and IDS, and registers a BlockItem with the same id in ITEMS. Sky lanterns and
 * incense have no block, so they are registered straight into ITEMS and never appear in BLOCKS or
 * IDS. Element variants come from loops over ELEMENTS, and the loop index picks the matching tint
 * from COLOURS, so the two arrays must stay aligned.
 */
package dev.zendera.quintessence.registry;

import dev.zendera.quintessence.magic.cozy.Dayglow;
import dev.zendera.quintessence.magic.cozy.DayglowLanternBlock;
import dev.zendera.quintessence.magic.cozy.DayglowOrbChandelierBlock;
import dev.zendera.quintessence.magic.cozy.DayglowOrbLampBlock;
import dev.zendera.quintessence.magic.cozy.DayglowStringLightsBlock;
import dev.zendera.quintessence.magic.cozy.HourglassBlock;
import dev.zendera.quintessence.magic.cozy.IncenseBurnerBlock;
import dev.zendera.quintessence.magic.cozy.IncenseItem;
import dev.zendera.quintessence.magic.cozy.ManaClockBlock;
import dev.zendera.quintessence.magic.cozy.OrbChandelierBlock;
import dev.zendera.quintessence.magic.cozy.OrbLampBlock;
import dev.zendera.quintessence.magic.cozy.Scent;
import dev.zendera.quintessence.magic.cozy.ScentedCandleBlock;
import dev.zendera.quintessence.magic.cozy.SkyLanternItem;
import dev.zendera.quintessence.magic.cozy.StringLightsBlock;
import dev.zendera.quintessence.magic.cozy.WispJarBlock;
import dev.zendera.quintessence.magic.lab.FacingBlock;
import dev.zendera.quintessence.magic.pocket.PocketWindowBlock;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.function.Supplier;

import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.CandleBlock;
import net.minecraft.world.level.block.LanternBlock;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.level.material.PushReaction;
import net.neoforged.neoforge.registries.DeferredBlock;
import net.neoforged.neoforge.registries.DeferredItem;

/**
 * The decorative kit: lanterns, sconces, string lights, orb lamps, sky lanterns, dayglow variants, orb
 * chandeliers, scented candles, the incense burner and incense, the mana clock, the hourglass, the pocket
 * window and the wisp jars.
 */
public final class QCozy {
    /**
     * The private constructor means the class is never instantiated; all of its state is static.
     */
    private QCozy() {}

    /**
     * The order of this array sets both the id prefixes and the index into COLOURS, so reordering
     * it changes which tint each element receives. Its length of five sets how many variants each
     * element loop registers.
     */
    public static final String[] ELEMENTS = {"fire", "water", "earth", "air", "aether"};
    /** Tint per element in {@link #ELEMENTS} order; the last entry is the plain variant's colour. */
    public static final int[] COLOURS = {0xFF7830, 0x4096FF, 0x70CE54, 0xD6EEFF, 0xBE7CFF, 0xFFD678};

    /** Registered blocks by id. */
    public static final Map<String, DeferredBlock<? extends Block>> BLOCKS = new LinkedHashMap<>();
    /** Registered items by id, including the item of every block. */
    public static final Map<String, DeferredItem<? extends Item>> ITEMS = new LinkedHashMap<>();
    /** Ids of the blocks registered here, in registration order. */
    public static final List<String> IDS = new ArrayList<>();

    /** Shared lantern-style properties with a fixed light level. */
    private static BlockBehaviour.Properties lit(int light) {
        // Each call builds a new Properties object, so callers can chain further setters without
        // affecting other blocks. The light lambda ignores the block state and always returns the
        // given level. A later lightLevel call replaces it, as the dayglow lantern does after
        // lit(8).
        return BlockBehaviour.Properties.of().mapColor(MapColor.GOLD).strength(1.5f).sound(SoundType.LANTERN)
                .noOcclusion().lightLevel(s -> light).pushReaction(PushReaction.DESTROY);
    }

    static {
        // Elemental lanterns.
        for (String element : ELEMENTS) {
            // This produces ids such as fire_lantern and aether_lantern. forceSolidOn is added
            // here only, on top of the shared lantern properties.
            add(element + "_lantern", LanternBlock::new, lit(14).forceSolidOn());
        }
        // Elemental wall sconces.
        for (String element : ELEMENTS) {
            // Block.box takes sixteenths of a block, so the shape spans x 4–12, y 3–14 and z 8–16
            // and sits against the z = 16 face. Sconces glow at 13, one level below the lanterns.
            add(element + "_sconce", p -> new FacingBlock(p, Block.box(4, 3, 8, 12, 14, 16), true), lit(13));
        }

        // String lights: a plain strand plus one per element.
        Supplier<BlockBehaviour.Properties> strandProps = () -> BlockBehaviour.Properties.of().mapColor(MapColor.GOLD).replaceable()
                .noCollission().strength(0.2f).sound(SoundType.CHAIN).lightLevel(s -> 8)
                .pushReaction(PushReaction.DESTROY);
        // strandProps is a Supplier, so every get() returns a fresh Properties object. The plain
        // strand plus five element strands makes six string light blocks that share the same
        // settings.
        add("string_lights", StringLightsBlock::new, strandProps.get());
        for (String element : ELEMENTS) {
            add(element + "_string_lights", StringLightsBlock::new, strandProps.get());
        }

        // These are the shared settings for the six orb lamps at light level 12; the dayglow orb
        // lamp builds its own properties instead.
        Supplier<BlockBehaviour.Properties> orbProps = () -> BlockBehaviour.Properties.of().mapColor(MapColor.GOLD).strength(1.0f)
                .sound(SoundType.LANTERN).noOcclusion().lightLevel(s -> 12).pushReaction(PushReaction.DESTROY);
        // Wisp jars glow only while a wisp is inside.
        Supplier<BlockBehaviour.Properties> jarProps = () -> BlockBehaviour.Properties.of().mapColor(MapColor.GOLD).strength(0.3f)
                .sound(SoundType.GLASS).noOcclusion()
                .lightLevel(s -> s.getValue(WispJarBlock.WISP) ? 10 : 0)
                .pushReaction(PushReaction.DESTROY);

        // Orb lamps: a plain lamp plus one tinted per element.
        add("orb_lamp", p -> new OrbLampBlock(p, COLOURS[5]), orbProps.get());
        // i pairs ELEMENTS[i] with COLOURS[i]. For example, i = 1 registers water_orb_lamp tinted
        // 0x4096FF. The colour is copied into col because a lambda can only capture an effectively
        // final local, and i is not.
        for (int i = 0; i < ELEMENTS.length; i++) {
            int col = COLOURS[i];
            add(ELEMENTS[i] + "_orb_lamp", p -> new OrbLampBlock(p, col), orbProps.get());
        }

        // Sky lanterns are items only; they take a colour index rather than a colour.
        ITEMS.put("sky_lantern",
                QRegistries.ITEMS.registerItem("sky_lantern", p -> new SkyLanternItem(p, 5), new Item.Properties()));
        // SkyLanternItem receives an index rather than an RGB value. The plain lantern above
        // passes 5, and element i passes i, so fire passes 0 and aether passes 4. Both are the
        // same positions used in COLOURS.
        for (int i = 0; i < ELEMENTS.length; i++) {
            // This is an effectively final copy of the loop index, which the item factory lambda
            // can capture.
            int col = i;
            ITEMS.put(ELEMENTS[i] + "_sky_lantern",
                    QRegistries.ITEMS.registerItem(ELEMENTS[i] + "_sky_lantern", p -> new SkyLanternItem(p, col),
                            new Item.Properties()));
        }

        // Dayglow variants: light emission follows the PHASE and MODE block state.
        add("dayglow_lantern", DayglowLanternBlock::new,
                lit(8).lightLevel(s -> Dayglow.light(s.getValue(Dayglow.PHASE), s.getValue(Dayglow.MODE)))
                        .forceSolidOn());
        // Unlike the dayglow lantern and orb lamp, the string lights pass a constant 0 in place of
        // MODE. Their light therefore depends on PHASE alone.
        add("dayglow_string_lights", DayglowStringLightsBlock::new,
                BlockBehaviour.Properties.of().mapColor(MapColor.GOLD).replaceable().noCollission()
                        .strength(0.2f).sound(SoundType.CHAIN)
                        .lightLevel(s -> Dayglow.light(s.getValue(Dayglow.PHASE), 0))
                        .pushReaction(PushReaction.DESTROY));
        // Light is computed per state from PHASE and MODE, so it changes whenever the block's
        // state changes. It does not follow a fixed level.
        add("dayglow_orb_lamp", DayglowOrbLampBlock::new,
                BlockBehaviour.Properties.of().mapColor(MapColor.GOLD).strength(1.0f).sound(SoundType.LANTERN)
                        .noOcclusion()
                        .lightLevel(s -> Dayglow.light(s.getValue(Dayglow.PHASE), s.getValue(Dayglow.MODE)))
                        .pushReaction(PushReaction.DESTROY));

        // Orb chandeliers, standing and hanging.
        Supplier<BlockBehaviour.Properties> chandelierProps = () -> BlockBehaviour.Properties.of().mapColor(MapColor.GOLD).strength(1.5f)
                .sound(SoundType.LANTERN).noOcclusion().lightLevel(s -> 15).pushReaction(PushReaction.DESTROY);
        // The boolean constructor flag is the only difference between the two chandeliers; both
        // share chandelierProps at light level 15.
        add("orb_chandelier", p -> new OrbChandelierBlock(p, false), chandelierProps.get());
        add("hanging_orb_chandelier", p -> new OrbChandelierBlock(p, true), chandelierProps.get());

        // Dayglow orb chandeliers, standing and hanging.
        for (boolean hang : new boolean[]{false, true}) {
            // An enhanced-for variable is effectively final within each pass, so the factory
            // lambda can capture hang. The loop yields exactly two ids, the standing one for false
            // and the hanging one for true.
            String base = hang ? "dayglow_hanging_orb_chandelier" : "dayglow_orb_chandelier";
            // MODE is cast to int before it is passed to Dayglow.light. The other dayglow blocks
            // pass it without a cast.
            add(base, p -> new DayglowOrbChandelierBlock(p, hang),
                    BlockBehaviour.Properties.of().mapColor(MapColor.GOLD).strength(1.5f).sound(SoundType.LANTERN)
                            .noOcclusion()
                            .lightLevel(s -> Dayglow.light(s.getValue(Dayglow.PHASE), (int) s.getValue(Dayglow.MODE)))
                            .pushReaction(PushReaction.DESTROY));
        }
        // Grand hanging chandeliers.
        add("grand_hanging_orb_chandelier", p -> new OrbChandelierBlock(p, true, true),
                chandelierProps.get());
        // The grand variant uses the three-argument constructor with both flags true. It builds
        // its own dayglow light properties rather than sharing chandelierProps.
        add("dayglow_grand_hanging_orb_chandelier", p -> new DayglowOrbChandelierBlock(p, true, true),
                BlockBehaviour.Properties.of().mapColor(MapColor.GOLD).strength(1.5f).sound(SoundType.LANTERN)
                        .noOcclusion()
                        .lightLevel(s -> Dayglow.light(s.getValue(Dayglow.PHASE), (int) s.getValue(Dayglow.MODE)))
                        .pushReaction(PushReaction.DESTROY));

        // Scented candles: a plain candle plus one tinted per element, lit like vanilla candles.
        Supplier<BlockBehaviour.Properties> candleProps = () -> BlockBehaviour.Properties.of().mapColor(MapColor.SAND).noOcclusion()
                .strength(0.1f).sound(SoundType.CANDLE).lightLevel(CandleBlock.LIGHT_EMISSION)
                .pushReaction(PushReaction.DESTROY);
        // CandleBlock.LIGHT_EMISSION reads the state's lit and candle-count values. A candle
        // therefore glows only when lit, and brighter with more candles, rather than at a fixed
        // level.
        add("scented_candle", p -> new ScentedCandleBlock(p, COLOURS[5]), candleProps.get());
        // Element candles take COLOURS[i] in the same way the orb lamps do; only the plain candle
        // takes index 5.
        for (int i = 0; i < ELEMENTS.length; i++) {
            int col = COLOURS[i];
            add(ELEMENTS[i] + "_scented_candle", p -> new ScentedCandleBlock(p, col),
                    candleProps.get());
        }

        // Incense burner, glowing while burning, and one incense item per scent.
        add("incense_burner", IncenseBurnerBlock::new,
                BlockBehaviour.Properties.of().mapColor(MapColor.GOLD).strength(1.0f).sound(SoundType.COPPER)
                        .noOcclusion()
                        .lightLevel(s -> s.getValue(IncenseBurnerBlock.BURNING) ? 7 : 0)
                        .pushReaction(PushReaction.DESTROY));
        // This registers one IncenseItem per Scent constant, in declaration order, under the id
        // that s.item() returns. Two scents returning the same id would overwrite each other's
        // ITEMS entry.
        for (Scent s : Scent.values()) {
            ITEMS.put(s.item(), QRegistries.ITEMS.registerItem(s.item(), p -> new IncenseItem(p, s),
                    new Item.Properties()));
        }

        // Mana clock.
        add("mana_clock", ManaClockBlock::new,
                BlockBehaviour.Properties.of().mapColor(MapColor.GOLD).strength(1.5f).sound(SoundType.COPPER)
                        .noOcclusion().lightLevel(s -> 5));

        // Hourglass.
        add("hourglass", HourglassBlock::new,
                BlockBehaviour.Properties.of().mapColor(MapColor.GOLD).strength(0.5f).sound(SoundType.GLASS)
                        .noOcclusion().pushReaction(PushReaction.DESTROY));

        // Pocket window.
        add("pocket_window", PocketWindowBlock::new,
                BlockBehaviour.Properties.of().mapColor(MapColor.COLOR_PURPLE).strength(0.5f).sound(SoundType.GLASS)
                        .noOcclusion().pushReaction(PushReaction.DESTROY).lightLevel(s -> 4));

        // Wisp jars, one per element colour.
        for (int i = 0; i < ELEMENTS.length; i++) {
            // The jars use jarProps, which emit light 10 only when the WISP state is true and 0
            // otherwise. There is no plain jar, so index 5 of COLOURS is unused here.
            int col = COLOURS[i];
            add(ELEMENTS[i] + "_wisp_jar", p -> new WispJarBlock(p, col), jarProps.get());
        }
    }

    /**
     * This method has an empty body. Calling it loads the class, which runs the static block above
     * and performs every registration in this file.
     */
    public static void init() {
    }

    /** Registers a block and its block item under the same id. */
    private static <B extends Block> DeferredBlock<B> add(String id,
                                                          Function<BlockBehaviour.Properties, B> factory,
                                                          BlockBehaviour.Properties props) {
        // registerBlock returns a deferred holder. The factory and properties are handed over now,
        // but the block object itself is only created when that registry is populated.
        DeferredBlock<B> block = QRegistries.BLOCKS.registerBlock(id, factory, props);
        BLOCKS.put(id, block);
        IDS.add(id);
        // The item lambda calls block.get() only when the item is constructed, not when add runs,
        // because the block does not exist yet at this point. A repeated id would overwrite the
        // map entries but still add a second entry to IDS.
        ITEMS.put(id, QRegistries.ITEMS.registerItem(id,
                p -> new BlockItem(block.get(), p), new Item.Properties()));
        return block;
    }

}

/*
 * Registers the Arcane Lab blocks and their items from a static initializer that runs once, when
 * the class first loads. add() is the single path: it registers a block, registers a matching item
 * and records both under the id in BLOCKS, ITEMS and IDS, so all three follow registration order.
 * family() builds a metal set of seven blocks sharing one block set type and wood type, glass()
 * and the lights and furniture helpers supply properties and shapes, and init() is empty so that
 * calling it triggers loading before the registers fire.
 */
package dev.zendera.quintessence.registry;

import dev.zendera.quintessence.magic.lab.FacingBlock;
import dev.zendera.quintessence.magic.lab.ShapedBlock;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.function.IntFunction;
import java.util.function.Supplier;

import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.DoubleHighBlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.DoorBlock;
import net.minecraft.world.level.block.FenceBlock;
import net.minecraft.world.level.block.FenceGateBlock;
import net.minecraft.world.level.block.IronBarsBlock;
import net.minecraft.world.level.block.LanternBlock;
import net.minecraft.world.level.block.RedstoneLampBlock;
import net.minecraft.world.level.block.SlabBlock;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.StairBlock;
import net.minecraft.world.level.block.TransparentBlock;
import net.minecraft.world.level.block.TrapDoorBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.properties.BlockSetType;
import net.minecraft.world.level.block.state.properties.WoodType;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.level.material.PushReaction;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.neoforged.neoforge.registries.DeferredBlock;
import net.neoforged.neoforge.registries.DeferredItem;

/**
 * The Arcane Lab: three metal block families (Clock Brass, Manasteel, Astralite),
 * the arcane glass set, lights and furniture — mostly unique silhouettes built
 * from {@link ShapedBlock} shapes and {@link FacingBlock} panels.
 */
public final class QLab {
    private QLab() {}

    /**
     * These names match the three family() calls in the static block.
     */
    public static final String[] FAMILIES = {"clockbrass", "manasteel", "astralite"};
    public static final String[] ELEMENTS = {"fire", "water", "earth", "air", "aether"};

    /**
     * LinkedHashMap keeps registration order, so iterating BLOCKS or ITEMS visits families first,
     * then glass, lights and furniture.
     */
    public static final Map<String, DeferredBlock<? extends Block>> BLOCKS = new LinkedHashMap<>();
    /**
     * The item for each id, kept in the same order as BLOCKS.
     */
    public static final Map<String, DeferredItem<? extends Item>> ITEMS = new LinkedHashMap<>();

    /**
     * Plain list of every id passed to add(), in call order.
     */
    public static final List<String> IDS = new ArrayList<>();

    /**
     * Registers the block, then its item; the item factory calls block.get() only when the item is
     * constructed, after the block exists.
     */
    private static <B extends Block> DeferredBlock<B> add(String id, Function<BlockBehaviour.Properties, B> factory,
                                                          BlockBehaviour.Properties props, boolean tall) {
        DeferredBlock<B> block = QRegistries.BLOCKS.registerBlock(id, factory, props);
        BLOCKS.put(id, block);
        IDS.add(id);
        // tall picks DoubleHighBlockItem, which places both halves of a two-block block such as a
        // door; every other block gets a plain BlockItem.
        ITEMS.put(id, tall
                ? QRegistries.ITEMS.registerItem(id, p -> new DoubleHighBlockItem(block.get(), p), new Item.Properties())
                : QRegistries.ITEMS.registerItem(id, p -> new BlockItem(block.get(), p), new Item.Properties()));
        return block;
    }

    /**
     * Produces seven blocks per name, e.g. "clockbrass" yields clockbrass_tiles, _tile_stairs,
     * _tile_slab, _fence, _fence_gate, _door and _trapdoor.
     */
    private static void family(String name, MapColor color, SoundType sound, float hardness, float resistance) {
        // The first true lets players open these doors and trapdoors by hand, even though they use
        // iron door and trapdoor sounds; the set type is registered globally under "quintessence_"
        // plus the name.
        BlockSetType setType = BlockSetType.register(new BlockSetType("quintessence_" + name,
                true, true, true, BlockSetType.PressurePlateSensitivity.EVERYTHING,
                sound, SoundEvents.IRON_DOOR_CLOSE, SoundEvents.IRON_DOOR_OPEN,
                SoundEvents.IRON_TRAPDOOR_CLOSE, SoundEvents.IRON_TRAPDOOR_OPEN,
                SoundEvents.METAL_PRESSURE_PLATE_CLICK_OFF, SoundEvents.METAL_PRESSURE_PLATE_CLICK_ON,
                SoundEvents.STONE_BUTTON_CLICK_OFF, SoundEvents.STONE_BUTTON_CLICK_ON));
        // The wood type exists only because FenceGateBlock takes one for its open and close
        // sounds.
        WoodType woodType = WoodType.register(new WoodType("quintessence_" + name, setType, sound,
                SoundType.HANGING_SIGN, SoundEvents.IRON_TRAPDOOR_CLOSE, SoundEvents.IRON_TRAPDOOR_OPEN));

        // A Supplier returns fresh Properties on each call, so noOcclusion() on the door and
        // trapdoor does not leak into the tiles or fence.
        Supplier<BlockBehaviour.Properties> props = () -> BlockBehaviour.Properties.of()
                .mapColor(color).requiresCorrectToolForDrops().strength(hardness, resistance).sound(sound);

        // The tiles holder is kept because the stairs copy its default state, which the lambda
        // reads later, at construction.
        DeferredBlock<Block> tiles = add(name + "_tiles", Block::new, props.get(), false);
        add(name + "_tile_stairs", p -> new StairBlock(tiles.get().defaultBlockState(), p), props.get(), false);
        add(name + "_tile_slab", SlabBlock::new, props.get(), false);
        add(name + "_fence", FenceBlock::new, props.get(), false);
        add(name + "_fence_gate", p -> new FenceGateBlock(woodType, p), props.get(), false);
        // The only tall entry, so its item places a full two-block door.
        add(name + "_door", p -> new DoorBlock(setType, p), props.get().noOcclusion(), true);
        add(name + "_trapdoor", p -> new TrapDoorBlock(setType, p), props.get().noOcclusion(), false);
    }

    /**
     * Transparent glass properties: the four false lambdas stop mob spawning, redstone conduction,
     * suffocation and view blocking on these blocks.
     */
    private static BlockBehaviour.Properties glass(MapColor color) {
        return BlockBehaviour.Properties.of().mapColor(color).strength(0.4F).sound(SoundType.GLASS)
                .noOcclusion().isValidSpawn((s, l, p, e) -> false)
                .isRedstoneConductor((s, l, p) -> false).isSuffocating((s, l, p) -> false)
                .isViewBlocking((s, l, p) -> false);
    }

    static {
        // The call order here sets the order of every id in BLOCKS, ITEMS and IDS.
        family("clockbrass", MapColor.GOLD, SoundType.COPPER, 3.0F, 6.0F);
        family("manasteel", MapColor.COLOR_CYAN, SoundType.METAL, 3.5F, 6.0F);
        family("astralite", MapColor.COLOR_PURPLE, SoundType.NETHERITE_BLOCK, 4.0F, 9.0F);

        add("arcane_glass", TransparentBlock::new, glass(MapColor.NONE), false);
        add("arcane_glass_pane", IronBarsBlock::new, glass(MapColor.NONE), false);
        // Each element gets a block and a pane, ten in all; "aether" has no case and falls to the
        // purple default.
        for (String el : ELEMENTS) {
            MapColor color = switch (el) {
                case "fire" -> MapColor.COLOR_RED;
                case "water" -> MapColor.COLOR_BLUE;
                case "earth" -> MapColor.COLOR_GREEN;
                case "air" -> MapColor.SNOW;
                default -> MapColor.COLOR_PURPLE;
            };
            add("arcane_glass_" + el, TransparentBlock::new, glass(color), false);
            add("arcane_glass_" + el + "_pane", IronBarsBlock::new, glass(color), false);
        }

        // Lights register before furniture, so they come earlier in IDS.
        lights();
        furniture();
    }

    private static void lights() {
        // Each call builds fresh properties with a fixed light level, e.g. lit.apply(14) always
        // emits 14 whatever the state.
        IntFunction<BlockBehaviour.Properties> lit = level ->
                BlockBehaviour.Properties.of().mapColor(MapColor.GOLD).strength(1.5F)
                        .sound(SoundType.LANTERN).noOcclusion()
                        .lightLevel(s -> level).pushReaction(PushReaction.DESTROY);

        // forceSolidOn makes the lantern count as solid despite noOcclusion.
        add("mana_lantern", LanternBlock::new, lit.apply(15).forceSolidOn(), false);
        // Box coordinates are in sixteenths of a block: an 8 × 11 × 8 body filling the half from z
        // 8 to 16.
        add("mana_sconce", p -> new FacingBlock(p, Block.box(4, 3, 8, 12, 14, 16), true),
                lit.apply(14), false);
        // A 4-to-12 box spans the middle 8 pixels on x and z and the full 16 of height.
        add("floor_lamp", p -> new ShapedBlock(p, Block.box(4, 0, 4, 12, 16, 12), ShapedBlock.Support.FLOOR),
                lit.apply(15), false);
        add("table_lamp", p -> new ShapedBlock(p, Block.box(5, 0, 5, 11, 10, 11), ShapedBlock.Support.FLOOR),
                lit.apply(13), false);
        // Fills y 7 to 16, the upper part of the block.
        add("chandelier", p -> new ShapedBlock(p, Block.box(1, 7, 1, 15, 16, 15), ShapedBlock.Support.CEILING),
                lit.apply(15), false);
        // A full cube with no noOcclusion, shining at 15 in every state.
        add("light_panel", Block::new, BlockBehaviour.Properties.of().mapColor(MapColor.GOLD).strength(1.0F)
                .sound(SoundType.GLASS).lightLevel(s -> 15), false);
        // Element lamps read the LIT state, giving 15 while it is true and 0 otherwise.
        for (String el : ELEMENTS) {
            add(el + "_lamp", RedstoneLampBlock::new, BlockBehaviour.Properties.of()
                    .mapColor(MapColor.GOLD).strength(0.8F).sound(SoundType.GLASS)
                    .lightLevel(s -> s.getValue(RedstoneLampBlock.LIT) ? 15 : 0), false);
        }
    }

    private static void furniture() {
        Supplier<BlockBehaviour.Properties> wood = () -> BlockBehaviour.Properties.of()
                .mapColor(MapColor.COLOR_BROWN).strength(1.5F).sound(SoundType.WOOD).noOcclusion();

        // A 3-pixel top slab over four 2 × 2 corner legs 13 pixels tall.
        VoxelShape table = Shapes.or(Block.box(0, 13, 0, 16, 16, 16),
                Block.box(1, 0, 1, 3, 13, 3), Block.box(13, 0, 1, 15, 13, 3),
                Block.box(1, 0, 13, 3, 13, 15), Block.box(13, 0, 13, 15, 13, 15));
        // A 10 × 10 seat from y 9 to 12 on a 9 × 9 column.
        VoxelShape stool = Shapes.or(Block.box(3, 9, 3, 13, 12, 13),
                Block.box(3.5, 0, 3.5, 12.5, 9, 12.5));

        add("lab_table", p -> new ShapedBlock(p, table, ShapedBlock.Support.NONE), wood.get(), false);
        add("lab_stool", p -> new ShapedBlock(p, stool, ShapedBlock.Support.NONE), wood.get(), false);
        add("reagent_shelf", p -> new FacingBlock(p, Block.box(0, 0, 9, 16, 16, 16), true), wood.get(), false);
        add("glass_cabinet", p -> new FacingBlock(p, Block.box(0, 0, 1, 16, 16, 16), false), wood.get(), false);
        // Uses copper sound and a faint light of 5 instead of the shared wood properties.
        add("alembic", p -> new ShapedBlock(p, Block.box(4, 0, 4, 14.5, 15, 12), ShapedBlock.Support.FLOOR),
                BlockBehaviour.Properties.of().mapColor(MapColor.GOLD).strength(1.5F).sound(SoundType.COPPER)
                        .noOcclusion().lightLevel(s -> 5), false);
        add("specimen_jars", p -> new ShapedBlock(p, Block.box(2, 0, 2, 14, 8, 13), ShapedBlock.Support.FLOOR),
                BlockBehaviour.Properties.of().mapColor(MapColor.GOLD).strength(0.5F).sound(SoundType.GLASS)
                        .noOcclusion().lightLevel(s -> 4), false);
        // A 1-pixel-thin board at z 15 to 16, flat against one side of the block.
        add("rune_board", p -> new FacingBlock(p, Block.box(0, 1, 15, 16, 15, 16), true), wood.get(), false);
        // One pixel high and nearly as weak as possible, at strength 0.1.
        add("lab_rug", p -> new ShapedBlock(p, Block.box(0, 0, 0, 16, 1, 16), ShapedBlock.Support.FLOOR),
                BlockBehaviour.Properties.of().mapColor(MapColor.COLOR_PURPLE).strength(0.1F).sound(SoundType.WOOL)
                        .noOcclusion(), false);
    }

    /**
     * Empty on purpose; calling it loads the class and runs the static initializer.
     */
    public static void init() {
    }
}

/*
 * Registers the mod's blocks on QRegistries.BLOCKS as static DeferredBlock holders and pairs most
 * of them with a BlockItem on QRegistries.ITEMS. All of it happens during class initialization, in
 * textual order: the field initializers register the blocks and a few items that other code reads
 * through fields, then the static block registers the remaining items against holders that are set
 * by then. The ore helper builds the manalite variants with an experience range, and init() lets
 * another class trigger this initialization.
 */
package dev.zendera.quintessence.registry;

import dev.zendera.quintessence.magic.bridge.LightBridgeBlock;
import dev.zendera.quintessence.magic.forge.AetherAnvilBlock;
import dev.zendera.quintessence.magic.forge.ManaliteOreBlock;
import dev.zendera.quintessence.magic.forge.ReinforcedAnvilBlock;
import dev.zendera.quintessence.magic.gate.GateCoreBlock;
import dev.zendera.quintessence.magic.gate.GateSelectorBlock;
import dev.zendera.quintessence.magic.gate.KeyVaultBlock;
import dev.zendera.quintessence.magic.infusion.ManaCondenserBlock;
import dev.zendera.quintessence.magic.keystone.ContinuityKeystoneBlock;
import dev.zendera.quintessence.magic.necro.GraveAltarBlock;
import dev.zendera.quintessence.magic.path.AwakeningAltarBlock;
import dev.zendera.quintessence.magic.pocket.PocketWallBlock;
import dev.zendera.quintessence.magic.scribe.LibraryBlock;
import dev.zendera.quintessence.magic.scribe.ScriptoriumBlock;
import dev.zendera.quintessence.magic.staff.ArtificersTableBlock;
import dev.zendera.quintessence.magic.wellspring.WellspringStoneBlock;

import java.util.List;

import net.minecraft.util.valueproviders.UniformInt;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.DropExperienceBlock;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.level.material.PushReaction;
import net.neoforged.neoforge.registries.DeferredBlock;
import net.neoforged.neoforge.registries.DeferredItem;

public final class QBlocks {

    // ===== block + item instances =====

    public static final DeferredBlock<ArtificersTableBlock> ARTIFICERS_TABLE = QRegistries.BLOCKS.registerBlock(
            "artificers_table",
            ArtificersTableBlock::new,
            BlockBehaviour.Properties.of()
                    .mapColor(MapColor.WOOD)
                    .strength(2.5f)
                    .sound(SoundType.WOOD)
                    .noOcclusion());
    /**
     * Kept as a field, unlike the items registered in the static block, so other code can reach
     * this BlockItem directly; QCategory uses it for the WORKSHOPS icon. Empty Item.Properties
     * give the default stack size and rarity.
     */
    public static final DeferredItem<BlockItem> ARTIFICERS_TABLE_ITEM =
            QRegistries.ITEMS.registerSimpleBlockItem(ARTIFICERS_TABLE, new Item.Properties());

    /**
     * Built through ore(), which wraps these properties in a ManaliteOreBlock that drops
     * UniformInt experience over the inclusive range 2 to 5. The two strength arguments set
     * hardness 3 and resistance 3, and requiresCorrectToolForDrops makes it drop nothing when
     * mined without the proper tool.
     */
    public static final DeferredBlock<ManaliteOreBlock> MANALITE_ORE = ore("manalite_ore",
            BlockBehaviour.Properties.of().mapColor(MapColor.STONE).requiresCorrectToolForDrops().strength(3f, 3f).lightLevel(s -> 4), 2, 5);
    /**
     * Same experience range as the stone variant but harder to break (4.5 against 3), with
     * deepslate sound and map colour.
     */
    public static final DeferredBlock<ManaliteOreBlock> DEEPSLATE_MANALITE_ORE = ore("deepslate_manalite_ore",
            BlockBehaviour.Properties.of().mapColor(MapColor.DEEPSLATE).requiresCorrectToolForDrops().strength(4.5f, 3f).lightLevel(s -> 4).sound(SoundType.DEEPSLATE), 2, 5);
    /**
     * Differs from the stone variant only in map colour, sound and a light level of 5 instead of
     * 4.
     */
    public static final DeferredBlock<ManaliteOreBlock> NETHER_MANALITE_ORE = ore("nether_manalite_ore",
            BlockBehaviour.Properties.of().mapColor(MapColor.NETHER).requiresCorrectToolForDrops().strength(3f, 3f).lightLevel(s -> 5).sound(SoundType.NETHER_ORE), 2, 5);
    /**
     * Has the widest experience range of the manalite ores, so one block yields 3, 4, 5 or 6
     * points, and resistance 9 instead of 3.
     */
    public static final DeferredBlock<ManaliteOreBlock> END_MANALITE_ORE = ore("end_manalite_ore",
            BlockBehaviour.Properties.of().mapColor(MapColor.SAND).requiresCorrectToolForDrops().strength(3.5f, 9f).lightLevel(s -> 5), 3, 6);

    /**
     * registerSimpleBlock builds a plain Block with no behaviour of its own; the light level is a
     * constant 6 whatever the state, and its item is registered in the static block.
     */
    public static final DeferredBlock<Block> MANALITE_BLOCK = QRegistries.BLOCKS.registerSimpleBlock(
            "manalite_block",
            BlockBehaviour.Properties.of().mapColor(MapColor.COLOR_LIGHT_BLUE).requiresCorrectToolForDrops().strength(5f, 6f).lightLevel(s -> 6).sound(SoundType.AMETHYST));
    /**
     * Sets no lightLevel, so unlike the manalite block it emits no light.
     */
    public static final DeferredBlock<Block> MANASTEEL_BLOCK = QRegistries.BLOCKS.registerSimpleBlock(
            "manasteel_block",
            BlockBehaviour.Properties.of().mapColor(MapColor.COLOR_CYAN).requiresCorrectToolForDrops().strength(5f, 6f).sound(SoundType.METAL));

    /**
     * Mobs can never spawn on it, it neither blocks view nor suffocates entities inside it,
     * pistons destroy it instead of pushing it, and noLootTable means breaking it drops nothing.
     * Hardness 0.3 makes it break almost at once, and this class registers no item for it.
     */
    public static final DeferredBlock<LightBridgeBlock> LIGHT_BRIDGE = QRegistries.BLOCKS.registerBlock(
            "light_bridge",
            LightBridgeBlock::new,
            BlockBehaviour.Properties.of()
                    .mapColor(MapColor.ICE)
                    .strength(0.3f)
                    .sound(SoundType.AMETHYST)
                    .noOcclusion()
                    .lightLevel(s -> 11)
                    .isValidSpawn((s, l, p, e) -> false)
                    .isViewBlocking((s, l, p) -> false)
                    .isSuffocating((s, l, p) -> false)
                    .pushReaction(PushReaction.DESTROY)
                    .noLootTable());

    /**
     * Light follows the LIT state property, 13 when true and 6 when false, so the stone is never
     * fully dark. The lambda reads LIT from every state, so WellspringStoneBlock must declare that
     * property or getValue fails when the light level is computed.
     */
    public static final DeferredBlock<WellspringStoneBlock> WELLSPRING_STONE = QRegistries.BLOCKS.registerBlock(
            "wellspring_stone",
            WellspringStoneBlock::new,
            BlockBehaviour.Properties.of()
                    .mapColor(MapColor.DEEPSLATE)
                    .requiresCorrectToolForDrops()
                    .strength(4f, 12f)
                    .sound(SoundType.DEEPSLATE)
                    .lightLevel(s -> s.getValue(WellspringStoneBlock.LIT) ? 13 : 6));
    public static final DeferredItem<BlockItem> WELLSPRING_STONE_ITEM =
            QRegistries.ITEMS.registerSimpleBlockItem(WELLSPRING_STONE, new Item.Properties());

    /**
     * noOcclusion stops the altar from hiding the faces of neighbouring blocks behind its model;
     * hardness 4 with resistance 12 makes it sturdier against explosions than against mining.
     */
    public static final DeferredBlock<AwakeningAltarBlock> AWAKENING_ALTAR = QRegistries.BLOCKS.registerBlock(
            "awakening_altar",
            AwakeningAltarBlock::new,
            BlockBehaviour.Properties.of()
                    .mapColor(MapColor.DEEPSLATE)
                    .requiresCorrectToolForDrops()
                    .strength(4f, 12f)
                    .sound(SoundType.DEEPSLATE)
                    .noOcclusion()
                    .lightLevel(s -> 5));
    public static final DeferredItem<BlockItem> AWAKENING_ALTAR_ITEM =
            QRegistries.ITEMS.registerSimpleBlockItem(AWAKENING_ALTAR, new Item.Properties());

    /**
     * Hardness -1 makes it unbreakable by players and resistance 3,600,000 keeps explosions from
     * removing it, the same pair bedrock uses. It conducts no redstone, allows no spawns, neither
     * suffocates nor blocks view, and pistons cannot move it. Its light is the light() value of
     * the current WALL property value, so each wall variant carries its own level. This class
     * registers no item for it.
     */
    public static final DeferredBlock<PocketWallBlock> POCKET_WALL = QRegistries.BLOCKS.registerBlock(
            "pocket_wall",
            PocketWallBlock::new,
            BlockBehaviour.Properties.of()
                    .mapColor(MapColor.COLOR_PURPLE)
                    .strength(-1f, 3_600_000f)
                    .sound(SoundType.AMETHYST)
                    .noOcclusion()
                    .isValidSpawn((s, l, p, e) -> false)
                    .isRedstoneConductor((s, l, p) -> false)
                    .isSuffocating((s, l, p) -> false)
                    .isViewBlocking((s, l, p) -> false)
                    .pushReaction(PushReaction.BLOCK)
                    .lightLevel(s -> s.getValue(PocketWallBlock.WALL).light()));

    /**
     * Same hardness, resistance and light as the awakening altar, differing in bone sound and
     * block class.
     */
    public static final DeferredBlock<GraveAltarBlock> GRAVE_ALTAR = QRegistries.BLOCKS.registerBlock(
            "grave_altar",
            GraveAltarBlock::new,
            BlockBehaviour.Properties.of()
                    .mapColor(MapColor.DEEPSLATE)
                    .requiresCorrectToolForDrops()
                    .strength(4f, 12f)
                    .sound(SoundType.BONE_BLOCK)
                    .noOcclusion()
                    .lightLevel(s -> 5));
    public static final DeferredItem<BlockItem> GRAVE_ALTAR_ITEM =
            QRegistries.ITEMS.registerSimpleBlockItem(GRAVE_ALTAR, new Item.Properties());

    /**
     * Light is 8 while ACTIVE is true and 0 otherwise, so an inactive keystone emits nothing.
     * Resistance 1200 lets it withstand explosions, and PushReaction.BLOCK stops pistons from
     * moving it.
     */
    public static final DeferredBlock<ContinuityKeystoneBlock> CONTINUITY_KEYSTONE = QRegistries.BLOCKS.registerBlock(
            "continuity_keystone",
            ContinuityKeystoneBlock::new,
            BlockBehaviour.Properties.of()
                    .mapColor(MapColor.COLOR_BLACK)
                    .requiresCorrectToolForDrops()
                    .strength(5f, 1200f)
                    .sound(SoundType.AMETHYST)
                    .noOcclusion()
                    .pushReaction(PushReaction.BLOCK)
                    .lightLevel(s -> s.getValue(ContinuityKeystoneBlock.ACTIVE) ? 8 : 0));
    /**
     * RARE rarity changes how the item name is coloured; the block itself is unaffected.
     */
    public static final DeferredItem<BlockItem> CONTINUITY_KEYSTONE_ITEM =
            QRegistries.ITEMS.registerSimpleBlockItem(CONTINUITY_KEYSTONE,
                    new Item.Properties().rarity(Rarity.RARE));

    /**
     * A plain Block like the manalite storage blocks, but without light and with copper sound; its
     * item is kept as the field below.
     */
    public static final DeferredBlock<Block> CLOCKBRASS_BLOCK = QRegistries.BLOCKS.registerSimpleBlock(
            "clockbrass_block",
            BlockBehaviour.Properties.of()
                    .mapColor(MapColor.GOLD)
                    .requiresCorrectToolForDrops()
                    .strength(5f, 6f)
                    .sound(SoundType.COPPER));
    public static final DeferredItem<BlockItem> CLOCKBRASS_BLOCK_ITEM =
            QRegistries.ITEMS.registerSimpleBlockItem(CLOCKBRASS_BLOCK, new Item.Properties());

    /**
     * Resistance 1200 and PushReaction.BLOCK keep explosions from destroying it and pistons from
     * moving it; its item is registered in the static block.
     */
    public static final DeferredBlock<ReinforcedAnvilBlock> REINFORCED_ANVIL = QRegistries.BLOCKS.registerBlock(
            "reinforced_anvil",
            ReinforcedAnvilBlock::new,
            BlockBehaviour.Properties.of()
                    .mapColor(MapColor.METAL)
                    .requiresCorrectToolForDrops()
                    .strength(5f, 1200f)
                    .sound(SoundType.ANVIL)
                    .pushReaction(PushReaction.BLOCK));

    /**
     * Same toughness as the reinforced anvil, plus a constant light level of 5.
     */
    public static final DeferredBlock<AetherAnvilBlock> AETHER_ANVIL = QRegistries.BLOCKS.registerBlock(
            "aether_anvil",
            AetherAnvilBlock::new,
            BlockBehaviour.Properties.of()
                    .mapColor(MapColor.COLOR_PURPLE)
                    .requiresCorrectToolForDrops()
                    .strength(5f, 1200f)
                    .sound(SoundType.ANVIL)
                    .lightLevel(s -> 5)
                    .pushReaction(PushReaction.BLOCK));

    /**
     * Light rises by 2 for each step of the LEVEL property from a base of 3, so a LEVEL of 2 gives
     * 3 + 2 * 2 = 7.
     */
    public static final DeferredBlock<ManaCondenserBlock> MANA_CONDENSER = QRegistries.BLOCKS.registerBlock(
            "mana_condenser",
            ManaCondenserBlock::new,
            BlockBehaviour.Properties.of()
                    .mapColor(MapColor.COLOR_CYAN)
                    .requiresCorrectToolForDrops()
                    .strength(3.5f, 6f)
                    .sound(SoundType.METAL)
                    .noOcclusion()
                    .lightLevel(s -> 3 + 2 * s.getValue(ManaCondenserBlock.LEVEL)));

    /**
     * Uses the plain DropExperienceBlock instead of the ore helper, dropping 3 to 7 experience
     * inclusive; hardness 6 makes it the hardest ore in this class.
     */
    public static final DeferredBlock<DropExperienceBlock> ASTRALITE_ORE = QRegistries.BLOCKS.registerBlock(
            "astralite_ore",
            p -> new DropExperienceBlock(UniformInt.of(3, 7), p),
            BlockBehaviour.Properties.of()
                    .mapColor(MapColor.COLOR_PURPLE)
                    .requiresCorrectToolForDrops()
                    .strength(6f, 9f)
                    .lightLevel(s -> 5)
                    .sound(SoundType.ANCIENT_DEBRIS));
    /**
     * Hardness 7 and resistance 12 make it tougher than the manalite and manasteel storage blocks,
     * and it glows at a constant 9.
     */
    public static final DeferredBlock<Block> ASTRALITE_BLOCK = QRegistries.BLOCKS.registerSimpleBlock(
            "astralite_block",
            BlockBehaviour.Properties.of()
                    .mapColor(MapColor.COLOR_PURPLE)
                    .requiresCorrectToolForDrops()
                    .strength(7f, 12f)
                    .lightLevel(s -> 9)
                    .sound(SoundType.NETHERITE_BLOCK));

    /**
     * Glows at 15, the highest light level, and has no requiresCorrectToolForDrops, so its drop
     * does not depend on the tool used.
     */
    public static final DeferredBlock<Block> ASTRAL_LAMP = QRegistries.BLOCKS.registerSimpleBlock(
            "astral_lamp",
            BlockBehaviour.Properties.of()
                    .mapColor(MapColor.COLOR_LIGHT_BLUE)
                    .strength(1.5f)
                    .lightLevel(s -> 15)
                    .sound(SoundType.AMETHYST));

    /**
     * Hardness 8 with resistance 1200 matches the gate core and key vault, so the gate structure
     * survives explosions.
     */
    public static final DeferredBlock<Block> ASTRAL_GATE_FRAME = QRegistries.BLOCKS.registerSimpleBlock(
            "astral_gate_frame",
            BlockBehaviour.Properties.of()
                    .mapColor(MapColor.COLOR_PURPLE)
                    .requiresCorrectToolForDrops()
                    .strength(8f, 1200f)
                    .lightLevel(s -> 6)
                    .sound(SoundType.NETHERITE_BLOCK));
    /**
     * Light is 12 while ACTIVE is true and 5 otherwise, so an idle core still glows faintly.
     */
    public static final DeferredBlock<GateCoreBlock> GATE_CORE = QRegistries.BLOCKS.registerBlock(
            "gate_core",
            GateCoreBlock::new,
            BlockBehaviour.Properties.of()
                    .mapColor(MapColor.COLOR_PURPLE)
                    .requiresCorrectToolForDrops()
                    .strength(8f, 1200f)
                    .sound(SoundType.NETHERITE_BLOCK)
                    .lightLevel(s -> s.getValue(GateCoreBlock.ACTIVE) ? 12 : 5));
    /**
     * Unlike the other gate blocks it needs no particular tool for drops and is far easier to
     * break (3 against 8).
     */
    public static final DeferredBlock<GateSelectorBlock> GATE_SELECTOR = QRegistries.BLOCKS.registerBlock(
            "gate_selector",
            GateSelectorBlock::new,
            BlockBehaviour.Properties.of()
                    .mapColor(MapColor.COLOR_PURPLE)
                    .strength(3.0f, 6.0f)
                    .sound(SoundType.METAL)
                    .lightLevel(s -> 4));
    /**
     * Shares the gate frame's hardness, resistance, light and sound, but uses its own block class.
     */
    public static final DeferredBlock<KeyVaultBlock> KEY_VAULT = QRegistries.BLOCKS.registerBlock(
            "key_vault",
            KeyVaultBlock::new,
            BlockBehaviour.Properties.of()
                    .mapColor(MapColor.COLOR_PURPLE)
                    .requiresCorrectToolForDrops()
                    .strength(8f, 1200f)
                    .lightLevel(s -> 6)
                    .sound(SoundType.NETHERITE_BLOCK));

    /**
     * Same properties as the artificer's table, including noOcclusion for a model that does not
     * fill the whole block.
     */
    public static final DeferredBlock<ScriptoriumBlock> SCRIPTORIUM = QRegistries.BLOCKS.registerBlock(
            "scriptorium",
            ScriptoriumBlock::new,
            BlockBehaviour.Properties.of()
                    .mapColor(MapColor.WOOD)
                    .strength(2.5f)
                    .sound(SoundType.WOOD)
                    .noOcclusion());
    /**
     * Leaves out noOcclusion, so unlike the scriptorium it hides the faces of neighbouring blocks.
     */
    public static final DeferredBlock<LibraryBlock> LIBRARY = QRegistries.BLOCKS.registerBlock(
            "library",
            LibraryBlock::new,
            BlockBehaviour.Properties.of()
                    .mapColor(MapColor.COLOR_PURPLE)
                    .strength(2.5f)
                    .sound(SoundType.WOOD));

    static {
        // ===== items =====

        QRegistries.ITEMS.registerSimpleBlockItem(SCRIPTORIUM, new Item.Properties());
        // These calls depend on the static initializer running after every field initializer above
        // it, which Java guarantees by textual order; moved above the fields, they would receive
        // null holders. The returned item holders are not stored, so no field of this class refers
        // to these items.
        QRegistries.ITEMS.registerSimpleBlockItem(LIBRARY, new Item.Properties());
        QRegistries.ITEMS.registerSimpleBlockItem(KEY_VAULT, new Item.Properties());
        QRegistries.ITEMS.registerSimpleBlockItem(ASTRAL_GATE_FRAME, new Item.Properties());
        // Like the continuity keystone item, the gate core item is marked RARE while the other
        // gate blocks use default rarity.
        QRegistries.ITEMS.registerSimpleBlockItem(GATE_CORE, new Item.Properties().rarity(Rarity.RARE));
        QRegistries.ITEMS.registerSimpleBlockItem(GATE_SELECTOR, new Item.Properties());
        QRegistries.ITEMS.registerSimpleBlockItem(ASTRALITE_ORE, new Item.Properties());
        QRegistries.ITEMS.registerSimpleBlockItem(ASTRALITE_BLOCK, new Item.Properties());
        QRegistries.ITEMS.registerSimpleBlockItem(ASTRAL_LAMP, new Item.Properties());
        QRegistries.ITEMS.registerSimpleBlockItem(MANA_CONDENSER, new Item.Properties());
        QRegistries.ITEMS.registerSimpleBlockItem(REINFORCED_ANVIL, new Item.Properties());
        QRegistries.ITEMS.registerSimpleBlockItem(AETHER_ANVIL, new Item.Properties());

        // Registers one plain BlockItem per manalite ore variant, in the list's order.
        for (var b : List.of(MANALITE_ORE, DEEPSLATE_MANALITE_ORE, NETHER_MANALITE_ORE, END_MANALITE_ORE)) {
            QRegistries.ITEMS.registerSimpleBlockItem(b, new Item.Properties());
        }
        QRegistries.ITEMS.registerSimpleBlockItem(MANALITE_BLOCK, new Item.Properties());
        QRegistries.ITEMS.registerSimpleBlockItem(MANASTEEL_BLOCK, new Item.Properties());
    }

    /**
     * The factory lambda captures minXp and maxXp and builds the ManaliteOreBlock only when the
     * registry invokes it, with the Properties it is handed, so each call gets its own experience
     * range.
     */
    private static DeferredBlock<ManaliteOreBlock> ore(String id, BlockBehaviour.Properties props, int minXp, int maxXp) {
        return QRegistries.BLOCKS.registerBlock(id, p -> new ManaliteOreBlock(UniformInt.of(minXp, maxXp), p), props);
    }

    /**
     * Private so that no instance is made; every member is static.
     */
    private QBlocks() {
    }

    /**
     * Calling this forces QBlocks to initialize, which runs every field initializer and then the
     * static block; the body itself does nothing.
     */
    static void init() {
    }
}

/*
 * Registers the block entity types, each tied to the blocks that may host it. The suppliers run
 * only when the registry is filled, so the QBlocks and QCozy block holders they call get on must
 * already be registered by then. init exists only to load the class so these fields register.
 */
package dev.zendera.quintessence.registry;

import dev.zendera.quintessence.magic.cozy.IncenseBurnerBlockEntity;
import dev.zendera.quintessence.magic.cozy.ManaClockBlockEntity;
import dev.zendera.quintessence.magic.cozy.OrbChandelierBlockEntity;
import dev.zendera.quintessence.magic.cozy.OrbLampBlockEntity;
import dev.zendera.quintessence.magic.gate.KeyVaultBlockEntity;
import dev.zendera.quintessence.magic.pocket.PocketWindowBlockEntity;
import dev.zendera.quintessence.magic.scribe.LibraryBlockEntity;

import java.util.function.Supplier;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntityType;

public final class QBlockEntities {
	/**
	 * build(null) passes no data-fixer type, and KeyVaultBlockEntity::new is the factory used to
	 * create instances of this type.
	 */
	public static final Supplier<BlockEntityType<KeyVaultBlockEntity>> KEY_VAULT = QRegistries.BLOCK_ENTITIES.register(
			"key_vault",
			() -> BlockEntityType.Builder.of(KeyVaultBlockEntity::new, QBlocks.KEY_VAULT.get()).build(null));

	public static final Supplier<BlockEntityType<LibraryBlockEntity>> LIBRARY = QRegistries.BLOCK_ENTITIES.register(
			"library",
			() -> BlockEntityType.Builder.of(LibraryBlockEntity::new, QBlocks.LIBRARY.get()).build(null));

	/**
	 * Collects every QCozy block whose key ends with orb_lamp, so all variants sharing that suffix
	 * share one type. The filter runs only when this supplier does, so it sees just the blocks
	 * present in QCozy.BLOCKS at that point.
	 */
	public static final Supplier<BlockEntityType<OrbLampBlockEntity>> ORB_LAMP = QRegistries.BLOCK_ENTITIES.register(
			"orb_lamp",
			() -> BlockEntityType.Builder.of(OrbLampBlockEntity::new, QCozy.BLOCKS.entrySet().stream()
					.filter(e -> e.getKey().endsWith("orb_lamp"))
					.map(e -> e.getValue().get()).toArray(Block[]::new)).build(null));

	/**
	 * Same suffix match as the orb lamp, here on orb_chandelier.
	 */
	public static final Supplier<BlockEntityType<OrbChandelierBlockEntity>> CHANDELIER = QRegistries.BLOCK_ENTITIES.register(
			"orb_chandelier",
			() -> BlockEntityType.Builder.of(OrbChandelierBlockEntity::new, QCozy.BLOCKS.entrySet().stream()
					.filter(e -> e.getKey().endsWith("orb_chandelier"))
					.map(e -> e.getValue().get()).toArray(Block[]::new)).build(null));

	/**
	 * Looked up by exact key, so an entry must exist under that name for this type to be built.
	 */
	public static final Supplier<BlockEntityType<ManaClockBlockEntity>> MANA_CLOCK = QRegistries.BLOCK_ENTITIES.register(
			"mana_clock",
			() -> BlockEntityType.Builder.of(ManaClockBlockEntity::new, QCozy.BLOCKS.get("mana_clock").get()).build(null));

	public static final Supplier<BlockEntityType<IncenseBurnerBlockEntity>> INCENSE_BURNER = QRegistries.BLOCK_ENTITIES.register(
			"incense_burner",
			() -> BlockEntityType.Builder.of(IncenseBurnerBlockEntity::new, QCozy.BLOCKS.get("incense_burner").get()).build(null));

	public static final Supplier<BlockEntityType<PocketWindowBlockEntity>> POCKET_WINDOW = QRegistries.BLOCK_ENTITIES.register(
			"pocket_window",
			() -> BlockEntityType.Builder.of(PocketWindowBlockEntity::new, QCozy.BLOCKS.get("pocket_window").get()).build(null));

	private QBlockEntities() {}

	/** Loads the class so its entries are registered. */
	static void init() {}
}

// Stand-in for Minecraft's ChestBlockEntity: plain, written from this mod's calls.
package net.minecraft.world.level.block.entity;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.nbt.Tag;
import net.minecraft.world.SimpleContainer;
import net.minecraft.network.chat.Component;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.RandomizableContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ChestMenu;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.storage.loot.LootParams;
import net.minecraft.world.level.storage.loot.LootTable;
import net.minecraft.world.level.storage.loot.parameters.LootContextParamSets;
import net.minecraft.world.level.storage.loot.parameters.LootContextParams;
import net.minecraft.world.phys.Vec3;

/** A 27-slot chest; a loot table set on it is rolled into it the first time its contents are read. */
public class ChestBlockEntity extends BlockEntity implements RandomizableContainer, MenuProvider {
    private final SimpleContainer items = new SimpleContainer(27);
    private ResourceKey<LootTable> lootTable;
    private long lootTableSeed;

    public ChestBlockEntity(BlockPos pos, BlockState state) {
        super(BlockEntityType.CHEST, pos, state);
    }

    @Override
    public Component getDisplayName() {
        return Component.translatable("container.chest");
    }

    @Override
    public AbstractContainerMenu createMenu(int id, Inventory inventory, Player player) {
        unpackLootTable();
        return new ChestMenu(MenuType.GENERIC_9x3, id, inventory, this, 3);
    }

    @Override
    public ResourceKey<LootTable> getLootTable() {
        return lootTable;
    }

    @Override
    public void setLootTable(ResourceKey<LootTable> table) {
        lootTable = table;
    }

    @Override
    public void setLootTableSeed(long seed) {
        lootTableSeed = seed;
    }

    /** Rolls the loot table (once) into random free slots. */
    private void unpackLootTable() {
        if (lootTable == null || !(level instanceof ServerLevel server)) return;
        LootTable table = server.getServer().reloadableRegistries().getLootTable(lootTable);
        long seed = lootTableSeed;
        lootTable = null;
        LootParams params = new LootParams.Builder(server)
                .withParameter(LootContextParams.ORIGIN, Vec3.atCenterOf(worldPosition))
                .create(LootContextParamSets.CHEST);
        // A seed of 0 rolls the items unseeded, yet slots are still picked with
        // RandomSource.create(0), so placement is fixed; Minecraft draws both from the loot
        // context's random.
        List<ItemStack> loot = seed == 0L ? table.getRandomItems(params) : table.getRandomItems(params, seed);
        RandomSource random = RandomSource.create(seed);
        List<Integer> free = new ArrayList<>();
        for (int i = 0; i < items.getContainerSize(); i++) if (items.getItem(i).isEmpty()) free.add(i);
        // Each stack goes whole into one random free slot, and stacks past the last free slot are
        // dropped; Minecraft splits stacks across the free slots.
        for (ItemStack stack : loot) {
            if (free.isEmpty()) break;
            items.setItem(free.remove(random.nextInt(free.size())), stack);
        }
        setChanged();
    }

    @Override
    public int getContainerSize() {
        return items.getContainerSize();
    }

    @Override
    public boolean isEmpty() {
        unpackLootTable();
        return items.isEmpty();
    }

    @Override
    public ItemStack getItem(int slot) {
        unpackLootTable();
        return items.getItem(slot);
    }

    @Override
    public ItemStack removeItem(int slot, int amount) {
        unpackLootTable();
        ItemStack out = items.removeItem(slot, amount);
        setChanged();
        return out;
    }

    @Override
    public ItemStack removeItemNoUpdate(int slot) {
        unpackLootTable();
        return items.removeItemNoUpdate(slot);
    }

    @Override
    public void setItem(int slot, ItemStack stack) {
        unpackLootTable();
        items.setItem(slot, stack);
        setChanged();
    }

    @Override
    public boolean stillValid(Player player) {
        // Only checks removal here; Minecraft also requires the player to be close and the block
        // entity still in place.
        return !isRemoved();
    }

    @Override
    public void clearContent() {
        items.clearContent();
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        clearContent();
        if (tag.contains("LootTable")) {
            lootTable = ResourceKey.create(Registries.LOOT_TABLE, ResourceLocation.parse(tag.getString("LootTable")));
            lootTableSeed = tag.getLong("LootTableSeed");
        } else {
            items.fromTag(tag.getList("Items", Tag.TAG_COMPOUND), registries);
        }
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        if (lootTable != null) {
            tag.putString("LootTable", lootTable.location().toString());
            if (lootTableSeed != 0L) tag.putLong("LootTableSeed", lootTableSeed);
        } else {
            tag.put("Items", items.createTag(registries));
        }
    }
}

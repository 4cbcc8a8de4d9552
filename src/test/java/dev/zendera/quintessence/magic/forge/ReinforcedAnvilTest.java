/*
 * Four tests cover the reinforced anvil, its menu, an aether anvil upgrade and a paxel. Each works
 * at its own x offset from the shared base. The hammer test crushes an item lying on the anvil,
 * then ore held in the off hand, then finds a diamond not crushable. The menu test refines a lone
 * item for free. The upgrade test forges a sword and checks its attack bonus applies only from the
 * main hand. The paxel test shows stone passes while a lit campfire is put out. All player names
 * start with "Zc" for the cleanup extension.
 */
package dev.zendera.quintessence.magic.forge;

import static org.junit.jupiter.api.Assertions.*;
import static dev.zendera.quintessence.core.CoreSupport.hit;

import dev.zendera.quintessence.Host;
import dev.zendera.quintessence.core.Quintessence;
import dev.zendera.quintessence.magic.MagicSupport;
import dev.zendera.quintessence.registry.QBlocks;
import dev.zendera.quintessence.registry.QDataComponents;
import dev.zendera.quintessence.registry.QItems;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.CampfireBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.phys.AABB;
import org.junit.jupiter.api.Test;

/** The forge's other stations: the hammer crushes on the reinforced anvil, its menu refines for free, upgrades give their bonus, a paxel douses a campfire. */
class ReinforcedAnvilTest {
    /**
     * Each test adds 0, 10, 20 or 30 to X, so their blocks and dropped items do not meet.
     */
    private static final int X = 151_000, Z = 45_000;

    @Test
    void hammerCrushesWhatLiesOnTheAnvilOrIsHeld() {
        var p = Host.player("ZcHammer");
        var level = p.serverLevel();
        BlockPos pos = new BlockPos(X, 64, Z);
        p.teleportTo(X + 1.5, 64, Z + 0.5);
        level.setBlock(pos, QBlocks.REINFORCED_ANVIL.get().defaultBlockState(), 3);
        var hammer = new ItemStack(QItems.MANASTEEL_HAMMER.get());
        p.setItemInHand(InteractionHand.MAIN_HAND, hammer);
        // The item entity sits at y 65.1, just on top of the anvil at y 64, so it counts as lying
        // on the anvil.
        var lying = new ItemEntity(level, X + 0.5, 65.1, Z + 0.5, new ItemStack(Blocks.OBSIDIAN, 3));
        level.addFreshEntity(lying);
        // One strike crushes one of the three obsidian, leaves two, and costs the hammer one point
        // of durability.
        assertTrue(level.getBlockState(pos).useItemOn(hammer, level, p, InteractionHand.MAIN_HAND, hit(pos)).consumesAction());
        assertEquals(2, lying.getItem().getCount());
        assertEquals(1, hammer.getDamageValue());
        // The search box is the block above the anvil grown by one in every direction, which takes
        // in the drops.
        var box = new AABB(pos.above()).inflate(1);
        // One obsidian gives two obsidian powder here.
        assertEquals(2, level.getEntitiesOfClass(ItemEntity.class, box, e -> e.getItem().is(QItems.OBSIDIAN_POWDER.get()))
                .stream().mapToInt(e -> e.getItem().getCount()).sum());
        // The lying stack is removed so the next strike finds nothing on top and turns to the off
        // hand.
        lying.discard();
        // nothing on top: the other hand's ore is crushed, with its bonus
        p.setItemInHand(InteractionHand.OFF_HAND, new ItemStack(QBlocks.MANALITE_ORE.get(), 2));
        assertTrue(level.getBlockState(pos).useItemOn(hammer, level, p, InteractionHand.MAIN_HAND, hit(pos)).consumesAction());
        // One of the two ores is used, and it yields 2 or 3 shards, the third being the bonus.
        assertEquals(1, p.getOffhandItem().getCount());
        int shards = level.getEntitiesOfClass(ItemEntity.class, box, e -> e.getItem().is(QItems.MANALITE_SHARD.get()))
                .stream().mapToInt(e -> e.getItem().getCount()).sum();
        assertTrue(shards >= 2 && shards <= 3, "shards " + shards);
        // nothing crushable: plain anvil use
        p.setItemInHand(InteractionHand.OFF_HAND, new ItemStack(Items.DIAMOND));
        // A diamond is not crushable, so the strike falls through to plain anvil use and does not
        // consume the action.
        assertFalse(level.getBlockState(pos).useItemOn(hammer, level, p, InteractionHand.MAIN_HAND, hit(pos)).consumesAction());
        // Every item entity in the box is removed so nothing is left for other tests.
        level.getEntitiesOfClass(ItemEntity.class, box, e -> true).forEach(ItemEntity::discard);
        p.getInventory().clearContent();
    }

    @Test
    void anvilMenuRefinesALoneItemAtNoCost() {
        var p = Host.player("ZcAnvilMenu");
        var level = p.serverLevel();
        BlockPos pos = new BlockPos(X + 10, 64, Z);
        p.teleportTo(X + 11.5, 64, Z + 0.5);
        level.setBlock(pos, QBlocks.REINFORCED_ANVIL.get().defaultBlockState(), 3);
        level.getBlockState(pos).useWithoutItem(level, p, hit(pos));
        var menu = assertInstanceOf(ReinforcedAnvilMenu.class, p.containerMenu);
        // Levels are set to 0 so the take below shows that refining costs nothing.
        p.experienceLevel = 0;
        // A lone item in slot 0 with slot 1 empty shows the refined product in output slot 2.
        menu.getSlot(0).set(new ItemStack(Blocks.OBSIDIAN, 2));
        var out = menu.getSlot(2);
        assertTrue(out.getItem().is(QItems.OBSIDIAN_POWDER.get()));
        assertEquals(0, menu.getCost());
        assertTrue(out.mayPickup(p));
        // Taking the whole output removes one obsidian, leaving one of the two.
        out.onTake(p, out.remove(out.getItem().getCount()));
        assertEquals(1, menu.getSlot(0).getItem().getCount());
        // with something in the other slot it is an ordinary combine again
        menu.getSlot(1).set(new ItemStack(Items.DIAMOND));
        // With slot 1 filled, the output is no longer obsidian powder.
        assertFalse(menu.getSlot(2).getItem().is(QItems.OBSIDIAN_POWDER.get()));
        p.closeContainer();
    }

    @Test
    void forgedUpgradeAddsItsBonusInTheMainHandOnly() {
        var p = Host.player("ZcUpgrade");
        var level = p.serverLevel();
        BlockPos pos = new BlockPos(X + 20, 64, Z);
        p.teleportTo(X + 21.5, 64, Z + 0.5);
        level.setBlock(pos, QBlocks.AETHER_ANVIL.get().defaultBlockState(), 3);
        level.getBlockState(pos).useWithoutItem(level, p, hit(pos));
        var menu = assertInstanceOf(AetherAnvilMenu.class, p.containerMenu);
        menu.getSlot(AetherAnvilMenu.LEFT).set(new ItemStack(Items.IRON_SWORD));
        menu.getSlot(AetherAnvilMenu.RIGHT).set(new ItemStack(Items.DIAMOND));
        menu.getSlot(AetherAnvilMenu.CATALYST).set(new ItemStack(QItems.OBSIDIAN_POWDER.get()));
        // An iron sword, a diamond and obsidian powder as catalyst put the menu in UPGRADE mode.
        assertEquals(AetherAnvilMenu.Mode.UPGRADE, menu.mode());
        // 30 levels are given so the cost is covered; the cost itself is not checked.
        p.experienceLevel = 30;
        var slot = menu.getSlot(AetherAnvilMenu.OUTPUT);
        var sword = slot.remove(1);
        slot.onTake(p, sword);
        p.closeContainer();
        // The taken sword carries exactly one upgrade.
        assertEquals(1, Upgrades.of(sword).total());
        var id = Quintessence.id("upgrade/quintessence/attack_damage");
        var attack = p.getAttribute(Attributes.ATTACK_DAMAGE);
        p.setItemInHand(InteractionHand.OFF_HAND, sword);
        // One tick after each hand change lets the held items be checked again before the
        // attribute is read.
        Host.tick(1);
        assertNull(attack.getModifier(id), "an upgraded weapon counted from the off hand");
        p.setItemInHand(InteractionHand.OFF_HAND, ItemStack.EMPTY);
        p.setItemInHand(InteractionHand.MAIN_HAND, sword);
        Host.tick(1);
        assertNotNull(attack.getModifier(id), "no upgrade bonus in the main hand");
        // The bonus in the main hand is a modifier of exactly 0.5 attack damage under the upgrade
        // id.
        assertEquals(0.5, attack.getModifier(id).amount(), 1e-9);
        p.getInventory().clearContent();
    }

    @Test
    void paxelDousesALitCampfire() {
        var p = Host.player("ZcPaxel");
        var level = p.serverLevel();
        BlockPos pos = new BlockPos(X + 30, 64, Z);
        var paxel = new ItemStack(QItems.PAXELS.get("iron").get());
        p.setItemInHand(InteractionHand.MAIN_HAND, paxel);
        level.setBlock(pos, Blocks.STONE.defaultBlockState(), 3);
        // On plain stone the paxel returns PASS and does nothing.
        assertEquals(InteractionResult.PASS, paxel.useOn(new UseOnContext(p, InteractionHand.MAIN_HAND, hit(pos))));
        // The campfire block is built directly rather than taken from a registry, and its default
        // state is lit.
        var campfire = new CampfireBlock(true, 1, BlockBehaviour.Properties.of());
        level.setBlock(pos, campfire.defaultBlockState(), 3);
        assertTrue(paxel.useOn(new UseOnContext(p, InteractionHand.MAIN_HAND, hit(pos))).consumesAction());
        // The paxel use must put the campfire out.
        assertFalse(level.getBlockState(pos).getValue(CampfireBlock.LIT));
        // The position is cleared to air so the block does not stay in the level.
        level.setBlock(pos, Blocks.AIR.defaultBlockState(), 3);
        p.getInventory().clearContent();
    }

    @org.junit.jupiter.api.extension.RegisterExtension
    static final dev.zendera.quintessence.magic.ClassCleanup VISIT = new dev.zendera.quintessence.magic.ClassCleanup("Zc");
}

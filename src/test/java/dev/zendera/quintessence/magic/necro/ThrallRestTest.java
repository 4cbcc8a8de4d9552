/*
 * Checks two things a thrall does, on a running server reached through Host. In a player's pocket,
 * clicking the grave altar puts the nearest thrall to sleep or wakes the sleepers. Near a player,
 * a thrall raises merchant prices and turns wild iron golems on that player. Each test builds its
 * scene at column X, drives it through block clicks, menu opening or server ticks, then discards
 * the entities it spawned. Config values that a test lowers are put back in finally blocks, so
 * later tests see the configured values.
 */
package dev.zendera.quintessence.magic.necro;

import static dev.zendera.quintessence.magic.ThrallAndCastSupport.thrall;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.zendera.quintessence.Host;
import dev.zendera.quintessence.core.CoreSupport;
import dev.zendera.quintessence.core.QConfig;
import dev.zendera.quintessence.magic.MagicSupport;
import dev.zendera.quintessence.magic.pocket.Pocket;
import dev.zendera.quintessence.magic.pocket.Pockets;
import dev.zendera.quintessence.registry.QAttachments;
import dev.zendera.quintessence.registry.QBlocks;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.animal.IronGolem;
import net.minecraft.world.inventory.MerchantMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.trading.ItemCost;
import net.minecraft.world.item.trading.MerchantOffer;
import net.minecraft.world.item.trading.MerchantOffers;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.Test;

/** Thralls laid to sleep at a pocket's grave altar and woken again; the dread they spread among villagers. */
class ThrallRestTest {
    /**
     * Column on the x axis for these scenes, different from the columns the path tests use, so
     * their blocks and entities never share ground.
     */
    private static final int X = 124_000;

    /**
     * Simulates one empty-handed click on the altar: useWithoutItem on the placed state reaches
     * the altar block's handler with a hit aimed at that position. The first test depends on the
     * order of these clicks, because each click either lays a thrall down or wakes the sleepers.
     */
    private static void touch(ServerPlayer p, ServerLevel level, BlockPos altar) {
        level.getBlockState(altar).useWithoutItem(level, p, CoreSupport.hit(altar));
    }

    /**
     * Walks one altar through lay down, wake, lay down again, and a refusal at the sleep cap, then
     * shows that laying to rest is refused outside a pocket.
     */
    @Test
    void aPocketAltarLaysTheNearestThrallToSleepAndWakesTheSleepersAgain() {
        ServerPlayer p = Host.player("CvSleeper");
        // The pocket dimension is created on the test server before Pockets.ensure and
        // Pockets.level are asked for the player's pocket and its level.
        Host.server().createLevel(ResourceKey.create(Registries.DIMENSION, Pockets.DIMENSION));
        Pocket pocket = Pockets.ensure(Host.server(), p.getUUID()).orElseThrow();
        ServerLevel level = Pockets.level(Host.server());
        Vec3 pad = Pockets.pad(pocket);
        p.teleportTo(level, pad.x, pad.y, pad.z, 0F, 0F);
        // The altar stands two blocks east of the pad, and the thrall is spawned one block south
        // of it, so the first click finds it as the nearest thrall.
        BlockPos altar = BlockPos.containing(pad).offset(2, 0, 0);
        // Flag 3 is the usual Minecraft pair of block update plus client notification.
        level.setBlock(altar, QBlocks.GRAVE_ALTAR.get().defaultBlockState(), 3);
        thrall(p, Vec3.atBottomCenterOf(altar.offset(0, 0, 1)));
        assertEquals(1, Thralls.of(p).size());

        // The message count taken here lets CoreSupport.keys read back only the chat keys these
        // clicks produce, one per click.
        int from = p.receivedMessages().size();
        touch(p, level, altar);
        assertTrue(Thralls.of(p).isEmpty());
        // As the thrall list empties, the sleeping attachment gains one entry, so a thrall that is
        // laid down moves from one list to the other.
        assertEquals(1, p.getData(QAttachments.SLEEPING).list().size());
        touch(p, level, altar); // no thrall near: the sleepers rise
        assertEquals(1, Thralls.of(p).size());
        // The woken thrall comes back as a zombie, and the sleeping list is emptied in the same
        // click.
        assertEquals(EntityType.ZOMBIE, Thralls.of(p).get(0).getType());
        assertTrue(p.getData(QAttachments.SLEEPING).list().isEmpty());
        touch(p, level, altar); // laid down again, then the cap refuses a second sleeper
        // The configured cap is saved first so that finally can restore it. With the cap at 1 and
        // one thrall already asleep, the second thrall at the altar's north side must be refused.
        int cap = QConfig.get(QConfig.SLEEP_CAP);
        QConfig.SLEEP_CAP.set(1);
        try {
            thrall(p, Vec3.atBottomCenterOf(altar.offset(0, 0, -1)));
            touch(p, level, altar);
        } finally {
            QConfig.SLEEP_CAP.set(cap);
        }
        assertEquals(List.of("quintessence.grave.sleep.ok", "quintessence.grave.sleep.woke",
                "quintessence.grave.sleep.ok", "quintessence.grave.sleep.full"), CoreSupport.keys(p, from));
        // outside a pocket no thrall is laid down
        p.teleportTo(Host.server().overworld(), X + 0.5, 64, 0.5, 0F, 0F);
        // layToRest is called directly in the overworld at the player's new block, and returns
        // NOT_POCKET.
        assertEquals(GraveRites.SleepResult.NOT_POCKET, GraveRites.layToRest(p, new BlockPos(X, 64, 0)));
        // Also removes the thrall that the cap refused, which is still awake.
        Thralls.of(p).forEach(m -> m.discard());
    }

    /**
     * With the same two offers, prices stay put when no thrall is near. With one thrall two blocks
     * away, the prices rise and a wild golem targets the player, while a player-built golem does
     * not.
     */
    @Test
    void aThrallAtHandRaisesMerchantPricesAndTurnsWildGolems() {
        ServerPlayer p = Host.player("CvDread");
        ServerLevel level = p.serverLevel();
        MagicSupport.floor(level, X, 64, 100, 6);
        p.teleportTo(X + 0.5, 64, 100.5);
        // The supplier hands the menu this same MerchantOffers object, so the test reads back the
        // special price differences written while the menu opens.
        MerchantOffers offers = new MerchantOffers();
        offers.add(new MerchantOffer(new ItemCost(Items.EMERALD, 4), new ItemStack(Items.BONE), 12, 1, 0.05F));
        offers.add(new MerchantOffer(new ItemCost(Items.EMERALD, 10), new ItemStack(Items.BOOK), 12, 1, 0.05F));
        SimpleMenuProvider trade = new SimpleMenuProvider((id, inv, pl) -> new MerchantMenu(id, inv, () -> offers),
                Component.empty());
        // without a thrall the prices hold
        p.openMenu(trade);
        p.closeContainer();
        // Baseline: without a thrall, opening and closing leaves the difference at 0.
        assertEquals(0, offers.get(0).getSpecialPriceDiff());

        // Both golems stand six blocks east at the same spot. They differ only by the
        // player-created flag, so that flag is the one thing deciding who turns hostile.
        IronGolem wild = new IronGolem(EntityType.IRON_GOLEM, level);
        IronGolem built = new IronGolem(EntityType.IRON_GOLEM, level);
        built.setPlayerCreated(true);
        for (IronGolem g : List.of(wild, built)) {
            g.moveTo(X + 6.5, 64, 100.5, 0, 0);
            level.addFreshEntity(g);
        }
        // The thrall is placed two blocks east, between the player and the golems, before the menu
        // is reopened.
        thrall(p, new Vec3(X + 2.5, 64, 100.5));
        p.openMenu(trade);
        assertEquals(1, offers.get(0).getSpecialPriceDiff()); // a quarter of 4, at least one
        assertEquals(3, offers.get(1).getSpecialPriceDiff()); // a quarter of 10, rounded up
        p.closeContainer();
        // Forty ticks, two seconds of server time, let the golems choose targets before they are
        // checked.
        Host.tick(40);
        assertSame(p, wild.getTarget());
        assertNull(built.getTarget());
        Thralls.of(p).forEach(m -> m.discard());
        wild.discard();
        built.discard();
    }

    /**
     * Opening, closing and opening again must leave the 4-emerald offer one higher, not two, so
     * the surcharge never stacks. Closing must bring it back to 0.
     */
    @Test
    void reopeningATradeRaisesThePriceOnceAndClosingTakesItBack() {
        ServerPlayer p = Host.player("CvDreadAgain");
        MagicSupport.floor(p.serverLevel(), X, 64, 200, 6);
        p.teleportTo(X + 0.5, 64, 200.5);
        MerchantOffers offers = new MerchantOffers();
        offers.add(new MerchantOffer(new ItemCost(Items.EMERALD, 4), new ItemStack(Items.BONE), 12, 1, 0.05F));
        SimpleMenuProvider trade = new SimpleMenuProvider((id, inv, pl) -> new MerchantMenu(id, inv, () -> offers),
                Component.empty());
        thrall(p, new Vec3(X + 2.5, 64, 200.5));
        p.openMenu(trade);
        p.closeContainer();
        p.openMenu(trade);
        assertEquals(1, offers.get(0).getSpecialPriceDiff());
        p.closeContainer();
        assertEquals(0, offers.get(0).getSpecialPriceDiff());
        Thralls.of(p).forEach(m -> m.discard());
    }
}

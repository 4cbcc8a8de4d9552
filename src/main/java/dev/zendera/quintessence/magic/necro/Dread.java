package dev.zendera.quintessence.magic.necro;

import dev.zendera.quintessence.core.Perf;
import dev.zendera.quintessence.core.QConfig;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.animal.IronGolem;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.MerchantMenu;
import net.minecraft.world.item.trading.MerchantOffer;
import net.minecraft.world.item.trading.MerchantOffers;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.entity.player.PlayerContainerEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * Thralls sour villagers.
 *
 * <p>Trading with a villager while one of the necromancer's thralls is near costs 25% more, and
 * nearby wild iron golems turn on the necromancer. Neither rule punishes who the necromancer is;
 * only that they brought guests.
 */
public final class Dread {

  /** Prices rise by this fraction while a thrall is near. */
  public static final double PRICE = 0.25;

  /** How close a thrall must be for prices to rise. */
  public static final double NEAR = 24;

  /** How close a thrall must be for golems to take notice, and how far golems are gathered from. */
  private static final double GOLEM_RANGE = 14.0;

  /** Offers raised here: the amount added and the special price diff it left behind. */
  private static final Map<MerchantOffer, int[]> RAISED = new WeakHashMap<>();

  private Dread() {
  }

  /** True when one of the necromancer's own thralls watches close enough for dread to bite. */
  public static boolean attended(ServerPlayer p, double range) {
    for (Mob m : Thralls.of(p)) {
      // Thralls in another dimension never count. Comparing squared distances avoids a square
      // root, so range 24 means 576.
      if (m.level() == p.level() && m.distanceToSqr(p) <= range * range) {
        return true;
      }
    }
    return false;
  }

  /**
   * A trade the villager still offered, now costing a quarter more. Always at least one more, so
   * a single emerald is not free to pass under the extortion.
   */
  public static int dearer(int count) {
    // At least one is always added: 1 becomes 2, 4 becomes 5, 10 becomes 13 (ceil of 2.5 is 3).
    return count
        + Math.max(1, (int) Math.ceil(count
        * PRICE));
  }

  /** Raise the price when a trading screen opens with the necromancer and their parade at hand. */
  @SubscribeEvent
  public static void onOpen(PlayerContainerEvent.Open event) {
    if (!(event.getEntity() instanceof ServerPlayer p)
        || !(event.getContainer() instanceof MerchantMenu menu)
        || !QConfig.get(QConfig.VILLAGER_DREAD) || !attended(p, NEAR)) {
      return;
    }
    MerchantOffers offers = menu.getOffers();
    for (MerchantOffer offer : offers) {
      int[] done = RAISED.get(offer);
      if (done != null && offer.getSpecialPriceDiff() == done[1]) {
        continue;
      }
      // Only the increase is passed on, since the special price diff is added to the base cost.
      int extra = dearer(offer.getBaseCostA().getCount()) - offer.getBaseCostA().getCount();
      // This adds to whatever special price the offer already carries; it never replaces it.
      offer.addToSpecialPriceDiff(extra);
      RAISED.put(offer, new int[] {extra, offer.getSpecialPriceDiff()});
    }
    // The offers are sent again so the open screen shows the raised prices.
    p.sendMerchantOffers(menu.containerId, offers, menu.getTraderLevel(),
        menu.getTraderXp(), menu.showProgressBar(), menu.canRestock());
  }

  /** Take back the raise when the trading screen closes, if the trader still carries it. */
  @SubscribeEvent
  public static void onClose(PlayerContainerEvent.Close event) {
    if (!(event.getContainer() instanceof MerchantMenu menu)) {
      return;
    }
    for (MerchantOffer offer : menu.getOffers()) {
      int[] done = RAISED.remove(offer);
      if (done != null && offer.getSpecialPriceDiff() == done[1]) {
        offer.addToSpecialPriceDiff(-done[0]);
      }
    }
  }

  /** Nearby wild iron golems turn on a necromancer who walks with thralls. */
  @SubscribeEvent
  public static void onTick(PlayerTickEvent.Post event) {
    long perfStart = Perf.start();
    try {
      // Checked once every 40 ticks. Creative and spectator players are never targeted.
      if (!(event.getEntity() instanceof ServerPlayer p)
          || p.tickCount % 40 != 0
          || !QConfig.get(QConfig.VILLAGER_DREAD)
          || p.isCreative()
          || p.isSpectator()) {
        return;
      }
      // The thrall scan runs only after the cheaper checks have passed.
      if (!attended(p, GOLEM_RANGE)) {
        return;
      }
      // The inflated box is a cube, so golems up to 14 blocks away on each axis count.
      // Player-built golems and golems that already have a target are left alone.
      for (IronGolem golem : p.serverLevel().getEntitiesOfClass(IronGolem.class,
          p.getBoundingBox().inflate(GOLEM_RANGE),
          g -> !g.isPlayerCreated() && g.getTarget() == null)) {
        golem.setTarget(p);
      }
    } finally {
      // Runs in finally, so early returns are timed too.
      Perf.stop(PERF_ONTICK, perfStart);
    }
  }

  private static final int PERF_ONTICK =
      Perf.section("Dread.onTick");

  /** True when this player's guests would lose them the village's good will. */
  public static boolean frightens(Player p) {
    return p instanceof ServerPlayer sp
        && QConfig.get(QConfig.VILLAGER_DREAD)
        && attended(sp, NEAR);
  }
}

package dev.zendera.quintessence.magic.necro;

import dev.zendera.quintessence.api.FxKind;
import dev.zendera.quintessence.core.QConfig;
import dev.zendera.quintessence.magic.BloodDebt;
import dev.zendera.quintessence.magic.pocket.Pockets;
import dev.zendera.quintessence.magic.progress.Progression;
import dev.zendera.quintessence.network.Fx;
import dev.zendera.quintessence.registry.QAttachments;
import dev.zendera.quintessence.registry.QDataComponents;
import dev.zendera.quintessence.registry.QItems;

import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;

/**
 * The grave altar's rites: anchoring a thrall with souls from a phial, raising named souls,
 * forging the grave crown, laying thralls to sleep and waking them, and freeing a thrall.
 *
 * <p>Anchoring spends a phial's souls on one thrall of the same kind, and is capped per
 * necromancer.
 */
public final class GraveRites {

  /** How far a thrall may stand from the altar and be bound to the grave. */
  public static final double REACH = 3.0;

  public enum Result {OK, NO_THRALL, NO_PHIAL, TOO_FEW, MANA, CAP, ALREADY}

  private GraveRites() {
  }

  /** The thrall standing nearest a block, if any are close enough to one. */
  public static Optional<Mob> nearest(ServerPlayer owner, BlockPos altar,
      ResourceLocation kind) {
    Vec3 at = Vec3.atCenterOf(altar);
    // Only the same level and within REACH count (squared, so 9). A null kind accepts any thrall.
    return Thralls.of(owner).stream()
        .filter(m -> m.level() == owner.level()
            && m.position().distanceToSqr(at) <= REACH * REACH)
        .filter(m -> kind == null
            || BuiltInRegistries.ENTITY_TYPE.getKey(m.getType())
            .equals(kind))
        .min(Comparator.comparingDouble(m -> m.position().distanceToSqr(at)));
  }

  /** How many of this necromancer's thralls are already bound to a grave. */
  public static int anchoredCount(ServerPlayer owner) {
    int n = 0;
    for (Mob m : Thralls.of(owner)) {
      // Named thralls are not counted, so they never use up the anchor cap.
      if (m.getData(QAttachments.THRALL).anchored()
          && !Thralls.isNamed(m)) {
        n++;
      }
    }
    return n;
  }

  /**
   * Bind the nearest unanchored thrall of the phial's kind to the grave, spending the phial's
   * souls.
   */
  public static Result anchor(ServerPlayer p, BlockPos altar,
      ItemStack phial) {
    SoulPhialItem.Data held = phial.getItem() instanceof SoulPhialItem
        ? SoulPhialItem.data(phial)
        : null;
    // A phial with zero or negative souls is treated as no phial.
    if (held == null || held.count() <= 0) {
      return Result.NO_PHIAL;
    }
    Vec3 at = Vec3.atCenterOf(altar);
    List<Mob> near = Thralls.of(p).stream()
        .filter(t -> t.level() == p.level()
            && t.position().distanceToSqr(at) <= REACH * REACH)
        .filter(t -> BuiltInRegistries.ENTITY_TYPE.getKey(t.getType())
            .equals(held.kind()))
        .sorted(Comparator.comparingDouble(t -> t.position().distanceToSqr(at)))
        .toList();
    if (near.isEmpty()) {
      return Result.NO_THRALL;
    }
    // The list is sorted nearest first. An anchored thrall is skipped for the next one, and
    // ALREADY means every nearby thrall of that kind is anchored.
    Mob m = near.stream()
        .filter(t -> !t.getData(QAttachments.THRALL).anchored())
        .findFirst()
        .orElse(null);
    if (m == null) {
      return Result.ALREADY;
    }
    int need = QConfig.get(QConfig.ANCHOR_SOULS);
    if (held.count() < need) {
      return Result.TOO_FEW;
    }
    if (anchoredCount(p) >= QConfig.get(QConfig.ANCHOR_CAP)) {
      return Result.CAP;
    }
    // Mana is the last check, so every failure before it costs nothing. Nothing changes past this
    // point unless the spend succeeds.
    if (!QAttachments.mana(p).spend((float) QConfig.get(QConfig.ANCHOR_MANA))) {
      return Result.MANA;
    }

    // The souls leave the phial (emptying it if there are no more), and the thrall takes root.
    int left = held.count() - need;
    if (left <= 0) {
      phial.remove(QDataComponents.SOUL_PHIAL.get());
    } else {
      phial.set(QDataComponents.SOUL_PHIAL.get(), new SoulPhialItem.Data(held.kind(), left));
    }
    // The anchored value is written back with setData.
    m.setData(QAttachments.THRALL, m.getData(QAttachments.THRALL).anchoredNow());
    if (m.level() instanceof ServerLevel level) {
      Fx.play(level, FxKind.RING, m.position().add(0, 0.05, 0), 0x6FE0B8, 1.6f);
      Fx.play(level, FxKind.PILLAR, m.position(), 0x6FE0B8, 3.0f);
      level.playSound(null, m.getX(), m.getY(), m.getZ(), SoundEvents.SOUL_ESCAPE.value(),
          SoundSource.PLAYERS, 1.0f, 0.4f);
    }
    Progression.of(p).addStat("thralls_anchored", 1);
    return Result.OK;
  }

  public enum NamedResult {OK, STAGE, NO_NAMED, MANA, FAILED}

  /**
   * Raise the first named soul above the altar. Needs necromancer stage 3 and enough mana; the
   * mana is only spent once the raising succeeds.
   */
  public static NamedResult raiseNemesis(ServerPlayer p, BlockPos altar) {
    // Stage 3 or higher passes here, while crown demands exactly 3.
    if (NecroStage.of(p) < 3) {
      return NamedResult.STAGE;
    }
    NamedSouls named = NamedSouls.of(p);
    if (named.list().isEmpty()) {
      return NamedResult.NO_NAMED;
    }
    float cost = (float) QConfig.get(QConfig.NAMED_MANA);
    // Mana is only compared here. It is spent after a successful raise, so a failed raise costs
    // nothing.
    if (QAttachments.mana(p).mana() < cost) {
      return NamedResult.MANA;
    }
    // The first soul in the list is raised. Only it is removed, and only on success.
    NamedSouls.Soul soul = named.list().get(0);
    Thralls.Result r = Thralls.raiseNamed(p, soul,
        Vec3.atBottomCenterOf(altar.above()));
    if (r != Thralls.Result.OK) {
      p.displayClientMessage(Component.translatable(
          "quintessence.grave.named.failed." + r.name().toLowerCase(Locale.ROOT)), true);
      return NamedResult.FAILED;
    }
    QAttachments.mana(p).spend(cost);
    p.setData(QAttachments.NAMED_SOULS, named.without(0));
    return NamedResult.OK;
  }

  public static void say(ServerPlayer p, NamedResult r) {
    // The rounded mana cost is passed to every message, whether it is used or not.
    p.displayClientMessage(Component.translatable(
        "quintessence.grave.named." + r.name().toLowerCase(Locale.ROOT),
        Math.round(QConfig.get(QConfig.NAMED_MANA))), true);
  }

  public enum CrownResult {OK, STAGE, DUST, PHIAL, ALREADY}

  /** True when this kind holds more souls than a big thrall — the only phials worth crowning with. */
  public static boolean elite(ServerPlayer p, ResourceLocation kind) {
    // The souls must be strictly above the big-thrall count. A kind with no definition is never
    // elite.
    return ThrallDef.of(
            p.server.registryAccess(), kind)
        .filter(d -> d.souls() > QConfig.get(QConfig.BIG_THRALL_SOULS))
        .isPresent();
  }

  /**
   * Forge the grave crown, once per player and only at stage 3: bone dust, one elite phial of at
   * least 16 souls, and a share of blood debt.
   */
  public static CrownResult crown(ServerPlayer p) {
    // The stat recorded at the end is what blocks a second crown.
    if (Progression.of(p).stats()
        .total("grave_crown") > 0L) {
      return CrownResult.ALREADY;
    }
    if (NecroStage.of(p) != 3) {
      return CrownResult.STAGE;
    }
    int need = QConfig.get(QConfig.CROWN_DUST);
    int have = 0;
    ItemStack phial =
        ItemStack.EMPTY;
    // Dust is summed across every main-inventory stack. The first phial that qualifies is kept.
    for (var s : p.getInventory().items) {
      if (s.is(QItems.BONE_DUST.get())) {
        have += s.getCount();
      }
      if (phial.isEmpty() && s.getItem() instanceof SoulPhialItem) {
        SoulPhialItem.Data d = SoulPhialItem.data(s);
        if (d != null && d.count() >= 16 && elite(p, d.kind())) {
          phial = s;
        }
      }
    }
    // All checks come before anything is taken, so a failed forge consumes nothing.
    if (have < need) {
      return CrownResult.DUST;
    }
    if (phial.isEmpty()) {
      return CrownResult.PHIAL;
    }
    // The price is paid whole: dust, the phial, and the necromancer's own blood.
    int left = need;
    for (var s : p.getInventory().items) {
      if (left <= 0) {
        break;
      }
      if (!s.is(QItems.BONE_DUST.get())) {
        continue;
      }
      // For example, 10 needed from stacks of 6 and 8 takes 6, then 4.
      int take = Math.min(left, s.getCount());
      s.shrink(take);
      left -= take;
    }
    phial.shrink(1);
    p.getData(QAttachments.BLOOD_DEBT).add(
        (float) QConfig.get(QConfig.CROWN_BLOOD));
    // Synced so the client sees the new debt.
    p.syncData(QAttachments.BLOOD_DEBT);
    Progression.of(p).addStat("grave_crown", 1);
    ItemStack crown =
        new ItemStack(QItems.GRAVE_CROWN.get());
    // The crown drops at the player's feet when the inventory is full.
    if (!p.getInventory().add(crown)) {
      p.drop(crown, false);
    }
    if (p.level() instanceof ServerLevel level2) {
      Fx.play(level2, FxKind.PILLAR, p.position(), 0x6FE0B8, 6.0f);
      Fx.play(level2, FxKind.RING, p.position().add(0, 0.1, 0), 0x6FE0B8, 3.0f);
      level2.playSound(null, p.getX(), p.getY(), p.getZ(),
          SoundEvents.WITHER_SPAWN,
          SoundSource.PLAYERS, 0.7f, 0.5f);
    }
    return CrownResult.OK;
  }

  public static void say(ServerPlayer p, CrownResult r) {
    p.displayClientMessage(Component.translatable(
        "quintessence.grave.crown." + r.name().toLowerCase(Locale.ROOT),
        QConfig.get(QConfig.CROWN_DUST)), true);
  }

  public enum SleepResult {OK, NOT_POCKET, NO_THRALL, FULL, NONE_SLEEPING, WOKE}

  /**
   * Lay the thrall nearest the altar to sleep — only inside a pocket dimension, and up to the
   * configured cap.
   */
  public static SleepResult layToRest(ServerPlayer p, BlockPos altar) {
    if (!Pockets.isPocket(p.level())) {
      return SleepResult.NOT_POCKET;
    }
    Optional<Mob> thrall = nearest(p, altar, null);
    if (thrall.isEmpty()) {
      return SleepResult.NO_THRALL;
    }
    SleepingThralls sleeping = SleepingThralls.of(p);
    // The cap counts every sleeper this player has.
    if (sleeping.list().size() >= QConfig.get(QConfig.SLEEP_CAP)) {
      return SleepResult.FULL;
    }
    Mob m = thrall.get();
    // The sleeper is recorded before the thrall crumbles, while the mob still exists to be read.
    p.setData(QAttachments.SLEEPING, sleeping.with(SleepingThralls.Sleeper.of(m)));
    Thralls.crumble(m, false);
    if (p.level() instanceof ServerLevel level) {
      Fx.play(level, FxKind.IMPLODE, m.position().add(0, m.getBbHeight() / 2.0f, 0), 0x6FE0B8,
          1.0f);
      level.playSound(null, m.getX(), m.getY(), m.getZ(),
          SoundEvents.SOUL_ESCAPE.value(),
          SoundSource.PLAYERS, 0.6f, 0.5f);
    }
    return SleepResult.OK;
  }

  /** Every sleeper that can rise does, in a rough rank around the altar. */
  public static int wake(ServerPlayer p, BlockPos altar) {
    SleepingThralls sleeping = SleepingThralls.of(p);
    int woke = 0;
    // The loop walks the list fetched once at the start. Reassigning sleeping does not disturb it.
    for (SleepingThralls.Sleeper s : sleeping.list()) {
      // Three per row, 0.9 apart. Sleeper 0 stands at x -0.9, z -0.4, and sleeper 4 at x 0, z 0.5.
      Vec3 at =
          Vec3.atBottomCenterOf(altar.above())
              .add((woke % 3 - 1) * 0.9, 0,
                  (woke / 3) * 0.9 - 0.4);
      // A failed wake keeps its place in the list and does not use up a slot.
      if (s.wake(p, at) != Thralls.Result.OK) {
        continue;
      }
      sleeping = sleeping.without(s);
      woke++;
    }
    // The remaining sleepers are written back once, after every attempt.
    p.setData(QAttachments.SLEEPING, sleeping);
    return woke;
  }

  public static void say(ServerPlayer p, SleepResult r, int count) {
    p.displayClientMessage(Component.translatable(
        "quintessence.grave.sleep." + r.name().toLowerCase(Locale.ROOT), count), true);
  }

  /** Release the thrall nearest the altar; -1 when there is none. */
  public static int free(ServerPlayer p, BlockPos altar) {
    Optional<Mob> thrall = nearest(p, altar, null);
    // Returns -1 when no thrall is near. Otherwise it returns whatever release gives back.
    return thrall.isEmpty() ? -1 : Thralls.release(p, thrall.get());
  }

  /** Tell the caster what the rite did, in plain words they can act on. */
  public static void say(ServerPlayer p, Result r) {
    p.displayClientMessage(Component.translatable(
        "quintessence.grave.result." + r.name().toLowerCase(Locale.ROOT),
        QConfig.get(QConfig.ANCHOR_SOULS), QConfig.get(QConfig.ANCHOR_CAP),
        Math.round(QConfig.get(QConfig.ANCHOR_MANA))), true);
  }

  /** The grave's standing, in one line. */
  public static void tell(ServerPlayer p) {
    List<Mob> mine = Thralls.of(p);
    p.displayClientMessage(Component.translatable("quintessence.grave.status",
        NecroStage.of(p), mine.size(), anchoredCount(p), QConfig.get(QConfig.ANCHOR_CAP)), true);
  }
}

package dev.zendera.quintessence.magic.path;

import dev.zendera.quintessence.compat.Worn;
import dev.zendera.quintessence.core.QConfig;
import dev.zendera.quintessence.core.Quintessence;
import dev.zendera.quintessence.magic.PlayerSettings;
import dev.zendera.quintessence.magic.hints.Hint;
import dev.zendera.quintessence.magic.hints.Hints;
import dev.zendera.quintessence.magic.infusion.ManaCellItem;
import dev.zendera.quintessence.magic.progress.Progression;
import dev.zendera.quintessence.magic.robe.Robes;
import dev.zendera.quintessence.registry.QAttachments;
import dev.zendera.quintessence.registry.QAttributes;
import dev.zendera.quintessence.registry.QBlocks;
import dev.zendera.quintessence.registry.QItems;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;
import net.neoforged.neoforge.common.ModConfigSpec;
import net.neoforged.neoforge.common.util.FakePlayer;

/**
 * The path mechanic: path choices, point earning, stage thresholds, stage requirements,
 * stage queries and passive re-application.
 */
public final class Paths {

    /** Lets fake players earn path points as well. */
    public static boolean allowFake;

    private Paths() {}

    public static PathData of(Player p) {
        return p.getData(QAttachments.PATHS);
    }

    /** Master switch for the whole path system. */
    public static boolean enabled() {
        return QConfig.get(QConfig.PATH_ENABLED);
    }

    // ---------------------------------------------------------------------
    // Points and stages
    // ---------------------------------------------------------------------

    /** Point thresholds of the stages, per path. */
    public static List<Integer> thresholds(ManaPath path) {
        return switch (path) {
            case NATURAL -> QConfig.ints(QConfig.PATH_STAGE_PP);
            case BLOOD -> QConfig.ints(QConfig.BLOODP_STAGE_PP);
            case TECHNICAL -> QConfig.ints(QConfig.TECH_STAGE_PP);
        };
    }

    /** Threshold of the current stage of the current path (the floor of the bar). */
    public static int floor(PathData d) {
        if (d.path() == null) return 0;
        int s = d.stage(d.path());
        List<Integer> t = thresholds(d.path());
        // Stages count from 1, so stage s has its floor at index s - 1. With thresholds [100, 300,
        // 600, 1000] and stage 2 the floor is 300. Stage 0, or a stage past a short config list,
        // gives 0.
        return s > 0 && s <= t.size() ? t.get(s - 1) : 0;
    }

    /** The next stage threshold — -1 when not in a path or at the cap. */
    public static int next(PathData d) {
        if (d.path() == null) return -1;
        int s = d.stage(d.path());
        List<Integer> t = thresholds(d.path());
        // The threshold for the next stage sits at index s. With the list above and stage 2 this
        // is 600.
        return s < MAX_STAGE && s < t.size() ? t.get(s) : -1;
    }

    /** Bar 0..1 between the current floor and the next threshold. */
    public static float fill(int points, int floor, int next, int stage) {
        if (stage >= MAX_STAGE) return 1f;
        // This also covers next = -1 and a config list that does not increase, so the division
        // never sees a zero or negative span.
        if (next <= floor) return 0f;
        // With 450 points, floor 300 and next 600 the bar is (450 - 300) / 300 = 0.5. The result
        // is clamped to 0..1 in case points fall outside the range.
        return Math.max(0f, Math.min(1f, (float) (points - floor) / (next - floor)));
    }

    /** Are there enough points for the next stage. */
    public static boolean ready(PathData d) {
        int next = next(d);
        // Requiring next > 0 excludes both the -1 sentinel and a threshold of 0.
        return next > 0 && d.path() != null && d.points(d.path()) >= next;
    }

    /** Points never go past the last threshold of the path. */
    private static int cap(ManaPath path) {
        List<Integer> t = thresholds(path);
        // An empty threshold list means the points have no ceiling.
        return t.isEmpty() ? Integer.MAX_VALUE : t.get(t.size() - 1);
    }

    /** Active players only (not fake unless allowed, not creative, not spectator). */
    public static boolean canEarn(ServerPlayer p) {
        // Creative and spectator players never earn. Fake players earn only when allowFake is set.
        return enabled()
                && (allowFake || !(p instanceof FakePlayer))
                && !p.isCreative()
                && !p.isSpectator();
    }

    /**
     * Points to its own path only. The per-source daily cap resets on the in-game day.
     *
     * @return the points actually awarded (after caps)
     */
    public static int earn(ServerPlayer p, ManaPath path, String source, int amount, int dailyCap) {
        if (amount <= 0 || !canEarn(p)) return 0;
        PathData d = of(p);
        if (d.path() != path) return 0;                          // progression is inside one path only
        // One in-game day is 24000 ticks, so a day time of 50000 falls on day 2 and the daily cap
        // resets when it reaches 72000.
        long day = p.serverLevel().getDayTime() / 24000L;
        int give = amount;
        // The daily cap limits the award first. With a cap of 25 and 20 already used today, a
        // request of 10 gives 5. If more than the cap is already used, give goes negative and the
        // method returns 0.
        if (dailyCap > 0) give = Math.min(give, dailyCap - d.usedToday(source, day));
        // The path cap is applied after the daily cap. Both limits are settled before anything is
        // recorded, so the day's usage only counts points actually awarded. For example, 98 of 100
        // points leaves room for 2.
        give = Math.min(give, cap(path) - d.points(path));
        if (give <= 0) return 0;
        // Only capped sources track usage. With a cap of 0 the source string is never written to
        // the daily record.
        if (dailyCap > 0) d.useToday(source, day, give);
        d.setPoints(path, d.points(path) + give);
        return give;
    }

    /** A one-time achievement — awarded only once per mark. */
    public static int earnOnce(ServerPlayer p, ManaPath path, String mark, int amount) {
        if (amount <= 0 || !canEarn(p)) return 0;
        PathData d = of(p);
        if (d.path() != path || d.hasMark(mark)) return 0;
        // The mark is passed as the source with a cap of 0, so no daily usage is stored for it.
        int give = earn(p, path, mark, amount, 0);
        // The mark is set only when something was awarded. A player already at the point cap can
        // still earn it later.
        if (give > 0) d.markOnce(mark);
        return give;
    }

    /**
     * At the last Natural stage the Aspect effects are enhanced ({@link QConfig#ASPECT_FULL}).
     */
    public static double aspectStrength(PathData d) {
        return d.stage(ManaPath.NATURAL) >= MAX_STAGE ? QConfig.get(QConfig.ASPECT_FULL) : 1.0;
    }

    /** A full awakened robe set adds its bonus to the Aspect effects. */
    public static double aspectStrength(Player p) {
        double k = aspectStrength(of(p));
        // Four awakened pieces count as the full robe set. Its bonus is added on top, so at the
        // last Natural stage the result is ASPECT_FULL plus the robe bonus.
        if (Robes.awakenedPieces(p) == 4) {
            k += QConfig.get(QConfig.VEST_AWAKENED_ASPECT);
        }
        return k;
    }

    /** The active Aspect (Natural path, stage ≥2), or null. */
    public static Aspect activeAspect(PathData d) {
        // The Aspect counts only while the primary path is Natural at stage 2 or higher. A stored
        // Aspect is ignored otherwise.
        return enabled() && d.path() == ManaPath.NATURAL && d.stage(ManaPath.NATURAL) >= 2
                ? d.aspect() : null;
    }

    // ---------------------------------------------------------------------
    // Applying passives
    // ---------------------------------------------------------------------

    /** Passive bonuses of one path (additive). */
    public record Passive(double mana, double regen, double cast, double efficiency, double cooldown, double health, double power) {
        static final Passive NONE = new Passive(0, 0, 0, 0, 0, 0, 0);

        /** Per-field max — the hybrid takes the stronger of both paths. */
        public Passive max(Passive o) {
            return new Passive(Math.max(mana, o.mana), Math.max(regen, o.regen),
                    Math.max(cast, o.cast), Math.max(efficiency, o.efficiency),
                    Math.max(cooldown, o.cooldown), Math.max(health, o.health),
                    Math.max(power, o.power));
        }
    }

    /** One path's passive at its current stage, as seen for this player. */
    private static Passive passive(ServerPlayer p, PathData d, ManaPath path) {
        double mana = 0, regen = 0, cast = 0, efficiency = 0, cooldown = 0, health = 0, power = 0;
        switch (path) {
            case NATURAL -> {
                int s = d.stage(ManaPath.NATURAL);
                List<Double> m = QConfig.doubles(QConfig.PATH_MANA);
                List<Double> r = QConfig.doubles(QConfig.PATH_REGEN);
                // Mana and regen are indexed by stage - 1. Stage 0, or a stage past the end of the
                // config list, gives 0.
                if (s > 0 && s <= m.size()) mana = m.get(s - 1);
                if (s > 0 && s <= r.size()) regen = r.get(s - 1);
                Aspect a = s >= 2 ? d.aspect() : null;
                double k = aspectStrength(p);
                if (a == Aspect.GALE) cast = QConfig.get(QConfig.ASPECT_GALE_CAST) * k;
                if (a == Aspect.VOID) {
                    efficiency = QConfig.get(QConfig.ASPECT_VOID_COST) * k;
                    // Void also grants a cooldown reduction of 0.05 from Natural stage 3, scaled
                    // by the Aspect strength.
                    if (s >= 3) cooldown = PathEffects.VOID_COOLDOWN * k;
                }
            }
            case BLOOD -> {
                int s = d.stage(ManaPath.BLOOD);
                // Stage 4 uses the higher health value, stages 2 and 3 the lower one, and below
                // stage 2 there is none.
                health = s >= 4 ? QConfig.get(QConfig.BLOODP_HEALTH_4)
                        : s >= 2 ? QConfig.get(QConfig.BLOODP_HEALTH_2) : 0;
            }
            case TECHNICAL -> {
                // The Technical bonus needs both stage 4 and a complete techSet; either alone
                // gives nothing.
                if (d.stage(ManaPath.TECHNICAL) >= 4 && techSet(p)) {
                    mana = QConfig.get(QConfig.TECH_SET_MANA); power = QConfig.get(QConfig.TECH_SET_POWER);
                }
            }
        }
        return new Passive(mana, regen, cast, efficiency, cooldown, health, power);
    }

    /** Re-apply the passive from the current path/stages. Hybrid takes the max. */
    public static void refresh(ServerPlayer p) {
        PathData d = of(p);
        Passive v = Passive.NONE;
        // When the system is off, NONE still runs through set, which removes every path modifier.
        if (enabled()) {
            if (d.hybrid() != null) {
                // A hybrid takes the maximum of each field separately, so the bonuses may come
                // from different paths.
                v = passive(p, d, d.hybrid().first()).max(passive(p, d, d.hybrid().second()));
            } else if (d.path() != null) {
                v = passive(p, d, d.path());
            }
        }
        set(p, Attributes.MAX_HEALTH, "health", v.health());
        set(p, QAttributes.SPELL_POWER, "tech_power", v.power());
        set(p, QAttributes.MAX_MANA, "max_mana", v.mana());
        set(p, QAttributes.MANA_REGEN, "regen", v.regen());
        set(p, QAttributes.CAST_SPEED, "cast_speed", v.cast());
        set(p, QAttributes.MANA_EFFICIENCY, "efficiency", v.efficiency());
        set(p, QAttributes.COOLDOWN_REDUCTION, "cooldown", v.cooldown());
        // Trait attributes from PathTraits, with the same hybrid max as the passive.
        Map<String, Double> traits = Map.of();
        if (enabled()) {
            if (d.hybrid() != null) {
                traits = PathTraits.strongest(PathTraits.of(d.hybrid().first(), d.stage(d.hybrid().first())),
                        PathTraits.of(d.hybrid().second(), d.stage(d.hybrid().second())));
            } else if (d.path() != null) {
                traits = PathTraits.of(d.path(), d.stage(d.path()));
            }
        }
        // An effectively final copy of traits, needed by the lambda below.
        Map<String, Double> mine = traits;
        // Every known trait is written, and missing ones get 0, which removes the modifier. A
        // trait lost on a stage or path change is cleared this way. Names with no registered
        // attribute are skipped.
        for (String name : PathTraits.ALL) {
            BuiltInRegistries.ATTRIBUTE.getHolder(Quintessence.id(name)).ifPresent(h ->
                    set(p, h, "trait_" + name, mine.getOrDefault(name, 0.0)));
        }
        // Timed cut on max mana while the undo penalty lasts.
        AttributeInstance maxMana = p.getAttribute(QAttributes.MAX_MANA);
        if (maxMana != null) {
            ResourceLocation key = Quintessence.id("path/undo_cut");
            // Penalty already lapsed → clear it.
            if (d.penaltyUntil() != Long.MIN_VALUE && p.level().getGameTime() >= d.penaltyUntil()) {
                d.setPenaltyUntil(Long.MIN_VALUE);
            }
            if (d.penaltyUntil() == Long.MIN_VALUE) {
                maxMana.removeModifier(key);
            } else {
                // ADD_MULTIPLIED_TOTAL with a negative amount scales the final max mana by (1 -
                // cut). A cut of 0.25 leaves 75%. The fixed id replaces an earlier cut instead of
                // stacking.
                maxMana.addOrUpdateTransientModifier(new AttributeModifier(key,
                        -QConfig.get(QConfig.HYBRID_UNDO_CUT), AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL));
            }
        }
    }

    /** Set a path modifier on an attribute — replaces the previous one with the same id; removed when ≤ 0. */
    static void set(Player p, Holder<Attribute> attribute,
                            String id, double value) {
        AttributeInstance a = p.getAttribute(attribute);
        if (a == null) return;
        ResourceLocation key = Quintessence.id("path/" + id);
        // Zero or negative values remove the modifier, so a passive never lowers an attribute
        // here.
        if (value <= 0) {
            a.removeModifier(key);
        } else {
            // Transient modifiers are not saved with the player. The fixed id per field means each
            // call replaces the earlier value rather than adding to it.
            a.addOrUpdateTransientModifier(new AttributeModifier(key, value, AttributeModifier.Operation.ADD_VALUE));
        }
    }

    /** Full refresh: passive + bonus snapshot + sync. */
    public static void sync(ServerPlayer p) {
        // Attributes are refreshed before the bonus snapshot is marked dirty and the data is
        // synced.
        refresh(p);
        Progression.of(p).markBonusesDirty();
        p.syncData(QAttachments.PATHS);
    }

    // ---------------------------------------------------------------------
    // Path choices
    // ---------------------------------------------------------------------

    /** Paths available to this player (those needing the Spark only once it is lit). */
    public static List<ManaPath> offered(PathData d) {
        return Arrays.stream(ManaPath.values())
                .filter(p -> p.open() && (!p.needsSpark() || d.spark()))
                .filter(p -> d.hybrid() == null || d.hybrid().uses(p)) // a hybrid limits the choice to its paths
                .toList();
    }

    public enum Result { OK, OFF, CLOSED, NEEDS_SPARK, ALREADY, NEEDS_ESSENCE }

    /**
     * Choose a path. For a player who already walks a path this switches it, paid with essences
     * from the inventory. A hybrid can only choose among its own paths.
     */
    public static Result choose(ServerPlayer p, ManaPath path) {
        if (!enabled()) return Result.OFF;
        PathData d = of(p);
        if (!path.open()) return Result.CLOSED;
        if (path.needsSpark() && !d.spark()) return Result.NEEDS_SPARK;
        if (d.hybrid() != null && !d.hybrid().uses(path)) return Result.CLOSED;
        // ALREADY is checked before any payment, so choosing the current path again is never
        // charged.
        if (d.path() == path) return Result.ALREADY;
        // Switching costs essences; the first choice is free.
        if (d.chosen() && d.path() != null) {
            int cost = QConfig.get(QConfig.PATH_SWITCH_ESSENCES);
            // countEssences and takeEssences both read only the main inventory, not the offhand.
            // The count check comes first, so takeEssences always finds the full cost.
            if (countEssences(p) < cost) return Result.NEEDS_ESSENCE;
            takeEssences(p, cost);
        }
        // Captured before setPath, so it reflects the state before this choice.
        boolean first = !d.chosen();
        d.setPath(path);
        // Blood Pact defaults to on, only on the first choice so a later switch keeps the player's setting.
        if (first && path == ManaPath.BLOOD) {
            p.getData(QAttachments.SETTINGS).set(PlayerSettings.Setting.BLOOD_PACT, true);
            p.syncData(QAttachments.SETTINGS);
        }
        sync(p);
        Hints.offer(p, Hint.MANA_BAR);
        return Result.OK;
    }

    /** Choose an Aspect — from stage 2 on the Natural path, once. */
    public static boolean chooseAspect(ServerPlayer p, Aspect a) {
        PathData d = of(p);
        // An Aspect can be set only once, since a set Aspect blocks any further change. Only the
        // Natural stage is checked, not the current path.
        if (!enabled() || d.aspect() != null || d.stage(ManaPath.NATURAL) < 2) return false;
        d.setAspect(a);
        sync(p);
        return true;
    }

    // ---------------------------------------------------------------------
    // Stage requirements
    // ---------------------------------------------------------------------

    public record Need(Component label, Predicate<ItemStack> test, int count) {}

    /** The item requirements for raising a path to the given stage (1..4). */
    public static List<Need> needs(ManaPath path, int targetStage) {
        if (path == ManaPath.BLOOD) return bloodNeeds(targetStage);
        if (path == ManaPath.TECHNICAL) return techNeeds(targetStage);
        if (path != ManaPath.NATURAL) return List.of();
        return switch (targetStage) {
            case 1 -> List.of(new Need(QItems.STAR_SHARD.get().getDescription(),
                                    s -> s.is(QItems.STAR_SHARD.get()), 5));
            // Natural stage 2 needs one of every item in QItems.ESSENCES.
            case 2 -> QItems.ESSENCES.stream()                                          // one of each essence
                    .map(e -> new Need(e.get().getDescription(), s -> s.is(e.get()), 1))
                    .toList();
            case 3 -> List.of(
                    new Need(QBlocks.ASTRALITE_BLOCK.get().getName(),
                            s -> s.is(QBlocks.ASTRALITE_BLOCK.get().asItem()), 1),
                    new Need(Component.translatable("quintessence.path.need.hard_essence"),
                            s -> s.getItem() instanceof ElementEssenceItem && ElementEssenceItem.level(s) >= 2, 1));
            case 4 -> List.of(
                    new Need(QItems.STARSTEEL_INGOT.get().getDescription(), s -> s.is(QItems.STARSTEEL_INGOT.get()), 5),
                    new Need(QItems.METEORITE_FRAGMENT.get().getDescription(), s -> s.is(QItems.METEORITE_FRAGMENT.get()), 1));
            default -> List.of();
        };
    }

    private static Need item(Item item, int count) {
        return new Need(item.getDescription(), s -> s.is(item), count);
    }

    private static Need essenceAtLeast(int level, String key) {
        return new Need(Component.translatable(key),
                s -> s.getItem() instanceof ElementEssenceItem && ElementEssenceItem.level(s) >= level, 1);
    }

    /** Blood path stage requirements. */
    private static List<Need> bloodNeeds(int targetStage) {
        return switch (targetStage) {
            case 1 -> List.of(item(Items.REDSTONE, 8), item(Items.SPIDER_EYE, 4));
            case 2 -> List.of(item(Items.NETHER_WART, 8),
                    new Need(QItems.ESSENCES.get(0).get().getDescription(),
                            s -> s.is(QItems.ESSENCES.get(0).get()), 1));
            case 3 -> List.of(item(Items.GHAST_TEAR, 4), essenceAtLeast(2, "quintessence.path.need.hard_essence"));
            case 4 -> List.of(item(Items.NETHER_STAR, 1), essenceAtLeast(3, "quintessence.path.need.catastrophe_essence"));
            default -> List.of();
        };
    }

    /** Technical path stage requirements. */
    private static List<Need> techNeeds(int targetStage) {
        return switch (targetStage) {
            case 1 -> List.of(item(QItems.MANASTEEL_INGOT.get(), 8), item(Items.COPPER_INGOT, 16));
            case 2 -> List.of(item(QItems.CLOCKBRASS_INGOT.get(), 4), item(QItems.MANALITE_SHARD.get(), 8));
            case 3 -> List.of(item(QItems.ASTRALITE_INGOT.get(), 4),
                    essenceAtLeast(2, "quintessence.path.need.hard_essence"));
            case 4 -> List.of(item(QItems.STARSTEEL_INGOT.get(), 5), item(QItems.METEORITE_FRAGMENT.get(), 2));
            default -> List.of();
        };
    }

    // ---------------------------------------------------------------------
    // Reading stages + starting mana
    // ---------------------------------------------------------------------

    /** Is the player walking the path at least at the given stage? (When the system is disabled — nobody walks.) */
    public static boolean walks(Player p, ManaPath path, int minStage) {
        if (!enabled() || !p.hasData(QAttachments.PATHS)) return false;
        PathData d = of(p);
        // A hybrid walks both of its paths, and the stage of each is checked separately.
        boolean on = d.path() == path || (d.hybrid() != null && d.hybrid().uses(path));
        return on && d.stage(path) >= minStage;
    }

    /** The Technical stage, or 0 when not on the Technical path. */
    public static int techStage(Player p) {
        if (!enabled() || !p.hasData(QAttachments.PATHS)) return 0;
        PathData d = of(p);
        // Only the primary path counts here. A hybrid whose second path is Technical gets 0.
        return d.path() == ManaPath.TECHNICAL ? d.stage(ManaPath.TECHNICAL) : 0;
    }

    /** Staff sockets granted by the path: one from Technical stage 3. */
    public static int staffSockets(Player p) {
        return techStage(p) >= 3 ? 1 : 0;
    }

    /** A manasteel / astralite / starsteel armor piece of this mod. */
    static boolean metalArmor(ItemStack stack) {
        if (!(stack.getItem() instanceof ArmorItem)) return false;
        ResourceLocation id = BuiltInRegistries.ITEM.getKey(stack.getItem());
        // A piece is recognised by its registry id: this mod's namespace and one of the three
        // metal prefixes.
        return id.getNamespace().equals("quintessence")
                && (id.getPath().startsWith("manasteel_")
                 || id.getPath().startsWith("astralite_")
                 || id.getPath().startsWith("starsteel_"));
    }

    /**
     * The Technical set: the full metal armor (head+chest+legs+feet) and a mana cell anywhere
     * among the worn slots.
     */
    public static boolean techSet(Player p) {
        for (EquipmentSlot slot : new EquipmentSlot[] {EquipmentSlot.HEAD, EquipmentSlot.CHEST,
                EquipmentSlot.LEGS, EquipmentSlot.FEET}) {
            if (!metalArmor(p.getItemBySlot(slot))) return false;
        }
        // The mana cell may be in any slot that Worn.everything returns. The four armor slots are
        // checked first.
        for (Worn.Slot s : Worn.everything(p)) {
            if (s.get().getItem() instanceof ManaCellItem) return true;
        }
        return false;
    }

    /**
     * Is the player awakened? Awakened means a path is chosen. Always true when starting mana is
     * on ({@link QConfig#START_MANA}), when paths are disabled, or in creative.
     */
    public static boolean awakened(Player p) {
        // instabuild is set for creative players.
        if (QConfig.get(QConfig.START_MANA) || !enabled() || p.getAbilities().instabuild) return true;
        return p.hasData(QAttachments.PATHS) && of(p).path() != null;
    }

    /** Base max mana: the per-path starting value with paths, the configured base otherwise. */
    public static double baseMana(Player p) {
        if (QConfig.get(QConfig.START_MANA) || !enabled()) return QConfig.get(QConfig.MANA_BASE_MAX);
        return startValue(p, QConfig.START_NATURAL_MANA, QConfig.START_BLOOD_MANA, QConfig.START_TECHNICAL_MANA);
    }

    /** Base regen: the per-path starting value with paths, the configured regen otherwise. */
    public static double baseRegen(Player p) {
        if (QConfig.get(QConfig.START_MANA) || !enabled()) return QConfig.get(QConfig.MANA_REGEN_PER_SECOND);
        return startValue(p, QConfig.START_NATURAL_REGEN, QConfig.START_BLOOD_REGEN, QConfig.START_TECHNICAL_REGEN);
    }

    private static double startValue(Player p, ModConfigSpec.DoubleValue natural,
                                            ModConfigSpec.DoubleValue blood,
                                            ModConfigSpec.DoubleValue tech) {
        if (!p.hasData(QAttachments.PATHS)) return 0;
        ManaPath path = of(p).path();
        // With no attachment or no chosen path the starting mana and regen are 0.
        if (path == null) return 0;                     // no path chosen yet
        return QConfig.get(switch (path) {
            case NATURAL -> natural;
            case BLOOD -> blood;
            case TECHNICAL -> tech;
        });
    }

    /** The Blood stage, or 0 when not on the Blood path. */
    public static int bloodStage(Player p) {
        if (!enabled() || !p.hasData(QAttachments.PATHS)) return 0;
        PathData d = of(p);
        // Only the primary path counts, as in techStage.
        return d.path() == ManaPath.BLOOD ? d.stage(ManaPath.BLOOD) : 0;
    }

    // ---------------------------------------------------------------------
    // Inventory operations
    // ---------------------------------------------------------------------

    /** How many items matching the requirement are on the player (main inventory + offhand). */
    public static int have(Player p, Need need) {
        int n = 0;
        // Armor slots are not counted, only the main inventory and the offhand.
        for (ItemStack s : p.getInventory().items) if (need.test().test(s)) n += s.getCount();
        for (ItemStack s : p.getInventory().offhand) if (need.test().test(s)) n += s.getCount();
        return n;
    }

    /** Does the player hold everything from the list. */
    public static boolean hasAll(Player p, List<Need> needs) {
        for (Need n : needs) if (have(p, n) < n.count()) return false;
        return true;
    }

    /** Take the required amounts from the player's inventory. */
    public static void take(Player p, List<Need> needs) {
        for (Need n : needs) {
            int left = n.count();
            for (var list : List.of(p.getInventory().items, p.getInventory().offhand)) {
                for (ItemStack s : list) {
                    if (left <= 0) break;
                    if (n.test().test(s)) {
                        int t = Math.min(left, s.getCount());
                        s.shrink(t);
                        left -= t;
                    }
                }
            }
        }
        p.getInventory().setChanged();
    }

    // ---------------------------------------------------------------------
    // Essences
    // ---------------------------------------------------------------------

    /** Total count of element essences in the main inventory. */
    public static int countEssences(Player p) {
        int n = 0;
        for (ItemStack s : p.getInventory().items) {
            if (s.getItem() instanceof ElementEssenceItem) n += s.getCount();
        }
        return n;
    }

    /** Take the given amount of essences (any levels). */
    public static void takeEssences(Player p, int count) {
        int left = count;
        for (ItemStack s : p.getInventory().items) {
            if (left <= 0) break;
            if (!(s.getItem() instanceof ElementEssenceItem)) continue;
            int t = Math.min(left, s.getCount());
            s.shrink(t);
            left -= t;
        }
        p.getInventory().setChanged();
    }

    /** The highest stage of a path. */
    public static final int MAX_STAGE = 4;
}

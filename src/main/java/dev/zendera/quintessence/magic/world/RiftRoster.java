package dev.zendera.quintessence.magic.world;

import dev.zendera.quintessence.core.QConfig;
import dev.zendera.quintessence.core.Quintessence;
import dev.zendera.quintessence.magic.progress.Hunter;
import dev.zendera.quintessence.magic.progress.Progress;
import dev.zendera.quintessence.magic.progress.Progression;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.EntityTypeTags;
import net.minecraft.tags.TagKey;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.Attributes;

/**
 * The species a rift can summon, built from the party's bestiary: usable monster
 * types measured by power, with kills made outside rifts counted apart.
 */
public final class RiftRoster {

    /** Entity types a rift must never summon. */
    public static final TagKey<EntityType<?>> NEVER = TagKey.create(
            Registries.ENTITY_TYPE, Quintessence.id("rift_never"));

    /** One species the party has killed, already filtered and measured. */
    public record Species(EntityType<?> type, ResourceLocation id, int kills,
                          int outside, double power, boolean ranged, boolean boss) {}

    /** The roster for one party. */
    public record Roster(List<Species> pool, int outsideSpecies) {
        public int species() {
            return pool.size();
        }

        /** Whether the roster holds at least the configured minimum of species. */
        public boolean big() {
            return species() >= QConfig.get(QConfig.RIFT_MIN_SPECIES);
        }
    }

    /** Cached power per type: max health plus four times attack damage (2 if none), -1 if not living. */
    private static final Map<EntityType<?>, Double> POWER = new HashMap<>();

    /**
     * Cached per type from a throwaway entity, which is discarded. Health 20 with attack 3 gives
     * 20 + 4 * 3 = 32; no attack attribute counts as 2, so health + 8. A type that fails to create
     * or is not living is cached as -1.
     */
    public static double power(ServerLevel level, EntityType<?> type) {
        return POWER.computeIfAbsent(type, t -> {
            try {
                Entity e = t.create(level);
                if (e instanceof LivingEntity living) {
                    AttributeInstance attack = living.getAttribute(Attributes.ATTACK_DAMAGE);
                    double hits = attack == null ? 2 : attack.getValue();
                    double power = living.getMaxHealth() + 4 * hits;
                    e.discard();
                    return power;
                }
                if (e != null) e.discard();
                return -1D;
            } catch (RuntimeException | LinkageError ex) {
                return -1D;
            }
        });
    }

    /**
     * A monster or a boss qualifies, unless it is the player, tagged NEVER, aquatic, unsummonable
     * or marked broken.
     */
    public static boolean usable(EntityType<?> type) {
        return type != EntityType.PLAYER
                && !type.is(NEVER)
                && !type.is(EntityTypeTags.AQUATIC)
                && type.canSummon()
                && !Rifts.broken(type)
                && (type.getCategory() == MobCategory.MONSTER
                    || Hunter.boss(type));
    }

    /** The current roster, summed across the party; kills made outside rifts kept apart. */
    public static Roster build(ServerLevel level, Collection<ServerPlayer> party) {
        Map<ResourceLocation, Integer> all = new HashMap<>();
        Map<ResourceLocation, Integer> outside = new HashMap<>();
        for (ServerPlayer p : party) {
            Progress progress = Progression.of(p);
            progress.bestiary().forEach((id, n) -> {
                all.merge(id, n, Integer::sum);
                // Each player's outside count is clamped at 0 before summing, so one player's
                // extra rift kills never cancel another player's outside kills.
                outside.merge(id, Math.max(0,
                        n - progress.riftKills().getOrDefault(id, 0)), Integer::sum);
            });
        }
        List<Species> pool = new ArrayList<>();
        int outsideSpecies = 0;
        for (var e : all.entrySet()) {
            var type = BuiltInRegistries.ENTITY_TYPE.getOptional(e.getKey());
            if (type.isEmpty() || !usable(type.get())) continue;
            double power = power(level, type.get());
            // Drops types whose power is -1, meaning not living or failed to create.
            if (power <= 0) continue;
            int out = outside.getOrDefault(e.getKey(), 0);
            pool.add(new Species(type.get(), e.getKey(), e.getValue(), out, power,
                    Rifts.ranged(level, type.get()), Hunter.boss(type.get())));
            if (out > 0) outsideSpecies++;
        }
        // Strongest first, with ties broken by id text so the order is stable. guardian() draws
        // from the head of this list.
        pool.sort(Comparator.comparingDouble(Species::power).reversed()
                .thenComparing(s -> s.id().toString()));
        return new Roster(pool, outsideSpecies);
    }

    /**
     * The highest level the roster unlocks: each level opens once the roster has
     * the configured number of species for it.
     */
    public static Rifts.Level maxLevel(Roster roster) {
        List<Integer> unlock = QConfig.ints(QConfig.RIFT_UNLOCKS);
        Rifts.Level best = Rifts.Level.EASY;
        for (Rifts.Level l : Rifts.Level.values()) {
            // A level with no configured entry needs 0 and is always open. Each level is checked
            // on its own, so the last one met wins even if a lower one fails.
            int need = l.ordinal() < unlock.size() ? unlock.get(l.ordinal()) : 0;
            // From the third level on, only species killed outside rifts count.
            int have = l.ordinal() >= 2 ? roster.outsideSpecies() : roster.species();
            if (have >= need) best = l;
        }
        return best;
    }

    /** Draws among the open levels, the weights shifted by the roster's size. */
    public static Rifts.Level randomLevel(Roster roster, net.minecraft.util.RandomSource random) {
        List<Integer> w = QConfig.ints(QConfig.RIFT_WEIGHTS);
        Rifts.Level max = maxLevel(roster);
        // Holds one weight per level, so the highest level's ordinal must stay below 4.
        double[] weight = new double[4];
        double total = 0;
        // RIFT_SHIFT 5 with 10 species gives 0.5, so level 2 weighs raw * 2.
        double shift = QConfig.get(QConfig.RIFT_SHIFT) * roster.species() / 100.0;
        for (int i = 0; i <= max.ordinal(); i++) {
            // Negative or missing weights count as 0.
            int raw = i < w.size() ? Math.max(0, w.get(i)) : 0;
            weight[i] = raw * (1 + shift * i);   // the bigger the roster, the more the higher levels weigh
            total += weight[i];
        }
        // If every open level weighs 0, EASY is returned.
        if (total <= 0) return Rifts.Level.EASY;
        double roll = random.nextDouble() * total;
        for (int i = 0; i <= max.ordinal(); i++) {
            roll -= weight[i];
            if (roll < 0) return Rifts.Level.values()[i];
        }
        // Reached only if rounding leaves the roll at or above the total.
        return max;
    }

    /** The guardian: one draw among the strongest few of the roster. */
    public static Species guardian(Roster roster, net.minecraft.util.RandomSource random) {
        int top = Math.min(QConfig.get(QConfig.RIFT_GUARDIAN_TOP), roster.pool().size());
        // The draw covers the first top entries, and a setting of 0 or less still draws index 0.
        // The pool must not be empty.
        return roster.pool().get(random.nextInt(Math.max(1, top)));
    }

    /** Vanilla entity type tags that count as a shared theme. */
    private static final List<TagKey<EntityType<?>>> VANILLA_THEMES = List.of(
            EntityTypeTags.UNDEAD,
            EntityTypeTags.ARTHROPOD, EntityTypeTags.ILLAGER, EntityTypeTags.RAIDERS,
            EntityTypeTags.SKELETONS);

    /**
     * Kinship between two types: shared vanilla themes and shared quintessence
     * "theme/" tags score 3 each, a shared non-vanilla namespace scores 2.
     */
    public static int score(EntityType<?> guardian, EntityType<?> other) {
        // Two undead skeletons share UNDEAD and SKELETONS, which scores 6. The same non-minecraft
        // namespace adds 2 more.
        int score = 0;
        for (var tag : VANILLA_THEMES)
            if (guardian.is(tag) && other.is(tag)) score += 3;
        // Walks every entity type tag name on each call.
        for (var tag : (Iterable<TagKey<EntityType<?>>>)
                BuiltInRegistries.ENTITY_TYPE.getTagNames()::iterator) {
            ResourceLocation id = tag.location();
            if (id.getNamespace().equals("quintessence") && id.getPath().startsWith("theme/")
                    && guardian.is(tag) && other.is(tag)) score += 3;
        }
        // the same mod is kin too
        ResourceLocation a = BuiltInRegistries.ENTITY_TYPE.getKey(guardian);
        ResourceLocation b = BuiltInRegistries.ENTITY_TYPE.getKey(other);
        // Types from minecraft itself get no namespace bonus.
        if (a.getNamespace().equals(b.getNamespace()) && !a.getNamespace().equals("minecraft"))
            score += 2;
        return score;
    }

    /**
     * The guardian's escort: up to eight species ranked by kinship to the guardian,
     * plus a ranged and a melee species if the top ones lack either.
     */
    public static List<Species> cast(Roster roster, Species guardian,
                                     net.minecraft.util.RandomSource random) {
        // Works on a copy, so the roster's pool and its order stay untouched.
        List<Species> others = new ArrayList<>(roster.pool());
        others.removeIf(s -> s.type() == guardian.type());
        // Prefer species clearly weaker than the guardian, but only when there are
        // at least three of them.
        List<Species> weaker = new ArrayList<>(others);
        // Weaker means at most 60% of the guardian's power, so a guardian of 50 allows up to 30.
        weaker.removeIf(s -> s.power() > guardian.power() * 0.6);
        List<Species> from = weaker.size() >= 3 ? weaker : others;
        Map<Species, Double> rank = new HashMap<>();
        for (var s : from)
            rank.put(s, score(guardian.type(), s.type()) + random.nextDouble());
        // Sorting on the stored ranks keeps the comparator consistent during the sort.
        from.sort(Comparator.<Species>comparingDouble(s -> rank.get(s)).reversed());
        List<Species> cast = new ArrayList<>(from.subList(0, Math.min(8, from.size())));
        // keep a mix of ranged and melee
        boolean hasRanged = cast.stream().anyMatch(Species::ranged);
        boolean hasMelee = cast.stream().anyMatch(s -> !s.ranged());
        // Adds at most one ranged and one melee species, so the cast holds up to ten. An added
        // species can never already be in the cast, because the cast lacked that kind.
        for (var s : from) {
            if (!hasRanged && s.ranged()) { cast.add(s); hasRanged = true; }
            else if (!hasMelee && !s.ranged()) { cast.add(s); hasMelee = true; }
        }
        return cast;
    }

    public static List<ResourceLocation> ids(List<Species> list) {
        return list.stream().map(Species::id).toList();
    }

    public static Set<EntityType<?>> types(List<ResourceLocation> ids) {
        // Ids missing from the registry are skipped, and duplicate ids collapse into one entry.
        Set<EntityType<?>> out = new java.util.HashSet<>();
        for (ResourceLocation id : ids)
            BuiltInRegistries.ENTITY_TYPE.getOptional(id).ifPresent(out::add);
        return out;
    }

    private RiftRoster() {}
}

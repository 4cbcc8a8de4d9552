/*
 * Scores a five-vertex pentagram drawing whose ten possible links are bits in an int mask indexed
 * by EDGES. evaluate combines the essences at the ends of each lit link into weighted essences. It
 * derives power, cost and cooldown multipliers from the counts of accepted side and star links.
 * parse builds a SpellMatrix from a short text form, and runeActive decides which rune seats a
 * mask charges.
 */
package dev.zendera.quintessence.magic.pentagram;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.function.BiFunction;

import net.minecraft.resources.ResourceLocation;

public final class Pentagram {

    public static final int VERTICES = 5;

    /** Sides 0..4 (vertex ring), then the five star chords. */
    public static final int[][] EDGES = {
            {0, 1}, {1, 2}, {2, 3}, {3, 4}, {0, 4},
            {0, 2}, {1, 3}, {2, 4}, {0, 3}, {1, 4}
    };

    /**
     * Bits 5..9, one per star chord; all of them set means every chord is drawn.
     */
    public static final int STAR_MASK = 0b11111 << 5;

    private Pentagram() {}

    public static boolean isStar(int edge) { return edge >= 5; }

    /** A rune seat charges when either of the two chords facing its slot
     *  is lit. */
    public static boolean runeActive(int links, int slot) {
        int a = edgeIndex((slot + 1) % VERTICES, (slot + 3) % VERTICES);
        int b = edgeIndex((slot + 2) % VERTICES, (slot + 4) % VERTICES);
        return (links & (1 << a)) != 0 || (links & (1 << b)) != 0;
    }

    /**
     * The order of the two ends does not matter; a pair absent from EDGES, such as 2-2, gives -1.
     */
    public static int edgeIndex(int a, int b) {
        for (int e = 0; e < EDGES.length; e++) {
            if ((EDGES[e][0] == a && EDGES[e][1] == b)
                    || (EDGES[e][0] == b && EDGES[e][1] == a)) return e;
        }
        return -1;
    }

    /**
     * {@code combine} mixes the essences at both ends of a link, empty
     * where they do not combine.
     *
     * @param vertices per-vertex essence, {@link Optional} where empty
     * @param links    the {@link #EDGES} bitmask
     */
    public static Result evaluate(List<Optional<ResourceLocation>> vertices, int links,
                                  Rules rules,
                                  BiFunction<ResourceLocation, ResourceLocation,
                                          Optional<ResourceLocation>> combine) {
        // vertices needs an entry at each index 0..4. A link with an empty end, or with essences
        // that do not combine, becomes a problem and is skipped, adding nothing to the counts or
        // to linked.
        Map<ResourceLocation, Double> raw = new LinkedHashMap<>();
        List<String> problems = new ArrayList<>();
        boolean[] linked = new boolean[VERTICES];
        int sides = 0, stars = 0, pure = 0;

        for (int e = 0; e < EDGES.length; e++) {
            if ((links & (1 << e)) == 0) continue;
            int a = EDGES[e][0], b = EDGES[e][1];
            Optional<ResourceLocation> ea = vertices.get(a), eb = vertices.get(b);
            if (ea.isEmpty() || eb.isEmpty()) {
                problems.add("link " + a + "-" + b + " has an empty end");
                continue;
            }
            Optional<ResourceLocation> made = combine.apply(ea.get(), eb.get());
            if (made.isEmpty()) {
                problems.add(ea.get() + " and " + eb.get() + " do not combine");
                continue;
            }
            linked[a] = linked[b] = true;
            if (isStar(e)) stars++; else sides++;
            if (ea.get().equals(eb.get())) pure++;
            raw.merge(made.get(), isStar(e) ? rules.starWeight : rules.sideWeight, Double::sum);
        }
        for (int v = 0; v < VERTICES; v++) {
            if (!linked[v] && vertices.get(v).isPresent()) {
                raw.merge(vertices.get(v).get(), rules.lonelyVertexWeight, Double::sum);
            }
        }

        // With DEFAULT rules, vertices A, A, B and links 0-1 and 0-2 give combine(A,A) weight 1.0
        // and combine(A,B) weight 1.5. If those products differ, the total of 2.5 normalises them
        // to 0.4 and 0.6. When nothing was accepted or present, raw is empty, so weights stay
        // empty and there is no primary.
        double total = raw.values().stream().mapToDouble(Double::doubleValue).sum();
        Map<ResourceLocation, Double> weights = new LinkedHashMap<>();
        ResourceLocation primary = null;
        double best = -1;
        for (var entry : raw.entrySet()) {
            weights.put(entry.getKey(), entry.getValue() / total);
            // Strictly greater keeps the first of tied essences as primary, in insertion order:
            // links by edge index, then lone vertices.
            if (entry.getValue() > best) {
                best = entry.getValue();
                primary = entry.getKey();
            }
        }

        // stars == VERTICES requires all five chords to be accepted, not merely set in the mask.
        boolean complete = (links & STAR_MASK) == STAR_MASK && stars == VERTICES;
        // Continuing the example, one side, one star and one pure link give power 1 + 0.10 + 0.20
        // + 0.10 = 1.4, cost 1.5 and cooldown 1.1.
        double power = 1 + sides * rules.sidePower + stars * rules.starPower
                + pure * rules.pureLinkPower
                + (complete ? rules.completeBonus : 0);
        double cost = 1 + sides * rules.sideCost + stars * rules.starCost;
        double cooldown = 1 + (sides + stars) * rules.linkCooldown;

        return new Result(weights, Optional.ofNullable(primary), power, cost, cooldown,
                sides, stars, complete, List.copyOf(problems));
    }

    /** Text form: vertices separated by commas ({@code -} = empty),
     *  a semicolon, then links as {@code a-b}. */
    public static SpellMatrix parse(ResourceLocation spell, String text) {
        // The -1 limit keeps trailing empty fields, so "a,b," still yields three vertices;
        // anything after a second semicolon is ignored.
        String[] parts = text.split(";", -1);
        List<Optional<ResourceLocation>> vertices = new ArrayList<>();
        for (String v : parts[0].split(",", -1)) {
            // Ids are lowercased, and one without a namespace goes under quintessence. Fewer than
            // five vertices are accepted.
            String s = v.trim().toLowerCase(Locale.ROOT);
            if (s.isEmpty() || s.equals("-")) {
                vertices.add(Optional.empty());
            } else {
                vertices.add(Optional.of(s.contains(":")
                        ? ResourceLocation.parse(s)
                        : ResourceLocation.fromNamespaceAndPath("quintessence", s)));
            }
        }
        if (vertices.size() > VERTICES) {
            throw new IllegalArgumentException("a pentagram has 5 vertices");
        }
        int links = 0;
        if (parts.length > 1 && !parts[1].isBlank()) {
            // For example, "fire,water,-,-,-;0-1,0-2" sets bits 0 and 5, giving links = 33. A
            // repeated link sets the same bit again, and a non-numeric end throws
            // NumberFormatException.
            for (String l : parts[1].split(",")) {
                String[] ab = l.trim().split("-");
                if (ab.length != 2) {
                    throw new IllegalArgumentException("a link is written a-b: " + l);
                }
                int e = edgeIndex(Integer.parseInt(ab[0].trim()), Integer.parseInt(ab[1].trim()));
                if (e < 0) throw new IllegalArgumentException("no such link: " + l);
                links |= 1 << e;
            }
        }
        return new SpellMatrix(spell, vertices, links);
    }

    /**
     * The weights feed the essence mix. The power terms and completeBonus raise powerMult, the
     * cost terms raise costMult, and linkCooldown is added per accepted link to cooldownMult.
     */
    public record Rules(double sideWeight, double starWeight, double lonelyVertexWeight,
                        double pureLinkPower, double sidePower, double starPower,
                        double completeBonus,
                        double sideCost, double starCost, double linkCooldown) {

        public static final Rules DEFAULT = new Rules(
                1.0, 1.5, 0.5,
                0.10, 0.10, 0.20, 0.50,
                0.15, 0.35,
                0.05);
    }

    /** The evaluated drawing: essence weights, multipliers and problems. */
    public record Result(Map<ResourceLocation, Double> weights,
                         Optional<ResourceLocation> primary,
                         double powerMult, double costMult, double cooldownMult,
                         int sideLinks, int starLinks, boolean complete, List<String> problems) {

        public boolean valid() { return problems.isEmpty(); }
    }
}

package dev.zendera.quintessence.magic.mobs;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Правила стихийных мотов без платформы: блочные и погодные условия приходят плоскими флагами,
 * выбор стихии — по сумме весов. Удар одноимённой стихией лечит мота, удар <b>противоположной</b>
 * (вода против огня, воздух против земли) ранит сильнее.
 */
public final class MoteRules {
    /**
     * Key order is fire, water, earth, air, aether, the same order weights() fills its map in.
     */
    public static final List<String> ELEMENTS = List.of("fire", "water", "earth", "air", "aether");

    private MoteRules() {}

    /** Противоположная стихия; у эфира антипода нет. */
    public static String opposite(String element) {
        return switch (element) {
            case "fire" -> "water";
            case "water" -> "fire";
            case "earth" -> "air";
            case "air" -> "earth";
            // Aether and any unknown key have no opposite, so effect() never returns HURTS_MORE
            // against them.
            default -> null;
        };
    }

    public enum Effect {NONE, HEALS, HURTS_MORE}

    /** Исход удара стихией {@code element} по моту стихии {@code mote}. */
    public static Effect effect(String mote, String element) {
        if (mote == null || element == null) {
            return Effect.NONE;
        }
        if (mote.equals(element)) {
            return Effect.HEALS;
        }
        // equals(null) is false, so a mote without an opposite only heals from its own element or
        // gets NONE.
        return element.equals(opposite(mote)) ? Effect.HURTS_MORE : Effect.NONE;
    }

    /** Дополнительный урон сверх базового, не меньше нуля. */
    public static float extraDamage(float base, double multiplier) {
        // A negative base or multiplier gives 0 extra damage, never a heal.
        return (float) Math.max(0, base * multiplier);
    }

    // ---- Спавн ----

    /** Условия среды в точке спавна (набор флагов, а не зависимость от платформы). */
    public record Place(boolean aetherSpot, boolean night,
                        boolean raining, boolean thundering,
                        boolean hot, boolean wet, boolean cave, boolean high,
                        boolean dawn, boolean noon, boolean dusk) {
    }

    /**
     * Веса выбора стихии. Базовый вес одинаков, биом/погода/время суток добавляют к нему; эфир — только
     * у линий/источников и только ночью.
     */
    public static Map<String, Double> weights(Place p) {
        // Insertion order is the bucket order pick() walks. For example, hot at noon alone gives
        // fire 5.0 and 0.5 each for water, earth and air, so total 6.5 and fire wins about 77% of
        // rolls.
        Map<String, Double> w = new LinkedHashMap<>();
        w.put("fire", 0.5 + (p.hot() ? 3 : 0) + (p.noon() ? 1.5 : 0));
        w.put("water", 0.5 + (p.wet() ? 3 : 0) + (p.raining() ? 2 : 0) + (p.dusk() ? 1.5 : 0));
        w.put("earth", 0.5 + (p.cave() ? 3 : 0));
        w.put("air", 0.5 + (p.high() ? 3 : 0) + (p.thundering() ? 2 : 0) + (p.dawn() ? 1.5 : 0));
        // Aether has no base weight, so it needs both an aether spot and night.
        w.put("aether", p.aetherSpot() && p.night() ? 3.0 : 0.0);
        return w;
    }

    /** Взвешенный выбор по {@code roll} в [0,1); {@code null}, если все веса ноль. */
    public static String pick(Map<String, Double> weights, double roll) {
        double total = 0;
        for (double v : weights.values()) {
            total += v;
        }
        if (total <= 0) {
            return null;
        }
        // Example: weights 1 and 2, roll 0.5 gives at 1.5. After the first bucket at is 0.5, after
        // the second it is -0.5, so the second key wins.
        double at = roll * total;
        for (var e : weights.entrySet()) {
            at -= e.getValue();
            // The weight check keeps a zero-weight key from being returned even when roll is below
            // 0 and at starts negative.
            if (at < 0 && e.getValue() > 0) {
                return e.getKey();
            }
        }
        // Если из-за погрешности на грани ни одна корзина не выбрана — берём последнюю ненулевую.
        return weights.entrySet().stream().filter(e -> e.getValue() > 0)
                .map(Map.Entry::getKey).reduce((a, b) -> b).orElse(null);
    }

    /** Моты уходят днём вне магического контекста. */
    public static boolean fadesAway(boolean daylight, boolean nearMagic) {
        return daylight && !nearMagic;
    }
}

package dev.zendera.quintessence.magic.weather;

import java.util.function.Predicate;

/** The Weather Rite's decision as pure data, kept free of the world so it can be
 * unit-tested; [WeatherRite] resolves the world-dependent inputs.
 *
 * CALL brings the element's phenomenon, STILL clears the sky that is already
 * there, REFUSE declines with a reason. */
public final class WeatherRiteRule {
    private WeatherRiteRule() {}

    public enum Action { STILL, CALL, REFUSE }

    /** The chosen action, the phenomenon id for a call, and the reason for a refusal. */
    public record Decision(Action action, String phenomenon, String reason) {
        static Decision still() { return new Decision(Action.STILL, "", ""); }
        static Decision call(String p) { return new Decision(Action.CALL, p, ""); }
        static Decision refuse(String why) { return new Decision(Action.REFUSE, "", why); }
    }

    /** Element -> the phenomenon it calls, or null if it calls none. */
    public static String phenomenonFor(String element) {
        // Any other element calls nothing, and decide() refuses it with "element".
        return switch (element) {
            case "lightning", "air" -> "magic_storm";
            case "water" -> "fog";
            case "fire", "earth" -> "meteor_shower";
            case "aether" -> "aurora";
            default -> null;
        };
    }

    /** Night-bound phenomena cannot be called in daylight. */
    public static boolean needsNight(String phenomenon) {
        // The argument must not be null. decide() only calls this after phenomenonFor returned a
        // value.
        return phenomenon.equals("aurora") || phenomenon.equals("meteor_shower");
    }

    /** A running sky or vanilla weather is stilled. Otherwise the element's
     *  phenomenon is called unless the element has none, the rite's gap has not
     *  passed, it needs night in daylight, or [callable] rejects it. */
    public static Decision decide(String element, boolean running, boolean vanillaSky,
                                  boolean daylight, boolean gapOk,
                                  Predicate<String> callable) {
        // Stilling takes precedence, so the element, the time of day and the gaps do not matter
        // when a sky is already there.
        if (running || vanillaSky) return Decision.still();
        var p = phenomenonFor(element);
        if (p == null) return Decision.refuse("element");
        // The rite's own gap is tested before daylight, so a caster inside the gap is told "gap"
        // even at midday.
        if (!gapOk) return Decision.refuse("gap");
        if (needsNight(p) && daylight) return Decision.refuse("time");
        // A phenomenon that is disabled, or still inside its own gap, is also refused with "gap".
        if (!callable.test(p)) return Decision.refuse("gap");
        return Decision.call(p);
    }
}

package dev.zendera.quintessence.magic.spells;

import dev.zendera.quintessence.magic.runes.Rune;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.function.DoubleUnaryOperator;

import net.minecraft.world.phys.Vec3;

/**
 * Trajectory planning for the cast overlay, with no world access. Maps a
 * compiled spell's form name to how the overlay draws it, and builds the
 * polylines for each preview shape.
 */
public final class SpellPreview {

    /**
     * RING_SELF draws around the caster, RING_TARGET around the aimed point; NONE draws nothing.
     */
    public enum Kind { NONE, PATH, RAY, CONE, RING_SELF, RING_TARGET, MARKER }

    /** How to draw one ahead-of-cast preview. */
    public record Plan(Kind kind, double range, double radius, double angle, Optional<Rune.Path> path) {}

    private SpellPreview() {}

    /**
     * The trajectory kind for a compiled spell. Parameters not carried on the
     * spell fall back to the form's defaults.
     */
    public static Plan plan(CompiledSpell s) {
        double range = s.range();
        double radius = s.radius();
        // Only projectile and ray keep the rune path; every other form drops it.
        Optional<Rune.Path> path = s.runes().path();
        return switch (s.form()) {
            case "projectile" -> new Plan(Kind.PATH, range, radius, 0, path);
            case "ray" -> new Plan(Kind.RAY, range, radius, 0, path);
            // A cone uses its angle, not a radius; the angle never drops below 5 degrees.
            case "cone" -> new Plan(Kind.CONE, range,
                    0, Math.max(5f, s.def().angle()), Optional.empty());
            // A burst with no radius of its own draws at 3 blocks.
            case "burst" -> new Plan(Kind.RING_SELF, range,
                    radius > 0 ? radius : 3, 0, Optional.empty());
            // Never smaller than 1.5: radius 1 draws at 1.5, radius 0 at 3.
            case "self", "aura", "orbit" -> new Plan(Kind.RING_SELF, range,
                    Math.max(1.5, radius > 0 ? radius : 3), 0, Optional.empty());
            // Target rings fall back to 1.5 blocks when the spell has no radius.
            case "spike", "zone", "trap", "rain" -> new Plan(Kind.RING_TARGET, range,
                    radius > 0 ? radius : 1.5, 0, Optional.empty());
            case "fly", "recall" -> new Plan(Kind.NONE, range, 0, 0, Optional.empty());
            // Unrecognised forms still get a marker, so they are never invisible.
            default -> new Plan(Kind.MARKER, range, 0, 0, Optional.empty());
        };
    }

    /** A circle on a horizontal plane, as a loop polyline. */
    public static List<Vec3> ring(Vec3 centre, double radius, int segments) {
        List<Vec3> out = new ArrayList<>();
        // Runs to i == segments so the last point repeats the first and closes the loop. Expects
        // segments > 0.
        for (int i = 0; i <= segments; i++) {
            double a = Math.PI * 2 * i / segments;
            out.add(centre.add(Math.cos(a) * radius, 0, Math.sin(a) * radius));
        }
        return out;
    }

    /**
     * The shape of one shot under a path kind, sampled over `length` blocks
     * along `dir` starting at `from`. SPLIT yields three straight lines in a
     * fan; every other path yields a single polyline.
     */
    public static List<List<Vec3>> path(Optional<Rune.Path> kind, Vec3 from, Vec3 dir, double length) {
        return path(kind, from, dir, length, null);
    }

    /**
     * One shot under a path, as a polyline set. A non-null `surfaceDrop` gives
     * the downward offset at each distance travelled; it only applies when no
     * path is set.
     */
    public static List<List<Vec3>> path(Optional<Rune.Path> kind, Vec3 from, Vec3 dir, double length,
                                        DoubleUnaryOperator surfaceDrop) {
        Vec3 d = dir.normalize();
        Vec3 side = d.cross(new Vec3(0, 1, 0));
        // For a straight-up or straight-down aim the cross product vanishes, so the x axis stands
        // in to keep side and up defined.
        side = side.lengthSqr() < 1.0e-6 ? new Vec3(1, 0, 0) : side.normalize();
        Vec3 up = side.cross(d).normalize();
        // At least 8 steps, else two per block: length 10 gives 20 steps and 21 points.
        int n = Math.max(8, (int) (length * 2));
        List<List<Vec3>> lines = new ArrayList<>();

        // SPLIT returns early with yaw offsets of -12, 0 and +12 degrees, so surfaceDrop never
        // applies to it.
        if (kind.isPresent() && kind.get() == Rune.Path.SPLIT) {
            for (int k = -1; k <= 1; k++) {
                lines.add(straight(from, d.yRot((float) Math.toRadians(12 * k)), length, n));
            }
            return lines;
        }

        List<Vec3> line = new ArrayList<>();
        for (int i = 0; i <= n; i++) {
            // t is blocks travelled and u the fraction 0..1 of the line.
            double t = length * i / n;
            double u = (double) i / n;
            Vec3 p = from.add(d.scale(t));
            // Drop only without a path, as the live shot has no drop once a path is set.
            if (kind.isEmpty() && surfaceDrop != null) {
                p = p.add(0, -surfaceDrop.applyAsDouble(t), 0);
            }
            if (kind.isPresent()) switch (kind.get()) {
                // A hump zero at both ends, peaking at u = 0.5 at 0.12 × length: length 20 rises
                // 2.4 blocks.
                case ARC -> p = p.add(0, 0.48 * length * u * (1 - u), 0);
                case ZIGZAG -> p = p.add(side.scale(Math.sin(u * length * 1.6) * 0.6));
                case SPIRAL -> p = p.add(side.scale(Math.cos(u * length * 2.4) * 0.5))
                        .add(up.scale(Math.sin(u * length * 2.4) * 0.5));
                // Bows sideways up to 0.12 × length at mid-line and rejoins the axis at the end;
                // the return leg is not drawn.
                case BOOMERANG -> p = p.add(side.scale(Math.sin(u * Math.PI) * length * 0.12));
                default -> {}
            }
            line.add(p);
        }

        lines.add(line);
        return lines;
    }

    /** A straight line from `from` along `dir`, sampled in `n` steps. */
    private static List<Vec3> straight(Vec3 from, Vec3 dir, double length, int n) {
        List<Vec3> out = new ArrayList<>();
        for (int i = 0; i <= n; i++) out.add(from.add(dir.scale(length * i / n)));
        return out;
    }

    /**
     * A cone: `rays` straight lines spread evenly across the horizontal wedge
     * of the given half-angle out to `range`, plus the rim arc that caps it.
     */
    public static List<List<Vec3>> fan(Vec3 from, Vec3 dir, double halfAngleDegrees, double range, int rays) {
        List<List<Vec3>> out = new ArrayList<>();
        for (int i = 0; i < rays; i++) {
            // One ray points straight ahead and avoids dividing by zero; half-angle 30 with 3 rays
            // gives -30, 0 and +30.
            double a = rays == 1 ? 0 : -halfAngleDegrees + (2 * halfAngleDegrees) * i / (rays - 1);
            Vec3 d = dir.normalize().yRot((float) Math.toRadians(-a));
            out.add(List.of(from, from.add(d.scale(range))));
        }
        List<Vec3> arc = new ArrayList<>();
        // 12 segments, so the rim has 13 points.
        int segs = 12;
        for (int i = 0; i <= segs; i++) {
            double a = -halfAngleDegrees + (2 * halfAngleDegrees) * i / segs;
            arc.add(from.add(dir.normalize().yRot((float) Math.toRadians(-a)).scale(range)));
        }
        out.add(arc);
        return out;
    }

    /**
     * The same shape as a dotted line: short dash segments, each a two-point
     * polyline. It dashes by point index, not world distance.
     */
    public static List<List<Vec3>> dotted(List<Vec3> line) {
        List<List<Vec3>> out = new ArrayList<>();
        // Pairs points 0-1, 2-3 and so on; an odd last point is dropped, and a line under two
        // points gives no dashes.
        for (int i = 0; i + 1 < line.size(); i += 2) out.add(List.of(line.get(i), line.get(i + 1)));
        return out;
    }
}

package dev.zendera.quintessence.magic.elements;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.Locale;
import java.util.Map;
import java.util.function.Function;
import java.util.function.ToIntFunction;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.StringRepresentable;

/**
 * How a projectile born of an element <em>moves</em>: multipliers on its damage, speed, range,
 * mana cost and cooldown, plus its radius, pierce, pitch and up to two motions.
 */
public record Shape(
        double damage,
        double speed,
        double range,
        double radius,
        double mana,
        double cooldown,
        double pierce,
        double pitch,
        Motion motion,
        Motion motion2
) {
    /**
     * Ordinals index the motion array in blend, so reordering constants shifts those slots. NONE
     * has a slot but is never packed.
     */
    public enum Motion implements StringRepresentable {
        NONE, RISE, WAVE, FALL, SPIRAL, JITTER, IMPLODE, PULSE, DRIFT;
        public static final Codec<Motion> CODEC = StringRepresentable.fromEnum(Motion::values);
        @Override public String getSerializedName() { return name().toLowerCase(Locale.ROOT); }
    }

    /** Neutral shape: every multiplier 1, no radius, no pierce and no motion. */
    public static final Shape NEUTRAL = new Shape(1.0, 1.0, 1.0, 0.0, 1.0, 1.0, 0.0, 1.0, Motion.NONE, Motion.NONE);

    /**
     * Values outside these ranges fail decoding. Radius alone may be negative.
     */
    public static final Codec<Shape> CODEC = RecordCodecBuilder.create(i -> i.group(
            Codec.doubleRange(0.05, 20).optionalFieldOf("damage", 1.0).forGetter(Shape::damage),
            Codec.doubleRange(0.05, 20).optionalFieldOf("speed", 1.0).forGetter(Shape::speed),
            Codec.doubleRange(0.05, 20).optionalFieldOf("range", 1.0).forGetter(Shape::range),
            Codec.doubleRange(-16, 16).optionalFieldOf("radius", 0.0).forGetter(Shape::radius),
            Codec.doubleRange(0.05, 20).optionalFieldOf("mana", 1.0).forGetter(Shape::mana),
            Codec.doubleRange(0.05, 20).optionalFieldOf("cooldown", 1.0).forGetter(Shape::cooldown),
            Codec.doubleRange(0, 16).optionalFieldOf("pierce", 0.0).forGetter(Shape::pierce),
            Codec.doubleRange(0.3, 3.0).optionalFieldOf("pitch", 1.0).forGetter(Shape::pitch),
            Motion.CODEC.optionalFieldOf("motion", Motion.NONE).forGetter(Shape::motion),
            Motion.CODEC.optionalFieldOf("motion2", Motion.NONE).forGetter(Shape::motion2)
    ).apply(i, Shape::new));

    /** The blended parameters a projectile is born with: the weighted {@link Shape}s, colour and packed motions. */
    public record Blend(
            double damage,
            double speed,
            double range,
            double radius,
            double mana,
            double cooldown,
            int pierce,
            double pitch,
            /** The weighted blend of the elements' colours. */
            int color,
            /** The motions packed three bits each in {@link #PACKED} order, with the look in the top byte. */
            int style
    ) {
        public static final Blend NEUTRAL = new Blend(1, 1, 1, 0, 1, 1, 0, 1, 0xB080FF, 0);

        public Blend withLook(int look) {
            return new Blend(damage, speed, range, radius, mana, cooldown, pierce, pitch, color, Shape.withLook(style, look));
        }
    }

    /**
     * The motions packed into a style int: the eight non-NONE motions (absence is just zero),
     * three bits each in this fixed order.
     */
    public static final Motion[] PACKED = {Motion.RISE, Motion.WAVE, Motion.FALL, Motion.SPIRAL, Motion.JITTER, Motion.IMPLODE, Motion.PULSE, Motion.DRIFT};

    /** The look byte rides the top byte of the style, above the packed motion bits. */
    public static final int LOOK_SHIFT = 24;

    public static int withLook(int style, int look) {
        // The eight 3-bit motions fill exactly the low 24 bits. This keeps them and replaces only
        // the top byte, with look masked to 0..255.
        return style & 0x00FFFFFF | (look & 0xFF) << LOOK_SHIFT;
    }

    /** Width and maximum value of one packed motion. */
    public static final int MOTION_BITS = 3;
    /**
     * 7, the largest value three bits hold.
     */
    public static final int MOTION_MAX = (1 << MOTION_BITS) - 1;

    /** A packed motion's strength in {@code 0..1}; 0 for a motion that isn't packed. */
    public static float trait(int style, Motion motion) {
        // For example, SPIRAL is at index 3, so it occupies bits 9..11. A stored 7 reads as 1.0
        // and a stored 3 as 3/7.
        for (int i = 0; i < PACKED.length; i++) if (PACKED[i] == motion) return (style >>> (i * MOTION_BITS) & MOTION_MAX) / (float) MOTION_MAX;
        return 0;
    }

    /**
     * An element's shape. Its own shape wins outright; otherwise a base is {@link #NEUTRAL} and a
     * hybrid averages its components' continuous traits. The hybrid's {@code motion} is the first
     * component motion that isn't NONE, and {@code motion2} the next one that differs from it.
     */
    public static Shape of(Registry<Element> registry, ResourceLocation id) {
        return of(registry, id, 0);
    }

    private static Shape of(Registry<Element> registry, ResourceLocation id, int depth) {
        Element e = registry.get(id);
        // Past the depth cap, or for an unknown id, the neutral shape stands in.
        if (e == null || depth > 3) return NEUTRAL;
        if (e.shape().isPresent()) return e.shape().get();
        if (e.components().isEmpty()) return NEUTRAL;
        double d = 0, s = 0, r = 0, rad = 0, m = 0, c = 0, p = 0, pi = 0;
        Motion motion = Motion.NONE;
        Motion motion2 = Motion.NONE;
        for (ResourceLocation part : e.components()) {
            Shape x = of(registry, part, depth + 1);
            d += x.damage; s += x.speed; r += x.range; rad += x.radius; m += x.mana; c += x.cooldown; p += x.pierce; pi += x.pitch;
            // Components whose motion is NONE are skipped when picking motion. Only each
            // component's first motion is considered; its motion2 is never taken over.
            if (motion == Motion.NONE) motion = x.motion;
            else if (motion2 == Motion.NONE && x.motion != motion) motion2 = x.motion;
        }
        int n = e.components().size();
        // Plain mean over the component count. For example, damage 1.0 and 2.0 give 1.5.
        return new Shape(d / n, s / n, r / n, rad / n, m / n, c / n, p / n, pi / n, motion, motion2);
    }

    /**
     * Blend weighted elements: every trait and the colour are the weighted mean. Each element
     * adds its weight to its motion, or splits it 0.6 / 0.4 between its motion and
     * {@code motion2} when it has a second; the motion weights are packed into the style.
     */
    public static Blend blend(Map<ResourceLocation, Double> weights, Function<ResourceLocation, Shape> shapes, ToIntFunction<ResourceLocation> colors) {
        if (weights.isEmpty()) return Blend.NEUTRAL;
        // Weights are normalized by their total, so only their ratios matter. A zero or negative
        // total yields the neutral blend.
        double total = weights.values().stream().mapToDouble(Double::doubleValue).sum();
        if (total <= 0) return Blend.NEUTRAL;
        double d = 0, s = 0, r = 0, rad = 0, m = 0, c = 0, p = 0, pi = 0;
        double cr = 0, cg = 0, cb = 0;
        double[] motion = new double[Motion.values().length];
        for (Map.Entry<ResourceLocation, Double> entry : weights.entrySet()) {
            double w = entry.getValue() / total;
            Shape x = shapes.apply(entry.getKey());
            d += w * x.damage; s += w * x.speed; r += w * x.range; rad += w * x.radius; m += w * x.mana; c += w * x.cooldown; p += w * x.pierce; pi += w * x.pitch;
            // For example, a normalized weight of 0.5 with a second motion gives 0.3 and 0.2. An
            // element whose motion is NONE puts its weight in NONE's slot, which is never packed.
            motion[x.motion.ordinal()] += x.motion2 == Motion.NONE ? w : w * 0.6;
            motion[x.motion2.ordinal()] += x.motion2 == Motion.NONE ? 0 : w * 0.4;
            int rgb = colors.applyAsInt(entry.getKey());
            cr += w * (rgb >> 16 & 0xFF); cg += w * (rgb >> 8 & 0xFF); cb += w * (rgb & 0xFF);
        }
        // With non-negative weights each channel is a convex mix, so it stays within 0..255.
        int color = (int) Math.round(cr) << 16 | (int) Math.round(cg) << 8 | (int) Math.round(cb);
        int style = 0;
        // For example, a motion weight of 0.5 packs as round(3.5) = 4. The clamp keeps every value
        // within three bits so it cannot spill into the next motion's field.
        for (int i = 0; i < PACKED.length; i++) style |= Math.min(MOTION_MAX, (int) Math.round(motion[PACKED[i].ordinal()] * MOTION_MAX)) << (i * MOTION_BITS);
        // Pierce is rounded to a whole count, so 1.5 becomes 2.
        return new Blend(d, s, r, rad, m, c, (int) Math.round(p), pi, color, style);
    }
}

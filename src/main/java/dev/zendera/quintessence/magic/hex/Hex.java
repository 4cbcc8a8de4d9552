/*
 * one curse on an entity, with its kind, caster, element, start and end in game ticks, strength
 * and nemesis id (-1 for an ordinary hex). CODEC saves and loads it. an end of PERMANENT never
 * expires, and permanent(), active(), fraction() and shorter() each test for it first, so it never
 * enters arithmetic.
 */
package dev.zendera.quintessence.magic.hex;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.UUID;

import net.minecraft.core.UUIDUtil;

// a curse on an entity.
public record Hex(HexKind kind, UUID caster, String casterName, String element,
        long start, long until, float strength, int nemesis) {

    /**
     * the sentinel end tick. a hex ending here counts as permanent.
     */
    public static final long PERMANENT = Long.MAX_VALUE;

    /**
     * caster_name and element fall back to "", strength to 1 and nemesis to -1 when absent, so a
     * saved hex missing them still decodes.
     */
    public static final Codec<Hex> CODEC = RecordCodecBuilder.create(i -> i.group(
            HexKind.CODEC.fieldOf("kind").forGetter(Hex::kind),
            UUIDUtil.CODEC.fieldOf("caster").forGetter(Hex::caster),
            Codec.STRING.optionalFieldOf("caster_name", "").forGetter(Hex::casterName),
            Codec.STRING.optionalFieldOf("element", "").forGetter(Hex::element),
            Codec.LONG.fieldOf("start").forGetter(Hex::start),
            Codec.LONG.fieldOf("until").forGetter(Hex::until),
            Codec.FLOAT.optionalFieldOf("strength", 1F).forGetter(Hex::strength),
            Codec.INT.optionalFieldOf("nemesis", -1).forGetter(Hex::nemesis)
    ).apply(i, Hex::new));

    // curses that never expire.
    public boolean permanent() {
        return until == PERMANENT;
    }

    // is this curse still running?
    public boolean active(long now) {
        // until is exclusive: with until 100, tick 99 is active and tick 100 is not.
        return permanent() || now < until;
    }

    // fade ratio of 1.0 fresh down to 0 at the last tick.
    public float fraction(long now) {
        if (permanent()) {
            return 1F;
        }
        // at least 1, so a hex with until equal to start can't divide by zero.
        long total = Math.max(1, until - start);
        // start 0, until 200, now 50 gives 150/200 = 0.75. past until it clamps to 0, before start
        // to 1.
        return Math.max(0F, Math.min(1F, (until - now) / (float) total));
    }

    // the same curse walked back by some ticks.
    public Hex shorter(long ticks) {
        // a permanent hex comes back untouched, since taking ticks off the sentinel would give it
        // a real end. start stays put, so fraction() shrinks faster.
        return permanent()
                ? this
                : new Hex(kind, caster, casterName, element, start, until - ticks, strength, nemesis);
    }
}

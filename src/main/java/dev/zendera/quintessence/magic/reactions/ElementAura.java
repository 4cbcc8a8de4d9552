/*
 * Per-entity elemental state: a map from element id to the game tick at which its mark expires, a
 * reaction cooldown tick, and a last-hit tick per HitKind. Reactions reads and consumes the marks,
 * and ElementHits uses the per-kind ticks to space out hits.
 */
package dev.zendera.quintessence.magic.reactions;

import io.netty.buffer.ByteBuf;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.resources.ResourceLocation;

public final class ElementAura {
    /**
     * Encodes only the expiry map, as var-longs; the cooldown and the per-kind timestamps start
     * fresh on the decoding side.
     */
    public static final StreamCodec<ByteBuf, ElementAura> STREAM_CODEC =
            ByteBufCodecs.map(HashMap::new, ResourceLocation.STREAM_CODEC, ByteBufCodecs.VAR_LONG)
                    .map(ElementAura::new, aura -> new HashMap<>(aura.until));
    private final Map<ResourceLocation, Long> until;
    private long reactionCooldownUntil;

    public ElementAura() {
        this(Map.of());
    }

    private ElementAura(Map<ResourceLocation, Long> map) {
        this.until = new HashMap<>(map);
    }

    /**
     * A mark counts only while its expiry is strictly after now, so one set at tick 100 for 20
     * ticks is gone at tick 120.
     */
    public List<ResourceLocation> active(long now) {
        List<ResourceLocation> out = new ArrayList<>();
        until.forEach((e, t) -> { if (t > now) out.add(e); });
        return out;
    }

    public long remaining(ResourceLocation element, long now) {
        return Math.max(0, until.getOrDefault(element, 0L) - now);
    }

    public void mark(ResourceLocation element, long now, int ticks) {
        until.put(element, now + ticks);
    }

    public void consume(ResourceLocation element) {
        until.remove(element);
    }

    public boolean prune(long now) {
        return until.values().removeIf(t -> t <= now);
    }

    public boolean canReact(long now) {
        return now >= reactionCooldownUntil;
    }

    /**
     * Indexed by HitKind ordinal; Long.MIN_VALUE means that kind has never hit this entity.
     */
    private final long[] lastKind = initLast();

    private static long[] initLast() {
        long[] l = new long[HitKind.values().length];
        java.util.Arrays.fill(l, Long.MIN_VALUE);
        return l;
    }

    public boolean allowKind(int kind, long now, int gap) {
        // The time is recorded only when the hit is allowed, so rejected hits do not push the next
        // allowed one further out.
        if (!HitRules.spaced(now, lastKind[kind], gap)) return false;
        lastKind[kind] = now;
        return true;
    }

    public void startReactionCooldown(long now, int ticks) {
        reactionCooldownUntil = now + ticks;
    }

    public boolean isEmpty() {
        return until.isEmpty();
    }
}

/*
 * A per-player record of unlocked spells, elements, runes and spell focuses, held as sets so that
 * repeated unlocks change nothing. The save codec and the network codec both snapshot each set
 * into a list and rebuild the sets through the private constructor. Unlock and forget methods
 * return whether the set changed, and the accessors return read-only views. Callers change state
 * through these methods and then sync the attachment themselves, as Discoveries does.
 */
package dev.zendera.quintessence.magic;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import dev.zendera.quintessence.magic.spells.SpellFocus;

import io.netty.buffer.ByteBuf;

import java.util.Collections;
import java.util.EnumSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.resources.ResourceLocation;

/** The spells, elements, runes and focuses a player has unlocked. */
public final class Knowledge {

    public static final int VERSION = 1;
    /**
     * Every field is optional with an empty default, so saved data missing a list still decodes.
     * List.copyOf takes a snapshot of each set in its iteration order.
     */
    public static final Codec<Knowledge> CODEC = RecordCodecBuilder.create(i -> i.group(
            ResourceLocation.CODEC.listOf().optionalFieldOf("spells", List.of()).forGetter(k -> List.copyOf(k.spells)),
            ResourceLocation.CODEC.listOf().optionalFieldOf("elements", List.of()).forGetter(k -> List.copyOf(k.elements)),
            ResourceLocation.CODEC.listOf().optionalFieldOf("runes", List.of()).forGetter(k -> List.copyOf(k.runes)),
            SpellFocus.CODEC.listOf().optionalFieldOf("focuses", List.of())
                    .forGetter(k -> List.copyOf(k.focuses))
    ).apply(i, Knowledge::new));
    /**
     * The getter order here must match the constructor's parameter order: spells, elements, runes,
     * then focuses. Reordering one without the other would decode into the wrong sets.
     */
    public static final StreamCodec<ByteBuf, Knowledge> STREAM_CODEC = StreamCodec.composite(
            ResourceLocation.STREAM_CODEC.apply(ByteBufCodecs.list()), k -> List.copyOf(k.spells),
            ResourceLocation.STREAM_CODEC.apply(ByteBufCodecs.list()), k -> List.copyOf(k.elements),
            ResourceLocation.STREAM_CODEC.apply(ByteBufCodecs.list()), k -> List.copyOf(k.runes),
            SpellFocus.STREAM_CODEC.apply(ByteBufCodecs.list()),
                    k -> List.copyOf(k.focuses),
            Knowledge::new
    );

    /**
     * LinkedHashSet keeps unlock order, so saved and sent lists appear in the order learned.
     * Duplicates in a decoded list collapse into one entry.
     */
    private final Set<ResourceLocation> spells;
    private final Set<ResourceLocation> elements;
    private final Set<ResourceLocation> runes;
    private final Set<SpellFocus> focuses;

    public Knowledge() {
        this(List.of(), List.of(), List.of(), List.of());
    }

    private Knowledge(List<ResourceLocation> spells, List<ResourceLocation> elements,
                      List<ResourceLocation> runes,
                      List<SpellFocus> focuses) {
        this.spells = new LinkedHashSet<>(spells);
        this.elements = new LinkedHashSet<>(elements);
        this.runes = new LinkedHashSet<>(runes);
        // Focuses use an EnumSet, so they iterate and serialize in the enum's declaration order,
        // not in unlock order.
        this.focuses = EnumSet.noneOf(SpellFocus.class);
        this.focuses.addAll(focuses);
    }

    public boolean knowsFocus(SpellFocus focus) {
        return focuses.contains(focus);
    }

    /**
     * Returns true only when the focus was not yet known and false on a repeat. The other unlock
     * methods behave the same way.
     */
    public boolean unlockFocus(SpellFocus focus) {
        return focuses.add(focus);
    }

    /**
     * The view reflects later unlocks but rejects modification; changes must go through the unlock
     * and forget methods.
     */
    public Set<SpellFocus> focuses() {
        return Collections.unmodifiableSet(focuses);
    }

    public boolean knowsRune(ResourceLocation id) {
        return runes.contains(id);
    }

    public boolean unlockRune(ResourceLocation id) {
        return runes.add(id);
    }

    public Set<ResourceLocation> runes() {
        return Collections.unmodifiableSet(runes);
    }

    public boolean knowsSpell(ResourceLocation id) {
        return spells.contains(id);
    }

    public boolean knowsElement(ResourceLocation id) {
        return elements.contains(id);
    }

    public boolean unlockSpell(ResourceLocation id) {
        return spells.add(id);
    }

    public boolean unlockElement(ResourceLocation id) {
        return elements.add(id);
    }

    /**
     * Only spells and elements have forget methods; runes and focuses, once unlocked, stay
     * unlocked.
     */
    public boolean forgetSpell(ResourceLocation id) {
        return spells.remove(id);
    }

    public boolean forgetElement(ResourceLocation id) {
        return elements.remove(id);
    }

    public Set<ResourceLocation> spells() {
        return Collections.unmodifiableSet(spells);
    }

    public Set<ResourceLocation> elements() {
        return Collections.unmodifiableSet(elements);
    }
}

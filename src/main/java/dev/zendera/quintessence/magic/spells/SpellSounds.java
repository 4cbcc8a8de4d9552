package dev.zendera.quintessence.magic.spells;

import dev.zendera.quintessence.core.PlayerCleanup;
import dev.zendera.quintessence.core.QConfig;
import dev.zendera.quintessence.magic.elements.Element;
import dev.zendera.quintessence.magic.elements.Elements;
import dev.zendera.quintessence.registry.QSounds;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

/**
 * Per-spell sounds, themed by the spell's base elements. Cast and impact are layered: a quiet
 * bed under the main layer of the dominant element, plus a layer for the second element when
 * the blend has one. Only the rarity chime changes with rarity.
 */
public final class SpellSounds {
    /** Last game tick each caster played an impact; at most one impact sound per caster per tick. */
    private static final Map<UUID, Long> LAST_IMPACT = PlayerCleanup.track(new HashMap<>());
    /** Per-tick budget for cast sounds across all casters. */
    private static long castTick = -1L;
    private static int casts;

    /** Bed layer gain. */
    private static final float BED = 0.3f;

    private SpellSounds() {}

    public static void cast(ServerLevel level, Entity caster, CompiledSpell spell) {
        if (!room(level)) return;
        List<String> bases = bases(level, spell);
        float pitch = spell.pitch() * (0.95f + level.random.nextFloat() * 0.1f);
        // bases never returns an empty list, so index 0 always exists.
        play(level, caster.position(), QSounds.castSound(bases.get(0)), BED, pitch);
        play(level, caster.position(), QSounds.releaseSound(bases.get(0)), 0.85f, pitch);
        if (bases.size() > 1) {
            play(level, caster.position(), QSounds.releaseSound(bases.get(1)), 0.45f, pitch);
        }
        SpellDef.Rarity rarity = spell.def().rarity();
        float chimePitch = chimePitch(rarity);
        // At most two chimes, one per leading element.
        for (int i = 0; i < Math.min(2, bases.size()); i++) {
            play(level, caster.position(), QSounds.chime(bases.get(i)), 0.35f, chimePitch);
        }
        if (rarity == SpellDef.Rarity.LEGENDARY) {
            play(level, caster.position(), QSounds.SUBTONE, 0.6f, 1f);
        }
    }

    /** Chime pitch rises by 0.06 per rarity tier. */
    public static float chimePitch(SpellDef.Rarity rarity) {
        // For example, the fourth tier (ordinal 3) chimes at 1.18.
        return 1f + 0.06f * rarity.ordinal();
    }

    /** Returns whether this cast may emit a sound, charging it against the per-tick budget. */
    private static boolean room(ServerLevel level) {
        int max = QConfig.get(QConfig.SOUND_MAX_PER_TICK);
        if (max <= 0) return true;
        long now = level.getGameTime();
        if (now != castTick) {
            castTick = now;
            casts = 0;
        }
        // Counted even when refused, and the count resets when game time moves on. A max of 0 or
        // less turns the budget off.
        return ++casts <= max;
    }

    /** A generic 'begun casting' swell, for casts without a resolved spell. */
    public static void charge(ServerLevel level, Entity caster) {
        play(level, caster.position(), QSounds.SPELL_CHARGE, 0.5f, 1f);
    }

    /** The casting swell, themed by the spell's base elements. */
    public static void charge(ServerLevel level, Entity caster, CompiledSpell spell) {
        List<String> bases = bases(level, spell);
        play(level, caster.position(), QSounds.chargeSound(bases.get(0)), 0.7f, 1f);
        if (bases.size() > 1) {
            play(level, caster.position(), QSounds.chargeSound(bases.get(1)), 0.35f, 1f);
        }
        play(level, caster.position(), QSounds.SPELL_CHARGE, 0.25f, 1f);
    }

    /** Last game tick each caster played an aid sound; at most one per caster per tick. */
    private static final Map<UUID, Long> LAST_AID = PlayerCleanup.track(new HashMap<>());

    /** A beneficial outcome: the shield-raise sound for protection, the heal sound otherwise. */
    public static void aid(ServerLevel level, Entity caster, Entity target, boolean protect) {
        long now = level.getGameTime();
        // put returns the previous tick; if it equals now, this caster has already sounded this
        // tick. A null caster is never throttled.
        if (caster != null && Long.valueOf(now).equals(LAST_AID.put(caster.getUUID(), now))) return;
        // Bounds the map. Clearing drops every throttle at once, allowing at most one repeat per
        // caster.
        if (LAST_AID.size() > 512) LAST_AID.clear();
        play(level, target.position(), protect ? QSounds.SHIELD_RAISE : QSounds.HEAL,
                protect ? 0.7f : 0.6f, 0.95f + level.random.nextFloat() * 0.1f);
    }

    /** A ward breaking. */
    public static void shieldBroken(ServerLevel level, Entity target) {
        play(level, target.position(), QSounds.SHIELD_BREAK, 0.8f,
                0.95f + level.random.nextFloat() * 0.1f);
    }

    /** The aftermath: bed and hit of the dominant element, plus the second element's hit. */
    public static void impact(ServerLevel level, Entity caster, CompiledSpell spell, Vec3 at) {
        long now = level.getGameTime();
        // Same one-per-tick throttle as aid, on its own map.
        if (caster != null && Long.valueOf(now).equals(LAST_IMPACT.put(caster.getUUID(), now))) return;
        if (LAST_IMPACT.size() > 512) LAST_IMPACT.clear();
        List<String> bases = bases(level, spell);
        float pitch = 0.9f + level.random.nextFloat() * 0.2f;
        play(level, at, QSounds.impactSound(bases.get(0)), BED, pitch);
        play(level, at, QSounds.hitSound(bases.get(0)), 0.75f, pitch);
        if (bases.size() > 1) {
            play(level, at, QSounds.hitSound(bases.get(1)), 0.35f, pitch);
        }
    }

    private static void play(ServerLevel level, Vec3 at, Holder<SoundEvent> sound,
            float volume, float pitch) {
        level.playSound(null, at.x, at.y, at.z, sound, SoundSource.PLAYERS, volume, pitch);
    }

    /**
     * Base sound elements of a spell, strongest first. Uses the spell's element weights (or its
     * element alone), splits each element evenly over its components, keeps only elements with
     * sounds and falls back to aether.
     */
    public static List<String> bases(ServerLevel level, CompiledSpell spell) {
        Registry<Element> elements = Elements.registry(level.registryAccess());
        Map<String, Double> weight = new LinkedHashMap<>();
        // With no weights, the spell's own element counts as the whole blend.
        Map<ResourceLocation, Double> drawn = spell.weights().isEmpty()
                ? Map.of(spell.element(), 1.0)
                : spell.weights();
        for (var entry : drawn.entrySet()) {
            Element def = elements.get(entry.getKey());
            List<ResourceLocation> parts = def == null || def.components().isEmpty()
                    ? List.of(entry.getKey()) : def.components();
            // Weight is split evenly. For example, 0.6 over two components gives 0.3 each. Merging
            // by path alone joins elements that differ only in namespace.
            for (var part : parts) weight.merge(part.getPath(), entry.getValue() / parts.size(), Double::sum);
        }
        var out = new ArrayList<>(weight.keySet());
        // Strongest first. List.sort is stable, so ties keep the order the elements were drawn.
        out.sort(Comparator.<String>comparingDouble(s -> -weight.get(s)));
        // Filtering after sorting keeps the order of the elements that have sounds.
        out.removeIf(s -> !QSounds.BASE_ELEMENTS.contains(s));
        if (out.isEmpty()) out.add("aether");
        return out;
    }
}

/*
 * Registers the mod's sound events through QRegistries.SOUNDS and exposes them as holders, some as
 * named constants and some looked up by base element. Static fields register in textual order, and
 * the per-element maps are filled by the static block at the end, so those six sounds per element
 * register after every named sound. Each per-element lookup falls back to the aether sound for
 * unknown keys. Calling init() only forces this class to load, which is what runs all the
 * registrations.
 */
package dev.zendera.quintessence.registry;

import dev.zendera.quintessence.core.Quintessence;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.sounds.SoundEvent;
import net.neoforged.neoforge.registries.DeferredHolder;

/** Sound events referenced by code. Concrete sound files live in assets/&lt;ns&gt;/sounds/&lt;path&gt;.ogg. */
public final class QSounds {

    /**
     * Only static members are used, so the class is never instantiated.
     */
    private QSounds() {
    }

    // --- weather ---
    public static final DeferredHolder<SoundEvent, SoundEvent> BLIZZARD_WIND = sound("weather.blizzard.wind");
    /**
     * Each constant registers as a side effect of field initialisation, so moving a field changes
     * its position in the registration order.
     */
    public static final DeferredHolder<SoundEvent, SoundEvent> FOG_AMBIENT = sound("weather.fog.ambient");
    public static final DeferredHolder<SoundEvent, SoundEvent> STORM_HUM = sound("weather.magic_storm.hum");
    public static final DeferredHolder<SoundEvent, SoundEvent> STORM_CHARGE = sound("weather.magic_storm.charge");
    public static final DeferredHolder<SoundEvent, SoundEvent> METEOR_WHISTLE = sound("weather.meteor.whistle");
    public static final DeferredHolder<SoundEvent, SoundEvent> METEOR_IMPACT = sound("weather.meteor.impact");
    public static final DeferredHolder<SoundEvent, SoundEvent> AURORA_SHIMMER = sound("weather.aurora.shimmer");
    public static final DeferredHolder<SoundEvent, SoundEvent> STARFALL = sound("weather.aurora.starfall");
    public static final DeferredHolder<SoundEvent, SoundEvent> BLOOD_MOON_DRONE = sound("weather.blood_moon.drone");
    public static final DeferredHolder<SoundEvent, SoundEvent> BLOOD_MOON_TOLL = sound("weather.blood_moon.toll");
    public static final DeferredHolder<SoundEvent, SoundEvent> LEY_HUM = sound("weather.ley_surge.hum");
    public static final DeferredHolder<SoundEvent, SoundEvent> LEY_CHIME = sound("weather.ley_surge.chime");

    // --- spell sounds per base element ---
    public static final List<String> BASE_ELEMENTS = List.of("fire", "water", "earth", "air", "aether");
    /**
     * These six maps must be initialised before the static block fills them; Java runs static
     * initialisers top to bottom, and these fields appear above the block.
     */
    private static final Map<String, DeferredHolder<SoundEvent, SoundEvent>> CAST = new HashMap<>();
    private static final Map<String, DeferredHolder<SoundEvent, SoundEvent>> IMPACT = new HashMap<>();
    private static final Map<String, DeferredHolder<SoundEvent, SoundEvent>> CHIME = new HashMap<>();
    private static final Map<String, DeferredHolder<SoundEvent, SoundEvent>> CHARGE_OF = new HashMap<>();
    private static final Map<String, DeferredHolder<SoundEvent, SoundEvent>> RELEASE = new HashMap<>();
    private static final Map<String, DeferredHolder<SoundEvent, SoundEvent>> HIT = new HashMap<>();

    /** per-element cast sound; unknown elements fall back to aether. */
    public static DeferredHolder<SoundEvent, SoundEvent> castSound(String baseElement) {
        // Unknown or null keys both miss in a HashMap, so castSound("lightning") returns the
        // holder registered as "spell.cast.aether"; this relies on "aether" staying in
        // BASE_ELEMENTS.
        return CAST.getOrDefault(baseElement, CAST.get("aether"));
    }

    public static DeferredHolder<SoundEvent, SoundEvent> impactSound(String baseElement) {
        // Same aether fallback as castSound, over the impact map.
        return IMPACT.getOrDefault(baseElement, IMPACT.get("aether"));
    }

    /** per-element charge hum. */
    public static DeferredHolder<SoundEvent, SoundEvent> chargeSound(String baseElement) {
        // Distinct from SPELL_CHARGE, which is a single element-independent "spell.charge" sound.
        return CHARGE_OF.getOrDefault(baseElement, CHARGE_OF.get("aether"));
    }

    /** per-element release swell. */
    public static DeferredHolder<SoundEvent, SoundEvent> releaseSound(String baseElement) {
        return RELEASE.getOrDefault(baseElement, RELEASE.get("aether"));
    }

    /** per-element hit cue. */
    public static DeferredHolder<SoundEvent, SoundEvent> hitSound(String baseElement) {
        return HIT.getOrDefault(baseElement, HIT.get("aether"));
    }

    /** the five base-element chimes in the order earth, water, aether, fire, air. */
    public static List<DeferredHolder<SoundEvent, SoundEvent>> chords() {
        // List.of rejects null elements, but chime never returns null once the static block has
        // stored "aether", so this list always has five entries.
        return List.of(chime("earth"), chime("water"), chime("aether"), chime("fire"), chime("air"));
    }

    /** the per-element chime. */
    public static DeferredHolder<SoundEvent, SoundEvent> chime(String baseElement) {
        // Same aether fallback, so any string yields a chime.
        return CHIME.getOrDefault(baseElement, CHIME.get("aether"));
    }

    // --- ui / status hums ---
    public static final DeferredHolder<SoundEvent, SoundEvent> SHIELD_RAISE = sound("spell.shield.raise");
    public static final DeferredHolder<SoundEvent, SoundEvent> SHIELD_BREAK = sound("spell.shield.break");
    public static final DeferredHolder<SoundEvent, SoundEvent> HEAL = sound("spell.heal");
    public static final DeferredHolder<SoundEvent, SoundEvent> AURA_HUM = sound("ambient.aura");
    /**
     * The generic charge sound; its name "spell.charge" cannot collide with the per-element names,
     * which all add a ".<element>" suffix.
     */
    public static final DeferredHolder<SoundEvent, SoundEvent> SPELL_CHARGE = sound("spell.charge");
    public static final DeferredHolder<SoundEvent, SoundEvent> SUBTONE = sound("spell.subtone");
    public static final DeferredHolder<SoundEvent, SoundEvent> HEARTBEAT = sound("ambient.heartbeat");
    public static final DeferredHolder<SoundEvent, SoundEvent> BLOOD_PULSE = sound("ambient.blood_pulse");
    public static final DeferredHolder<SoundEvent, SoundEvent> COOLDOWN_READY = sound("ambient.cooldown_ready");
    public static final DeferredHolder<SoundEvent, SoundEvent> CODEX_OPEN = sound("ui.codex_open");
    public static final DeferredHolder<SoundEvent, SoundEvent> CODEX_CLOSE = sound("ui.codex_close");
    public static final DeferredHolder<SoundEvent, SoundEvent> POCKET_HUM = sound("ambient.pocket");
    public static final DeferredHolder<SoundEvent, SoundEvent> WINGS_WIND = sound("ambient.wings");
    public static final DeferredHolder<SoundEvent, SoundEvent> DIG_HISS = sound("dig.hiss");       // dig start
    public static final DeferredHolder<SoundEvent, SoundEvent> DIG_SIZZLE = sound("dig.sizzle");    // dig loop
    public static final DeferredHolder<SoundEvent, SoundEvent> DIG_CHIME = sound("dig.chime");
    public static final DeferredHolder<SoundEvent, SoundEvent> FLIGHT_WHOOSH = sound("flight.whoosh");
    public static final DeferredHolder<SoundEvent, SoundEvent> FLIGHT_DASH = sound("flight.dash");
    public static final DeferredHolder<SoundEvent, SoundEvent> FLIGHT_BOOM = sound("flight.boom");

    public static final DeferredHolder<SoundEvent, SoundEvent> NECRO_RAISE = sound("necro.raise");
    public static final DeferredHolder<SoundEvent, SoundEvent> NECRO_CRUMBLE = sound("necro.crumble");
    public static final DeferredHolder<SoundEvent, SoundEvent> NECRO_DRAIN = sound("necro.drain");
    public static final DeferredHolder<SoundEvent, SoundEvent> NECRO_BONE = sound("necro.bone");
    public static final DeferredHolder<SoundEvent, SoundEvent> HOLE_HUM = sound("hole.hum");
    public static final DeferredHolder<SoundEvent, SoundEvent> HOLE_BOOM = sound("hole.boom");
    public static final DeferredHolder<SoundEvent, SoundEvent> REWIND_WHOOSH = sound("rewind.whoosh");
    /**
     * The notes register in the listed order c, d, e, g, a, so list index and registration order
     * match.
     */
    public static final List<DeferredHolder<SoundEvent, SoundEvent>> COZY_NOTES = List.of(sound("cozy.note.c"), sound("cozy.note.d"),
            sound("cozy.note.e"), sound("cozy.note.g"), sound("cozy.note.a")); // cozy melody note pool
    public static final DeferredHolder<SoundEvent, SoundEvent> COZY_PAD = sound("cozy.pad");
    public static final DeferredHolder<SoundEvent, SoundEvent> COZY_WINDCHIME = sound("cozy.windchime");
    public static final DeferredHolder<SoundEvent, SoundEvent> COZY_DROP = sound("cozy.drop");
    public static final DeferredHolder<SoundEvent, SoundEvent> COZY_CRICKETS = sound("cozy.crickets");

    // registered after all the named sounds above
    static {
        // Adding an element to BASE_ELEMENTS registers six new sounds for it here automatically,
        // each needing a matching asset.
        for (String e : BASE_ELEMENTS) {
            // For "fire" this registers "spell.cast.fire"; the other five lines follow the same
            // prefix-plus-element pattern.
            CAST.put(e, sound("spell.cast." + e));
            IMPACT.put(e, sound("spell.impact." + e));
            CHIME.put(e, sound("spell.chime." + e));
            CHARGE_OF.put(e, sound("spell.charge." + e));
            RELEASE.put(e, sound("spell.release." + e));
            HIT.put(e, sound("spell.hit." + e));
        }
    }

    private static DeferredHolder<SoundEvent, SoundEvent> sound(String name) {
        // The supplier runs only when the deferred register resolves the entry, so the SoundEvent
        // is created after this method returns the holder; its id comes from Quintessence.id with
        // the same name string used to register.
        return QRegistries.SOUNDS.register(name, () -> SoundEvent.createVariableRangeEvent(Quintessence.id(name)));
    }

    /**
     * An empty body is enough: calling any static method triggers class initialisation, which runs
     * every field initialiser and the static block above.
     */
    static void init() {
    }
}

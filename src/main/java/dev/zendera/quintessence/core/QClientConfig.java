/*
 * Declares the mod's client-side settings as one NeoForge ModConfigSpec, built once in a static
 * initializer. A single Builder defines every public static final handle inside named sections,
 * and the finished SPEC is built last, after all defines. The nested enums list the allowed values
 * of the enum options, and two of them carry numbers per constant. Other code keeps a handle and
 * reads it. The accessors at the end check SPEC.isLoaded() and return the declared default until
 * the file has been read, so reads during early startup still get a value.
 */
package dev.zendera.quintessence.core;

import java.util.List;

import net.neoforged.neoforge.common.ModConfigSpec;

/** Client-only preferences (rendering, gameplay HUD). */
public final class QClientConfig {
    /**
     * The assembled specification. The static block assigns it last because build() only takes in
     * the entries already defined on the builder. The three accessors at the bottom test its
     * isLoaded() state to choose between the file value and the declared default.
     */
    public static final ModConfigSpec SPEC;

    /**
     * Every handle below is final and gets its single assignment in the static block; the handle
     * only points into the spec, and its get() returns whatever the loaded file holds. This one is
     * a double in [0.0, 2.0] at effects.particleDensity, default 1.0, so density can go up to
     * twice the normal amount; particleDensity() below reads it.
     */
    public static final ModConfigSpec.DoubleValue PARTICLE_DENSITY;
    /**
     * Boolean at effects.useLodestone, default true; useLodestone() below reads it with the same
     * loaded-or-default rule as get().
     */
    public static final ModConfigSpec.BooleanValue USE_LODESTONE;
    public static final ModConfigSpec.BooleanValue GATE_ANIMATION;
    /**
     * Enum at effects.gateView, default AUTO; defineEnum only admits names of GateViewQuality
     * constants for this key.
     */
    public static final ModConfigSpec.EnumValue<GateViewQuality> GATE_VIEW;
    /**
     * String at codex.theme, default "neutral". The define has no custom validator, so any string
     * is accepted as a theme id here and nothing in this spec checks it against a list of known
     * themes.
     */
    public static final ModConfigSpec.ConfigValue<String> CODEX_THEME;
    /**
     * Boolean at codex.highContrast, default false.
     */
    public static final ModConfigSpec.BooleanValue CODEX_CONTRAST;
    /**
     * Enum at codex.compare, default ALWAYS.
     */
    public static final ModConfigSpec.EnumValue<CompareMode> COMPARE;
    /**
     * Enum stored under the key "mode" in the preview section; POSES uses the same key name under
     * poses, and the section paths keep the two entries apart.
     */
    public static final ModConfigSpec.EnumValue<PreviewMode> PREVIEW;
    /**
     * Boolean at preview.showCost, default true.
     */
    public static final ModConfigSpec.BooleanValue PREVIEW_COST;
    /**
     * Enum at poses.mode, default ALL.
     */
    public static final ModConfigSpec.EnumValue<PoseMode> POSES;
    /**
     * The five status handles from here through DAMAGE_NUMBERS live in the statuses section,
     * except EFFECT_QUALITY and the FX handles, which belong to effects despite their place in
     * this list.
     */
    public static final ModConfigSpec.BooleanValue STATUS_ICONS;
    public static final ModConfigSpec.BooleanValue AURA_OTHERS;
    /**
     * Int in [4, 64] at statuses.radius, default 24 blocks.
     */
    public static final ModConfigSpec.IntValue STATUS_RADIUS;
    /**
     * Int in [1, 32] at statuses.maxCreatures, default 8; the lower bound of 1 means a valid value
     * is never zero.
     */
    public static final ModConfigSpec.IntValue STATUS_MAX;
    /**
     * Enum at statuses.damageNumbers, default OWN.
     */
    public static final ModConfigSpec.EnumValue<DamageMode> DAMAGE_NUMBERS;
    /**
     * Enum at effects.effectQuality, default HIGH, the constant whose scale is 1.0.
     */
    public static final ModConfigSpec.EnumValue<EffectQuality> EFFECT_QUALITY;
    /**
     * Enum at effects.effectStyle, default GLOW.
     */
    public static final ModConfigSpec.EnumValue<EffectStyle> EFFECT_STYLE;
    /**
     * Int in [100, 20000] at effects.budgetPerCaster, default 1500. The field name and the file
     * key differ, so search by key when editing the file.
     */
    public static final ModConfigSpec.IntValue FX_BUDGET_PLAYER;
    /**
     * Int in [200, 40000] at effects.budgetTotal, default 4000. Each range is checked on its own,
     * so this spec accepts a per-caster budget above the total, for example 20000 against 4000.
     */
    public static final ModConfigSpec.IntValue FX_BUDGET_TOTAL;
    /**
     * Int in [10, 100] at effects.othersStrength, default 60, so the strength can be neither zero
     * nor above your own.
     */
    public static final ModConfigSpec.IntValue FX_OTHERS_PERCENT;
    /**
     * Int in [4, 128] at effects.falloffNear, default 16 blocks.
     */
    public static final ModConfigSpec.IntValue FX_FALLOFF_NEAR;
    /**
     * Int in [8, 256] at effects.falloffFar, default 72 blocks. The two falloff ranges overlap and
     * are validated separately, so nothing here keeps the near value below the far one, for
     * example near 100 with far 50.
     */
    public static final ModConfigSpec.IntValue FX_FALLOFF_FAR;
    public static final ModConfigSpec.BooleanValue FX_FRIEND_FOE_TINT;
    /**
     * Boolean at effects.effectShaderSafe, default true.
     */
    public static final ModConfigSpec.BooleanValue EFFECT_SHADER_SAFE;
    public static final ModConfigSpec.BooleanValue RUNE_CIRCLES;
    public static final ModConfigSpec.BooleanValue RUNE_CIRCLES_OTHERS;
    public static final ModConfigSpec.BooleanValue FLIGHT_EFFECTS;
    public static final ModConfigSpec.BooleanValue FLIGHT_MOTION;
    public static final ModConfigSpec.BooleanValue SCREEN_EFFECTS;
    /**
     * Boolean at effects.reduceFlashes, default false, unlike most switches in this class, which
     * default to on.
     */
    public static final ModConfigSpec.BooleanValue REDUCE_FLASHES;
    /**
     * Boolean at effects.screenShake, default true.
     */
    public static final ModConfigSpec.BooleanValue SCREEN_SHAKE;
    public static final ModConfigSpec.BooleanValue HINTS;
    /**
     * Enum at effects.healthBars, default INJURED. All the health-bar keys sit in the effects
     * section, not in hud.
     */
    public static final ModConfigSpec.EnumValue<BarMode> HEALTH_BARS;
    public static final ModConfigSpec.BooleanValue HEALTH_BARS_PLAYERS;
    public static final ModConfigSpec.BooleanValue HEALTH_BARS_AUTOHIDE;
    public static final ModConfigSpec.BooleanValue HEALTH_BAR_NUMBERS;
    /**
     * Int in [4, 64] at effects.healthBarRange, default 24 blocks.
     */
    public static final ModConfigSpec.IntValue HEALTH_BAR_RANGE;
    /**
     * List of strings at effects.healthBarsOtherMods; the wildcard type matches what
     * defineListAllowEmpty returns.
     */
    public static final ModConfigSpec.ConfigValue<java.util.List<? extends String>> HEALTH_BARS_OTHER_MODS;
    /**
     * Boolean at effects.grimoireStorageTip, default false. It is stored in the same client file
     * as the preferences, so its value lasts across restarts.
     */
    public static final ModConfigSpec.BooleanValue GRIMOIRE_STORAGE_TIP;
    public static final ModConfigSpec.BooleanValue GRIMOIRE_WIZARD;
    public static final ModConfigSpec.BooleanValue GRIMOIRE_WIZARD_ALL;
    public static final ModConfigSpec.BooleanValue SPELL_LOOKS;
    public static final ModConfigSpec.BooleanValue DISCOVERY_TOASTS;
    public static final ModConfigSpec.BooleanValue NEXT_STEP;
    public static final ModConfigSpec.BooleanValue KEY_HINTS;
    public static final ModConfigSpec.BooleanValue SPELL_STRIP;
    public static final ModConfigSpec.BooleanValue CAST_CHOREO;
    /**
     * Int in [0, 60] at effects.castKick, default 20.
     */
    public static final ModConfigSpec.IntValue CAST_KICK;
    public static final ModConfigSpec.BooleanValue PROTECT_FX;
    public static final ModConfigSpec.BooleanValue HIT_FX;
    public static final ModConfigSpec.BooleanValue FIELD_FX;
    public static final ModConfigSpec.BooleanValue CASTER_FX;
    public static final ModConfigSpec.BooleanValue STAFF_GLOW;
    public static final ModConfigSpec.BooleanValue CAST_BAR;
    public static final ModConfigSpec.BooleanValue REACTION_FEED;
    public static final ModConfigSpec.BooleanValue WORLD_ANSWER;
    public static final ModConfigSpec.BooleanValue ELEMENT_MARKS;
    public static final ModConfigSpec.BooleanValue REACTION_CALLOUTS;
    /**
     * Int in [0, 100] at effects.keyHintsLeft, default 6.
     */
    public static final ModConfigSpec.IntValue KEY_HINTS_LEFT;
    public static final ModConfigSpec.BooleanValue FEEDBACK;
    public static final ModConfigSpec.BooleanValue AMBIENCE;
    /**
     * Int in [0, 200] at sounds.master, default 100. The five volumes after it share the same
     * range under different keys; only SOUND_CODEX defaults to 50 rather than 100.
     */
    public static final ModConfigSpec.IntValue SOUND_MASTER;
    public static final ModConfigSpec.IntValue SOUND_CODEX;
    public static final ModConfigSpec.IntValue SOUND_SPELLS;
    public static final ModConfigSpec.IntValue SOUND_FEEDBACK;
    public static final ModConfigSpec.IntValue SOUND_AMBIENCE;
    public static final ModConfigSpec.IntValue SOUND_WORLD;
    /**
     * Enum at hud.manaBar, default AUTO.
     */
    public static final ModConfigSpec.EnumValue<ManaBar> MANA_BAR;
    /**
     * Int in [-1000, 1000] at hud.manaBarX, default 0, so the neutral value leaves the orbs where
     * they are.
     */
    public static final ModConfigSpec.IntValue MANA_BAR_X;
    /**
     * Int in [50, 200] at hud.manaBarScale, default 100.
     */
    public static final ModConfigSpec.IntValue MANA_BAR_SCALE;
    /**
     * The COZY handles all live in the hud section, although their subject is sound and particles
     * rather than the HUD.
     */
    public static final ModConfigSpec.BooleanValue COZY;
    public static final ModConfigSpec.BooleanValue COZY_ONLY_RESTING;
    public static final ModConfigSpec.BooleanValue COZY_POCKET;
    public static final ModConfigSpec.BooleanValue COZY_PARTICLES;
    public static final ModConfigSpec.BooleanValue COZY_FIREFLY_NIGHT;
    public static final ModConfigSpec.BooleanValue COZY_NEAR_ONLY;
    public static final ModConfigSpec.BooleanValue COZY_CLOCK;
    public static final ModConfigSpec.BooleanValue COZY_VISITORS;
    public static final ModConfigSpec.BooleanValue COZY_WINDOW_OUTSIDE;
    /**
     * Enum at hud.cozyVisitorRate, default RARE.
     */
    public static final ModConfigSpec.EnumValue<VisitorRate> COZY_VISITOR_RATE;
    /**
     * Int in [0, 100] at hud.cozyVolume, default 30, a narrower range than the 0 to 200 used by
     * the sounds section.
     */
    public static final ModConfigSpec.IntValue COZY_VOLUME;
    /**
     * Enum at hud.manaStyle, default ORBS.
     */
    public static final ModConfigSpec.EnumValue<ManaStyle> MANA_STYLE;
    /**
     * Enum at hud.notices, default ACTION_BAR.
     */
    public static final ModConfigSpec.EnumValue<NoticeMode> NOTICES;
    public static final ModConfigSpec.IntValue MANA_BAR_Y;
    /**
     * Int in [-1000, 1000] at hud.codexButtonX, default 126; CODEX_BUTTON_Y has the same range
     * with default 61.
     */
    public static final ModConfigSpec.IntValue CODEX_BUTTON_X;
    public static final ModConfigSpec.IntValue CODEX_BUTTON_Y;
    public static final ModConfigSpec.BooleanValue MANA_NUMBERS;
    /**
     * The four IRONS handles are in the hud section: two booleans defaulting to true and two
     * offsets in [-1000, 1000] defaulting to 0.
     */
    public static final ModConfigSpec.BooleanValue IRONS_BAR_ABOVE_HEALTH;
    public static final ModConfigSpec.BooleanValue IRONS_HIDE_BAR_WHEN_MERGED;
    public static final ModConfigSpec.IntValue IRONS_BAR_X;
    public static final ModConfigSpec.IntValue IRONS_BAR_Y;
    public static final ModConfigSpec.BooleanValue CENTER_LEVEL;
    /**
     * Enum at hud.potentialShape, default ORB.
     */
    public static final ModConfigSpec.EnumValue<PotentialShape> POTENTIAL_SHAPE;
    /**
     * Boolean stored at hud.weatherIndicator: the key differs from the field name, and it is not
     * in the weather section with the three handles below.
     */
    public static final ModConfigSpec.BooleanValue WEATHER_HUD;

    /**
     * Booleans at weather.sky, weather.fog and weather.sounds, all default true. The path
     * weather.sounds is a key inside weather and is distinct from the top-level sounds section.
     */
    public static final ModConfigSpec.BooleanValue WEATHER_SKY;
    public static final ModConfigSpec.BooleanValue WEATHER_FOG;
    public static final ModConfigSpec.BooleanValue WEATHER_SOUNDS;

    /** Which spell hits show floating damage numbers. */
    public enum DamageMode { OFF, OWN, ALL }

    /** Which creatures get a health bar. */
    public enum BarMode { OFF, INJURED, ALWAYS, LOOKED_AT }

    /** Where the short messages of the mod appear. */
    public enum NoticeMode { ACTION_BAR, CHAT, BOTH }

    /** How your own mana is shown. */
    public enum ManaStyle { ORBS, BAR }

    /** How often home visitors come. */
    public enum VisitorRate { RARE, NORMAL, OFTEN }

    /**
     * Each constant stores its own scale: LOW 0.35, MEDIUM 0.7, HIGH 1.0. The numbers are kept in
     * a field and not derived from ordinal(), so reordering the constants does not change them.
     */
    public enum EffectQuality {
        LOW(0.35), MEDIUM(0.7), HIGH(1.0);
        /**
         * Final per constant and set once by the constructor, so it cannot change at run time.
         */
        public final double scale;
        EffectQuality(double scale) { this.scale = scale; }
    }

    /** How the spell effects are drawn. */
    public enum EffectStyle { GLOW, LODESTONE, VANILLA }

    /** Which casting poses are drawn. */
    public enum PoseMode { OFF, GLOW, ALL }

    /** When the ghost of the selected spell appears. */
    public enum PreviewMode { OFF, HOLD, ARMED }

    /** When the Grimoire shows the spell-comparison tooltip. */
    public enum CompareMode { OFF, SHIFT, ALWAYS }

    /**
     * Gate view quality: pixels per block of the view and how many frames
     * pass between refreshes. OFF shows a plain veil.
     */
    public enum GateViewQuality {
        /**
         * OFF holds 0 for both numbers. AUTO holds the same pair as NORMAL (40 pixels per block, a
         * refresh every 3 frames), so the two numbers alone cannot tell AUTO from NORMAL; only the
         * constant can. LOW drops to 16 pixels per block and waits 6 frames, while HIGH raises it
         * to 72 at the same 3-frame interval as NORMAL.
         */
        OFF(0, 0), AUTO(40, 3), LOW(16, 6), NORMAL(40, 3), HIGH(72, 3);
        public final int pixelsPerBlock;
        public final int everyFrames;
        /**
         * Stores the pair as given; there is no check, and OFF relies on that to hold zeros.
         */
        GateViewQuality(int pixelsPerBlock, int everyFrames) {
            this.pixelsPerBlock = pixelsPerBlock;
            this.everyFrames = everyFrames;
        }
    }

    /** Placement of the mana orbs. */
    public enum ManaBar { AUTO, ABOVE_HUNGER, HUNGER_ROW, OFF }

    /** The shape drawn for the potential of your path, where the experience level is. */
    public enum PotentialShape { ORB, SQUARE, OFF }

    static {
        // One builder collects every entry. The push/pop pairs below open eight sections in turn
        // (effects, statuses, sounds, hud, preview, poses, codex, weather), and each key's path is
        // its section name plus its own name.
        ModConfigSpec.Builder b = new ModConfigSpec.Builder();
        // Within a section, entries go into the file in the order they are defined here, not in
        // field order, so moving a define moves its key.
        b.push("effects");
        // Each comment(...) call attaches to the define that follows it in the same chain and
        // becomes the text above that key in the file.
        PARTICLE_DENSITY = b
                .comment("How many particles spell effects spawn. 1 is normal, 0.5 half, 0 none.")
                .defineInRange("particleDensity", 1.0D, 0.0D, 2.0D);
        USE_LODESTONE = b
                .comment("Use Lodestone's glowing particles when Lodestone is installed. Off uses plain vanilla particles.")
                .define("useLodestone", true);
        GATE_ANIMATION = b
                .comment("Play the opening and closing of gates (a chalk line drawn round the opening, then the inside and the frame). Off shows them open at once.")
                .define("gateAnimation", true);
        // defineEnum takes its enum type from the default constant, so GATE_VIEW only accepts
        // GateViewQuality names.
        GATE_VIEW = b
                .comment("The view through a gate's opening: OFF (a plain veil), AUTO (normal, but a plain veil while an Iris shader pack runs or after an error), LOW, NORMAL or HIGH. Higher is sharper and costs more frame time.")
                .defineEnum("gateView", GateViewQuality.AUTO);
        // The quality levels come from EffectQuality, whose scale values are 0.35, 0.7 and 1.0 for
        // LOW, MEDIUM and HIGH.
        EFFECT_QUALITY = b
                .comment("How rich the spell effects are: LOW (about a third of the particles, for weak computers), MEDIUM or HIGH (everything).")
                .defineEnum("effectQuality", EffectQuality.HIGH);
        EFFECT_STYLE = b
                .comment("What draws the spell effects: GLOW (the mod's own pixel-art light), LODESTONE (Lodestone's particles, when it is installed) or VANILLA (plain dust).")
                .defineEnum("effectStyle", EffectStyle.GLOW);
        // defineInRange takes the default first, then the minimum and maximum: here 1500 within
        // [100, 20000].
        FX_BUDGET_PLAYER = b
                .comment("The most particles the spells of one caster may make in a second (at the HIGH effect quality; MEDIUM and LOW take a share of it). Past it the rest of that second's particles are dropped.")
                .defineInRange("budgetPerCaster", 1500, 100, 20000);
        FX_BUDGET_TOTAL = b
                .comment("The most particles all the spells you see may make in a second together (at the HIGH effect quality). It keeps a crowd of casters from stalling the game.")
                .defineInRange("budgetTotal", 4000, 200, 40000);
        FX_OTHERS_PERCENT = b
                .comment("How strong the effects of other players' and creatures' spells are drawn compared with your own, in percent (100: the same).")
                .defineInRange("othersStrength", 60, 10, 100);
        FX_FALLOFF_NEAR = b
                .comment("Spell effects are drawn in full up to this distance (blocks) from you.")
                .defineInRange("falloffNear", 16, 4, 128);
        FX_FALLOFF_FAR = b
                .comment("Spell effects thin out between the near distance and this one (blocks); beyond it only a fifth of the particles is made (your own spells keep at least 60 percent).")
                .defineInRange("falloffFar", 72, 8, 256);
        FX_FRIEND_FOE_TINT = b
                .comment("Rings and seals of the spells of others get a thin rim: cool blue for allies and players, warm red for hostile creatures and players of another team.")
                .define("friendFoeTint", true);
        FLIGHT_EFFECTS = b
                .comment(
                        "Flight: speed lines, trails, wing ribbons, dust and spray, vapour rings and the wind sound while you and other players fly. Off draws and plays none of them.")
                .define("flightEffects", true);
        FLIGHT_MOTION = b
                .comment(
                        "Flight: the view widens with speed and leans into turns, and the edges darken at top speed. Off for those who dislike moving views.")
                .define("flightMotion", true);
        RUNE_CIRCLES = b
                .comment(
                        "Casting: a small circle for each rune of the spell appears in the animation (on the circle under the caster and riding the shot). Off draws none. Not drawn at low effect quality.")
                .define("runeCircles", true);
        RUNE_CIRCLES_OTHERS = b
                .comment(
                        "Show the rune circles of the spells of other players too (the server can switch them off for everyone but the caster).")
                .define("runeCirclesOthers", true);
        EFFECT_SHADER_SAFE = b
                .comment(
                        "While an Iris shader pack runs, draw the glow effects with plain blending instead of adding light (the added light can look wrong under some shader packs).")
                .define("effectShaderSafe", true);
        SCREEN_EFFECTS = b
                .comment(
                        "Soft effects over the picture: a grey wash at low mana, a red vignette with a blood debt, a pulse of a gate's colour when passing it, a fringe on a legendary cast.")
                .define("screenEffects", true);
        REDUCE_FLASHES = b
                .comment(
                        "Master switch against flashing: no short pulses (legendary fringe, gate pulse), and the veil of a gate crossing is slower and softer. The slow effects stay.")
                .define("reduceFlashes", false);
        // A flag that records a one-time event sits among the preferences; false is the value that
        // lets the tip show.
        GRIMOIRE_STORAGE_TIP = b
                .comment(
                        "Set by the game once the one-time tip about the Grimoire's storage rows has been shown. Put it back to false to see the tip again.")
                .define("grimoireStorageTip", false);
        GRIMOIRE_WIZARD = b
                .comment(
                        "Show the spell wizard (a strip of steps: form, elements, links, runes, core, finish) over the canvas of the Grimoire tab. Off: the free canvas only. The button on the strip changes it.")
                .define("grimoireWizard", true);
        REACTION_CALLOUTS = b
                .comment(
                        "Show the name of a reaction (for example Steam Burst) over the creature when two elements react because of your spell or against you.")
                .define("reactionCallouts", true);
        ELEMENT_MARKS = b
                .comment(
                        "Draw a small shape beside the colour of an element in the Grimoire (Fire a triangle, Water a disc, Earth a square, Air a diamond, Aether a cross), for players who tell colours apart badly.")
                .define("elementMarks", false);
        SPELL_STRIP = b
                .comment(
                        "Show a strip of small icons of all the spells of your wheel next to the selected spell, with their cooldowns, so you see at a glance what is ready.")
                .define("spellStrip", true);
        CAST_CHOREO = b
                .comment(
                        "Casting choreography: while a spell charges, motes are drawn into the casting hand and a seal widens under the caster's feet; a channelled spell hums with a ring of lights; a short flash blooms in the hand when a spell leaves it. Off draws none. Not drawn at low effect quality.")
                .define("castChoreography", true);
        // With units of a tenth of a degree, the default 20 is a 2-degree kick and the maximum 60
        // is 6 degrees.
        CAST_KICK = b
                .comment(
                        "How hard the view kicks when your own spell leaves your hand, in tenths of a degree of field of view (0 switches it off; `effects.reduceFlashes` switches it off too).")
                .defineInRange("castKick", 20, 0, 60);
        PROTECT_FX = b
                .comment(
                        "Shields, heals and buffs: a dome of sparkles round a creature with an Arcane Shield that thins, flares and shatters as it is spent, rising lights when health jumps, and a slow light for each beneficial effect of the mod. Off draws none. Not drawn at low effect quality.")
                .define("protectEffects", true);
        HIT_FX = b
                .comment(
                        "How a hit feels: the element of a spell shows on the creature it strikes (a flame shell, crystals of frost, arcs, chips of stone, a splash, a bloom of light, leaves, smoke) and may leave a mark on the ground that fades in a few seconds. Off draws none.")
                .define("hitEffects", true);
        FIELD_FX = b
                .comment(
                        "Fields, auras, walls, traps and summonings: turning rings with rune marks and rising lights for a field, a sheet of lights for a wall, a slow pulse for a trap that gathers and flares when it goes off, a circle that opens and lights that gather for a summoning. Off draws none.")
                .define("fieldEffects", true);
        CASTER_FX = b
                .comment(
                        "The caster: a turning ring at the feet for each permanent aura you or other players have on, and eyes and a chest that glow in the colour of the spell while a spell is being cast. Off draws none. Not drawn at low effect quality.")
                .define("casterEffects", true);
        STAFF_GLOW = b
                .comment(
                        "A staff glints calmly, shines and throws sparks while its wearer charges or channels a spell, and a floating staff trails motes when its wearer moves; the colour and the sparks come from the core material. Off draws none. Not drawn at low effect quality.")
                .define("staffGlow", true);
        CAST_BAR = b
                .comment(
                        "A wide bar above the hotbar fills while you charge a spell (it says Ready when full) or runs down while you channel one.")
                .define("castBar", true);
        REACTION_FEED = b
                .comment(
                        "A short list at the top right of the screen with the names of the last few reactions you caused or suffered; it fades after a few seconds.")
                .define("reactionFeed", true);
        WORLD_ANSWER = b
                .comment(
                        "The world answers a great spell: the sky dims for a moment (never past a third) with a thin wash of the spell colour, and the ground keeps a scorched mark that fades. Slow and without flashes. Under a shader pack the fog colour is left alone.")
                .define("worldAnswer", true);
        KEY_HINTS = b
                .comment(
                        "Show the keys that matter (cast, the spell wheel, the Codex) at the top of the screen for the first few casts.")
                .define("keyHints", true);
        // Default 6 with room up to 100; 0 is a valid stored value.
        KEY_HINTS_LEFT = b
                .comment(
                        "How many casts are left before the key hints fade. The game counts it down; put it back to 6 to see the hints again.")
                .defineInRange("keyHintsLeft", 6, 0, 100);
        NEXT_STEP = b
                .comment(
                        "Show one suggestion of what to do next (choose a path, draw a spell, cast it...) in the top bar of the Codex; click it to open the tab that helps.")
                .define("nextStep", true);
        DISCOVERY_TOASTS = b
                .comment(
                        "Show a toast on the screen when you discover a spell, a formula, an element, a rune, a core or a secret.")
                .define("discoveryToasts", true);
        SPELL_LOOKS = b
                .comment(
                        "Spells look different from each other: the drawing decides the shape of the projectile, its wake, how it lands and a second colour, and the drawn star shows as a seal on the ground. Off: every spell looks as before.")
                .define("spellLooks", true);
        GRIMOIRE_WIZARD_ALL = b
                .comment(
                        "Show every step of the spell wizard from the start. Off: the steps for runes and the core appear after your first cast (the plus on the strip also shows them).")
                .define("grimoireWizardAll", false);
        // Still inside the effects push, so this key and the four health-bar keys after it are
        // paths under effects.
        HEALTH_BARS = b
                .comment(
                        "Health bars over creatures: OFF, INJURED (only creatures that are hurt, the default), ALWAYS (every creature in range) or LOOKED_AT (only the one you look at).")
                .defineEnum("healthBars", BarMode.INJURED);
        HEALTH_BARS_PLAYERS = b
                .comment("Also show a health bar over other players.")
                .define("healthBarsPlayers", false);
        HEALTH_BARS_AUTOHIDE = b
                .comment(
                        "Do not draw this mod's health bars when another health bar mod (Neat, ToroHealth) is installed, so the two do not overlap.")
                .define("healthBarsAutohide", true);
        // defineListAllowEmpty accepts an empty list as valid. The default is six ids, the
        // supplier gives "modid" as the template for a new element, and the predicate admits only
        // String elements, so a number in the list fails validation.
        HEALTH_BARS_OTHER_MODS = b
                .comment(
                        "Mod ids of health bar mods: when one of them is installed (and healthBarsAutohide is on) this mod draws no bars of its own. Jade is handled separately: it shows health in its tooltip, so only the LOOKED_AT mode steps aside for it.")
                .defineListAllowEmpty(
                        "healthBarsOtherMods",
                        java.util.List.of("neat", "torohealth", "mobhealthbar", "healthoverlay", "betterhealthbar", "healthbars"),
                        () -> "modid",
                        o -> o instanceof String);
        HEALTH_BAR_NUMBERS = b
                .comment("Write the health points and the percentage over the bar.")
                .define("healthBarNumbers", true);
        HEALTH_BAR_RANGE = b
                .comment("How far away, in blocks, a creature still gets a health bar.")
                .defineInRange("healthBarRange", 24, 4, 64);
        HINTS = b
                .comment("Show the in-game hints (a small toast and a link to the guide page the first time you meet a feature).")
                .define("hints", true);
        SCREEN_SHAKE = b
                .comment(
                        "Big shock waves (the heavy spells) shake the screen a little. Off for those who feel ill from it; Reduce flashes also stops it.")
                .define("screenShake", true);
        // Closes effects. Every push must be matched by a pop before build(); otherwise later
        // entries would nest under the open section.
        b.pop();
        // Opens statuses, which holds the five keys icons, radius, maxCreatures, damageNumbers and
        // auraOthers.
        b.push("statuses");
        STATUS_ICONS = b
                .comment(
                        "Small icons over creatures for what ails them (marked by an element, burning, wet, chilled, frail), with a thin arc for the time left.")
                .define("icons", true);
        STATUS_RADIUS = b
                .comment("Icons are drawn only for creatures this close (blocks).")
                .defineInRange("radius", 24, 4, 64);
        // A minimum of 1 rather than 0, so the status icons are turned off through STATUS_ICONS,
        // not by this count.
        STATUS_MAX = b
                .comment("At most this many creatures carry icons in one frame (the nearest ones in view).")
                .defineInRange("maxCreatures", 8, 1, 32);
        DAMAGE_NUMBERS = b
                .comment(
                        "Floating damage numbers over creatures hit by spells: OFF, OWN (your spells, and the spell damage you take) or ALL.")
                .defineEnum("damageNumbers", DamageMode.OWN);
        AURA_OTHERS = b
                .comment("See the awakening aura (motes, drops or sparks) that surrounds other players of a high stage. Your own is always yours to see.")
                .define("auraOthers", true);
        b.pop();
        // Opens sounds: two booleans, then six volume integers. Two of them use keys
        // (feedbackVolume, ambienceVolume) that differ from their field names.
        b.push("sounds");
        FEEDBACK = b
                .comment("Quiet sounds about your own state: a heartbeat at low mana, a pulse with a deep blood debt, a click when the selected spell is ready.")
                .define("feedback", true);
        AMBIENCE = b
                .comment("Loops of the mod: in the pocket dimension, and wind under wings.")
                .define("ambience", true);
        // 0 mutes all the mod's own sounds and 200 doubles them; each of the other volume ranges
        // also tops out at 200.
        SOUND_MASTER = b
                .comment("Volume of all the mod's own sounds, in percent, on top of the game's own sliders.")
                .defineInRange("master", 100, 0, 200);
        // The only volume whose default is 50 instead of 100.
        SOUND_CODEX = b
                .comment("Volume of the bell that rings when the Codex opens and closes, in percent (times the master).")
                .defineInRange("codex", 50, 0, 200);
        SOUND_SPELLS = b
                .comment("Volume of the bells and impacts of spells, in percent (times the master).")
                .defineInRange("spells", 100, 0, 200);
        SOUND_FEEDBACK = b
                .comment("Volume of the heartbeat, the blood pulse and the ready click, in percent (times the master).")
                .defineInRange("feedbackVolume", 100, 0, 200);
        SOUND_AMBIENCE = b
                .comment("Volume of the loops (pocket hum, wind under wings), in percent (times the master).")
                .defineInRange("ambienceVolume", 100, 0, 200);
        SOUND_WORLD = b
                .comment("Volume of weather, digging, flight, necromancy and void sounds, in percent (times the master).")
                .defineInRange("world", 100, 0, 200);
        b.pop();
        // Opens hud, the largest section after effects, holding the mana display, cozy,
        // Codex-button, IRONS and level-display keys.
        b.push("hud");
        MANA_BAR = b
                .comment("Where the mana orbs go: AUTO (above the hunger bar, or in its place when a mod hides it), ABOVE_HUNGER, HUNGER_ROW or OFF.")
                .defineEnum("manaBar", ManaBar.AUTO);
        // The X and Y offsets share the range [-1000, 1000] and default to 0, where negative X is
        // left and negative Y is up.
        MANA_BAR_X = b
                .comment("Moves the mana orbs left (negative) or right (positive), in GUI pixels.")
                .defineInRange("manaBarX", 0, -1000, 1000);
        COZY = b
                .comment("The calm ambience: when you rest (no fight for a minute, no cast for a while, standing still, sitting, near something cozy or in the pocket) soft bell notes, a wind chime and drifting lights come, and they fade the moment you fight or cast.")
                .define("cozy", true);
        // Capped at 100, not 200 like the volumes in the sounds section.
        COZY_VOLUME = b
                .comment("How loud the calm sounds are, in percent. They are quiet by default and also follow the game's Ambient sound slider.")
                .defineInRange("cozyVolume", 30, 0, 100);
        COZY_ONLY_RESTING = b
                .comment("Play only while you rest (standing still, sitting, or strolling). Off: also while you walk about, as long as there is no fight and no cast.")
                .define("cozyOnlyResting", true);
        COZY_POCKET = b
                .comment("Play the calm ambience in the pocket dimension, where it counts as resting.")
                .define("cozyPocket", true);
        COZY_PARTICLES = b
                .comment("Small drifting lights around you while you are calm.")
                .define("cozyParticles", true);
        COZY_FIREFLY_NIGHT = b
                .comment("Show and hear the firefly night (drifting lights and crickets in meadows, forests and swamps). Off hides the effect only; the night still happens.")
                .define("cozyFireflyNight", true);
        COZY_CLOCK = b
                .comment("The Mana Clock chimes on the hour of game time for anyone within about 8 blocks (quiet by default, silent in a fight and when someone sleeps near). It uses the calm volume.")
                .define("cozyClock", true);
        COZY_WINDOW_OUTSIDE = b
                .comment("Pocket Windows in Outside mode show the view out of the pocket door. Off: they always show their landscape (costs nothing).")
                .define("cozyWindowOutside", true);
        COZY_VISITORS = b
                .comment("Home visitors: now and then a moth, a butterfly, a tiny wandering spirit or a swarm of fireflies passes through a cozy place (the pocket, near lanterns and windows). Only particles, nothing can be hit.")
                .define("cozyVisitors", true);
        COZY_VISITOR_RATE = b
                .comment("How often the visitors come: RARE (about one in six minutes), NORMAL (three) or OFTEN (a minute and a half).")
                .defineEnum("cozyVisitorRate", VisitorRate.RARE);
        COZY_NEAR_ONLY = b
                .comment("Play the calm ambience only near cozy blocks (lanterns and the like) or in the pocket.")
                .define("cozyNearOnly", false);
        // 50 halves the display and 200 doubles it.
        MANA_BAR_SCALE = b
                .comment("The size of the mana display, in percent (100 = normal). It grows and shrinks round its right end.")
                .defineInRange("manaBarScale", 100, 50, 200);
        MANA_STYLE = b
                .comment("ORBS: a row of ten orbs like the hunger bar (default). BAR: one bar.")
                .defineEnum("manaStyle", ManaStyle.ORBS);
        NOTICES = b
                .comment("Where the short messages of this mod appear: ACTION_BAR (above the hotbar, the default), CHAT (the chat window, where they stay readable and scroll back) or BOTH. Only messages of this mod are moved.")
                .defineEnum("notices", NoticeMode.ACTION_BAR);
        MANA_BAR_Y = b
                .comment("Moves the mana orbs up (negative) or down (positive), in GUI pixels.")
                .defineInRange("manaBarY", 0, -1000, 1000);
        // The Codex button position defaults to X 126 and Y 61, each allowed in [-1000, 1000].
        CODEX_BUTTON_X = b
                .comment("Where the Codex button sits in the inventory: pixels right of the inventory's left edge (126 is next to the recipe book).")
                .defineInRange("codexButtonX", 126, -1000, 1000);
        CODEX_BUTTON_Y = b
                .comment("Where the Codex button sits in the inventory: pixels down from the inventory's top edge (61 is next to the recipe book).")
                .defineInRange("codexButtonY", 61, -1000, 1000);
        MANA_NUMBERS = b
                .comment("Show the mana as numbers above the orbs.")
                .define("manaNumbers", false);
        IRONS_BAR_ABOVE_HEALTH = b
                .comment(
                        "With Iron's Spells: draw its mana bar above the hearts instead of on top of the mana display above the hunger bar (only while its bar is anchored to Hunger).")
                .define("ironsBarAboveHealth", true);
        IRONS_BAR_X = b
                .comment("With Iron's Spells: moves its mana bar left (negative) or right (positive) from the place above the hearts, in GUI pixels.")
                .defineInRange("ironsBarX", 0, -1000, 1000);
        IRONS_BAR_Y = b
                .comment("With Iron's Spells: moves its mana bar up (negative) or down (positive) from the place above the hearts, in GUI pixels.")
                .defineInRange("ironsBarY", 0, -1000, 1000);
        IRONS_HIDE_BAR_WHEN_MERGED = b
                .comment(
                        "With Iron's Spells: hide its mana bar while its mana and Quintessence mana are one pool (the Quintessence display shows it).")
                .define("ironsHideBarWhenMerged", true);
        CENTER_LEVEL = b
                .comment("Draw the experience level in the middle of the gap between the hearts and the hunger bar.")
                .define("centerLevel", true);
        POTENTIAL_SHAPE = b
                .comment("The potential of your path is drawn where the experience level is: orb (a glass sphere), square (a rounded tile) or off (just the number).")
                .defineEnum("potentialShape", PotentialShape.ORB);
        // Defined in hud under the key weatherIndicator, so it is not in the weather section
        // opened further down.
        WEATHER_HUD = b
                .comment(
                        "Show the running weather phenomenon and the next planned one in the top-left corner.")
                .define("weatherIndicator", true);
        b.pop();
        // Opens preview, which holds the two keys mode and showCost.
        b.push("preview");
        // The key "mode" is reused in poses; the different section keeps the two paths
        // (preview.mode, poses.mode) separate.
        PREVIEW = b
                .comment(
                        "The ghost of the selected spell (the path of a projectile, a ray, a fan, a ring on the ground): OFF, HOLD (while the cast key is held) or ARMED (always while a spell is selected).")
                .defineEnum("mode", PreviewMode.HOLD);
        PREVIEW_COST = b
                .comment("Write the mana cost and the cooldown under the crosshair while the ghost is drawn.")
                .define("showCost", true);
        b.pop();
        // Opens poses, a section with the single key mode.
        b.push("poses");
        POSES = b
                .comment("Casting poses: OFF, GLOW (only the glow of your own hand in first person) or ALL (glow, and the arms of every caster in third person).")
                .defineEnum("mode", PoseMode.ALL);
        b.pop();
        b.push("codex");
        // A plain string define: the default "neutral" fixes the type, and nothing else restricts
        // the value.
        CODEX_THEME = b
                .comment("The look of the Codex: neutral (purple, the default), auto (follows the element of the selected spell), or the id of a theme (fire, water, earth, air, aether, or one from a resource pack).")
                .define("theme", "neutral");
        CODEX_CONTRAST = b
                .comment("High contrast: the Codex ignores every theme and keeps the plain neutral colours.")
                .define("highContrast", false);
        COMPARE = b
                .comment("Comparison in the tooltip of a rune or a focus in the Grimoire: what the spell would cost and do with it, against what it does now. OFF, SHIFT (only while Shift is held) or ALWAYS.")
                .defineEnum("compare", CompareMode.ALWAYS);
        b.pop();
        // Opens weather with keys sky, fog and sounds. The path weather.sounds does not clash with
        // the sounds section because the two sit at different nesting levels.
        b.push("weather");
        WEATHER_SKY = b
                .comment("Draw the phenomena in the sky (aurora curtains, blood moon halo, coloured sky).")
                .define("sky", true);
        WEATHER_FOG = b
                .comment("Let phenomena close in the fog (phantom fog, blizzard white-out, storm and blood moon haze).")
                .define("fog", true);
        WEATHER_SOUNDS = b
                .comment("Play the phenomena's ambient loops (blizzard wind, storm hum, aurora shimmer...).")
                .define("sounds", true);
        b.pop();
        // Must come after the last pop, so every section is closed and every handle above is part
        // of the built spec.
        SPEC = b.build();
    }

    /**
     * Private and empty: every member is static, so the class is never instantiated.
     */
    private QClientConfig() {}

    /**
     * Before the file is loaded this returns the default 1.0; once loaded it returns the stored
     * value, for example 0.5, which the spec keeps within [0.0, 2.0].
     */
    public static double particleDensity() {
        // get() and getDefault() both return a boxed Double, which is unboxed into the primitive
        // return type.
        return SPEC.isLoaded() ? PARTICLE_DENSITY.get() : PARTICLE_DENSITY.getDefault();
    }

    /**
     * Same rule as particleDensity(): the default true before loading, the file value after it.
     */
    public static boolean useLodestone() {
        return SPEC.isLoaded() ? USE_LODESTONE.get() : USE_LODESTONE.getDefault();
    }

    /** Reads a value, falling back to its default before the config is loaded. */
    public static <T> T get(ModConfigSpec.ConfigValue<T> v) {
        // T is inferred from the handle, so get(STATUS_RADIUS) gives an Integer (24 before
        // loading) and get(GATE_VIEW) gives a GateViewQuality (AUTO before loading). The check
        // runs on every call, so a caller that reads once at startup and keeps the result keeps
        // the default.
        return SPEC.isLoaded() ? v.get() : v.getDefault();
    }
}

/*
 * Declares the mod's server config as one ModConfigSpec. Each public static final handle is
 * defined in the static block, grouped into TOML tables by matching push and pop calls, and SPEC
 * is built last from that builder. Callers read values through the get overloads, which return
 * each value's default until the spec is loaded. The ints, doubles, strings and text helpers
 * return lists as fresh ArrayLists and strings as they are. The three HIT maps hold one handle per
 * HitKind, filled by loops under nested hit tables.
 */
package dev.zendera.quintessence.core;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import dev.zendera.quintessence.magic.reactions.HitKind;

import net.neoforged.neoforge.common.ModConfigSpec;

/** Server-side rules: costs, limits, switches and timings of every system, in quintessence-server.toml. */
public final class QConfig {
    /** Built once, at the end of the static block, after every value below has been defined. */
    public static final ModConfigSpec SPEC;

    /**
     * Every handle is a blank final, assigned exactly once in the static block. Java rejects the
     * class if one is missed or assigned twice.
     */
    public static final ModConfigSpec.DoubleValue AFFINITY_HASTE;
    public static final ModConfigSpec.DoubleValue AFFINITY_MAX;
    public static final ModConfigSpec.DoubleValue AFFINITY_PER_CAST;
    public static final ModConfigSpec.DoubleValue AFFINITY_POWER;
    public static final ModConfigSpec.DoubleValue AFFINITY_SHARE;
    public static final ModConfigSpec.IntValue AFFINITY_SLOTS;
    public static final ModConfigSpec.DoubleValue AFFINITY_THRIFT;
    public static final ModConfigSpec.IntValue ANCHOR_CAP;
    public static final ModConfigSpec.DoubleValue ANCHOR_MANA;
    public static final ModConfigSpec.IntValue ANCHOR_MAX;
    public static final ModConfigSpec.IntValue ANCHOR_SOULS;
    public static final ModConfigSpec.IntValue ANVIL_MAX_UPGRADES;
    public static final ModConfigSpec.DoubleValue ARC_COST;
    public static final ModConfigSpec.DoubleValue ARC_DAMAGE;
    public static final ModConfigSpec.BooleanValue ARC_ENABLED;
    public static final ModConfigSpec.IntValue ARC_MAX;
    public static final ModConfigSpec.DoubleValue ARC_RANGE;
    public static final ModConfigSpec.DoubleValue ARC_SECONDS;
    public static final ModConfigSpec.DoubleValue ASPECT_EMBER_KILL;
    public static final ModConfigSpec.DoubleValue ASPECT_FULL;
    public static final ModConfigSpec.DoubleValue ASPECT_GALE_CAST;
    public static final ModConfigSpec.DoubleValue ASPECT_STONE_ABSORB;
    public static final ModConfigSpec.DoubleValue ASPECT_TIDE_REGEN;
    public static final ModConfigSpec.DoubleValue ASPECT_VOID_COST;
    public static final ModConfigSpec.DoubleValue AURA_RADIUS;
    public static final ModConfigSpec.DoubleValue AURA_RESERVE;
    public static final ModConfigSpec.BooleanValue AURORA_REGEN;
    public static final ModConfigSpec.IntValue AURORA_XP;
    public static final ModConfigSpec.BooleanValue BAG_ENABLED;
    public static final ModConfigSpec.IntValue BAG_ROWS;
    public static final ModConfigSpec.BooleanValue BARREL_CIRCLES;
    public static final ModConfigSpec.IntValue BELL_ALLY_SECONDS;
    public static final ModConfigSpec.IntValue BIG_THRALL_SOULS;
    public static final ModConfigSpec.IntValue BIND_SECONDS;
    public static final ModConfigSpec.IntValue BIND_SOULS;
    public static final ModConfigSpec.IntValue BLINK_CHARM_COOLDOWN;
    public static final ModConfigSpec.IntValue BLINK_CHARM_MANA;
    public static final ModConfigSpec.DoubleValue BLINK_CHARM_RANGE;
    public static final ModConfigSpec.DoubleValue BLIZZARD_FREEZE;
    public static final ModConfigSpec.DoubleValue BLOOD_DEBT_DECAY;
    public static final ModConfigSpec.DoubleValue BLOOD_DEBT_PER_LEVEL;
    public static final ModConfigSpec.DoubleValue BLOOD_HEALTH_PER_MANA;
    public static final ModConfigSpec.DoubleValue BLOOD_MIN_HEALTH;
    public static final ModConfigSpec.DoubleValue BLOOD_MOON_BOOST;
    public static final ModConfigSpec.IntValue BLOOD_MOON_MIN_DAYS;
    public static final ModConfigSpec.IntValue BLOOD_MOON_WARNING;
    public static final ModConfigSpec.DoubleValue BLOOD_POWER;
    public static final ModConfigSpec.DoubleValue BLOOD_POWER_PER_DEBT;
    public static final ModConfigSpec.DoubleValue BLOODP_DECAY;
    public static final ModConfigSpec.DoubleValue BLOODP_HEALTH_2;
    public static final ModConfigSpec.DoubleValue BLOODP_HEALTH_4;
    public static final ModConfigSpec.DoubleValue BLOODP_HEALTH_MULT;
    public static final ModConfigSpec.DoubleValue BLOODP_KILL_MANA;
    public static final ModConfigSpec.DoubleValue BLOODP_LIFESTEAL;
    public static final ModConfigSpec.IntValue BLOODP_NEMESIS_PP;
    public static final ModConfigSpec.IntValue BLOODP_OUTLAST_PP;
    public static final ModConfigSpec.DoubleValue BLOODP_POWER;
    public static final ModConfigSpec.DoubleValue BLOODP_RESERVE_RATE;
    public static final ModConfigSpec.IntValue BLOODP_SPELL_DAILY;
    public static final ModConfigSpec.IntValue BLOODP_SPELL_PP;
    /**
     * This is a list handle and is best read through ints. The list may be empty, and each entry
     * is only checked to be an Integer.
     */
    public static final ModConfigSpec.ConfigValue<List<? extends Integer>> BLOODP_STAGE_PP;
    public static final ModConfigSpec.IntValue BLOODP_TEMPER_PP;
    public static final ModConfigSpec.DoubleValue BONE_SHARD_SHARE;
    public static final ModConfigSpec.DoubleValue BONUS_CAP;
    public static final ModConfigSpec.BooleanValue CAST_SLOWS;
    /**
     * Read through ints. The default holds one entry for each of the three cell kinds.
     */
    public static final ModConfigSpec.ConfigValue<List<? extends Integer>> CELL_BASE;
    public static final ModConfigSpec.ConfigValue<List<? extends Integer>> CELL_MAX;
    public static final ModConfigSpec.IntValue CELL_POUR;
    public static final ModConfigSpec.IntValue CHANDELIER_LIGHT_CELLS;
    public static final ModConfigSpec.DoubleValue CHARGE_MIN_POWER;
    /**
     * Read through ints. The default holds three rising cast counts.
     */
    public static final ModConfigSpec.ConfigValue<List<? extends Integer>> CHRONICLE_CASTS;
    public static final ModConfigSpec.DoubleValue CHRONICLE_ELEMENT_CAP;
    public static final ModConfigSpec.ConfigValue<List<? extends Integer>> CHRONICLE_ELEMENT_CASTS;
    public static final ModConfigSpec.DoubleValue CHRONICLE_ELEMENT_STEP;
    public static final ModConfigSpec.BooleanValue CHRONICLE_ENABLED;
    public static final ModConfigSpec.DoubleValue CHRONICLE_SPEED_CAP;
    public static final ModConfigSpec.DoubleValue CHRONICLE_SPEED_STEP;
    public static final ModConfigSpec.IntValue COMBAT_REGEN_SECONDS;
    public static final ModConfigSpec.DoubleValue CONTROL_BASE;
    public static final ModConfigSpec.BooleanValue CONTROL_ENABLED;
    public static final ModConfigSpec.DoubleValue CONTROL_SLOPE;
    public static final ModConfigSpec.IntValue CONTROL_STUN_SECONDS;
    public static final ModConfigSpec.DoubleValue CONTROL_THRESHOLD;
    public static final ModConfigSpec.DoubleValue CONTROL_WARN;
    public static final ModConfigSpec.DoubleValue CRATER_CHANCE;
    public static final ModConfigSpec.DoubleValue CRATER_ORE_CHANCE;
    public static final ModConfigSpec.DoubleValue CROWN_BLOOD;
    public static final ModConfigSpec.IntValue CROWN_DUST;
    public static final ModConfigSpec.BooleanValue DAMAGE_NUMBERS;
    /**
     * Read through doubles. The element check only tests for Double, so count and range are not
     * checked here.
     */
    public static final ModConfigSpec.ConfigValue<List<? extends Double>> DAYGLOW_LIGHT;
    public static final ModConfigSpec.IntValue DIG_ANIMATED_CAP;
    public static final ModConfigSpec.DoubleValue DIG_BEAM_CANCEL_DAMAGE;
    public static final ModConfigSpec.DoubleValue DIG_BLOCKS_PER_SECOND;
    public static final ModConfigSpec.IntValue DIG_BLOCKS_PER_TICK;
    /**
     * Read through strings. Entries are only checked to be Strings, not to be valid dimension ids.
     */
    public static final ModConfigSpec.ConfigValue<List<? extends String>> DIG_DIMENSION_BLACKLIST;
    public static final ModConfigSpec.BooleanValue DIG_ENABLED;
    public static final ModConfigSpec.DoubleValue DIG_GROWTH;
    public static final ModConfigSpec.DoubleValue DIG_HUNGER_DOWN;
    public static final ModConfigSpec.DoubleValue DIG_HUNGER_MANA;
    public static final ModConfigSpec.IntValue DIG_HUNGER_MAX;
    public static final ModConfigSpec.DoubleValue DIG_HUNGER_PER_SECOND;
    public static final ModConfigSpec.BooleanValue DIG_HUNGER_PLAYER_BLOCKS;
    public static final ModConfigSpec.DoubleValue DIG_MANA_PER_BLOCK;
    public static final ModConfigSpec.IntValue DIG_MAX_AREA;
    public static final ModConfigSpec.IntValue DIG_MAX_STEPS;
    public static final ModConfigSpec.IntValue DIG_MAX_TUNNEL;
    public static final ModConfigSpec.ConfigValue<List<? extends String>> DIG_NEVER_EXTRA;
    public static final ModConfigSpec.DoubleValue DIG_REACH;
    public static final ModConfigSpec.BooleanValue DIG_RESPECT_CLAIMS;
    public static final ModConfigSpec.IntValue DIG_TIER;
    public static final ModConfigSpec.BooleanValue DIG_TRACK_PLACED;
    public static final ModConfigSpec.BooleanValue DISCOVERY_BY_DRAWING;
    public static final ModConfigSpec.IntValue DISCOVERY_HINTS;
    public static final ModConfigSpec.DoubleValue DISCOVERY_INSIGHT_CHANCE;
    public static final ModConfigSpec.DoubleValue DRAIN_CAP;
    public static final ModConfigSpec.DoubleValue DRAIN_RATIO;
    public static final ModConfigSpec.DoubleValue DROP_MAX;
    public static final ModConfigSpec.DoubleValue DROP_START;
    public static final ModConfigSpec.DoubleValue DROP_STRENGTH;
    public static final ModConfigSpec.DoubleValue DUEL_ARENA;
    public static final ModConfigSpec.DoubleValue DUEL_ELO_K;
    public static final ModConfigSpec.IntValue DUEL_INVITE_SECONDS;
    public static final ModConfigSpec.DoubleValue DUEL_RANGE;
    public static final ModConfigSpec.IntValue DUEL_TIME_SECONDS;
    public static final ModConfigSpec.IntValue DUEL_WIN_AP;
    public static final ModConfigSpec.BooleanValue DUMMY_ENABLED;
    public static final ModConfigSpec.DoubleValue ECLIPSE_BLIND;
    public static final ModConfigSpec.BooleanValue ECLIPSE_ENABLED;
    public static final ModConfigSpec.IntValue ECLIPSE_SECONDS;
    public static final ModConfigSpec.IntValue FAMILIAR_ATTUNE_TICKS;
    public static final ModConfigSpec.DoubleValue FAMILIAR_DAMAGE;
    public static final ModConfigSpec.IntValue FAMILIAR_INTERVAL;
    public static final ModConfigSpec.DoubleValue FAMILIAR_RANGE;
    public static final ModConfigSpec.DoubleValue FAMILIAR_UNLOCK;
    public static final ModConfigSpec.DoubleValue FARGATE_BASE;
    public static final ModConfigSpec.DoubleValue FARGATE_DIMENSION;
    public static final ModConfigSpec.BooleanValue FARGATE_ENABLED;
    public static final ModConfigSpec.DoubleValue FARGATE_MAX;
    public static final ModConfigSpec.BooleanValue FARGATE_NOTIFY;
    public static final ModConfigSpec.DoubleValue FARGATE_RATE;
    public static final ModConfigSpec.BooleanValue FARSIGHT_ENABLED;
    public static final ModConfigSpec.DoubleValue FARSIGHT_RANGE;
    public static final ModConfigSpec.IntValue FARSIGHT_SECONDS;
    public static final ModConfigSpec.IntValue FIREFLY_MIN_DAYS;
    public static final ModConfigSpec.ConfigValue<List<? extends String>> FLIGHT_BLACKLIST;
    public static final ModConfigSpec.DoubleValue FLIGHT_CANCEL_DAMAGE;
    public static final ModConfigSpec.BooleanValue FLIGHT_DASH;
    public static final ModConfigSpec.IntValue FLIGHT_DASH_COOLDOWN;
    public static final ModConfigSpec.DoubleValue FLIGHT_DASH_MANA;
    public static final ModConfigSpec.DoubleValue FLIGHT_DASH_SPEED;
    public static final ModConfigSpec.BooleanValue FLIGHT_ENABLED;
    public static final ModConfigSpec.DoubleValue FLIGHT_FEATHER_BONUS;
    public static final ModConfigSpec.BooleanValue FLIGHT_NO_CLAIMS;
    public static final ModConfigSpec.IntValue FLIGHT_SLOW_FALL_TICKS;
    public static final ModConfigSpec.DoubleValue FLIGHT_SPEED_AETHER;
    public static final ModConfigSpec.DoubleValue FLIGHT_SPEED_BARE;
    public static final ModConfigSpec.DoubleValue FLIGHT_SPEED_STARSTEEL;
    public static final ModConfigSpec.DoubleValue FLIGHT_WINGED_FACTOR;
    public static final ModConfigSpec.IntValue FOCUS_CLEANSE;
    public static final ModConfigSpec.DoubleValue FOCUS_CONTROL_DAMAGE;
    public static final ModConfigSpec.DoubleValue FOCUS_CONTROL_EFFECTS;
    public static final ModConfigSpec.DoubleValue FOCUS_DISCOUNT_FIRST;
    public static final ModConfigSpec.DoubleValue FOCUS_DISCOUNT_OTHER;
    public static final ModConfigSpec.DoubleValue FOCUS_HEAL;
    public static final ModConfigSpec.DoubleValue FOCUS_POWER_PER_MANA;
    public static final ModConfigSpec.DoubleValue FOCUS_SELF_RADIUS;
    public static final ModConfigSpec.DoubleValue FOCUS_SHIELD;
    public static final ModConfigSpec.IntValue FOCUS_SHIELD_SECONDS;
    public static final ModConfigSpec.DoubleValue FOG_AFTER_RAIN;
    public static final ModConfigSpec.IntValue FOG_MIN_DAYS;
    public static final ModConfigSpec.DoubleValue FRAGMENTS_LOOT_CHANCE;
    public static final ModConfigSpec.IntValue FRAGMENTS_NEMESIS;
    public static final ModConfigSpec.IntValue FRAGMENTS_PER_NOTE;
    public static final ModConfigSpec.IntValue FRAGMENTS_RIFT;
    public static final ModConfigSpec.BooleanValue FRAME_BUILD_LANDING;
    public static final ModConfigSpec.IntValue FRAME_FAR_COST;
    public static final ModConfigSpec.IntValue FRAME_MANA_CAP;
    public static final ModConfigSpec.BooleanValue FRAME_PAY_FROM_PLAYER;
    public static final ModConfigSpec.IntValue FRAME_USE_COST;
    public static final ModConfigSpec.DoubleValue FURRAS_DAMAGE;
    public static final ModConfigSpec.IntValue FURRAS_INTERVAL;
    public static final ModConfigSpec.DoubleValue FUSION_COOLDOWN_SHARE;
    public static final ModConfigSpec.BooleanValue FUSION_ENABLED;
    public static final ModConfigSpec.IntValue FUSION_ESSENCES;
    public static final ModConfigSpec.DoubleValue FUSION_MANA_SHARE;
    public static final ModConfigSpec.DoubleValue FUSION_POWER;
    public static final ModConfigSpec.DoubleValue FX_MAX_CIRCLE;
    public static final ModConfigSpec.DoubleValue FX_RANGE;
    /**
     * Fixes the effect tier limits; this handle is read through doubles.
     */
    public static final ModConfigSpec.BooleanValue FX_STRONG;
    public static final ModConfigSpec.ConfigValue<List<? extends Double>> FX_TIER_LIMITS;
    public static final ModConfigSpec.ConfigValue<List<? extends String>> GATE_BLACKLIST;
    public static final ModConfigSpec.IntValue GATE_COOLDOWN_TICKS;
    public static final ModConfigSpec.BooleanValue GATE_ENTITIES;
    public static final ModConfigSpec.IntValue GATE_LIFETIME_SECONDS;
    public static final ModConfigSpec.DoubleValue GATE_LOAD_RADIUS;
    public static final ModConfigSpec.DoubleValue GATE_MAX_SPEED;
    public static final ModConfigSpec.IntValue GATE_MAX_TOTAL;
    public static final ModConfigSpec.DoubleValue GATE_REACH;
    public static final ModConfigSpec.BooleanValue GATE_VIEW;
    public static final ModConfigSpec.BooleanValue GATE_VIEW_CREATURES;
    public static final ModConfigSpec.DoubleValue GATE_VIEW_RANGE;
    public static final ModConfigSpec.IntValue GATE_VIEW_RAYS;
    public static final ModConfigSpec.IntValue GATE_VIEW_REFRESH_SECONDS;
    public static final ModConfigSpec.IntValue GATE_VIEW_RESOLUTION;
    public static final ModConfigSpec.BooleanValue GATES_ENABLED;
    /**
     * This is the first of eight flags that live under the general table, so their keys are
     * general.craters and so on, not named after the field.
     */
    public static final ModConfigSpec.BooleanValue CRATERS;
    public static final ModConfigSpec.BooleanValue CRYPTS;
    public static final ModConfigSpec.BooleanValue DUELS;
    public static final ModConfigSpec.BooleanValue FAMILIAR;
    public static final ModConfigSpec.BooleanValue NEMESIS;
    public static final ModConfigSpec.BooleanValue PROCEDURAL;
    public static final ModConfigSpec.BooleanValue RIFTS;
    public static final ModConfigSpec.BooleanValue WEATHER;
    public static final ModConfigSpec.BooleanValue GRAPPLE_ENABLED;
    public static final ModConfigSpec.IntValue GRAPPLE_SECONDS;
    public static final ModConfigSpec.DoubleValue GRAPPLE_SPEED;
    public static final ModConfigSpec.BooleanValue GRAVITY_ENABLED;
    public static final ModConfigSpec.DoubleValue GRAVITY_LIFT;
    public static final ModConfigSpec.IntValue GRAVITY_SECONDS;
    public static final ModConfigSpec.IntValue GRIMOIRE_SETS;
    public static final ModConfigSpec.IntValue GRIMOIRE_SLOTS;
    public static final ModConfigSpec.BooleanValue GROVE_ENABLED;
    public static final ModConfigSpec.DoubleValue GROVE_HEAL;
    public static final ModConfigSpec.IntValue GROVE_SECONDS;
    public static final ModConfigSpec.IntValue GUARDIAN_SOULS;
    public static final ModConfigSpec.DoubleValue HARVEST_RADIUS;
    public static final ModConfigSpec.IntValue HARVEST_SECONDS;
    public static final ModConfigSpec.IntValue HASTE_TICKS;
    public static final ModConfigSpec.DoubleValue HEARTH_HEAL;
    public static final ModConfigSpec.DoubleValue HEARTH_HEAL_SECONDS;
    public static final ModConfigSpec.IntValue HEARTH_SECONDS;
    public static final ModConfigSpec.DoubleValue HEX_BLOOD_BONUS;
    public static final ModConfigSpec.DoubleValue HEX_BLOOD_DEBT;
    public static final ModConfigSpec.DoubleValue HEX_CLEANSE_MANA;
    public static final ModConfigSpec.BooleanValue HEX_ENABLED;
    public static final ModConfigSpec.DoubleValue HEX_FRAILTY_BONUS;
    public static final ModConfigSpec.IntValue HEX_MAX_PER_TARGET;
    public static final ModConfigSpec.DoubleValue HEX_MAX_SECONDS;
    public static final ModConfigSpec.BooleanValue HEX_NEMESIS_MARKS;
    public static final ModConfigSpec.BooleanValue HEX_ON_PLAYERS;
    public static final ModConfigSpec.BooleanValue HEX_RESPECT_CLAIMS;
    public static final ModConfigSpec.DoubleValue HEX_UPKEEP;
    public static final ModConfigSpec.BooleanValue HINTS_ENABLED;
    /**
     * Created at its declaration, which comes textually before the static block, so the loops
     * there can fill it. An EnumMap keeps the kinds in declaration order.
     */
    public static final Map<HitKind, ModConfigSpec.BooleanValue> HIT_ENABLED = new EnumMap<>(HitKind.class);
    /**
     * Holds one IntValue per HitKind under the hit.gap table, filled in the static block.
     */
    public static final Map<HitKind, ModConfigSpec.IntValue> HIT_GAP = new EnumMap<>(HitKind.class);
    /**
     * Holds one DoubleValue per HitKind under the hit.strength table, filled in the static block.
     */
    public static final Map<HitKind, ModConfigSpec.DoubleValue> HIT_STRENGTH = new EnumMap<>(HitKind.class);
    public static final ModConfigSpec.IntValue HOLE_BLOCKS_PER_TICK;
    public static final ModConfigSpec.BooleanValue HOLE_BREAKS_BLOCKS;
    public static final ModConfigSpec.BooleanValue HOLE_BREAKS_CONTAINERS;
    public static final ModConfigSpec.DoubleValue HOLE_DAMAGE;
    public static final ModConfigSpec.BooleanValue HOLE_ENABLED;
    public static final ModConfigSpec.IntValue HOLE_MAX;
    public static final ModConfigSpec.BooleanValue HOLE_RESPECT_CLAIMS;
    public static final ModConfigSpec.DoubleValue HOLE_UPKEEP_BASE;
    public static final ModConfigSpec.DoubleValue HOLE_UPKEEP_PER_RADIUS;
    public static final ModConfigSpec.BooleanValue HOLSTER_BONUSES;
    public static final ModConfigSpec.IntValue HOLSTER_DELAY;
    public static final ModConfigSpec.BooleanValue HOLSTER_ENABLED;
    public static final ModConfigSpec.ConfigValue<List<? extends Double>> HOURGLASS_MINUTES;
    public static final ModConfigSpec.IntValue HUNTER_AP;
    public static final ModConfigSpec.DoubleValue HUNTER_BONUS;
    public static final ModConfigSpec.ConfigValue<List<? extends Integer>> HUNTER_BOSS_THRESHOLDS;
    public static final ModConfigSpec.ConfigValue<List<? extends Integer>> HUNTER_THRESHOLDS;
    public static final ModConfigSpec.DoubleValue HYBRID_BLOOM_DEBT;
    public static final ModConfigSpec.IntValue HYBRID_CONSTRUCT_SECONDS;
    public static final ModConfigSpec.IntValue HYBRID_ESSENCES;
    public static final ModConfigSpec.DoubleValue HYBRID_MANA;
    public static final ModConfigSpec.DoubleValue HYBRID_OVERDRIVE_RATE;
    public static final ModConfigSpec.DoubleValue HYBRID_OVERDRIVE_SECONDS;
    public static final ModConfigSpec.DoubleValue HYBRID_UNDO_CUT;
    public static final ModConfigSpec.IntValue HYBRID_UNDO_DAYS;
    public static final ModConfigSpec.DoubleValue INCENSE_HEAL;
    public static final ModConfigSpec.DoubleValue INCENSE_RANGE;
    public static final ModConfigSpec.IntValue INFUSION_ARMOR_CAPACITY;
    public static final ModConfigSpec.DoubleValue INFUSION_ARMOR_MANA;
    public static final ModConfigSpec.DoubleValue INFUSION_ASPECT_POWER;
    public static final ModConfigSpec.DoubleValue INFUSION_ASPECT_THRIFT;
    public static final ModConfigSpec.DoubleValue INFUSION_GEAR_THRIFT;
    public static final ModConfigSpec.ConfigValue<List<? extends Integer>> INFUSION_RESONANCE_XP;
    public static final ModConfigSpec.ConfigValue<List<? extends Integer>> INFUSION_STAFF_CAPACITY;
    public static final ModConfigSpec.DoubleValue INFUSION_STAFF_DRAIN;
    public static final ModConfigSpec.DoubleValue INFUSION_STAFF_POWER;
    public static final ModConfigSpec.DoubleValue INFUSION_STAFF_THRIFT;
    public static final ModConfigSpec.IntValue INFUSION_TOOL_CAPACITY;
    public static final ModConfigSpec.DoubleValue INFUSION_TOOL_SPEED;
    /**
     * Lives in the intent table, while INTENTS_PER_SECOND lives in a separate intents table.
     */
    public static final ModConfigSpec.IntValue INTENT_BURST;
    public static final ModConfigSpec.IntValue INTENTS_PER_SECOND;
    public static final ModConfigSpec.DoubleValue IRONS_AFFINITY;
    /**
     * This is an enum handle. The file stores the constant's name, and it is read with the generic
     * get.
     */
    public static final ModConfigSpec.EnumValue<IronsMana> IRONS_MANA;
    public static final ModConfigSpec.IntValue KEYSTONE_COMBAT_TICKS;
    public static final ModConfigSpec.IntValue KEYSTONE_GLOBAL_CAP;
    public static final ModConfigSpec.IntValue KEYSTONE_MAX;
    public static final ModConfigSpec.IntValue LEY_DUST_INTERVAL;
    public static final ModConfigSpec.DoubleValue LEY_WIDTH;
    public static final ModConfigSpec.DoubleValue LIGHT_BRIDGE_MANA;
    public static final ModConfigSpec.IntValue LIGHT_BRIDGE_MAX;
    public static final ModConfigSpec.DoubleValue LONE_POINT_MAX_MANA;
    public static final ModConfigSpec.DoubleValue MAGNET_RADIUS;
    public static final ModConfigSpec.DoubleValue MANA_BASE_MAX;
    public static final ModConfigSpec.DoubleValue MANA_REGEN_PER_SECOND;
    public static final ModConfigSpec.DoubleValue MANA_SHIELD_RATIO;
    public static final ModConfigSpec.IntValue MANA_SYNC_TICKS;
    public static final ModConfigSpec.DoubleValue MANASTEEL_MANA_PER_DURABILITY;
    public static final ModConfigSpec.ConfigValue<List<? extends Integer>> MASTERY_AP;
    public static final ModConfigSpec.DoubleValue MASTERY_HASTE;
    public static final ModConfigSpec.DoubleValue MASTERY_POWER;
    public static final ModConfigSpec.ConfigValue<List<? extends Integer>> MASTERY_THRESHOLDS;
    public static final ModConfigSpec.DoubleValue MASTERY_THRIFT;
    public static final ModConfigSpec.IntValue MERCHANT_AP_PERCENT;
    public static final ModConfigSpec.ConfigValue<List<? extends String>> MERCHANT_DIMENSIONS;
    public static final ModConfigSpec.BooleanValue MERCHANT_ENABLED;
    public static final ModConfigSpec.IntValue MERCHANT_LIFETIME;
    public static final ModConfigSpec.IntValue MERCHANT_MAX_RADIUS;
    public static final ModConfigSpec.IntValue MERCHANT_MIN_RADIUS;
    public static final ModConfigSpec.DoubleValue MERCHANT_RIFT_CHANCE;
    public static final ModConfigSpec.IntValue MERCHANT_TELEGRAPH;
    public static final ModConfigSpec.DoubleValue MERCHANT_WORLD_CHANCE;
    public static final ModConfigSpec.DoubleValue METEOR_DAMAGE;
    public static final ModConfigSpec.DoubleValue METEOR_INTERVAL;
    public static final ModConfigSpec.IntValue METEOR_MIN_DAYS;
    public static final ModConfigSpec.DoubleValue MICHAEL_DAMAGE;
    public static final ModConfigSpec.IntValue MICHAEL_INTERVAL;
    public static final ModConfigSpec.BooleanValue MIRROR_ENABLED;
    public static final ModConfigSpec.DoubleValue MIRROR_RETURN;
    public static final ModConfigSpec.IntValue MIRROR_SECONDS;
    public static final ModConfigSpec.BooleanValue MOBS_ENABLED;
    public static final ModConfigSpec.BooleanValue MORPH_ALLOW_PLAYERS;
    public static final ModConfigSpec.BooleanValue MORPH_ENABLED;
    public static final ModConfigSpec.DoubleValue MORPH_MANA_PER_SECOND;
    public static final ModConfigSpec.IntValue MOTES_BOLT_MAX;
    public static final ModConfigSpec.DoubleValue MOTES_BOLT_MIN;
    public static final ModConfigSpec.DoubleValue MOTES_CHANCE_FAR;
    public static final ModConfigSpec.DoubleValue MOTES_CHANCE_LEY;
    public static final ModConfigSpec.DoubleValue MOTES_CHANCE_WELL;
    public static final ModConfigSpec.DoubleValue MOTES_CORE_CHANCE;
    public static final ModConfigSpec.BooleanValue MOTES_ENABLED;
    public static final ModConfigSpec.IntValue MOTES_GLOBAL;
    public static final ModConfigSpec.IntValue MOTES_GROW_SECONDS;
    public static final ModConfigSpec.DoubleValue MOTES_HEALTH;
    public static final ModConfigSpec.DoubleValue MOTES_LARGE_HEALTH;
    public static final ModConfigSpec.DoubleValue MOTES_OPPOSITE_BONUS;
    public static final ModConfigSpec.IntValue MOTES_PER_PLAYER;
    public static final ModConfigSpec.IntValue MOTES_SPAWN_SECONDS;
    public static final ModConfigSpec.IntValue NAMED_CAP;
    public static final ModConfigSpec.BooleanValue NAMED_CONSENT;
    public static final ModConfigSpec.DoubleValue NAMED_MANA;
    public static final ModConfigSpec.DoubleValue NAMED_RESERVE;
    public static final ModConfigSpec.IntValue NAMED_SLOTS;
    public static final ModConfigSpec.BooleanValue NECRO_ENABLED;
    public static final ModConfigSpec.BooleanValue NECRO_NEED_BESTIARY;
    public static final ModConfigSpec.DoubleValue NEMESIS_AMBUSH_HOME;
    public static final ModConfigSpec.IntValue NEMESIS_AMBUSH_MAX;
    public static final ModConfigSpec.IntValue NEMESIS_AMBUSH_MIN;
    public static final ModConfigSpec.DoubleValue NEMESIS_BIRTH;
    public static final ModConfigSpec.IntValue NEMESIS_ESCAPE_POINTS;
    public static final ModConfigSpec.DoubleValue NEMESIS_FLEE_HEALTH;
    public static final ModConfigSpec.DoubleValue NEMESIS_IMMUNE;
    public static final ModConfigSpec.IntValue NEMESIS_KILL_POINTS;
    public static final ModConfigSpec.DoubleValue NEMESIS_LAIR_RANGE;
    public static final ModConfigSpec.IntValue NEMESIS_MAX;
    public static final ModConfigSpec.DoubleValue NEMESIS_MINION_REVEAL;
    public static final ModConfigSpec.IntValue NEMESIS_PER_VICTIM;
    public static final ModConfigSpec.DoubleValue NEMESIS_REFLECT;
    public static final ModConfigSpec.DoubleValue NEMESIS_RESIST;
    public static final ModConfigSpec.DoubleValue NEMESIS_REWARD_AFFINITY;
    public static final ModConfigSpec.DoubleValue NEMESIS_REWARD_AP;
    public static final ModConfigSpec.DoubleValue NEMESIS_VAMPIRIC;
    public static final ModConfigSpec.DoubleValue NEMESIS_WEAK;
    public static final ModConfigSpec.DoubleValue OSSUARY_RADIUS;
    public static final ModConfigSpec.IntValue OSSUARY_SECONDS;
    public static final ModConfigSpec.DoubleValue OUTLAST_AFFINITY;
    public static final ModConfigSpec.IntValue OUTLAST_AP;
    public static final ModConfigSpec.DoubleValue OUTLAST_SHARE;
    public static final ModConfigSpec.IntValue PATH_AFFINITY_PP;
    public static final ModConfigSpec.ConfigValue<List<? extends Integer>> PATH_AFFINITY_STEPS;
    public static final ModConfigSpec.DoubleValue PATH_BONUS;
    public static final ModConfigSpec.BooleanValue PATH_ENABLED;
    public static final ModConfigSpec.ConfigValue<List<? extends Integer>> PATH_ESSENCE_PP;
    public static final ModConfigSpec.IntValue PATH_FRUIT_MAX;
    public static final ModConfigSpec.IntValue PATH_FRUIT_PP;
    public static final ModConfigSpec.ConfigValue<List<? extends Double>> PATH_MANA;
    public static final ModConfigSpec.ConfigValue<List<? extends Integer>> PATH_MASTERY_PP;
    public static final ModConfigSpec.IntValue PATH_MEDITATE_DAILY;
    public static final ModConfigSpec.IntValue PATH_MEDITATE_SECONDS;
    public static final ModConfigSpec.ConfigValue<List<? extends Integer>> PATH_NEMESIS_PP;
    public static final ModConfigSpec.IntValue PATH_OUTLAST_PP;
    public static final ModConfigSpec.ConfigValue<List<? extends Double>> PATH_REGEN;
    public static final ModConfigSpec.IntValue PATH_RIFT_ESSENCES;
    public static final ModConfigSpec.IntValue PATH_RITE_SECONDS;
    public static final ModConfigSpec.ConfigValue<List<? extends Integer>> PATH_STAGE_PP;
    public static final ModConfigSpec.IntValue PATH_STEP;
    public static final ModConfigSpec.IntValue PATH_SWITCH_ESSENCES;
    public static final ModConfigSpec.IntValue PATH_TEMPER_PP;
    public static final ModConfigSpec.BooleanValue PERF_COUNTERS;
    public static final ModConfigSpec.IntValue PERK_SLOTS;
    public static final ModConfigSpec.BooleanValue POCKET_ENABLED;
    /**
     * This is a plain String read through text. Nothing in the spec checks that it names a block.
     */
    public static final ModConfigSpec.ConfigValue<String> POCKET_FLOOR;
    public static final ModConfigSpec.IntValue POCKET_LIST_CAP;
    public static final ModConfigSpec.IntValue POCKET_SIZE;
    public static final ModConfigSpec.BooleanValue PROJECTILE_DROP;
    public static final ModConfigSpec.IntValue REACTION_COOLDOWN_TICKS;
    public static final ModConfigSpec.IntValue REACTION_WINDOW_TICKS;
    public static final ModConfigSpec.IntValue RECALL_STONE_COOLDOWN;
    public static final ModConfigSpec.IntValue RECALL_STONE_MANA;
    public static final ModConfigSpec.IntValue RECALL_STONE_TICKS;
    public static final ModConfigSpec.DoubleValue REWIND_BASE;
    public static final ModConfigSpec.IntValue REWIND_BLOCKS_PER_TICK;
    public static final ModConfigSpec.BooleanValue REWIND_CASTER;
    public static final ModConfigSpec.DoubleValue REWIND_COOLDOWN;
    public static final ModConfigSpec.BooleanValue REWIND_ENABLED;
    public static final ModConfigSpec.IntValue REWIND_MAX_CHANGES;
    public static final ModConfigSpec.DoubleValue REWIND_MAX_RADIUS;
    public static final ModConfigSpec.IntValue REWIND_MAX_SECONDS;
    public static final ModConfigSpec.DoubleValue REWIND_MIN_COOLDOWN;
    public static final ModConfigSpec.DoubleValue REWIND_RATE;
    public static final ModConfigSpec.BooleanValue REWIND_RESPECT_CLAIMS;
    public static final ModConfigSpec.DoubleValue RIFT_ACTIVATE_RANGE;
    public static final ModConfigSpec.BooleanValue RIFT_BESTIARY;
    public static final ModConfigSpec.ConfigValue<List<? extends Double>> RIFT_DAMAGE;
    public static final ModConfigSpec.DoubleValue RIFT_DROP_CHANCE;
    public static final ModConfigSpec.DoubleValue RIFT_GUARDIAN_DAMAGE;
    public static final ModConfigSpec.DoubleValue RIFT_GUARDIAN_HEALTH;
    public static final ModConfigSpec.IntValue RIFT_GUARDIAN_TOP;
    public static final ModConfigSpec.ConfigValue<List<? extends Double>> RIFT_HEALTH;
    public static final ModConfigSpec.IntValue RIFT_MAX_DAYS;
    public static final ModConfigSpec.IntValue RIFT_MAX_DISTANCE;
    public static final ModConfigSpec.IntValue RIFT_MAX_OPEN;
    public static final ModConfigSpec.IntValue RIFT_MIN_DAYS;
    public static final ModConfigSpec.IntValue RIFT_MIN_DISTANCE;
    public static final ModConfigSpec.IntValue RIFT_MIN_SPECIES;
    public static final ModConfigSpec.ConfigValue<List<? extends Integer>> RIFT_MOBS;
    public static final ModConfigSpec.DoubleValue RIFT_OPPOSITE_ELEMENT;
    public static final ModConfigSpec.DoubleValue RIFT_POWER_CAP;
    public static final ModConfigSpec.DoubleValue RIFT_RARE_CHANCE;
    public static final ModConfigSpec.ConfigValue<List<? extends Double>> RIFT_REWARD;
    public static final ModConfigSpec.DoubleValue RIFT_REWARD_AFFINITY;
    public static final ModConfigSpec.DoubleValue RIFT_REWARD_AP;
    public static final ModConfigSpec.DoubleValue RIFT_SAME_ELEMENT;
    public static final ModConfigSpec.DoubleValue RIFT_SHIFT;
    public static final ModConfigSpec.ConfigValue<List<? extends Integer>> RIFT_UNLOCKS;
    public static final ModConfigSpec.ConfigValue<List<? extends Integer>> RIFT_WAVES;
    public static final ModConfigSpec.ConfigValue<List<? extends Integer>> RIFT_WEIGHTS;
    public static final ModConfigSpec.DoubleValue ROBE_ELEMENT_POWER;
    public static final ModConfigSpec.DoubleValue ROBE_EMBER_SECONDS;
    public static final ModConfigSpec.DoubleValue ROBE_GALE_CAST;
    public static final ModConfigSpec.IntValue ROBE_MANA;
    public static final ModConfigSpec.DoubleValue ROBE_REGEN;
    public static final ModConfigSpec.DoubleValue ROBE_SET_COOLDOWN;
    public static final ModConfigSpec.DoubleValue ROBE_SET_ELEMENT_POWER;
    public static final ModConfigSpec.DoubleValue ROBE_STONE_KNOCKBACK;
    public static final ModConfigSpec.DoubleValue ROBE_TIDE_REGEN;
    public static final ModConfigSpec.DoubleValue ROBE_VOID_EFFICIENCY;
    public static final ModConfigSpec.BooleanValue RUNE_CIRCLES_OTHERS;
    public static final ModConfigSpec.DoubleValue RUNE_MAX_CRIT;
    public static final ModConfigSpec.DoubleValue RUNE_MAX_EXECUTE;
    public static final ModConfigSpec.DoubleValue RUNE_MAX_POWER;
    public static final ModConfigSpec.DoubleValue RUNE_MIN_COOLDOWN;
    public static final ModConfigSpec.DoubleValue RUNE_MIN_MANA;
    public static final ModConfigSpec.DoubleValue RUNE_MIN_POWER;
    public static final ModConfigSpec.BooleanValue SANCTUM_ENABLED;
    public static final ModConfigSpec.IntValue SANCTUM_HALF_WIDTH;
    public static final ModConfigSpec.IntValue SANCTUM_HEIGHT;
    public static final ModConfigSpec.IntValue SANCTUM_MAX;
    public static final ModConfigSpec.IntValue SANCTUM_MINUTES;
    /**
     * This is a plain String read through text. Nothing in the spec checks that it names an item.
     */
    public static final ModConfigSpec.ConfigValue<String> SCRIPTORIUM_CATALYST;
    public static final ModConfigSpec.IntValue SCRIPTORIUM_COOLDOWN;
    public static final ModConfigSpec.BooleanValue SCRIPTORIUM_ENABLED;
    public static final ModConfigSpec.ConfigValue<List<? extends Integer>> SCRIPTORIUM_INK;
    public static final ModConfigSpec.DoubleValue SCRIPTORIUM_SMUDGE_CAP;
    public static final ModConfigSpec.DoubleValue SCRIPTORIUM_SMUDGE_STEP;
    public static final ModConfigSpec.IntValue SEEDBURST_ACTIONS;
    public static final ModConfigSpec.IntValue SEEDBURST_TREES;
    public static final ModConfigSpec.DoubleValue SHAPE_CAP;
    public static final ModConfigSpec.IntValue SHARING_COOLDOWN_SECONDS;
    public static final ModConfigSpec.BooleanValue SHARING_ENABLED;
    public static final ModConfigSpec.DoubleValue SIGIL_POWER;
    public static final ModConfigSpec.DoubleValue SIGIL_RESIST;
    public static final ModConfigSpec.BooleanValue SKY_LANTERNS;
    public static final ModConfigSpec.IntValue SKY_LANTERNS_PER_AREA;
    public static final ModConfigSpec.IntValue SKY_LANTERNS_PER_PLAYER;
    public static final ModConfigSpec.ConfigValue<List<? extends Double>> SKY_LANTERN_SECONDS;
    public static final ModConfigSpec.IntValue SLEEP_CAP;
    public static final ModConfigSpec.IntValue SOUL_DECAY;
    public static final ModConfigSpec.IntValue SOUL_DECAY_FLOOR;
    public static final ModConfigSpec.IntValue SOUND_MAX_PER_TICK;
    public static final ModConfigSpec.DoubleValue SPARK_BASE;
    public static final ModConfigSpec.DoubleValue SPARK_DEATH_CAP;
    public static final ModConfigSpec.IntValue SPARK_DEATH_GAP;
    public static final ModConfigSpec.DoubleValue SPARK_LOWHP_CAP;
    public static final ModConfigSpec.DoubleValue SPARK_MAX;
    public static final ModConfigSpec.DoubleValue SPARK_OUTLAST_CAP;
    public static final ModConfigSpec.DoubleValue SPARK_PER_DEATH;
    public static final ModConfigSpec.DoubleValue SPARK_PER_LOWHP;
    public static final ModConfigSpec.DoubleValue SPARK_PER_OUTLAST;
    public static final ModConfigSpec.DoubleValue SPARK_PITY;
    public static final ModConfigSpec.BooleanValue SPARK_PITY_ON;
    public static final ModConfigSpec.IntValue STAGE_LIMIT;
    public static final ModConfigSpec.DoubleValue STAGE_RESERVE_CUT;
    /**
     * Kept in its own stage2 table, apart from the two stage values.
     */
    public static final ModConfigSpec.IntValue STAGE2_KILLS;
    public static final ModConfigSpec.IntValue STARFALL_INTERVAL;
    public static final ModConfigSpec.DoubleValue START_BLOOD_MANA;
    public static final ModConfigSpec.DoubleValue START_BLOOD_REGEN;
    public static final ModConfigSpec.BooleanValue START_MANA;
    public static final ModConfigSpec.DoubleValue START_NATURAL_MANA;
    public static final ModConfigSpec.DoubleValue START_NATURAL_REGEN;
    public static final ModConfigSpec.DoubleValue START_TECHNICAL_MANA;
    public static final ModConfigSpec.DoubleValue START_TECHNICAL_REGEN;
    public static final ModConfigSpec.DoubleValue STASIS_BOSS_FACTOR;
    public static final ModConfigSpec.BooleanValue STASIS_ENABLED;
    public static final ModConfigSpec.DoubleValue STASIS_RANGE;
    public static final ModConfigSpec.IntValue STASIS_SECONDS;
    public static final ModConfigSpec.DoubleValue STEAM_COPPER_FIRE;
    public static final ModConfigSpec.IntValue STEAM_DASH_COOLDOWN;
    public static final ModConfigSpec.DoubleValue STEAM_DASH_MANA;
    public static final ModConfigSpec.DoubleValue STEAM_DASH_SPEED;
    public static final ModConfigSpec.DoubleValue STEAM_FALL_SAFE;
    public static final ModConfigSpec.DoubleValue STEAM_LEY_RANGE;
    public static final ModConfigSpec.DoubleValue STEAM_PRESSURE_ABSORB;
    public static final ModConfigSpec.DoubleValue STEAM_PRESSURE_HIT;
    public static final ModConfigSpec.DoubleValue STEAM_PRESSURE_MIN_HIT;
    public static final ModConfigSpec.DoubleValue STEAM_PRESSURE_SPRINT;
    public static final ModConfigSpec.DoubleValue STEAM_RIFT_RANGE;
    public static final ModConfigSpec.DoubleValue STEAM_SET_MANA;
    public static final ModConfigSpec.DoubleValue STEAM_SET_REGEN;
    public static final ModConfigSpec.DoubleValue STEAM_STEP;
    public static final ModConfigSpec.DoubleValue STEAM_STRIKE_CHANCE;
    public static final ModConfigSpec.DoubleValue STEAM_STRIKE_DROP;
    public static final ModConfigSpec.IntValue STORM_STRIKE_MAX;
    public static final ModConfigSpec.IntValue STORM_STRIKE_MIN;
    public static final ModConfigSpec.ConfigValue<List<? extends Integer>> STUDY_CASTS;
    public static final ModConfigSpec.IntValue TAME_BASE_LIMIT;
    public static final ModConfigSpec.DoubleValue TAME_BOND_MAX;
    public static final ModConfigSpec.DoubleValue TAME_BOND_PER_FOOD;
    public static final ModConfigSpec.DoubleValue TAME_BOND_PER_KILL;
    public static final ModConfigSpec.DoubleValue TAME_BOND_PER_MINUTE;
    public static final ModConfigSpec.DoubleValue TAME_BOND_POWER;
    public static final ModConfigSpec.DoubleValue TAME_BOND_RESERVE_CUT;
    public static final ModConfigSpec.BooleanValue TAME_ENABLED;
    public static final ModConfigSpec.IntValue TAME_MAX_LIMIT;
    public static final ModConfigSpec.DoubleValue TAME_RANGE;
    public static final ModConfigSpec.DoubleValue TAME_RESERVE_BASE;
    public static final ModConfigSpec.DoubleValue TAME_RESERVE_PER_POWER;
    public static final ModConfigSpec.DoubleValue TECH_CAPACITY;
    public static final ModConfigSpec.IntValue TECH_CELL_DAILY;
    public static final ModConfigSpec.IntValue TECH_CELL_PP;
    public static final ModConfigSpec.DoubleValue TECH_CELL_REFILL;
    public static final ModConfigSpec.DoubleValue TECH_CELL_SAVE;
    public static final ModConfigSpec.IntValue TECH_FORGE_PP;
    public static final ModConfigSpec.IntValue TECH_RESONANCE_PP;
    public static final ModConfigSpec.DoubleValue TECH_SET_MANA;
    public static final ModConfigSpec.DoubleValue TECH_SET_POWER;
    public static final ModConfigSpec.IntValue TECH_STAFF_PP;
    public static final ModConfigSpec.ConfigValue<List<? extends Integer>> TECH_STAGE_PP;
    public static final ModConfigSpec.DoubleValue TECH_THRIFT;
    public static final ModConfigSpec.IntValue TECH_UPGRADE_DAILY;
    public static final ModConfigSpec.IntValue TECH_UPGRADE_PP;
    public static final ModConfigSpec.BooleanValue TELEPORTS_ENABLED;
    public static final ModConfigSpec.DoubleValue TETHER_BREAK;
    public static final ModConfigSpec.DoubleValue TETHER_PARTNER_RADIUS;
    public static final ModConfigSpec.DoubleValue TETHER_SHARE;
    public static final ModConfigSpec.BooleanValue THRALL_DAYLIGHT_BURNS;
    public static final ModConfigSpec.DoubleValue THRALL_FAR_BLOCKS;
    public static final ModConfigSpec.IntValue THRALL_LIMIT_CAP;
    public static final ModConfigSpec.IntValue THRALL_MINUTES;
    public static final ModConfigSpec.DoubleValue THRALL_RESERVATION_CAP;
    public static final ModConfigSpec.BooleanValue THRALL_RESPECT_CLAIMS;
    public static final ModConfigSpec.IntValue THRALL_SERVER_CAP;
    public static final ModConfigSpec.IntValue TITLE_AP;
    public static final ModConfigSpec.DoubleValue TRAIT_CAP_CRIT;
    public static final ModConfigSpec.DoubleValue TRAIT_CAP_HASTE;
    public static final ModConfigSpec.DoubleValue TRAIT_CAP_LIFESTEAL;
    public static final ModConfigSpec.DoubleValue TRAIT_CAP_MANA_SHIELD;
    public static final ModConfigSpec.DoubleValue TRAIT_CAP_PENETRATION;
    public static final ModConfigSpec.DoubleValue TRAIT_CAP_RESIST;
    public static final ModConfigSpec.IntValue TRAVEL_CAST_TICKS;
    public static final ModConfigSpec.IntValue TRAVEL_COOLDOWN_TICKS;
    public static final ModConfigSpec.DoubleValue TRAVEL_MANA;
    public static final ModConfigSpec.IntValue TREE_RESPEC_LEVELS;
    public static final ModConfigSpec.IntValue ULT_ASCENT_TICKS;
    public static final ModConfigSpec.IntValue ULT_BEAMS_PER_TICK;
    public static final ModConfigSpec.IntValue ULT_CIRCLES;
    public static final ModConfigSpec.DoubleValue ULT_DRAIN_SHARE;
    public static final ModConfigSpec.BooleanValue ULT_ENABLED;
    public static final ModConfigSpec.DoubleValue ULT_FLOOR;
    public static final ModConfigSpec.DoubleValue ULT_HEIGHT;
    public static final ModConfigSpec.BooleanValue ULT_HITS_COMPANIONS;
    public static final ModConfigSpec.BooleanValue ULT_HITS_PASSIVE;
    public static final ModConfigSpec.BooleanValue ULT_HITS_PLAYERS;
    public static final ModConfigSpec.IntValue ULT_MAX_TARGETS;
    public static final ModConfigSpec.DoubleValue ULT_MIN_SHARE;
    public static final ModConfigSpec.IntValue ULT_MIN_SKY;
    public static final ModConfigSpec.DoubleValue ULT_PERCENT;
    public static final ModConfigSpec.DoubleValue ULT_RANGE;
    public static final ModConfigSpec.IntValue ULT_REVEAL_TICKS;
    public static final ModConfigSpec.BooleanValue VALIDATION_NOTIFY_OPS;
    public static final ModConfigSpec.DoubleValue VEST_AWAKENED_ASPECT;
    public static final ModConfigSpec.IntValue VEST_AWAKENED_MANA;
    public static final ModConfigSpec.DoubleValue VEST_AWAKENED_REGEN;
    public static final ModConfigSpec.DoubleValue VEST_VEIN_DEBT;
    public static final ModConfigSpec.DoubleValue VEST_VEIN_LIFESTEAL;
    public static final ModConfigSpec.DoubleValue VEST_VEIN_POWER;
    public static final ModConfigSpec.BooleanValue VILLAGER_DREAD;
    public static final ModConfigSpec.ConfigValue<List<? extends String>> WEATHER_DISABLED;
    public static final ModConfigSpec.IntValue WEATHER_HAZARD;
    public static final ModConfigSpec.BooleanValue WEATHER_LOG;
    public static final ModConfigSpec.IntValue WEATHER_PLAN_DAYS;
    public static final ModConfigSpec.BooleanValue WEATHER_RITE_ENABLED;
    public static final ModConfigSpec.IntValue WEATHER_RITE_GAP_MINUTES;
    public static final ModConfigSpec.IntValue WEATHER_RITE_MINUTES;
    public static final ModConfigSpec.BooleanValue WEATHER_WORLD_DAMAGE;
    public static final ModConfigSpec.IntValue WEEKLY_CHALLENGES;
    public static final ModConfigSpec.DoubleValue WELL_BATH_MULT;
    public static final ModConfigSpec.IntValue WELL_BATH_SECONDS;
    public static final ModConfigSpec.DoubleValue WELL_BLESSING_REGEN;
    public static final ModConfigSpec.IntValue WELL_BLESSING_SECONDS;
    public static final ModConfigSpec.DoubleValue WELL_DEBT_MULT;
    public static final ModConfigSpec.BooleanValue WELL_ENABLED;
    public static final ModConfigSpec.BooleanValue WELL_LAVA;
    public static final ModConfigSpec.DoubleValue WELL_REFILL;
    public static final ModConfigSpec.IntValue WELL_SPACING;
    public static final ModConfigSpec.IntValue WELL_VIAL_PER_DAY;
    public static final ModConfigSpec.IntValue WELL_VIGIL_SECONDS;
    public static final ModConfigSpec.DoubleValue WINGS_AETHER_COST;
    public static final ModConfigSpec.DoubleValue WINGS_AETHER_SPEED;
    public static final ModConfigSpec.IntValue WINGS_BOOSTS;
    public static final ModConfigSpec.DoubleValue WINGS_BOOST_MANA;
    public static final ModConfigSpec.BooleanValue WINGS_ENABLED;
    public static final ModConfigSpec.DoubleValue WINGS_MIN_START;
    public static final ModConfigSpec.DoubleValue WINGS_STARSTEEL_COST;
    public static final ModConfigSpec.DoubleValue WINGS_STARSTEEL_SPEED;

    /** How Iron's Spellbooks mana and ours relate: kept apart, each player's choice, or always one pool. */
    public enum IronsMana { SEPARATE, PLAYER_CHOICE, ALWAYS }

    static {
        // One section per system, named by the first word of its keys; pushed and popped in pairs.
        ModConfigSpec.Builder b = new ModConfigSpec.Builder();
        // Opens the first table. Every push must be closed by a pop before the next table's push,
        // or the later keys nest inside this one.
        b.push("affinity");
        // Key affinity.haste. The default is 0.15, and values are kept within 0 to 1.
        AFFINITY_HASTE = b
                .comment("Cooldown cut at a full affinity, as a share 0..1 (0.15: cooldowns 15 percent shorter).")
                .defineInRange("haste", 0.15, 0.0, 1.0);
        // Key affinity.max, default 100. The lower bound of 1 keeps it above zero whatever the
        // file holds.
        AFFINITY_MAX = b
                .comment("Affinity points at which an element's affinity is full.")
                .defineInRange("max", 100.0, 1.0, 1000000.0);
        // Key affinity.perCast, default 1. 0 is accepted, and values go up to 1000.
        AFFINITY_PER_CAST = b
                .comment("Affinity points a cast adds to its element.")
                .defineInRange("perCast", 1.0, 0.0, 1000.0);
        // Key affinity.power, default 0.1. It may reach 10, well past the 0..1 used by the cut
        // shares around it.
        AFFINITY_POWER = b
                .comment("Spell power added at a full affinity, as a share (0.1: +10 percent).")
                .defineInRange("power", 0.1, 0.0, 10.0);
        // Key affinity.share, default 0.5, limited to 0 to 1.
        AFFINITY_SHARE = b
                .comment("Strength of the second and later affinity slots against the first, share 0..1.")
                .defineInRange("share", 0.5, 0.0, 1.0);
        // Key affinity.slots. This is an integer from 1 to 4, default 3, so at least one slot
        // always exists.
        AFFINITY_SLOTS = b
                .comment("How many elements a player may choose as affinities.")
                .defineInRange("slots", 3, 1, 4);
        // Key affinity.thrift, default 0.2, within 0 to 1.
        AFFINITY_THRIFT = b
                .comment("Mana cost cut at a full affinity, as a share 0..1 (0.2: spells cost 20 percent less).")
                .defineInRange("thrift", 0.2, 0.0, 1.0);
        b.pop();
        b.push("anchor");
        // Key anchor.cap, default 3. 0 is accepted, and the top is 64.
        ANCHOR_CAP = b
                .comment("How many graves one player may anchor at once.")
                .defineInRange("cap", 3, 0, 64);
        // Key anchor.mana, default 50, from 0 to 10000.
        ANCHOR_MANA = b
                .comment("Mana the grave anchor rite costs.")
                .defineInRange("mana", 50.0, 0.0, 10000.0);
        // Key anchor.max. This is an integer from 1 to 64, default 8.
        ANCHOR_MAX = b
                .comment("How many travel anchors a player may mark; the oldest is forgotten past it.")
                .defineInRange("max", 8, 1, 64);
        // Key anchor.souls, default 10. 0 is accepted.
        ANCHOR_SOULS = b
                .comment("Souls the grave anchor rite costs.")
                .defineInRange("souls", 10, 0, 1000);
        b.pop();
        b.push("anvil");
        // Key anvil.maxUpgrades, default 5. 0 is accepted, and the top is 64.
        ANVIL_MAX_UPGRADES = b
                .comment("Most upgrades one item may hold on the Aether Anvil.")
                .defineInRange("maxUpgrades", 5, 0, 64);
        b.pop();
        b.push("arc");
        // Key arc.cost, default 2 per shot, range 0 to 1000.
        ARC_COST = b
                .comment("Mana the owner pays per shot of an arc turret.")
                .defineInRange("cost", 2.0, 0.0, 1000.0);
        // Key arc.damage, default 4, range 0 to 1000.
        ARC_DAMAGE = b
                .comment("Base damage of an arc turret's bolt, before lightning and summon power.")
                .defineInRange("damage", 4.0, 0.0, 1000.0);
        // Key arc.enabled. This is a plain boolean with no range, on by default.
        ARC_ENABLED = b
                .comment("Allow the arc turret spell form.")
                .define("enabled", true);
        // Key arc.max, default 3. 0 is accepted, and the cap is 32.
        ARC_MAX = b
                .comment("Most arc turrets one caster may have placed; placing another removes the oldest.")
                .defineInRange("max", 3, 0, 32);
        // Key arc.range, default 16 blocks, kept within 1 to 64.
        ARC_RANGE = b
                .comment("How far an arc turret looks for a target, in blocks.")
                .defineInRange("range", 16.0, 1.0, 64.0);
        // Key arc.seconds, a double from 1 to 3600 with a default of 30, so fractional seconds are
        // allowed.
        ARC_SECONDS = b
                .comment("How long an arc turret stands, in seconds (times the duration rune).")
                .defineInRange("seconds", 30.0, 1.0, 3600.0);
        b.pop();
        b.push("aspect");
        // Key aspect.emberKill, default 0.05, within 0 to 1.
        ASPECT_EMBER_KILL = b
                .comment("Ember aspect: share 0..1 of max mana restored on a kill.")
                .defineInRange("emberKill", 0.05, 0.0, 1.0);
        // Key aspect.full, default 1.5. The floor of 1.0 means this value can never go below 1.
        ASPECT_FULL = b
                .comment("Aspect strength once the Natural path is at its last stage (1: no boost).")
                .defineInRange("full", 1.5, 1.0, 10.0);
        // Key aspect.galeCast, default 0.15, within 0 to 1.
        ASPECT_GALE_CAST = b
                .comment("Gale aspect: cast speed bonus, share 0..1.")
                .defineInRange("galeCast", 0.15, 0.0, 1.0);
        // Key aspect.stoneAbsorb, default 0.2, within 0 to 1.
        ASPECT_STONE_ABSORB = b
                .comment("Stone aspect: share 0..1 of incoming damage paid with mana instead of health.")
                .defineInRange("stoneAbsorb", 0.2, 0.0, 1.0);
        // Key aspect.tideRegen, default 1.25. The floor of 1.0 means this value can never go below
        // 1.
        ASPECT_TIDE_REGEN = b
                .comment("Tide aspect: mana regeneration multiplier (1.25: +25 percent).")
                .defineInRange("tideRegen", 1.25, 1.0, 10.0);
        // Key aspect.voidCost, default 0.15, within 0 to 1.
        ASPECT_VOID_COST = b
                .comment("Void aspect: mana cost cut, share 0..1.")
                .defineInRange("voidCost", 0.15, 0.0, 1.0);
        b.pop();
        b.push("aura");
        // Key aura.radius, default 8, from 1 to 64 blocks.
        AURA_RADIUS = b
                .comment("Radius of a permanent aura, in blocks, before the spell size bonus.")
                .defineInRange("radius", 8.0, 1.0, 64.0);
        // Key aura.reserve, default 0.1. The top of 0.9 applies to this single value only. The
        // spec itself does not add up several auras.
        AURA_RESERVE = b
                .comment("Share 0..1 of max mana each active aura reserves (all together at most 0.9).")
                .defineInRange("reserve", 0.1, 0.0, 0.9);
        b.pop();
        b.push("aurora");
        // Key aurora.regen, a boolean, on by default.
        AURORA_REGEN = b
                .comment("Aurora: players under the open sky get a mild regeneration.")
                .define("regen", true);
        // Key aurora.xp, default 5, from 0 to 1000.
        AURORA_XP = b
                .comment("Aurora: experience given to each exposed player every 10 seconds, at full intensity.")
                .defineInRange("xp", 5, 0, 1000);
        b.pop();
        b.push("bag");
        // Key bag.enabled, on by default.
        BAG_ENABLED = b
                .comment("Allow the dimensional bag permanent spell.")
                .define("enabled", true);
        // Key bag.rows, from 1 to 6 with a default of 3. At 9 per row that is 27 slots by default
        // and 54 at most.
        BAG_ROWS = b
                .comment("Rows of the dimensional bag (9 slots a row).")
                .defineInRange("rows", 3, 1, 6);
        b.pop();
        b.push("barrel");
        // Key barrel.circles, on by default.
        BARREL_CIRCLES = b
                .comment("Show the rune ring in front of the caster when a spell is cast outward.")
                .define("circles", true);
        b.pop();
        b.push("bell");
        // Key bell.allySeconds, an integer from 1 to 600, default 10.
        BELL_ALLY_SECONDS = b
                .comment("Bell: how long allies are strengthened, in seconds.")
                .defineInRange("allySeconds", 10, 1, 600);
        b.pop();
        b.push("big");
        // Key big.thrallSouls, default 5, from 0 to 1000.
        BIG_THRALL_SOULS = b
                .comment("A thrall costing more souls than this counts as a big thrall.")
                .defineInRange("thrallSouls", 5, 0, 1000);
        b.pop();
        b.push("bind");
        // Key bind.seconds, an integer from 1 to 3600, default 30.
        BIND_SECONDS = b
                .comment("Bind: how long a bound creature serves, in seconds (times the duration rune).")
                .defineInRange("seconds", 30, 1, 3600);
        // Key bind.souls, default 3. 0 is accepted.
        BIND_SOULS = b
                .comment("Bind: souls of the creature's kind spent to bind it.")
                .defineInRange("souls", 3, 0, 1000);
        b.pop();
        b.push("blink");
        // Key blink.charmCooldown, in ticks from 0 to 72000, default 60.
        BLINK_CHARM_COOLDOWN = b
                .comment("Blink charm: cooldown after a jump, in ticks.")
                .defineInRange("charmCooldown", 60, 0, 72000);
        // Key blink.charmMana. This is an int, unlike most mana values here, default 15.
        BLINK_CHARM_MANA = b
                .comment("Blink charm: mana per jump.")
                .defineInRange("charmMana", 15, 0, 10000);
        // Key blink.charmRange, from 1 to 64 blocks, default 16.
        BLINK_CHARM_RANGE = b
                .comment("Blink charm: how far it jumps, in blocks.")
                .defineInRange("charmRange", 16.0, 1.0, 64.0);
        b.pop();
        b.push("blizzard");
        // Key blizzard.freeze, from 0 to 20, default 1.
        BLIZZARD_FREEZE = b
                .comment("Blizzard: freezing ticks added to an exposed player per check, at full intensity.")
                .defineInRange("freeze", 1.0, 0.0, 20.0);
        b.pop();
        b.push("blood");
        // Key blood.debtDecay, per second, from 0 to 100, default 1.
        BLOOD_DEBT_DECAY = b
                .comment("Blood debt lost per second while not paying in blood.")
                .defineInRange("debtDecay", 1.0, 0.0, 100.0);
        // Key blood.debtPerLevel, default 10. The floor of 1 keeps it positive.
        BLOOD_DEBT_PER_LEVEL = b
                .comment("Blood debt per debt level; the cap is six levels.")
                .defineInRange("debtPerLevel", 10.0, 1.0, 1000.0);
        // Key blood.healthPerMana, default 0.5, from 0 to 20.
        BLOOD_HEALTH_PER_MANA = b
                .comment("Health paid per missing mana point when a spell is paid in blood.")
                .defineInRange("healthPerMana", 0.5, 0.0, 20.0);
        // Key blood.minHealth, default 2, from 0 to 1024.
        BLOOD_MIN_HEALTH = b
                .comment("Health a blood payment must leave the caster (2 is one heart).")
                .defineInRange("minHealth", 2.0, 0.0, 1024.0);
        // Key blood.moonBoost, default 0.5, from 0 to 10.
        BLOOD_MOON_BOOST = b
                .comment("Blood moon: extra strength of hostile creatures, share (doubled at hazard level 2).")
                .defineInRange("moonBoost", 0.5, 0.0, 10.0);
        // Key blood.moonMinDays. This is an integer from 1 to 365, default 8.
        BLOOD_MOON_MIN_DAYS = b
                .comment("Blood moon: fewest in-game days between two.")
                .defineInRange("moonMinDays", 8, 1, 365);
        // Key blood.moonWarning, in seconds from 0 to 1200, default 60.
        BLOOD_MOON_WARNING = b
                .comment("Blood moon: warning before it rises, in seconds.")
                .defineInRange("moonWarning", 60, 0, 1200);
        // Key blood.power, default 0.25, from 0 to 10.
        BLOOD_POWER = b
                .comment("Spell power bonus of a spell paid fully in blood, share.")
                .defineInRange("power", 0.25, 0.0, 10.0);
        // Key blood.powerPerDebt, default 0.05, within 0 to 1.
        BLOOD_POWER_PER_DEBT = b
                .comment("Spell power bonus per blood debt level, share.")
                .defineInRange("powerPerDebt", 0.05, 0.0, 1.0);
        b.pop();
        b.push("bloodp");
        // Key bloodp.decay, default 0.5, from 0 to 10.
        BLOODP_DECAY = b
                .comment("Blood path: faster blood debt decay from stage 1, share (0.5: +50 percent).")
                .defineInRange("decay", 0.5, 0.0, 10.0);
        // Key bloodp.health2, default 2, from 0 to 100.
        BLOODP_HEALTH_2 = b
                .comment("Blood path: extra max health at stages 2 and 3.")
                .defineInRange("health2", 2.0, 0.0, 100.0);
        // Key bloodp.health4, default 4. The spec does not require it to be larger than health2.
        BLOODP_HEALTH_4 = b
                .comment("Blood path: extra max health at stage 4.")
                .defineInRange("health4", 4.0, 0.0, 100.0);
        // Key bloodp.healthMult, default 0.75, from 0 to 10.
        BLOODP_HEALTH_MULT = b
                .comment("Blood path: from stage 2 the health paid per mana is multiplied by this.")
                .defineInRange("healthMult", 0.75, 0.0, 10.0);
        // Key bloodp.killMana, default 0.05, within 0 to 1.
        BLOODP_KILL_MANA = b
                .comment("Blood path: share 0..1 of max mana restored by a kill while in debt, from stage 2.")
                .defineInRange("killMana", 0.05, 0.0, 1.0);
        // Key bloodp.lifesteal, default 0.05, within 0 to 1.
        BLOODP_LIFESTEAL = b
                .comment("Blood path: life steal from stage 3, share 0..1 of spell damage.")
                .defineInRange("lifesteal", 0.05, 0.0, 1.0);
        // Key bloodp.nemesisPp, default 25, from 0 to 10000.
        BLOODP_NEMESIS_PP = b
                .comment("Blood path points for slaying a nemesis while in debt.")
                .defineInRange("nemesisPp", 25, 0, 10000);
        // Key bloodp.outlastPp, default 10, from 0 to 10000.
        BLOODP_OUTLAST_PP = b
                .comment("Blood path points for outlasting a weather phenomenon while in debt.")
                .defineInRange("outlastPp", 10, 0, 10000);
        // Key bloodp.power, default 0.1, from 0 to 10.
        BLOODP_POWER = b
                .comment("Blood path: extra spell power of blood-paid spells from stage 1, share.")
                .defineInRange("power", 0.1, 0.0, 10.0);
        // Key bloodp.reserveRate, default 0.25, from 0 to 20.
        BLOODP_RESERVE_RATE = b
                .comment("Blood path: health per mana at most, while health is above half.")
                .defineInRange("reserveRate", 0.25, 0.0, 20.0);
        // Key bloodp.spellDaily, default 20. At the default spellPp of 2, that is ten qualifying
        // spells' worth a day.
        BLOODP_SPELL_DAILY = b
                .comment("Blood path points that blood-paid spells may earn a day.")
                .defineInRange("spellDaily", 20, 0, 10000);
        // Key bloodp.spellPp, default 2, from 0 to 10000.
        BLOODP_SPELL_PP = b
                .comment("Blood path points for a spell paid at least half in blood.")
                .defineInRange("spellPp", 2, 0, 10000);
        // Key bloodp.stagePp, default 100, 300, 700, 1500. The validator only tests that each
        // entry is an Integer, so rising order and count are not checked. The supplier gives 0 for
        // a newly added entry.
        BLOODP_STAGE_PP = b
                .comment("Blood path points needed for stages 1 to 4, rising.")
                .defineListAllowEmpty("stagePp", List.of(100, 300, 700, 1500), () -> 0, o -> o instanceof Integer);
        // Key bloodp.temperPp, default 5, from 0 to 10000.
        BLOODP_TEMPER_PP = b
                .comment("Blood path points for tempering while in debt.")
                .defineInRange("temperPp", 5, 0, 10000);
        b.pop();
        b.push("bone");
        // Key bone.shardShare, default 0.25, within 0 to 1.
        BONE_SHARD_SHARE = b
                .comment("Bone shield: share 0..1 of the absorbed damage sent back as shards.")
                .defineInRange("shardShare", 0.25, 0.0, 1.0);
        b.pop();
        b.push("bonus");
        // Key bonus.cap, default 0.5, from 0 to 10.
        BONUS_CAP = b
                .comment("Highest total of set and equipment bonuses to any one stat, share (0.5: +50 percent).")
                .defineInRange("cap", 0.5, 0.0, 10.0);
        b.pop();
        b.push("cast");
        // Key cast.slows, on by default.
        CAST_SLOWS = b
                .comment("Players move slower while channelling a spell (less with cast speed).")
                .define("slows", true);
        b.pop();
        b.push("cell");
        // Key cell.base, default 100, 250, 500. Entries are only checked to be Integers, so the
        // three-entry layout is not enforced here.
        CELL_BASE = b
                .comment("Mana a new mana cell holds, one entry per cell kind (small, medium, large).")
                .defineListAllowEmpty("base", List.of(100, 250, 500), () -> 0, o -> o instanceof Integer);
        // Key cell.max, default 200, 500, 1000, which is twice each base default. Nothing here
        // ties the two lists together.
        CELL_MAX = b
                .comment("Most mana a mana cell may hold after pouring, one entry per cell kind.")
                .defineListAllowEmpty("max", List.of(200, 500, 1000), () -> 0, o -> o instanceof Integer);
        // Key cell.pour, default 10. The floor of 1 keeps each pour above zero.
        CELL_POUR = b
                .comment("Mana poured into a mana cell per click in the Mana Condenser.")
                .defineInRange("pour", 10, 1, 10000);
        b.pop();
        b.push("chandelier");
        // Key chandelier.lightCells, an integer from 0 to 4, default 4.
        CHANDELIER_LIGHT_CELLS = b
                .comment("How many cells below a grand chandelier it lights (0 to 4).")
                .defineInRange("lightCells", 4, 0, 4);
        b.pop();
        b.push("charge");
        // Key charge.minPower, default 0.25, within 0 to 1.
        CHARGE_MIN_POWER = b
                .comment("Power of a charged spell released at once, share 0..1 of full power.")
                .defineInRange("minPower", 0.25, 0.0, 1.0);
        b.pop();
        b.push("chronicle");
        // Key chronicle.casts, default 100, 500, 2000. Only the Integer type of each entry is
        // checked.
        CHRONICLE_CASTS = b
                .comment("Staff chronicle: total casts that reach each cast tier, ascending.")
                .defineListAllowEmpty("casts", List.of(100, 500, 2000), () -> 0, o -> o instanceof Integer);
        // Key chronicle.elementCap, default 0.15, from 0 to 10.
        CHRONICLE_ELEMENT_CAP = b
                .comment("Staff chronicle: highest element power bonus, share.")
                .defineInRange("elementCap", 0.15, 0.0, 10.0);
        // Key chronicle.elementCasts, default 50, 200, 800. Only the Integer type of each entry is
        // checked.
        CHRONICLE_ELEMENT_CASTS = b
                .comment("Staff chronicle: casts of one element that reach each of its tiers, ascending.")
                .defineListAllowEmpty("elementCasts", List.of(50, 200, 800), () -> 0, o -> o instanceof Integer);
        // Key chronicle.elementStep, default 0.03. With three default tiers that is 0.09, under
        // the 0.15 cap.
        CHRONICLE_ELEMENT_STEP = b
                .comment("Staff chronicle: element power bonus per element tier, share.")
                .defineInRange("elementStep", 0.03, 0.0, 1.0);
        // Key chronicle.enabled, on by default.
        CHRONICLE_ENABLED = b
                .comment("Staffs keep a chronicle of their casts and grow stronger with it.")
                .define("enabled", true);
        // Key chronicle.speedCap, default 0.1, within 0 to 1.
        CHRONICLE_SPEED_CAP = b
                .comment("Staff chronicle: highest cast speed bonus, share.")
                .defineInRange("speedCap", 0.1, 0.0, 1.0);
        // Key chronicle.speedStep, default 0.02. Three default tiers give 0.06, under the 0.1 cap.
        CHRONICLE_SPEED_STEP = b
                .comment("Staff chronicle: cast speed bonus per cast tier, share.")
                .defineInRange("speedStep", 0.02, 0.0, 1.0);
        b.pop();
        b.push("combat");
        // Key combat.regenSeconds, an integer from 0 to 600, default 5.
        COMBAT_REGEN_SECONDS = b
                .comment("Seconds after the last hit or cast during which a player counts as in combat.")
                .defineInRange("regenSeconds", 5, 0, 600);
        b.pop();
        b.push("control");
        // Key control.base, default 1 per second, from 0 to 1000.
        CONTROL_BASE = b
                .comment("Mind control: base mana per second to keep a creature controlled.")
                .defineInRange("base", 1.0, 0.0, 1000.0);
        // Key control.enabled, on by default.
        CONTROL_ENABLED = b
                .comment("Allow the mind control spell.")
                .define("enabled", true);
        // Key control.slope, default 0.05. A creature power of 100 adds 5 per second to the base
        // 1, for 6 in all.
        CONTROL_SLOPE = b
                .comment("Mind control: extra mana per second per point of the creature power (health + 3 x attack + 2 x armour).")
                .defineInRange("slope", 0.05, 0.0, 100.0);
        // Key control.stunSeconds, an integer from 0 to 600, default 3.
        CONTROL_STUN_SECONDS = b
                .comment("Mind control: seconds a creature stays stunned when the controller runs out of mana (0: none).")
                .defineInRange("stunSeconds", 3, 0, 600);
        // Key control.threshold, default 150, from 0 to 100000.
        CONTROL_THRESHOLD = b
                .comment("Mind control: creatures above this power (health + 3 x attack + 2 x armour) cannot be controlled without a boss saddle.")
                .defineInRange("threshold", 150.0, 0.0, 100000.0);
        // Key control.warn, default 0.2, within 0 to 1.
        CONTROL_WARN = b
                .comment("Mind control: warn the controller below this share 0..1 of max mana.")
                .defineInRange("warn", 0.2, 0.0, 1.0);
        b.pop();
        b.push("crater");
        // Key crater.chance, default 0.3, within 0 to 1.
        CRATER_CHANCE = b
                .comment("Meteor shower: chance 0..1 that a meteor leaves a crater.")
                .defineInRange("chance", 0.3, 0.0, 1.0);
        // Key crater.oreChance, default 0.3, within 0 to 1.
        CRATER_ORE_CHANCE = b
                .comment("Meteor shower: chance 0..1 that a crater cell next to the centre is lined with astralite ore.")
                .defineInRange("oreChance", 0.3, 0.0, 1.0);
        b.pop();
        b.push("crown");
        // Key crown.blood, default 10, from 0 to 1000.
        CROWN_BLOOD = b
                .comment("Bone crown rite: blood debt it adds.")
                .defineInRange("blood", 10.0, 0.0, 1000.0);
        // Key crown.dust, an integer default 8, from 0 to 1000.
        CROWN_DUST = b
                .comment("Bone crown rite: bone dust it needs.")
                .defineInRange("dust", 8, 0, 1000);
        b.pop();
        b.push("damage");
        // Key damage.numbers, on by default.
        DAMAGE_NUMBERS = b
                .comment("Send spell damage numbers to players nearby (each player's client decides whether to show them).")
                .define("numbers", true);
        b.pop();
        b.push("dayglow");
        // Key dayglow.light, default 9, 4, 12, 13, 8. The validator only tests that each entry is
        // a Double, so count and the 0..15 range are not checked by the spec.
        DAYGLOW_LIGHT = b
                .comment("Dayglow light levels: exactly five values 0..15 (any other count falls back to these).")
                .defineListAllowEmpty("light", List.of(9.0, 4.0, 12.0, 13.0, 8.0), () -> 0.0, o -> o instanceof Double);
        b.pop();
        b.push("dig");
        // Key dig.animatedCap, default 32. 0 is accepted, and the top is 4096.
        DIG_ANIMATED_CAP = b
                .comment("Dig: most blocks of one job broken with the crumbling animation; the rest break plainly.")
                .defineInRange("animatedCap", 32, 0, 4096);
        // Key dig.beamCancelDamage, default 4, from 0 to 1000.
        DIG_BEAM_CANCEL_DAMAGE = b
                .comment("Dig beam: a hit at least this strong (after armour) stops the beam.")
                .defineInRange("beamCancelDamage", 4.0, 0.0, 1000.0);
        // Key dig.blocksPerSecond, default 4. The floor of 0.1 keeps it above zero.
        DIG_BLOCKS_PER_SECOND = b
                .comment("Dig: blocks broken per second at first.")
                .defineInRange("blocksPerSecond", 4.0, 0.1, 100.0);
        // Key dig.blocksPerTick, default 8, from 1 to 1024.
        DIG_BLOCKS_PER_TICK = b
                .comment("Dig: most blocks broken in one server tick over all jobs.")
                .defineInRange("blocksPerTick", 8, 1, 1024);
        // Key dig.dimensionBlacklist, empty by default. Entries are only checked to be Strings.
        DIG_DIMENSION_BLACKLIST = b
                .comment("Dimension ids where dig spells do not work (the pocket dimension never allows them), e.g. minecraft:the_end.")
                .defineListAllowEmpty("dimensionBlacklist", List.of(), () -> "", o -> o instanceof String);
        // Key dig.enabled, on by default.
        DIG_ENABLED = b
                .comment("Allow the dig spells.")
                .define("enabled", true);
        // Key dig.growth, default 0.25, from 0 to 10.
        DIG_GROWTH = b
                .comment("Dig: growth of tunnel, area and speed per step of dig ranks, share.")
                .defineInRange("growth", 0.25, 0.0, 10.0);
        // Key dig.hungerDown, default 0.5, within 0 to 1.
        DIG_HUNGER_DOWN = b
                .comment("Hungry dig: chance 0..1 that it spreads down rather than sideways.")
                .defineInRange("hungerDown", 0.5, 0.0, 1.0);
        // Key dig.hungerMana, default 12, from 0 to 10000.
        DIG_HUNGER_MANA = b
                .comment("Hungry dig: mana it needs on top of the spell's cost.")
                .defineInRange("hungerMana", 12.0, 0.0, 10000.0);
        // Key dig.hungerMax, default 64, from 1 to 4096.
        DIG_HUNGER_MAX = b
                .comment("Hungry dig: most blocks one cast eats.")
                .defineInRange("hungerMax", 64, 1, 4096);
        // Key dig.hungerPerSecond, default 8, from 0.1 to 200. At the defaults, 64 blocks take 8
        // seconds.
        DIG_HUNGER_PER_SECOND = b
                .comment("Hungry dig: blocks eaten per second.")
                .defineInRange("hungerPerSecond", 8.0, 0.1, 200.0);
        // Key dig.hungerPlayerBlocks, off by default.
        DIG_HUNGER_PLAYER_BLOCKS = b
                .comment("Hungry dig may also eat blocks placed by players.")
                .define("hungerPlayerBlocks", false);
        // Key dig.manaPerBlock, default 0.5. At that rate a full 27-block default area costs 13.5.
        DIG_MANA_PER_BLOCK = b
                .comment("Dig: mana per block broken.")
                .defineInRange("manaPerBlock", 0.5, 0.0, 1000.0);
        // Key dig.maxArea, an integer default 27, from 1 to 4096.
        DIG_MAX_AREA = b
                .comment("Dig: largest volume of an area dig at first, in blocks (27 is a 3 by 3 by 3 cube).")
                .defineInRange("maxArea", 27, 1, 4096);
        // Key dig.maxSteps, default 5, from 0 to 100.
        DIG_MAX_STEPS = b
                .comment("Dig: most growth steps from dig ranks.")
                .defineInRange("maxSteps", 5, 0, 100);
        // Key dig.maxTunnel, default 8, from 1 to 256.
        DIG_MAX_TUNNEL = b
                .comment("Dig: longest tunnel at first, in blocks.")
                .defineInRange("maxTunnel", 8, 1, 256);
        // Key dig.neverExtra, empty by default, with String entries only.
        DIG_NEVER_EXTRA = b
                .comment("Block ids dig spells never break, on top of the quintessence:dig_never tag.")
                .defineListAllowEmpty("neverExtra", List.of(), () -> "", o -> o instanceof String);
        // Key dig.reach, default 6, from 1 to 64.
        DIG_REACH = b
                .comment("Dig: how far the dig beam reaches, in blocks.")
                .defineInRange("reach", 6.0, 1.0, 64.0);
        // Key dig.respectClaims, on by default.
        DIG_RESPECT_CLAIMS = b
                .comment("Dig spells do not break blocks in claimed land.")
                .define("respectClaims", true);
        // Key dig.tier, an integer from 0 to 4, default 2.
        DIG_TIER = b
                .comment("Dig: the hardest tier it breaks (0 wood, 1 stone, 2 iron, 3 diamond, 4 netherite).")
                .defineInRange("tier", 2, 0, 4);
        // Key dig.trackPlaced, on by default.
        DIG_TRACK_PLACED = b
                .comment("Remember blocks placed by players, so hungry dig can spare them.")
                .define("trackPlaced", true);
        b.pop();
        b.push("discovery");
        // Key discovery.byDrawing, on by default.
        DISCOVERY_BY_DRAWING = b
                .comment("Spells may be discovered by drawing their formula; off, only scrolls teach them.")
                .define("byDrawing", true);
        // Key discovery.hints, an integer from 0 to 2, default 2.
        DISCOVERY_HINTS = b
                .comment("Hints while drawing a formula: 0 none, 1 vague, 2 full.")
                .defineInRange("hints", 2, 0, 2);
        // Key discovery.insightChance, default 0.25, within 0 to 1.
        DISCOVERY_INSIGHT_CHANCE = b
                .comment("Chance 0..1 that an essence rite also gives an insight into an undiscovered formula.")
                .defineInRange("insightChance", 0.25, 0.0, 1.0);
        b.pop();
        b.push("drain");
        // Key drain.cap, default 0.25, within 0 to 1.
        DRAIN_CAP = b
                .comment("Drain: most health healed per burst, share 0..1 of max health.")
                .defineInRange("cap", 0.25, 0.0, 1.0);
        // Key drain.ratio, default 0.5, from 0 to 10.
        DRAIN_RATIO = b
                .comment("Drain: health healed per point of damage dealt.")
                .defineInRange("ratio", 0.5, 0.0, 10.0);
        b.pop();
        b.push("drop");
        // Key drop.max, default 3, from 0 to 64.
        DROP_MAX = b
                .comment("Projectile drop: how far a shot has fallen by the end of its range, in blocks.")
                .defineInRange("max", 3.0, 0.0, 64.0);
        // Key drop.start, default 0.5. The top of 0.95 keeps it short of 1.
        DROP_START = b
                .comment("Projectile drop: share 0..1 of a spell's range it flies straight before it starts to fall.")
                .defineInRange("start", 0.5, 0.0, 0.95);
        // Key drop.strength, default 0.12, from 0 to 2.
        DROP_STRENGTH = b
                .comment("Projectile drop: strongest downward pull, in blocks per tick squared (times the element: earth 1.5, air 0.5).")
                .defineInRange("strength", 0.12, 0.0, 2.0);
        b.pop();
        b.push("duel");
        // Key duel.arena, default 24. The floor of 4 keeps the arena from getting tiny.
        DUEL_ARENA = b
                .comment("Duel: radius of the arena round the start point, in blocks; leaving it loses.")
                .defineInRange("arena", 24.0, 4.0, 256.0);
        // Key duel.eloK, default 32, from 0 to 400.
        DUEL_ELO_K = b
                .comment("Duel: Elo K factor, the most rating one duel moves.")
                .defineInRange("eloK", 32.0, 0.0, 400.0);
        // Key duel.inviteSeconds, an integer from 5 to 3600, default 60.
        DUEL_INVITE_SECONDS = b
                .comment("Duel: how long an invite stays open, in seconds.")
                .defineInRange("inviteSeconds", 60, 5, 3600);
        // Key duel.range, default 32, from 1 to 512.
        DUEL_RANGE = b
                .comment("Duel: how near the other player must be to invite or accept, in blocks.")
                .defineInRange("range", 32.0, 1.0, 512.0);
        // Key duel.timeSeconds, an integer from 10 to 3600, default 180.
        DUEL_TIME_SECONDS = b
                .comment("Duel: time limit in seconds, countdown included.")
                .defineInRange("timeSeconds", 180, 10, 3600);
        // Key duel.winAp, default 10, from 0 to 1000.
        DUEL_WIN_AP = b
                .comment("Duel: ability points for a win (once a day per pair).")
                .defineInRange("winAp", 10, 0, 1000);
        b.pop();
        b.push("dummy");
        // Key dummy.enabled, on by default.
        DUMMY_ENABLED = b
                .comment("Allow the target dummy.")
                .define("enabled", true);
        b.pop();
        b.push("eclipse");
        // Key eclipse.blind, default 0.5, within 0 to 1.
        ECLIPSE_BLIND = b
                .comment("Eclipse: share 0..1 of follow range creatures lose inside it.")
                .defineInRange("blind", 0.5, 0.0, 1.0);
        // Key eclipse.enabled, on by default.
        ECLIPSE_ENABLED = b
                .comment("Allow the eclipse spell.")
                .define("enabled", true);
        // Key eclipse.seconds, an integer from 1 to 3600, default 30.
        ECLIPSE_SECONDS = b
                .comment("Eclipse: how long it lasts, in seconds (times the duration rune).")
                .defineInRange("seconds", 30, 1, 3600);
        b.pop();
        b.push("familiar");
        // Key familiar.attuneTicks, default 200, from 0 to 72000.
        FAMILIAR_ATTUNE_TICKS = b
                .comment("Familiar: ticks it shows the element of the last cast before turning back to the main element.")
                .defineInRange("attuneTicks", 200, 0, 72000);
        // Key familiar.damage, default 4, from 0 to 1000.
        FAMILIAR_DAMAGE = b
                .comment("Familiar: base damage of its strike (+25 percent per tier above 1, times summon power).")
                .defineInRange("damage", 4.0, 0.0, 1000.0);
        // Key familiar.interval, default 60. The floor of 20 matches the smallest interval
        // described in the comment.
        FAMILIAR_INTERVAL = b
                .comment("Familiar: ticks between strikes at tier 1 (10 fewer per tier above, at least 20).")
                .defineInRange("interval", 60, 20, 72000);
        // Key familiar.range, default 12, from 1 to 64.
        FAMILIAR_RANGE = b
                .comment("Familiar: how far from its owner it strikes foes, in blocks.")
                .defineInRange("range", 12.0, 1.0, 64.0);
        // Key familiar.unlock, default 0.4, within 0 to 1.
        FAMILIAR_UNLOCK = b
                .comment("Familiar: share 0..1 of a full affinity of the main element at which it appears.")
                .defineInRange("unlock", 0.4, 0.0, 1.0);
        b.pop();
        b.push("fargate");
        // Key fargate.base, default 20, from 0 to 100000.
        FARGATE_BASE = b
                .comment("Far gate: mana every far gate costs.")
                .defineInRange("base", 20.0, 0.0, 100000.0);
        // Key fargate.dimension, default 2. The floor of 1 keeps it from lowering a cost.
        FARGATE_DIMENSION = b
                .comment("Far gate: cost multiplier for a gate into another dimension.")
                .defineInRange("dimension", 2.0, 1.0, 100.0);
        // Key fargate.enabled, on by default.
        FARGATE_ENABLED = b
                .comment("Allow the far gate spell.")
                .define("enabled", true);
        // Key fargate.max, default 500, from 0 to one million.
        FARGATE_MAX = b
                .comment("Far gate: the most mana one far gate may cost; farther places are refused.")
                .defineInRange("max", 500.0, 0.0, 1000000.0);
        // Key fargate.notify, on by default.
        FARGATE_NOTIFY = b
                .comment("Far gate: tell a player when someone opens a gate to them.")
                .define("notify", true);
        // Key fargate.rate, default 0.05. Going by the comments' arithmetic, 1000 blocks adds 50
        // to the base of 20.
        FARGATE_RATE = b
                .comment("Far gate: mana per block of distance.")
                .defineInRange("rate", 0.05, 0.0, 100.0);
        b.pop();
        b.push("farsight");
        // Key farsight.enabled, on by default.
        FARSIGHT_ENABLED = b
                .comment("Allow the far sight spell.")
                .define("enabled", true);
        // Key farsight.range, default 48, from 1 to 256.
        FARSIGHT_RANGE = b
                .comment("Far sight: how far creatures and players are revealed, in blocks.")
                .defineInRange("range", 48.0, 1.0, 256.0);
        // Key farsight.seconds, an integer from 1 to 3600, default 30.
        FARSIGHT_SECONDS = b
                .comment("Far sight: how long it lasts, in seconds (times the duration rune).")
                .defineInRange("seconds", 30, 1, 3600);
        b.pop();
        b.push("firefly");
        // Key firefly.minDays, an integer from 1 to 365, default 3.
        FIREFLY_MIN_DAYS = b
                .comment("Firefly night: fewest in-game days between two.")
                .defineInRange("minDays", 3, 1, 365);
        b.pop();
        b.push("flight");
        // Key flight.blacklist, empty by default, with String entries only.
        FLIGHT_BLACKLIST = b
                .comment("Dimension ids where spell flight does not work, e.g. minecraft:the_nether.")
                .defineListAllowEmpty("blacklist", List.of(), () -> "", o -> o instanceof String);
        // Key flight.cancelDamage, default 6, from 0 to 1000.
        FLIGHT_CANCEL_DAMAGE = b
                .comment("Spell flight: a hit at least this strong (after armour) ends the flight.")
                .defineInRange("cancelDamage", 6.0, 0.0, 1000.0);
        // Key flight.dash, on by default.
        FLIGHT_DASH = b
                .comment("Allow the dash while flying.")
                .define("dash", true);
        // Key flight.dashCooldown, in ticks from 0 to 72000, default 40.
        FLIGHT_DASH_COOLDOWN = b
                .comment("Flight dash: cooldown in ticks.")
                .defineInRange("dashCooldown", 40, 0, 72000);
        // Key flight.dashMana, default 10, from 0 to 10000.
        FLIGHT_DASH_MANA = b
                .comment("Flight dash: mana per dash.")
                .defineInRange("dashMana", 10.0, 0.0, 10000.0);
        // Key flight.dashSpeed, default 1.5, from 0 to 10.
        FLIGHT_DASH_SPEED = b
                .comment("Flight dash: speed added in the look direction, in blocks per tick.")
                .defineInRange("dashSpeed", 1.5, 0.0, 10.0);
        // Key flight.enabled, on by default.
        FLIGHT_ENABLED = b
                .comment("Allow the spell flight.")
                .define("enabled", true);
        // Key flight.featherBonus, default 8, from 0 to 256.
        FLIGHT_FEATHER_BONUS = b
                .comment("Spell flight with feather wings: blocks added to the height ceiling (the spell's range).")
                .defineInRange("featherBonus", 8.0, 0.0, 256.0);
        // Key flight.noClaims, on by default.
        FLIGHT_NO_CLAIMS = b
                .comment("Spell flight does not work in claimed land.")
                .define("noClaims", true);
        // Key flight.slowFallTicks, default 100, from 0 to 72000.
        FLIGHT_SLOW_FALL_TICKS = b
                .comment("Spell flight: ticks of slow falling given when a flight ends.")
                .defineInRange("slowFallTicks", 100, 0, 72000);
        // Key flight.speedAether, default 0.08, from 0 to 2.
        FLIGHT_SPEED_AETHER = b
                .comment("Spell flight speed with aether wings, in blocks per tick (times the spell speed, 0.5 to 2).")
                .defineInRange("speedAether", 0.08, 0.0, 2.0);
        // Key flight.speedBare, default 0.05, from 0 to 2.
        FLIGHT_SPEED_BARE = b
                .comment("Spell flight speed without wings or with feather wings, in blocks per tick (times the spell speed, 0.5 to 2).")
                .defineInRange("speedBare", 0.05, 0.0, 2.0);
        // Key flight.speedStarsteel, default 0.12. The spec does not order it against the other
        // two speeds.
        FLIGHT_SPEED_STARSTEEL = b
                .comment("Spell flight speed with starsteel wings, in blocks per tick (times the spell speed, 0.5 to 2).")
                .defineInRange("speedStarsteel", 0.12, 0.0, 2.0);
        // Key flight.wingedFactor, default 2, from 0 to 100.
        FLIGHT_WINGED_FACTOR = b
                .comment("Spell flight with aether wings: the height ceiling is the spell's range times this (starsteel has none).")
                .defineInRange("wingedFactor", 2.0, 0.0, 100.0);
        b.pop();
        b.push("focus");
        // Key focus.cleanse, an integer default 1, from 0 to 64.
        FOCUS_CLEANSE = b
                .comment("Support focus: harmful effects removed by a hit.")
                .defineInRange("cleanse", 1, 0, 64);
        // Key focus.controlDamage, default 0.5, within 0 to 1.
        FOCUS_CONTROL_DAMAGE = b
                .comment("Control focus: share 0..1 of the damage it keeps.")
                .defineInRange("controlDamage", 0.5, 0.0, 1.0);
        // Key focus.controlEffects, default 1.5, from 0 to 10.
        FOCUS_CONTROL_EFFECTS = b
                .comment("Control focus: strength of element effects (1: normal).")
                .defineInRange("controlEffects", 1.5, 0.0, 10.0);
        // Key focus.discountFirst, default 0.25, within 0 to 1.
        FOCUS_DISCOUNT_FIRST = b
                .comment("Price cut of perks of the first chosen affinity element, share 0..1.")
                .defineInRange("discountFirst", 0.25, 0.0, 1.0);
        // Key focus.discountOther, default 0.1, within 0 to 1.
        FOCUS_DISCOUNT_OTHER = b
                .comment("Price cut of perks of the other chosen affinity elements, share 0..1.")
                .defineInRange("discountOther", 0.1, 0.0, 1.0);
        // Key focus.heal, default 0.5, from 0 to 10.
        FOCUS_HEAL = b
                .comment("Support focus: healing per point of the spell's power.")
                .defineInRange("heal", 0.5, 0.0, 10.0);
        // Key focus.powerPerMana, default 0.5, from 0 to 100.
        FOCUS_POWER_PER_MANA = b
                .comment("Spell power per mana point for spells without a set power.")
                .defineInRange("powerPerMana", 0.5, 0.0, 100.0);
        // Key focus.selfRadius, default 4, from 0 to 64.
        FOCUS_SELF_RADIUS = b
                .comment("Smallest radius of a spell cast on oneself, in blocks (times the caster's reach).")
                .defineInRange("selfRadius", 4.0, 0.0, 64.0);
        // Key focus.shield, default 1, from 0 to 10.
        FOCUS_SHIELD = b
                .comment("Protection focus: shield points per point of the spell's power.")
                .defineInRange("shield", 1.0, 0.0, 10.0);
        // Key focus.shieldSeconds, an integer from 1 to 3600, default 10.
        FOCUS_SHIELD_SECONDS = b
                .comment("How long a spell's shield lasts, in seconds.")
                .defineInRange("shieldSeconds", 10, 1, 3600);
        b.pop();
        b.push("fog");
        // Key fog.afterRain, default 0.3, within 0 to 1.
        FOG_AFTER_RAIN = b
                .comment("Phantom fog: chance 0..1 that it follows the end of rain.")
                .defineInRange("afterRain", 0.3, 0.0, 1.0);
        // Key fog.minDays, an integer from 1 to 365, default 2.
        FOG_MIN_DAYS = b
                .comment("Phantom fog: fewest in-game days between two.")
                .defineInRange("minDays", 2, 1, 365);
        b.pop();
        b.push("fragments");
        // Key fragments.lootChance, default 0.1, within 0 to 1.
        FRAGMENTS_LOOT_CHANCE = b
                .comment("Chance 0..1 that a chest's loot also holds one or two fragments.")
                .defineInRange("lootChance", 0.1, 0.0, 1.0);
        // Key fragments.nemesis, default 2, from 0 to 64.
        FRAGMENTS_NEMESIS = b
                .comment("Fragments for slaying a nemesis, plus one per rank (0: none).")
                .defineInRange("nemesis", 2, 0, 64);
        // Key fragments.perNote, default 4. The floor of 1 keeps it above zero.
        FRAGMENTS_PER_NOTE = b
                .comment("Fragments a note needs at the Artificer's Table.")
                .defineInRange("perNote", 4, 1, 64);
        // Key fragments.rift, default 1, from 0 to 64.
        FRAGMENTS_RIFT = b
                .comment("Fragments for closing a rift, plus one per level (0: none).")
                .defineInRange("rift", 1, 0, 64);
        b.pop();
        b.push("frame");
        // Key frame.buildLanding, on by default.
        FRAME_BUILD_LANDING = b
                .comment("Gate frames build a small landing at the far end when there is no floor.")
                .define("buildLanding", true);
        // Key frame.farCost, an integer default 50, from 0 to 100000.
        FRAME_FAR_COST = b
                .comment("Gate frame: mana per crossing into another dimension.")
                .defineInRange("farCost", 50, 0, 100000);
        // Key frame.manaCap, default 1000. At the default useCost of 10, a full core covers 100
        // same-dimension crossings.
        FRAME_MANA_CAP = b
                .comment("Gate frame: most mana a gate core stores.")
                .defineInRange("manaCap", 1000, 0, 1000000);
        // Key frame.payFromPlayer, off by default.
        FRAME_PAY_FROM_PLAYER = b
                .comment("Gate frame: a player may pay a crossing from their own mana when the core is empty.")
                .define("payFromPlayer", false);
        // Key frame.useCost, an integer default 10, from 0 to 100000.
        FRAME_USE_COST = b
                .comment("Gate frame: mana per crossing in the same dimension.")
                .defineInRange("useCost", 10, 0, 100000);
        b.pop();
        b.push("furras");
        // Key furras.damage, default 6, from 0 to 1000.
        FURRAS_DAMAGE = b
                .comment("Furras: damage of its strike (times summon power).")
                .defineInRange("damage", 6.0, 0.0, 1000.0);
        // Key furras.interval, in ticks from 1 to 72000, default 80.
        FURRAS_INTERVAL = b
                .comment("Furras: ticks between strikes.")
                .defineInRange("interval", 80, 1, 72000);
        b.pop();
        b.push("fusion");
        // Key fusion.cooldownShare, default 0.5, within 0 to 1.
        FUSION_COOLDOWN_SHARE = b
                .comment("Fusion: share 0..1 of the carried spell's cooldown added to the primary's.")
                .defineInRange("cooldownShare", 0.5, 0.0, 1.0);
        // Key fusion.enabled, on by default.
        FUSION_ENABLED = b
                .comment("Allow fusing two spells, one carried by the other.")
                .define("enabled", true);
        // Key fusion.essences, default 1, from 0 to 64.
        FUSION_ESSENCES = b
                .comment("Fusion: essences of each element the fusion costs (two elements).")
                .defineInRange("essences", 1, 0, 64);
        // Key fusion.manaShare, default 0.5. Going by the comments, a carried spell of 40 would
        // add 20.
        FUSION_MANA_SHARE = b
                .comment("Fusion: share 0..1 of the carried spell's mana cost added to the primary's.")
                .defineInRange("manaShare", 0.5, 0.0, 1.0);
        // Key fusion.power, default 0.75, from 0 to 10.
        FUSION_POWER = b
                .comment("Fusion: power of the carried spell, share of its normal power.")
                .defineInRange("power", 0.75, 0.0, 10.0);
        b.pop();
        b.push("fx");
        // Key fx.maxCircle, default 2.5. The floor of 1 keeps it from shrinking effects.
        FX_MAX_CIRCLE = b
                .comment("Largest size multiplier of strong spell effects (1: always normal size).")
                .defineInRange("maxCircle", 2.5, 1.0, 10.0);
        // Key fx.range, default 32, from 8 to 256.
        FX_RANGE = b
                .comment("Players within this distance of a spell effect are sent it, in blocks.")
                .defineInRange("range", 32.0, 8.0, 256.0);
        // Key fx.strong, on by default.
        FX_STRONG = b
                .comment("Strong spells get larger, richer effects.")
                .define("strong", true);
        // Key fx.tierLimits, default 20, 60, 150. Only the Double type of each entry is checked.
        FX_TIER_LIMITS = b
                .comment("Spell weight at which strong spells reach each higher effect tier (order does not matter).")
                .defineListAllowEmpty("tierLimits", List.of(20.0, 60.0, 150.0), () -> 0.0, o -> o instanceof Double);
        b.pop();
        b.push("gate");
        // Key gate.blacklist, empty by default, with String entries only.
        GATE_BLACKLIST = b
                .comment("Dimension ids gates cannot be opened in or to, e.g. minecraft:the_end.")
                .defineListAllowEmpty("blacklist", List.of(), () -> "", o -> o instanceof String);
        // Key gate.cooldownTicks, default 20. The floor of 1 keeps it above zero.
        GATE_COOLDOWN_TICKS = b
                .comment("Gates: ticks before a creature that crossed may cross again.")
                .defineInRange("cooldownTicks", 20, 1, 1200);
        // Key gate.entities, on by default.
        GATE_ENTITIES = b
                .comment("Gates let creatures and items through, not only players.")
                .define("entities", true);
        // Key gate.lifetimeSeconds, default 300. 0 is accepted, and values go up to 86400.
        GATE_LIFETIME_SECONDS = b
                .comment("Gates: how long a conjured gate stays open, in seconds (0: until closed).")
                .defineInRange("lifetimeSeconds", 300, 0, 86400);
        // Key gate.loadRadius, default 16, from 0 to 256.
        GATE_LOAD_RADIUS = b
                .comment("Gates: a player within this distance of one end keeps the far end loaded, in blocks.")
                .defineInRange("loadRadius", 16.0, 0.0, 256.0);
        // Key gate.maxSpeed, default 2, from 0 to 10.
        GATE_MAX_SPEED = b
                .comment("Gates: fastest speed a creature keeps through a gate, in blocks per tick.")
                .defineInRange("maxSpeed", 2.0, 0.0, 10.0);
        // Key gate.maxTotal, default 64, from 0 to 10000.
        GATE_MAX_TOTAL = b
                .comment("Gates: most conjured gates in the world at once.")
                .defineInRange("maxTotal", 64, 0, 10000);
        // Key gate.reach, default 32, from 1 to 128.
        GATE_REACH = b
                .comment("Gates: how far a gate end may be placed from the caster, in blocks.")
                .defineInRange("reach", 32.0, 1.0, 128.0);
        // Key gate.view, on by default.
        GATE_VIEW = b
                .comment("Gates show a view of the other side.")
                .define("view", true);
        // Key gate.viewCreatures, on by default.
        GATE_VIEW_CREATURES = b
                .comment("Gate views also show creatures on the other side.")
                .define("viewCreatures", true);
        // Key gate.viewRange, default 48, from 1 to 256.
        GATE_VIEW_RANGE = b
                .comment("Gate views are made only for players within this distance of a gate end, in blocks.")
                .defineInRange("viewRange", 48.0, 1.0, 256.0);
        // Key gate.viewRays, default 2048, from 1 to one million.
        GATE_VIEW_RAYS = b
                .comment("Gate views: rays traced per tick while a view is captured.")
                .defineInRange("viewRays", 2048, 1, 1000000);
        // Key gate.viewRefreshSeconds, default 30, from 1 to 3600.
        GATE_VIEW_REFRESH_SECONDS = b
                .comment("Gate views: seconds between captures of the same end.")
                .defineInRange("viewRefreshSeconds", 30, 1, 3600);
        // Key gate.viewResolution, default 64, from 16 to 512. The spec itself accepts odd
        // numbers.
        GATE_VIEW_RESOLUTION = b
                .comment("Gate views: pixels across each face of a view (even; odd values are rounded down).")
                .defineInRange("viewResolution", 64, 16, 512);
        b.pop();
        b.push("gates");
        // Kept under a separate gates table, so the key is gates.enabled rather than gate.enabled.
        GATES_ENABLED = b
                .comment("Allow gates.")
                .define("enabled", true);
        b.pop();
        // The general table holds eight world-wide switches whose field names carry no section
        // prefix.
        b.push("general");
        // Key general.craters, on by default.
        CRATERS = b
                .comment("Meteors may leave craters.")
                .define("craters", true);
        // Key general.crypts, on by default.
        CRYPTS = b
                .comment("Generate crypts in the world.")
                .define("crypts", true);
        // Key general.duels, on by default.
        DUELS = b
                .comment("Allow duels between players.")
                .define("duels", true);
        // Key general.familiar, on by default.
        FAMILIAR = b
                .comment("Players may have an element familiar.")
                .define("familiar", true);
        // Key general.nemesis, on by default.
        NEMESIS = b
                .comment("Creatures that kill a player may rise as nemeses.")
                .define("nemesis", true);
        // Key general.procedural, on by default.
        PROCEDURAL = b
                .comment("Spells blend the shapes of their elements; off, each spell keeps its main element's shape.")
                .define("procedural", true);
        // Key general.rifts, on by default.
        RIFTS = b
                .comment("Elemental rifts open in the world.")
                .define("rifts", true);
        // Key general.weather, on by default.
        WEATHER = b
                .comment("Magical weather phenomena happen in the overworld.")
                .define("weather", true);
        b.pop();
        b.push("grapple");
        // Key grapple.enabled, on by default.
        GRAPPLE_ENABLED = b
                .comment("Allow the grapple spell.")
                .define("enabled", true);
        // Key grapple.seconds, an integer from 1 to 600, default 3.
        GRAPPLE_SECONDS = b
                .comment("Grapple: how long the line holds, in seconds (times the duration rune).")
                .defineInRange("seconds", 3, 1, 600);
        // Key grapple.speed, default 0.8, from 0 to 5.
        GRAPPLE_SPEED = b
                .comment("Grapple: pull speed, in blocks per tick.")
                .defineInRange("speed", 0.8, 0.0, 5.0);
        b.pop();
        b.push("gravity");
        // Key gravity.enabled, on by default.
        GRAVITY_ENABLED = b
                .comment("Allow the gravity well spell.")
                .define("enabled", true);
        // Key gravity.lift, default 3, from 0 to 32.
        GRAVITY_LIFT = b
                .comment("Gravity well: how high it lifts creatures, in blocks.")
                .defineInRange("lift", 3.0, 0.0, 32.0);
        // Key gravity.seconds, an integer from 1 to 600, default 10.
        GRAVITY_SECONDS = b
                .comment("Gravity well: how long it lasts, in seconds (times the duration rune).")
                .defineInRange("seconds", 10, 1, 600);
        b.pop();
        b.push("grimoire");
        // Key grimoire.sets, an integer from 1 to 8, default 3.
        GRIMOIRE_SETS = b
                .comment("How many spell sets a grimoire holds (1 to 8).")
                .defineInRange("sets", 3, 1, 8);
        // Key grimoire.slots, an integer from 1 to 16, default 4.
        GRIMOIRE_SLOTS = b
                .comment("Spell slots of the grimoire (at most 16).")
                .defineInRange("slots", 4, 1, 16);
        b.pop();
        b.push("grove");
        // Key grove.enabled, on by default.
        GROVE_ENABLED = b
                .comment("Allow the holy grove spell.")
                .define("enabled", true);
        // Key grove.heal, default 2, from 0 to 100.
        GROVE_HEAL = b
                .comment("Holy grove: health healed per pulse for the caster and allies.")
                .defineInRange("heal", 2.0, 0.0, 100.0);
        // Key grove.seconds, an integer from 1 to 3600, default 30.
        GROVE_SECONDS = b
                .comment("Holy grove: how long it lasts, in seconds (times the duration rune).")
                .defineInRange("seconds", 30, 1, 3600);
        b.pop();
        b.push("guardian");
        // Key guardian.souls, default 3, from 0 to 100.
        GUARDIAN_SOULS = b
                .comment("Souls taken from a rift guardian, plus its rift level.")
                .defineInRange("souls", 3, 0, 100);
        b.pop();
        b.push("harvest");
        // Key harvest.radius, default 8, from 1 to 64.
        HARVEST_RADIUS = b
                .comment("Soul harvest: radius when the spell has none, in blocks.")
                .defineInRange("radius", 8.0, 1.0, 64.0);
        // Key harvest.seconds, an integer from 1 to 600, default 10.
        HARVEST_SECONDS = b
                .comment("Soul harvest: how long it lasts, in seconds (times the duration rune).")
                .defineInRange("seconds", 10, 1, 600);
        b.pop();
        b.push("haste");
        // Key haste.ticks, default 40, from 1 to 1200.
        HASTE_TICKS = b
                .comment("Haste trait: how long its speed boost lasts, in ticks.")
                .defineInRange("ticks", 40, 1, 1200);
        b.pop();
        b.push("hearth");
        // Key hearth.heal, default 1, from 0 to 100.
        HEARTH_HEAL = b
                .comment("Hearthfire: health healed per pulse.")
                .defineInRange("heal", 1.0, 0.0, 100.0);
        // Key hearth.healSeconds, default 2. The floor of 0.05 keeps it above zero.
        HEARTH_HEAL_SECONDS = b
                .comment("Hearthfire: seconds between heals.")
                .defineInRange("healSeconds", 2.0, 0.05, 60.0);
        // Key hearth.seconds, an integer from 1 to 3600, default 60.
        HEARTH_SECONDS = b
                .comment("Hearthfire: how long it burns, in seconds (times the duration rune).")
                .defineInRange("seconds", 60, 1, 3600);
        b.pop();
        b.push("hex");
        // Key hex.bloodBonus, default 0.5, from 0 to 10.
        HEX_BLOOD_BONUS = b
                .comment("Hexes: extra duration and strength of hexes cast by a blood path caster, share (0.5: +50 percent).")
                .defineInRange("bloodBonus", 0.5, 0.0, 10.0);
        // Key hex.bloodDebt, default 5, from 0 to 1000.
        HEX_BLOOD_DEBT = b
                .comment("Hexes: blood debt a blood path caster takes per hex.")
                .defineInRange("bloodDebt", 5.0, 0.0, 1000.0);
        // Key hex.cleanseMana, default 30, from 0 to 10000.
        HEX_CLEANSE_MANA = b
                .comment("Mana the hex cleansing rite costs.")
                .defineInRange("cleanseMana", 30.0, 0.0, 10000.0);
        // Key hex.enabled, on by default.
        HEX_ENABLED = b
                .comment("Allow hexes.")
                .define("enabled", true);
        // Key hex.frailtyBonus, default 0.25. The comment's example is 1 + 0.25 × 1.5 = 1.375.
        HEX_FRAILTY_BONUS = b
                .comment("Frailty hex: extra damage taken per point of hex strength, share (0.25 at strength 1.5: 1.375 times).")
                .defineInRange("frailtyBonus", 0.25, 0.0, 10.0);
        // Key hex.maxPerTarget, an integer from 1 to 32, default 3.
        HEX_MAX_PER_TARGET = b
                .comment("Hexes: most hexes on one target at once (a nemesis mark gets one more).")
                .defineInRange("maxPerTarget", 3, 1, 32);
        // Key hex.maxSeconds, a double from 1 to 3600, default 60.
        HEX_MAX_SECONDS = b
                .comment("Hexes: longest a hex lasts, in seconds.")
                .defineInRange("maxSeconds", 60.0, 1.0, 3600.0);
        // Key hex.nemesisMarks, on by default.
        HEX_NEMESIS_MARKS = b
                .comment("A nemesis marks the player it defeated with a hex.")
                .define("nemesisMarks", true);
        // Key hex.onPlayers, off by default.
        HEX_ON_PLAYERS = b
                .comment("Hexes may be cast on other players (outside duels).")
                .define("onPlayers", false);
        // Key hex.respectClaims, on by default.
        HEX_RESPECT_CLAIMS = b
                .comment("Hexes cannot be cast on targets standing in claimed land.")
                .define("respectClaims", true);
        // Key hex.upkeep, default 0.5, from 0 to 1000.
        HEX_UPKEEP = b
                .comment("Hexes: mana per second the caster pays for each lasting curse (0: free).")
                .defineInRange("upkeep", 0.5, 0.0, 1000.0);
        b.pop();
        b.push("hints");
        // Key hints.enabled, on by default.
        HINTS_ENABLED = b
                .comment("Show the short tips that explain the mod's systems as players meet them.")
                .define("enabled", true);
        b.pop();
        // The hit table holds three nested tables, enabled, gap and strength, each keyed by
        // HitKind id.
        b.push("hit");
        b.push("enabled");
        // One boolean per HitKind under hit.enabled.<id>, with each kind's default taken from the
        // enum. A new HitKind constant gets its key here with no other change.
        for (HitKind kind : HitKind.values()) HIT_ENABLED.put(kind, b
                .comment("Element hits from " + kind.id() + " sources mark targets and may set off reactions.")
                .define(kind.id(), kind.defaultEnabled()));
        // Closes hit.enabled only. The outer hit table stays open until the pop after strength.
        b.pop();
        b.push("gap");
        // One integer per kind under hit.gap.<id>, from 0 to 1200 ticks, with defaults from
        // HitKind.
        for (HitKind kind : HitKind.values()) HIT_GAP.put(kind, b
                .comment("Least ticks between two element hits from " + kind.id() + " sources on one target (spell hits are never spaced).")
                .defineInRange(kind.id(), kind.defaultGap(), 0, 1200));
        b.pop();
        b.push("strength");
        // One double per kind under hit.strength.<id>, from 0 to 10, with defaults from HitKind.
        for (HitKind kind : HitKind.values()) HIT_STRENGTH.put(kind, b
                .comment("Strength of element hits from " + kind.id() + " sources, as a multiplier of their damage (1: full).")
                .defineInRange(kind.id(), kind.defaultStrength(), 0.0, 10.0));
        b.pop();
        // This second pop closes the outer hit table opened above.
        b.pop();
        b.push("hole");
        // Key hole.blocksPerTick, default 4. 0 is accepted, and the top is 256.
        HOLE_BLOCKS_PER_TICK = b
                .comment("Black hole: most blocks it tears out per tick.")
                .defineInRange("blocksPerTick", 4, 0, 256);
        // Key hole.breaksBlocks, on by default.
        HOLE_BREAKS_BLOCKS = b
                .comment("Black holes tear out blocks.")
                .define("breaksBlocks", true);
        // Key hole.breaksContainers, off by default.
        HOLE_BREAKS_CONTAINERS = b
                .comment("Black holes may also tear out blocks with an inventory or block entity.")
                .define("breaksContainers", false);
        // Key hole.damage, default 6, from 0 to 1000.
        HOLE_DAMAGE = b
                .comment("Black hole: damage per hit at the horizon (less farther out), before spell power.")
                .defineInRange("damage", 6.0, 0.0, 1000.0);
        // Key hole.enabled, on by default.
        HOLE_ENABLED = b
                .comment("Allow the black hole spell.")
                .define("enabled", true);
        // Key hole.max, an integer from 1 to 16, default 1.
        HOLE_MAX = b
                .comment("Black hole: most holes one caster may have open.")
                .defineInRange("max", 1, 1, 16);
        // Key hole.respectClaims, on by default.
        HOLE_RESPECT_CLAIMS = b
                .comment("Black holes do not tear blocks out of claimed land.")
                .define("respectClaims", true);
        // Key hole.upkeepBase, default 2, from 0 to 1000.
        HOLE_UPKEEP_BASE = b
                .comment("Black hole: mana per second to keep it open.")
                .defineInRange("upkeepBase", 2.0, 0.0, 1000.0);
        // Key hole.upkeepPerRadius, default 0.5. Going by the comments, a radius of 8 adds 4 to
        // the base 2, for 6 per second.
        HOLE_UPKEEP_PER_RADIUS = b
                .comment("Black hole: extra mana per second per block of pull radius.")
                .defineInRange("upkeepPerRadius", 0.5, 0.0, 1000.0);
        b.pop();
        b.push("holster");
        // Key holster.bonuses, on by default.
        HOLSTER_BONUSES = b
                .comment("A holstered staff still gives its bonuses.")
                .define("bonuses", true);
        // Key holster.delay, in ticks from 1 to 1200, default 60.
        HOLSTER_DELAY = b
                .comment("Staff holster: ticks after the last cast before the staff goes back on the back.")
                .defineInRange("delay", 60, 1, 1200);
        // Key holster.enabled, on by default.
        HOLSTER_ENABLED = b
                .comment("A staff in the staff slot is drawn when casting and holstered after.")
                .define("enabled", true);
        b.pop();
        b.push("hourglass");
        // Key hourglass.minutes, default 1, 5, 10. Only the Double type of each entry is checked.
        HOURGLASS_MINUTES = b
                .comment("Hourglass: the three timer lengths, in minutes (any other count falls back to these).")
                .defineListAllowEmpty("minutes", List.of(1.0, 5.0, 10.0), () -> 0.0, o -> o instanceof Double);
        b.pop();
        b.push("hunter");
        // Key hunter.ap, default 5, from 0 to 1000.
        HUNTER_AP = b
                .comment("Hunter: ability points per new hunter tier of a creature kind.")
                .defineInRange("ap", 5, 0, 1000);
        // Key hunter.bonus, default 0.05. Its top of 0.5 is tighter than most shares here.
        HUNTER_BONUS = b
                .comment("Hunter: damage dealt up and damage taken down per hunter tier, share.")
                .defineInRange("bonus", 0.05, 0.0, 0.5);
        // Key hunter.bossThresholds, default 1, 5, 20. Only the Integer type of each entry is
        // checked.
        HUNTER_BOSS_THRESHOLDS = b
                .comment("Hunter: boss kills that reach each tier, ascending.")
                .defineListAllowEmpty("bossThresholds", List.of(1, 5, 20), () -> 0, o -> o instanceof Integer);
        // Key hunter.thresholds, default 25, 100, 500. Only the Integer type of each entry is
        // checked.
        HUNTER_THRESHOLDS = b
                .comment("Hunter: kills of one creature kind that reach each tier, ascending.")
                .defineListAllowEmpty("thresholds", List.of(25, 100, 500), () -> 0, o -> o instanceof Integer);
        b.pop();
        b.push("hybrid");
        // Key hybrid.bloomDebt, default 0.5, from 0 to 10.
        HYBRID_BLOOM_DEBT = b
                .comment("Hybrid bloom: blood debt cleared per point healed.")
                .defineInRange("bloomDebt", 0.5, 0.0, 10.0);
        // Key hybrid.constructSeconds, an integer from 1 to 3600, default 60.
        HYBRID_CONSTRUCT_SECONDS = b
                .comment("Hybrid construct: how long it stands, in seconds (times the duration rune).")
                .defineInRange("constructSeconds", 60, 1, 3600);
        // Key hybrid.essences, default 4, from 0 to 64.
        HYBRID_ESSENCES = b
                .comment("Hybrid rite: essences of each path's element it costs (also the cost to undo).")
                .defineInRange("essences", 4, 0, 64);
        // Key hybrid.mana, default 100, from 0 to 10000.
        HYBRID_MANA = b
                .comment("Hybrid rite: mana it costs.")
                .defineInRange("mana", 100.0, 0.0, 10000.0);
        // Key hybrid.overdriveRate, default 0.5, from 0 to 10.
        HYBRID_OVERDRIVE_RATE = b
                .comment("Hybrid overdrive: mana gained per point of health burned.")
                .defineInRange("overdriveRate", 0.5, 0.0, 10.0);
        // Key hybrid.overdriveSeconds, a double from 1 to 600, default 10.
        HYBRID_OVERDRIVE_SECONDS = b
                .comment("Hybrid overdrive: how long its boost lasts, in seconds (times the duration rune).")
                .defineInRange("overdriveSeconds", 10.0, 1.0, 600.0);
        // Key hybrid.undoCut, default 0.25. The top of 0.9 keeps it short of the whole pool.
        HYBRID_UNDO_CUT = b
                .comment("Undoing a hybrid: share 0..1 of max mana lost while the penalty lasts.")
                .defineInRange("undoCut", 0.25, 0.0, 0.9);
        // Key hybrid.undoDays, default 3. 0 is accepted, and the top is 365.
        HYBRID_UNDO_DAYS = b
                .comment("Undoing a hybrid: how many in-game days the penalty lasts.")
                .defineInRange("undoDays", 3, 0, 365);
        b.pop();
        b.push("incense");
        // Key incense.heal, default 1, from 0 to 100.
        INCENSE_HEAL = b
                .comment("Water incense: health healed every 2 seconds in range.")
                .defineInRange("heal", 1.0, 0.0, 100.0);
        // Key incense.range, default 8, from 1 to 64.
        INCENSE_RANGE = b
                .comment("Incense: reach of its scent, in blocks.")
                .defineInRange("range", 8.0, 1.0, 64.0);
        b.pop();
        b.push("infusion");
        // Key infusion.armorCapacity, default 500. The floor of 1 keeps it above zero.
        INFUSION_ARMOR_CAPACITY = b
                .comment("Infusion: mana an armour piece holds.")
                .defineInRange("armorCapacity", 500, 1, 100000);
        // Key infusion.armorMana, default 10, from 0 to 10000.
        INFUSION_ARMOR_MANA = b
                .comment("Infusion: max mana a charged armour piece adds.")
                .defineInRange("armorMana", 10.0, 0.0, 10000.0);
        // Key infusion.aspectPower, default 0.15, from 0 to 10.
        INFUSION_ASPECT_POWER = b
                .comment("Infusion: element power of a charged staff with an aspect, share.")
                .defineInRange("aspectPower", 0.15, 0.0, 10.0);
        // Key infusion.aspectThrift, default 0.05, within 0 to 1.
        INFUSION_ASPECT_THRIFT = b
                .comment("Infusion: mana efficiency of a charged staff with an aspect, share.")
                .defineInRange("aspectThrift", 0.05, 0.0, 1.0);
        // Key infusion.gearThrift, default 0.2, within 0 to 1.
        INFUSION_GEAR_THRIFT = b
                .comment("Infusion: mana cost cut of charged gear, share 0..1.")
                .defineInRange("gearThrift", 0.2, 0.0, 1.0);
        // Key infusion.resonanceXp, default 100, 300, 900. Only the Integer type of each entry is
        // checked.
        INFUSION_RESONANCE_XP = b
                .comment("Infusion: experience needed for each resonance rank, ascending.")
                .defineListAllowEmpty("resonanceXp", List.of(100, 300, 900), () -> 0, o -> o instanceof Integer);
        // Key infusion.staffCapacity, default 200, 400, 800, 1600, one entry per material tier.
        // The count is not checked here.
        INFUSION_STAFF_CAPACITY = b
                .comment("Infusion: mana a staff holds, one entry per staff material tier.")
                .defineListAllowEmpty("staffCapacity", List.of(200, 400, 800, 1600), () -> 0, o -> o instanceof Integer);
        // Key infusion.staffDrain, default 0.5, from 0 to 10.
        INFUSION_STAFF_DRAIN = b
                .comment("Infusion: staff charge drained per mana spent on spells.")
                .defineInRange("staffDrain", 0.5, 0.0, 10.0);
        // Key infusion.staffPower, default 0.1, from 0 to 10.
        INFUSION_STAFF_POWER = b
                .comment("Infusion: spell power of a charged staff without an aspect, share.")
                .defineInRange("staffPower", 0.1, 0.0, 10.0);
        // Key infusion.staffThrift, default 0.1, within 0 to 1.
        INFUSION_STAFF_THRIFT = b
                .comment("Infusion: mana efficiency of a charged staff without an aspect, share.")
                .defineInRange("staffThrift", 0.1, 0.0, 1.0);
        // Key infusion.toolCapacity, default 500. The floor of 1 keeps it above zero.
        INFUSION_TOOL_CAPACITY = b
                .comment("Infusion: mana a tool holds.")
                .defineInRange("toolCapacity", 500, 1, 100000);
        // Key infusion.toolSpeed, default 0.25, from 0 to 10.
        INFUSION_TOOL_SPEED = b
                .comment("Infusion: extra break speed of a charged tool, share of its base (0.25: +25 percent).")
                .defineInRange("toolSpeed", 0.25, 0.0, 10.0);
        b.pop();
        b.push("intent");
        // Key intent.burst, default 16, from 1 to 1000, kept in the singular intent table.
        INTENT_BURST = b
                .comment("Most requests (casts, settings, menu actions) a player may send back to back before the per-second limit applies.")
                .defineInRange("burst", 16, 1, 1000);
        b.pop();
        b.push("intents");
        // Key intents.perSecond, default 20, from 1 to 1000, kept in the plural intents table.
        INTENTS_PER_SECOND = b
                .comment("Requests a player may send per second on average; more are ignored.")
                .defineInRange("perSecond", 20, 1, 1000);
        b.pop();
        b.push("irons");
        // Key irons.affinity, default 0.5, from 0 to 10.
        IRONS_AFFINITY = b
                .comment("With Iron's Spellbooks: affinity an Iron's cast earns, share of a Quintessence cast.")
                .defineInRange("affinity", 0.5, 0.0, 10.0);
        // Key irons.mana. defineEnum stores the constant's name in the file, with PLAYER_CHOICE as
        // the default.
        IRONS_MANA = b
                .comment("With Iron's Spellbooks: SEPARATE (two mana pools), PLAYER_CHOICE (each player picks) or ALWAYS (one shared pool).")
                .defineEnum("mana", IronsMana.PLAYER_CHOICE);
        b.pop();
        b.push("keystone");
        // Key keystone.combatTicks, default 200, from 0 to 12000.
        KEYSTONE_COMBAT_TICKS = b
                .comment("Ticks after the last hit dealt or taken during which combat perks count the player as in combat.")
                .defineInRange("combatTicks", 200, 0, 12000);
        // Key keystone.globalCap, default 64, from 0 to 100000.
        KEYSTONE_GLOBAL_CAP = b
                .comment("Continuity keystones: most active in the world at once.")
                .defineInRange("globalCap", 64, 0, 100000);
        // Key keystone.max, default 2, from 0 to 64.
        KEYSTONE_MAX = b
                .comment("Continuity keystones: most one player may have active (0: none).")
                .defineInRange("max", 2, 0, 64);
        b.pop();
        b.push("ley");
        // Key ley.dustInterval, default 60, from 0 to 72000.
        LEY_DUST_INTERVAL = b
                .comment("Ley lines: one in this many seconds on a line drops ley dust at a player's feet (0: none).")
                .defineInRange("dustInterval", 60, 0, 72000);
        // Key ley.width, default 4. The floor of 0.5 keeps it above zero.
        LEY_WIDTH = b
                .comment("Ley lines: how far from a line's centre a player counts as on it, in blocks.")
                .defineInRange("width", 4.0, 0.5, 64.0);
        b.pop();
        b.push("light");
        // Key light.bridgeMana, default 1, from 0 to 1000.
        LIGHT_BRIDGE_MANA = b
                .comment("Light bridge: mana per block of bridge.")
                .defineInRange("bridgeMana", 1.0, 0.0, 1000.0);
        // Key light.bridgeMax, default 64, from 1 to 4096.
        LIGHT_BRIDGE_MAX = b
                .comment("Light bridge: most bridge blocks one caster may have; the oldest fade first.")
                .defineInRange("bridgeMax", 64, 1, 4096);
        b.pop();
        b.push("lone");
        // Key lone.pointMaxMana, default 8, from 0 to 10000.
        LONE_POINT_MAX_MANA = b
                .comment("A spell drawn with one filled point costs at most this much mana (0: no cap).")
                .defineInRange("pointMaxMana", 8.0, 0.0, 10000.0);
        b.pop();
        b.push("magnet");
        // Key magnet.radius, default 8, from 0 to 64.
        MAGNET_RADIUS = b
                .comment("Magnet: how far from a dying creature its drops are pulled to the player, in blocks.")
                .defineInRange("radius", 8.0, 0.0, 64.0);
        b.pop();
        b.push("mana");
        // Key mana.baseMax, default 100. The floor of 1 keeps it above zero.
        MANA_BASE_MAX = b
                .comment("Max mana of a player before paths and gear.")
                .defineInRange("baseMax", 100.0, 1.0, 100000.0);
        // Key mana.regenPerSecond, default 2, so an empty default pool of 100 refills in 50
        // seconds.
        MANA_REGEN_PER_SECOND = b
                .comment("Mana a player regains per second before paths and gear.")
                .defineInRange("regenPerSecond", 2.0, 0.0, 1000.0);
        // Key mana.shieldRatio, default 2, from 0 to 1000.
        MANA_SHIELD_RATIO = b
                .comment("Mana shield: mana spent per point of damage absorbed.")
                .defineInRange("shieldRatio", 2.0, 0.0, 1000.0);
        // Key mana.syncTicks, default 5, from 1 to 200. 5 ticks is four updates a second.
        MANA_SYNC_TICKS = b
                .comment("Ticks between mana updates sent to a player.")
                .defineInRange("syncTicks", 5, 1, 200);
        b.pop();
        b.push("manasteel");
        // Key manasteel.manaPerDurability, default 1.5, from 0 to 100.
        MANASTEEL_MANA_PER_DURABILITY = b
                .comment("Manasteel gear: mana paid per point of durability it would lose.")
                .defineInRange("manaPerDurability", 1.5, 0.0, 100.0);
        b.pop();
        b.push("mastery");
        // Key mastery.ap, default 5, 10, 15, 25. Nothing here ties its length to
        // mastery.thresholds.
        MASTERY_AP = b
                .comment("Spell mastery: ability points for reaching each rank.")
                .defineListAllowEmpty("ap", List.of(5, 10, 15, 25), () -> 0, o -> o instanceof Integer);
        // Key mastery.haste, default 0.05, within 0 to 1.
        MASTERY_HASTE = b
                .comment("Spell mastery perks: cooldown cut per perk, share 0..1.")
                .defineInRange("haste", 0.05, 0.0, 1.0);
        // Key mastery.power, default 0.05, from 0 to 10.
        MASTERY_POWER = b
                .comment("Spell mastery perks: power bonus per perk, share.")
                .defineInRange("power", 0.05, 0.0, 10.0);
        // Key mastery.thresholds, default 25, 100, 300, 1000. Only the Integer type of each entry
        // is checked.
        MASTERY_THRESHOLDS = b
                .comment("Spell mastery: casts of one spell that reach each rank, ascending.")
                .defineListAllowEmpty("thresholds", List.of(25, 100, 300, 1000), () -> 0, o -> o instanceof Integer);
        // Key mastery.thrift, default 0.05, within 0 to 1.
        MASTERY_THRIFT = b
                .comment("Spell mastery perks: mana cost cut per perk, share 0..1.")
                .defineInRange("thrift", 0.05, 0.0, 1.0);
        b.pop();
        b.push("merchant");
        // Key merchant.apPercent, default 100, from 0 to 1000.
        MERCHANT_AP_PERCENT = b
                .comment("Rift merchant: price in ability points as a percent of the base table (0: no purchases with ability points).")
                .defineInRange("apPercent", 100, 0, 1000);
        // Key merchant.dimensions, defaulting to the overworld alone. Entries are only checked to
        // be Strings.
        MERCHANT_DIMENSIONS = b
                .comment("Dimension ids the rift merchant visits (the mod's own dimensions never).")
                .defineListAllowEmpty("dimensions", List.of("minecraft:overworld"), () -> "", o -> o instanceof String);
        // Key merchant.enabled, on by default.
        MERCHANT_ENABLED = b
                .comment("The rift merchant visits players.")
                .define("enabled", true);
        // Key merchant.lifetime, default 6000 ticks, from 200 to 168000.
        MERCHANT_LIFETIME = b
                .comment("Rift merchant: how long he stays, in ticks.")
                .defineInRange("lifetime", 6000, 200, 168000);
        // Key merchant.maxRadius, default 24, from 1 to 128. The spec does not compare it with
        // minRadius.
        MERCHANT_MAX_RADIUS = b
                .comment("Rift merchant: farthest he appears from the player, in blocks.")
                .defineInRange("maxRadius", 24, 1, 128);
        // Key merchant.minRadius, default 8, from 1 to 128, checked only against its own range.
        MERCHANT_MIN_RADIUS = b
                .comment("Rift merchant: nearest he appears to the player, in blocks.")
                .defineInRange("minRadius", 8, 1, 128);
        // Key merchant.riftChance, default 0.25, within 0 to 1.
        MERCHANT_RIFT_CHANCE = b
                .comment("Rift merchant: chance 0..1 that he appears after a rift is closed.")
                .defineInRange("riftChance", 0.25, 0.0, 1.0);
        // Key merchant.telegraph, default 100, from 0 to 1200.
        MERCHANT_TELEGRAPH = b
                .comment("Rift merchant: ticks between the arrival notice and his arrival.")
                .defineInRange("telegraph", 100, 0, 1200);
        // Key merchant.worldChance, default 0.3, within 0 to 1.
        MERCHANT_WORLD_CHANCE = b
                .comment("Rift merchant: chance 0..1 per in-game day that he visits a player out in the world.")
                .defineInRange("worldChance", 0.3, 0.0, 1.0);
        b.pop();
        b.push("meteor");
        // Key meteor.damage, default 6, from 0 to 1000.
        METEOR_DAMAGE = b
                .comment("Meteor shower: damage of a meteor's impact.")
                .defineInRange("damage", 6.0, 0.0, 1000.0);
        // Key meteor.interval, default 60. The comment's 0.5 to 1.5 spread would make that 30 to
        // 90 seconds.
        METEOR_INTERVAL = b
                .comment("Meteor shower: seconds between meteors near a player at full intensity (0.5 to 1.5 times).")
                .defineInRange("interval", 60.0, 1.0, 3600.0);
        // Key meteor.minDays, an integer from 1 to 365, default 5.
        METEOR_MIN_DAYS = b
                .comment("Meteor shower: fewest in-game days between two.")
                .defineInRange("minDays", 5, 1, 365);
        b.pop();
        b.push("michael");
        // Key michael.damage, default 5, from 0 to 1000.
        MICHAEL_DAMAGE = b
                .comment("Michael: damage of his strike (times summon power).")
                .defineInRange("damage", 5.0, 0.0, 1000.0);
        // Key michael.interval, in ticks from 1 to 72000, default 40.
        MICHAEL_INTERVAL = b
                .comment("Michael: ticks between strikes.")
                .defineInRange("interval", 40, 1, 72000);
        b.pop();
        b.push("mirror");
        // Key mirror.enabled, on by default.
        MIRROR_ENABLED = b
                .comment("Allow the spell mirror.")
                .define("enabled", true);
        // Key mirror.return, default 0.5, from 0 to 10.
        MIRROR_RETURN = b
                .comment("Spell mirror: share of a reflected spell's damage sent back.")
                .defineInRange("return", 0.5, 0.0, 10.0);
        // Key mirror.seconds, an integer from 1 to 600, default 8.
        MIRROR_SECONDS = b
                .comment("Spell mirror: how long it stands, in seconds (times the duration rune).")
                .defineInRange("seconds", 8, 1, 600);
        b.pop();
        b.push("mobs");
        // Key mobs.enabled, on by default.
        MOBS_ENABLED = b
                .comment("Spawn the mod's creatures.")
                .define("enabled", true);
        b.pop();
        b.push("morph");
        // Key morph.allowPlayers, off by default.
        MORPH_ALLOW_PLAYERS = b
                .comment("Morph: players may take the form of players they defeated.")
                .define("allowPlayers", false);
        // Key morph.enabled, on by default.
        MORPH_ENABLED = b
                .comment("Allow the morph spell.")
                .define("enabled", true);
        // Key morph.manaPerSecond, default 1, from 0 to 1000.
        MORPH_MANA_PER_SECOND = b
                .comment("Morph: mana per second to keep a form (0: free).")
                .defineInRange("manaPerSecond", 1.0, 0.0, 1000.0);
        b.pop();
        b.push("motes");
        // Key motes.boltMax. This is an integer handle, unlike boltMin, default 4, from 0 to 1000.
        MOTES_BOLT_MAX = b
                .comment("Motes: most damage of a mote's bolt (1.5 times for large motes).")
                .defineInRange("boltMax", 4, 0, 1000);
        // Key motes.boltMin, a double default 2. The spec does not compare it with boltMax.
        MOTES_BOLT_MIN = b
                .comment("Motes: least damage of a mote's bolt (1.5 times for large motes).")
                .defineInRange("boltMin", 2.0, 0.0, 1000.0);
        // Key motes.chanceFar, default 0.05, within 0 to 1.
        MOTES_CHANCE_FAR = b
                .comment("Motes: chance 0..1 per spawn attempt away from wellsprings and ley lines.")
                .defineInRange("chanceFar", 0.05, 0.0, 1.0);
        // Key motes.chanceLey, default 0.25, within 0 to 1.
        MOTES_CHANCE_LEY = b
                .comment("Motes: chance 0..1 per spawn attempt near a ley line.")
                .defineInRange("chanceLey", 0.25, 0.0, 1.0);
        // Key motes.chanceWell, default 0.5, within 0 to 1.
        MOTES_CHANCE_WELL = b
                .comment("Motes: chance 0..1 per spawn attempt near a wellspring.")
                .defineInRange("chanceWell", 0.5, 0.0, 1.0);
        // Key motes.coreChance, default 0.05, within 0 to 1.
        MOTES_CORE_CHANCE = b
                .comment("Motes: chance 0..1 that a mote drops a mote core (+0.02 per looting level).")
                .defineInRange("coreChance", 0.05, 0.0, 1.0);
        // Key motes.enabled, on by default.
        MOTES_ENABLED = b
                .comment("Spawn motes, the small element spirits.")
                .define("enabled", true);
        // Key motes.global, default 24, from 0 to 1000.
        MOTES_GLOBAL = b
                .comment("Motes: most motes in one dimension.")
                .defineInRange("global", 24, 0, 1000);
        // Key motes.growSeconds, an integer from 1 to 3600, default 30.
        MOTES_GROW_SECONDS = b
                .comment("Motes: how long a mote stays large after a healing hit, in seconds.")
                .defineInRange("growSeconds", 30, 1, 3600);
        // Key motes.health, default 6, from 1 to 1024.
        MOTES_HEALTH = b
                .comment("Motes: health of a mote.")
                .defineInRange("health", 6.0, 1.0, 1024.0);
        // Key motes.largeHealth, default 14, from 1 to 1024. Each health value is checked only
        // against its own range.
        MOTES_LARGE_HEALTH = b
                .comment("Motes: health of a large mote (at least the normal health).")
                .defineInRange("largeHealth", 14.0, 1.0, 1024.0);
        // Key motes.oppositeBonus, default 0.5, from 0 to 10.
        MOTES_OPPOSITE_BONUS = b
                .comment("Motes: extra damage from the opposite element, share (0.5: +50 percent).")
                .defineInRange("oppositeBonus", 0.5, 0.0, 10.0);
        // Key motes.perPlayer, default 4, from 0 to 64.
        MOTES_PER_PLAYER = b
                .comment("Motes: most motes within 64 blocks of a player (0: none spawn).")
                .defineInRange("perPlayer", 4, 0, 64);
        // Key motes.spawnSeconds, an integer from 1 to 3600, default 30.
        MOTES_SPAWN_SECONDS = b
                .comment("Motes: seconds between spawn attempts per player.")
                .defineInRange("spawnSeconds", 30, 1, 3600);
        b.pop();
        b.push("named");
        // Key named.cap, default 5, from 0 to 100.
        NAMED_CAP = b
                .comment("Named souls: most named souls one player keeps.")
                .defineInRange("cap", 5, 0, 100);
        // Key named.consent, on by default.
        NAMED_CONSENT = b
                .comment("Named souls: a player's soul may only be kept when that player is online to consent.")
                .define("consent", true);
        // Key named.mana, default 100, from 0 to 10000.
        NAMED_MANA = b
                .comment("Named souls: mana to raise a named soul.")
                .defineInRange("mana", 100.0, 0.0, 10000.0);
        // Key named.reserve, default 0.2, within 0 to 1.
        NAMED_RESERVE = b
                .comment("Named souls: share 0..1 of max mana a raised named soul reserves.")
                .defineInRange("reserve", 0.2, 0.0, 1.0);
        // Key named.slots, default 3, from 0 to 64.
        NAMED_SLOTS = b
                .comment("Named souls: thrall slots a raised named soul takes.")
                .defineInRange("slots", 3, 0, 64);
        b.pop();
        b.push("necro");
        // Key necro.enabled, on by default.
        NECRO_ENABLED = b
                .comment("Allow necromancy (souls, thralls, bone spells).")
                .define("enabled", true);
        // Key necro.needBestiary, on by default.
        NECRO_NEED_BESTIARY = b
                .comment("Necromancy: raising a thrall needs enough kills of its kind in the bestiary.")
                .define("needBestiary", true);
        b.pop();
        b.push("nemesis");
        // Key nemesis.ambushHome, default 64, from 0 to 1024.
        NEMESIS_AMBUSH_HOME = b
                .comment("Nemesis: no ambush within this distance of the player's home, in blocks.")
                .defineInRange("ambushHome", 64.0, 0.0, 1024.0);
        // Key nemesis.ambushMax, default 7, from 1 to 365. The spec does not check it against
        // ambushMin.
        NEMESIS_AMBUSH_MAX = b
                .comment("Nemesis: most in-game days between ambushes.")
                .defineInRange("ambushMax", 7, 1, 365);
        // Key nemesis.ambushMin, default 3, from 1 to 365, checked only against its own range.
        NEMESIS_AMBUSH_MIN = b
                .comment("Nemesis: fewest in-game days between ambushes.")
                .defineInRange("ambushMin", 3, 1, 365);
        // Key nemesis.birth, default 0.5, within 0 to 1.
        NEMESIS_BIRTH = b
                .comment("Nemesis: chance 0..1 that a creature that kills a player becomes a nemesis.")
                .defineInRange("birth", 0.5, 0.0, 1.0);
        // Key nemesis.escapePoints, default 3, from 0 to 1000.
        NEMESIS_ESCAPE_POINTS = b
                .comment("Nemesis: rank points it gains by escaping a fight.")
                .defineInRange("escapePoints", 3, 0, 1000);
        // Key nemesis.fleeHealth, default 0.25, within 0 to 1.
        NEMESIS_FLEE_HEALTH = b
                .comment("Nemesis: at or below this share 0..1 of its max health it may flee.")
                .defineInRange("fleeHealth", 0.25, 0.0, 1.0);
        // Key nemesis.immune, default 0.1, within 0 to 1.
        NEMESIS_IMMUNE = b
                .comment("Nemesis: damage share 0..1 it takes from an element it is immune to.")
                .defineInRange("immune", 0.1, 0.0, 1.0);
        // Key nemesis.killPoints, default 5, from 0 to 1000.
        NEMESIS_KILL_POINTS = b
                .comment("Nemesis: rank points it gains by killing a player.")
                .defineInRange("killPoints", 5, 0, 1000);
        // Key nemesis.lairRange, default 32, from 1 to 256.
        NEMESIS_LAIR_RANGE = b
                .comment("Nemesis: a player this near its lair calls it out, in blocks.")
                .defineInRange("lairRange", 32.0, 1.0, 256.0);
        // Key nemesis.max, default 32, from 1 to 1000.
        NEMESIS_MAX = b
                .comment("Nemesis: most nemeses in the world; the weakest retires for a new one.")
                .defineInRange("max", 32, 1, 1000);
        // Key nemesis.minionReveal, default 0.25, within 0 to 1.
        NEMESIS_MINION_REVEAL = b
                .comment("Nemesis: chance 0..1 that a slain minion reveals one hidden trait of its master.")
                .defineInRange("minionReveal", 0.25, 0.0, 1.0);
        // Key nemesis.perVictim, default 3, from 1 to 100.
        NEMESIS_PER_VICTIM = b
                .comment("Nemesis: most nemeses per player; the weakest retires for a new one.")
                .defineInRange("perVictim", 3, 1, 100);
        // Key nemesis.reflect, default 0.2, from 0 to 10.
        NEMESIS_REFLECT = b
                .comment("Nemesis with the reflect trait: share of damage sent back to the attacker.")
                .defineInRange("reflect", 0.2, 0.0, 10.0);
        // Key nemesis.resist, default 0.5, within 0 to 1.
        NEMESIS_RESIST = b
                .comment("Nemesis: damage share 0..1 it takes from an element it resists.")
                .defineInRange("resist", 0.5, 0.0, 1.0);
        // Key nemesis.rewardAffinity, default 10, from 0 to 1000.
        NEMESIS_REWARD_AFFINITY = b
                .comment("Nemesis: affinity points for slaying one, times its rank reward.")
                .defineInRange("rewardAffinity", 10.0, 0.0, 1000.0);
        // Key nemesis.rewardAp, a double default 10, from 0 to 1000.
        NEMESIS_REWARD_AP = b
                .comment("Nemesis: ability points for slaying one, times its rank reward (rounded).")
                .defineInRange("rewardAp", 10.0, 0.0, 1000.0);
        // Key nemesis.vampiric, default 0.25, from 0 to 10.
        NEMESIS_VAMPIRIC = b
                .comment("Nemesis with the vampiric trait: share of damage dealt that heals it.")
                .defineInRange("vampiric", 0.25, 0.0, 10.0);
        // Key nemesis.weak. The floor of 1.0 means this value can never go below 1, and the
        // default is 1.5.
        NEMESIS_WEAK = b
                .comment("Nemesis: damage multiplier from an element it is weak to, and for the fragile trait.")
                .defineInRange("weak", 1.5, 1.0, 10.0);
        b.pop();
        b.push("ossuary");
        // Key ossuary.radius, default 8, from 1 to 64.
        OSSUARY_RADIUS = b
                .comment("Ossuary: radius when the spell has none, in blocks.")
                .defineInRange("radius", 8.0, 1.0, 64.0);
        // Key ossuary.seconds, an integer from 1 to 600, default 8.
        OSSUARY_SECONDS = b
                .comment("Ossuary: how long it lasts, in seconds (times the duration rune).")
                .defineInRange("seconds", 8, 1, 600);
        b.pop();
        b.push("outlast");
        // Key outlast.affinity, default 5, from 0 to 1000.
        OUTLAST_AFFINITY = b
                .comment("Affinity points of the phenomenon's element for outlasting a weather phenomenon outside.")
                .defineInRange("affinity", 5.0, 0.0, 1000.0);
        // Key outlast.ap, default 5, from 0 to 1000.
        OUTLAST_AP = b
                .comment("Ability points for outlasting a weather phenomenon outside.")
                .defineInRange("ap", 5, 0, 1000);
        // Key outlast.share, default 0.5, within 0 to 1.
        OUTLAST_SHARE = b
                .comment("Share 0..1 of a phenomenon's run a player must spend outside under it (and at least a minute) to outlast it.")
                .defineInRange("share", 0.5, 0.0, 1.0);
        b.pop();
        b.push("path");
        // Key path.affinityPp, default 5, from 0 to 10000.
        PATH_AFFINITY_PP = b
                .comment("Natural path points for each affinity step an element reaches.")
                .defineInRange("affinityPp", 5, 0, 10000);
        // Key path.affinitySteps, default 25, 50, 75, 100. Only the Integer type of each entry is
        // checked.
        PATH_AFFINITY_STEPS = b
                .comment("Affinity points of an element that each earn Natural path points once, ascending.")
                .defineListAllowEmpty("affinitySteps", List.of(25, 50, 75, 100), () -> 0, o -> o instanceof Integer);
        // Key path.bonus, default 0.02. With path.step at 5, that is one step per five perks
        // owned.
        PATH_BONUS = b
                .comment("Bonus per path step of perks owned, share (0.02: +2 percent).")
                .defineInRange("bonus", 0.02, 0.0, 1.0);
        // Key path.enabled, on by default.
        PATH_ENABLED = b
                .comment("Allow the mana paths (Natural, Blood, Technical).")
                .define("enabled", true);
        // Key path.essencePp, default 0, 10, 25, 50, one entry for each level from 0 to 3.
        PATH_ESSENCE_PP = b
                .comment("Natural path points for an essence rite, one entry per essence level 0 to 3.")
                .defineListAllowEmpty("essencePp", List.of(0, 10, 25, 50), () -> 0, o -> o instanceof Integer);
        // Key path.fruitMax, default 8. At 10 points each that caps fruit at 80 points.
        PATH_FRUIT_MAX = b
                .comment("Natural path: most mana fruits that earn points.")
                .defineInRange("fruitMax", 8, 0, 1000);
        // Key path.fruitPp, default 10, from 0 to 10000.
        PATH_FRUIT_PP = b
                .comment("Natural path points per mana fruit eaten.")
                .defineInRange("fruitPp", 10, 0, 10000);
        // Key path.mana, default 20, 40, 60, 80. Only the Double type of each entry is checked.
        PATH_MANA = b
                .comment("Natural path: extra max mana at stages 1 to 4.")
                .defineListAllowEmpty("mana", List.of(20.0, 40.0, 60.0, 80.0), () -> 0.0, o -> o instanceof Double);
        // Key path.masteryPp, default 5, 10, 20, 40. Only the Integer type of each entry is
        // checked.
        PATH_MASTERY_PP = b
                .comment("Natural path points for each spell mastery rank reached, one entry per rank.")
                .defineListAllowEmpty("masteryPp", List.of(5, 10, 20, 40), () -> 0, o -> o instanceof Integer);
        // Key path.meditateDaily, default 10, from 0 to 10000.
        PATH_MEDITATE_DAILY = b
                .comment("Natural path points meditation may earn a day.")
                .defineInRange("meditateDaily", 10, 0, 10000);
        // Key path.meditateSeconds, an integer from 1 to 3600, default 30.
        PATH_MEDITATE_SECONDS = b
                .comment("Natural path: seconds a player must stand still outside to earn a meditation point.")
                .defineInRange("meditateSeconds", 30, 1, 3600);
        // Key path.nemesisPp, default 10, 20, 40. Only the Integer type of each entry is checked.
        PATH_NEMESIS_PP = b
                .comment("Natural path points for slaying a nemesis, one entry per nemesis rank.")
                .defineListAllowEmpty("nemesisPp", List.of(10, 20, 40), () -> 0, o -> o instanceof Integer);
        // Key path.outlastPp, default 10, from 0 to 10000.
        PATH_OUTLAST_PP = b
                .comment("Natural path points for outlasting a weather phenomenon.")
                .defineInRange("outlastPp", 10, 0, 10000);
        // Key path.regen, default 0.5, 1, 1.5, 2. Only the Double type of each entry is checked.
        PATH_REGEN = b
                .comment("Natural path: extra mana regeneration per second at stages 1 to 4.")
                .defineListAllowEmpty("regen", List.of(0.5, 1.0, 1.5, 2.0), () -> 0.0, o -> o instanceof Double);
        // Key path.riftEssences, default 1, from 0 to 64.
        PATH_RIFT_ESSENCES = b
                .comment("Path essences for closing a rift, one more from Hard up (0: none).")
                .defineInRange("riftEssences", 1, 0, 64);
        // Key path.riteSeconds, an integer from 1 to 3600, default 30.
        PATH_RITE_SECONDS = b
                .comment("How long the path rite at a wellspring takes, in seconds.")
                .defineInRange("riteSeconds", 30, 1, 3600);
        // Key path.stagePp, default 100, 300, 700, 1500. Rising order is not checked here.
        PATH_STAGE_PP = b
                .comment("Natural path points needed for stages 1 to 4, rising.")
                .defineListAllowEmpty("stagePp", List.of(100, 300, 700, 1500), () -> 0, o -> o instanceof Integer);
        // Key path.step. The floor of 1 keeps it above zero, and the default is 5.
        PATH_STEP = b
                .comment("Perks owned per path step of the path bonus.")
                .defineInRange("step", 5, 1, 1000);
        // Key path.switchEssences, default 8, from 0 to 1000.
        PATH_SWITCH_ESSENCES = b
                .comment("Essences it costs to choose another path.")
                .defineInRange("switchEssences", 8, 0, 1000);
        // Key path.temperPp, default 5, from 0 to 10000.
        PATH_TEMPER_PP = b
                .comment("Natural path points for tempering (also the daily cap).")
                .defineInRange("temperPp", 5, 0, 10000);
        b.pop();
        b.push("perf");
        // Key perf.counters, off by default.
        PERF_COUNTERS = b
                .comment("Keep timing counters of the mod's server work, for the perf command.")
                .define("counters", false);
        b.pop();
        b.push("perk");
        // Key perk.slots, default 4, from 0 to 16.
        PERK_SLOTS = b
                .comment("Perk cards a player may equip at once.")
                .defineInRange("slots", 4, 0, 16);
        b.pop();
        b.push("pocket");
        // Key pocket.enabled, on by default.
        POCKET_ENABLED = b
                .comment("Allow pocket rooms.")
                .define("enabled", true);
        // Key pocket.floor, a free-form string defaulting to minecraft:smooth_stone.
        POCKET_FLOOR = b
                .comment("Block id of a new pocket room's floor.")
                .define("floor", "minecraft:smooth_stone");
        // Key pocket.listCap, default 50, from 1 to 1000.
        POCKET_LIST_CAP = b
                .comment("Pocket rooms: most players on the allow or deny list.")
                .defineInRange("listCap", 50, 1, 1000);
        // Key pocket.size, default 32, from 8 to 64.
        POCKET_SIZE = b
                .comment("Pocket rooms: width of a new room, in blocks.")
                .defineInRange("size", 32, 8, 64);
        b.pop();
        b.push("projectile");
        // Key projectile.drop, on by default.
        PROJECTILE_DROP = b
                .comment("Launched spells fall in an arc toward the end of their range.")
                .define("drop", true);
        b.pop();
        b.push("reaction");
        // Key reaction.cooldownTicks, default 20, from 0 to 1200.
        REACTION_COOLDOWN_TICKS = b
                .comment("Ticks after an element reaction before the same target can react again.")
                .defineInRange("cooldownTicks", 20, 0, 1200);
        // Key reaction.windowTicks, default 100 (5 seconds at 20 ticks), from 1 to 1200.
        REACTION_WINDOW_TICKS = b
                .comment("Ticks an element mark stays on a target, waiting for a second element to react with.")
                .defineInRange("windowTicks", 100, 1, 1200);
        b.pop();
        b.push("recall");
        // Key recall.stoneCooldown, default 1200 ticks, from 0 to 72000.
        RECALL_STONE_COOLDOWN = b
                .comment("Recall stone: cooldown after a recall, in ticks.")
                .defineInRange("stoneCooldown", 1200, 0, 72000);
        // Key recall.stoneMana, an integer default 30, from 0 to 10000.
        RECALL_STONE_MANA = b
                .comment("Recall stone: mana it takes to bind a place.")
                .defineInRange("stoneMana", 30, 0, 10000);
        // Key recall.stoneTicks, default 60, from 1 to 1200.
        RECALL_STONE_TICKS = b
                .comment("Recall stone: ticks of use before the recall.")
                .defineInRange("stoneTicks", 60, 1, 1200);
        b.pop();
        b.push("rewind");
        // Key rewind.base, default 20, from 0 to 10000.
        REWIND_BASE = b
                .comment("Rewind: flat mana of a wave.")
                .defineInRange("base", 20.0, 0.0, 10000.0);
        // Key rewind.blocksPerTick, default 32, from 1 to 4096.
        REWIND_BLOCKS_PER_TICK = b
                .comment("Rewind: most block changes undone per tick over all rewinds.")
                .defineInRange("blocksPerTick", 32, 1, 4096);
        // Key rewind.caster, on by default.
        REWIND_CASTER = b
                .comment("Rewind also turns back the caster.")
                .define("caster", true);
        // Key rewind.cooldown, default 60. The spec does not compare it with minCooldown.
        REWIND_COOLDOWN = b
                .comment("Rewind: cooldown after a full-depth rewind, in seconds (shallower ones less).")
                .defineInRange("cooldown", 60.0, 0.0, 3600.0);
        // Key rewind.enabled, on by default.
        REWIND_ENABLED = b
                .comment("Allow the rewind spell (and the recording of block changes it needs).")
                .define("enabled", true);
        // Key rewind.maxChanges, default 20000, from 0 to one million.
        REWIND_MAX_CHANGES = b
                .comment("Rewind: most block changes remembered; the oldest are forgotten first.")
                .defineInRange("maxChanges", 20000, 0, 1000000);
        // Key rewind.maxRadius, default 8, from 1 to 64.
        REWIND_MAX_RADIUS = b
                .comment("Rewind: widest wave, in blocks (times 1 + spell size).")
                .defineInRange("maxRadius", 8.0, 1.0, 64.0);
        // Key rewind.maxSeconds, an integer from 1 to 300, default 20.
        REWIND_MAX_SECONDS = b
                .comment("Rewind: how far back it reaches, in seconds (times the duration rune).")
                .defineInRange("maxSeconds", 20, 1, 300);
        // Key rewind.minCooldown, default 10, from 0 to 3600.
        REWIND_MIN_COOLDOWN = b
                .comment("Rewind: shortest cooldown, in seconds.")
                .defineInRange("minCooldown", 10.0, 0.0, 3600.0);
        // Key rewind.rate, default 0.05. Going by the comments, radius 8 over 20 seconds adds 0.05
        // × 64 × 20 = 64 to the base of 20.
        REWIND_RATE = b
                .comment("Rewind: mana per square block of radius per second of depth.")
                .defineInRange("rate", 0.05, 0.0, 100.0);
        // Key rewind.respectClaims, on by default.
        REWIND_RESPECT_CLAIMS = b
                .comment("Rewind does not undo block changes in claimed land.")
                .define("respectClaims", true);
        b.pop();
        b.push("rift");
        // Key rift.activateRange, default 16, from 1 to 128.
        RIFT_ACTIVATE_RANGE = b
                .comment("Rifts: a player this near a waiting rift wakes it, in blocks.")
                .defineInRange("activateRange", 16.0, 1.0, 128.0);
        // Key rift.bestiary, on by default.
        RIFT_BESTIARY = b
                .comment("Rifts draw their creatures from the bestiary of the players near them, once it is big enough.")
                .define("bestiary", true);
        // Key rift.damage, default 1, 1.25, 1.5, 2. Only the Double type of each entry is checked.
        RIFT_DAMAGE = b
                .comment("Rifts: damage multiplier of rift creatures, one entry per level (Easy, Normal, Hard, Catastrophe).")
                .defineListAllowEmpty("damage", List.of(1.0, 1.25, 1.5, 2.0), () -> 0.0, o -> o instanceof Double);
        // Key rift.dropChance, default 0.25, within 0 to 1.
        RIFT_DROP_CHANCE = b
                .comment("Rifts: chance 0..1 that a rift creature keeps its drops (guardians always do).")
                .defineInRange("dropChance", 0.25, 0.0, 1.0);
        // Key rift.guardianDamage, default 1.5, from 0 to 100.
        RIFT_GUARDIAN_DAMAGE = b
                .comment("Rifts: extra damage multiplier of a rift's guardian.")
                .defineInRange("guardianDamage", 1.5, 0.0, 100.0);
        // Key rift.guardianHealth, default 4, from 0 to 100.
        RIFT_GUARDIAN_HEALTH = b
                .comment("Rifts: extra health multiplier of a rift's guardian.")
                .defineInRange("guardianHealth", 4.0, 0.0, 100.0);
        // Key rift.guardianTop, default 3, from 1 to 64.
        RIFT_GUARDIAN_TOP = b
                .comment("Rifts: the guardian is drawn from this many strongest kinds of the roster.")
                .defineInRange("guardianTop", 3, 1, 64);
        // Key rift.health, default 1, 1.5, 2, 3. Only the Double type of each entry is checked.
        RIFT_HEALTH = b
                .comment("Rifts: health multiplier of rift creatures, one entry per level (Easy, Normal, Hard, Catastrophe).")
                .defineListAllowEmpty("health", List.of(1.0, 1.5, 2.0, 3.0), () -> 0.0, o -> o instanceof Double);
        // Key rift.maxDays, default 5. The spec does not compare it with minDays.
        RIFT_MAX_DAYS = b
                .comment("Rifts: most in-game days between two rifts.")
                .defineInRange("maxDays", 5, 1, 365);
        // Key rift.maxDistance, default 1000, from 16 to 30000.
        RIFT_MAX_DISTANCE = b
                .comment("Rifts: farthest a rift opens from the player, in blocks.")
                .defineInRange("maxDistance", 1000, 16, 30000);
        // Key rift.maxOpen, default 3, from 0 to 64.
        RIFT_MAX_OPEN = b
                .comment("Rifts: most rifts open at once.")
                .defineInRange("maxOpen", 3, 0, 64);
        // Key rift.minDays, default 2, from 1 to 365.
        RIFT_MIN_DAYS = b
                .comment("Rifts: fewest in-game days between two rifts.")
                .defineInRange("minDays", 2, 1, 365);
        // Key rift.minDistance, default 200, from 8 to 30000, checked only against its own range.
        RIFT_MIN_DISTANCE = b
                .comment("Rifts: nearest a rift opens to the player, in blocks.")
                .defineInRange("minDistance", 200, 8, 30000);
        // Key rift.minSpecies, default 5, from 1 to 1000.
        RIFT_MIN_SPECIES = b
                .comment("Rifts: kinds of creatures in the nearby players' bestiary that make a big roster.")
                .defineInRange("minSpecies", 5, 1, 1000);
        // Key rift.mobs, default 4, 6, 8, 10. The minimum of 4 per entry is not checked by the
        // validator.
        RIFT_MOBS = b
                .comment("Rifts: creatures per wave, one entry per level (at least 4).")
                .defineListAllowEmpty("mobs", List.of(4, 6, 8, 10), () -> 0, o -> o instanceof Integer);
        // Key rift.oppositeElement, default 1.5, from 0 to 10.
        RIFT_OPPOSITE_ELEMENT = b
                .comment("Rifts: damage multiplier of spells of the opposite element against rift creatures.")
                .defineInRange("oppositeElement", 1.5, 0.0, 10.0);
        // Key rift.powerCap, default 60. The floor of 1 keeps it above zero.
        RIFT_POWER_CAP = b
                .comment("Rifts: creature power a rift spawn may reach (three times for the guardian); weaker kinds get stronger to fill it.")
                .defineInRange("powerCap", 60.0, 1.0, 100000.0);
        // Key rift.rareChance, default 0.2, within 0 to 1.
        RIFT_RARE_CHANCE = b
                .comment("Rifts: chance 0..1 of raw astralite as a reward (times the level's reward multiplier).")
                .defineInRange("rareChance", 0.2, 0.0, 1.0);
        // Key rift.reward, default 1, 1.5, 2, 3. Only the Double type of each entry is checked.
        RIFT_REWARD = b
                .comment("Rifts: reward multiplier, one entry per level (Easy, Normal, Hard, Catastrophe).")
                .defineListAllowEmpty("reward", List.of(1.0, 1.5, 2.0, 3.0), () -> 0.0, o -> o instanceof Double);
        // Key rift.rewardAffinity, default 10, from 0 to 1000.
        RIFT_REWARD_AFFINITY = b
                .comment("Rifts: affinity points of the rift's element for closing one (times the reward multiplier).")
                .defineInRange("rewardAffinity", 10.0, 0.0, 1000.0);
        // Key rift.rewardAp, a double default 20, from 0 to 1000.
        RIFT_REWARD_AP = b
                .comment("Rifts: ability points for closing one (times the reward multiplier, rounded).")
                .defineInRange("rewardAp", 20.0, 0.0, 1000.0);
        // Key rift.sameElement, default 0.5, from 0 to 10.
        RIFT_SAME_ELEMENT = b
                .comment("Rifts: damage multiplier of spells of a rift creature's own element.")
                .defineInRange("sameElement", 0.5, 0.0, 10.0);
        // Key rift.shift, default 5, from 0 to 100.
        RIFT_SHIFT = b
                .comment("Rifts: how far a big roster shifts the level roll toward harder levels, per 100 kinds.")
                .defineInRange("shift", 5.0, 0.0, 100.0);
        // Key rift.unlocks, default 0, 5, 10, 20. Only the Integer type of each entry is checked.
        RIFT_UNLOCKS = b
                .comment("Rifts: kinds in the roster that unlock each level (Easy, Normal, Hard, Catastrophe), ascending.")
                .defineListAllowEmpty("unlocks", List.of(0, 5, 10, 20), () -> 0, o -> o instanceof Integer);
        // Key rift.waves, default 2, 3, 4, 5. The minimum of 1 per entry is not checked by the
        // validator.
        RIFT_WAVES = b
                .comment("Rifts: waves, one entry per level (at least 1).")
                .defineListAllowEmpty("waves", List.of(2, 3, 4, 5), () -> 0, o -> o instanceof Integer);
        // Key rift.weights, default 50, 30, 15, 5, which sum to 100. The spec does not require any
        // particular total.
        RIFT_WEIGHTS = b
                .comment("Rifts: weight of each level when a rift's level is rolled (Easy, Normal, Hard, Catastrophe).")
                .defineListAllowEmpty("weights", List.of(50, 30, 15, 5), () -> 0, o -> o instanceof Integer);
        b.pop();
        b.push("robe");
        // Key robe.elementPower, default 0.05, within 0 to 1.
        ROBE_ELEMENT_POWER = b
                .comment("Robes: element power of each elemental piece, share (0.05: +5 percent).")
                .defineInRange("elementPower", 0.05, 0.0, 1.0);
        // Key robe.emberSeconds, default 3, from 0 to 60.
        ROBE_EMBER_SECONDS = b
                .comment("Ember robe set: seconds fire spells set their target alight.")
                .defineInRange("emberSeconds", 3.0, 0.0, 60.0);
        // Key robe.galeCast, default 0.1, within 0 to 1.
        ROBE_GALE_CAST = b
                .comment("Gale robe set: cast speed bonus, share.")
                .defineInRange("galeCast", 0.1, 0.0, 1.0);
        // Key robe.mana, an integer default 10, from 0 to 10000.
        ROBE_MANA = b
                .comment("Robes: max mana each piece adds.")
                .defineInRange("mana", 10, 0, 10000);
        // Key robe.regen, default 0.25, from 0 to 100.
        ROBE_REGEN = b
                .comment("Robes: mana regeneration per second each piece adds.")
                .defineInRange("regen", 0.25, 0.0, 100.0);
        // Key robe.setCooldown, default 0.1, within 0 to 1.
        ROBE_SET_COOLDOWN = b
                .comment("Full robe set: cooldown cut, share 0..1.")
                .defineInRange("setCooldown", 0.1, 0.0, 1.0);
        // Key robe.setElementPower, default 0.1, within 0 to 1.
        ROBE_SET_ELEMENT_POWER = b
                .comment("Full elemental robe set: extra power of its element, share.")
                .defineInRange("setElementPower", 0.1, 0.0, 1.0);
        // Key robe.stoneKnockback, default 0.5, within 0 to 1.
        ROBE_STONE_KNOCKBACK = b
                .comment("Stone robe set: knockback resistance, share 0..1.")
                .defineInRange("stoneKnockback", 0.5, 0.0, 1.0);
        // Key robe.tideRegen, default 1, from 0 to 100.
        ROBE_TIDE_REGEN = b
                .comment("Tide robe set: extra mana regeneration per second.")
                .defineInRange("tideRegen", 1.0, 0.0, 100.0);
        // Key robe.voidEfficiency, default 0.1, within 0 to 1.
        ROBE_VOID_EFFICIENCY = b
                .comment("Void robe set: mana efficiency bonus, share.")
                .defineInRange("voidEfficiency", 0.1, 0.0, 1.0);
        b.pop();
        b.push("rune");
        // Key rune.circlesOthers, on by default.
        RUNE_CIRCLES_OTHERS = b
                .comment("Send the rune circles of a cast to other players nearby (each client may still hide them).")
                .define("circlesOthers", true);
        // Key rune.maxCrit, default 0.5, within 0 to 1.
        RUNE_MAX_CRIT = b
                .comment("Runes: highest crit chance all runes of a spell may give, share 0..1.")
                .defineInRange("maxCrit", 0.5, 0.0, 1.0);
        // Key rune.maxExecute, default 0.25, within 0 to 1.
        RUNE_MAX_EXECUTE = b
                .comment("Runes: highest execute threshold all runes of a spell may give, share 0..1 of max health.")
                .defineInRange("maxExecute", 0.25, 0.0, 1.0);
        // Key rune.maxPower, default 3. The floor of 0.1 keeps it above zero.
        RUNE_MAX_POWER = b
                .comment("Runes: highest power multiplier all runes of a spell may give.")
                .defineInRange("maxPower", 3.0, 0.1, 20.0);
        // Key rune.minCooldown, default 0.25, within 0 to 1.
        RUNE_MIN_COOLDOWN = b
                .comment("Runes: lowest cooldown multiplier all runes of a spell may give.")
                .defineInRange("minCooldown", 0.25, 0.0, 1.0);
        // Key rune.minMana, default 0.25, within 0 to 1.
        RUNE_MIN_MANA = b
                .comment("Runes: lowest mana cost multiplier all runes of a spell may give.")
                .defineInRange("minMana", 0.25, 0.0, 1.0);
        // Key rune.minPower, default 0.25. The spec does not compare it with maxPower.
        RUNE_MIN_POWER = b
                .comment("Runes: lowest power multiplier all runes of a spell may give.")
                .defineInRange("minPower", 0.25, 0.0, 1.0);
        b.pop();
        b.push("sanctum");
        // Key sanctum.enabled, on by default.
        SANCTUM_ENABLED = b
                .comment("Allow the sanctum spell.")
                .define("enabled", true);
        // Key sanctum.halfWidth, default 8, so the default sanctum is 8 + 1 + 8 = 17 blocks across
        // if the centre block counts.
        SANCTUM_HALF_WIDTH = b
                .comment("Sanctum: blocks from the centre to each side.")
                .defineInRange("halfWidth", 8, 1, 64);
        // Key sanctum.height, default 8, from 1 to 128.
        SANCTUM_HEIGHT = b
                .comment("Sanctum: height, in blocks.")
                .defineInRange("height", 8, 1, 128);
        // Key sanctum.max, default 2, from 1 to 16.
        SANCTUM_MAX = b
                .comment("Sanctum: most zones one caster may hold; the oldest is dropped for a new one.")
                .defineInRange("max", 2, 1, 16);
        // Key sanctum.minutes, an integer from 1 to 1440, default 10.
        SANCTUM_MINUTES = b
                .comment("Sanctum: how long it lasts, in minutes (times the duration rune).")
                .defineInRange("minutes", 10, 1, 1440);
        b.pop();
        b.push("scriptorium");
        // Key scriptorium.catalyst, a free-form string defaulting to minecraft:glowstone_dust.
        SCRIPTORIUM_CATALYST = b
                .comment("Scriptorium: item id of the catalyst that copying a scroll needs.")
                .define("catalyst", "minecraft:glowstone_dust");
        // Key scriptorium.cooldown, default 100 ticks, from 0 to 72000.
        SCRIPTORIUM_COOLDOWN = b
                .comment("Scriptorium: ticks a player waits between two copies.")
                .defineInRange("cooldown", 100, 0, 72000);
        // Key scriptorium.enabled, on by default.
        SCRIPTORIUM_ENABLED = b
                .comment("Allow the scriptorium (copying scrolls).")
                .define("enabled", true);
        // Key scriptorium.ink, default 1, 2, 3, 4, 5, one entry per tier. Only the Integer type of
        // each entry is checked.
        SCRIPTORIUM_INK = b
                .comment("Scriptorium: ink a copy needs, one entry per scroll tier 1 to 5.")
                .defineListAllowEmpty("ink", List.of(1, 2, 3, 4, 5), () -> 0, o -> o instanceof Integer);
        // Key scriptorium.smudgeCap, default 0.5, within 0 to 1.
        SCRIPTORIUM_SMUDGE_CAP = b
                .comment("Scriptorium: highest chance 0..1 that a copy comes out smudged.")
                .defineInRange("smudgeCap", 0.5, 0.0, 1.0);
        // Key scriptorium.smudgeStep, default 0.1. Going by the comments, the 0.5 cap is reached
        // after five generations.
        SCRIPTORIUM_SMUDGE_STEP = b
                .comment("Scriptorium: smudge chance added per generation after the first copy, share 0..1.")
                .defineInRange("smudgeStep", 0.1, 0.0, 1.0);
        b.pop();
        b.push("seedburst");
        // Key seedburst.actions, default 64, from 1 to 4096.
        SEEDBURST_ACTIONS = b
                .comment("Seedburst: most crops it grows or harvests per cast.")
                .defineInRange("actions", 64, 1, 4096);
        // Key seedburst.trees, default 4, from 0 to 64.
        SEEDBURST_TREES = b
                .comment("Seedburst: most saplings it grows into trees per cast.")
                .defineInRange("trees", 4, 0, 64);
        b.pop();
        b.push("shape");
        // Key shape.cap, default 2. The floor of 1 keeps it from shrinking shapes.
        SHAPE_CAP = b
                .comment("Largest size multiplier that spell size gives to auras and spell shapes.")
                .defineInRange("cap", 2.0, 1.0, 10.0);
        b.pop();
        b.push("sharing");
        // Key sharing.cooldownSeconds, default 30, from 0 to 3600.
        SHARING_COOLDOWN_SECONDS = b
                .comment("Spell sharing: seconds a player waits between two shares.")
                .defineInRange("cooldownSeconds", 30, 0, 3600);
        // Key sharing.enabled, on by default.
        SHARING_ENABLED = b
                .comment("Players may share spells with each other.")
                .define("enabled", true);
        b.pop();
        b.push("sigil");
        // Key sigil.power, default 0.1, within 0 to 1.
        SIGIL_POWER = b
                .comment("Sigils: element power while standing in a sigil's place, share (0.1: +10 percent).")
                .defineInRange("power", 0.1, 0.0, 1.0);
        // Key sigil.resist, default 0.1, within 0 to 1.
        SIGIL_RESIST = b
                .comment("Sigils: element resistance while standing in a sigil's place, share (0.1: +10 percent).")
                .defineInRange("resist", 0.1, 0.0, 1.0);
        b.pop();
        b.push("sky");
        // Key sky.lanterns, on by default.
        SKY_LANTERNS = b
                .comment("Players may release sky lanterns.")
                .define("lanterns", true);
        // Key sky.lanternsPerArea, default 32, from 1 to 1000.
        SKY_LANTERNS_PER_AREA = b
                .comment("Sky lanterns: most lanterns in the air round one place.")
                .defineInRange("lanternsPerArea", 32, 1, 1000);
        // Key sky.lanternsPerPlayer, default 8, from 1 to 1000.
        SKY_LANTERNS_PER_PLAYER = b
                .comment("Sky lanterns: most lanterns one player has in the air in a dimension.")
                .defineInRange("lanternsPerPlayer", 8, 1, 1000);
        // Key sky.lanternSeconds, default 120 and 300. Only the Double type of each entry is
        // checked, not the pair's count or order.
        SKY_LANTERN_SECONDS = b
                .comment("Sky lanterns: least and most seconds a lantern flies.")
                .defineListAllowEmpty("lanternSeconds", List.of(120.0, 300.0), () -> 0.0, o -> o instanceof Double);
        b.pop();
        b.push("sleep");
        // Key sleep.cap, default 5, from 0 to 100.
        SLEEP_CAP = b
                .comment("Grave sleep: most creatures one player may lay to sleep.")
                .defineInRange("cap", 5, 0, 100);
        b.pop();
        b.push("soul");
        // Key soul.decay, default 1, from 0 to 1000.
        SOUL_DECAY = b
                .comment("Souls: decay once a minute, for souls above the floor (0: souls never decay).")
                .defineInRange("decay", 1, 0, 1000);
        // Key soul.decayFloor, default 10, from 0 to 100000.
        SOUL_DECAY_FLOOR = b
                .comment("Souls: counts at or below this never decay.")
                .defineInRange("decayFloor", 10, 0, 100000);
        b.pop();
        b.push("sound");
        // Key sound.maxPerTick, default 16, from 0 to 1000.
        SOUND_MAX_PER_TICK = b
                .comment("Most spell sounds played per tick in a dimension (0: no limit).")
                .defineInRange("maxPerTick", 16, 0, 1000);
        b.pop();
        b.push("spark");
        // Key spark.base, default 0.05, within 0 to 1.
        SPARK_BASE = b
                .comment("Vigil spark: base chance 0..1 a roll wins.")
                .defineInRange("base", 0.05, 0.0, 1.0);
        // Key spark.deathCap, default 0.2. At 0.05 per death, it is reached after four counted
        // deaths.
        SPARK_DEATH_CAP = b
                .comment("Vigil spark: most chance deaths add.")
                .defineInRange("deathCap", 0.2, 0.0, 1.0);
        // Key spark.deathGap, in minutes from 0 to 1440, default 10.
        SPARK_DEATH_GAP = b
                .comment("Vigil spark: minutes between two deaths that both count.")
                .defineInRange("deathGap", 10, 0, 1440);
        // Key spark.lowhpCap, default 0.1. At 0.02 per close call, that is five close calls.
        SPARK_LOWHP_CAP = b
                .comment("Vigil spark: most chance close calls at low health add.")
                .defineInRange("lowhpCap", 0.1, 0.0, 1.0);
        // Key spark.max, default 0.5, within 0 to 1.
        SPARK_MAX = b
                .comment("Vigil spark: highest earned chance before pity.")
                .defineInRange("max", 0.5, 0.0, 1.0);
        // Key spark.outlastCap, default 0.15. At 0.05 each, that is three phenomena.
        SPARK_OUTLAST_CAP = b
                .comment("Vigil spark: most chance outlasted phenomena add.")
                .defineInRange("outlastCap", 0.15, 0.0, 1.0);
        // Key spark.perDeath, default 0.05, within 0 to 1.
        SPARK_PER_DEATH = b
                .comment("Vigil spark: chance per counted death.")
                .defineInRange("perDeath", 0.05, 0.0, 1.0);
        // Key spark.perLowhp, default 0.02, within 0 to 1.
        SPARK_PER_LOWHP = b
                .comment("Vigil spark: chance per close call at low health.")
                .defineInRange("perLowhp", 0.02, 0.0, 1.0);
        // Key spark.perOutlast, default 0.05, within 0 to 1.
        SPARK_PER_OUTLAST = b
                .comment("Vigil spark: chance per outlasted phenomenon.")
                .defineInRange("perOutlast", 0.05, 0.0, 1.0);
        // Key spark.pity, default 0.05, within 0 to 1.
        SPARK_PITY = b
                .comment("Vigil spark: chance added per failed roll, when pity is on.")
                .defineInRange("pity", 0.05, 0.0, 1.0);
        // Key spark.pityOn, on by default.
        SPARK_PITY_ON = b
                .comment("Vigil spark: each failed roll makes the next more likely.")
                .define("pityOn", true);
        b.pop();
        b.push("stage");
        // Key stage.limit, default 2, from 0 to 64.
        STAGE_LIMIT = b
                .comment("Necromancy: thrall limit added per necromancy stage.")
                .defineInRange("limit", 2, 0, 64);
        // Key stage.reserveCut, default 0.2, within 0 to 1.
        STAGE_RESERVE_CUT = b
                .comment("Necromancy: thrall mana reservation cut per necromancy stage, share 0..1.")
                .defineInRange("reserveCut", 0.2, 0.0, 1.0);
        b.pop();
        b.push("stage2");
        // Key stage2.kills, in its own stage2 table, default 50, from 0 to 100000.
        STAGE2_KILLS = b
                .comment("Necromancy: kills by thralls needed for stage 2.")
                .defineInRange("kills", 50, 0, 100000);
        b.pop();
        b.push("starfall");
        // Key starfall.interval, an integer from 1 to 3600, default 30.
        STARFALL_INTERVAL = b
                .comment("Starfall: mean seconds between falling stars at full intensity.")
                .defineInRange("interval", 30, 1, 3600);
        b.pop();
        b.push("start");
        // Key start.bloodMana, default 80, from 0 to 100000.
        START_BLOOD_MANA = b
                .comment("Blood path: max mana at the start of the path.")
                .defineInRange("bloodMana", 80.0, 0.0, 100000.0);
        // Key start.bloodRegen, default 1, from 0 to 1000.
        START_BLOOD_REGEN = b
                .comment("Blood path: mana regeneration per second at the start of the path.")
                .defineInRange("bloodRegen", 1.0, 0.0, 1000.0);
        // Key start.mana, on by default.
        START_MANA = b
                .comment("Everyone has mana from the start; off, mana awakens only when a player chooses a path (and the per-path start values apply).")
                .define("mana", true);
        // Key start.naturalMana, default 100, from 0 to 100000.
        START_NATURAL_MANA = b
                .comment("Natural path: max mana at the start of the path.")
                .defineInRange("naturalMana", 100.0, 0.0, 100000.0);
        // Key start.naturalRegen, default 2, from 0 to 1000.
        START_NATURAL_REGEN = b
                .comment("Natural path: mana regeneration per second at the start of the path.")
                .defineInRange("naturalRegen", 2.0, 0.0, 1000.0);
        // Key start.technicalMana, default 100, from 0 to 100000.
        START_TECHNICAL_MANA = b
                .comment("Technical path: max mana at the start of the path.")
                .defineInRange("technicalMana", 100.0, 0.0, 100000.0);
        // Key start.technicalRegen, default 1.5, from 0 to 1000.
        START_TECHNICAL_REGEN = b
                .comment("Technical path: mana regeneration per second at the start of the path.")
                .defineInRange("technicalRegen", 1.5, 0.0, 1000.0);
        b.pop();
        b.push("stasis");
        // Key stasis.bossFactor, default 0.5, within 0 to 1.
        STASIS_BOSS_FACTOR = b
                .comment("Stasis: share 0..1 of the hold that bosses and other resisting creatures suffer.")
                .defineInRange("bossFactor", 0.5, 0.0, 1.0);
        // Key stasis.enabled, on by default.
        STASIS_ENABLED = b
                .comment("Allow the stasis spell.")
                .define("enabled", true);
        // Key stasis.range, default 24, from 1 to 128.
        STASIS_RANGE = b
                .comment("Stasis: how far it reaches, in blocks.")
                .defineInRange("range", 24.0, 1.0, 128.0);
        // Key stasis.seconds, an integer from 1 to 600, default 5.
        STASIS_SECONDS = b
                .comment("Stasis: how long it holds, in seconds (times the duration rune).")
                .defineInRange("seconds", 5, 1, 600);
        b.pop();
        b.push("steam");
        // Key steam.copperFire, default 1, from 0 to 100.
        STEAM_COPPER_FIRE = b
                .comment("Copper steam gear: fire damage taken less per piece worn.")
                .defineInRange("copperFire", 1.0, 0.0, 100.0);
        // Key steam.dashCooldown, default 40 ticks, from 0 to 72000.
        STEAM_DASH_COOLDOWN = b
                .comment("Steam dash: cooldown in ticks.")
                .defineInRange("dashCooldown", 40, 0, 72000);
        // Key steam.dashMana, default 8, from 0 to 10000.
        STEAM_DASH_MANA = b
                .comment("Steam dash: mana per dash.")
                .defineInRange("dashMana", 8.0, 0.0, 10000.0);
        // Key steam.dashSpeed, default 1.2, from 0 to 10.
        STEAM_DASH_SPEED = b
                .comment("Steam dash: horizontal speed of the dash, in blocks per tick.")
                .defineInRange("dashSpeed", 1.2, 0.0, 10.0);
        // Key steam.fallSafe, default 6. The floor of 3 keeps it at or above the vanilla 3 that
        // the comment names.
        STEAM_FALL_SAFE = b
                .comment("Clockbrass boots: height a fall may have without damage, in blocks (vanilla 3).")
                .defineInRange("fallSafe", 6.0, 3.0, 256.0);
        // Key steam.leyRange, default 64, from 1 to 512.
        STEAM_LEY_RANGE = b
                .comment("Steam goggles: how far ley lines are shown, in blocks.")
                .defineInRange("leyRange", 64.0, 1.0, 512.0);
        // Key steam.pressureAbsorb, default 0.5, within 0 to 1.
        STEAM_PRESSURE_ABSORB = b
                .comment("Steam pressure: share 0..1 of a hit vented away when the gauge is full.")
                .defineInRange("pressureAbsorb", 0.5, 0.0, 1.0);
        // Key steam.pressureHit, default 10. Going by the comments, ten hits fill the 100-point
        // gauge.
        STEAM_PRESSURE_HIT = b
                .comment("Steam pressure: gauge gained per hit dealt or taken (full at 100).")
                .defineInRange("pressureHit", 10.0, 0.0, 100.0);
        // Key steam.pressureMinHit, default 4, from 0 to 1000.
        STEAM_PRESSURE_MIN_HIT = b
                .comment("Steam pressure: smallest hit that vents a full gauge.")
                .defineInRange("pressureMinHit", 4.0, 0.0, 1000.0);
        // Key steam.pressureSprint, default 5. Going by the comments, 20 seconds of sprinting
        // fills the gauge.
        STEAM_PRESSURE_SPRINT = b
                .comment("Steam pressure: gauge gained per second of sprinting (full at 100).")
                .defineInRange("pressureSprint", 5.0, 0.0, 100.0);
        // Key steam.riftRange, default 32, from 1 to 256.
        STEAM_RIFT_RANGE = b
                .comment("Steam goggles: how far rift creatures are revealed, in blocks.")
                .defineInRange("riftRange", 32.0, 1.0, 256.0);
        // Key steam.setMana, default 30, from 0 to 10000.
        STEAM_SET_MANA = b
                .comment("Full brass steam set: extra max mana.")
                .defineInRange("setMana", 30.0, 0.0, 10000.0);
        // Key steam.setRegen, default 0.5, from 0 to 100.
        STEAM_SET_REGEN = b
                .comment("Full brass steam set: extra mana regeneration per second.")
                .defineInRange("setRegen", 0.5, 0.0, 100.0);
        // Key steam.step, default 0.5, from 0 to 3.
        STEAM_STEP = b
                .comment("Clockbrass boots: extra step height, in blocks.")
                .defineInRange("step", 0.5, 0.0, 3.0);
        // Key steam.strikeChance, default 0.01, within 0 to 1.
        STEAM_STRIKE_CHANCE = b
                .comment("Full copper steam set: chance 0..1 per second in a thunderstorm of a lightning gift.")
                .defineInRange("strikeChance", 0.01, 0.0, 1.0);
        // Key steam.strikeDrop, default 0.5, within 0 to 1.
        STEAM_STRIKE_DROP = b
                .comment("Full copper steam set: chance 0..1 that a lightning strike on the wearer leaves a gift.")
                .defineInRange("strikeDrop", 0.5, 0.0, 1.0);
        b.pop();
        b.push("storm");
        // Key storm.strikeMax, default 60, from 1 to 3600. The spec does not compare it with
        // strikeMin.
        STORM_STRIKE_MAX = b
                .comment("Magic storm: most seconds between lightning strikes near a player.")
                .defineInRange("strikeMax", 60, 1, 3600);
        // Key storm.strikeMin, default 20, from 1 to 3600, checked only against its own range.
        STORM_STRIKE_MIN = b
                .comment("Magic storm: fewest seconds between lightning strikes near a player.")
                .defineInRange("strikeMin", 20, 1, 3600);
        b.pop();
        b.push("study");
        // Key study.casts, default 10, 20, 40, 80, 160, doubling each tier. The spec does not
        // enforce the five-entry minimum.
        STUDY_CASTS = b
                .comment("Studying a scroll: casts needed to learn its spell, one entry per scroll tier 1 to 5 (at least 5 entries).")
                .defineListAllowEmpty("casts", List.of(10, 20, 40, 80, 160), () -> 0, o -> o instanceof Integer);
        b.pop();
        b.push("tame");
        // Key tame.baseLimit, default 2, from 0 to 64.
        TAME_BASE_LIMIT = b
                .comment("Taming: tamed creatures a player may keep at first (one more per two command limit points above 2).")
                .defineInRange("baseLimit", 2, 0, 64);
        // Key tame.bondMax, default 100. The floor of 1 keeps it above zero.
        TAME_BOND_MAX = b
                .comment("Taming: bond at which a tamed creature's bond is full.")
                .defineInRange("bondMax", 100.0, 1.0, 100000.0);
        // Key tame.bondPerFood, default 0.5, from 0 to 1000.
        TAME_BOND_PER_FOOD = b
                .comment("Taming: bond per point of nutrition of food it is given.")
                .defineInRange("bondPerFood", 0.5, 0.0, 1000.0);
        // Key tame.bondPerKill, default 2, from 0 to 1000.
        TAME_BOND_PER_KILL = b
                .comment("Taming: bond per kill it makes.")
                .defineInRange("bondPerKill", 2.0, 0.0, 1000.0);
        // Key tame.bondPerMinute, default 1. Going by the comments, that alone fills a 100 bond in
        // 100 minutes.
        TAME_BOND_PER_MINUTE = b
                .comment("Taming: bond per minute spent near its owner.")
                .defineInRange("bondPerMinute", 1.0, 0.0, 1000.0);
        // Key tame.bondPower, default 0.25, from 0 to 10.
        TAME_BOND_POWER = b
                .comment("Taming: extra health and strength at a full bond, share.")
                .defineInRange("bondPower", 0.25, 0.0, 10.0);
        // Key tame.bondReserveCut, default 0.5, within 0 to 1.
        TAME_BOND_RESERVE_CUT = b
                .comment("Taming: share 0..1 of the mana reservation forgiven at a full bond.")
                .defineInRange("bondReserveCut", 0.5, 0.0, 1.0);
        // Key tame.enabled, on by default.
        TAME_ENABLED = b
                .comment("Allow taming creatures with magic.")
                .define("enabled", true);
        // Key tame.maxLimit, default 8, from 0 to 64. The spec does not compare it with baseLimit.
        TAME_MAX_LIMIT = b
                .comment("Taming: most tamed creatures a player may keep.")
                .defineInRange("maxLimit", 8, 0, 64);
        // Key tame.range, default 16, from 1 to 64.
        TAME_RANGE = b
                .comment("Taming: how far the taming spell reaches, in blocks.")
                .defineInRange("range", 16.0, 1.0, 64.0);
        // Key tame.reserveBase, default 0.05, within 0 to 1.
        TAME_RESERVE_BASE = b
                .comment("Taming: share 0..1 of max mana each tamed creature reserves.")
                .defineInRange("reserveBase", 0.05, 0.0, 1.0);
        // Key tame.reservePerPower, default 0.002. Going by the comments, a power of 100 adds 0.2
        // to the base 0.05.
        TAME_RESERVE_PER_POWER = b
                .comment("Taming: extra reserved share per point of creature power (health + 3 x attack + 2 x armour).")
                .defineInRange("reservePerPower", 0.002, 0.0, 1.0);
        b.pop();
        b.push("tech");
        // Key tech.capacity, default 0.25, from 0 to 10.
        TECH_CAPACITY = b
                .comment("Technical path: extra infusion capacity from stage 1, share (0.25: +25 percent).")
                .defineInRange("capacity", 0.25, 0.0, 10.0);
        // Key tech.cellDaily, default 20. At 2 points per cell, that is ten cells a day.
        TECH_CELL_DAILY = b
                .comment("Technical path points that filling mana cells may earn a day.")
                .defineInRange("cellDaily", 20, 0, 10000);
        // Key tech.cellPp, default 2, from 0 to 10000.
        TECH_CELL_PP = b
                .comment("Technical path points per mana cell filled.")
                .defineInRange("cellPp", 2, 0, 10000);
        // Key tech.cellRefill, default 8, from 0 to 10000.
        TECH_CELL_REFILL = b
                .comment("Technical path: mana a cell may refill from the player's pool per check (whole points).")
                .defineInRange("cellRefill", 8.0, 0.0, 10000.0);
        // Key tech.cellSave, default 0.25, within 0 to 1.
        TECH_CELL_SAVE = b
                .comment("Technical path: from stage 2, share 0..1 of mana drawn from cells that is saved.")
                .defineInRange("cellSave", 0.25, 0.0, 1.0);
        // Key tech.forgePp, default 10, from 0 to 10000.
        TECH_FORGE_PP = b
                .comment("Technical path points for forging an item kind the first time.")
                .defineInRange("forgePp", 10, 0, 10000);
        // Key tech.resonancePp, default 10, from 0 to 10000.
        TECH_RESONANCE_PP = b
                .comment("Technical path points per infusion resonance.")
                .defineInRange("resonancePp", 10, 0, 10000);
        // Key tech.setMana, default 50, from 0 to 10000.
        TECH_SET_MANA = b
                .comment("Technical path: extra max mana at stage 4 with a full tech set.")
                .defineInRange("setMana", 50.0, 0.0, 10000.0);
        // Key tech.setPower, default 0.1, from 0 to 10.
        TECH_SET_POWER = b
                .comment("Technical path: extra spell power at stage 4 with a full tech set, share.")
                .defineInRange("setPower", 0.1, 0.0, 10.0);
        // Key tech.staffPp, default 20, from 0 to 10000.
        TECH_STAFF_PP = b
                .comment("Technical path points for a staff of a new head tier.")
                .defineInRange("staffPp", 20, 0, 10000);
        // Key tech.stagePp, default 100, 300, 700, 1500, the same default as the other two paths.
        TECH_STAGE_PP = b
                .comment("Technical path points needed for stages 1 to 4, rising.")
                .defineListAllowEmpty("stagePp", List.of(100, 300, 700, 1500), () -> 0, o -> o instanceof Integer);
        // Key tech.thrift, default 0.2, within 0 to 1.
        TECH_THRIFT = b
                .comment("Technical path: from stage 1, share 0..1 less mana paid for gear durability.")
                .defineInRange("thrift", 0.2, 0.0, 1.0);
        // Key tech.upgradeDaily, default 20. At 5 points each, that is four upgrades a day.
        TECH_UPGRADE_DAILY = b
                .comment("Technical path points that upgrades may earn a day.")
                .defineInRange("upgradeDaily", 20, 0, 10000);
        // Key tech.upgradePp, default 5, from 0 to 10000.
        TECH_UPGRADE_PP = b
                .comment("Technical path points per upgrade applied.")
                .defineInRange("upgradePp", 5, 0, 10000);
        b.pop();
        b.push("teleports");
        // Key teleports.enabled, on by default.
        TELEPORTS_ENABLED = b
                .comment("Allow teleports (blink, recall, travel scrolls and teleport spells).")
                .define("enabled", true);
        b.pop();
        b.push("tether");
        // Key tether.break, default 24, from 1 to 256.
        TETHER_BREAK = b
                .comment("Tether: it breaks when the two ends are farther apart than this, in blocks.")
                .defineInRange("break", 24.0, 1.0, 256.0);
        // Key tether.partnerRadius, default 8, from 1 to 64.
        TETHER_PARTNER_RADIUS = b
                .comment("Tether: how far from the caster a partner is looked for, in blocks.")
                .defineInRange("partnerRadius", 8.0, 1.0, 64.0);
        // Key tether.share, default 0.5, within 0 to 1.
        TETHER_SHARE = b
                .comment("Tether: share 0..1 of damage taken that is passed to the partner.")
                .defineInRange("share", 0.5, 0.0, 1.0);
        b.pop();
        b.push("thrall");
        // Key thrall.daylightBurns, off by default.
        THRALL_DAYLIGHT_BURNS = b
                .comment("Thralls burn in daylight like other undead; off, their daylight fire is put out.")
                .define("daylightBurns", false);
        // Key thrall.farBlocks, default 64, from 8 to 1024.
        THRALL_FAR_BLOCKS = b
                .comment("Thralls: a thrall this far from its owner crumbles after its lifetime, in blocks.")
                .defineInRange("farBlocks", 64.0, 8.0, 1024.0);
        // Key thrall.limitCap, default 12, from 0 to 256.
        THRALL_LIMIT_CAP = b
                .comment("Thralls: most thralls one player may have, whatever the limit and stage say.")
                .defineInRange("limitCap", 12, 0, 256);
        // Key thrall.minutes, an integer from 1 to 1440, default 10.
        THRALL_MINUTES = b
                .comment("Thralls: lifetime of a thrall away from its owner, in minutes.")
                .defineInRange("minutes", 10, 1, 1440);
        // Key thrall.reservationCap, default 0.5, within 0 to 1.
        THRALL_RESERVATION_CAP = b
                .comment("Thralls and tamed creatures: most of the max mana, share 0..1, they may reserve together.")
                .defineInRange("reservationCap", 0.5, 0.0, 1.0);
        // Key thrall.respectClaims, on by default.
        THRALL_RESPECT_CLAIMS = b
                .comment("Thralls do not enter claimed land their owner is not in.")
                .define("respectClaims", true);
        // Key thrall.serverCap, default 100, from 0 to 10000.
        THRALL_SERVER_CAP = b
                .comment("Thralls: most thralls on the server at once.")
                .defineInRange("serverCap", 100, 0, 10000);
        b.pop();
        b.push("title");
        // Key title.ap, default 10, from 0 to 1000.
        TITLE_AP = b
                .comment("Ability points for earning a title.")
                .defineInRange("ap", 10, 0, 1000);
        b.pop();
        b.push("trait");
        // Key trait.capCrit, default 0.75, within 0 to 1.
        TRAIT_CAP_CRIT = b
                .comment("Highest spell crit chance from all sources, share 0..1.")
                .defineInRange("capCrit", 0.75, 0.0, 1.0);
        // Key trait.capHaste, default 0.3. The range starts at 0, so the "or less" case in the
        // comment cannot come from the file.
        TRAIT_CAP_HASTE = b
                .comment("Highest post-cast haste, share (0 or less: none).")
                .defineInRange("capHaste", 0.3, 0.0, 10.0);
        // Key trait.capLifesteal, default 0.3, within 0 to 1.
        TRAIT_CAP_LIFESTEAL = b
                .comment("Highest spell life steal, share 0..1 of damage dealt.")
                .defineInRange("capLifesteal", 0.3, 0.0, 1.0);
        // Key trait.capManaShield, default 0.5, within 0 to 1.
        TRAIT_CAP_MANA_SHIELD = b
                .comment("Highest share 0..1 of damage the mana shield may take.")
                .defineInRange("capManaShield", 0.5, 0.0, 1.0);
        // Key trait.capPenetration, default 0.5, within 0 to 1.
        TRAIT_CAP_PENETRATION = b
                .comment("Highest element penetration, share 0..1.")
                .defineInRange("capPenetration", 0.5, 0.0, 1.0);
        // Key trait.capResist, default 0.75, within 0 to 1.
        TRAIT_CAP_RESIST = b
                .comment("Highest control resistance, share 0..1.")
                .defineInRange("capResist", 0.75, 0.0, 1.0);
        b.pop();
        b.push("travel");
        // Key travel.castTicks, default 100 (5 seconds), from 1 to 1200.
        TRAVEL_CAST_TICKS = b
                .comment("Dimensional scroll: ticks of reading before the jump.")
                .defineInRange("castTicks", 100, 1, 1200);
        // Key travel.cooldownTicks, default 1200 (one minute), from 0 to 72000.
        TRAVEL_COOLDOWN_TICKS = b
                .comment("Dimensional scroll: cooldown after a jump, in ticks.")
                .defineInRange("cooldownTicks", 1200, 0, 72000);
        // Key travel.mana, default 0.25. Going by the comments, that is 25 from a 100-point pool.
        TRAVEL_MANA = b
                .comment("Dimensional scroll: mana cost, share 0..1 of the player's mana pool.")
                .defineInRange("mana", 0.25, 0.0, 1.0);
        b.pop();
        b.push("tree");
        // Key tree.respecLevels, default 5, from 0 to 1000.
        TREE_RESPEC_LEVELS = b
                .comment("Experience levels it costs to reset the perk tree.")
                .defineInRange("respecLevels", 5, 0, 1000);
        b.pop();
        b.push("ult");
        // Key ult.ascentTicks, default 40. The floor of 1 keeps it above zero, and UltimateFx also
        // guards it with Math.max(1, …).
        ULT_ASCENT_TICKS = b
                .comment("Judgement: ticks the caster takes to rise to the peak.")
                .defineInRange("ascentTicks", 40, 1, 1200);
        // Key ult.beamsPerTick, default 4, from 1 to 64.
        ULT_BEAMS_PER_TICK = b
                .comment("Judgement: most beams fired per tick during the barrage.")
                .defineInRange("beamsPerTick", 4, 1, 64);
        // Key ult.circles, default 8, from 1 to 64.
        ULT_CIRCLES = b
                .comment("Judgement: rune circles above the caster during the barrage.")
                .defineInRange("circles", 8, 1, 64);
        // Key ult.drainShare, default 0.05. Going by the comments, a full pool lasts 20 seconds at
        // that rate.
        ULT_DRAIN_SHARE = b
                .comment("Judgement: share 0..1 of max mana drained per second while it runs.")
                .defineInRange("drainShare", 0.05, 0.0, 1.0);
        // Key ult.enabled, on by default.
        ULT_ENABLED = b
                .comment("Allow Judgement, the ultimate spell.")
                .define("enabled", true);
        // Key ult.floor, default 0.5, from 0 to 1000.
        ULT_FLOOR = b
                .comment("Judgement: least damage per tick to each target.")
                .defineInRange("floor", 0.5, 0.0, 1000.0);
        // Key ult.height, default 12, from 2 to 128.
        ULT_HEIGHT = b
                .comment("Judgement: highest the caster rises, in blocks.")
                .defineInRange("height", 12.0, 2.0, 128.0);
        // Key ult.hitsCompanions, off by default.
        ULT_HITS_COMPANIONS = b
                .comment("Judgement also strikes the caster's pets, thralls and tamed creatures.")
                .define("hitsCompanions", false);
        // Key ult.hitsPassive, off by default.
        ULT_HITS_PASSIVE = b
                .comment("Judgement also strikes passive creatures.")
                .define("hitsPassive", false);
        // Key ult.hitsPlayers, off by default.
        ULT_HITS_PLAYERS = b
                .comment("Judgement also strikes other players (never creative ones).")
                .define("hitsPlayers", false);
        // Key ult.maxTargets, default 8, from 1 to 256.
        ULT_MAX_TARGETS = b
                .comment("Judgement: most targets struck per tick; more are taken in turns.")
                .defineInRange("maxTargets", 8, 1, 256);
        // Key ult.minShare, default 0.5, within 0 to 1.
        ULT_MIN_SHARE = b
                .comment("Judgement: share 0..1 of max mana needed to begin.")
                .defineInRange("minShare", 0.5, 0.0, 1.0);
        // Key ult.minSky, default 6, from 2 to 256. The spec does not compare it with ult.height.
        ULT_MIN_SKY = b
                .comment("Judgement: free blocks of sky above the caster needed to begin.")
                .defineInRange("minSky", 6, 2, 256);
        // Key ult.percent, default 0.01. Going by the comments, a 200-health target takes 2 per
        // tick, above the 0.5 floor.
        ULT_PERCENT = b
                .comment("Judgement: share 0..1 of each target's max health dealt per tick.")
                .defineInRange("percent", 0.01, 0.0, 1.0);
        // Key ult.range, default 32, from 1 to 128.
        ULT_RANGE = b
                .comment("Judgement: how far from the caster targets are found, in blocks.")
                .defineInRange("range", 32.0, 1.0, 128.0);
        // Key ult.revealTicks, default 40, from 1 to 1200.
        ULT_REVEAL_TICKS = b
                .comment("Judgement: ticks between reaching the peak and the barrage.")
                .defineInRange("revealTicks", 40, 1, 1200);
        b.pop();
        b.push("validation");
        // Key validation.notifyOps, off by default.
        VALIDATION_NOTIFY_OPS = b
                .comment("Tell operators in chat when the content check finds problems (they are always logged).")
                .define("notifyOps", false);
        b.pop();
        b.push("vest");
        // Key vest.awakenedAspect, default 0.25, from 0 to 10.
        VEST_AWAKENED_ASPECT = b
                .comment("Awakened vestments: aspect strength added by a full set of four.")
                .defineInRange("awakenedAspect", 0.25, 0.0, 10.0);
        // Key vest.awakenedMana, an integer default 10, from 0 to 10000.
        VEST_AWAKENED_MANA = b
                .comment("Awakened vestments: max mana per piece.")
                .defineInRange("awakenedMana", 10, 0, 10000);
        // Key vest.awakenedRegen, default 0.25, from 0 to 100.
        VEST_AWAKENED_REGEN = b
                .comment("Awakened vestments: mana regeneration per second per piece.")
                .defineInRange("awakenedRegen", 0.25, 0.0, 100.0);
        // Key vest.veinDebt, default 0.1, from 0 to 10.
        VEST_VEIN_DEBT = b
                .comment("Veined vestments: faster blood debt decay per piece, share.")
                .defineInRange("veinDebt", 0.1, 0.0, 10.0);
        // Key vest.veinLifesteal, default 0.02, within 0 to 1.
        VEST_VEIN_LIFESTEAL = b
                .comment("Veined vestments: life steal per piece, share of damage dealt.")
                .defineInRange("veinLifesteal", 0.02, 0.0, 1.0);
        // Key vest.veinPower, default 0.05, from 0 to 10.
        VEST_VEIN_POWER = b
                .comment("Veined vestments: extra power of blood-paid spells per piece, share.")
                .defineInRange("veinPower", 0.05, 0.0, 10.0);
        b.pop();
        b.push("villager");
        // Key villager.dread, on by default.
        VILLAGER_DREAD = b
                .comment("Villagers fear necromancers attended by thralls: worse trades and nervous villagers.")
                .define("dread", true);
        b.pop();
        b.push("weather");
        // Key weather.disabled, empty by default, with String entries only.
        WEATHER_DISABLED = b
                .comment("Weather phenomena that never happen, by id (magic_storm, blizzard, fog, ...).")
                .defineListAllowEmpty("disabled", List.of(), () -> "", o -> o instanceof String);
        // Key weather.hazard, an integer from 0 to 2, default 1.
        WEATHER_HAZARD = b
                .comment("How dangerous weather phenomena are: 0 harmless, 1 normal, 2 double damage and speed.")
                .defineInRange("hazard", 1, 0, 2);
        // Key weather.log, off by default.
        WEATHER_LOG = b
                .comment("Log the weather planner's decisions.")
                .define("log", false);
        // Key weather.planDays, default 3, from 1 to 30.
        WEATHER_PLAN_DAYS = b
                .comment("Weather: in-game days planned ahead.")
                .defineInRange("planDays", 3, 1, 30);
        // Key weather.riteEnabled, on by default.
        WEATHER_RITE_ENABLED = b
                .comment("Allow the weather rite, which calls a phenomenon.")
                .define("riteEnabled", true);
        // Key weather.riteGapMinutes, default 20, from 0 to 1440.
        WEATHER_RITE_GAP_MINUTES = b
                .comment("Weather rite: minutes after a phenomenon before the rite may call another.")
                .defineInRange("riteGapMinutes", 20, 0, 1440);
        // Key weather.riteMinutes, default 5, from 1 to 120.
        WEATHER_RITE_MINUTES = b
                .comment("Weather rite: how long the called phenomenon lasts, in minutes (times the duration rune).")
                .defineInRange("riteMinutes", 5, 1, 120);
        // Key weather.worldDamage, on by default.
        WEATHER_WORLD_DAMAGE = b
                .comment("Magic storm lightning is real lightning that may start fires; off, it only hurts creatures.")
                .define("worldDamage", true);
        b.pop();
        b.push("weekly");
        // Key weekly.challenges, default 3, from 0 to 32. ChallengesTab draws however many goals
        // arrive.
        WEEKLY_CHALLENGES = b
                .comment("Challenges offered each week.")
                .defineInRange("challenges", 3, 0, 32);
        b.pop();
        b.push("well");
        // Key well.bathMult. The floor of 1.0 means this value can never go below 1, and the
        // default is 2.
        WELL_BATH_MULT = b
                .comment("Wellspring: mana regeneration multiplier while bathing.")
                .defineInRange("bathMult", 2.0, 1.0, 100.0);
        // Key well.bathSeconds, an integer from 1 to 3600, default 10.
        WELL_BATH_SECONDS = b
                .comment("Wellspring: seconds of bathing that give the blessing.")
                .defineInRange("bathSeconds", 10, 1, 3600);
        // Key well.blessingRegen, default 1, from 0 to 1000.
        WELL_BLESSING_REGEN = b
                .comment("Wellspring blessing: extra mana regeneration per second.")
                .defineInRange("blessingRegen", 1.0, 0.0, 1000.0);
        // Key well.blessingSeconds, default 300, from 1 to 86400.
        WELL_BLESSING_SECONDS = b
                .comment("Wellspring blessing: how long it lasts, in seconds.")
                .defineInRange("blessingSeconds", 300, 1, 86400);
        // Key well.debtMult. The floor of 1.0 means this value can never go below 1, and the
        // default is 2.
        WELL_DEBT_MULT = b
                .comment("Wellspring: blood debt decay multiplier while bathing.")
                .defineInRange("debtMult", 2.0, 1.0, 100.0);
        // Key well.enabled, on by default.
        WELL_ENABLED = b
                .comment("Generate wellsprings in the world.")
                .define("enabled", true);
        // Key well.lava, on by default.
        WELL_LAVA = b
                .comment("Wellsprings in hot places may turn to lava springs.")
                .define("lava", true);
        // Key well.refill, default 1, within 0 to 1.
        WELL_REFILL = b
                .comment("Wellspring: chance 0..1 that a drained spring refills when checked.")
                .defineInRange("refill", 1.0, 0.0, 1.0);
        // Key well.spacing, default 512, from 64 to 8192.
        WELL_SPACING = b
                .comment("Wellspring: size of the grid cell holding at most one wellspring, in blocks.")
                .defineInRange("spacing", 512, 64, 8192);
        // Key well.vialPerDay, default 3, from 0 to 1000.
        WELL_VIAL_PER_DAY = b
                .comment("Wellspring: vials a player may fill a day (0: none).")
                .defineInRange("vialPerDay", 3, 0, 1000);
        // Key well.vigilSeconds, an integer from 1 to 3600, default 30.
        WELL_VIGIL_SECONDS = b
                .comment("Wellspring: seconds the vigil lasts.")
                .defineInRange("vigilSeconds", 30, 1, 3600);
        b.pop();
        b.push("wings");
        // Key wings.aetherCost, default 4, from 0 to 1000.
        WINGS_AETHER_COST = b
                .comment("Aether wings: mana per second of flight.")
                .defineInRange("aetherCost", 4.0, 0.0, 1000.0);
        // Key wings.aetherSpeed, default 0.05, from 0 to 1.
        WINGS_AETHER_SPEED = b
                .comment("Aether wings: flying speed (creative flight is 0.05).")
                .defineInRange("aetherSpeed", 0.05, 0.0, 1.0);
        // Key wings.boosts, default 3, from 0 to 64.
        WINGS_BOOSTS = b
                .comment("Wings: boosts per flight.")
                .defineInRange("boosts", 3, 0, 64);
        // Key wings.boostMana, default 10, from 0 to 10000.
        WINGS_BOOST_MANA = b
                .comment("Wings: mana per boost.")
                .defineInRange("boostMana", 10.0, 0.0, 10000.0);
        // Key wings.enabled, on by default.
        WINGS_ENABLED = b
                .comment("Allow flight with magic wings.")
                .define("enabled", true);
        // Key wings.minStart, default 10, from 0 to 10000.
        WINGS_MIN_START = b
                .comment("Wings: mana needed to take off.")
                .defineInRange("minStart", 10.0, 0.0, 10000.0);
        // Key wings.starsteelCost, default 2, from 0 to 1000.
        WINGS_STARSTEEL_COST = b
                .comment("Starsteel wings: mana per second of flight.")
                .defineInRange("starsteelCost", 2.0, 0.0, 1000.0);
        // Key wings.starsteelSpeed, default 0.08, from 0 to 1.
        WINGS_STARSTEEL_SPEED = b
                .comment("Starsteel wings: flying speed (creative flight is 0.05).")
                .defineInRange("starsteelSpeed", 0.08, 0.0, 1.0);
        // Closes the last table. Every push above has now been popped, so the builder is back at
        // the root.
        b.pop();
        // Built only after every define, because the spec holds just the values defined before
        // build. This is also the one assignment of the blank final SPEC.
        SPEC = b.build();
    }

    /**
     * All members are static; the class is never instantiated.
     */
    private QConfig() {}

    /** Reads a value, falling back to its default before the config is loaded. */
    public static <T> T get(ModConfigSpec.ConfigValue<T> v) {
        // ModConfigSpec does not allow reading a value before the spec is loaded, so the default
        // is returned until then. After loading, each call reads the live value.
        return SPEC.isLoaded() ? v.get() : v.getDefault();
    }

    public static boolean get(ModConfigSpec.BooleanValue v) {
        // The cast is an upcast that selects the generic overload. Without it, the call would
        // resolve to this same method and recurse without end.
        return get((ModConfigSpec.ConfigValue<Boolean>) v);
    }

    public static int get(ModConfigSpec.IntValue v) {
        // The same cast selects the generic overload, and the Integer result is unboxed on return.
        return get((ModConfigSpec.ConfigValue<Integer>) v);
    }

    public static double get(ModConfigSpec.DoubleValue v) {
        // The same cast selects the generic overload, and the Double result is unboxed on return.
        return get((ModConfigSpec.ConfigValue<Double>) v);
    }

    public static List<Integer> ints(ModConfigSpec.ConfigValue<List<? extends Integer>> v) {
        // Returns a fresh ArrayList, so callers may sort or edit it without touching the config's
        // list. It also narrows List<? extends Integer> to List<Integer>.
        return new ArrayList<>(get(v));
    }

    public static List<Double> doubles(ModConfigSpec.ConfigValue<List<? extends Double>> v) {
        // Returns a fresh mutable copy in the same way as ints, typed as List<Double>.
        return new ArrayList<>(get(v));
    }

    public static List<String> strings(ModConfigSpec.ConfigValue<List<? extends String>> v) {
        // Returns a fresh mutable copy in the same way as ints, typed as List<String>.
        return new ArrayList<>(get(v));
    }

    public static String text(ModConfigSpec.ConfigValue<String> v) {
        // Returns a string value as stored, with no id parsing, for keys such as pocket.floor and
        // scriptorium.catalyst.
        return get(v);
    }
}

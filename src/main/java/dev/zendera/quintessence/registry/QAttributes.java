/*
 * Declares the mod's entity attributes and attaches them to entity types. Each constant goes
 * through ranged, which queues a clamped, client-synced RangedAttribute on REGISTER. The static
 * block adds one power and one resist per element to the parallel POWERS and RESISTS lists, so an
 * element sits at the same index in both. power maps an element id to that index, and
 * addToEntities, given the attribute-modification event, puts core, trait and power attributes on
 * players and resists on every type the event lists.
 */
package dev.zendera.quintessence.registry;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.RangedAttribute;
import net.neoforged.neoforge.event.entity.EntityAttributeModificationEvent;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * The quintessence attribute set. Players get every attribute; every living
 * entity type additionally gets the elemental resists and control resist.
 */
public final class QAttributes {
	/**
	 * Every attribute below is queued here under the quintessence namespace as its field
	 * initializes; the holders resolve to real attributes only once the registry has been filled.
	 */
	public static final DeferredRegister<Attribute> REGISTER = DeferredRegister.create(Registries.ATTRIBUTE, "quintessence");

	// --- the magic resource ---
	public static final DeferredHolder<Attribute, Attribute> MAX_MANA = ranged("max_mana", 100, 0, 100_000);
	public static final DeferredHolder<Attribute, Attribute> MANA_REGEN = ranged("mana_regen", 2, 0, 10_000);

	// --- casting ---
	public static final DeferredHolder<Attribute, Attribute> SPELL_POWER = ranged("spell_power", 0, -1, 100);
	/**
	 * The 0.9 ceiling keeps the value below 1 however far modifiers push it: a stacked total of
	 * 1.1 reads back as 0.9.
	 */
	public static final DeferredHolder<Attribute, Attribute> COOLDOWN_REDUCTION = ranged("cooldown_reduction", 0, 0, 0.9);
	public static final DeferredHolder<Attribute, Attribute> MANA_EFFICIENCY = ranged("mana_efficiency", 0, 0, 0.9);
	/**
	 * A minimum of -0.9 allows penalties while keeping the value above -1.
	 */
	public static final DeferredHolder<Attribute, Attribute> CAST_SPEED = ranged("cast_speed", 0, -0.9, 10);

	// --- spell shape ---
	public static final DeferredHolder<Attribute, Attribute> SPELL_SIZE = ranged("spell_size", 0, -0.9, 10);
	public static final DeferredHolder<Attribute, Attribute> SPELL_RANGE = ranged("spell_range", 0, -0.9, 10);
	public static final DeferredHolder<Attribute, Attribute> PROJECTILE_SPEED = ranged("projectile_speed", 0, -0.9, 10);
	public static final DeferredHolder<Attribute, Attribute> SPELL_DURATION = ranged("spell_duration", 0, -0.9, 10);

	// --- souls and commands ---
	public static final DeferredHolder<Attribute, Attribute> SOUL_CAPACITY = ranged("soul_capacity", 40, 0, 1000);
	public static final DeferredHolder<Attribute, Attribute> COMMAND_LIMIT = ranged("command_limit", 2, 0, 64);

	// --- traits ---
	public static final DeferredHolder<Attribute, Attribute> SPELL_CRIT_CHANCE = ranged("spell_crit_chance", 0, 0, 1.0);
	public static final DeferredHolder<Attribute, Attribute> SPELL_CRIT_DAMAGE = ranged("spell_crit_damage", 0, 0, 10);
	public static final DeferredHolder<Attribute, Attribute> ELEMENT_PENETRATION = ranged("element_penetration", 0, 0, 0.9);

	// --- mode- and field-specific power ---
	public static final DeferredHolder<Attribute, Attribute> AREA_POWER = ranged("area_power", 0, -1, 10);
	public static final DeferredHolder<Attribute, Attribute> CHANNEL_POWER = ranged("channel_power", 0, -1, 10);
	public static final DeferredHolder<Attribute, Attribute> SUMMON_POWER = ranged("summon_power", 0, -1, 10);
	public static final DeferredHolder<Attribute, Attribute> HEALING_POWER = ranged("healing_power", 0, -1, 10);
	public static final DeferredHolder<Attribute, Attribute> EFFECT_POWER = ranged("effect_power", 0, 0, 10);
	public static final DeferredHolder<Attribute, Attribute> EFFECT_DURATION = ranged("effect_duration", 0, -0.9, 10);

	// --- control ---
	public static final DeferredHolder<Attribute, Attribute> CONTROL_POWER   = ranged("control_power", 0, 0, 10);
	public static final DeferredHolder<Attribute, Attribute> CONTROL_RESIST  = ranged("control_resist", 0, 0, 0.9);
	public static final DeferredHolder<Attribute, Attribute> SPELL_KNOCKBACK = ranged("spell_knockback", 0, 0, 10);

	// --- tuning traits ---
	public static final DeferredHolder<Attribute, Attribute> MANA_ON_KILL     = ranged("mana_on_kill", 0, 0, 1_000);
	public static final DeferredHolder<Attribute, Attribute> SPELL_LIFESTEAL  = ranged("spell_lifesteal", 0, 0, 1);
	public static final DeferredHolder<Attribute, Attribute> MANA_SHIELD      = ranged("mana_shield", 0, 0, 0.9);
	public static final DeferredHolder<Attribute, Attribute> COMBAT_REGEN     = ranged("combat_regen", 0, 0, 1_000);
	public static final DeferredHolder<Attribute, Attribute> RESERVATION_EFFICIENCY = ranged("reservation_efficiency", 0, 0, 0.9);
	public static final DeferredHolder<Attribute, Attribute> CAST_MOVE_SPEED  = ranged("cast_move_speed", 0, 0, 1);
	public static final DeferredHolder<Attribute, Attribute> POST_CAST_HASTE  = ranged("post_cast_haste", 0, 0, 1);
	public static final DeferredHolder<Attribute, Attribute> EXTRA_SLOTS      = ranged("extra_slots", 0, 0, 8);
	public static final DeferredHolder<Attribute, Attribute> CHARGE_SPEED     = ranged("charge_speed", 0, -0.9, 10);

	/**
	 * Trait attributes given to players as a group by addToEntities; CONTROL_RESIST is listed here
	 * too, so players receive it before the per-type resist loop checks for it.
	 */
	public static final List<DeferredHolder<Attribute, Attribute>> TRAITS = List.of(
			SPELL_CRIT_CHANCE, SPELL_CRIT_DAMAGE, ELEMENT_PENETRATION,
			AREA_POWER, CHANNEL_POWER, SUMMON_POWER, HEALING_POWER,
			EFFECT_POWER, EFFECT_DURATION, CONTROL_POWER, CONTROL_RESIST,
			SPELL_KNOCKBACK, MANA_ON_KILL, SPELL_LIFESTEAL, MANA_SHIELD,
			COMBAT_REGEN, RESERVATION_EFFICIENCY, CAST_MOVE_SPEED,
			POST_CAST_HASTE, EXTRA_SLOTS, CHARGE_SPEED
	);

	// --- the elements ---
	public static final List<String> BASE_ELEMENTS = List.of("fire", "water", "earth", "air", "aether");
	/** Power attributes: base elements first, then mixed ones, each in list order. */
	private static final List<DeferredHolder<Attribute, Attribute>> POWERS = new ArrayList<>();
	/** Resist attributes, in the same order as {@link #POWERS}. */
	private static final List<DeferredHolder<Attribute, Attribute>> RESISTS = new ArrayList<>();

	/**
	 * Mixed elements follow the base ones in POWERS and RESISTS. The static block below must stay
	 * after this field: static initializers run in textual order, and this list would still be
	 * null there otherwise.
	 */
	public static final List<String> MIXED_ELEMENTS = List.of(
		"magma", "steam", "lightning", "ice",
		"nature", "sand", "radiance", "soul", "crystal", "void",
		"geyser", "monsoon", "elixir", "volcano", "meteor",
		"aurora", "glacier", "life", "phantom", "cosmos",
		"bone", "decay", "tempest", "solstice", "genesis",
		"quintessence"
	);
	static {
		// Each pass adds a power and a resist together, keeping both lists the same length and
		// order; 5 base plus 26 mixed gives 31 of each.
		for (String e : BASE_ELEMENTS) {
			POWERS.add(ranged(e + "_power", 0, -1, 100));
			RESISTS.add(ranged(e + "_resist", 0, -1, 1));
		}
		for (String e : MIXED_ELEMENTS) {
			POWERS.add(ranged(e + "_power", 0, -1, 100));
			RESISTS.add(ranged(e + "_resist", 0, -1, 1));
		}
	}

	/** Look up a power attribute by element id (base or mixed). */
	public static Holder<Attribute> power(String element) {
		// Base ids map straight to their index, and a mixed id is offset by the base count, so
		// steam (mixed index 1) lands at 5 + 1 = 6. An unknown id leaves -1, and the get then
		// throws IndexOutOfBoundsException.
		int index = BASE_ELEMENTS.indexOf(element);
		if (index < 0) {
			int mixed = MIXED_ELEMENTS.indexOf(element);
			index = mixed < 0 ? -1 : BASE_ELEMENTS.size() + mixed;
		}
		return POWERS.get(index);
	}

	private QAttributes() {}

	/**
	 * The translation key is attribute.name.quintessence plus the name. The RangedAttribute
	 * constructor rejects a default outside min and max, so those three arguments must agree. The
	 * attribute is marked syncable so its values are sent to clients.
	 */
	private static DeferredHolder<Attribute, Attribute> ranged(String name, double def, double min, double max) {
		return REGISTER.register(name, () -> new RangedAttribute(
				"attribute.name.quintessence." + name, def, min, max).setSyncable(true));
	}

	/**
	 * Gives players the core attributes, traits and element powers, and adds
	 * every element resist plus control resist to each entity type that lacks them.
	 */
	public static void addToEntities(EntityAttributeModificationEvent event) {
		// These twelve core attributes go only on players.
		for (var a : List.of(MAX_MANA, MANA_REGEN, SPELL_POWER, COOLDOWN_REDUCTION,
				MANA_EFFICIENCY, CAST_SPEED, SOUL_CAPACITY, COMMAND_LIMIT,
				SPELL_SIZE, SPELL_RANGE, PROJECTILE_SPEED, SPELL_DURATION)) {
			event.add(EntityType.PLAYER, a);
		}
		for (var a : TRAITS) event.add(EntityType.PLAYER, a);
		for (var a : POWERS) event.add(EntityType.PLAYER, a);
		// Resists are offered to every living type the event lists. The has checks skip a type
		// that already carries an attribute rather than adding it again, which covers a player
		// that already got CONTROL_RESIST from TRAITS.
		for (EntityType<? extends LivingEntity> type : event.getTypes()) {
			for (var a : RESISTS) {
				if (!event.has(type, a)) event.add(type, a);
			}
			if (!event.has(type, CONTROL_RESIST)) event.add(type, CONTROL_RESIST);
		}
	}
}

/*
 * Grants robe magic in two ways: per-piece modifiers through the item attribute event, and set
 * bonuses that a server tick handler recomputes every 20 ticks as transient attribute modifiers
 * under fixed ids. applySet detects a full set with fullSet and also runs the path-gated vestment
 * bonuses. It writes each bonus through set, which clears any whose value is zero. A full fire set
 * also ignites fire-spell targets on hit.
 */
package dev.zendera.quintessence.magic.robe;

import dev.zendera.quintessence.api.event.SpellHitEvent;
import dev.zendera.quintessence.core.Perf;
import dev.zendera.quintessence.core.QConfig;
import dev.zendera.quintessence.core.Quintessence;
import dev.zendera.quintessence.magic.elements.Element;
import dev.zendera.quintessence.magic.elements.Elements;
import dev.zendera.quintessence.magic.path.ManaPath;
import dev.zendera.quintessence.magic.path.Paths;
import dev.zendera.quintessence.registry.QAttachments;
import dev.zendera.quintessence.registry.QAttributes;
import dev.zendera.quintessence.registry.QDatapackRegistries;
import dev.zendera.quintessence.registry.QMaterials;

import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.EquipmentSlotGroup;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.ItemAttributeModifierEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

/**
 * Robe piece modifiers and the four-piece full-set bonuses.
 *
 * <p>Set bonuses activate only while worn, applied <i>and removed</i> here as transient attribute modifiers
 * every 20 ticks.
 */
public final class Robes {
    /**
     * Armor slots in head-to-feet order; fullSet and pieces both walk exactly these four, so hand
     * slots never count toward a set.
     */
    private static final EquipmentSlot[] SLOTS = new EquipmentSlot[]{
            EquipmentSlot.HEAD, EquipmentSlot.CHEST, EquipmentSlot.LEGS, EquipmentSlot.FEET};

    private Robes() {
    }

    /**
     * The wearer's full-set element kind — every slot holds a {@link RobeItem} of the same kind — else null.
     */
    public static String fullSet(LivingEntity e) {
        // The first matching piece fixes the kind and each later slot must match it; hood and robe
        // of fire with a water skirt returns null at the legs slot.
        String kind = null;
        for (EquipmentSlot slot : SLOTS) {
            ItemStack stack = e.getItemBySlot(slot);
            // A robe item sitting in a slot other than its own, such as a hood in the chest slot,
            // breaks the set just as an empty slot does.
            if (!(stack.getItem() instanceof RobeItem r) || r.getEquipmentSlot() != slot) {
                return null;
            }
            if (kind == null) {
                kind = r.kind();
            } else if (!kind.equals(r.kind())) {
                return null;
            }
        }
        // Vestment kinds can be returned here; applySet filters them out itself.
        return kind;
    }

    /** Each robe piece grants mana, regen and its element's power — its modifiers ride only while it's equipped. */
    @SubscribeEvent
    public static void onAttributes(ItemAttributeModifierEvent e) {
        // Vestments get their bonuses from applyVestments instead, gated by the wearer's path.
        if (!(e.getItemStack().getItem() instanceof RobeItem r) || r.vestment()) {
            return; // vestments get no robe modifiers
        }
        // Binding the modifiers to the piece's own slot group keeps them inactive while the item
        // is held or carried.
        EquipmentSlotGroup group = EquipmentSlotGroup.bySlot(r.getEquipmentSlot());
        // The slot name keeps each piece's modifier ids distinct, so four pieces stack to four
        // times ROBE_MANA instead of replacing one another.
        String slot = r.getEquipmentSlot().getName();
        e.addModifier(QAttributes.MAX_MANA, new AttributeModifier(Quintessence.id("robe_mana_" + slot),
                QConfig.get(QConfig.ROBE_MANA), AttributeModifier.Operation.ADD_VALUE), group);
        e.addModifier(QAttributes.MANA_REGEN, new AttributeModifier(Quintessence.id("robe_regen_" + slot),
                QConfig.get(QConfig.ROBE_REGEN), AttributeModifier.Operation.ADD_VALUE), group);
        if (r.elemental()) {
            e.addModifier(QAttributes.power(r.kind()), new AttributeModifier(Quintessence.id("robe_power_" + slot),
                    QConfig.get(QConfig.ROBE_ELEMENT_POWER), AttributeModifier.Operation.ADD_VALUE), group);
        }
    }

    /**
     * Registered once when the class loads; onTick times every call against this section.
     */
    private static final int PERF_ONTICK = Perf.section("Robes.onTick");

    @SubscribeEvent
    public static void onTick(PlayerTickEvent.Post e) {
        long perfStart = Perf.start();
        try {
            // A spectator is skipped, so whatever set modifiers they had at the last check stay
            // until they leave spectator mode.
            if (!(e.getEntity() instanceof ServerPlayer p) || p.isSpectator() || p.tickCount % 20 != 0) {
                return;
            }
            applySet(p);
        } finally {
            // Runs in finally so early returns are timed too.
            Perf.stop(PERF_ONTICK, perfStart);
        }
    }

    /** Apply every set bonus, removing any not currently in effect. */
    public static void applySet(Player p) {
        String kind = fullSet(p);
        // A full vestment set is treated as no set, so every robe set bonus below resolves to zero
        // and gets removed.
        if (kind != null && QMaterials.VESTMENT_KINDS.contains(kind)) {
            kind = null; // vestment sets get no robe set bonus
        }
        // Any non-vestment full set earns the shared cooldown bonus; element-specific bonuses
        // below test the kind by name.
        boolean any = kind != null;
        // Runs whether or not a full set is worn, since vestment bonuses scale with the piece
        // count instead of needing all four.
        applyVestments(p);

        // Stone: extra knockback resistance.
        set(p, Attributes.KNOCKBACK_RESISTANCE, "robe_set_stone",
                "earth".equals(kind) ? QConfig.get(QConfig.ROBE_STONE_KNOCKBACK) : 0);
        set(p, QAttributes.COOLDOWN_REDUCTION, "robe_set_cooldown", any ? QConfig.get(QConfig.ROBE_SET_COOLDOWN) : 0);
        set(p, QAttributes.MANA_REGEN, "robe_set_tide", "water".equals(kind) ? QConfig.get(QConfig.ROBE_TIDE_REGEN) : 0);
        set(p, QAttributes.CAST_SPEED, "robe_set_gale", "air".equals(kind) ? QConfig.get(QConfig.ROBE_GALE_CAST) : 0);
        set(p, QAttributes.MANA_EFFICIENCY, "robe_set_void",
                "aether".equals(kind) ? QConfig.get(QConfig.ROBE_VOID_EFFICIENCY) : 0);
        // The worn set's element power (base robe power rides the individual pieces).
        for (String element : QAttributes.BASE_ELEMENTS) {
            set(p, QAttributes.power(element), "robe_set_power_" + element,
                    element.equals(kind) ? QConfig.get(QConfig.ROBE_SET_ELEMENT_POWER) : 0);
        }

        // Per-element trait bonuses
        set(p, QAttributes.SPELL_CRIT_CHANCE, "robe_set_trait_fire", "fire".equals(kind) ? 0.05 : 0);
        set(p, QAttributes.HEALING_POWER, "robe_set_trait_water", "water".equals(kind) ? 0.10 : 0);
        set(p, QAttributes.SUMMON_POWER, "robe_set_trait_earth", "earth".equals(kind) ? 0.10 : 0);
        set(p, QAttributes.POST_CAST_HASTE, "robe_set_trait_air", "air".equals(kind) ? 0.10 : 0);
        set(p, QAttributes.ELEMENT_PENETRATION, "robe_set_trait_aether", "aether".equals(kind) ? 0.10 : 0);
    }

    /** How many of the four slots hold this kind. */
    public static int pieces(LivingEntity e, String kind) {
        // Unlike fullSet this accepts mixed sets; a vein hood and vein boots with other chest and
        // leg items give 2.
        int n = 0;
        for (EquipmentSlot slot : SLOTS) {
            ItemStack stack = e.getItemBySlot(slot);
            if (stack.getItem() instanceof RobeItem r && r.getEquipmentSlot() == slot && r.kind().equals(kind)) {
                n++;
            }
        }
        return n;
    }

    /** Vein pieces worn by a blood-path wearer; pieces are inert for anyone else. */
    public static int veinPieces(Player p) {
        // Paths.of is only reached when paths are enabled and the player carries the paths
        // attachment; otherwise the count is 0.
        return Paths.enabled() && p.hasData(QAttachments.PATHS) && Paths.of(p).path() == ManaPath.BLOOD
                ? pieces(p, "vein") : 0;
    }

    /** Awakened pieces worn by a natural-path wearer; pieces are inert for anyone else. */
    public static int awakenedPieces(Player p) {
        return Paths.enabled() && p.hasData(QAttachments.PATHS) && Paths.of(p).path() == ManaPath.NATURAL
                ? pieces(p, "awakened") : 0;
    }

    /** Apply the path-gated vestment bonuses to the wearer's transient attributes. */
    static void applyVestments(Player p) {
        // With three awakened pieces on a natural-path wearer, healing power gets 3 × 0.025 =
        // 0.075; anyone else gets 0 and the modifiers are removed.
        int n = awakenedPieces(p);
        set(p, QAttributes.MAX_MANA, "vestment_awakened_mana", n * QConfig.get(QConfig.VEST_AWAKENED_MANA));
        set(p, QAttributes.MANA_REGEN, "vestment_awakened_regen", n * QConfig.get(QConfig.VEST_AWAKENED_REGEN));
        set(p, QAttributes.HEALING_POWER, "vestment_awakened_healing", n * 0.025);
        set(p, QAttributes.SPELL_LIFESTEAL, "vestment_vein_lifesteal", veinPieces(p) * 0.01);
    }

    /**
     * Shared writer for every set and vestment bonus; the id alone identifies the modifier, so
     * each bonus name must stay unique per attribute.
     */
    private static void set(Player p, Holder<Attribute> attribute, String id, double value) {
        AttributeInstance a = p.getAttribute(attribute);
        // Players without this attribute are skipped silently.
        if (a == null) {
            return;
        }
        ResourceLocation key = Quintessence.id(id);
        // Zero or negative values remove the modifier, which is how a bonus switches off when its
        // set is taken off.
        if (value <= 0) {
            a.removeModifier(key);
        } else {
            // Replacing by id keeps repeated 20-tick calls from stacking; because the modifier is
            // transient it is not saved with the player, and the next check restores it.
            a.addOrUpdateTransientModifier(new AttributeModifier(key, value, AttributeModifier.Operation.ADD_VALUE));
        }
    }

    /** A full fire set sets targets of fire spells alight. */
    @SubscribeEvent
    public static void onSpellHit(SpellHitEvent e) {
        // Requires a player caster in a full fire set and a server-side target.
        if (!(e.caster() instanceof Player p) || !"fire".equals(fullSet(p)) || !(e.target().level() instanceof ServerLevel level)) {
            return;
        }
        // Throws if the element registry is absent from the level's registry access.
        Registry<Element> elements = level.registryAccess().registryOrThrow(QDatapackRegistries.ELEMENT);
        // Fires when the spell's element is fire or, as Elements.isOrContains decides, contains
        // fire.
        if (Elements.isOrContains(elements, e.element(), Quintessence.id("fire"))) {
            // The configured ember duration is narrowed to float seconds for the ignite call.
            e.target().igniteForSeconds((float) QConfig.get(QConfig.ROBE_EMBER_SECONDS));
        }
    }
}

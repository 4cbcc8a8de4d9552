/*
 * Finds the staff an entity is using (main hand, off hand, then holster) and reads its StaffData
 * component, resolving material ids against the datapack staff-material registry from a
 * HolderLookup.Provider. modifiers() turns a staff's part materials, its core element and any
 * chronicle bonuses into one main-hand ItemAttributeModifiers set. The staff() builders attach
 * that data and the computed modifiers to new stacks. runes() and headStyle() derive rune contents
 * and a head model index from the same materials. Any material id missing from the registry
 * resolves to empty and contributes nothing.
 */
package dev.zendera.quintessence.magic.staff;

import dev.zendera.quintessence.magic.path.Paths;
import dev.zendera.quintessence.registry.QDataComponents;
import dev.zendera.quintessence.registry.QDatapackRegistries;
import dev.zendera.quintessence.registry.QItems;

import java.util.List;
import java.util.Locale;

import net.minecraft.core.Holder;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EquipmentSlotGroup;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.ItemAttributeModifiers;

/** Static queries over staffs, parts and materials. */
public final class Staffs {

    /** Base attack damage and speed of every staff before part stats. */
    public static final double BASE_DAMAGE = 2.0D;
    /**
     * Added as an ADD_VALUE attack-speed modifier, so on a player's default attack speed of 4.0 it
     * gives 1.0 before part stats.
     */
    public static final double BASE_SPEED = -3.0D;

    /** Head styles resolve through this list by index. */
    public static final List<String> HEAD_STYLES =
            List.of(
                    "plain",
                    "flame",
                    "frost",
                    "storm",
                    "halo",
                    "void",
                    "fang",
                    "leaf",
                    "prism",
                    "eye");

    private Staffs() {}

    /** The hand holding a staff, if any. */
    public static InteractionHand hand(LivingEntity entity) {
        // The main hand is checked first, so a staff in both hands resolves to MAIN_HAND; null
        // means neither hand holds one.
        if (entity.getMainHandItem().is(QItems.STAFF.get())) return InteractionHand.MAIN_HAND;
        if (entity.getOffhandItem().is(QItems.STAFF.get())) return InteractionHand.OFF_HAND;
        return null;
    }

    /** The staff in hand, or else the holstered one. */
    public static ItemStack active(LivingEntity entity) {
        InteractionHand hand = hand(entity);
        // When no hand holds a staff, the result is whatever StaffHolster.holstered returns for
        // the entity.
        return hand != null ? entity.getItemInHand(hand) : StaffHolster.holstered(entity);
    }

    /** The active staff's data, whichever item form it rides in. */
    public static java.util.Optional<StaffData> held(LivingEntity entity) {
        // Empty whenever the active stack carries no STAFF component.
        return java.util.Optional.ofNullable(active(entity).get(QDataComponents.STAFF.get()));
    }

    /**
     * The staff's rune contents, clamped to the head material's live slot count.
     */
    public static java.util.List<net.minecraft.resources.ResourceLocation> runes(LivingEntity entity) {
        return held(entity)
                .map(
                        data -> {
                            // Only players get sockets from Paths.staffSockets; other entities
                            // pass 0 to runeSlots, and a head material missing from the registry
                            // gives 0 slots and so no runes.
                            int slots =
                                    material(entity.level().registryAccess(), data.head())
                                            .map(
                                                    m ->
                                                            m.runeSlots(
                                                                    entity
                                                                            instanceof
                                                                            net.minecraft.world
                                                                                    .entity.player
                                                                                    .Player p
                                                                                    ? Paths.staffSockets(
                                                                                    p)
                                                                                    : 0))
                                            .orElse(0);
                            java.util.List<net.minecraft.resources.ResourceLocation> out =
                                    new java.util.ArrayList<>();
                            // Reads up to the smaller of the stored rune count and the slot count,
                            // and drops empty entries rather than keeping their place: runes [a,
                            // empty, b] with 2 slots give [a], and with 3 slots give [a, b].
                            for (int i = 0; i < data.runes().size() && i < slots; i++)
                                data.runes().get(i).ifPresent(out::add);
                            return out;
                        })
                .orElse(java.util.List.of());
    }

    /** Resolve a material definition by id. */
    public static java.util.Optional<StaffMaterial> material(
            HolderLookup.Provider lookup,
            net.minecraft.resources.ResourceLocation id) {
        // Empty if the provider lacks the staff-material registry or the id has no entry in it.
        return lookup.lookup(QDatapackRegistries.STAFF_MATERIAL)
                .flatMap(l -> l.get(ResourceKey.create(QDatapackRegistries.STAFF_MATERIAL, id)))
                .map(Holder::value);
    }

    /**
     * Which material an item is — the first staff material whose ingredient matches, or empty.
     * Matching is item-level via {@code Ingredient#test}.
     */
    public static java.util.Optional<net.minecraft.resources.ResourceLocation> materialOf(
            HolderLookup.Provider lookup, ItemStack stack) {
        if (stack.isEmpty()) return java.util.Optional.empty();
        // Tests materials in the registry's listing order, so when several ingredients accept the
        // same item, the first listed material wins.
        return lookup.lookup(QDatapackRegistries.STAFF_MATERIAL)
                .flatMap(
                        l ->
                                l.listElements()
                                        .filter(h -> h.value().ingredient().test(stack))
                                        .findFirst()
                                        .map(h -> h.key().location()));
    }

    /**
     * A material's display name: the lang key {@code staff_material.<ns>.<path>}, falling back to
     * a readable title-cased path.
     */
    public static net.minecraft.network.chat.MutableComponent materialName(
            net.minecraft.resources.ResourceLocation id) {
        // Only underscores become spaces and only the first letter is upper-cased: "rose_gold"
        // falls back to "Rose gold".
        String words = id.getPath().replace('_', ' ');
        return net.minecraft.network.chat.Component.translatableWithFallback(
                "staff_material." + id.getNamespace() + "." + id.getPath(),
                Character.toUpperCase(words.charAt(0)) + words.substring(1));
    }

    /** The model index a core's head renders with: its {@code head_style}, else its element. */
    public static int headStyle(StaffMaterial core) {
        // An explicit head_style overrides the element mapping, and the element switch looks only
        // at the element's path, ignoring its namespace.
        String style =
                core.headStyle()
                        .orElseGet(
                                () ->
                                        core.element()
                                                .map(
                                                        e ->
                                                                switch (e.getPath()) {
                                                                    case "fire", "magma" ->
                                                                            "flame";
                                                                    case "water", "ice", "steam" ->
                                                                            "frost";
                                                                    case "air", "lightning" ->
                                                                            "storm";
                                                                    case "aether", "radiance" ->
                                                                            "halo";
                                                                    case "void" -> "void";
                                                                    case "soul" -> "eye";
                                                                    case "earth", "nature" ->
                                                                            "leaf";
                                                                    case "crystal" -> "prism";
                                                                    default -> "plain";
                                                                })
                                                .orElse("plain"));
        // indexOf gives -1 for a style not in HEAD_STYLES (for example a custom head_style), which
        // the max turns into 0, the "plain" model; lower-casing lets "Flame" match "flame".
        return Math.max(0, HEAD_STYLES.indexOf(style.toLowerCase(Locale.ROOT)));
    }

    /** Attribute and operation pair that stat amounts are summed under. */
    private record Key(Holder<Attribute> attribute, AttributeModifier.Operation op) {}

    /** Assemble the attribute-modifier component without a chronicle. */
    public static ItemAttributeModifiers modifiers(HolderLookup.Provider lookup, StaffData staff) {
        return modifiers(lookup, staff, Chronicle.EMPTY);
    }

    /**
     * Assemble the full modifier set: part stats, element power and chronicle bonuses, all on the
     * main hand. Modifier ids are derived from attribute and operation, so they are stable.
     */
    public static ItemAttributeModifiers modifiers(
            HolderLookup.Provider lookup, StaffData staff, Chronicle chronicle) {
        // Insertion order is kept, so the extra modifiers come out in part order first and then in
        // chronicle order.
        java.util.Map<Key, Double> sums = new java.util.LinkedHashMap<>();
        // Flat attack damage and speed stats accumulate here instead of in sums, so each ends up
        // as a single base modifier.
        double damage = BASE_DAMAGE;
        double speed = BASE_SPEED;
        // The element comes only from the core's material; its power attribute id later stands in
        // for every ELEMENT_POWER stat on any part.
        java.util.Optional<net.minecraft.resources.ResourceLocation> element =
                material(lookup, staff.core()).flatMap(StaffMaterial::element);
        java.util.Optional<net.minecraft.resources.ResourceLocation> elementPower =
                element.flatMap(
                        e ->
                                lookup.lookup(QDatapackRegistries.ELEMENT)
                                        .flatMap(
                                                l ->
                                                        l.get(
                                                                ResourceKey.create(
                                                                        QDatapackRegistries
                                                                                .ELEMENT,
                                                                        e))))
                        .map(Holder::value)
                        .flatMap(dev.zendera.quintessence.magic.elements.Element::powerAttribute);
        // Each part is looked up separately, and a part whose material id is unregistered is
        // skipped.
        for (StaffPart part : StaffPart.values()) {
            var m = material(lookup, staff.material(part));
            if (m.isEmpty()) continue;
            for (StaffMaterial.Stat s : m.get().stats(part)) {
                // An ELEMENT_POWER stat is dropped when the core has no element, the element is
                // not registered, or the element has no power attribute.
                net.minecraft.resources.ResourceLocation attr =
                        s.attribute().equals(StaffMaterial.ELEMENT_POWER)
                                ? elementPower.orElse(null)
                                : s.attribute();
                if (attr == null) continue;
                // Stat attributes missing from the built-in attribute registry are ignored.
                var holder = BuiltInRegistries.ATTRIBUTE.getHolder(attr);
                if (holder.isEmpty()) continue;
                // Flat attack damage and speed fold into the base attack modifiers.
                if (s.operation() == AttributeModifier.Operation.ADD_VALUE
                        && holder.get().is(net.minecraft.world.entity.ai.attributes.Attributes.ATTACK_DAMAGE)) {
                    damage += s.amount();
                } else if (s.operation() == AttributeModifier.Operation.ADD_VALUE
                        && holder.get().is(net.minecraft.world.entity.ai.attributes.Attributes.ATTACK_SPEED)) {
                    speed += s.amount();
                } else {
                    // Stats that share an attribute and operation merge into one amount: two parts
                    // each giving +0.1 ADD_MULTIPLIED_BASE on one attribute yield a single 0.2
                    // modifier.
                    sums.merge(new Key(holder.get(), s.operation()), s.amount(), Double::sum);
                }
            }
        }
        // chronicle bonuses fold additively
        Chronicles.bonuses(lookup, chronicle)
                .forEach(
                        (bonusAttr, amount) ->
                                net.minecraft.core.registries.BuiltInRegistries.ATTRIBUTE
                                        .getHolder(bonusAttr)
                                        .ifPresent(
                                                h ->
                                                        sums.merge(
                                                                new Key(h, AttributeModifier.Operation.ADD_VALUE),
                                                                amount,
                                                                Double::sum)));
        // Attack speed is floored at -3.9 so a player's default 4.0 stays at least 0.1: a base of
        // -3.0 plus a part's -1.2 is -4.2, stored as -3.9. Damage has no floor.
        ItemAttributeModifiers.Builder builder =
                ItemAttributeModifiers.builder()
                        .add(
                                net.minecraft.world.entity.ai.attributes.Attributes.ATTACK_DAMAGE,
                                new AttributeModifier(
                                        net.minecraft.world.item.Item.BASE_ATTACK_DAMAGE_ID,
                                        damage,
                                        AttributeModifier.Operation.ADD_VALUE),
                                EquipmentSlotGroup.MAINHAND)
                        .add(
                                net.minecraft.world.entity.ai.attributes.Attributes.ATTACK_SPEED,
                                new AttributeModifier(
                                        net.minecraft.world.item.Item.BASE_ATTACK_SPEED_ID,
                                        Math.max(-3.9D, speed),
                                        AttributeModifier.Operation.ADD_VALUE),
                                EquipmentSlotGroup.MAINHAND);
        // Totals within 1.0E-6 of zero are skipped, so stats that cancel across parts or chronicle
        // bonuses add no modifier.
        sums.forEach(
                (k, v) -> {
                    if (Math.abs(v) < 1.0E-6) return;
                    // The attribute holder must be bound to a registry key; orElseThrow throws for
                    // a holder without one.
                    net.minecraft.resources.ResourceLocation attrId =
                            k.attribute().unwrapKey().map(ResourceKey::location).orElseThrow();
                    // Gives, for attribute ns:x under ADD_VALUE, the id
                    // quintessence:staff/ns/x/add_value; each map key appears once, so the ids are
                    // unique within the set.
                    net.minecraft.resources.ResourceLocation id =
                            net.minecraft.resources.ResourceLocation.fromNamespaceAndPath(
                                    "quintessence",
                                    "staff/"
                                            + attrId.getNamespace()
                                            + "/"
                                            + attrId.getPath()
                                            + "/"
                                            + k.op().getSerializedName());
                    builder.add(
                            k.attribute(),
                            new AttributeModifier(id, v, k.op()),
                            EquipmentSlotGroup.MAINHAND);
                });
        return builder.build();
    }

    // ---- crafting helpers ----

    /** A part item carrying its part data. */
    public static ItemStack part(PartData data) {
        // The switch covers CORE, HEAD and HANDLE, the three parts this method maps to item forms.
        var item =
                switch (data.part()) {
                    case CORE -> QItems.STAFF_CORE.get();
                    case HEAD -> QItems.STAFF_HEAD.get();
                    case HANDLE -> QItems.STAFF_HANDLE.get();
                };
        ItemStack stack = new ItemStack(item);
        // The part data rides on the stack as the STAFF_PART component.
        stack.set(QDataComponents.STAFF_PART.get(), data);
        return stack;
    }

    /** A complete staff with its modifiers computed. */
    public static ItemStack staff(HolderLookup.Provider lookup, StaffData data) {
        ItemStack stack = new ItemStack(QItems.STAFF.get());
        stack.set(QDataComponents.STAFF.get(), data);
        // These modifiers are computed without a chronicle; the chronicle overload then calls
        // Chronicles.refresh after attaching one.
        stack.set(DataComponents.ATTRIBUTE_MODIFIERS, modifiers(lookup, data));
        return stack;
    }

    /**
     * A staff forged under a chronicle: a non-empty chronicle is attached to the stack and its
     * derived state refreshed.
     */
    public static ItemStack staff(
            HolderLookup.Provider lookup, StaffData data, Chronicle chronicle) {
        ItemStack stack = staff(lookup, data);
        // A null or EMPTY chronicle leaves the stack exactly as the base builder made it.
        if (chronicle != null && !chronicle.equals(Chronicle.EMPTY)) {
            stack.set(QDataComponents.CHRONICLE.get(), chronicle);
            Chronicles.refresh(lookup, stack);
        }
        return stack;
    }

    /** Convenience: an all-parts staff from one material. */
    public static ItemStack staff(
            HolderLookup.Provider lookup, net.minecraft.resources.ResourceLocation material) {
        // Passes the same id for all three material positions and an empty rune list.
        return staff(lookup, new StaffData(material, material, material, List.of()));
    }
}

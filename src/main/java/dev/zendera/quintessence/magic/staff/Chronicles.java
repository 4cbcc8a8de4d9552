package dev.zendera.quintessence.magic.staff;

import dev.zendera.quintessence.core.Perf;
import dev.zendera.quintessence.core.QConfig;
import dev.zendera.quintessence.core.Quintessence;
import dev.zendera.quintessence.magic.SpellDamage;
import dev.zendera.quintessence.magic.elements.Element;
import dev.zendera.quintessence.magic.spells.CompiledSpell;
import dev.zendera.quintessence.magic.spells.SpellSounds;
import dev.zendera.quintessence.registry.QDataComponents;
import dev.zendera.quintessence.registry.QDatapackRegistries;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.TreeMap;
import java.util.UUID;
import java.util.function.UnaryOperator;

import net.minecraft.ChatFormatting;
import net.minecraft.core.Holder;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

/**
 * Records chronicles: watches the events, batches spell damage, writes
 * the component, keeps the item's attribute block in step, and builds
 * the chronicle's display text.
 * <p>
 * With chronicles switched off in the config, nothing is recorded.
 */
public final class Chronicles {

    /**
     * 100 ticks is five seconds at the standard 20 ticks per second.
     */
    private static final int FLUSH_TICKS = 100;

    /** Pending spell damage per wielder, attributed to the active staff
        in batches — one component write per few seconds, not per hit. */
    private static final Map<UUID, Float> PENDING = new HashMap<>();

    private Chronicles() {}

    public static boolean enabled() {
        return QConfig.get(QConfig.CHRONICLE_ENABLED);
    }

    public static Chronicle of(ItemStack stack) {
        return stack.getOrDefault(QDataComponents.CHRONICLE.get(), Chronicle.EMPTY);
    }

    private static ItemStack staffOf(ServerPlayer p) {
        ItemStack stack = Staffs.active(p);
        // A held item without staff data counts as no staff.
        return stack.has(QDataComponents.STAFF.get()) ? stack : ItemStack.EMPTY;
    }

    /** A spell was cast from the active staff. */
    public static void onCast(ServerPlayer p, CompiledSpell spell) {
        if (!enabled()) return;
        ItemStack staff = staffOf(p);
        if (staff.isEmpty()) return;
        // Pending damage is credited to the staff held at this cast, before the next periodic
        // flush might find another item.
        flush(p, staff);
        // The first of the spell's bases is credited as its element.
        String element = SpellSounds.bases(p.serverLevel(), spell).get(0);
        String dimension = p.level().dimension().location().toString();
        update(p, staff, c -> c.withOwner(p.getGameProfile().getName())
                .cast(element, spell.id().toString())
                .visit(dimension));
    }

    /** Spell damage landed — batched in {@link #PENDING} to spare the
        component a write for every single hit. */
    public static void onDamage(LivingEntity caster, float amount) {
        // Damage is queued even with no staff held. It is dropped at the next flush if there is
        // still no staff.
        if (!(caster instanceof ServerPlayer p) || amount <= 0 || !enabled()) return;
        PENDING.merge(p.getUUID(), amount, Float::sum);
    }

    @SubscribeEvent
    public static void onDeath(LivingDeathEvent event) {
        if (!enabled() || !event.getSource().is(SpellDamage.SPELL)) return;
        if (!(event.getSource().getEntity() instanceof ServerPlayer p)
                || event.getEntity() == p) return;
        ItemStack staff = staffOf(p);
        if (staff.isEmpty()) return;
        flush(p, staff);
        update(p, staff, Chronicle::kill);
    }

    /** Records the nemesis feat. */
    public static void onNemesis(ServerPlayer p) { feat(p, Chronicle.FEAT_NEMESIS); }

    /** Records the rift feat. */
    public static void onRift(ServerPlayer p) { feat(p, Chronicle.FEAT_RIFT); }

    private static void feat(ServerPlayer p, String id) {
        if (!enabled()) return;
        ItemStack staff = staffOf(p);
        if (staff.isEmpty()) return;
        update(p, staff, c -> c.feat(id));
    }

    @SubscribeEvent
    public static void onDimension(PlayerEvent.PlayerChangedDimensionEvent event) {
        if (!enabled() || !(event.getEntity() instanceof ServerPlayer p)) return;
        ItemStack staff = staffOf(p);
        if (staff.isEmpty()) return;
        // The destination dimension is recorded, and only if a staff is held at the moment of the
        // change.
        update(p, staff, c -> c.visit(event.getTo().location().toString()));
    }

    private static final int PERF_ONTICK =
            Perf.section("Chronicles.onTick");

    @SubscribeEvent
    public static void onTick(ServerTickEvent.Post event) {
        long perfStart = Perf.start();
        try {
            // Returning inside the try still runs the finally, so the timer is always stopped.
            if (PENDING.isEmpty() || event.getServer().getTickCount() % FLUSH_TICKS != 0) return;
        // The key set is copied because flush and remove change PENDING during the loop.
        for (UUID id : List.copyOf(PENDING.keySet())) {
            ServerPlayer p = event.getServer().getPlayerList().getPlayer(id);
            // A player no longer online loses the pending damage.
            if (p == null) { PENDING.remove(id); continue; }
            ItemStack staff = staffOf(p);
            // Pending damage is discarded rather than kept for a staff held later.
            if (staff.isEmpty()) { PENDING.remove(id); continue; }
            flush(p, staff);
        }
        } finally { Perf.stop(PERF_ONTICK, perfStart); }
    }

    @SubscribeEvent
    public static void onLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer p)) return;
        ItemStack staff = staffOf(p);
        if (!staff.isEmpty()) flush(p, staff); // a logout never eats a few seconds of record
        // Removed after the flush so a sub-1 remainder kept by flush does not carry into the next
        // session.
        PENDING.remove(p.getUUID());
    }

    private static void flush(ServerPlayer p, ItemStack staff) {
        Float pending = PENDING.remove(p.getUUID());
        // The negated comparison also treats NaN as below 1.
        if (pending == null || !(pending >= 1f)) {
            if (pending != null) PENDING.put(p.getUUID(), pending); // keep fractions <1 for later
            return;
        }
        // Rounding drops the remainder: 1.4 records 1 and the 0.4 is lost, while 2.6 records 3.
        long whole = Math.round(pending);
        update(p, staff, c -> c.damage(whole));
    }

    // ---------------------------------------------------------------
    // Writing
    // ---------------------------------------------------------------

    /**
     * Applies a recording step and stores the chronicle. When the marks
     * change, or marks exist without a title, the marks are updated, a
     * title is rolled if missing, and the item's power is refreshed.
     */
    static void update(ServerPlayer p, ItemStack staff, UnaryOperator<Chronicle> change) {
        Chronicle before = of(staff);
        Chronicle after = change.apply(before);
        int marks = marks(after);
        // Fast path: the marks are unchanged and a title is either present or not yet due, so only
        // the value is stored and the attributes are left alone.
        if (marks == before.marks() && (!after.title().isEmpty() || marks <= 0)) {
            staff.set(QDataComponents.CHRONICLE.get(), after);
            return;
        }
        after = after.withMarks(marks);
        // A title is rolled once, at the first mark, and is not rerolled when the top element
        // changes later.
        if (after.title().isEmpty() && marks > 0) {
            // The noun is a random index into the lang file's title nouns.
            after = after.withTitle(makeTitle(after, p.getRandom().nextInt(Chronicle.NOUNS)));
        }
        staff.set(QDataComponents.CHRONICLE.get(), after);
        // Bonuses and glint derive from the same tiers that make up the marks, so they are rebuilt
        // only when the marks change.
        refresh(p.level().registryAccess(), staff);
    }

    /** "<top element>:<noun index>" — resolved to words at render time,
        where the player's language lives. */
    public static String makeTitle(Chronicle c, int noun) {
        // Used when no element has been cast yet.
        return c.topElement().orElse("aether") + ":" + Math.floorMod(noun, Chronicle.NOUNS);
    }

    /** Every threshold the chronicle has crossed. */
    public static int marks(Chronicle c) {
        // Cast tiers plus each element's own tiers. Example: cast thresholds 100, 500 and element
        // thresholds 50, 200. With 300 casts, fire 220 and water 80, the marks are 1 + 2 + 1 = 4.
        int n = Chronicle.tiers(c.casts(), QConfig.ints(QConfig.CHRONICLE_CASTS));
        for (int count : c.elements().values())
            n += Chronicle.tiers(count, QConfig.ints(QConfig.CHRONICLE_ELEMENT_CASTS));
        return n;
    }

    /** Whether any element has reached its top mastery tier — the
        glint's cue. */
    public static boolean mastered(Chronicle c) {
        // With no element thresholds configured, nothing is ever mastered.
        int top = QConfig.ints(QConfig.CHRONICLE_ELEMENT_CASTS).size();
        return top > 0 && c.elements().values().stream()
                .anyMatch(n -> Chronicle.tiers(n, QConfig.ints(QConfig.CHRONICLE_ELEMENT_CASTS)) >= top);
    }

    /**
     * The chronicle's attribute bonuses: the element's power attribute per
     * mastery tier, stacking across elements, and a small cast-speed bonus
     * per cast tier. Elements without a power attribute give nothing. The
     * total elemental power is scaled down to the configured cap.
     */
    public static Map<ResourceLocation, Double> bonuses(HolderLookup.Provider lookup, Chronicle c) {
        Map<ResourceLocation, Double> out = new LinkedHashMap<>();
        if (!enabled()) return out;
        double step = QConfig.get(QConfig.CHRONICLE_ELEMENT_STEP);
        double cap = QConfig.get(QConfig.CHRONICLE_ELEMENT_CAP);
        Map<ResourceLocation, Double> power = new LinkedHashMap<>();
        double total = 0;
        for (var e : new TreeMap<>(c.elements()).entrySet()) { // sorted: deterministic order
            int tiers = Chronicle.tiers(e.getValue(), QConfig.ints(QConfig.CHRONICLE_ELEMENT_CASTS));
            if (tiers == 0) continue;
            ResourceLocation attribute = lookup.lookup(QDatapackRegistries.ELEMENT)
                    .flatMap(l -> l.get(ResourceKey.create(QDatapackRegistries.ELEMENT,
                            Quintessence.id(e.getKey()))))
                    .map(Holder::value)
                    .flatMap(Element::powerAttribute)
                    .orElse(null);
            if (attribute == null) continue; // unknown element or no power attribute
            // Elements sharing one power attribute add into the same entry.
            power.merge(attribute, tiers * step, Double::sum);
            total += tiers * step;
        }
        // Proportional scaling keeps the ratios. Example: step 0.1 over 8 tiers gives a total of
        // 0.8; with a cap of 0.5 the scale is 0.625. The total > 0 check rules out dividing by
        // zero.
        double scale = total > cap && total > 0 ? cap / total : 1;
        power.forEach((k, v) -> out.merge(k, v * scale, Double::sum));

        int speedTiers = Chronicle.tiers(c.casts(), QConfig.ints(QConfig.CHRONICLE_CASTS));
        // Cast speed has its own cap and is outside the elemental cap.
        double speed = Math.min(QConfig.get(QConfig.CHRONICLE_SPEED_CAP),
                speedTiers * QConfig.get(QConfig.CHRONICLE_SPEED_STEP));
        if (speed > 0) out.put(Quintessence.id("cast_speed"), speed);
        return out;
    }

    /** Rebuilds the staff's attribute modifiers and glint from its
        chronicle. */
    public static void refresh(HolderLookup.Provider lookup, ItemStack staff) {
        var data = staff.get(QDataComponents.STAFF.get());
        // Items without staff data are left untouched.
        if (data == null) return;
        Chronicle c = of(staff);
        staff.set(DataComponents.ATTRIBUTE_MODIFIERS, Staffs.modifiers(lookup, data, c));
        // Removing the override restores the item's default glint, rather than forcing it off.
        if (enabled() && mastered(c))
            staff.set(DataComponents.ENCHANTMENT_GLINT_OVERRIDE, true);
        else
            staff.remove(DataComponents.ENCHANTMENT_GLINT_OVERRIDE);
    }

    // ---------------------------------------------------------------
    // Rendering — the component stores only ids and counts; every word
    // the player reads is translated here
    // ---------------------------------------------------------------

    /** The staff's honorific, composed from the stored title parts. */
    public static Optional<MutableComponent> title(Chronicle c) {
        return c.titleParts().map(p -> Component.translatable("quintessence.chronicle.title",
                Component.translatable("quintessence.chronicle.thing." + p.getValue()),
                Component.translatable("quintessence.chronicle.of." + p.getKey())));
    }

    /** The item's display name: the chosen name raw, else the composed
        honorific — or nothing at all, so the base name shows. */
    public static Optional<Component> displayName(Chronicle c) {
        // A chosen name is shown literally, never translated.
        if (c.name().isPresent())
            return Optional.of(Component.literal(c.name().get()));
        return title(c).map(t -> (Component) t);
    }

    /**
     * The chronicle's lore. {@code full} shows every line; otherwise the
     * first three facts, with the rest hinted at.
     */
    public static List<Component> lines(Chronicle c, boolean full) {
        List<Component> out = new ArrayList<>();
        // With nothing recorded and no title there is no lore at all, even if dimensions or an
        // owner exist.
        if (c.isEmpty() && c.title().isEmpty()) return out;
        title(c).ifPresent(t -> out.add(t.withStyle(ChatFormatting.GOLD, ChatFormatting.ITALIC)));

        List<Component> facts = new ArrayList<>();
        if (c.casts() > 0)
            facts.add(Component.translatable("quintessence.chronicle.casts", c.casts()));
        if (c.kills() > 0)
            facts.add(Component.translatable("quintessence.chronicle.kills", c.kills()));
        c.topElement().ifPresent(e -> facts.add(Component.translatable(
                "quintessence.chronicle.favourite",
                Component.translatable("element.quintessence." + e))));
        c.topSpell().ifPresent(s -> {
            // The most-cast spell by its conventional lang key, falling
            // back to the id's path.
            ResourceLocation id = ResourceLocation.tryParse(s);
            // A spell id that does not parse is skipped silently.
            if (id == null) return;
            facts.add(Component.translatable("quintessence.chronicle.top_spell",
                    Component.translatableWithFallback(
                            "spell." + id.getNamespace() + "." + id.getPath(), id.getPath())));
        });
        if (c.damage() > 0)
            facts.add(Component.translatable("quintessence.chronicle.damage", c.damage()));
        for (String feat : c.feats())
            facts.add(Component.translatable("quintessence.chronicle.feat." + feat));
        if (!c.dimensions().isEmpty())
            facts.add(Component.translatable("quintessence.chronicle.dimensions",
                    c.dimensions().size()));
        c.firstOwner().ifPresent(o -> facts.add(
                Component.translatable("quintessence.chronicle.first_owner", o)));

        // The order facts were added above is their priority; the compact view keeps the first
        // three.
        for (Component fact : full ? facts : facts.subList(0, Math.min(3, facts.size()))) {
            out.add(Component.literal("  ").append(fact).withStyle(ChatFormatting.GRAY));
        }
        if (!full && facts.size() > 3)
            out.add(Component.translatable("quintessence.chronicle.more")
                    .withStyle(ChatFormatting.DARK_GRAY));

        int marks = marks(c);
        // Marks are recomputed from the current config rather than read from the stored count.
        if (enabled() && marks > 0)
            out.add(Component.translatable("quintessence.chronicle.marks", marks)
                    .withStyle(ChatFormatting.LIGHT_PURPLE));

        // The lang arguments are the count still to go, then what it leads to.
        next(c).ifPresent(n -> out.add(Component.translatable("quintessence.chronicle.next",
                n.getValue(), n.getKey()).withStyle(ChatFormatting.DARK_PURPLE)));
        return out;
    }

    /** The nearest unreached threshold: casts to go, and of which. */
    private static Optional<Map.Entry<Component, Integer>> next(Chronicle c) {
        if (!enabled()) return Optional.empty();
        Map.Entry<Component, Integer> best = null;
        // The first unreached threshold in list order is taken, so this expects ascending
        // thresholds.
        for (Number t : QConfig.ints(QConfig.CHRONICLE_CASTS)) {
            if (c.casts() < t.intValue()) {
                best = Map.entry(Component.translatable("quintessence.chronicle.next_all"),
                        t.intValue() - c.casts());
                break;
            }
        }
        // Only the most-cast element is considered for element progress.
        String element = c.topElement().orElse(null);
        if (element != null) {
            for (Number t : QConfig.ints(QConfig.CHRONICLE_ELEMENT_CASTS)) {
                if (c.elements().getOrDefault(element, 0) < t.intValue()) {
                    int left = t.intValue() - c.elements().get(element);
                    // Strict less-than means the cast threshold wins a tie.
                    if (best == null || left < best.getValue())
                        best = Map.entry(Component.translatable("element.quintessence." + element), left);
                    break;
                }
            }
        }
        return Optional.ofNullable(best);
    }
}

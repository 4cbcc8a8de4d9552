package dev.zendera.quintessence.magic.spells;

import dev.zendera.quintessence.api.FxKind;
import dev.zendera.quintessence.api.event.SpellCastEvent;
import dev.zendera.quintessence.core.FxSource;
import dev.zendera.quintessence.core.QConfig;
import dev.zendera.quintessence.core.ServerTasks;
import dev.zendera.quintessence.magic.Discoveries;
import dev.zendera.quintessence.magic.Knowledge;
import dev.zendera.quintessence.magic.ManaCost;
import dev.zendera.quintessence.magic.SpellDamage;
import dev.zendera.quintessence.magic.bonus.Bonuses;
import dev.zendera.quintessence.magic.bonus.Rule;
import dev.zendera.quintessence.magic.effects.EffectEngine;
import dev.zendera.quintessence.magic.elements.Element;
import dev.zendera.quintessence.magic.elements.Elements;
import dev.zendera.quintessence.magic.elements.Shape;
import dev.zendera.quintessence.magic.hex.Hexes;
import dev.zendera.quintessence.magic.hints.Hint;
import dev.zendera.quintessence.magic.hints.Hints;
import dev.zendera.quintessence.magic.necro.Thralls;
import dev.zendera.quintessence.magic.path.Paths;
import dev.zendera.quintessence.magic.pentagram.Pentagram;
import dev.zendera.quintessence.magic.pentagram.SpellMatrix;
import dev.zendera.quintessence.magic.pentagram.Topology;
import dev.zendera.quintessence.magic.progress.Affinities;
import dev.zendera.quintessence.magic.progress.Mastery;
import dev.zendera.quintessence.magic.progress.Progress;
import dev.zendera.quintessence.magic.progress.Progression;
import dev.zendera.quintessence.magic.progress.TreeMath;
import dev.zendera.quintessence.magic.runes.Rune;
import dev.zendera.quintessence.magic.runes.RuneMods;
import dev.zendera.quintessence.magic.sanctum.Sanctums;
import dev.zendera.quintessence.magic.staff.Chronicles;
import dev.zendera.quintessence.magic.staff.StaffHolster;
import dev.zendera.quintessence.magic.staff.Staffs;
import dev.zendera.quintessence.network.Fx;
import dev.zendera.quintessence.network.RuneCirclesPayload;
import dev.zendera.quintessence.registry.QAttachments;
import dev.zendera.quintessence.registry.QAttributes;
import dev.zendera.quintessence.registry.QDatapackRegistries;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.network.PacketDistributor;

/** Compiles grimoire drawings into spells and runs casts: the start gates, the charged
 *  and continuous channels, and the backfire -> on-cast effects -> form order. */
public final class Casting {

    private Casting() {}

    // ---- compilation: 5-point pentagram -> compiled spell ----

    /** Why a cast refused to start or a drawing failed to compile. */
    public enum Failure {
        NONE, EMPTY_SLOT, SLOT_LOCKED, UNKNOWN_SPELL, UNKNOWN_FORM,
        SPELL_LOCKED, ELEMENT_LOCKED, BAD_DRAWING,
        COOLDOWN, NO_MANA, BUSY, CANCELLED,
        NO_FORMULA, UNKNOWN_RUNE, RUNE_LOCKED, RUNE_CONFLICT, FORMULA_SHAPE,
        FOCUS_LOCKED, FOCUS_MISMATCH,
        NO_PLACE, HELD,
        HEXED, NO_SOULS, THRALL_LIMIT, NOT_RAISABLE, NO_HYBRID,
        NO_HISTORY, NO_PATH,
        FUSE_OFF, FUSE_FORM, FUSE_UNIQUE,
        SANCTUM, WEATHER, NOT_AWAKENED,
        STORAGE_SLOT
    }

    /** Result of evaluating a drawing. `spell` is empty when the drawing is not usable;
     *  `drawing` carries the raw evaluation (null when compilation stopped before it). */
    public record Compiled(Optional<CompiledSpell> spell, Failure failure, Pentagram.Result drawing) {}

    /** Compile the spell a 5-vertex matrix describes. With a non-null `player` the spell,
     *  elements, runes and focus are gated by that player's knowledge and the player's
     *  attributes and progress feed the numbers. */
    public static Compiled compile(RegistryAccess access, SpellMatrix matrix, int slot, Player player) {
        Registry<SpellDef> spells = access.registryOrThrow(QDatapackRegistries.SPELL);
        Registry<Element> elements = Elements.registry(access);

        Optional<SpellDef> found = spells.getOptional(matrix.spell());
        if (found.isEmpty()) return new Compiled(Optional.empty(), Failure.UNKNOWN_SPELL, null);
        SpellDef def = found.get();

        // The authored form is checked before any knowledge gate, so an unknown form reports
        // UNKNOWN_FORM for every caller.
        if (SpellForms.get(def.form()).isEmpty())
            return new Compiled(Optional.empty(), Failure.UNKNOWN_FORM, null);

        if (player != null) {
            Knowledge known = player.getData(QAttachments.KNOWLEDGE);
            // The authored spell must be known even when a basic spell or formula later replaces
            // it.
            if (!known.knowsSpell(matrix.spell()))
                return new Compiled(Optional.empty(), Failure.SPELL_LOCKED, null);
            // Every filled point must hold an element the player knows.
            for (Optional<ResourceLocation> v : matrix.vertices())
                if (v.isPresent() && !known.knowsElement(v.get()))
                    return new Compiled(Optional.empty(), Failure.ELEMENT_LOCKED, null);
        }

        // Linked elements combine into new ones; every resulting element must exist.
        Pentagram.Result drawing = Pentagram.evaluate(matrix.vertices(), matrix.links(),
                Pentagram.Rules.DEFAULT, (a, b) -> Elements.combine(elements, a, b));
        if (!drawing.valid()) return new Compiled(Optional.empty(), Failure.BAD_DRAWING, drawing);
        for (ResourceLocation e : drawing.weights().keySet())
            if (!elements.containsKey(e))
                return new Compiled(Optional.empty(), Failure.BAD_DRAWING, drawing);

        // The drawing's primary element, falling back to the authored one.
        ResourceLocation element = drawing.primary().orElse(def.element());
        // chosen stays the authored id unless a basic spell or formula replaces it. It feeds
        // mastery, the look key and the compiled spell.
        ResourceLocation chosen = matrix.spell();

        // The spell actually cast: a lone point's basic spell, else a formula matching the
        // drawing; a formula recipe with neither fails with NO_FORMULA.
        Knowledge knows = player != null ? player.getData(QAttachments.KNOWLEDGE) : null;
        // A basic spell wins over any formula; Formulas.find runs only when there is none. Without
        // a player, the knowledge predicate passed on is null.
        Optional<Map.Entry<ResourceLocation, SpellDef>> formula = basicSpell(spells, elements, knows, matrix);
        if (formula.isEmpty())
            formula = Formulas.find(spells, elements, knows == null ? null : knows::knowsSpell,
                    matrix.links(),
                    drawing.primary().orElse(null), matrix.vertices(), matrix.focus(),
                    matrix.activeRuneIds());
        if (formula.isPresent()) {
            chosen = formula.get().getKey();
            def = formula.get().getValue();
            // The replacing definition's form is checked as well, this time with the drawing
            // attached to the failure.
            if (SpellForms.get(def.form()).isEmpty())
                return new Compiled(Optional.empty(), Failure.UNKNOWN_FORM, drawing);
        } else if (def.isFormula()) {
            return new Compiled(Optional.empty(), Failure.NO_FORMULA, drawing);
        }

        // Runes drawn into the matrix must all exist and be known; duplicates count once.
        Registry<Rune> runeRegistry = access.registryOrThrow(QDatapackRegistries.RUNE);
        List<Rune> runeList = new ArrayList<>();
        Set<ResourceLocation> seen = new HashSet<>();
        List<ResourceLocation> runeIds = new ArrayList<>();
        for (ResourceLocation r : matrix.activeRuneIds()) {
            Optional<Rune> rune = runeRegistry.getOptional(r);
            if (rune.isEmpty()) return new Compiled(Optional.empty(), Failure.UNKNOWN_RUNE, drawing);
            if (knows != null && !knows.knowsRune(r))
                return new Compiled(Optional.empty(), Failure.RUNE_LOCKED, drawing);
            // Every listed copy is still checked for existence and knowledge; only the first is
            // kept, in drawing order.
            if (seen.add(r)) { runeList.add(rune.get()); runeIds.add(r); }
        }
        // Staff runes join them, but are silently skipped where they would clash: a shape rune
        // on a formula, a second shape or path, or a shape with no registered form.
        if (player != null) for (ResourceLocation r : Staffs.runes(player)) {
            Rune rune = runeRegistry.get(r);
            if (rune == null || !seen.add(r)) continue;
            // Because the form's existence is tested here, a staff rune never causes the
            // UNKNOWN_FORM failure below.
            boolean shapeClash = rune.form().isPresent()
                    && (formula.isPresent()
                        || runeList.stream().anyMatch(x -> x.form().isPresent())
                        || SpellForms.get(rune.form().get()).isEmpty());
            boolean pathClash = rune.path().isPresent()
                    && runeList.stream().anyMatch(x -> x.path().isPresent());
            if (shapeClash || pathClash) continue;
            runeList.add(rune);
            runeIds.add(r);
        }
        RuneMods.Result combined = RuneMods.combine(runeList);
        if (combined.problem() != RuneMods.Problem.NONE)
            return new Compiled(Optional.empty(), Failure.RUNE_CONFLICT, drawing);
        // Link topology counts only for casts without a formula.
        Topology.Trait trait = formula.isPresent() ? Topology.Trait.NONE : Topology.of(matrix.links());
        RuneMods mods = combined.mods().withTrait(trait);
        // A recipe path is added before the cap, so it is bounded like any other.
        if (def.path().isPresent()) mods = mods.withPath(def.path().get(), def.pathStrength());
        mods = mods.capped(
                QConfig.get(QConfig.RUNE_MIN_POWER), QConfig.get(QConfig.RUNE_MAX_POWER),
                QConfig.get(QConfig.RUNE_MIN_MANA), QConfig.get(QConfig.RUNE_MIN_COOLDOWN),
                QConfig.get(QConfig.RUNE_MAX_CRIT), QConfig.get(QConfig.RUNE_MAX_EXECUTE));
        // A formula keeps its own form; runes may not reshape it.
        if (formula.isPresent() && mods.form().isPresent())
            return new Compiled(Optional.empty(), Failure.FORMULA_SHAPE, drawing);
        // This is reached only without a formula, since staff shape runes were dropped for
        // formulas above. A rune form must name a registered form.
        if (mods.form().isPresent() && SpellForms.get(mods.form().get()).isEmpty())
            return new Compiled(Optional.empty(), Failure.UNKNOWN_FORM, drawing);

        // A drawn focus must be known, and an exclusive focus (drawn or authored) forbids
        // any other.
        if (matrix.focus().isPresent() && knows != null && !knows.knowsFocus(matrix.focus().get()))
            return new Compiled(Optional.empty(), Failure.FOCUS_LOCKED, drawing);
        // When neither side is exclusive, any drawn focus passes. Otherwise only a focus equal to
        // the authored intent does.
        if (matrix.focus().isPresent()
                && (matrix.focus().get().exclusive() || def.intent().exclusive())
                && matrix.focus().get() != def.intent())
            return new Compiled(Optional.empty(), Failure.FOCUS_MISMATCH, drawing);

        // Share of the damage the focus keeps: none for utility and transport, full for
        // attack, a configured fraction for the rest.
        SpellFocus intent = matrix.focus().orElse(def.intent());
        // The switch has no default, so a new SpellFocus constant fails to compile until it gets a
        // share here.
        double focusShare = switch (intent) {
            case TRANSPORT, UTILITY -> 0;
            case ATTACK -> 1;
            case PROTECTION -> QConfig.get(QConfig.FOCUS_SHIELD);
            case SUPPORT -> QConfig.get(QConfig.FOCUS_HEAL);
            case CONTROL -> QConfig.get(QConfig.FOCUS_CONTROL_DAMAGE);
        };

        // An empty drawing carries no mix, so the primary element stands alone.
        Map<ResourceLocation, Double> weights = drawing.weights().isEmpty()
                ? Map.of(element, 1.0) : drawing.weights();

        // Without a player these stay zero, and the mastery and affinity mods stay neutral.
        double efficiency = 0, cdr = 0, castSpeed = 0;
        Mastery.Mods mastery = Mastery.Mods.NONE;
        Affinities.Mods affinity = Affinities.Mods.NONE;
        if (player != null) {
            efficiency = player.getAttributeValue(QAttributes.MANA_EFFICIENCY);
            cdr = player.getAttributeValue(QAttributes.COOLDOWN_REDUCTION);
            castSpeed = player.getAttributeValue(QAttributes.CAST_SPEED);
            // A player without progress data also keeps neutral mastery and affinity.
            if (player.hasData(QAttachments.PROGRESS)) {
                Progress progress = Progression.of(player);
                mastery = Mastery.mods(progress, chosen);
                affinity = Affinities.mods(progress, elements, element);
            }
        }

        Shape.Blend shape = QConfig.get(QConfig.PROCEDURAL)
                ? Shape.blend(weights, e -> Shape.of(elements, e), e -> Elements.color(elements, e))
                : new Shape.Blend(1, 1, 1, 0, 1, 1, 0, 1, Elements.color(elements, element), 0);
        // The look is derived from the spell, drawing and runes, then overridden by the matrix's own.
        String lookKey = lookKey(chosen, matrix, runeIds);
        shape = shape.withLook(look(lookKey, runeList, runeIds).override(matrix.look()).pack());

        // A formula ignores the drawing's link multipliers.
        boolean isFormula = formula.isPresent();
        double power = isFormula ? 1 : drawing.powerMult();
        double cost = isFormula ? 1 : drawing.costMult();
        double cooldown = isFormula ? 1 : drawing.cooldownMult();
        // Example: mana 20, cost 1.5, efficiency 0.2 and every other factor 1 give 20 * 1.5 * 0.8
        // = 24.
        float mana = (float) (def.mana() * cost * shape.mana() * mods.mana()
                * (1.0 - efficiency) * mastery.mana() * affinity.mana());
        // A mana-share recipe costs a fraction of the caster's reference pool instead
        // (the configured base pool when there is none).
        if (def.hasManaShare())
            mana = (float) (def.manaShare() * (player != null && player.hasData(QAttachments.MANA)
                    ? ManaCost.referencePool(player) : QConfig.get(QConfig.MANA_BASE_MAX)));
        // Otherwise a lone filled point is capped in mana.
        if (!def.hasManaShare())
            mana = LonePoint.capMana(mana, LonePoint.filled(matrix.vertices()),
                    QConfig.get(QConfig.LONE_POINT_MAX_MANA));
        // The result is rounded to whole ticks. Cooldown 100 with cdr 0.1 and other factors 1
        // gives 90.
        int cd = (int) Math.round(def.cooldown() * cooldown * shape.cooldown() * mods.cooldown()
                * (1.0 - cdr) * mastery.cooldown() * affinity.cooldown());
        // Charge speed is added to cast speed. Without a player, only the authored charge with
        // zero speed counts.
        int charge = TraitMath.chargeTicks(def.chargeTicks(),
                castSpeed + (player == null ? 0 : SpellStats.get(player, QAttributes.CHARGE_SPEED)));
        // focusShare multiplies the power, so a utility or transport focus compiles with zero
        // power.
        CompiledSpell spell = new CompiledSpell(chosen, def, element, weights, power * mastery.power() * shape.damage() * mods.power() * focusShare,
                mana, cd, charge, shape.color(), slot, shape, mods, intent, runeIds, shapeMult(player), trait,
                Optional.empty(), seal(matrix), SpellLook.identity(lookKey));

        // A carried second matrix compiles on its own and is fused into this spell.
        if (matrix.carried().isPresent()) {
            // The carried matrix compiles with the same slot and player, recursing as deep as the
            // carried chain goes. Its failure is returned together with the outer drawing.
            Compiled second = compile(access, matrix.carried().get(), slot, player);
            if (second.spell().isEmpty())
                return new Compiled(Optional.empty(), second.failure(), drawing);
            Failure why = Fusion.check(spell, second.spell().get());
            if (why != Failure.NONE) return new Compiled(Optional.empty(), why, drawing);
            spell = Fusion.join(spell, second.spell().get());
        }

        return new Compiled(Optional.of(spell), Failure.NONE, drawing);
    }

    /** The basic spell of a lone, unlinked point's element, when it exists and is known
     *  (knowledge is not checked when `knows` is null). Empty otherwise. */
    private static Optional<Map.Entry<ResourceLocation, SpellDef>> basicSpell(
            Registry<SpellDef> spells, Registry<Element> elements,
            Knowledge knows, SpellMatrix matrix) {
        if (matrix.links() != 0) return Optional.empty();
        // A negative index means there is no lone point to take a basic spell from.
        int at = LonePoint.only(matrix.vertices());
        if (at < 0) return Optional.empty();
        Element element = elements.get(matrix.vertices().get(at).get());
        if (element == null || element.basicSpell().isEmpty()) return Optional.empty();
        ResourceLocation id = element.basicSpell().get();
        SpellDef def = spells.get(id);
        // && binds tighter than ||. This fails when the definition is missing, or when a knowledge
        // set is given and lacks the spell.
        if (def == null || knows != null && !knows.knowsSpell(id)) return Optional.empty();
        return Optional.of(Map.entry(id, def));
    }

    /** The look built from the first SHAPE, PATH and TIME rune of the cast. */
    private static SpellLook look(String lookKey, List<Rune> runes, List<ResourceLocation> runeIds) {
        String shape = null, path = null, time = null;
        for (int i = 0; i < runes.size(); i++) {
            String id = runeIds.get(i).toString();
            // runes and runeIds are parallel lists, index for index, and the first rune of each
            // category wins.
            switch (runes.get(i).category()) {
                case SHAPE -> shape = shape == null ? id : shape;
                case PATH -> path = path == null ? id : path;
                case TIME -> time = time == null ? id : time;
                default -> { }
            }
        }
        return SpellLook.of(lookKey, shape, path, time);
    }

    /** The look key: the spell id, the drawn elements, the links, the rune ids and the focus. */
    private static String lookKey(ResourceLocation spell, SpellMatrix matrix,
                                  List<ResourceLocation> runeIds) {
        return SpellLook.key(spell.toString(),
                matrix.vertices().stream().map(v -> v.map(ResourceLocation::toString).orElse("")).toList(),
                matrix.links(), runeIds.stream().map(ResourceLocation::toString).toList(),
                matrix.focus().map(f -> f.getSerializedName()).orElse(""));
    }

    /** The drawn links with a mask of filled vertices above them (bit 10 + i); zero when
     *  nothing is linked. */
    private static int seal(SpellMatrix matrix) {
        // With no links the result is zero whatever points are filled, so every unlinked drawing
        // shares one seal.
        if (matrix.links() == 0) return 0;
        int filled = 0;
        for (int i = 0; i < matrix.vertices().size(); i++)
            if (matrix.vertices().get(i).isPresent()) filled |= 1 << i;
        // Shift binds tighter than OR, so the filled mask starts at bit 10. Example: links 5 with
        // vertices 0 and 2 filled gives filled 5, and 5 | 5 << 10 = 5 | 5120 = 5125.
        return matrix.links() | filled << 10;
    }

    /** The area multipliers from the player's attributes, capped by config. */
    private static CompiledSpell.ShapeMult shapeMult(Player player) {
        // Without a player, no attribute scaling applies.
        if (player == null) return CompiledSpell.ShapeMult.NONE;
        double cap = QConfig.get(QConfig.SHAPE_CAP);
        return new CompiledSpell.ShapeMult(
                TreeMath.scale(player.getAttributeValue(QAttributes.SPELL_SIZE), cap),
                TreeMath.scale(player.getAttributeValue(QAttributes.SPELL_RANGE), cap),
                TreeMath.scale(player.getAttributeValue(QAttributes.PROJECTILE_SPEED), cap),
                TreeMath.scale(player.getAttributeValue(QAttributes.SPELL_DURATION), cap));
    }

    // ---- runtime: start / pulse / release-cancel ----

    /** An in-flight cast: the spell locked at start, when it started, where, and the mana
     *  spent so far. */
    private record Active(CompiledSpell spell, long start, ResourceKey<Level> dimension, float spent) {}

    private static final Map<UUID, Active> ACTIVE = new HashMap<>();

    /** Share of a cast's damage a backfire deals to the caster. */
    static final float BACKFIRE_SHARE = 0.5f;

    /** Delay before an echo rune's second cast. */
    static final int ECHO_TICKS = 20;

    public static boolean isCasting(ServerPlayer player) {
        return ACTIVE.containsKey(player.getUUID());
    }

    /** Forms that a cast aimed at the caster is rerouted from onto the "self" form. */
    private static final Set<String> REDIRECTABLE = Set.of(
            "projectile", "ray", "cone", "spike", "burst", "zone", "trap", "rain", "wall");

    /** Players whose current cast is aimed at themselves. */
    private static final Set<UUID> ON_SELF = ConcurrentHashMap.newKeySet();

    private static boolean onSelf(ServerPlayer player, CompiledSpell spell) {
        // Both conditions must hold: a self request from the current start, and a form in
        // REDIRECTABLE.
        return ON_SELF.contains(player.getUUID()) && REDIRECTABLE.contains(spell.form());
    }

    /** Try to start a cast from a slot; returns why it did not start, or NONE. */
    public static Failure start(ServerPlayer player, int slot) {
        return start(player, slot, false);
    }

    /** Start a cast; with {@code self} a redirectable form is aimed at the caster, which only
     *  friendly spells allow. */
    public static Failure start(ServerPlayer player, int slot, boolean self) {
        // Effects of the cast are attributed to the caster.
        try (FxSource.Scope opaque = FxSource.as(player.getId())) {
            return startCast(player, slot, self);
        }
    }

    private static Failure startCast(ServerPlayer player, int slot, boolean self) {
        // These are cleared before any gate, so a refused start leaves no self-aim or failure text
        // from an earlier attempt. The self-aim of a cast still in flight is kept.
        if (!isCasting(player)) ON_SELF.remove(player.getUUID());
        FailureDetail.clear(player.getUUID());
        // Storage slots are never cast from.
        if (Grimoire.isStorage(player, slot))
            return Failure.STORAGE_SLOT;
        // The storage test runs first, so a storage slot reports STORAGE_SLOT before the range is
        // checked.
        if (slot < 0 || slot >= Grimoire.slots(player))
            return Failure.SLOT_LOCKED;
        // Each player has at most one in-flight cast, keyed by UUID in ACTIVE.
        if (isCasting(player))
            return Failure.BUSY;
        if (!Paths.awakened(player))
            return Failure.NOT_AWAKENED;
        Grimoire entry = player.getData(QAttachments.GRIMOIRE);
        Optional<SpellMatrix> slotted = entry.get(slot);
        if (slotted.isEmpty()) return Failure.EMPTY_SLOT;

        ServerLevel level = player.serverLevel();
        Compiled compiled = compile(player.level().registryAccess(), slotted.get(), slot, player);
        if (compiled.spell().isEmpty()) {
            StaffHolster.draw(player);
            return compiled.failure();
        }
        if (!bodyForm(compiled.spell().get()))
            StaffHolster.draw(player);
        // Discovery happens before the hex, cooldown and mana gates, so a drawing counts as
        // discovered even if the cast is then refused.
        Discoveries.discover(player, compiled.drawing());
        CompiledSpell spell = compiled.spell().get();
        if (Hexes.silenced(player, spell))
            return Failure.HEXED;
        // Aiming at oneself is only allowed for friendly spells.
        if (self && REDIRECTABLE.contains(spell.form())) {
            if (!spell.friendly()) {
                FailureDetail.set(player.getUUID(), Component.translatable("quintessence.fail.self_attack"));
                return Failure.NO_PLACE;
            }
            // This is set before the sanctum, cooldown and mana gates. If one of those refuses,
            // the flag stays until the next start clears it. A self request on a form outside
            // REDIRECTABLE is ignored, and the cast proceeds normally.
            ON_SELF.add(player.getUUID());
        }
        if (Sanctums.forbids(player))
            return Failure.SANCTUM;
        long now = level.getGameTime();

        Cooldowns cooldowns = player.getData(QAttachments.COOLDOWNS);
        if (!cooldowns.ready(spell.id(), now)) {
            FailureDetail.set(player.getUUID(), Component.translatable(
                    "quintessence.fail.cooldown_left",
                    CooldownText.format(cooldowns.remaining(spell.id(), now))));
            return Failure.COOLDOWN;
        }
        if (!ManaCost.canPay(player, spell.manaCost())) {
            Hints.offer(player, Hint.LOW_MANA);
            return Failure.NO_MANA;
        }

        // Per-form veto.
        Failure blocked = SpellForms.check(spell.form(),
                new SpellForms.Context(player, level, spell, 1.0f));
        if (blocked != Failure.NONE)
            return blocked;

        // A cancelled event stops the cast before anything is spent.
        if (NeoForge.EVENT_BUS.post(new SpellCastEvent.Pre(
                player, spell.id(), spell.element(), slot)).isCanceled())
            return Failure.CANCELLED;

        // Soul costs are checked and taken before any mana is paid.
        if (spell.soulCost() > 0) {
            // Souls are taken only after the Pre event, so a cancelled cast keeps them.
            Optional<ResourceLocation> payer = Thralls.souls(player).payer(spell.soulCost());
            if (payer.isEmpty()) return Failure.NO_SOULS;
            player.setData(QAttachments.SOULS, Thralls.souls(player).take(payer.get(), spell.soulCost()));
        }

        announceRunes(player, spell);

        Hints.offer(player, Hint.FIRST_CAST);

        switch (spell.def().cast()) {
            case INSTANT -> {
                float power = ManaCost.payForPower(player, spell.manaCost());
                // A cast on the caster shows its circle at the caster's position.
                if (selfForm(spell) || onSelf(player, spell))
                    Fx.play(level, FxKind.CAST_CIRCLE,
                            player.position(), spell.color(), 0.8f, spell.style());
                go(player, level, spell, power);
                // The pose lasts half the cooldown, clamped to 6..14 ticks. Cooldown 40 gives 14,
                // cooldown 8 gives 6, and cooldown 20 gives 10.
                pose(player, spell, false, Math.max(6, Math.min(14, spell.cooldown() / 2)), 1);
                finish(player, spell, spell.manaCost());
            }
            // A charged cast pays nothing yet; its mana is taken on release. The canPay check
            // above was made at start, so the release can still fail to pay.
            case CHARGED -> begin(player, level, spell, now, 0);
            case CONTINUOUS -> {
                // The first pulse is paid and fired as the channel opens.
                float power = ManaCost.payForPower(player, spell.manaCost());
                // The channel starts with the first pulse's cost already counted as spent.
                begin(player, level, spell, now, spell.manaCost());
                go(player, level, spell, power);
            }
        }
        return Failure.NONE;
    }

    /** Release of the cast key: fire a charged shot, or stop a continuous channel. */
    public static void release(ServerPlayer player) {
        Active active = ACTIVE.get(player.getUUID());
        if (active == null) return;
        try (FxSource.Scope opaque = FxSource.as(player.getId())) {
            // A charged cast fires on release; anything else ends as a finished channel, with
            // cooldown.
            if (active.spell().def().cast() == SpellDef.CastType.CHARGED)
                releaseCharged(player, active);
            else
                end(player, active, true);
        }
    }

    /** Players whose most recent cast carried runes, so a rune-less cast after one sends a reset. */
    private static final Set<UUID> WITH_RUNES = ConcurrentHashMap.newKeySet();

    /** Send the cast's runes to the client(s); a rune-less cast sends an empty list only
     *  after a cast that had runes, and nothing otherwise. */
    private static void announceRunes(ServerPlayer player, CompiledSpell spell) {
        boolean has = !spell.runeIds().isEmpty();
        // There are three cases. A cast with runes records the player and sends its runes. A
        // rune-less cast right after one removes the record and sends an empty list. Any other
        // rune-less cast sends nothing.
        if (!has && !WITH_RUNES.remove(player.getUUID())) return;
        if (has) WITH_RUNES.add(player.getUUID());
        var packet = new RuneCirclesPayload(player.getId(), spell.runeIds());
        if (QConfig.get(QConfig.RUNE_CIRCLES_OTHERS))
            PacketDistributor.sendToPlayersTrackingEntityAndSelf(player, packet);
        else
            PacketDistributor.sendToPlayer(player, packet);
    }

    /** Force-stop whatever the player is casting. */
    public static void cancel(ServerPlayer player) {
        Active a = ACTIVE.remove(player.getUUID());
        if (a == null) return;
        endPose(player);
        player.setData(QAttachments.CAST, CastState.IDLE);
        // An interrupted channel still goes on cooldown; an interrupted charge does not.
        if (a.spell().def().cast() == SpellDef.CastType.CONTINUOUS)
            startCooldown(player, a.spell());
    }

    /** Per-tick upkeep of an active cast: pulses and drains a channel, auto-releases a
     *  charged shot at 3x its charge time. A no-op when the player is not casting. */
    public static void tick(ServerPlayer player) {
        Active active = ACTIVE.get(player.getUUID());
        if (active == null) return;
        try (FxSource.Scope opaque = FxSource.as(player.getId())) {
            tickCast(player, active);
        }
    }

    private static void tickCast(ServerPlayer player, Active active) {
        // Death or a dimension change cancels the cast.
        if (!player.isAlive() || player.level().dimension() != active.dimension()) {
            cancel(player);
            return;
        }
        ServerLevel level = player.serverLevel();
        long held = level.getGameTime() - active.start();
        CompiledSpell spell = active.spell();

        // Every 10 ticks from the start tick, the circle and a channel's barrel ring are redrawn.
        if (held % 10L == 0) {
            if (!bodyForm(spell))
                Fx.play(level, FxKind.CAST_CIRCLE,
                        player.position(), spell.color(), 1.0f, spell.style());
            if (spell.def().cast() == SpellDef.CastType.CONTINUOUS)
                barrel(player, level, spell);
        }

        // A charged shot fires on its own once held for 3x the charge time.
        if (spell.def().cast() == SpellDef.CastType.CHARGED) {
            // The factor already reaches 1.0 at chargeTicks, so holding longer adds no power. With
            // chargeTicks 20 the shot fires by itself at held 60.
            if (held >= spell.chargeTicks() * 3L) releaseCharged(player, active);
            return;
        }

        // Reaching the duration ends the channel normally, with cooldown, bonuses and the Post
        // event.
        if (held >= spell.duration()) {
            end(player, active, true);
            return;
        }

        // Each pulse pays again; running out of mana ends the channel.
        if (held > 0L && held % spell.def().pulseTicks() == 0) {
            float power = ManaCost.payForPower(player, spell.manaCost());
            if (power <= 0) {
                end(player, active, true);
                return;
            }
            // Active is immutable, so the entry is replaced to add this pulse's cost. The running
            // total becomes the spent mana reported when the channel finishes.
            ACTIVE.put(player.getUUID(), new Active(spell, active.start(),
                    active.dimension(), active.spent() + spell.manaCost()));
            // Only the first pulse of each second is voiced.
            go(player, level, spell, power, held % 20 < spell.def().pulseTicks());
        }
    }

    // ---- the charge ----

    /** The charged-shot power factor from how long the key was held: from {@code floor}
     *  up to 1.0 over the charge window. */
    public static float chargeFactor(long held, int chargeTicks, double floor) {
        // A negative hold counts as zero, and a charge time of zero or less counts as one, so this
        // never divides by zero. Example: held 10, chargeTicks 20 and floor 0.25 give f = 0.5, and
        // 0.25 + 0.75 * 0.5 = 0.625. At held 20 or more the result is exactly 1.0.
        double f = Math.min(1.0, (double) Math.max(0L, held) / Math.max(1, chargeTicks));
        return (float) (floor + (1.0 - floor) * f);
    }

    /** Drop a player's transient casting state. */
    public static void forget(UUID player) {
        ACTIVE.remove(player);
        ON_SELF.remove(player);
        SpellSharing.forget(player);
    }

    // ---- internals ----

    private static void begin(ServerPlayer player, ServerLevel level, CompiledSpell spell, long now, float spent) {
        ACTIVE.put(player.getUUID(), new Active(spell, now, level.dimension(), spent));
        player.setData(QAttachments.CAST, new CastState(
                Optional.of(spell.id()), spell.slot(), now, spell.color(), spell.def().cast(), spell.fxSize()));
        if (!bodyForm(spell))
            Fx.play(level, FxKind.CAST_CIRCLE,
                    player.position(), spell.color(), 1.2f * spell.fxSize(), spell.style());
        SpellFx.cast(level, player, spell);
        if (spell.def().cast() == SpellDef.CastType.CHARGED) {
            SpellSounds.charge(level, player, spell);
            // The pose covers the whole 3x auto-release window plus 4 ticks and beats once per
            // charge time.
            pose(player, spell, true, spell.chargeTicks() * 3 + 4, spell.chargeTicks());
        } else {
            // A channel's pose outlasts its duration by 4 ticks and beats every 20 ticks; ending
            // the channel shortens it through endPose.
            pose(player, spell, false, spell.duration() + 4, 20);
        }
    }

    /** Fire a charged shot now: power scaled by hold time, charge cleared. */
    private static void releaseCharged(ServerPlayer player, Active active) {
        // The entry is removed before paying. If payment then yields no power, nothing fires and
        // no cooldown starts, but the charge is still cleared.
        ACTIVE.remove(player.getUUID());
        player.setData(QAttachments.CAST, CastState.IDLE);
        CompiledSpell spell = active.spell();
        float power = ManaCost.payForPower(player, spell.manaCost());
        if (power <= 0) return;
        ServerLevel level = player.serverLevel();
        float charge = chargeFactor(level.getGameTime() - active.start(), spell.chargeTicks(),
                QConfig.get(QConfig.CHARGE_MIN_POWER));
        go(player, level, spell, charge * power);
        pose(player, spell, false, 10, 1);
        finish(player, spell, spell.manaCost());
    }

    /** Stop a channel; with {@code cooldown} the cast is finished (cooldown, bonuses, event). */
    private static void end(ServerPlayer player, Active active, boolean cooldown) {
        ACTIVE.remove(player.getUUID());
        endPose(player);
        player.setData(QAttachments.CAST, CastState.IDLE);
        if (cooldown) finish(player, active.spell(), active.spent());
    }

    private static void go(ServerPlayer player, ServerLevel level, CompiledSpell spell, float chargeFactor) {
        go(player, level, spell, chargeFactor, true);
    }

    /** Fire one cast: roll the backfire chance, then the on-cast effects, then the form.
     *  {@code sound=false} skips the cast sound and chronicle entry. */
    private static void go(ServerPlayer player, ServerLevel level, CompiledSpell spell, float chargeFactor, boolean sound) {
        RuneMods runes = spell.runes();
        // Backfire: the cast fails and hurts the caster instead.
        if (runes.backfire() > 0 && level.random.nextDouble() < runes.backfire()) {
            SpellDamage.hurt(level, player, player, player,
                    Math.max(1f, spell.damage(chargeFactor) * BACKFIRE_SHARE));
            Fx.play(level, FxKind.BURST,
                    player.position().add(0, 1, 0), 0xFF4040, 1.2f, spell.style());
            level.playSound(null, player.getX(), player.getY(), player.getZ(),
                    SoundEvents.GENERIC_EXPLODE.value(), SoundSource.PLAYERS, 0.5f, 1.4f);
            return;
        }

        if (!runes.onCast().isEmpty())
            EffectEngine.applyAll(runes.onCast(),
                    new EffectEngine.Context(level, player, player, player, player.position(),
                            spell.damage(chargeFactor), 1, spell.color()));

        barrel(player, level, spell);
        // A cast aimed at the caster runs through the "self" form, and so does its echo.
        String form = onSelf(player, spell) ? "self" : spell.form();
        SpellForms.get(form).ifPresent(formula ->
                formula.cast(new SpellForms.Context(player, level, spell, chargeFactor)));

        // Echo: the form is cast again a moment later, if the caster is still alive in the same level.
        if (runes.echo() > 0) {
            // Example: a 0.8 charge with echo 0.5 gives an echo cast at 0.4.
            float echoCharge = (float) (chargeFactor * runes.echo());
            // The task runs ECHO_TICKS later, when the player may have died or changed level. It
            // only checks life and the same level instance, not whether a cast is still active.
            ServerTasks.later(level, ECHO_TICKS, () -> {
                if (!player.isAlive() || player.level() != level) return;
                SpellForms.get(form).ifPresent(formula ->
                        formula.cast(new SpellForms.Context(player, level, spell, echoCharge)));
                Fx.play(level, FxKind.CAST_CIRCLE,
                        player.position(), spell.color(), 0.6f, spell.style());
            });
        }

        if (sound) SpellSounds.cast(level, player, spell);
        if (sound) Chronicles.onCast(player, spell);
    }

    /** Stamp the cast pose for this cast; skipped for body forms ({@link #bodyForm}). */
    private static void pose(ServerPlayer player, CompiledSpell spell, boolean charging, int length, int beat) {
        if (bodyForm(spell)) return;
        long now = player.level().getGameTime();
        player.setData(QAttachments.CAST_POSE, new CastPose(
                CastPose.kindOf(spell, charging).ordinal(), now, now + length, Math.max(1, beat), spell.color()));
    }

    /** Shorten an active pose so it ends within 4 ticks. */
    private static void endPose(ServerPlayer player) {
        CastPose now = player.getData(QAttachments.CAST_POSE);
        long t = player.level().getGameTime();
        // This only ever shortens a pose. An inactive pose, or one already ending within 4 ticks,
        // is left as it is.
        if (now.active(t) && now.until() > t + 4)
            player.setData(QAttachments.CAST_POSE,
                    new CastPose(now.kind(), now.start(), t + 4, now.beat(), now.color()));
    }

    /** Whether the spell uses the "self" form. */
    public static boolean selfForm(CompiledSpell spell) {
        return "self".equals(spell.form());
    }

    /** Forms carried by the caster's body, which show no cast circle or pose. */
    public static boolean bodyForm(String form) { return "fly".equals(form); }
    public static boolean bodyForm(CompiledSpell spell) { return bodyForm(spell.form()); }

    /** The barrel ring's circle count: rarity-based, one more at fx tier 3+, at most 5. */
    public static int circles(CompiledSpell spell) {
        // Example: rarity ordinal 2 at fx tier 3 gives 2 + 1 + 1 = 4 circles. Ordinal 4 at tier 3
        // would give 6 and is capped to 5.
        return Math.min(5, spell.def().rarity().ordinal() + 1
                + (spell.fxTier() >= 3 ? 1 : 0));
    }

    /** The circles shown at the caster's hand along the aim, for casts not aimed at the caster. */
    private static void barrel(ServerPlayer player, ServerLevel level, CompiledSpell spell) {
        // No ring is shown for casts on the caster, for body forms, or when the config turns it
        // off.
        if (!selfForm(spell) && !onSelf(player, spell) && !bodyForm(spell) && QConfig.get(QConfig.BARREL_CIRCLES))
            Fx.barrel(level,
                    CastOrigin.hand(player),
                    CastOrigin.direction(player, 32),
                    spell.color(), FxTier.pack(
                            circles(spell), spell.fxSize()), spell.style());
    }

    private static void finish(ServerPlayer player, CompiledSpell spell, float spent) {
        // The order is cooldown first, then ON_CAST bonuses, then the Post event with the mana
        // spent.
        startCooldown(player, spell);
        Bonuses.fire(player, Rule.On.ON_CAST,
                Bonuses.rules(player), spell.id());
        NeoForge.EVENT_BUS.post(new SpellCastEvent.Post(
                player, spell.id(), spell.element(), spell.slot(), spent));
    }

    private static void startCooldown(ServerPlayer player, CompiledSpell spell) {
        player.getData(QAttachments.COOLDOWNS).start(spell.id(), player.level().getGameTime(), spell.cooldown());
        // Sync the cooldowns to the client.
        player.syncData(QAttachments.COOLDOWNS);
    }
}

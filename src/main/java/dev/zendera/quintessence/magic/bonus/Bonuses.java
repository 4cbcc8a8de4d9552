package dev.zendera.quintessence.magic.bonus;

import dev.zendera.quintessence.core.PlayerCleanup;
import dev.zendera.quintessence.core.QConfig;
import dev.zendera.quintessence.core.Quintessence;
import dev.zendera.quintessence.magic.ManaPool;
import dev.zendera.quintessence.magic.progress.ModifierSpec;
import dev.zendera.quintessence.magic.spells.Cooldowns;
import dev.zendera.quintessence.registry.QAttachments;
import dev.zendera.quintessence.registry.QDatapackRegistries;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;

/**
 * The applier. Owns one transient AttributeModifier per (rule, target attribute) pair;
 * the id is built from the rule id and the attribute id, so an edit replaces the old
 * modifier on the next tick instead of stacking. When several rules touch the same
 * attribute with a non-additive operation, the positive contributions are scaled down
 * proportionally so their sum never exceeds {@code bonus_cap}.
 */
public final class Bonuses {

    /**
     * Per player, the game tick at which each rule id last fired. It is used for trigger
     * cooldowns.
     */
    private static final Map<UUID, Map<ResourceLocation, Long>> LAST =
            PlayerCleanup.track(new HashMap<>());

    private Bonuses() {
    }

    /** A rule with the registry id it was loaded under. */
    public record Entry(ResourceLocation id, Rule rule) {}

    // region: reading the pool
    /** All condition rules loaded on the player's server. */
    public static List<Entry> rules(ServerPlayer p) {
        List<Entry> out = new ArrayList<>();
        Optional<Registry<Rule>> registry = p.server.registryAccess().registry(QDatapackRegistries.CONDITION);
        if (registry.isEmpty()) {
            return out;
        }
        for (Map.Entry<ResourceKey<Rule>, Rule> e : registry.get().entrySet()) {
            out.add(new Entry(e.getKey().location(), e.getValue()));
        }
        return out;
    }
    // endregion

    // region: upkeep
    public static void tick(ServerPlayer p) {
        Optional<Registry<Rule>> registry = p.server.registryAccess().registry(QDatapackRegistries.CONDITION);
        // With no rules loaded, apply is not run at all.
        if (registry.isEmpty() || registry.get().size() == 0) {
            return; // no rules loaded
        }
        apply(p, rules(p));
    }

    /**
     * Example: rule mymod:fire/hot on attribute minecraft:generic.max_health gives path
     * bonus/mymod.fire.hot/minecraft.generic.max_health. The sweep recognises these by the bonus/
     * prefix.
     */
    static ResourceLocation modifierId(ResourceLocation rule, ResourceLocation attribute) {
        // ResourceLocation paths allow only [a-z0-9/._-] — namespaces become path segments.
        return Quintessence.id("bonus/" + rule.getNamespace() + "." + rule.getPath().replace('/', '.')
                + "/" + attribute.getNamespace() + "." + attribute.getPath().replace('/', '.'));
    }

    /** The factor positive contributions to one attribute get together — 1 while the sum fits under the cap. Negative rules never pay into this, so they can't drag the budget down. */
    public static double capScale(double positiveSum, double cap) {
        // Example: two rules adding 0.3 each against a cap of 0.4 give a sum of 0.6 and a factor
        // of 0.4 / 0.6, so each gets 0.2. The positiveSum <= 0 check avoids dividing by zero.
        return positiveSum <= cap || positiveSum <= 0 ? 1.0 : cap / positiveSum;
    }

    /** Diff-applied: unchanged modifiers are left alone. Each rule's condition is evaluated once, positive non-additive contributions to one attribute are budget-scaled, and our bonus modifiers that nobody wants anymore (rule deleted, conditions stopped holding) are swept off. */
    public static void apply(ServerPlayer p, List<Entry> rules) {
        Memo memo = new Memo();

        // First pass: who holds and what would they add, unbudgeted, per attribute.
        Map<Holder<Attribute>, Double> sums = new HashMap<>();
        // Indexed like rules. Rules without a bonus stay false and have nothing to write in the
        // second pass.
        boolean[] on = new boolean[rules.size()];
        for (int i = 0; i < rules.size(); i++) {
            Rule r = rules.get(i).rule();
            if (r.bonus().isEmpty()) {
                continue; // no modifiers to apply
            }
            on[i] = r.when().map(c -> States.test(p, c, memo)).orElse(true);
            if (!on[i]) {
                continue;
            }
            for (ModifierSpec m : r.bonus()) {
                // ADD_VALUE and non-positive amounts never count towards the capped sum.
                if (m.operation() == AttributeModifier.Operation.ADD_VALUE || m.amount() <= 0) {
                    continue;
                }
                // Attribute ids that are not registered are skipped silently.
                BuiltInRegistries.ATTRIBUTE.getHolder(m.attribute())
                        .ifPresent(h -> sums.merge(h, m.amount(), Double::sum));
            }
        }
        double cap = QConfig.get(QConfig.BONUS_CAP);

        // Second pass: write what is supposed to be there.
        Set<ResourceLocation> wanted = new HashSet<>();
        for (int i = 0; i < rules.size(); i++) {
            Entry e = rules.get(i);
            for (ModifierSpec m : e.rule().bonus()) {
                Optional<Holder.Reference<Attribute>> holder = BuiltInRegistries.ATTRIBUTE.getHolder(m.attribute());
                if (holder.isEmpty()) {
                    continue;
                }
                AttributeInstance inst = p.getAttribute(holder.get());
                if (inst == null) {
                    continue;
                }
                ResourceLocation id = modifierId(e.id(), m.attribute());
                // A rule whose condition fails removes its modifier now and is left out of wanted.
                if (!on[i]) {
                    if (inst.hasModifier(id)) {
                        inst.removeModifier(id);
                    }
                    continue;
                }
                double amount = m.amount();
                if (m.operation() != AttributeModifier.Operation.ADD_VALUE && amount > 0) {
                    amount *= capScale(sums.getOrDefault(holder.get(), 0.0), cap);
                }
                AttributeModifier old = inst.getModifier(id);
                // Rewritten only when the amount or operation differs, so a steady modifier is not
                // replaced every tick.
                if (old == null || old.amount() != amount || old.operation() != m.operation()) {
                    // add-or-replace
                    inst.addOrUpdateTransientModifier(new AttributeModifier(id, amount, m.operation()));
                }
                wanted.add(id);
            }
        }

        // Sweep: our modifiers that nobody wants anymore, on every registered attribute.
        for (Holder.Reference<Attribute> holder : BuiltInRegistries.ATTRIBUTE.holders().toList()) {
            AttributeInstance inst = p.getAttribute(holder);
            if (inst == null) {
                continue;
            }
            // Copied because modifiers are removed while iterating.
            for (AttributeModifier mod : List.copyOf(inst.getModifiers())) {
                if (mod.id().getNamespace().equals("quintessence") && mod.id().getPath().startsWith("bonus/")
                        && !wanted.contains(mod.id())) {
                    inst.removeModifier(mod.id());
                }
            }
        }
    }
    // endregion

    // region: firing one-shots

    /** Fire every rule with a trigger matching {@code on:} whose cooldown is spent and whose conditions hold; {@code spell} is the cast spell for ON_CAST (null elsewhere). */
    public static void fire(ServerPlayer p, Rule.On on, List<Entry> rules, ResourceLocation spell) {
        // One memo per fire call, shared by every rule it tests.
        Memo memo = null; // created lazily, only when a rule has a condition
        long now = p.level().getGameTime();
        for (Entry e : rules) {
            Optional<Rule.Trigger> trig = e.rule().trigger();
            if (trig.isEmpty() || trig.get().on() != on) {
                continue;
            }
            if (e.rule().when().isPresent()) {
                if (memo == null) {
                    memo = new Memo();
                }
                if (!States.test(p, e.rule().when().get(), memo)) {
                    continue;
                }
            }
            Map<ResourceLocation, Long> last = LAST.computeIfAbsent(p.getUUID(), u -> new HashMap<>());
            Long before = last.get(e.id());
            // The first firing always passes. A cooldown of 0 lets every event fire.
            if (before != null && now - before < trig.get().cooldown()) {
                continue;
            }
            // Recorded before the action runs, so the cooldown counts from this tick.
            last.put(e.id(), now);
            run(p, trig.get(), spell, now);
        }
    }

    private static void run(ServerPlayer p, Rule.Trigger t, ResourceLocation spell, long now) {
        switch (t.action()) {
            case RESTORE_MANA -> {
                ManaPool pool = QAttachments.mana(p);
                // A negative value lowers mana.
                pool.set((float) (pool.mana() + t.value()));
            }
            case HEAL -> p.heal((float) t.value());
            case REFUND_COOLDOWN -> {
                if (spell == null) {
                    return;
                }
                Cooldowns cooldowns = p.getData(QAttachments.COOLDOWNS);
                long left = cooldowns.remaining(spell, now);
                if (left > 0) {
                    // Example: 60 ticks left and a value of 20 restarts the cooldown at 40. A
                    // value of at least 60 gives 0. The value is truncated to whole ticks.
                    cooldowns.start(spell, now, (int) Math.max(0, left - (long) t.value()));
                }
            }
        }
    }
    // endregion

    /** Per-evaluation-pass memo for the expensive conditions. */
    static final class Memo {
        /**
         * Null until first tested in the current pass.
         */
        Double ley;
        Boolean rift;
    }
}

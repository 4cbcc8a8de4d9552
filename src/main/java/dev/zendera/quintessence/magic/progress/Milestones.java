/*
 * Grants advancements to a real player for each milestone whose value, recomputed from the
 * player's Progress, has reached its threshold. check walks the fixed list in order and looks each
 * milestone up by id in the server's advancement manager. It grants the "done" criterion only when
 * that advancement is loaded and not already done, so repeated calls are harmless and award
 * nothing twice.
 */
package dev.zendera.quintessence.magic.progress;

import dev.zendera.quintessence.core.Quintessence;

import java.util.List;
import java.util.function.ToLongFunction;

import net.minecraft.advancements.AdvancementHolder;
import net.minecraft.server.ServerAdvancementManager;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.common.util.FakePlayer;

/**
 * Journey advancements, derived rather than triggered: each entry names a value
 * derived from {@link Progress} and the threshold it must reach. {@link #check}
 * awards any milestone whose derived value has reached its threshold.
 */
public final class Milestones {

    /**
     * A milestone qualifies once value >= needed; for example, hundred_casts with 99 total casts
     * is skipped and qualifies at 100.
     */
    private record Milestone(String id, ToLongFunction<Progress> value, long needed) {}

    /**
     * root always yields 1 against a threshold of 1, so it qualifies on every check. mastery uses
     * the highest cast count of any single spell (0 when nothing has been cast), so casts spread
     * across spells never add up toward its 1000.
     */
    private static final List<Milestone> ALL = List.of(
            new Milestone("root", p -> 1L, 1),
            new Milestone("first_spell", p -> p.stats().total("casts"), 1),
            new Milestone("first_reaction", p -> p.stats().total("reactions"), 1),
            new Milestone("hundred_casts", p -> p.stats().total("casts"), 100),
            new Milestone("spell_hunter", p -> p.stats().total("kills"), 50),
            new Milestone("mastery", p -> p.mastery().casts().values().stream()
                    .mapToLong(Integer::longValue).max().orElse(0), 1000),
            new Milestone("nemesis_slain", p -> p.stats().total("nemeses"), 1),
            new Milestone("rift_closed", p -> p.stats().total("rifts"), 1),
            new Milestone("phenomenon_outlasted", p -> p.stats().total("phenomena"), 1),
            new Milestone("duel_won", p -> p.stats().total("duels_won"), 1),
            new Milestone("first_gate", p -> p.stats().total("gate_passes"), 1),
            new Milestone("first_teleport", p -> p.stats().total("teleports"), 1),
            new Milestone("first_flight", p -> p.stats().total("flights"), 1),
            new Milestone("pocket_home", p -> p.stats().total("pocket_visits"), 1),
            new Milestone("gate_keeper", p -> p.stats().total("gates_opened"), 1),
            new Milestone("furnished_lab", p -> p.stats().total("lab_kinds"), 8),
            new Milestone("necro_cold_hand", p -> p.stats().total("souls_taken"), 1),
            new Milestone("necro_first_stand", p -> p.stats().total("thralls_raised"), 1),
            new Milestone("necro_captain", p -> p.stats().total("thralls_three"), 1),
            new Milestone("necro_legion", p -> p.stats().total("thralls_legion"), 1),
            new Milestone("necro_dust", p -> p.stats().total("thralls_lapsed"), 1));

    private Milestones() {}

    public static void check(ServerPlayer p, Progress progress) {
        // Fake players are ignored entirely, so they never receive journey advancements.
        if (p instanceof FakePlayer) return;
        ServerAdvancementManager manager = p.server.getAdvancements();
        for (Milestone m : ALL) {
            // The threshold is tested first so the advancement lookup only happens for qualifying
            // milestones.
            if (m.value().applyAsLong(progress) < m.needed()) continue;
            AdvancementHolder holder = manager.get(Quintessence.id(m.id()));
            // An id with no loaded advancement is skipped instead of failing, and completed ones
            // are skipped so they are not awarded again.
            if (holder == null || p.getAdvancements().getOrStartProgress(holder).isDone()) continue;
            p.getAdvancements().award(holder, "done");
        }
    }
}

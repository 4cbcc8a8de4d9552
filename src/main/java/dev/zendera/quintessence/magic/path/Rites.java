/*
 * Runs the awakening altar's rites on the server. start checks path, stage, readiness and items,
 * then records a Run for the player. tick advances or breaks that Run on every player tick, and
 * finish re-validates everything before paying and granting the stage or hybrid. The three static
 * maps are keyed by player UUID and shared by these methods, and forget clears a player's entries
 * when they leave. A hybrid needs a pick stored by pickHybrid and then a later altar visit, and an
 * undo needs a second ask within a window; cleanse and offerEssence pay and resolve at once
 * without a Run.
 */
package dev.zendera.quintessence.magic.path;

import dev.zendera.quintessence.api.FxKind;
import dev.zendera.quintessence.core.QConfig;
import dev.zendera.quintessence.core.Quintessence;
import dev.zendera.quintessence.core.ServerTasks;
import dev.zendera.quintessence.magic.DiscoveryToasts;
import dev.zendera.quintessence.magic.Knowledge;
import dev.zendera.quintessence.magic.hex.Hexes;
import dev.zendera.quintessence.magic.hints.Hint;
import dev.zendera.quintessence.magic.hints.Hints;
import dev.zendera.quintessence.magic.progress.MomentCards;
import dev.zendera.quintessence.magic.progress.Progression;
import dev.zendera.quintessence.magic.robe.RobeItem;
import dev.zendera.quintessence.magic.spells.FormulaDiscovery;
import dev.zendera.quintessence.magic.spells.SpellDef;
import dev.zendera.quintessence.magic.wellspring.WellspringEvents;
import dev.zendera.quintessence.network.Fx;
import dev.zendera.quintessence.registry.QAttachments;
import dev.zendera.quintessence.registry.QBlocks;
import dev.zendera.quintessence.registry.QDatapackRegistries;
import dev.zendera.quintessence.registry.QItems;
import dev.zendera.quintessence.registry.QSounds;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.ClickEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.HoverEvent;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.registries.DeferredHolder;

/// Stage and hybrid rites at the awakening altar, plus cleansing hexes and offering essences there.
public final class Rites {
    /// One in-flight rite; it breaks if the wielder walks off, takes a hit, or moves away from the stone.
    private record Run(BlockPos altar, Vec3 at, ManaPath path, int target, long start, float health, Hybrid hybrid) {}

    /// The five ring colours used for the rite effects.
    private static final int[] COLORS = {0xFF6A2B, 0x3FA9F5, 0x8B6B3E, 0xCFEFFF, 0xC9A8FF};

    /**
     * Keyed by player UUID, so each player has at most one rite at a time; entries leave through
     * finish, a broken run in tick, or forget.
     */
    private static final Map<UUID, Run> RUNS = new HashMap<>();
    /// Hybrid choices made from the prompt, waiting for the next altar visit.
    private static final Map<UUID, Hybrid> PENDING = new HashMap<>();
    /// A hybrid undo asked once and not yet confirmed; asking again in time pays the price.
    private static final Map<UUID, Long> UNDO_ASKED = new HashMap<>();
    /// How long an undo stays confirmable after the first ask (10s).
    private static final int UNDO_CONFIRM_TICKS = 200;

    private Rites() {}

    /// Whether a rite — stage or hybrid — is in progress.
    public static boolean running(ServerPlayer p) {
        return RUNS.containsKey(p.getUUID());
    }

    /// Drops everything a rite was holding for someone who left: the in-flight stand, the hybrid choice, and the asked undo.
    public static void forget(UUID id) {
        RUNS.remove(id);
        PENDING.remove(id);
        UNDO_ASKED.remove(id);
    }

    /// A rite line in the action bar.
    private static void say(ServerPlayer p, String key, Object... args) {
        p.displayClientMessage(Component.translatable(key, args), true);
    }

    /// Starts the next stage rite, or the hybrid rite once the path is complete; does nothing while a rite runs.
    public static void start(ServerPlayer p, BlockPos altar) {
        PathData d = Paths.of(p);
        if (!Paths.enabled()) {
            say(p, "quintessence.altar.off");
            return;
        }
        // Clicking again during a rite does nothing, so it can't restart the timer or replace the
        // Run.
        if (RUNS.containsKey(p.getUUID())) return;
        ManaPath path = d.path();
        if (path == null) {
            WellspringEvents.offerRoads(p, true);   // no path yet: offer the choice
            return;
        }
        // Stage 4 is the last stage rite; a path at stage 4 or above goes on to the hybrid rite
        // instead.
        int stage = d.stage(path);
        if (stage >= 4) {
            hybrid(p, altar, d);
            return;
        }
        // The target is the stage being earned, e.g. stage 0 gives target 1 and that stage's item
        // needs.
        int target = stage + 1;
        List<Paths.Need> needs = Paths.needs(path, target);
        // An empty needs list means no rite is defined for that target, so the altar reports the
        // path closed instead of starting.
        if (needs.isEmpty()) {
            say(p, "quintessence.altar.closed", Component.translatable(path.key()));
            return;
        }
        if (!Paths.ready(d)) {
            say(p, "quintessence.altar.not_ready", d.points(path), Paths.next(d));
            return;
        }
        // The missing list goes to chat rather than the action bar because it can span several
        // lines.
        if (!Paths.hasAll(p, needs)) {
            p.displayClientMessage(missing(p, needs), false);
            return;
        }
        // Position and health are snapshotted here so tick can break the rite on movement or
        // damage; nothing is paid yet, and finish re-checks before taking the items.
        RUNS.put(p.getUUID(), new Run(altar, p.position(), path, target,
                p.serverLevel().getGameTime(), p.getHealth(), null));
        Hints.offer(p, Hint.FIRST_RITE);
        p.level().playSound(null, altar, QSounds.chords().get(0).get(), SoundSource.BLOCKS, 1.0F, 0.8F);
        say(p, "quintessence.altar.begin");
        // The ring colour follows the current stage, e.g. stage 1 picks COLORS[1].
        Fx.play(p.serverLevel(), FxKind.RING, Vec3.atCenterOf(altar).add(0, 0.5, 0), COLORS[stage % COLORS.length], 1.5F);
    }

    /// Cleanses every live hex at once for an essence and mana; with no live hexes, an existing hybrid is undone instead.
    public static void cleanse(ServerPlayer p, BlockPos altar) {
        // Cleansing is refused while a rite runs, and the whole action does nothing when hexes are
        // disabled.
        if (!Hexes.enabled() || RUNS.containsKey(p.getUUID())) return;
        // With no active hexes the same altar action is reused to undo a hybrid, which goes
        // through the two-ask confirmation in undoHybrid.
        if (Hexes.of(p).active(p.level().getGameTime()).isEmpty()) {
            if (Paths.of(p).hybrid() != null) undoHybrid(p, altar);
            else say(p, "quintessence.altar.cleanse_none");
            return;
        }
        ItemStack essence = ItemStack.EMPTY;
        // Takes the first ElementEssenceItem found in the main inventory slots; an essence of any
        // element or level counts.
        for (ItemStack s : p.getInventory().items) {
            if (s.getItem() instanceof ElementEssenceItem) {
                essence = s;
                break;
            }
        }
        // Players with the instabuild ability need no essence, and for them the empty stack is
        // never shrunk.
        if (essence.isEmpty() && !p.getAbilities().instabuild) {
            say(p, "quintessence.altar.cleanse_essence");
            return;
        }
        double mana = QConfig.get(QConfig.HEX_CLEANSE_MANA);
        // Mana is spent before the essence is taken, so a failed spend leaves the inventory
        // untouched.
        if (!p.getAbilities().instabuild && !QAttachments.mana(p).spend((float) mana)) {
            say(p, "quintessence.altar.cleanse_mana", (int) mana);
            return;
        }
        if (!p.getAbilities().instabuild) essence.shrink(1);
        // The count returned by Hexes.cleanse is the number reported in the cleansed message.
        int n = Hexes.cleanse(p);
        ServerLevel level = p.serverLevel();
        Vec3 at = Vec3.atCenterOf(altar).add(0, 0.5, 0);
        Fx.play(level, FxKind.VORTEX, at, 0xC9A8FF, 2.0F);
        Fx.play(level, FxKind.RING, at, 0xFFFFFF, 2.4F);
        level.playSound(null, altar, QSounds.chords().get(4).get(), SoundSource.BLOCKS, 1.0F, 1.3F);
        say(p, "quintessence.altar.cleansed", n);
    }

    /**
     * Builds a chat message listing only the shortfall of each need; e.g. a need of 3 with 1 held
     * adds a line "2 x" plus the label, and needs already met are skipped.
     */
    public static Component missing(ServerPlayer p, List<Paths.Need> needs) {
        MutableComponent out = Component.translatable("quintessence.altar.missing").withStyle(ChatFormatting.GOLD);
        for (Paths.Need n : needs) {
            int have = Paths.have(p, n);
            if (have >= n.count()) continue;
            out.append(Component.literal("\n  " + (n.count() - have) + " x ").withStyle(ChatFormatting.GRAY))
               .append(n.label().copy().withStyle(ChatFormatting.WHITE));
        }
        return out;
    }

    /**
     * Called on player ticks; it breaks, animates or finishes the player's Run, and returns at
     * once when there is none.
     */
    public static void tick(ServerPlayer p) {
        Run run = RUNS.get(p.getUUID());
        if (run == null) return;
        ServerLevel level = p.serverLevel();
        long now = level.getGameTime();
        // The rite breaks if the altar block was replaced, the player died, strayed more than 0.7
        // blocks from where they stood at the start, lost any health, was hurt recently (hurtTime
        // above zero), or is over 4 blocks from the altar centre (squared distance 16).
        boolean gone = !level.getBlockState(run.altar()).is(QBlocks.AWAKENING_ALTAR.get());
        if (gone || !p.isAlive() || p.position().distanceToSqr(run.at()) > 0.7 * 0.7
            || p.getHealth() < run.health() || p.hurtTime > 0
            || p.distanceToSqr(Vec3.atCenterOf(run.altar())) > 16) {
            RUNS.remove(p.getUUID());
            say(p, "quintessence.altar.broken");
            level.playSound(null, run.altar(), SoundEvents.AMETHYST_BLOCK_BREAK, SoundSource.BLOCKS, 1.0F, 0.6F);
            return;
        }
        // The rite length comes from config in seconds and is turned into ticks; e.g. 10 seconds
        // gives a total of 200.
        long total = QConfig.get(QConfig.PATH_RITE_SECONDS) * 20L;
        long done = now - run.start();
        Vec3 c = Vec3.atCenterOf(run.altar()).add(0, 0.5, 0);
        // Only the first five ticks of each second emit, giving five ring pulses per second; done
        // / 20 steps the colour and chord once per second, e.g. done 45 uses index 2.
        if (done % 20 < 5) {   // a ring and a note, scored to the time
            // The ring grows with progress and stops at full size: with done 100 of total 200,
            // grow is 0.5 and the size is 1.2 + 1.3 = 2.5.
            double grow = Math.min(1.0, (double) done / total);
            Fx.play(level, FxKind.RING, c, COLORS[(int) ((done / 20) % COLORS.length)], 1.2F + 2.6F * (float) grow);
            level.playSound(null, run.altar(), QSounds.chords().get((int) ((done / 20) % COLORS.length)).get(),
                SoundSource.BLOCKS, 0.5F, 1.0F);
        }
        // finish removes the Run and re-validates everything before anything is paid.
        if (done >= total) finish(p, run);
    }

    // -- the hybrid rite --

    /// Records a hybrid choice for the next altar visit; false if that hybrid isn't available.
    public static boolean pickHybrid(ServerPlayer p, Hybrid h) {
        // Only a hybrid that Hybrid.available currently allows for this player's data is stored; a
        // later pick replaces an earlier one.
        if (!Hybrid.available(Paths.of(p)).contains(h)) return false;
        PENDING.put(p.getUUID(), h);
        say(p, "quintessence.altar.hybrid_picked", Component.translatable(h.key()));
        return true;
    }

    /// Starts the hybrid rite once a hybrid is chosen (or only one is possible) and the price can be paid;
    /// otherwise reports the current hybrid, the missing price, or prompts for a choice.
    private static void hybrid(ServerPlayer p, BlockPos altar, PathData d) {
        // A hybrid already set is only reported here; undoing it goes through cleanse at the
        // altar.
        if (d.hybrid() != null) {
            say(p, "quintessence.altar.hybrid_is", Component.translatable(d.hybrid().key()));
            return;
        }
        List<Hybrid> options = Hybrid.available(d);
        if (options.isEmpty()) {
            say(p, "quintessence.altar.complete");
            return;
        }
        // A stale pick that is no longer available is ignored; a single option is chosen
        // automatically, while several make the player pick through the prompt and visit the altar
        // again.
        Hybrid pick = PENDING.get(p.getUUID());
        if (pick == null || !options.contains(pick)) {
            if (options.size() == 1) pick = options.get(0);
            else {
                hybridPrompt(p, options);
                return;
            }
        }
        double mana = QConfig.get(QConfig.HYBRID_MANA);
        int essences = QConfig.get(QConfig.HYBRID_ESSENCES);
        // Instabuild players skip both price checks.
        if (!p.getAbilities().instabuild) {
            if (!QAttachments.mana(p).canAfford((float) mana)) {
                say(p, "quintessence.altar.hybrid_mana", (int) mana);
                return;
            }
            if (Paths.countEssences(p) < essences) {
                say(p, "quintessence.altar.hybrid_essence", essences);
                return;
            }
            // mana and essences are only taken when the rite completes
        }
        // Target 0 stands for no stage; the non-null hybrid field is what routes finish to
        // finishHybrid.
        RUNS.put(p.getUUID(), new Run(altar, p.position(), d.path(), 0,
            p.serverLevel().getGameTime(), p.getHealth(), pick));
        p.level().playSound(null, altar, QSounds.chords().get(2).get(), SoundSource.BLOCKS, 1.0F, 0.6F);
        say(p, "quintessence.altar.hybrid_begin", Component.translatable(pick.key()));
        Fx.play(p.serverLevel(), FxKind.RING, Vec3.atCenterOf(altar).add(0, 0.5, 0), pick.color(), 2.0F);
    }

    /// Lists the available hybrids as clickable choices in chat.
    private static void hybridPrompt(ServerPlayer p, List<Hybrid> options) {
        MutableComponent out = Component.translatable("quintessence.hybrid.choose").withStyle(ChatFormatting.LIGHT_PURPLE);
        for (Hybrid h : options) {
            out.append(Component.literal("  "));
            // Each name runs "/awakening hybrid <id>" when clicked, and hovering shows the
            // translation at the hybrid's key plus ".desc".
            out.append(Component.translatable(h.key()).withStyle(s -> s.withColor(h.color()).withBold(true)
                .withClickEvent(new ClickEvent(ClickEvent.Action.RUN_COMMAND, "/awakening hybrid " + h.id()))
                .withHoverEvent(new HoverEvent(HoverEvent.Action.SHOW_TEXT, Component.translatable(h.key() + ".desc")))));
        }
        p.displayClientMessage(out, false);
    }

    /// Undoing asks first, and the warning names the cost. Only a repeat within the confirm window pays the
    /// essences, drops the hybrid and starts the penalty period.
    private static void undoHybrid(ServerPlayer p, BlockPos altar) {
        PathData d = Paths.of(p);
        Hybrid h = d.hybrid();
        long now = p.serverLevel().getGameTime();
        // The time of an earlier unconfirmed ask, or null if there is none; an ask older than
        // UNDO_CONFIRM_TICKS counts as a fresh first ask.
        Long asked = UNDO_ASKED.get(p.getUUID());
        int essences = QConfig.get(QConfig.HYBRID_ESSENCES);
        // E.g. a first ask at tick 1000 can be confirmed up to tick 1200 inclusive; an ask at 1201
        // only warns again and restarts the window.
        if (asked != null && now - asked <= UNDO_CONFIRM_TICKS) {
            // The ask is consumed before the price check, so after a confirm fails for lack of
            // essences the player must ask twice again.
            UNDO_ASKED.remove(p.getUUID());
            if (!p.getAbilities().instabuild) {
                if (Paths.countEssences(p) < essences) {
                    say(p, "quintessence.altar.hybrid_essence", essences);
                    return;
                }
                Paths.takeEssences(p, essences);
            }
            d.setHybrid(null);
            // The penalty end is counted in ticks at 24000 per day; e.g. a 3-day setting at tick
            // 1000 ends at tick 73000.
            d.setPenaltyUntil(now + QConfig.get(QConfig.HYBRID_UNDO_DAYS) * 24000L);
            Paths.sync(p);
            ServerLevel level = p.serverLevel();
            Vec3 at = Vec3.atCenterOf(altar).add(0, 0.5, 0);
            // h was read before setHybrid(null), so the effect and the message can still name the
            // removed hybrid.
            Fx.play(level, FxKind.SHOCKWAVE, at, h.color(), 4.0F);
            level.playSound(null, altar, SoundEvents.AMETHYST_BLOCK_BREAK, SoundSource.BLOCKS, 1.0F, 0.5F);
            p.displayClientMessage(Component.translatable("quintessence.altar.hybrid_undone",
                Component.translatable(h.key())).withStyle(ChatFormatting.GOLD), false);
            return;
        }
        // A first or late ask stores the time and warns with the essence cost, the cut as a whole
        // percent (e.g. 0.25 shows 25) and the penalty days.
        UNDO_ASKED.put(p.getUUID(), now);
        p.displayClientMessage(Component.translatable("quintessence.altar.hybrid_undo_warn",
            Component.translatable(h.key()), essences,
            Math.round(QConfig.get(QConfig.HYBRID_UNDO_CUT) * 100), QConfig.get(QConfig.HYBRID_UNDO_DAYS))
            .withStyle(ChatFormatting.RED), false);
    }

    /// Completes the hybrid rite: re-checks the choice and the price, pays it, sets the hybrid and unlocks its spell.
    private static void finishHybrid(ServerPlayer p, Run run) {
        PathData d = Paths.of(p);
        Hybrid h = run.hybrid();
        boolean free = p.getAbilities().instabuild;
        double mana = QConfig.get(QConfig.HYBRID_MANA);
        int essences = QConfig.get(QConfig.HYBRID_ESSENCES);
        // Availability, mana and essences may change during the rite, so they are checked again,
        // and instabuild skips the price; on failure the Run is already gone and nothing is paid.
        if (!Hybrid.available(d).contains(h) || !(free
            || QAttachments.mana(p).canAfford((float) mana) && Paths.countEssences(p) >= essences)) {
            say(p, "quintessence.altar.broken");   // the choice or the price no longer holds
            return;
        }
        if (!free) {
            QAttachments.mana(p).spend((float) mana);
            Paths.takeEssences(p, essences);
        }
        d.setHybrid(h);
        d.markOnce(h.mark());
        // The pending pick is cleared only on success, so a failed rite keeps the choice for the
        // next visit.
        PENDING.remove(p.getUUID());
        learn(p, h);
        Paths.sync(p);
        Progression.of(p).markDirty();
        ServerLevel level = p.serverLevel();
        Vec3 at = Vec3.atCenterOf(run.altar()).add(0, 0.5, 0);
        Fx.play(level, FxKind.VORTEX, at, h.color(), 3.0F);
        // The delayed effects play at 10, 16 and 26 ticks: a pillar in each parent path's colour,
        // then a shockwave in the hybrid's colour.
        ServerTasks.later(level, 10, () -> Fx.play(level, FxKind.PILLAR, at, h.first().color(), 12.0F));
        ServerTasks.later(level, 16, () -> Fx.play(level, FxKind.PILLAR, at, h.second().color(), 12.0F));
        ServerTasks.later(level, 26, () -> Fx.play(level, FxKind.SHOCKWAVE, at, h.color(), 8.0F));
        List<DeferredHolder<SoundEvent, SoundEvent>> notes = QSounds.chords();
        // Each chord note is scheduled 6 ticks after the one before, starting at tick 2 (2, 8, 14
        // ...), at pitch 0.7, lower than the stage fanfare.
        for (int i = 0; i < notes.size(); i++) {
            DeferredHolder<SoundEvent, SoundEvent> note = notes.get(i);
            ServerTasks.later(level, 2 + i * 6, () -> level.playSound(null, at.x, at.y, at.z, note.get(),
                SoundSource.PLAYERS, 1.0F, 0.7F));
        }
        p.displayClientMessage(Component.translatable("quintessence.altar.hybrid_done", Component.translatable(h.key()))
            .withStyle(ChatFormatting.LIGHT_PURPLE), false);
        // Sent to every player on the server, not only the one who finished.
        p.server.getPlayerList().broadcastSystemMessage(Component.translatable("quintessence.altar.hybrid_announce",
            p.getDisplayName(), Component.translatable(h.key())).withStyle(ChatFormatting.GOLD), false);
    }

    /// Unlocks the hybrid's spell and its element; toasts show only for what was new to the caster.
    public static void learn(ServerPlayer p, Hybrid h) {
        Knowledge knowledge = p.getData(QAttachments.KNOWLEDGE);
        ResourceLocation id = Quintessence.id(h.spell());
        SpellDef def = p.level().registryAccess().registryOrThrow(QDatapackRegistries.SPELL).get(id);
        // When the spell id has no entry in the datapack registry, def is null and the element
        // unlock is skipped, but the spell id is still unlocked below.
        if (def != null && knowledge.unlockElement(def.element())) DiscoveryToasts.element(p, def.element());
        if (knowledge.unlockSpell(id)) DiscoveryToasts.spell(p, id, false);
        // Knowledge is synced once after both unlocks, whether or not either one changed anything.
        p.syncData(QAttachments.KNOWLEDGE);
    }

    private static void finish(ServerPlayer p, Run run) {
        // The Run is removed first, so every exit below, a failed check included, ends the rite.
        RUNS.remove(p.getUUID());
        if (run.hybrid() != null) {
            finishHybrid(p, run);
            return;
        }
        PathData d = Paths.of(p);
        List<Paths.Need> needs = Paths.needs(run.path(), run.target());
        // The player may have changed path, advanced the stage or lost items during the rite, so
        // all of it is checked again; items are taken only after every check passes.
        if (d.path() != run.path() || d.stage(run.path()) + 1 != run.target() || !Paths.ready(d)
            || !Paths.hasAll(p, needs)) {
            say(p, "quintessence.altar.broken");
            return;
        }
        Paths.take(p, needs);
        d.setStage(run.path(), run.target());
        Paths.sync(p);
        Progression.of(p).markDirty();
        ServerLevel level = p.serverLevel();
        Vec3 at = Vec3.atCenterOf(run.altar()).add(0, 0.5, 0);
        // The vortex colour follows the new stage, e.g. target 4 picks COLORS[4].
        Fx.play(level, FxKind.VORTEX, at, COLORS[run.target() % COLORS.length], 3.0F);
        ServerTasks.later(level, 10, () -> Fx.play(level, FxKind.PILLAR, at, run.path().color(), 12.0F));
        ServerTasks.later(level, 26, () -> Fx.play(level, FxKind.SHOCKWAVE, at, run.path().color(), 8.0F));
        List<DeferredHolder<SoundEvent, SoundEvent>> notes = QSounds.chords();
        for (int i = 0; i < notes.size(); i++) {
            DeferredHolder<SoundEvent, SoundEvent> note = notes.get(i);
            ServerTasks.later(level, 2 + i * 6, () -> level.playSound(null, at.x, at.y, at.z, note.get(),
                SoundSource.PLAYERS, 1.0F, 1.0F));
        }
        p.displayClientMessage(Component.translatable("quintessence.altar.stage." + run.target(),
            Component.translatable(run.path().key())).withStyle(ChatFormatting.LIGHT_PURPLE), false);
        MomentCards.title(p, Component.translatable("quintessence.moment.stage", run.target()),
            Component.translatable(run.path().key()), run.path().color());
        // Reaching stage 2 on the Natural path prompts for an aspect only while none is chosen.
        if (run.target() == 2 && run.path() == ManaPath.NATURAL && d.aspect() == null) aspectPrompt(p);
        // The robes are given only when markOnce reports the "vestments" mark as new, which keeps
        // the gift to a single time for this path data.
        if (run.target() == 4 && run.path() == ManaPath.NATURAL && d.markOnce("vestments")) {
            for (RobeItem.Piece piece : RobeItem.Piece.values()) {
                // One piece per RobeItem.Piece value, looked up in QItems.ROBES under "awakened_"
                // plus the piece id.
                ItemStack gift = new ItemStack(QItems.ROBES.get("awakened_" + piece.id).get());
                if (!p.getInventory().add(gift)) p.drop(gift, false);   // inventory full: drop it instead
            }
            p.displayClientMessage(Component.translatable("quintessence.altar.vestments"), false);
        }
        if (run.target() == 4) {
            p.server.getPlayerList().broadcastSystemMessage(Component.translatable("quintessence.altar.announce",
                p.getDisplayName(), Component.translatable(run.path().key())).withStyle(ChatFormatting.GOLD), false);
        }
    }

    /// Lists the aspects as clickable choices in chat.
    public static void aspectPrompt(ServerPlayer p) {
        MutableComponent out = Component.translatable("quintessence.aspect.choose").withStyle(ChatFormatting.LIGHT_PURPLE);
        for (Aspect a : Aspect.values()) {
            out.append(Component.literal("  "));
            // Each aspect runs "/awakening aspect <id>" when clicked and shows its ".desc"
            // translation on hover.
            out.append(Component.translatable(a.key()).withStyle(s -> s.withColor(a.color()).withBold(true)
                .withClickEvent(new ClickEvent(ClickEvent.Action.RUN_COMMAND, "/awakening aspect " + a.id()))
                .withHoverEvent(new HoverEvent(HoverEvent.Action.SHOW_TEXT, Component.translatable(a.key() + ".desc")))));
        }
        p.displayClientMessage(out, false);
    }

    /// Offers an essence at the altar for Natural path points and/or a chance at a formula insight.
    /// Returns whether the stack was an essence and so handled here.
    public static boolean offerEssence(ServerPlayer p, ItemStack stack) {
        // Stacks that are not essences return false, so the caller can handle the item another
        // way.
        if (!(stack.getItem() instanceof ElementEssenceItem essence)) return false;
        PathData d = Paths.of(p);
        // Points are earned only on the Natural path and only when Paths.canEarn allows it.
        boolean natural = Paths.canEarn(p) && d.path() == ManaPath.NATURAL;
        // Points per offering come from a config list indexed by essence level; a level past the
        // end of the list earns 0, e.g. with three entries a level 3 essence gives nothing.
        List<Integer> pp = QConfig.ints(QConfig.PATH_ESSENCE_PP);
        int level = ElementEssenceItem.level(stack);
        // An insight is possible only while the element still has candidate formulas and the
        // configured chance is positive.
        boolean insightLeft = !FormulaDiscovery.insightCandidates(p, essence.elementId()).isEmpty()
            && QConfig.get(QConfig.DISCOVERY_INSIGHT_CHANCE) > 0;
        int give = natural ? Paths.earn(p, ManaPath.NATURAL, "essence",
            level < pp.size() ? pp.get(level) : 0, 0) : 0;
        if (give <= 0 && !insightLeft) {
            say(p, natural ? "quintessence.altar.essence_full" : "quintessence.altar.essence_no");
            return true;   // claimed and refused: the essence is not thrown away
        }
        // One essence is consumed whenever points were given or an insight roll follows, even if
        // that roll then fails.
        stack.shrink(1);
        if (give > 0) {
            Paths.sync(p);
            say(p, "quintessence.altar.essence_taken", give);
        }
        Fx.play(p.serverLevel(), FxKind.BURST, p.position().add(0, 1, 0), COLORS[level % COLORS.length], 1.0F);
        // The chord index is level + 1 capped at 4, e.g. level 0 plays chord 1 and level 5 plays
        // chord 4.
        p.level().playSound(null, p.blockPosition(), QSounds.chords().get(Math.min(4, level + 1)).get(),
            SoundSource.PLAYERS, 0.8F, 1.0F);
        if (insightLeft) {
            Optional<ResourceLocation> got = FormulaDiscovery.insight(p, essence.elementId(),
                QConfig.get(QConfig.DISCOVERY_INSIGHT_CHANCE), p.getRandom());
            // The insight_none line appears only when the roll failed and no points were given, so
            // an offering that yields nothing still gets a message.
            if (got.isEmpty() && give <= 0) say(p, "quintessence.altar.insight_none");
        }
        return true;
    }
}

/*
 * Drives casting through commands, network payloads and direct Casting calls. Results are read
 * from the message keys that CoreSupport.run returns, the Post events a Watch records, mana,
 * cooldowns and entity state. Each test makes its own player under a distinct name, and the event
 * listeners and the START_MANA config value it changes are restored in finally blocks. The compile
 * tests call Casting.compile both with a player and with null, which separates the registry checks
 * from the knowledge gates.
 */
package dev.zendera.quintessence.magic.spells;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.zendera.quintessence.Host;
import dev.zendera.quintessence.api.event.SpellCastEvent;
import dev.zendera.quintessence.core.CoreSupport;
import dev.zendera.quintessence.core.QConfig;
import dev.zendera.quintessence.magic.pentagram.Pentagram;
import dev.zendera.quintessence.network.CastPayload;
import dev.zendera.quintessence.network.InscribePayload;
import dev.zendera.quintessence.registry.QAttachments;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.phys.AABB;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.common.NeoForge;
import org.junit.jupiter.api.Test;

/** Casting from a grimoire slot, its gates, the channel upkeep, inscription and the dry-run compile. */
class CastingTest {
    /**
     * The spell id that the event and cooldown assertions compare against; the bolt inscribed by
     * command is reported under it.
     */
    private static final ResourceLocation BOLT = ResourceLocation.parse("quintessence:bolt");

    /** Records casts of one player and cancels them while {@code cancel} is set. */
    public static final class Watch {
        /**
         * Events are matched by identity against this player instance, so casts by other test
         * players on the shared bus are ignored.
         */
        final ServerPlayer who;
        /**
         * While true, the pre handler cancels this player's casts, which Casting.start then
         * reports as CANCELLED.
         */
        boolean cancel;
        /**
         * Post events in firing order: the tests read its size as the count of completed casts and
         * its entries for spell, slot and mana spent.
         */
        final List<SpellCastEvent.Post> done = new ArrayList<>();
        Watch(ServerPlayer who) { this.who = who; }
        @SubscribeEvent public void pre(SpellCastEvent.Pre e) { if (e.caster() == who && cancel) e.setCanceled(true); }
        @SubscribeEvent public void post(SpellCastEvent.Post e) { if (e.caster() == who) done.add(e); }
    }

    @Test
    void inscribedBoltCastFromItsSlotFliesHitsPaysAndCoolsDown() {
        // The far-off position keeps the projectile box and the zombie to this test.
        ServerPlayer p = CoreSupport.awake("CastBolt");
        p.teleportTo(12000.5, 64, 12000.5);
        // Yaw 0 and pitch 0 face the player level along +Z, so the zombie placed 4 blocks further
        // along z is straight ahead.
        p.setYRot(0);
        p.setXRot(0);
        Zombie z = CoreSupport.zombie(p.serverLevel(), 12000.5, 64, 12004.5);
        // Slot 3 gets the bolt drawn with fire; the command answers with only the inscribed key.
        assertEquals(List.of("quintessence.inscribed"), CoreSupport.run(p, "quintessence inscribe 3 quintessence:bolt fire"));
        assertTrue(p.getData(QAttachments.GRIMOIRE).get(3).isPresent());
        Watch w = new Watch(p);
        // The listener lives only for this test, and the finally block unregisters it.
        NeoForge.EVENT_BUS.register(w);
        try {
            float before = QAttachments.mana(p).mana();
            assertEquals(List.of(), CoreSupport.run(p, "quintessence cast 3"));
            assertEquals(1, w.done.size());
            assertEquals(BOLT, w.done.get(0).spell());
            assertEquals(3, w.done.get(0).slot());
            assertTrue(w.done.get(0).manaSpent() > 0);
            // Mana falls by exactly the amount the Post event reports, within 0.01 for float
            // rounding.
            assertEquals(before - w.done.get(0).manaSpent(), QAttachments.mana(p).mana(), 0.01);
            // A box 20 wide, 30 high and 20 deep around the player; the single launched projectile
            // must be inside it.
            AABB box = new AABB(11990, 50, 11990, 12010, 80, 12010);
            assertEquals(1, p.serverLevel().getEntitiesOfClass(SpellProjectile.class, box, e -> true).size());
            // Within eight ticks the bolt must have crossed the 4 blocks, hurt and ignited the
            // zombie, and gone from the box.
            Host.tick(8);
            assertTrue(z.getHealth() < z.getMaxHealth(), "the bolt hits the zombie ahead");
            assertTrue(z.getRemainingFireTicks() > 0, "fire's on_hit effect sets it alight");
            assertTrue(p.serverLevel().getEntitiesOfClass(SpellProjectile.class, box, e -> true).isEmpty());
            // The cooldown refuses a second cast with the time left; a reset lifts it.
            assertEquals(List.of("quintessence.fail.cooldown_left"), CoreSupport.run(p, "quintessence cast 3"));
            // Cooldowns and mana are both restored, so neither gate refuses the repeat cast.
            Host.run(p, "quintessence cooldowns @s reset");
            Host.run(p, "quintessence mana @s full");
            assertEquals(List.of(), CoreSupport.run(p, "quintessence cast 3"));
            // The second success adds a second Post event.
            assertEquals(2, w.done.size());
        } finally {
            NeoForge.EVENT_BUS.unregister(w);
            z.discard();
        }
    }

    @Test
    void startGatesRefuseWithTheirFailureAndSpendNothing() {
        ServerPlayer p = CoreSupport.awake("CastGates");
        // The indexes Grimoire.slots and Grimoire.rows are each refused with their own key,
        // storage slot and locked slot.
        assertEquals(List.of("quintessence.fail.storage_slot"), CoreSupport.run(p, "quintessence cast " + Grimoire.slots(p)));
        assertEquals(List.of("quintessence.fail.slot_locked"), CoreSupport.run(p, "quintessence cast " + Grimoire.rows(p)));
        // An inscribe payload with no matrix clears slot 2, so casting from it fails as an empty
        // slot.
        CoreSupport.send(p, new InscribePayload(2, Optional.empty()));
        assertTrue(p.getData(QAttachments.GRIMOIRE).get(2).isEmpty());
        assertEquals(List.of("quintessence.fail.empty_slot"), CoreSupport.run(p, "quintessence cast 2"));

        Watch w = new Watch(p);
        w.cancel = true;
        NeoForge.EVENT_BUS.register(w);
        try {
            float before = QAttachments.mana(p).mana();
            // Casting.start returns the Failure value directly instead of a message key; the
            // cancelled cast spends no mana and leaves the bolt's cooldown ready.
            assertEquals(Casting.Failure.CANCELLED, Casting.start(p, 0));
            assertEquals(before, QAttachments.mana(p).mana());
            assertTrue(p.getData(QAttachments.COOLDOWNS).ready(BOLT, p.level().getGameTime()));
        } finally {
            NeoForge.EVENT_BUS.unregister(w);
        }
        // With the pool at 0, casting slot 0 fails on mana.
        Host.run(p, "quintessence mana @s set 0");
        assertEquals(List.of("quintessence.fail.no_mana"), CoreSupport.run(p, "quintessence cast 0"));

        // Without the free start, a player who has chosen no path cannot cast.
        QConfig.START_MANA.set(false);
        // START_MANA is shared config, so the finally block sets it back even when the assertion
        // fails.
        try {
            // A Host.player that has not gone through CoreSupport.awake is refused as NOT_AWAKENED
            // once the free start is off.
            ServerPlayer fresh = Host.player("CastAsleep");
            assertEquals(Casting.Failure.NOT_AWAKENED, Casting.start(fresh, 0));
        } finally {
            QConfig.START_MANA.set(true);
        }
    }

    @Test
    void channelPaysPerPulseBlocksOtherCastsAndEndsOnReleaseOrCancel() {
        ServerPlayer p = CoreSupport.awake("CastChannel");
        // A deeper pool pays for the repeated pulses and the restarts later in the test.
        CoreSupport.deepPool(p, 200);
        Host.run(p, "quintessence unlock @s spell fly");
        assertEquals(List.of("quintessence.inscribed"), CoreSupport.run(p, "quintessence inscribe 1 quintessence:fly"));
        float full = QAttachments.mana(p).mana();
        // The start payload as a client would send it: slot 1, START, and false for the flag that
        // the self-aimed echo test sets to true.
        CoreSupport.send(p, new CastPayload(1, CastPayload.START, false));
        assertTrue(Casting.isCasting(p));
        // The first pulse is paid at start, so mana has already dropped.
        float first = QAttachments.mana(p).mana();
        assertTrue(first < full);
        // While channelling, any other start is refused as BUSY.
        assertEquals(Casting.Failure.BUSY, Casting.start(p, 0));
        // The row being cast from is locked; other rows still move.
        assertEquals(Casting.Failure.BUSY, Grimoire.move(p, 1, 2));
        assertEquals(Casting.Failure.NONE, Grimoire.move(p, 2, 3));
        // Ten ticks must include at least one more paid pulse.
        Host.tick(10);
        assertTrue(QAttachments.mana(p).mana() < first, "each pulse pays again");
        Host.run(p, "quintessence release");
        assertFalse(Casting.isCasting(p));
        ResourceLocation fly = ResourceLocation.parse("quintessence:fly");
        // A released channel leaves fly on cooldown.
        assertFalse(p.getData(QAttachments.COOLDOWNS).ready(fly, p.level().getGameTime()));

        // A cancelled channel also cools down; a dimension change cancels it on the next tick.
        Host.run(p, "quintessence cooldowns @s reset");
        CoreSupport.send(p, new CastPayload(1, CastPayload.START, false));
        CoreSupport.send(p, new CastPayload(1, CastPayload.CANCEL, false));
        assertFalse(Casting.isCasting(p));
        assertFalse(p.getData(QAttachments.COOLDOWNS).ready(fly, p.level().getGameTime()));
        Host.run(p, "quintessence cooldowns @s reset");
        Host.run(p, "quintessence mana @s full");
        // Cooldowns and mana are reset so this third start succeeds.
        CoreSupport.send(p, new CastPayload(1, CastPayload.START, false));
        assertTrue(Casting.isCasting(p));
        p.kill();
        // One tick after p.kill the channel is no longer running.
        Host.tick(1);
        assertFalse(Casting.isCasting(p));
    }

    @Test
    void inscriptionChecksSpellElementAndDrawingKnowledge() {
        ServerPlayer p = CoreSupport.awake("CastInscribe");
        // Each refusal has its own answer: an unregistered spell id, a spell not unlocked, an
        // element not unlocked, and a link to a point the drawing lacks, which comes back as plain
        // text instead of a key.
        assertEquals(List.of("quintessence.fail.unknown_spell"), CoreSupport.run(p, "quintessence inscribe 2 quintessence:nope"));
        assertEquals(List.of("quintessence.fail.spell_locked"), CoreSupport.run(p, "quintessence inscribe 2 quintessence:mend"));
        assertEquals(List.of("quintessence.fail.element_locked"), CoreSupport.run(p, "quintessence inscribe 2 quintessence:bolt lightning"));
        assertEquals(List.of("no such link: 0-9"), CoreSupport.run(p, "quintessence inscribe 2 quintessence:bolt fire;0-9"));
        // The payload path reports its refusal in chat.
        int from = p.receivedMessages().size();
        // The fire,water;0-1 drawing is refused as bad, and the preview test below refuses it in
        // the same way.
        CoreSupport.send(p, new InscribePayload(2, Optional.of(Pentagram.parse(BOLT, "fire,water;0-1"))));
        assertEquals(List.of("quintessence.fail.bad_drawing"), CoreSupport.keys(p, from));
        // Slot 2 still holds what it held before, so the refusal changed nothing.
        assertTrue(p.getData(QAttachments.GRIMOIRE).get(2).isPresent(), "a refused inscription leaves the slot");
    }

    @Test
    void previewCompilesWithoutAPlayerAndNamesTheFailure() {
        ServerPlayer p = Host.player("CastPreview");
        // Preview works for a player that was never awakened; one of its output lines starts with
        // the fire element and a damage figure.
        List<String> ok = CoreSupport.run(p, "quintessence preview quintessence:bolt fire");
        assertTrue(ok.stream().anyMatch(s -> s.startsWith("=> quintessence:fire, damage")), ok.toString());
        List<String> bad = CoreSupport.run(p, "quintessence preview quintessence:bolt fire,water;0-1");
        // The failure key is the last line of the preview output.
        assertEquals("quintessence.fail.bad_drawing", bad.get(bad.size() - 1));
        var access = Host.server().registryAccess();
        // With a null player, compile still reports an id that no registry entry has.
        assertEquals(Casting.Failure.UNKNOWN_SPELL,
                Casting.compile(access, Pentagram.parse(ResourceLocation.parse("quintessence:nope"), "fire"), 0, null).failure());
        // Without a player no knowledge gate applies: a locked spell still compiles.
        Casting.Compiled mend = Casting.compile(access, Pentagram.parse(ResourceLocation.parse("quintessence:mend"), ""), 0, null);
        assertNotNull(mend.spell().orElse(null));
        // Passing the player, who has not unlocked mend, turns the same compile into SPELL_LOCKED.
        assertEquals(Casting.Failure.SPELL_LOCKED,
                Casting.compile(access, Pentagram.parse(ResourceLocation.parse("quintessence:mend"), ""), 0, p).failure());
    }

    @Test
    void runesOnAChargedSeatScaleTheSpellAndMustBeKnown() {
        ServerPlayer p = Host.player("CastRunes");
        var access = Host.server().registryAccess();
        // Fire on points 0, 2 and 4, empty points 1 and 3, and one 2-4 link.
        var plain = Pentagram.parse(BOLT, "fire,-,fire,-,fire;2-4");
        // Gives the drawing one rune at seat 0 and no rune on seats 1 to 4, one optional entry per
        // point.
        java.util.function.Function<String, dev.zendera.quintessence.magic.pentagram.SpellMatrix> with = r -> plain.withRunes(List.of(
                Optional.of(ResourceLocation.parse(r)), Optional.empty(), Optional.empty(), Optional.empty(), Optional.empty()));
        // A rune id with no registry entry is UNKNOWN_RUNE; a registered rune the player has not
        // unlocked is RUNE_LOCKED.
        assertEquals(Casting.Failure.UNKNOWN_RUNE, Casting.compile(access, with.apply("quintessence:nowhere"), 0, p).failure());
        assertEquals(Casting.Failure.RUNE_LOCKED, Casting.compile(access, with.apply("quintessence:empower"), 0, p).failure());
        p.getData(QAttachments.KNOWLEDGE).unlockRune(ResourceLocation.parse("quintessence:empower"));
        CompiledSpell base = Casting.compile(access, plain, 0, p).spell().orElseThrow();
        CompiledSpell strong = Casting.compile(access, with.apply("quintessence:empower"), 0, p).spell().orElseThrow();
        // Empower scales mana cost and damage by 1.3: for example, a base cost of 10 becomes 13.
        assertEquals(base.manaCost() * 1.3, strong.manaCost(), 1e-3);
        assertEquals(base.damage(1f) * 1.3, strong.damage(1f), 1e-3);
        // A seat no lit chord faces stays dormant.
        var dormant = Pentagram.parse(BOLT, "fire,fire;0-1").withRunes(with.apply("quintessence:empower").runes());
        var dormantBase = Pentagram.parse(BOLT, "fire,fire;0-1");
        // The two-point drawing with only the 0-1 link costs the same with and without the empower
        // rune.
        assertEquals(Casting.compile(access, dormantBase, 0, p).spell().orElseThrow().manaCost(),
                Casting.compile(access, dormant, 0, p).spell().orElseThrow().manaCost(), 1e-6);
    }

    @Test
    void aRefusedCastIsToldInEnglishFromTheLangFile() {
        ServerPlayer p = CoreSupport.awake("CastEnglish");
        assertEquals(List.of("quintessence.inscribed"), CoreSupport.run(p, "quintessence inscribe 3 quintessence:bolt fire"));
        // The first cast succeeds and starts the cooldown, so the second one is refused.
        assertEquals(List.of(), Host.run(p, "quintessence cast 3"));
        List<String> told = Host.run(p, "quintessence cast 3");
        assertEquals(1, told.size(), told::toString);
        // Host.run returns rendered text, not keys: the line must match the English entry with
        // whole seconds and contain no unfilled % placeholder or raw key.
        assertTrue(told.get(0).matches("Still cooling down: \\d+ s left.*"), told::toString);
        assertFalse(told.get(0).contains("%") || told.get(0).contains("quintessence."), told::toString);
    }
}

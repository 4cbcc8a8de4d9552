/*
 * Runs the mod's admin commands on the test server as a player would, then checks what changed:
 * mana attachments, spell knowledge, progression and levels, effect payloads bound for clients,
 * validation output and entities in the world. Each test uses its own named player, so pools,
 * knowledge and cards do not carry over between tests. Global state that a test changes is put
 * back in a finally block so later tests see it as before. This covers the START_MANA and FX range
 * config, the ClientSink.fx consumer and the warn flag. CoreSupport.run returns the strings sent
 * back to the player, and tests compare them against message keys or plain texts.
 */
package dev.zendera.quintessence.core;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.zendera.quintessence.Host;
import dev.zendera.quintessence.api.FxKind;
import dev.zendera.quintessence.api.QuintessenceApi;
import dev.zendera.quintessence.magic.Knowledge;
import dev.zendera.quintessence.magic.mobs.Mote;
import dev.zendera.quintessence.magic.progress.Progress;
import dev.zendera.quintessence.magic.progress.Progression;
import dev.zendera.quintessence.magic.spells.SpellFocus;
import dev.zendera.quintessence.network.ClientSink;
import dev.zendera.quintessence.network.FxPayload;
import dev.zendera.quintessence.registry.QAttachments;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.function.Consumer;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import org.junit.jupiter.api.Test;

/** The /quintessence admin commands. */
class QCommandsTest {
    /**
     * Card id bought through action 4 and then sold back by both respec paths.
     */
    private static final ResourceLocation POWER_1 = ResourceLocation.parse("quintessence:power_1");
    /**
     * Turns the planted validation check's warning on and off. The check cannot be registered a
     * second time under its id, so the test flips this flag instead of registering a new check.
     */
    private static volatile boolean warn;

    @Test
    void manaCommandsShowSetAddAndFillThePool() {
        ServerPlayer p = CoreSupport.awake("CmdMana");
        // A positive maximum confirms that the awakened player has a pool to clamp against.
        float max = QAttachments.mana(p).max();
        assertTrue(max > 0);
        assertEquals(List.of("quintessence.mana.show"), CoreSupport.run(p, "quintessence mana @s set 3"));
        assertEquals(3, QAttachments.mana(p).mana(), 1e-4);
        Host.run(p, "quintessence mana @s add 2");
        assertEquals(5, QAttachments.mana(p).mana(), 1e-4);
        // The total is clamped at zero: 5 + (-100) = -95, which gives 0.
        Host.run(p, "quintessence mana @s add -100");
        assertEquals(0, QAttachments.mana(p).mana(), 1e-4);
        // The set command is clamped at the top as well, so 100000 gives the pool's maximum.
        Host.run(p, "quintessence mana @s set 100000");
        assertEquals(max, QAttachments.mana(p).mana(), 1e-4);
        // Emptying the pool first makes the full command's effect visible.
        Host.run(p, "quintessence mana @s set 0");
        Host.run(p, "quintessence mana @s full");
        assertEquals(max, QAttachments.mana(p).mana(), 1e-4);
        // A sleeper's pool holds nothing, so the commands refuse it.
        QConfig.START_MANA.set(false);
        try {
            ServerPlayer sleeper = Host.player("CmdManaSleeper");
            Host.tick(1);
            assertEquals(List.of("quintessence.mana.none"), CoreSupport.run(sleeper, "quintessence mana @s full"));
        } finally {
            QConfig.START_MANA.set(true);
        }
    }

    @Test
    void unlockTeachesSpellsElementsAndFociAndCountsOnlyNewOnes() {
        ServerPlayer p = Host.player("CmdUnlock");
        Knowledge k = p.getData(QAttachments.KNOWLEDGE);
        assertFalse(k.knowsSpell(ResourceLocation.parse("quintessence:mend")));
        assertEquals(List.of("quintessence.unlocked"), CoreSupport.run(p, "quintessence unlock @s spell mend"));
        assertTrue(k.knowsSpell(ResourceLocation.parse("quintessence:mend")));
        // A spell that is already known counts as nothing new, so the command's result is 0. The
        // bare name "mend" and "quintessence:mend" resolve to the same spell.
        assertEquals(0, Host.server().getCommands().performPrefixedCommand(p.createCommandSourceStack(),
                "quintessence unlock @s spell quintessence:mend"));
        // "all" also covers lightning, which a new player does not know.
        Host.run(p, "quintessence unlock @s element all");
        assertTrue(k.knowsElement(ResourceLocation.parse("quintessence:lightning")));
        Host.run(p, "quintessence unlock @s focus control");
        assertTrue(k.knowsFocus(SpellFocus.CONTROL));
        // Only the named focus is taught.
        assertFalse(k.knowsFocus(SpellFocus.UTILITY));
    }

    @Test
    void progressCommandsGiveApBuyRespecAndTakeActionsSevenAndEight() {
        ServerPlayer p = Host.player("CmdProgress");
        Progress pr = Progression.of(p);
        Host.run(p, "quintessence ap @s give 10");
        assertEquals(10, pr.ap());
        // Buying the card costs AP, so the balance drops below the 10 that was given.
        Host.run(p, "quintessence action @s 4 quintessence:power_1 0");
        assertTrue(pr.cards().contains(POWER_1));
        assertTrue(pr.ap() < 10);
        // 7: path focus by path name; an unknown name changes nothing; none clears it.
        Host.run(p, "quintessence action @s 7 quintessence:power 0");
        // The focus is stored as the path part of the id, without the namespace.
        assertEquals(Optional.of("power"), pr.pathFocus());
        Host.run(p, "quintessence action @s 7 quintessence:bogus 0");
        assertEquals(Optional.of("power"), pr.pathFocus());
        Host.run(p, "quintessence action @s 7 quintessence:none 0");
        assertEquals(Optional.empty(), pr.pathFocus());
        // 8: a paid respec takes levels first.
        p.experienceLevel = 0;
        // At level 0 the paid respec is refused and the card stays bought.
        assertEquals(List.of("quintessence.card.no_levels"), CoreSupport.run(p, "quintessence action @s 8 quintessence:none 0"));
        assertTrue(pr.cards().contains(POWER_1));
        p.experienceLevel = 7;
        Host.run(p, "quintessence action @s 8 quintessence:none 0");
        assertTrue(pr.cards().isEmpty());
        assertEquals(10, pr.ap());
        // The paid respec cost five levels (7 - 2 = 5), and all AP came back to the 10 that was
        // given.
        assertEquals(2, p.experienceLevel);
        // The command's own respec is free; with nothing to sell it is refused.
        assertEquals(List.of("nothing to sell back"), CoreSupport.run(p, "quintessence respec @s"));
        // The card is bought again so the free respec has something to sell back. The level is
        // still 2 afterwards, so no levels were taken.
        Host.run(p, "quintessence action @s 4 quintessence:power_1 0");
        Host.run(p, "quintessence respec @s");
        assertTrue(pr.cards().isEmpty());
        assertEquals(2, p.experienceLevel);
        assertFalse(CoreSupport.run(p, "quintessence progress @s").isEmpty());
        assertEquals("quintessence.ranking.header", CoreSupport.run(p, "quintessence ranking").get(0));
        // Unknown ranking categories are refused by name rather than listing an empty ranking.
        assertEquals(List.of("unknown category Casts"), CoreSupport.run(p, "quintessence ranking Casts"));
    }

    @Test
    void fxCommandSendsTheKindAndColourToTheClient() {
        ServerPlayer p = Host.player("CmdFx");
        List<FxPayload> got = new ArrayList<>();
        // The previous client sink is kept so finally can restore it, and the list then stops
        // collecting payloads from other tests.
        Consumer<FxPayload> old = ClientSink.fx;
        ClientSink.fx = got::add;
        try {
            // The burst is given colour 255, while the ring below is given none and arrives with
            // the default colour 0x9B5CFF.
            Host.run(p, "quintessence fx burst 255");
            Host.run(p, "quintessence fx ring");
            // Effects reach only players within the configured range of their origin.
            double range = QConfig.get(QConfig.FX_RANGE);
            // This origin lies 2 blocks past the range, so no player receives it. The next origin
            // lies 2 blocks inside the range and is received with colour 2.
            dev.zendera.quintessence.network.Fx.play(p.serverLevel(), FxKind.RING, p.position().add(0, 0, range + 2), 1, 1f);
            dev.zendera.quintessence.network.Fx.play(p.serverLevel(), FxKind.RING, p.position().add(0, 0, range - 2), 2, 1f);
        } finally {
            ClientSink.fx = old;
        }
        // Three payloads arrive: the burst, the command ring and the near ring. The far ring is
        // left out, so the near ring sits at index 2.
        assertEquals(3, got.size());
        assertEquals(2, got.get(2).rgb());
        assertEquals(FxKind.BURST.id(), got.get(0).kind());
        assertEquals(255, got.get(0).rgb());
        // The burst is played one block above the player's feet.
        assertEquals(p.getY() + 1, got.get(0).y(), 1e-6);
        assertEquals(0x9B5CFF, got.get(1).rgb());
    }

    @Test
    void validateListsWhatRegisteredChecksFindAndRefusesATakenId() {
        ServerPlayer p = Host.player("CmdValidate");
        ResourceLocation id = ResourceLocation.parse("quintessence_test:planted_check");
        // Registered for the whole run. The lambda reads warn on every validation, so it reports
        // only while the flag is set.
        QuintessenceApi.registerValidationCheck(id, (server, report) -> {
            if (warn) report.warning("planted", "a planted warning");
        });
        // A second registration under an id that is already taken throws.
        assertThrows(RuntimeException.class, () -> QuintessenceApi.registerValidationCheck(id, (s, r) -> {}));
        warn = true;
        try {
            List<String> out = CoreSupport.run(p, "quintessence validate");
            assertEquals("quintessence.validate.header", out.get(0));
            assertTrue(out.contains("[WARNING] planted: a planted warning"), out.toString());
        } finally {
            warn = false;
        }
        // With the flag cleared, the same validate run no longer lists the planted warning.
        assertFalse(CoreSupport.run(p, "quintessence validate").contains("[WARNING] planted: a planted warning"));
        assertEquals("quintessence.perf.header", CoreSupport.run(p, "quintessence perf").get(0));
        assertEquals(List.of("quintessence.perf.reset"), CoreSupport.run(p, "quintessence perf reset"));
    }

    @Test
    void cheatCommandsGiveKitsTeleportSummonAndClear() {
        ServerPlayer p = Host.player("CmdCheat");
        // The far-off position keeps the mote and zombie counts inside the box below separate from
        // other tests' entities.
        p.teleportTo(13000.5, 64, 13000.5);
        // Counts the non-empty main inventory slots before the kit is given, so the kit's addition
        // can be measured.
        int filled = (int) p.getInventory().items.stream().filter(s -> !s.isEmpty()).count();
        assertEquals(List.of("quintessence.cheat.kit_given"), CoreSupport.run(p, "quintessence give kit materials"));
        assertTrue(p.getInventory().items.stream().filter(s -> !s.isEmpty()).count() > filled);
        // A new player has no death position to teleport to.
        assertEquals(List.of("quintessence.cheat.no_death"), CoreSupport.run(p, "quintessence tp death"));
        Host.run(p, "quintessence summon mote fire");
        // A box 20 blocks wide and 50 tall centred on the player's spot at 13000.
        AABB box = new AABB(12990, 40, 12990, 13010, 90, 13010);
        assertEquals(1, p.serverLevel().getEntitiesOfClass(Mote.class, box, e -> true).size());
        // The zombie is 3 blocks from the player on x, well inside the radius of 8 used by clear
        // mobs.
        Zombie z = CoreSupport.zombie(p.serverLevel(), 13003.5, 64, 13000.5);
        assertEquals(List.of("quintessence.cheat.cleared_mobs"), CoreSupport.run(p, "quintessence clear mobs 8"));
        assertFalse(z.isAlive());
        assertEquals(List.of("quintessence.cheat.teleported"), CoreSupport.run(p, "quintessence tp nether"));
        assertEquals(Level.NETHER, p.level().dimension());
        Host.run(p, "quintessence tp overworld");
        assertEquals(Level.OVERWORLD, p.level().dimension());
        // Discards the summoned mote so that later counts in this area start from zero.
        p.serverLevel().getEntitiesOfClass(Mote.class, box, e -> true).forEach(m -> m.discard());
    }
}

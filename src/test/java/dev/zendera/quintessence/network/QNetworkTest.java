/*
 * Sends client-to-server payloads as a player would and checks what the server does with them. The
 * payloads cover grimoire selection, slot moves and set switches, settings, spell sharing, rune
 * kits, progress and ranking requests, duels, path picks and the intent budget. Replies are read
 * as translation keys from the part of receivedMessages after a recorded size, so earlier messages
 * do not count. QNetwork.GUARD.forget clears a player's record with the guard, so earlier sends in
 * the same test do not cause later ones to be dropped.
 */
package dev.zendera.quintessence.network;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.zendera.quintessence.Host;
import dev.zendera.quintessence.core.CoreSupport;
import dev.zendera.quintessence.magic.PlayerSettings;
import dev.zendera.quintessence.magic.pentagram.SpellMatrix;
import dev.zendera.quintessence.magic.progress.Progression;
import dev.zendera.quintessence.magic.spells.SpellShare;
import dev.zendera.quintessence.registry.QAttachments;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.function.Consumer;

import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import org.junit.jupiter.api.Test;

/** The client-to-server intents, through the handlers QNetwork registers. */
class QNetworkTest {

    @Test
    void selectMoveAndSetSwitchTheGrimoireAndReachTheClient() {
        ServerPlayer p = CoreSupport.awake("NetGrimoire");
        // Selecting slot 2 changes the server copy, and after the sync it also changes the client
        // player's copy.
        CoreSupport.send(p, new SelectPayload(2));
        assertEquals(2, p.getData(QAttachments.GRIMOIRE).selected());
        assertEquals(2, Minecraft.getInstance().player.getData(QAttachments.GRIMOIRE).selected(), "synced to the client copy");
        // A select of 9 is not applied, and the selection stays at 2.
        CoreSupport.send(p, new SelectPayload(9));
        assertEquals(2, p.getData(QAttachments.GRIMOIRE).selected());

        // Both slots are read before the move so the test can check that the move swaps them.
        Optional<SpellMatrix> zero = p.getData(QAttachments.GRIMOIRE).get(0);
        Optional<SpellMatrix> one = p.getData(QAttachments.GRIMOIRE).get(1);
        CoreSupport.send(p, new GrimoireMovePayload(0, 1));
        assertEquals(one, p.getData(QAttachments.GRIMOIRE).get(0));
        assertEquals(zero, p.getData(QAttachments.GRIMOIRE).get(1));
        int from = p.receivedMessages().size();
        // Moving a slot onto itself is refused with the slot_locked key.
        CoreSupport.send(p, new GrimoireMovePayload(1, 1));
        assertEquals(List.of("quintessence.fail.slot_locked"), CoreSupport.keys(p, from));

        // Switching sets stores the live grimoire and loads an empty one; switching back restores it.
        QNetwork.GUARD.forget(p.getUUID());
        from = p.receivedMessages().size();
        CoreSupport.send(p, new GrimoireSetPayload(1));
        assertEquals(List.of("quintessence.sets.switched"), CoreSupport.keys(p, from));
        assertTrue(p.getData(QAttachments.GRIMOIRE).get(0).isEmpty());
        CoreSupport.send(p, new GrimoireSetPayload(0));
        assertEquals(one, p.getData(QAttachments.GRIMOIRE).get(0));
        from = p.receivedMessages().size();
        // Switching to the set that is already active is refused with the same slot_locked key.
        CoreSupport.send(p, new GrimoireSetPayload(0));
        assertEquals(List.of("quintessence.fail.slot_locked"), CoreSupport.keys(p, from));
    }

    @Test
    void settingsAreStoredSyncedAndOutOfRangeIgnored() {
        ServerPlayer p = Host.player("NetSettings");
        // all.length is one past the last ordinal, so it and -1 sit just outside the valid range
        // on either side.
        PlayerSettings.Setting[] all = PlayerSettings.Setting.values();
        CoreSupport.send(p, new SettingPayload(PlayerSettings.Setting.BLOOD_PACT.ordinal(), true));
        assertTrue(p.getData(QAttachments.SETTINGS).bloodPact());
        // FLOATING_STAFF is checked through its own STAFF_FLOAT attachment rather than through
        // SETTINGS.
        CoreSupport.send(p, new SettingPayload(PlayerSettings.Setting.FLOATING_STAFF.ordinal(), true));
        assertTrue(p.getData(QAttachments.STAFF_FLOAT));
        CoreSupport.send(p, new SettingPayload(all.length, false));
        CoreSupport.send(p, new SettingPayload(-1, false));
        // The two out-of-range sends left BLOOD_PACT unchanged at true.
        assertTrue(p.getData(QAttachments.SETTINGS).bloodPact());
        CoreSupport.send(p, new SettingPayload(PlayerSettings.Setting.BLOOD_PACT.ordinal(), false));
        assertFalse(p.getData(QAttachments.SETTINGS).bloodPact());
    }

    @Test
    void sharedSpellCodeIsBroadcastAndDecodesToTheSlotDrawing() {
        ServerPlayer p = CoreSupport.awake("NetShare");
        ServerPlayer other = Host.player("NetShareOther");
        int seen = other.receivedMessages().size();
        // Sharing slot 0 sends exactly one share.line message to the other online player.
        CoreSupport.send(p, new ShareSpellPayload(0));
        List<Component> got = other.receivedMessages().subList(seen, other.receivedMessages().size());
        assertEquals(1, got.size());
        assertEquals("quintessence.share.line", CoreSupport.key(got.get(0)));
        // A second share by p straight after the first is refused with COOLDOWN.
        var r = dev.zendera.quintessence.magic.spells.SpellSharing.share(p, 0, false);
        assertEquals(dev.zendera.quintessence.magic.spells.SpellSharing.Fail.COOLDOWN, r.fail());
        ServerPlayer q = CoreSupport.awake("NetShareEmpty");
        // Inscribing Optional.empty() into slot 1 leaves that slot empty, so sharing it fails with
        // empty_slot.
        CoreSupport.send(q, new InscribePayload(1, Optional.empty()));
        int from = q.receivedMessages().size();
        CoreSupport.send(q, new ShareSpellPayload(1));
        assertEquals(List.of("quintessence.share.fail.empty_slot"), CoreSupport.keys(q, from));
        // The code starts with SpellShare.PREFIX and decodes back to what slot 0 holds.
        String code = dev.zendera.quintessence.magic.spells.SpellSharing.share(q, 0, false).code();
        assertTrue(code.startsWith(SpellShare.PREFIX));
        assertEquals(q.getData(QAttachments.GRIMOIRE).get(0), SpellShare.decode(code));
        // Replacing the last two characters with "00" makes decode give empty rather than some
        // other spell.
        assertEquals(Optional.empty(), SpellShare.decode(code.substring(0, code.length() - 2) + "00"));
    }

    @Test
    void runeKitsSaveKnownRunesAndDeleteByIndex() {
        ServerPlayer p = Host.player("NetKits");
        int from = p.receivedMessages().size();
        // A kit naming one known rune, with the other entries empty, is saved. A kit of only the
        // empower rune gives kits.empty, deleting index 5 gives no_kit, and deleting index 0
        // removes the saved kit, which leaves none.
        CoreSupport.send(p, new RuneKitPayload(RuneKitPayload.SAVE, 0, "Mine", List.of("quintessence:hurl", "", "", "", ""), Optional.empty()));
        CoreSupport.send(p, new RuneKitPayload(RuneKitPayload.SAVE, 0, "Unknown", List.of("quintessence:empower"), Optional.empty()));
        CoreSupport.send(p, new RuneKitPayload(RuneKitPayload.DELETE, 5, "", List.of(), Optional.empty()));
        CoreSupport.send(p, new RuneKitPayload(RuneKitPayload.DELETE, 0, "", List.of(), Optional.empty()));
        assertEquals(List.of("quintessence.kits.saved", "quintessence.kits.empty", "quintessence.kits.no_kit",
                "quintessence.kits.deleted"), CoreSupport.keys(p, from));
        assertTrue(p.getData(QAttachments.RUNE_KITS).all().isEmpty());
    }

    @Test
    void progressActionAndRankingRequestsAreAnsweredAndTheBudgetLimitsIntents() {
        ServerPlayer p = Host.player("NetProgress");
        Host.run(p, "quintessence ap @s give 5");
        CoreSupport.send(p, new ProgressActionPayload(ProgressActionPayload.SET_PATH_FOCUS,
                ResourceLocation.parse("quintessence:tempo"), 0));
        assertEquals(Optional.of("tempo"), Progression.of(p).pathFocus());
        List<RankingPayload> answers = new ArrayList<>();
        Consumer<RankingPayload> old = ClientSink.ranking;
        // The ranking sink is swapped to capture the answer and restored straight after the send.
        ClientSink.ranking = answers::add;
        try {
            // A request with category -1 and no rows is answered once, with a category of 0 or
            // more, some rows and a place above zero.
            CoreSupport.send(p, new RankingPayload(-1, List.of(), 0, 0));
        } finally {
            ClientSink.ranking = old;
        }
        assertEquals(1, answers.size());
        assertTrue(answers.get(0).category() >= 0);
        // The board and the asker's own place, which stands even when the asker is past the top rows.
        assertFalse(answers.get(0).rows().isEmpty());
        assertTrue(answers.get(0).myPlace() > 0);

        // A flood spends the intent budget: later selects are dropped until the budget is back.
        ServerPlayer f = CoreSupport.awake("NetFlood");
        QNetwork.GUARD.forget(f.getUUID());
        // A START cast goes in first. The loop then sends burst plus per-second plus 5 selects of
        // slot 1, so the final select of 3 is dropped while the earlier selects had set 1.
        CoreSupport.send(f, new CastPayload(0, CastPayload.START, false));
        for (int i = 0; i < dev.zendera.quintessence.core.QConfig.get(dev.zendera.quintessence.core.QConfig.INTENT_BURST)
                + dev.zendera.quintessence.core.QConfig.get(dev.zendera.quintessence.core.QConfig.INTENTS_PER_SECOND) + 5; i++)
            CoreSupport.send(f, new SelectPayload(1));
        CoreSupport.send(f, new SelectPayload(3));
        assertEquals(1, f.getData(QAttachments.GRIMOIRE).selected());
        // Forgetting the record restores the budget, so the same select of 3 now goes through.
        QNetwork.GUARD.forget(f.getUUID());
        CoreSupport.send(f, new SelectPayload(3));
        assertEquals(3, f.getData(QAttachments.GRIMOIRE).selected());
    }

    @Test
    void duelAndPathIntentsReachTheirHandlers() {
        ServerPlayer a = Host.player("NetDuelA");
        ServerPlayer b = Host.player("NetDuelB");
        // The two players stand two blocks apart at a spot of their own before the challenge.
        a.teleportTo(17000.5, 64, 17000.5);
        b.teleportTo(17002.5, 64, 17000.5);
        int seen = b.receivedMessages().size();
        CoreSupport.send(a, new DuelActionPayload(DuelActionPayload.CHALLENGE, Optional.of(b.getUUID())));
        assertEquals(List.of("quintessence.duel.invited"), CoreSupport.keys(b, seen));
        // B declines, so no duel starts.
        CoreSupport.send(b, new DuelActionPayload(DuelActionPayload.DECLINE, Optional.empty()));
        assertFalse(dev.zendera.quintessence.magic.world.Duels.inDuel(b.getUUID()));
        int from = a.receivedMessages().size();
        // One valid path and one unknown path are sent; only one message comes back, a path.choose
        // key.
        CoreSupport.send(a, new PathPickPayload("natural"));
        CoreSupport.send(a, new PathPickPayload("no_such_path"));
        List<String> told = CoreSupport.keys(a, from);
        assertEquals(1, told.size(), told.toString());
        assertTrue(told.get(0).startsWith("quintessence.path.choose."));
    }
}

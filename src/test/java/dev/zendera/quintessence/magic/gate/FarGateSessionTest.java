/*
 * Opens a Far Gate session directly, with a sum counted as paid, and ends it without a go: one
 * test sends a CANCEL payload and the other lets the clock run past SESSION_TICKS. Both tests
 * check that the paid mana comes back, and the cancel test also checks that the spell's cooldown
 * is cleared. The cancel test first saves and then deletes a named place within the open session.
 * Each test stands its player at its own spot far from the other gate tests.
 */
package dev.zendera.quintessence.magic.gate;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.zendera.quintessence.Host;
import dev.zendera.quintessence.core.CoreSupport;
import dev.zendera.quintessence.core.Quintessence;
import dev.zendera.quintessence.magic.spells.Cooldowns;
import dev.zendera.quintessence.network.FarGateActionPayload;
import dev.zendera.quintessence.registry.QAttachments;

import java.util.Optional;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import org.junit.jupiter.api.Test;

/** A Far Gate session that ends without a go: cancel and timeout give back mana and cooldown; saved places can be deleted. */
class FarGateSessionTest {
    private static final ResourceLocation SPELL = Quintessence.id("far_gate");

    /**
     * Every payload here names overworld block 3, 70, 4; only the action and the place name vary.
     */
    private static FarGateActionPayload act(int action, String name) {
        return new FarGateActionPayload(action, "minecraft:overworld", 3, 70, 4, false, Optional.empty(), name);
    }

    private static Cooldowns cooldowns(ServerPlayer p) {
        return p.getData(QAttachments.COOLDOWNS);
    }

    @Test
    void cancelRefundsManaAndCooldownAndADeletedPlaceIsGone() {
        ServerPlayer p = Host.player("ZC_farCancel");
        p.teleportTo(373_000.5, 64, 71_000.5);
        CoreSupport.deepPool(p, 1000);
        // The deep pool leaves room above 100 for the refund, so 100 + 50 = 150 is expected after
        // the cancel.
        QAttachments.mana(p).set(100F);
        long now = p.level().getGameTime();
        // A 1000-tick cooldown started at the current time; the cancel must clear it so that it
        // reads ready at that same time.
        cooldowns(p).start(SPELL, now, 1000);
        FarGate.begin(p, 50F, SPELL);

        int from = p.receivedMessages().size();
        CoreSupport.send(p, act(FarGateActionPayload.SAVE, "camp"));
        assertTrue(p.getData(QAttachments.FAR_PLACES).places().stream().anyMatch(pl -> pl.name().equals("camp")));
        CoreSupport.send(p, act(FarGateActionPayload.DELETE, "camp"));
        assertTrue(p.getData(QAttachments.FAR_PLACES).places().stream().noneMatch(pl -> pl.name().equals("camp")));
        CoreSupport.send(p, act(FarGateActionPayload.CANCEL, ""));
        // Only the last key is checked, since SAVE and DELETE may have sent their own messages
        // first.
        assertEquals("quintessence.fargate.cancelled", CoreSupport.keys(p, from).getLast());
        assertEquals(150F, QAttachments.mana(p).mana(), 0.01F);
        assertTrue(cooldowns(p).ready(SPELL, now));
        assertFalse(FarGate.hasSession(p.getUUID()));
        // nothing more to cancel: no second refund
        CoreSupport.send(p, act(FarGateActionPayload.CANCEL, ""));
        // Still 150, so the second CANCEL with no session open refunded nothing.
        assertEquals(150F, QAttachments.mana(p).mana(), 0.01F);
    }

    @Test
    void aSessionLeftOpenRunsOutWithARefund() {
        ServerPlayer p = Host.player("ZC_farTimeout");
        p.teleportTo(373_000.5, 64, 71_100.5);
        // The pool of 5000 holds the 3000 refund, and starting from 0 makes the refund easy to
        // see.
        CoreSupport.deepPool(p, 5000);
        QAttachments.mana(p).set(0F);
        FarGate.begin(p, 3000F, SPELL);
        // 40 ticks before the limit the session is still open.
        Host.tick(FarGate.SESSION_TICKS - 40);
        assertTrue(FarGate.hasSession(p.getUUID()));
        int from = p.receivedMessages().size();
        // 60 more ticks go 20 past SESSION_TICKS, so the session has run out.
        Host.tick(60);
        assertFalse(FarGate.hasSession(p.getUUID()));
        assertTrue(CoreSupport.keys(p, from).contains("quintessence.fargate.expired"), CoreSupport.keys(p, from).toString());
        // Checked as at least 3000 so that any other mana gained during those ticks does not fail
        // the test.
        assertTrue(QAttachments.mana(p).mana() >= 3000F, "mana " + QAttachments.mana(p).mana());
    }
}

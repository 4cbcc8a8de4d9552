/*
 * Drives the spell library through the same payloads a client would send, and checks the player's
 * LIBRARY and GRIMOIRE attachments after each step. A single saved entry at index 0 goes through
 * the whole sequence: save, duplicate save, rename, favourite, copy into grimoire slot 2, delete,
 * and a direct apply on the entry once it is gone. The order matters, because each step reads the
 * state the previous one left.
 */
package dev.zendera.quintessence.magic.spells;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.zendera.quintessence.core.CoreSupport;
import dev.zendera.quintessence.network.InscribePayload;
import dev.zendera.quintessence.network.LibraryActionPayload;
import dev.zendera.quintessence.network.QNetwork;
import dev.zendera.quintessence.registry.QAttachments;

import java.util.List;
import java.util.Optional;

import net.minecraft.server.level.ServerPlayer;
import org.junit.jupiter.api.Test;

/** The spell library: save a slot, refuse a duplicate, rename, favourite, load back and delete. */
class LibraryActionsTest {

    @Test
    void savedDrawingCanBeRenamedLoadedIntoASlotAndDeleted() {
        ServerPlayer p = CoreSupport.awake("LibraryActs");
        var saved = p.getData(QAttachments.GRIMOIRE).get(0);
        CoreSupport.send(p, new LibraryActionPayload(LibraryActionPayload.SAVE, 0, 0, ""));
        assertEquals(1, p.getData(QAttachments.LIBRARY).entries().size());
        // Messages received up to this point are skipped, so only the reply to the second save is
        // compared.
        int from = p.receivedMessages().size();
        CoreSupport.send(p, new LibraryActionPayload(LibraryActionPayload.SAVE, 0, 0, ""));
        assertEquals(List.of("quintessence.library.duplicate"), CoreSupport.keys(p, from));
        CoreSupport.send(p, new LibraryActionPayload(LibraryActionPayload.RENAME, 0, 0, "A very long name that will not fit at all"));
        // The check only bounds the length against SpellLibrary.NAME, so it holds whether the long
        // name was cut or replaced.
        assertTrue(p.getData(QAttachments.LIBRARY).get(0).orElseThrow().name().length() <= SpellLibrary.NAME);
        // GUARD's record for this player is forgotten before the favourite send, and again before
        // the delete.
        QNetwork.GUARD.forget(p.getUUID());
        CoreSupport.send(p, new LibraryActionPayload(LibraryActionPayload.FAVOURITE, 0, 0, ""));
        assertTrue(p.getData(QAttachments.LIBRARY).get(0).orElseThrow().favourite());
        // Slot 2 is inscribed with an empty drawing first, so the equality below can only hold if
        // TO_SLOT wrote the saved entry's drawing there.
        CoreSupport.send(p, new InscribePayload(2, Optional.empty()));
        CoreSupport.send(p, new LibraryActionPayload(LibraryActionPayload.TO_SLOT, 0, 2, ""));
        assertEquals(saved, p.getData(QAttachments.GRIMOIRE).get(2));
        QNetwork.GUARD.forget(p.getUUID());
        CoreSupport.send(p, new LibraryActionPayload(LibraryActionPayload.DELETE, 0, 0, ""));
        assertTrue(p.getData(QAttachments.LIBRARY).entries().isEmpty());
        // Calling LibraryActions.apply directly exposes the Result that send does not return; with
        // the library now empty, index 0 gives NO_ENTRY.
        assertEquals(LibraryActions.Result.NO_ENTRY, LibraryActions.apply(p, new LibraryActionPayload(LibraryActionPayload.DELETE, 0, 0, "")));
    }
}

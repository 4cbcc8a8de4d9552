/*
 * Checks what MorphSkins.skin returns for the client player. There is no skin with no morph, and
 * none for a morph into a creature; a morph into a player gives a skin, the same object when asked
 * again, and none again once the morph ends.
 */
package dev.zendera.quintessence.client.morph;

import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import dev.zendera.quintessence.Host;
import dev.zendera.quintessence.core.Quintessence;
import dev.zendera.quintessence.magic.morph.MorphForm;
import dev.zendera.quintessence.magic.morph.Morphs;

import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.resources.PlayerSkin;
import net.minecraft.server.level.ServerPlayer;
import org.junit.jupiter.api.Test;

/** The skin the morph mixin puts on a player morphed into another player, and on no one else. */
class MorphSkinsTest {

    @Test
    void onlyAMorphIntoAPlayerBorrowsThatPlayersSkin() {
        ServerPlayer p = Host.player("SkinMorph");
        AbstractClientPlayer client = Minecraft.getInstance().player;
        assertNull(MorphSkins.skin(client));
        try {
            Morphs.start(p, MorphForm.creature(Quintessence.id("target_dummy")));
            Host.tick(1);
            // A creature form leaves the skin null; only a player form below gives one.
            assertNull(MorphSkins.skin(client));
            // The creature morph is ended before the player morph starts, so the two don't
            // overlap.
            Morphs.end(p, Morphs.Reason.KEY, false);
            // nameUUIDFromBytes gives the same UUID for the bytes of "Other" on every run; the
            // name and the two strings are passed as they stand.
            Morphs.start(p, MorphForm.ofPlayer(UUID.nameUUIDFromBytes("Other".getBytes()), "Other", "dGV4dHVyZXM=", ""));
            Host.tick(1);
            PlayerSkin skin = MorphSkins.skin(client);
            assertNotNull(skin);
            // Asked again within the second, the cached skin is handed back.
            assertSame(skin, MorphSkins.skin(client));
        } finally {
            // In finally, so the morph always ends and the last check sees no skin.
            Morphs.end(p, Morphs.Reason.KEY, false);
            Host.tick(1);
        }
        assertNull(MorphSkins.skin(client));
    }
}

/*
 * Creates the pocket dimension, builds the owner's chamber and checks that its floor exists under
 * the pad. Then it runs the allow, deny and forget commands on a guest and compares the message
 * keys sent since each count, ending with the reply to an owner who names themselves.
 */
package dev.zendera.quintessence.magic.pocket;

import static org.junit.jupiter.api.Assertions.*;

import dev.zendera.quintessence.Host;
import dev.zendera.quintessence.magic.MagicSupport;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.block.Blocks;
import org.junit.jupiter.api.Test;

/** The pocket chamber is built on first need; its owner keeps its access list by name. */
class PocketCommandsTest {
    @Test
    void chamberAndAccessListCommands() {
        var owner = Host.player("TPocketOwner");
        var guest = Host.player("TPocketGuest");
        // The pocket dimension is datapack-defined; the host loads it with the world.
        Host.server().createLevel(ResourceKey.create(Registries.DIMENSION, Pockets.DIMENSION));
        // ensure builds the chamber on first need; orElseThrow fails the test if none came back.
        Pocket pocket = Pockets.ensure(Host.server(), owner.getUUID()).orElseThrow();
        var level = Pockets.level(Host.server());
        // The block just under the pad must be crying obsidian, showing the chamber was built.
        assertTrue(level.getBlockState(BlockPos.containing(Pockets.pad(pocket)).below()).is(Blocks.CRYING_OBSIDIAN));

        int from = owner.receivedMessages().size();
        Host.run(owner, "pocket allow TPocketGuest");
        assertEquals(List.of("quintessence.pocket.list.done"), MagicSupport.keys(owner, from));
        assertTrue(pocket.allows(guest.getUUID()));
        // Deny also removes the allow, as the next two checks show.
        Host.run(owner, "pocket deny TPocketGuest");
        assertTrue(pocket.denies(guest.getUUID()));
        assertFalse(pocket.allows(guest.getUUID()));
        // Forget removes the denial; allows was already false, so the guest is left on neither
        // list.
        Host.run(owner, "pocket forget TPocketGuest");
        assertFalse(pocket.denies(guest.getUUID()));
        from = owner.receivedMessages().size();
        // Naming oneself is refused with the self key instead of the done key.
        Host.run(owner, "pocket allow TPocketOwner");
        assertEquals(List.of("quintessence.pocket.list.self"), MagicSupport.keys(owner, from));
    }
}

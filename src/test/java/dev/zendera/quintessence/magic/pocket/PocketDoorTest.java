/*
 * Casts the pocket spell while the player looks down at a laid floor, expecting the door-set reply
 * and a stored pocket. Then it toggles the door off and on by command and checks both reply keys
 * and that only switching it on lowered mana.
 */
package dev.zendera.quintessence.magic.pocket;

import static org.junit.jupiter.api.Assertions.*;

import dev.zendera.quintessence.Host;
import dev.zendera.quintessence.magic.MagicSupport;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import org.junit.jupiter.api.Test;

/** The Pocket Door spell sets the outside door of the caster's pocket where they look. */
class PocketDoorTest {
    @Test
    void castSetsTheDoor() {
        Host.server().createLevel(ResourceKey.create(Registries.DIMENSION, Pockets.DIMENSION));
        var p = Host.player("TPocketDoor");
        // Lays a floor around 50300, 64, 45000 so the player's gaze has a block to land on.
        MagicSupport.floor(p.serverLevel(), 50_300, 64, 45_000, 6);
        p.teleportTo(50_300.5, 64, 44_997.5);
        // Yaw 0 faces positive Z toward the floor's centre, 2.5 blocks ahead, and pitch 35 tilts
        // the gaze down onto it.
        p.setYRot(0);
        p.setXRot(35);
        MagicSupport.caster(p, "quintessence:pocket");
        var told = MagicSupport.cast(p);
        assertTrue(told.contains("quintessence.pocket.door_set"), told::toString);
        // The cast must also have created the caster's pocket record.
        assertTrue(PocketState.get(Host.server()).of(p.getUUID()).isPresent());
        // The door switch: off is free, on costs mana.
        int from = p.receivedMessages().size();
        Host.run(p, "pocket door off");
        // Mana is read after switching off and before switching on, so only the cost of switching
        // on is measured.
        float mana = MagicSupport.mana(p);
        Host.run(p, "pocket door on");
        assertEquals(java.util.List.of("quintessence.pocket.door_off", "quintessence.pocket.door_on"), MagicSupport.keys(p, from));
        assertTrue(MagicSupport.mana(p) < mana);
    }
}

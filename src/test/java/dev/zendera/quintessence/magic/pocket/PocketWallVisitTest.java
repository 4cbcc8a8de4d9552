package dev.zendera.quintessence.magic.pocket;

import static org.junit.jupiter.api.Assertions.*;

import dev.zendera.quintessence.Host;
import dev.zendera.quintessence.magic.MagicSupport;

import java.util.List;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import org.junit.jupiter.api.Test;

/** The owner re-skins the pocket walls by name; an operator can visit a pocket and count them; a visitor who falls below the floor is set back on the pad. */
class PocketWallVisitTest {
    @Test
    void wallLookAndAdminVisit() {
        Host.server().createLevel(ResourceKey.create(Registries.DIMENSION, Pockets.DIMENSION));
        var owner = Host.player("TPocketWall");
        var admin = Host.player("TPocketAdmin");
        int from = owner.receivedMessages().size();
        Host.run(owner, "pocket wall fire");
        Host.run(owner, "pocket wall velvet");
        assertEquals(List.of("quintessence.pocket.wall_set", "quintessence.pocket.wall_unknown"), MagicSupport.keys(owner, from));
        Pocket pocket = PocketState.get(Host.server()).of(owner.getUUID()).orElseThrow();
        assertEquals(PocketWallBlock.Wall.FIRE.ordinal(), pocket.wall);

        from = admin.receivedMessages().size();
        Host.run(admin, "quintessence pocket info");
        assertEquals(List.of("quintessence.pocket.count"), MagicSupport.keys(admin, from));
        Host.run(admin, "quintessence pocket visit TPocketWall");
        assertTrue(Pockets.isPocket(admin.level()));
        assertEquals(pocket.plot(), Pockets.plotAt(admin.getX(), admin.getZ()));
        // Fallen below the floor, a visitor is set back on the pad.
        admin.teleportTo(admin.getX(), 5, admin.getZ());
        Host.tick(20);
        assertEquals(Pockets.pad(pocket).y, admin.getY(), 1.01);
    }
}

package dev.zendera.quintessence.client.fx;

import static dev.zendera.quintessence.client.ClientSupport.fov;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.zendera.quintessence.Host;
import dev.zendera.quintessence.core.QClientConfig;
import dev.zendera.quintessence.magic.MagicSupport;

import net.minecraft.client.Minecraft;
import net.minecraft.server.level.ServerPlayer;
import org.junit.jupiter.api.Test;

/** Flying fast under the fly spell widens the view; with flight effects off it does not. */
class FlightFeelTest {
    private static final int X = 398_000;
    private static final Minecraft MC = Minecraft.getInstance();

    /** The local player covers one block a tick eastward, in the air. */
    private static void fly(int ticks) {
        for (int i = 0; i < ticks; i++) {
            MC.player.setOnGround(false);
            MC.player.moveTo(MC.player.getX() + 1, 90, 0.5, -90, 0);
            Host.tick(1);
            MC.tick();
        }
    }

    @Test
    void flyingFastWidensTheView() {
        ServerPlayer p = Host.player("ZG_flier"); // joined last: the client is this player's
        p.teleportTo(X + 0.5, 64, 0.5);
        MagicSupport.floor(p.serverLevel(), X, 64, 0, 3);
        MagicSupport.caster(p, "quintessence:fly");
        Host.run(p, "quintessence cast 0");
        MC.player.moveTo(X + 0.5, 90, 0.5, -90, 0);
        boolean effects = QClientConfig.get(QClientConfig.FLIGHT_EFFECTS);
        try {
            fly(10);
            double wide = fov();
            QClientConfig.FLIGHT_EFFECTS.set(false);
            // Other kicks (a gate flash) may still widen both a little.
            assertTrue(wide > fov() + 4, "wider while flying fast");
        } finally {
            QClientConfig.FLIGHT_EFFECTS.set(effects);
            Host.run(p, "quintessence release");
        }
    }
}

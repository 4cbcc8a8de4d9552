/*
 * Checks magic weather end to end on one host that runs both server and client. A command starts a
 * ley surge, and twenty server ticks carry it into the client cache. Forty paired ticks then let
 * its eased intensity rise above zero. The weather is cleared in the finally block, then a logout
 * event posted on the NeoForge bus must empty the cache and reset the intensity to zero.
 */
package dev.zendera.quintessence.client.weather;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.zendera.quintessence.Host;
import dev.zendera.quintessence.core.CoreSupport;
import dev.zendera.quintessence.magic.weather.Phenomenon;

import net.minecraft.client.Minecraft;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.common.NeoForge;
import org.junit.jupiter.api.Test;

/** Magic weather on the client: the server's phenomenon reaches the cache, eases in, and is dropped on logout. */
class ClientWeatherTest {

    @Test
    void startedPhenomenonReachesTheClientAndIsForgottenOnLogout() {
        ServerPlayer p = Host.player("Weather");
        Minecraft mc = Minecraft.getInstance();
        try {
            Host.run(p, "quintessence weather start ley_surge");
            Host.tick(20);
            assertEquals(Phenomenon.LEY_SURGE, ClientWeather.active().orElseThrow().type());
            // Each pass advances server and client by one tick together.
            for (int i = 0; i < 40; i++) {
                Host.tick(1);
                mc.tick();
            }
            assertTrue(ClientWeather.intensity(Phenomenon.LEY_SURGE) > 0);
        } finally {
            CoreSupport.clearWeather();
        }
        NeoForge.EVENT_BUS.post(new ClientPlayerNetworkEvent.LoggingOut(mc.gameMode, mc.player));
        assertNull(ClientWeather.data());
        assertEquals(0f, ClientWeather.intensity(Phenomenon.LEY_SURGE));
    }
}

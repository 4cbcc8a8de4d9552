/*
 * Starts a ley surge with no duration given and lets 20 ticks pass. The test then posts a client
 * logout, which leaves ClientWeather without data. Joining a second player must bring the running
 * ley surge to ClientWeather at once, with no weather change needed. CoreSupport.clearWeather in
 * finally ends the surge even when an assertion fails.
 */
package dev.zendera.quintessence.magic.weather;

import static org.junit.jupiter.api.Assertions.*;

import dev.zendera.quintessence.Host;
import dev.zendera.quintessence.client.weather.ClientWeather;
import dev.zendera.quintessence.core.CoreSupport;

import net.minecraft.client.Minecraft;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.common.NeoForge;
import org.junit.jupiter.api.Test;

/** A player who joins while a phenomenon runs is told about it at once, not at the next change. */
class WeatherLoginSyncTest {
    @Test
    void joiningPlayerReceivesTheRunningPhenomenon() {
        var first = Host.player("ZuSkyFirst");
        Host.run(first, "quintessence weather start ley_surge");
        Host.tick(20);
        try {
            Minecraft mc = Minecraft.getInstance();
            NeoForge.EVENT_BUS.post(new ClientPlayerNetworkEvent.LoggingOut(mc.gameMode, mc.player));
            assertNull(ClientWeather.data());
            Host.player("ZuSkyJoiner");
            assertEquals(Phenomenon.LEY_SURGE, ClientWeather.active().orElseThrow().type());
        } finally {
            CoreSupport.clearWeather();
        }
    }
}

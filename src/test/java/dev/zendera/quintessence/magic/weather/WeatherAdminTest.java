/*
 * Drives the weather admin commands and checks the shared WeatherState they act on. A stop first
 * clears any phenomenon left running, then "start fog 60" must make fog active, "status" must
 * answer with a line beginning "fog at ", and "stop" must end it.
 */
package dev.zendera.quintessence.magic.weather;

import static org.junit.jupiter.api.Assertions.*;

import dev.zendera.quintessence.Host;
import org.junit.jupiter.api.Test;

/** The admin weather commands start, report and still a phenomenon. */
class WeatherAdminTest {
    @Test
    void startStatusStop() {
        var p = Host.player("TWeatherAdmin");
        var server = Host.server();
        Host.run(p, "quintessence weather stop");
        Host.run(p, "quintessence weather start fog 60");
        var state = WeatherState.get(server);
        assertEquals(Phenomenon.FOG, state.active().type());
        assertTrue(Host.run(p, "quintessence weather status").get(0).startsWith("fog at "));
        long now = server.overworld().getGameTime();
        Host.run(p, "quintessence weather stop");
        // Either result of stop passes: no active phenomenon, or one that reports closing one tick
        // after the time read just before the command.
        assertTrue(state.active() == null || state.active().closing(now + 1));
        // An unknown phenomenon starts nothing.
        Host.run(p, "quintessence weather start nonsense 60");
        assertTrue(state.active() == null || state.active().type() == Phenomenon.FOG);
        Host.tick(5);
    }
}

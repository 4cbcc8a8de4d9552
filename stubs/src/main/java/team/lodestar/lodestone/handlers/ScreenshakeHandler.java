// Stand-in for Lodestone's ScreenshakeHandler: plain, written from this mod's calls.
package team.lodestar.lodestone.handlers;

import team.lodestar.lodestone.StandInLodestone;
import team.lodestar.lodestone.systems.screenshake.ScreenshakeInstance;

import java.util.function.Consumer;

public final class ScreenshakeHandler {
    private ScreenshakeHandler() {}

    /**
     * Only records the shake, where Lodestone would shake the camera.
     */
    public static void addScreenshake(Consumer<ScreenshakeInstance> setup) {
        ScreenshakeInstance shake = new ScreenshakeInstance();
        setup.accept(shake);
        StandInLodestone.SHAKES.add(shake);
    }
}

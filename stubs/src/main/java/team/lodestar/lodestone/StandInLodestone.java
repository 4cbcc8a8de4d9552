// Stand-in for Lodestone's record of what it was asked to show (StandInLodestone): plain, written from this mod's calls.
package team.lodestar.lodestone;

import team.lodestar.lodestone.systems.particle.builder.WorldParticleBuilder;
import team.lodestar.lodestone.systems.screenshake.ScreenshakeInstance;

import java.util.ArrayList;
import java.util.List;

public final class StandInLodestone {
    public record Spawned(WorldParticleBuilder particle, double x, double y, double z) {}

    public static final List<Spawned> PARTICLES = new ArrayList<>();
    public static final List<ScreenshakeInstance> SHAKES = new ArrayList<>();

    private StandInLodestone() {}
}

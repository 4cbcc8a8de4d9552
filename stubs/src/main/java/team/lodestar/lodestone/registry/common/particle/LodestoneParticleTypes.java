// Stand-in for Lodestone's LodestoneParticleTypes: plain, written from this mod's calls.
package team.lodestar.lodestone.registry.common.particle;

import team.lodestar.lodestone.systems.particle.world.type.LodestoneWorldParticleType;

import java.util.function.Supplier;

public final class LodestoneParticleTypes {
    /**
     * These are plain records, not registered particle types as in Lodestone.
     */
    private static final LodestoneWorldParticleType WISP = new LodestoneWorldParticleType("wisp");
    private static final LodestoneWorldParticleType SPARK = new LodestoneWorldParticleType("spark");
    private static final LodestoneWorldParticleType STAR = new LodestoneWorldParticleType("star");

    public static final Supplier<LodestoneWorldParticleType> WISP_PARTICLE = () -> WISP;
    public static final Supplier<LodestoneWorldParticleType> SPARK_PARTICLE = () -> SPARK;
    public static final Supplier<LodestoneWorldParticleType> STAR_PARTICLE = () -> STAR;

    private LodestoneParticleTypes() {}
}

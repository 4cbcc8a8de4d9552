// Stand-in for Lodestone's LodestoneWorldParticleType: plain, written from this mod's calls.
package team.lodestar.lodestone.systems.particle.world.type;

public record LodestoneWorldParticleType(String name) {
}

// Stand-in for Lodestone's WorldParticleBuilder: plain, written from this mod's calls.
package team.lodestar.lodestone.systems.particle.builder;

import net.minecraft.world.level.Level;

import team.lodestar.lodestone.StandInLodestone;
import team.lodestar.lodestone.systems.particle.data.GenericParticleData;
import team.lodestar.lodestone.systems.particle.data.color.ColorParticleData;
import team.lodestar.lodestone.systems.particle.data.spin.SpinParticleData;
import team.lodestar.lodestone.systems.particle.world.type.LodestoneWorldParticleType;

import java.util.function.Supplier;

/** Holds the settings; spawn records the particle in StandInLodestone.PARTICLES. */
public class WorldParticleBuilder {
    public final LodestoneWorldParticleType type;
    public GenericParticleData scale;
    public GenericParticleData transparency;
    public GenericParticleData length;
    public ColorParticleData color;
    public SpinParticleData spin;
    public int lifetime = 20;
    public boolean noClip;
    public double motionX;
    public double motionY;
    public double motionZ;

    private WorldParticleBuilder(LodestoneWorldParticleType type) {
        this.type = type;
    }

    public static WorldParticleBuilder create(Supplier<? extends LodestoneWorldParticleType> type) {
        return new WorldParticleBuilder(type.get());
    }

    public WorldParticleBuilder setScaleData(GenericParticleData data) {
        this.scale = data;
        return this;
    }

    public WorldParticleBuilder setTransparencyData(GenericParticleData data) {
        this.transparency = data;
        return this;
    }

    public WorldParticleBuilder setLengthData(GenericParticleData data) {
        this.length = data;
        return this;
    }

    public WorldParticleBuilder setColorData(ColorParticleData data) {
        this.color = data;
        return this;
    }

    public WorldParticleBuilder setSpinData(SpinParticleData data) {
        this.spin = data;
        return this;
    }

    public WorldParticleBuilder setLifetime(int lifetime) {
        this.lifetime = lifetime;
        return this;
    }

    public WorldParticleBuilder enableNoClip() {
        this.noClip = true;
        return this;
    }

    public WorldParticleBuilder setMotion(double x, double y, double z) {
        this.motionX = x;
        this.motionY = y;
        this.motionZ = z;
        return this;
    }

    /**
     * Only records the particle in StandInLodestone.PARTICLES; Lodestone spawns it in the level.
     */
    public WorldParticleBuilder spawn(Level level, double x, double y, double z) {
        StandInLodestone.PARTICLES.add(new StandInLodestone.Spawned(this, x, y, z));
        return this;
    }
}

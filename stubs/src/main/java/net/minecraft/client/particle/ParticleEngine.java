// Stand-in for Minecraft's ParticleEngine: plain, written from this mod's calls.
package net.minecraft.client.particle;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleType;
import net.minecraft.util.RandomSource;

/** Live particles (ticked, then dropped when dead) and the providers registered per particle type. */
public class ParticleEngine {
    private final List<Particle> particles = new ArrayList<>();
    private final Map<ParticleType<?>, ParticleProvider<?>> providers = new HashMap<>();

    /**
     * Added at once, unlimited; Minecraft queues it for the next tick.
     */
    public void add(Particle particle) { particles.add(particle); }

    public List<Particle> particles() { return particles; }

    public void tick() {
        for (Particle p : List.copyOf(particles)) {
            p.tick();
            if (!p.isAlive()) particles.remove(p);
        }
    }

    public <T extends ParticleOptions> void register(ParticleType<T> type, ParticleProvider<T> provider) { providers.put(type, provider); }

    public <T extends ParticleOptions> void register(ParticleType<T> type, SpriteParticleRegistration<T> registration) {
        // The set only returns the missing sprite; Minecraft fills it from the particle's sprite
        // list on resource reload.
        providers.put(type, registration.create(new Sprites()));
    }

    public ParticleProvider<?> provider(ParticleType<?> type) { return providers.get(type); }

    @FunctionalInterface
    public interface SpriteParticleRegistration<T extends ParticleOptions> {
        ParticleProvider<T> create(SpriteSet sprites);
    }

    /** A sprite set with the one missing sprite. */
    static final class Sprites implements SpriteSet {
        @Override public TextureAtlasSprite get(int age, int lifetime) { return TextureAtlasSprite.MISSING; }
        @Override public TextureAtlasSprite get(RandomSource random) { return TextureAtlasSprite.MISSING; }
    }
}

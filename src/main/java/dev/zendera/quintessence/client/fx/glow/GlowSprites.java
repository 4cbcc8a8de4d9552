package dev.zendera.quintessence.client.fx.glow;

import dev.zendera.quintessence.registry.QParticles;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.particle.SpriteSet;
import net.neoforged.neoforge.client.event.RegisterParticleProvidersEvent;

/**
 * Binds the sprite sets for {@link QParticles}. The providers are no-ops, since all our
 * particles are spawned through {@link QParticle}; they exist so the registry and the
 * stitcher know about the sets. Resolved sets are then reused when spawning.
 */
public final class GlowSprites {
    /**
     * Keyed by the names in QParticles.TYPES and filled during provider registration.
     */
    private static final Map<String, SpriteSet> SETS = new HashMap<>();

    private GlowSprites() {
    }

    public static void register(RegisterParticleProvidersEvent event) {
        QParticles.TYPES.forEach((name, type) -> event.registerSpriteSet(type.get(),
                sprites -> {
                    // The set is captured when its provider factory runs, so get() returns null
                    // for a name until that has happened.
                    SETS.put(name, sprites);
                    return (opts, level, x, y, z, xd, yd, zd) -> null;
                }));
    }

    static SpriteSet get(String name) {
        return SETS.get(name);
    }

    /** True once every sprite set has been bound. */
    public static boolean ready() {
        // This compares counts only. Binding the same name again overwrites its entry rather than
        // adding one.
        return SETS.size() == QParticles.NAMES.size();
    }
}

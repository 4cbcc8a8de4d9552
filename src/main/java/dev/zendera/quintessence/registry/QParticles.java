/*
 * Registers one simple particle type per name in NAMES into its own register, which
 * QRegistries.register attaches to the mod bus. The holders are kept in TYPES under the same
 * names, in list order, for lookup.
 */
package dev.zendera.quintessence.registry;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

import net.minecraft.core.particles.ParticleType;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.core.registries.Registries;
import net.neoforged.neoforge.registries.DeferredRegister;

/** Simple particle types, registered and looked up by name. */
public final class QParticles {
    private QParticles() {
    }

    public static final DeferredRegister<ParticleType<?>> REGISTER =
            DeferredRegister.create(Registries.PARTICLE_TYPE, "quintessence");

    public static final List<String> NAMES = List.of(
            "glow", "flare", "spark", "mote", "ember", "flame", "drop", "bubble", "wind", "snow",
            "ring", "rune", "slash", "bolt", "smoke", "rock", "shard", "shine", "streak");

    public static final Map<String, Supplier<SimpleParticleType>> TYPES = new LinkedHashMap<>();

    static {
        for (String name : NAMES) {
            // The map key and the registry path are the same string, so TYPES.get("spark") returns
            // the holder registered as spark, and unlisted names give null.
            TYPES.put(name, REGISTER.register(name, () -> new SimpleParticleType(false)));
        }
    }
}

package dev.zendera.quintessence.magic.wellspring;

import com.mojang.serialization.MapCodec;

import dev.zendera.quintessence.registry.QRegistries;

import java.util.Optional;

import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureType;

/**
 * The wellspring structure type. It never picks a generation point by itself; the
 * wellspring blocks are placed elsewhere.
 */
public class WellspringStructure extends Structure {

    /**
     * simpleCodec carries only the base structure settings, so this type has no fields of its own.
     */
    public static final MapCodec<WellspringStructure> CODEC = simpleCodec(WellspringStructure::new);

    public WellspringStructure(Structure.StructureSettings settings) {
        super(settings);
    }

    @Override
    protected Optional<GenerationStub> findGenerationPoint(GenerationContext context) {
        // Always empty, so the structure pipeline never places this structure.
        return Optional.empty();
    }

    @Override
    public StructureType<?> type() {
        return QRegistries.WELLSPRING_STRUCTURE.get();
    }
}

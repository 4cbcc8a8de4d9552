package dev.zendera.quintessence.api;

import dev.zendera.quintessence.core.Validation;

import net.minecraft.resources.ResourceLocation;

/**
 * The mod's public entry point for addons.
 */
public final class QuintessenceApi {
    public static final int VERSION = 1;

    /**
     * Static entry points only; never instantiated.
     */
    private QuintessenceApi() {
    }

    /**
     * Registers a semantic check with the validation pass, so problems surface
     * as errors or warnings in a {@link ValidationReport}.
     */
    public static void registerValidationCheck(ResourceLocation id, ValidationCheck check) {
        // Nothing runs here. The check is handed to Validation under the given id.
        Validation.register(id, check);
    }
}

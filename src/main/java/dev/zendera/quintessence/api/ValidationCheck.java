package dev.zendera.quintessence.api;

import net.minecraft.server.MinecraftServer;

/** A semantic check that records its findings in a {@link ValidationReport}. */
@FunctionalInterface
public interface ValidationCheck {
    /**
     * Records findings through report.error or report.warning. Nothing is returned.
     */
    void check(MinecraftServer server, ValidationReport report);
}

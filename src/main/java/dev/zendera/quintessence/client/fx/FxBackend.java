package dev.zendera.quintessence.client.fx;

import dev.zendera.quintessence.network.FxPayload;

import net.minecraft.client.multiplayer.ClientLevel;

/**
 * Renders spell visuals on the client. The vanilla fallback is plain particles; the Lodestone
 * backend lives in {@code compat.lodestone.client}.
 */
public interface FxBackend {

    /** Draw one announced effect at the given particle {@code density}. */
    void play(ClientLevel level, FxPayload payload, double density);

    /** Draw one trail segment at the given position. */
    void trail(ClientLevel level, double x, double y, double z, double ticks, int rgb, float size,
            double density);
}

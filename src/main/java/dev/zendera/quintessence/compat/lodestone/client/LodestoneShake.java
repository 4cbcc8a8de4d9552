/*
 * Starts a short screen shake tied to a world position.
 */
package dev.zendera.quintessence.compat.lodestone.client;

import net.minecraft.world.phys.Vec3;

import team.lodestar.lodestone.handlers.ScreenshakeHandler;

/** Screen shake through Lodestone's screenshake handler. */
public final class LodestoneShake {

    private LodestoneShake() {}

    public static void shake(Vec3 at, float strength, float range) {
        // Lasts 14 ticks, easing strength down to 0, placed at the given point with the given
        // range.
        ScreenshakeHandler.addScreenshake(b -> b
                .setDuration(14).setStrength(strength, 0f)
                .placedAt(at, range));
    }
}

package dev.zendera.quintessence.client.gate;

import dev.zendera.quintessence.core.Quintessence;

import java.lang.reflect.Method;

import net.neoforged.fml.ModList;

/**
 * Kill switch for everything seen through gates. Any failure in the view path latches this off until the game
 * restarts. It also detects an active Iris shader pack; detection is by reflection, so nothing links Iris and a
 * missing Iris costs nothing.
 */
public final class ViewSafety {

    private static boolean failed;
    private static Method inUse;
    private static Object api;
    private static boolean probed;
    private static long checkedAt = -1000;   // frame of the last probe, far enough back to check immediately
    private static boolean shaders;

    private ViewSafety() { }

    static boolean failed() { return failed; }

    static void fail(Throwable t) {
        // Logs only the first failure, because the flag latches and later calls add nothing.
        if (!failed) Quintessence.LOG.warn("Quintessence: the view through gates failed and is switched off until the game restarts", t);
        failed = true;
    }

    /** Whether an Iris shader pack is running, re-checked at most every 60 frame spans. */
    public static boolean shaderPack() {
        return shaderPackRunning(System.currentTimeMillis() / 16);   // 16 ms steps, roughly one per frame
    }

    /** The probe result is remembered for 60 frames (~1 s) and otherwise served from the cache. */
    static boolean shaderPackRunning(long frames) {
        // Because checkedAt starts at -1000, the first call always probes.
        if (frames - checkedAt < 60) return shaders;
        checkedAt = frames;
        // The class lookup runs only once. If it fails, inUse stays null and shaders reads false
        // from then on.
        if (!probed) {
            probed = true;
            if (ModList.get().isLoaded("iris")) {
                try {
                    Class<?> c = Class.forName("net.irisshaders.iris.api.v0.IrisApi");
                    api = c.getMethod("getInstance").invoke(null);
                    inUse = c.getMethod("isShaderPackInUse");
                } catch (ReflectiveOperationException | LinkageError e) {
                    Quintessence.LOG.info("Quintessence: Iris is installed but its API was not found, gate views assume no shader pack");
                }
            }
        }
        try {
            // A throwing call counts as no shader pack and is tried again after the next 60 spans.
            shaders = inUse != null && Boolean.TRUE.equals(inUse.invoke(api));
        } catch (ReflectiveOperationException | RuntimeException e) {
            shaders = false;
        }
        return shaders;
    }
}

// Stand-in for Minecraft's FeatureFlagSet: plain, written from this mod's calls.
package net.minecraft.world.flag;

public final class FeatureFlagSet {
    public static FeatureFlagSet of() {
        return FeatureFlags.VANILLA_SET;
    }
}

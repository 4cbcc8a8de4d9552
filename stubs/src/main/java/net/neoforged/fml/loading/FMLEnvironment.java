// Stand-in for FML's FMLEnvironment: plain, written from this mod's calls.
package net.neoforged.fml.loading;

import net.neoforged.api.distmarker.Dist;

public final class FMLEnvironment {
    public static Dist dist = Dist.valueOf(System.getProperty("stand-in.dist", "CLIENT"));

    private FMLEnvironment() {
    }
}

// Stand-in for FML's IConfigSpec: plain, written from this mod's calls.
package net.neoforged.fml.config;

public interface IConfigSpec {
    boolean isLoaded();
}

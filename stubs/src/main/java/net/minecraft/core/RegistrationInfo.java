// Stand-in for Minecraft's RegistrationInfo: plain, written from this mod's calls.
package net.minecraft.core;

public record RegistrationInfo(boolean builtIn) {
    public static final RegistrationInfo BUILT_IN = new RegistrationInfo(true);
}

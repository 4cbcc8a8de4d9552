// Stand-in for EMI's EmiPlugin: plain, written from this mod's calls.
package dev.emi.emi.api;

public interface EmiPlugin {
    void register(EmiRegistry registry);
}

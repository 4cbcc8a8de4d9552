// Stand-in for LambDynamicLights' DynamicLightHandler: plain, written from this mod's calls.
package dev.lambdaurora.lambdynlights.api;

@FunctionalInterface
public interface DynamicLightHandler<T> {
    int getLuminance(T lightSource);
}

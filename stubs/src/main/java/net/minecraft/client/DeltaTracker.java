// Stand-in for Minecraft's DeltaTracker: plain, written from this mod's calls.
package net.minecraft.client;

public interface DeltaTracker {
    DeltaTracker ZERO = new Timer();

    float getGameTimeDeltaTicks();
    float getGameTimeDeltaPartialTick(boolean runsNormally);
    float getRealtimeDeltaTicks();

    /** A fixed-step tracker: the partial tick is whatever was last set. */
    class Timer implements DeltaTracker {
        private float partialTick;

        public void setPartialTick(float partialTick) { this.partialTick = partialTick; }

        @Override public float getGameTimeDeltaTicks() { return 1f; }
        @Override public float getGameTimeDeltaPartialTick(boolean runsNormally) { return partialTick; }
        @Override public float getRealtimeDeltaTicks() { return 1f; }
    }
}

// Stand-in for Minecraft's DeltaTracker: plain, written from this mod's calls.
package net.minecraft.client;

public interface DeltaTracker {
    DeltaTracker ZERO = new Timer();

    float getGameTimeDeltaPartialTick(boolean runsNormally);

    /** A fixed-step tracker: the partial tick is whatever was last set. */
    class Timer implements DeltaTracker {
        private float partialTick;

        public void setPartialTick(float partialTick) { this.partialTick = partialTick; }

        @Override public float getGameTimeDeltaPartialTick(boolean runsNormally) { return partialTick; }
    }
}

// Stand-in for GeckoLib's RawAnimation: plain, written from this mod's calls.
package software.bernie.geckolib.animation;

/** Animations are not played here, so the stages named are not kept. */
public final class RawAnimation {
    private RawAnimation() {}

    public static RawAnimation begin() {
        return new RawAnimation();
    }

    public RawAnimation thenLoop(String name) {
        return this;
    }

    public RawAnimation thenPlay(String name) {
        return this;
    }

    public RawAnimation thenPlayAndHold(String name) {
        return this;
    }
}

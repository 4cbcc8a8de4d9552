// Stand-in for GeckoLib's PlayState: plain, written from this mod's calls.
package software.bernie.geckolib.animation;

public enum PlayState {
    CONTINUE,
    STOP
}

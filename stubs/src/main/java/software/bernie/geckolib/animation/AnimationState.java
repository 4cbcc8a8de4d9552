// Stand-in for GeckoLib's AnimationState: plain, written from this mod's calls.
package software.bernie.geckolib.animation;

import software.bernie.geckolib.animatable.GeoAnimatable;

public class AnimationState<T extends GeoAnimatable> {
    private final T animatable;
    private final boolean moving;
    private RawAnimation animation;

    /**
     * GeckoLib's AnimationState keeps limbSwing, limbSwingAmount and partialTick; this stub drops
     * them.
     */
    public AnimationState(T animatable, float limbSwing, float limbSwingAmount, float partialTick, boolean moving) {
        this.animatable = animatable;
        this.moving = moving;
    }

    public T getAnimatable() {
        return animatable;
    }

    public boolean isMoving() {
        return moving;
    }

    public PlayState setAndContinue(RawAnimation animation) {
        this.animation = animation;
        return PlayState.CONTINUE;
    }

    public RawAnimation animation() {
        return animation;
    }
}

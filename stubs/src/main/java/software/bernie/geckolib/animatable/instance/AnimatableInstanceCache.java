// Stand-in for GeckoLib's AnimatableInstanceCache: plain, written from this mod's calls.
package software.bernie.geckolib.animatable.instance;

import software.bernie.geckolib.animatable.GeoAnimatable;
import software.bernie.geckolib.animation.AnimatableManager;
import software.bernie.geckolib.animation.AnimationController;

import java.util.List;

/** Holds the animatable's controllers, asked for on first use. */
public class AnimatableInstanceCache {
    private final GeoAnimatable animatable;
    private AnimatableManager.ControllerRegistrar controllers;

    public AnimatableInstanceCache(GeoAnimatable animatable) {
        this.animatable = animatable;
    }

    public List<AnimationController<?>> controllers() {
        if (controllers == null) {
            controllers = new AnimatableManager.ControllerRegistrar();
            animatable.registerControllers(controllers);
        }
        return controllers.controllers();
    }
}

// Stand-in for GeckoLib's AnimatableManager: plain, written from this mod's calls.
package software.bernie.geckolib.animation;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AnimatableManager {
    public static final class ControllerRegistrar {
        private final List<AnimationController<?>> controllers = new ArrayList<>();

        public ControllerRegistrar add(AnimationController<?>... added) {
            Collections.addAll(controllers, added);
            return this;
        }

        public List<AnimationController<?>> controllers() {
            return controllers;
        }
    }
}

// Stand-in for GeckoLib's RawAnimation: plain, written from this mod's calls.
package software.bernie.geckolib.animation;

import java.util.ArrayList;
import java.util.List;

/** Animations are not played here; the stages keep only the names of the animations. */
public final class RawAnimation {
    private final List<String> names = new ArrayList<>();

    private RawAnimation() {}

    public static RawAnimation begin() {
        return new RawAnimation();
    }

    public RawAnimation thenLoop(String name) {
        names.add(name);
        return this;
    }

    public RawAnimation thenPlay(String name) {
        names.add(name);
        return this;
    }

    public RawAnimation thenPlayAndHold(String name) {
        names.add(name);
        return this;
    }

    public List<String> names() {
        return names;
    }
}

// Stand-in for GeckoLib's RawAnimation: plain, written from this mod's calls.
package software.bernie.geckolib.animation;

import java.util.ArrayList;
import java.util.List;

public final class RawAnimation {
    public enum Loop { PLAY_ONCE, HOLD_ON_LAST_FRAME, LOOP }

    public record Stage(String name, Loop loop) {}

    private final List<Stage> stages = new ArrayList<>();

    private RawAnimation() {}

    public static RawAnimation begin() {
        return new RawAnimation();
    }

    public RawAnimation thenLoop(String name) {
        stages.add(new Stage(name, Loop.LOOP));
        return this;
    }

    public RawAnimation thenPlay(String name) {
        stages.add(new Stage(name, Loop.PLAY_ONCE));
        return this;
    }

    public RawAnimation thenPlayAndHold(String name) {
        stages.add(new Stage(name, Loop.HOLD_ON_LAST_FRAME));
        return this;
    }

    public List<Stage> getAnimationStages() {
        return stages;
    }
}

// Stand-in for GeckoLib's AnimationProcessor: plain, written from this mod's calls.
package software.bernie.geckolib.model;

import software.bernie.geckolib.cache.object.GeoBone;

import java.util.HashMap;
import java.util.Map;

/** The bones of a baked model by name; empty until someone adds one (no model files are read). */
public class AnimationProcessor {
    private final Map<String, GeoBone> bones = new HashMap<>();

    public GeoBone getBone(String name) {
        return bones.get(name);
    }

    public void addBone(GeoBone bone) {
        bones.put(bone.getName(), bone);
    }
}

// Stand-in for GeckoLib's AnimationProcessor: plain, written from this mod's calls.
package software.bernie.geckolib.model;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.client.Minecraft;
import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.cache.object.GeoBone;

/** The bones of the model last baked, by name. */
public class AnimationProcessor {
    /** The bone names of each geo file, read once, as GeckoLib caches its baked models. */
    private static final Map<ResourceLocation, List<String>> BAKED = new ConcurrentHashMap<>();
    private final Map<String, GeoBone> bones = new HashMap<>();

    public GeoBone getBone(String name) {
        return bones.get(name);
    }

    /**
     * Bakes the geo file at {@code model} from the client resources: its bones, by name, become the
     * ones looked up. Made afresh each frame, they start the frame at rest, as GeckoLib resets them.
     */
    public void setActiveModel(ResourceLocation model) {
        bones.clear();
        for (String name : BAKED.computeIfAbsent(model, AnimationProcessor::boneNames)) bones.put(name, new GeoBone(name));
    }

    private static List<String> boneNames(ResourceLocation model) {
        var file = Minecraft.getInstance().getResourceManager().getResource(model)
                .orElseThrow(() -> new IllegalStateException("Missing geo model " + model));
        List<String> names = new ArrayList<>();
        try (Reader in = file.openAsReader()) {
            for (JsonElement bone : JsonParser.parseReader(in).getAsJsonObject().getAsJsonArray("minecraft:geometry")
                    .get(0).getAsJsonObject().getAsJsonArray("bones")) {
                names.add(bone.getAsJsonObject().get("name").getAsString());
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return names;
    }
}

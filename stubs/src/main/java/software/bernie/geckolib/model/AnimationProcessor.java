// Stand-in for GeckoLib's AnimationProcessor: plain, written from this mod's calls.
package software.bernie.geckolib.model;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.cache.object.GeoBone;

/** The bones of the model last baked, by name. */
public class AnimationProcessor {
    private final Map<String, GeoBone> bones = new HashMap<>();

    public GeoBone getBone(String name) {
        return bones.get(name);
    }

    /**
     * Bakes the geo file at {@code model} from the client resources: its bones, by name, become the
     * ones looked up. Read afresh each frame, they start the frame at rest, as GeckoLib resets them.
     */
    public void setActiveModel(ResourceLocation model) {
        var file = Minecraft.getInstance().getResourceManager().getResource(model)
                .orElseThrow(() -> new IllegalStateException("Missing geo model " + model));
        bones.clear();
        try (Reader in = file.openAsReader()) {
            for (JsonElement bone : JsonParser.parseReader(in).getAsJsonObject().getAsJsonArray("minecraft:geometry")
                    .get(0).getAsJsonObject().getAsJsonArray("bones")) {
                String name = bone.getAsJsonObject().get("name").getAsString();
                bones.put(name, new GeoBone(name));
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}

// Stand-in for Minecraft's Language: plain, written from this mod's calls.
package net.minecraft.locale;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.Reader;
import java.util.HashMap;
import java.util.Map;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ClasspathResourceManager;
import net.minecraft.server.packs.resources.Resource;

/** en_us text, read from every assets/<ns>/lang/en_us.json on the classpath on first use. */
public abstract class Language {
    private static volatile Language instance;

    public static Language getInstance() {
        Language l = instance;
        if (l == null) {
            synchronized (Language.class) {
                if (instance == null) instance = loadDefault();
                l = instance;
            }
        }
        return l;
    }

    public abstract String getOrDefault(String key, String fallback);

    public abstract boolean has(String key);

    public String getOrDefault(String key) { return getOrDefault(key, key); }

    public static Language fromMap(Map<String, String> map) {
        Map<String, String> copy = Map.copyOf(map);
        return new Language() {
            public String getOrDefault(String key, String fallback) { return copy.getOrDefault(key, fallback); }

            public boolean has(String key) { return copy.containsKey(key); }
        };
    }

    /**
     * This reads en_us.json from every namespace on the classpath, and a key that appears more
     * than once keeps the last value read; Minecraft's default language reads only its own bundled
     * en_us file.
     */
    private static Language loadDefault() {
        Map<String, String> map = new HashMap<>();
        ClassLoader loader = Language.class.getClassLoader();
        ClasspathResourceManager assets = new ClasspathResourceManager("assets", loader);
        for (String ns : assets.getNamespaces()) {
            for (Resource r : assets.getResourceStack(ResourceLocation.fromNamespaceAndPath(ns, "lang/en_us.json"))) {
                try (Reader reader = r.openAsReader()) {
                    JsonObject json = JsonParser.parseReader(reader).getAsJsonObject();
                    for (Map.Entry<String, JsonElement> e : json.entrySet()) map.put(e.getKey(), e.getValue().getAsString());
                } catch (Exception e) {
                    org.slf4j.LoggerFactory.getLogger(Language.class).warn("Couldn't read {}", r.sourcePackId(), e);
                }
            }
        }
        return fromMap(map);
    }
}

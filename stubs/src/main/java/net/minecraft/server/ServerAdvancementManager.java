// Stand-in for Minecraft's ServerAdvancementManager: plain, written from this mod's calls.
package net.minecraft.server;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import net.minecraft.advancements.Advancement;
import net.minecraft.advancements.AdvancementHolder;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.packs.resources.SimpleJsonResourceReloadListener;

/** Advancements read from data/<ns>/advancement/**.json (parent and criterion names only). */
public class ServerAdvancementManager {
    private Map<ResourceLocation, AdvancementHolder> advancements = new LinkedHashMap<>();

    public void reload(ResourceManager manager) {
        Map<ResourceLocation, JsonElement> files = new HashMap<>();
        SimpleJsonResourceReloadListener.scanDirectory(manager, "advancement", new Gson(), files);
        Map<ResourceLocation, AdvancementHolder> map = new LinkedHashMap<>();
        files.forEach((id, json) -> {
            JsonObject o = json.getAsJsonObject();
            // Only the parent and the criterion names are read here; the game decodes the whole
            // advancement, including display, rewards and requirements.
            Optional<ResourceLocation> parent = o.has("parent") ? Optional.of(ResourceLocation.parse(o.get("parent").getAsString())) : Optional.empty();
            List<String> criteria = o.has("criteria") ? new ArrayList<>(o.getAsJsonObject("criteria").keySet()) : List.of();
            map.put(id, new AdvancementHolder(id, new Advancement(parent, List.copyOf(criteria))));
        });
        advancements = map;
    }

    /** Adds one advancement (tests and the loader may use it). */
    public AdvancementHolder add(ResourceLocation id, Advancement advancement) {
        AdvancementHolder holder = new AdvancementHolder(id, advancement);
        advancements.put(id, holder);
        return holder;
    }

    public AdvancementHolder get(ResourceLocation id) { return advancements.get(id); }

}

package dev.zendera.quintessence.magic.merchant;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.mojang.serialization.JsonOps;

import dev.zendera.quintessence.core.Quintessence;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.packs.resources.SimpleJsonResourceReloadListener;
import net.minecraft.util.profiling.ProfilerFiller;

/**
 * The reloadable merchant pool: every trade listed under {@code "trades"} in
 * the {@code data/<ns>/merchant/} json files. Broken trades are logged and skipped.
 */
public final class MerchantPool extends SimpleJsonResourceReloadListener {
    /**
     * Both writers replace the whole list with an immutable copy in one write. volatile makes a
     * new pool visible to readers on other threads, so they see the old pool or the new one, never
     * a mix.
     */
    private static volatile List<MerchantTrade> trades = List.of();

    public MerchantPool() {
        super(new Gson(), "merchant");
    }

    /** The pool stockings are rolled from. */
    public static List<MerchantTrade> trades() {
        return trades;
    }

    /** Replaces the pool directly, without a reload. */
    public static void set(List<MerchantTrade> list) {
        // Copied, so later changes to the caller's list do not reach the pool.
        trades = List.copyOf(list);
    }

    @Override
    protected void apply(Map<ResourceLocation, JsonElement> files,
                         ResourceManager manager, ProfilerFiller profiler) {
        List<MerchantTrade> found = new ArrayList<>();
        for (var file : files.entrySet()) {
            // A file that is not an object or has no "trades" array is skipped whole, and the
            // other files still load.
            if (!file.getValue().isJsonObject()
                    || !file.getValue().getAsJsonObject().has("trades")
                    || !file.getValue().getAsJsonObject().get("trades").isJsonArray()) {
                Quintessence.LOG.warn("Quintessence: merchant file {} has no \"trades\" list",
                        file.getKey());
                continue;
            }
            // n is the 1-based position in the file's array, counting broken entries too, so the
            // log points at the right entry.
            int n = 0;
            for (JsonElement line : file.getValue().getAsJsonObject()
                    .getAsJsonArray("trades")) {
                n++;
                var parsed = MerchantTrade.CODEC
                        .parse(JsonOps.INSTANCE, line);
                if (parsed.result().isPresent()) {
                    found.add(parsed.result().get());
                } else {
                    Quintessence.LOG.warn("Quintessence: merchant file {} trade {} is broken: {}",
                            file.getKey(), n, parsed.error().map(e -> e.message()).orElse("?"));
                }
            }
        }
        // The pool is swapped only after every file is read. A reload with no valid trades leaves
        // an empty pool.
        trades = List.copyOf(found);
        Quintessence.LOG.info("Quintessence: {} merchant trades", found.size());
    }
}

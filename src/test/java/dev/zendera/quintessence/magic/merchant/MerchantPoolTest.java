/*
 * Feeds the datapack merchant pool hand-built JSON through its reload entry point and reads the
 * resulting trade list. The current trades are saved first and put back in finally, since the
 * pool's content is static and shared. One good trade must survive among a trade missing fields, a
 * file without a trades key, a top-level array, and a file whose trades value is an object.
 */
package dev.zendera.quintessence.magic.merchant;

import static org.junit.jupiter.api.Assertions.*;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import dev.zendera.quintessence.core.Quintessence;

import java.util.LinkedHashMap;
import net.minecraft.resources.ResourceLocation;
import org.junit.jupiter.api.Test;

/** The datapack merchant pool keeps the good trades, skips broken entries and files without a trade list. */
class MerchantPoolTest {
    @Test
    void reloadKeepsOnlyTheValidTrades() {
        var saved = MerchantPool.trades();
        try {
            var files = new LinkedHashMap<ResourceLocation, JsonElement>();
            // The second entry lacks kills and a reward, so only the first trade should be kept.
            files.put(Quintessence.id("good"), JsonParser.parseString("{\"trades\":["
                    + "{\"mob\":\"minecraft:zombie\",\"kills\":20,\"tier\":1,\"reward\":{\"type\":\"scroll\",\"tier\":1}},"
                    + "{\"mob\":\"minecraft:zombie\",\"tier\":1}]}"));
            files.put(Quintessence.id("nolist"), JsonParser.parseString("{\"offers\":[]}"));
            files.put(Quintessence.id("array"), JsonParser.parseString("[]"));
            // The resource manager and profiler arguments are passed as null; the pool is built
            // only from the map.
            new MerchantPool().apply(files, null, null);
            assertEquals(1, MerchantPool.trades().size());
            assertEquals(20, MerchantPool.trades().get(0).kills());
            // Reloading with no files empties the pool, so a reload replaces earlier trades rather
            // than adding to them.
            new MerchantPool().apply(new LinkedHashMap<>(), null, null);
            assertTrue(MerchantPool.trades().isEmpty());
        } finally {
            // Puts back the trades saved before the test, even if an assertion failed.
            MerchantPool.set(saved);
        }
    }

    @Test
    void aFileWhoseTradesAreNoListIsSkippedAndTheOthersStillLoad() {
        var saved = MerchantPool.trades();
        try {
            var files = new LinkedHashMap<ResourceLocation, JsonElement>();
            // LinkedHashMap keeps insertion order, so the file whose trades is an object is read
            // before the good one and must not stop it from loading.
            files.put(Quintessence.id("object"), JsonParser.parseString("{\"trades\":{}}"));
            files.put(Quintessence.id("good"), JsonParser.parseString("{\"trades\":["
                    + "{\"mob\":\"minecraft:zombie\",\"kills\":20,\"tier\":1,\"reward\":{\"type\":\"scroll\",\"tier\":1}}]}"));
            new MerchantPool().apply(files, null, null);
            assertEquals(1, MerchantPool.trades().size());
        } finally {
            MerchantPool.set(saved);
        }
    }
}

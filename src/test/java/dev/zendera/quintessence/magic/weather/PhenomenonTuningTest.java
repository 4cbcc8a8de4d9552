/*
 * Drives PhenomenonDefs.apply directly with hand-built JSON and checks the table it leaves. The
 * static current field is saved by reflection and put back in finally, so the tuning set here does
 * not carry into other tests. An empty apply gives the defaults. After that, a valid fog file sets
 * its duration range to 111 to 222, an aurora file with zero fade ticks leaves aurora at its
 * default, and an unknown id adds no entry.
 */
package dev.zendera.quintessence.magic.weather;

import static org.junit.jupiter.api.Assertions.*;

import com.google.gson.JsonParser;
import dev.zendera.quintessence.core.Quintessence;

import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.resources.ResourceLocation;
import org.junit.jupiter.api.Test;

/** Phenomenon tuning files: a good file retunes its phenomenon, unknown and broken files fall back to the defaults. */
class PhenomenonTuningTest {
    @Test
    void reloadAppliesGoodFilesAndKeepsDefaultsForBadOnes() throws Exception {
        var field = PhenomenonDefs.class.getDeclaredField("current");
        field.setAccessible(true);
        Object saved = field.get(null);
        try {
            new PhenomenonDefs().apply(Map.of(), null, null);
            PhenomenonDef fogDefault = PhenomenonDefs.get(Phenomenon.FOG);
            PhenomenonDef auroraDefault = PhenomenonDefs.get(Phenomenon.AURORA);
            var files = new LinkedHashMap<ResourceLocation, com.google.gson.JsonElement>();
            files.put(Quintessence.id("fog"), JsonParser.parseString("{\"duration_ticks\":[111,222]}"));
            files.put(Quintessence.id("aurora"), JsonParser.parseString("{\"fade_ticks\":0}"));
            files.put(Quintessence.id("no_such_sky"), JsonParser.parseString("{}"));
            new PhenomenonDefs().apply(files, null, null);
            assertEquals(111, PhenomenonDefs.get(Phenomenon.FOG).minDuration());
            assertEquals(222, PhenomenonDefs.get(Phenomenon.FOG).maxDuration());
            // Guards against a default that already equals 111, which would let the fog checks
            // above pass without the file.
            assertNotEquals(fogDefault.minDuration(), 111);
            assertEquals(auroraDefault, PhenomenonDefs.get(Phenomenon.AURORA));
            assertEquals(Phenomenon.values().length, PhenomenonDefs.all().size());
        } finally {
            field.set(null, saved);
        }
    }
}

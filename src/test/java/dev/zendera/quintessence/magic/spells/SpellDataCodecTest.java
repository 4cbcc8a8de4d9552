/*
 * Round-trips every shipped spell and element JSON through its codec: parse, encode, parse again
 * and compare, then compare against the value the running server loaded into its datapack registry
 * under the same id. roundTrip is generic over the value type, so one body serves both registries.
 * Each parse ends in getOrThrow, so a decode error fails the test with an exception rather than a
 * failed assertion.
 */
package dev.zendera.quintessence.magic.spells;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.mojang.serialization.Codec;
import com.mojang.serialization.JsonOps;

import dev.zendera.quintessence.Host;
import dev.zendera.quintessence.core.Quintessence;
import dev.zendera.quintessence.magic.elements.Element;
import dev.zendera.quintessence.registry.QDatapackRegistries;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import org.junit.jupiter.api.Test;

/** The datapack's spells and elements decode through the mod's codecs and write back to the same value. */
class SpellDataCodecTest {

    private static <T> void roundTrip(String dir, Codec<T> codec, ResourceKey<Registry<T>> registry) throws IOException {
        File[] files = new File("src/main/resources/data/quintessence/quintessence/" + dir).listFiles();
        // Requiring at least ten files catches a nearly empty or wrong directory before the loop
        // silently checks nothing.
        assertTrue(files.length >= 10, dir);
        Registry<T> loaded = Host.server().registryAccess().registryOrThrow(registry);
        for (File f : files) {
            JsonElement json;
            try (Reader r = new FileReader(f)) {
                json = JsonParser.parseReader(r);
            }
            T value = codec.parse(JsonOps.INSTANCE, json).getOrThrow();
            JsonElement written = codec.encodeStart(JsonOps.INSTANCE, value).getOrThrow();
            // Decoded values are compared rather than JSON, so the encoder may reorder fields or
            // leave out defaults and still pass.
            assertEquals(value, codec.parse(JsonOps.INSTANCE, written).getOrThrow(), f.getName());
            // The id is the file name without .json; for example, bolt.json gives bolt, which is
            // then passed to Quintessence.id.
            String id = f.getName().substring(0, f.getName().length() - ".json".length());
            assertEquals(loaded.get(Quintessence.id(id)), value, "the server's datapack entry of " + id);
        }
        // A file missing a required field is an error, not a default.
        assertTrue(codec.parse(JsonOps.INSTANCE, JsonParser.parseString("{\"form\": 5}")).error().isPresent(), dir);
    }

    @Test
    void shippedSpellsAndElementsSurviveTheirCodecs() throws IOException {
        roundTrip("spell", SpellDef.CODEC, QDatapackRegistries.SPELL);
        roundTrip("element", Element.CODEC, QDatapackRegistries.ELEMENT);
    }
}

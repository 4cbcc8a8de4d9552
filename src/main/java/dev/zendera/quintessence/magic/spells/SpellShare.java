/*
 * Turns a spell drawing into a short text code and back. encode serializes the matrix through its
 * codec to JSON, raw-deflates the UTF-8 bytes, base64url-encodes them and appends a CRC32 of the
 * compressed bytes. decode reverses each step and returns an empty Optional at the first failure.
 * missing compares a matrix against a player's Knowledge and reports what they do not know.
 * deflate and inflate both use raw streams without a zlib header, so the two must agree.
 */
package dev.zendera.quintessence.magic.spells;

import com.google.gson.JsonParser;
import com.mojang.serialization.JsonOps;

import dev.zendera.quintessence.magic.Knowledge;
import dev.zendera.quintessence.magic.pentagram.SpellMatrix;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Optional;
import java.util.zip.CRC32;
import java.util.zip.DataFormatException;
import java.util.zip.Deflater;
import java.util.zip.Inflater;

import net.minecraft.resources.ResourceLocation;

/** Portable spell codes: {@code QS1-<urlsafe-base64 deflated JSON>-<crc32 hex>}. Strict on decode —
 * the code can come from anyone, so oversized or malformed input is dropped, never half-read. */
public final class SpellShare {
    public static final String PREFIX = "QS1-";
    /**
     * Checked after whitespace is removed, so a longer paste padded with spaces can still pass.
     */
    public static final int MAX_LENGTH = 4096;
    /**
     * Cap in bytes on the inflated JSON (16 KiB); inflate aborts past it, so a short code cannot
     * expand into a large allocation.
     */
    private static final int MAX_JSON = 16 * 1024;

    private SpellShare() {}

    public static String encode(SpellMatrix matrix) {
        // getOrThrow throws if the codec cannot encode this matrix; encode has no empty result.
        var json = SpellMatrix.CODEC.encodeStart(JsonOps.INSTANCE, matrix).getOrThrow().toString();
        byte[] packed = deflate(json.getBytes(StandardCharsets.UTF_8));
        var crc = new CRC32();
        crc.update(packed);
        // %08x pads the checksum to eight lowercase hex digits, e.g. 0x1a2b becomes 00001a2b;
        // decode compares case-insensitively.
        return PREFIX + Base64.getUrlEncoder().withoutPadding().encodeToString(packed)
                + "-" + String.format("%08x", crc.getValue());
    }

    public static Optional<SpellMatrix> decode(String raw) {
        if (raw == null) return Optional.empty();
        // All whitespace is dropped, so a code broken over lines decodes the same.
        String code = raw.strip().replaceAll("\\s+", "");
        if (code.length() > MAX_LENGTH || !code.startsWith(PREFIX)) return Optional.empty();
        int dash = code.lastIndexOf('-');
        // The last dash must lie after the prefix's own dash; "QS1-abc" has its last dash at index
        // 3 and is rejected.
        if (dash <= PREFIX.length() - 1 || dash == PREFIX.length() - 1) return Optional.empty();
        try {
            // An illegal base64 character throws IllegalArgumentException, which the catch turns
            // into an empty result.
            byte[] packed = Base64.getUrlDecoder().decode(code.substring(PREFIX.length(), dash));
            var crc = new CRC32();
            crc.update(packed);
            // The checksum covers the compressed bytes, so a corrupted code is refused before any
            // inflating.
            if (!String.format("%08x", crc.getValue()).equalsIgnoreCase(code.substring(dash + 1))) {
                return Optional.empty();
            }
            String json = new String(inflate(packed), StandardCharsets.UTF_8);
            // result() is empty when the codec rejects the JSON; malformed JSON throws and is
            // caught below.
            return SpellMatrix.CODEC.parse(JsonOps.INSTANCE, JsonParser.parseString(json)).result();
        } catch (DataFormatException | RuntimeException e) {
            return Optional.empty();
        }
    }

    /** What a recipient lacks to cast this — {@code none()} means it can be drawn on sight. */
    public record Missing(List<ResourceLocation> elements, List<ResourceLocation> runes,
            Optional<SpellFocus> focus, boolean spell) {
        public boolean none() {
            return elements.isEmpty() && runes.isEmpty() && focus.isEmpty() && !spell;
        }
    }

    /**
     * Each list holds an unknown id once, in first-seen order, and blank vertices are skipped.
     * focus is kept only when unknown, and spell is true when the spell itself is unknown.
     */
    public static Missing missing(Knowledge knowledge, SpellMatrix matrix) {
        var elements = new ArrayList<ResourceLocation>();
        var runes = new ArrayList<ResourceLocation>();
        for (var v : matrix.vertices()) {
            v.ifPresent(e -> {
                if (!knowledge.knowsElement(e) && !elements.contains(e)) elements.add(e);
            });
        }
        for (var rune : matrix.runeIds()) {
            if (!knowledge.knowsRune(rune) && !runes.contains(rune)) runes.add(rune);
        }
        Optional<SpellFocus> focus = matrix.focus().filter(f -> !knowledge.knowsFocus(f));
        return new Missing(elements, runes, focus, !knowledge.knowsSpell(matrix.spell()));
    }

    private static byte[] deflate(byte[] in) {
        var deflater = new Deflater(Deflater.BEST_COMPRESSION, true);
        deflater.setInput(in);
        deflater.finish();
        var out = new ByteArrayOutputStream();
        byte[] buf = new byte[512];
        while (!deflater.finished()) out.write(buf, 0, deflater.deflate(buf));
        deflater.end();
        return out.toByteArray();
    }

    private static byte[] inflate(byte[] in) throws DataFormatException {
        var inflater = new Inflater(true);
        inflater.setInput(in);
        var out = new ByteArrayOutputStream();
        byte[] buf = new byte[512];
        try {
            while (!inflater.finished()) {
                int n = inflater.inflate(buf);
                // Ends a cut-short stream: no output while more input or a dictionary is needed
                // means nothing more can come from these bytes.
                if (n == 0 && (inflater.needsInput() || inflater.needsDictionary())) break;
                out.write(buf, 0, n);
                if (out.size() > MAX_JSON) throw new DataFormatException("too big");
            }
        } finally {
            // Frees the inflater's native memory even when the size cap throws.
            inflater.end();
        }
        return out.toByteArray();
    }
}

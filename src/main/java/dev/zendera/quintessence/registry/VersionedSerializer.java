package dev.zendera.quintessence.registry;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.Dynamic;
import com.mojang.serialization.DynamicOps;

import dev.zendera.quintessence.core.DataIssues;
import dev.zendera.quintessence.core.Quintessence;

import java.util.Map;
import java.util.function.Supplier;
import java.util.function.UnaryOperator;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtOps;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.RegistryOps;
import net.neoforged.neoforge.attachment.IAttachmentHolder;
import net.neoforged.neoforge.attachment.IAttachmentSerializer;

/**
 * Saved attachment data with its own schema version.
 *
 * <ul>
 *   <li>Data that fails to parse is logged, recorded with {@code DataIssues}, and replaced by {@code fallback}.</li>
 *   <li>Older data is upgraded step by step through the {@link #migrations} map before parsing.</li>
 * </ul>
 *
 * <p>{@link #encode}/{@link #decode} take the {@link DynamicOps} explicitly; {@link #read}/{@link #write} just supply
 * {@code NbtOps} plus the live serialization context for {@code Holder}-valued codecs.</p>
 */
public final class VersionedSerializer<T> implements IAttachmentSerializer<Tag, T> {
    private final String name;
    private final Codec<T> codec;
    private final int version;
    /**
     * Keyed by the version a step upgrades from, so the step at key v turns version v data into
     * v+1. Missing keys are allowed and are skipped.
     */
    private final Map<Integer, UnaryOperator<Dynamic<Tag>>> migrations;
    private final Supplier<T> fallback;

    public VersionedSerializer(String name, Codec<T> codec, int version, Map<Integer, UnaryOperator<Dynamic<Tag>>> migrations, Supplier<T> fallback) {
        this.name = name;
        this.codec = codec;
        this.version = version;
        // Copied so later edits to the caller's map have no effect. Map.copyOf throws on null keys
        // or values.
        this.migrations = Map.copyOf(migrations);
        this.fallback = fallback;
    }

    @Override
    public T read(IAttachmentHolder holder, Tag tag, HolderLookup.Provider provider) {
        // Registry-aware ops let Holder-valued codecs resolve against the live registries.
        RegistryOps<Tag> ops = provider.createSerializationContext(NbtOps.INSTANCE);
        return decode(ops, tag);
    }

    @Override
    public Tag write(T attachment, HolderLookup.Provider provider) {
        RegistryOps<Tag> ops = provider.createSerializationContext(NbtOps.INSTANCE);
        return encode(ops, attachment);
    }

    /** Encodes {@code value} over the given ops into a versioned NBT payload. */
    public Tag encode(DynamicOps<Tag> ops, T value) {
        CompoundTag out = new CompoundTag();
        out.putInt("v", version);
        // Encoding failures throw, prefixed with the serializer name. Only decoding recovers with
        // the fallback.
        out.put("d", codec.encodeStart(ops, value).getOrThrow(msg -> new IllegalStateException(name + ": " + msg)));
        return out;
    }

    /** Decodes a versioned payload (over any ops), running migrations before parsing. Recovers via the fallback when parsing fails. */
    public T decode(DynamicOps<Tag> ops, Tag tag) {
        int from = 0;
        Tag data = tag;
        // Version-less saves decode as version 0.
        if (tag instanceof CompoundTag c && c.contains("v", Tag.TAG_INT) && c.contains("d")) {
            from = c.getInt("v");
            data = c.get("d");
        }
        if (from > version)
            Quintessence.LOG.warn("Quintessence: {} was saved by a newer version of the mod (data version {} > {}); reading what is known", name, from, version);

        Dynamic<Tag> dyn = new Dynamic<>(ops, data);
        // For example, with version 3 and data saved at 1, the steps at keys 1 and 2 run. Data
        // from a newer version skips the loop and is parsed as is.
        for (int v = from; v < version; v++) {
            UnaryOperator<Dynamic<Tag>> step = migrations.get(v);
            if (step != null)
                dyn = step.apply(dyn);
        }
        // A parse error is logged and recorded, and the default value is used instead.
        DataResult<T> result = codec.parse(dyn);
        // A partial result is returned without logging or recording its error. The fallback is
        // used only when parsing yields no value at all, and it supplies a fresh value on each
        // failure.
        return result.resultOrPartial().orElseGet(() -> {
            String error = result.error().map(DataResult.Error::message).orElse("unknown error");
            Quintessence.LOG.error("Quintessence: could not read saved {} ({}); using the default", name, error);
            DataIssues.record(name, error);
            return fallback.get();
        });
    }
}

// Stand-in for DataFixerUpper's RecordBuilder: plain, written from this mod's calls.
package com.mojang.serialization;

import java.util.LinkedHashMap;
import java.util.Map;

/** Collects the fields of a map value, and any errors met while encoding them. */
public class RecordBuilder<T> {
    private final DynamicOps<T> ops;
    private final Map<T, T> entries = new LinkedHashMap<>();
    private DataResult<?> errors = DataResult.success(Boolean.TRUE);

    public RecordBuilder(DynamicOps<T> ops) {
        this.ops = ops;
    }

    public DynamicOps<T> ops() {
        return ops;
    }

    public RecordBuilder<T> add(T key, T value) {
        entries.put(key, value);
        return this;
    }

    public RecordBuilder<T> add(String key, T value) {
        return add(ops.createString(key), value);
    }

    public RecordBuilder<T> add(String key, DataResult<T> value) {
        return add(ops.createString(key), value);
    }

    public RecordBuilder<T> add(T key, DataResult<T> value) {
        value.resultOrPartial().ifPresent(v -> entries.put(key, v));
        return withErrorsFrom(value);
    }

    public RecordBuilder<T> withErrorsFrom(DataResult<?> result) {
        errors = errors.apply2((a, b) -> a, result);
        return this;
    }

    /**
     * The collected entries and errors stay in place after build, so building again repeats them,
     * whereas DataFixerUpper's builders start over after each build.
     */
    public DataResult<T> build(T prefix) {
        DataResult<T> built = prefix == null || prefix.equals(ops.empty())
                ? DataResult.success(ops.createMap(entries))
                : ops.mergeToMap(prefix, entries);
        return errors.apply2((a, b) -> b, built);
    }
}

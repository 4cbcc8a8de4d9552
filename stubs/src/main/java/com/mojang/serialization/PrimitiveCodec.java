// Stand-in for DataFixerUpper's PrimitiveCodec: plain, written from this mod's calls.
package com.mojang.serialization;

import com.mojang.datafixers.util.Pair;

/** A codec for a single value that is neither a list nor a map. */
public interface PrimitiveCodec<A> extends Codec<A> {
    <T> DataResult<A> read(DynamicOps<T> ops, T input);

    <T> T write(DynamicOps<T> ops, A value);

    @Override
    default <T> DataResult<Pair<A, T>> decode(DynamicOps<T> ops, T input) {
        return read(ops, input).map(a -> Pair.of(a, ops.empty()));
    }

    @Override
    default <T> DataResult<T> encode(A input, DynamicOps<T> ops, T prefix) {
        T value = write(ops, input);
        return prefix == null || prefix.equals(ops.empty()) ? DataResult.success(value)
                : DataResult.error(() -> "Cannot merge " + value + " into " + prefix, prefix);
    }
}

// Stand-in for DataFixerUpper's Dynamic: plain, written from this mod's calls.
package com.mojang.serialization;

import java.util.Objects;

/** A value together with the ops that can read and build it. */
public class Dynamic<T> {
    private final DynamicOps<T> ops;
    private final T value;

    public Dynamic(DynamicOps<T> ops, T value) {
        this.ops = ops;
        this.value = value == null ? ops.empty() : value;
    }

    public DynamicOps<T> getOps() {
        return ops;
    }

    public T getValue() {
        return value;
    }

    public Dynamic<T> emptyMap() {
        return new Dynamic<>(ops, ops.emptyMap());
    }

    public Dynamic<T> set(String key, Dynamic<?> value) {
        return new Dynamic<>(ops, ops.set(this.value, key, value.convert(ops).getValue()));
    }

    public <U> Dynamic<U> convert(DynamicOps<U> out) {
        @SuppressWarnings("unchecked")
        Dynamic<U> same = (Dynamic<U>) this;
        return Objects.equals(ops, out) ? same : new Dynamic<>(out, ops.convertTo(out, value));
    }

    public Dynamic<T> createInt(int v) {
        return new Dynamic<>(ops, ops.createInt(v));
    }

    @Override
    public String toString() {
        return ops + " " + value;
    }
}


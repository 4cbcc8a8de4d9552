// Stand-in for Minecraft's StringRepresentable: plain, written from this mod's calls.
package net.minecraft.util;

import com.mojang.datafixers.util.Pair;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;
import java.util.Arrays;
import java.util.Map;
import java.util.function.Supplier;
import java.util.stream.Collectors;

public interface StringRepresentable {
    String getSerializedName();

    static <E extends Enum<E> & StringRepresentable> EnumCodec<E> fromEnum(Supplier<E[]> values) {
        return new EnumCodec<>(values.get());
    }

    class EnumCodec<E extends Enum<E> & StringRepresentable> implements Codec<E> {
        private final Map<String, E> byName;
        private final Codec<E> codec;

        public EnumCodec(E[] values) {
            this.byName = Arrays.stream(values).collect(Collectors.toMap(StringRepresentable::getSerializedName, v -> v, (a, b) -> a));
            // Only names are read and written here; Minecraft's enum codec also accepts the
            // ordinal when the ops are compressed.
            this.codec = Codec.STRING.comapFlatMap(
                    s -> {
                        E e = byName.get(s);
                        return e != null ? DataResult.success(e) : DataResult.error(() -> "Unknown element name: " + s);
                    },
                    StringRepresentable::getSerializedName);
        }

        public E byName(String name) { return name == null ? null : byName.get(name); }

        public E byName(String name, E fallback) {
            E e = byName(name);
            return e != null ? e : fallback;
        }

        public E byName(String name, Supplier<? extends E> fallback) {
            E e = byName(name);
            return e != null ? e : fallback.get();
        }

        @Override
        public <T> DataResult<Pair<E, T>> decode(DynamicOps<T> ops, T input) { return codec.decode(ops, input); }

        @Override
        public <T> DataResult<T> encode(E input, DynamicOps<T> ops, T prefix) { return codec.encode(input, ops, prefix); }
    }
}

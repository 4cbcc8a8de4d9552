// Stand-in for Minecraft's ByteBufCodecs: plain, written from this mod's calls.
package net.minecraft.network.codec;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DynamicOps;

import io.netty.buffer.ByteBuf;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.Function;
import java.util.function.IntFunction;
import java.util.function.ToIntFunction;

import net.minecraft.nbt.NbtAccounter;
import net.minecraft.nbt.NbtOps;
import net.minecraft.nbt.Tag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.Utf8String;
import net.minecraft.network.VarInt;
import net.minecraft.network.VarLong;

/** Stream codecs for plain values and the usual containers. */
public interface ByteBufCodecs {
    int MAX_INITIAL_COLLECTION_SIZE = 65536;

    StreamCodec<ByteBuf, Boolean> BOOL = StreamCodec.of(ByteBuf::writeBoolean, ByteBuf::readBoolean);
    StreamCodec<ByteBuf, Byte> BYTE = StreamCodec.of((buf, v) -> buf.writeByte(v), ByteBuf::readByte);
    StreamCodec<ByteBuf, Short> SHORT = StreamCodec.of((buf, v) -> buf.writeShort(v), ByteBuf::readShort);
    StreamCodec<ByteBuf, Integer> INT = StreamCodec.of(ByteBuf::writeInt, ByteBuf::readInt);
    StreamCodec<ByteBuf, Integer> VAR_INT = StreamCodec.of(VarInt::write, VarInt::read);
    StreamCodec<ByteBuf, Long> VAR_LONG = StreamCodec.of(VarLong::write, VarLong::read);
    StreamCodec<ByteBuf, Float> FLOAT = StreamCodec.of(ByteBuf::writeFloat, ByteBuf::readFloat);
    StreamCodec<ByteBuf, Double> DOUBLE = StreamCodec.of(ByteBuf::writeDouble, ByteBuf::readDouble);
    StreamCodec<ByteBuf, String> STRING_UTF8 = stringUtf8(FriendlyByteBuf.MAX_STRING_LENGTH);
    /**
     * Minecraft's TAG codec caps how much NBT it will read, but this stub reads with an unlimited
     * heap, and fromCodec inherits that.
     */
    StreamCodec<ByteBuf, Tag> TAG = StreamCodec.of(FriendlyByteBuf::writeNbt, buf -> FriendlyByteBuf.readNbt(buf, NbtAccounter.unlimitedHeap()));

    static StreamCodec<ByteBuf, String> stringUtf8(int maxLength) {
        return StreamCodec.of((buf, s) -> Utf8String.write(buf, s, maxLength), buf -> Utf8String.read(buf, maxLength));
    }

    /** The value goes as NBT made by the codec. */
    static <T> StreamCodec<ByteBuf, T> fromCodec(Codec<T> codec) {
        return viaNbt(codec, buf -> NbtOps.INSTANCE);
    }

    /** As fromCodec, with registry-aware ops taken from the buffer. */
    static <T> StreamCodec<RegistryFriendlyByteBuf, T> fromCodecWithRegistries(Codec<T> codec) {
        return viaNbt(codec, ByteBufCodecs::ops);
    }

    private static <B extends ByteBuf, T> StreamCodec<B, T> viaNbt(Codec<T> codec, Function<B, DynamicOps<Tag>> ops) {
        return StreamCodec.of(
                (buf, v) -> TAG.encode(buf, codec.encodeStart(ops.apply(buf), v).getOrThrow(e -> new IllegalStateException("Failed to encode: " + e + " " + v))),
                buf -> {
                    Tag tag = TAG.decode(buf);
                    return codec.parse(ops.apply(buf), tag).getOrThrow(e -> new IllegalStateException("Failed to decode: " + e + " " + tag));
                });
    }

    private static DynamicOps<Tag> ops(RegistryFriendlyByteBuf buf) {
        // Minecraft always builds registry ops from the buffer's registry access; falling back to
        // plain NbtOps when that is null is this stub's own.
        return buf.registryAccess() == null ? NbtOps.INSTANCE : buf.registryAccess().createSerializationContext(NbtOps.INSTANCE);
    }

    static <B extends ByteBuf, V> StreamCodec<B, Optional<V>> optional(StreamCodec<B, V> codec) {
        return StreamCodec.of((buf, o) -> {
            buf.writeBoolean(o.isPresent());
            o.ifPresent(v -> codec.encode(buf, v));
        }, buf -> buf.readBoolean() ? Optional.of(codec.decode(buf)) : Optional.empty());
    }

    /** A VarInt count, then each element; more than max elements fails either way. */
    static <B extends ByteBuf, V, C extends Collection<V>> StreamCodec<B, C> collection(IntFunction<C> factory, StreamCodec<? super B, V> codec, int max) {
        return StreamCodec.of((buf, c) -> {
            // Minecraft throws EncoderException here, and DecoderException for a count read above
            // max, where this stub throws IllegalStateException in both cases.
            if (c.size() > max) throw new IllegalStateException(c.size() + " elements exceeded max size of: " + max);
            VarInt.write(buf, c.size());
            for (V v : c) codec.encode(buf, v);
        }, buf -> {
            int n = VarInt.read(buf);
            if (n > max) throw new IllegalStateException(n + " elements exceeded max size of: " + max);
            if (n < 0) throw new IllegalStateException("negative size " + n);
            C c = factory.apply(Math.min(n, MAX_INITIAL_COLLECTION_SIZE));
            for (int i = 0; i < n; i++) c.add(codec.decode(buf));
            return c;
        });
    }

    static <B extends ByteBuf, V, C extends Collection<V>> StreamCodec<B, C> collection(IntFunction<C> factory, StreamCodec<? super B, V> codec) {
        return collection(factory, codec, Integer.MAX_VALUE);
    }

    static <B extends ByteBuf, V> StreamCodec.CodecOperation<B, V, List<V>> list() {
        return codec -> collection(ArrayList::new, codec);
    }

    static <B extends ByteBuf, V> StreamCodec.CodecOperation<B, V, List<V>> list(int max) {
        return codec -> collection(ArrayList::new, codec, max);
    }

    static <B extends ByteBuf, K, V, M extends Map<K, V>> StreamCodec<B, M> map(IntFunction<? extends M> factory, StreamCodec<? super B, K> keyCodec, StreamCodec<? super B, V> valueCodec, int max) {
        return StreamCodec.of((buf, m) -> {
            if (m.size() > max) throw new IllegalStateException(m.size() + " elements exceeded max size of: " + max);
            VarInt.write(buf, m.size());
            m.forEach((k, v) -> {
                keyCodec.encode(buf, k);
                valueCodec.encode(buf, v);
            });
        }, buf -> {
            int n = VarInt.read(buf);
            if (n > max) throw new IllegalStateException(n + " elements exceeded max size of: " + max);
            if (n < 0) throw new IllegalStateException("negative size " + n);
            M m = factory.apply(Math.min(n, MAX_INITIAL_COLLECTION_SIZE));
            for (int i = 0; i < n; i++) {
                K k = keyCodec.decode(buf);
                m.put(k, valueCodec.decode(buf));
            }
            return m;
        });
    }

    static <B extends ByteBuf, K, V, M extends Map<K, V>> StreamCodec<B, M> map(IntFunction<? extends M> factory, StreamCodec<? super B, K> keyCodec, StreamCodec<? super B, V> valueCodec) {
        return map(factory, keyCodec, valueCodec, Integer.MAX_VALUE);
    }

    /** The value as the VarInt id given by idGetter. */
    static <T> StreamCodec<ByteBuf, T> idMapper(IntFunction<T> idLookup, ToIntFunction<T> idGetter) {
        return StreamCodec.of((buf, v) -> VarInt.write(buf, idGetter.applyAsInt(v)), buf -> idLookup.apply(VarInt.read(buf)));
    }
}

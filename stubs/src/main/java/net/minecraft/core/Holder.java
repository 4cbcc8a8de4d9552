// Stand-in for Minecraft's Holder: plain, written from this mod's calls.
package net.minecraft.core;

import com.mojang.datafixers.util.Either;
import java.util.Collection;
import java.util.HashSet;
import java.util.Optional;
import java.util.Set;
import java.util.function.Predicate;
import java.util.stream.Stream;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;

public interface Holder<T> {
    T value();

    default boolean isBound() { return true; }

    default boolean is(ResourceLocation id) {
        return unwrapKey().map(k -> k.location().equals(id)).orElse(false);
    }

    default boolean is(ResourceKey<T> key) {
        return unwrapKey().map(k -> k == key).orElse(false);
    }

    default boolean is(Predicate<ResourceKey<T>> predicate) {
        return unwrapKey().map(predicate::test).orElse(false);
    }

    default boolean is(TagKey<T> tag) { return false; }

    default boolean is(Holder<T> other) {
        return other == this || other.value() == value();
    }

    default Stream<TagKey<T>> tags() { return Stream.empty(); }

    default Either<ResourceKey<T>, T> unwrap() {
        Optional<ResourceKey<T>> key = unwrapKey();
        return key.isPresent() ? Either.left(key.get()) : Either.right(value());
    }

    default Optional<ResourceKey<T>> unwrapKey() { return Optional.empty(); }

    default Kind kind() { return Kind.DIRECT; }

    default ResourceKey<T> getKey() { return unwrapKey().orElse(null); }

    static <T> Holder<T> direct(T value) { return new Direct<>(value); }

    enum Kind { REFERENCE, DIRECT }

    record Direct<T>(T value) implements Holder<T> {
    }

    class Reference<T> implements Holder<T> {
        private ResourceKey<T> key;
        private T value;
        private Set<TagKey<T>> tags = Set.of();

        /**
         * The owner argument is dropped. Minecraft keeps it so a holder can check which registry
         * or lookup it may be serialized in.
         */
        protected Reference(HolderOwner<T> owner, ResourceKey<T> key, T value) {
            this.key = key;
            this.value = value;
        }

        public static <T> Reference<T> createStandAlone(HolderOwner<T> owner, ResourceKey<T> key) {
            return new Reference<>(owner, key, null);
        }

        public ResourceKey<T> key() {
            if (key == null) throw new IllegalStateException("Trying to access unbound key of " + value);
            return key;
        }

        @Override
        public T value() {
            if (value == null) throw new IllegalStateException("Trying to access unbound value " + key);
            return value;
        }

        @Override
        public boolean isBound() { return key != null && value != null; }

        @Override
        public boolean is(TagKey<T> tag) { return tags.contains(tag); }

        @Override
        public boolean is(Holder<T> other) {
            return other.unwrapKey().map(k -> k == key).orElse(other.value() == value);
        }

        @Override
        public Stream<TagKey<T>> tags() { return tags.stream(); }

        @Override
        public Optional<ResourceKey<T>> unwrapKey() { return Optional.ofNullable(key); }

        @Override
        public Kind kind() { return Kind.REFERENCE; }

        public void bindValue(T value) { this.value = value; }

        public void bindTags(Collection<TagKey<T>> tags) { this.tags = Set.copyOf(new HashSet<>(tags)); }

        @Override
        public String toString() { return "Reference{" + key + "=" + value + "}"; }
    }
}

// Stand-in for DataFixerUpper's DataResult: plain, written from this mod's calls.
package com.mojang.serialization;

import java.util.Optional;
import java.util.function.BiFunction;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Supplier;
import java.util.function.UnaryOperator;

/** Either a value, or an error message with maybe a partial value. */
public sealed interface DataResult<R> permits DataResult.Success, DataResult.Error {

    /**
     * Results here carry no Lifecycle, unlike DataFixerUpper's DataResult, where success and error
     * also hold a Lifecycle.
     */
    static <R> DataResult<R> success(R result) {
        return new Success<>(result);
    }

    static <R> DataResult<R> error(Supplier<String> message) {
        return new Error<>(message, Optional.empty());
    }

    static <R> DataResult<R> error(Supplier<String> message, R partial) {
        return new Error<>(message, Optional.ofNullable(partial));
    }

    Optional<R> result();

    Optional<Error<R>> error();

    Optional<R> resultOrPartial();

    <T> DataResult<T> map(Function<? super R, ? extends T> f);

    <T> DataResult<T> flatMap(Function<? super R, ? extends DataResult<T>> f);

    DataResult<R> mapError(UnaryOperator<String> f);

    default boolean isSuccess() {
        return this instanceof Success;
    }

    default boolean isError() {
        return this instanceof Error;
    }

    default Optional<R> resultOrPartial(Consumer<String> onError) {
        error().ifPresent(e -> onError.accept(e.message()));
        return resultOrPartial();
    }

    default <E extends Throwable> R getOrThrow(Function<String, E> exception) throws E {
        if (this instanceof Success<R> s) return s.value();
        throw exception.apply(((Error<R>) this).message());
    }

    default R getOrThrow() {
        return getOrThrow(IllegalStateException::new);
    }

    /** Both values combined; errors are joined, and a partial kept while both sides have a value. */
    default <R2, S> DataResult<S> apply2(BiFunction<R, R2, S> f, DataResult<R2> other) {
        if (this instanceof Success<R> a && other instanceof Success<R2> b) return success(f.apply(a.value(), b.value()));
        Optional<R> a = resultOrPartial();
        Optional<R2> b = other.resultOrPartial();
        String msg = join(error().map(Error::message).orElse(null), other.error().map(Error::message).orElse(null));
        return a.isPresent() && b.isPresent() ? error(() -> msg, f.apply(a.get(), b.get())) : error(() -> msg);
    }

    private static String join(String a, String b) {
        if (a == null) return b;
        if (b == null) return a;
        return a + "; " + b;
    }

    record Success<R>(R value) implements DataResult<R> {
        @Override
        public Optional<R> result() {
            return Optional.of(value);
        }

        @Override
        public Optional<Error<R>> error() {
            return Optional.empty();
        }

        @Override
        public Optional<R> resultOrPartial() {
            return Optional.of(value);
        }

        @Override
        public <T> DataResult<T> map(Function<? super R, ? extends T> f) {
            return new Success<>(f.apply(value));
        }

        @Override
        public <T> DataResult<T> flatMap(Function<? super R, ? extends DataResult<T>> f) {
            return f.apply(value);
        }

        @Override
        public DataResult<R> mapError(UnaryOperator<String> f) {
            return this;
        }

    }

    record Error<R>(Supplier<String> messageSupplier, Optional<R> partialValue) implements DataResult<R> {
        public String message() {
            return messageSupplier.get();
        }

        @Override
        public Optional<R> result() {
            return Optional.empty();
        }

        @Override
        public Optional<Error<R>> error() {
            return Optional.of(this);
        }

        @Override
        public Optional<R> resultOrPartial() {
            return partialValue;
        }

        @Override
        public <T> DataResult<T> map(Function<? super R, ? extends T> f) {
            return new Error<>(messageSupplier, partialValue.map(f));
        }

        @Override
        public <T> DataResult<T> flatMap(Function<? super R, ? extends DataResult<T>> f) {
            if (partialValue.isEmpty()) return new Error<>(messageSupplier, Optional.empty());
            DataResult<T> next = f.apply(partialValue.get());
            String msg = next.error().map(e -> join(message(), e.message())).orElseGet(this::message);
            return new Error<>(() -> msg, next.resultOrPartial());
        }

        @Override
        public DataResult<R> mapError(UnaryOperator<String> f) {
            return new Error<>(() -> f.apply(message()), partialValue);
        }

        @Override
        public String toString() {
            return "DataResult.Error['" + message() + "'" + partialValue.map(p -> ": " + p).orElse("") + "]";
        }
    }
}

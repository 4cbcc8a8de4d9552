// Stand-in for NeoForge's ModConfigSpec: plain, written from this mod's calls.
package net.neoforged.neoforge.common;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.lang.reflect.Type;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.function.DoubleSupplier;
import java.util.function.IntSupplier;
import java.util.function.Predicate;
import java.util.function.Supplier;
import net.neoforged.fml.config.IConfigSpec;
import net.neoforged.fml.config.ModConfig;

/**
 * Config values: each starts at its default and takes only values its range or check allows. A
 * registered spec reads its file, {@code config/<mod id>-<type>.toml} (the folder is the system
 * property stand-in.config-dir, else "config" in the working directory), when it exists, and save()
 * writes it as "key = value" lines, the values in JSON form.
 */
public class ModConfigSpec implements IConfigSpec {
    private static final Gson GSON = new Gson();
    /** The values by their dotted path, in the order defined. */
    private final Map<String, ConfigValue<?>> values;
    private ModConfig config;

    private ModConfigSpec(Map<String, ConfigValue<?>> values) {
        this.values = values;
    }

    @Override
    public boolean isLoaded() {
        return config != null;
    }

    /** Takes the registered config and reads its file; a line that names no value or holds a value it refuses is skipped. */
    public void acceptConfig(ModConfig config) {
        this.config = config;
        Path file = file();
        // A missing file is not created here. NeoForge writes one that holds the defaults.
        if (!Files.exists(file)) return;
        try {
            for (String line : Files.readAllLines(file)) {
                int eq = line.indexOf('=');
                if (line.startsWith("#") || eq < 0) continue;
                ConfigValue<?> v = values.get(line.substring(0, eq).trim());
                if (v != null) v.read(line.substring(eq + 1).trim());
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public void save() {
        if (config == null) return;
        List<String> lines = new ArrayList<>();
        for (ConfigValue<?> v : values.values()) lines.add(v.path + " = " + GSON.toJson(v.get()));
        Path file = file();
        try {
            Files.createDirectories(file.getParent());
            Files.write(file, lines);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private Path file() {
        return Path.of(System.getProperty("stand-in.config-dir", "config"),
                config.getModId() + "-" + config.getType().name().toLowerCase(Locale.ROOT) + ".toml");
    }

    public static class Builder {
        private final List<String> path = new ArrayList<>();
        private final Map<String, ConfigValue<?>> values = new LinkedHashMap<>();

        /**
         * The comment is dropped here. NeoForge writes it into the config file above the value.
         */
        public Builder comment(String comment) {
            return this;
        }

        public Builder comment(String... comment) {
            return this;
        }

        public Builder push(String section) {
            path.add(section);
            return this;
        }

        public Builder pop() {
            path.remove(path.size() - 1);
            return this;
        }

        private String key(String name) {
            return path.isEmpty() ? name : String.join(".", path) + "." + name;
        }

        private <V extends ConfigValue<?>> V add(V value) {
            values.put(((ConfigValue<?>) value).path, value);
            return value;
        }

        public <T> ConfigValue<T> define(String name, T defaultValue) {
            return add(new ConfigValue<>(key(name), defaultValue, o -> o != null && defaultValue.getClass().isInstance(o), defaultValue.getClass()));
        }

        public BooleanValue define(String name, boolean defaultValue) {
            return add(new BooleanValue(key(name), defaultValue));
        }

        public IntValue defineInRange(String name, int defaultValue, int min, int max) {
            return add(new IntValue(key(name), defaultValue, min, max));
        }

        public DoubleValue defineInRange(String name, double defaultValue, double min, double max) {
            return add(new DoubleValue(key(name), defaultValue, min, max));
        }

        public <V extends Enum<V>> EnumValue<V> defineEnum(String name, V defaultValue) {
            return add(new EnumValue<>(key(name), defaultValue));
        }

        public <T> ConfigValue<List<? extends T>> defineListAllowEmpty(String name, List<? extends T> defaultValue,
                Supplier<T> newElement, Predicate<Object> elementValidator) {
            return add(new ConfigValue<>(key(name), defaultValue, o -> o instanceof List<?> l && l.stream().allMatch(elementValidator),
                    TypeToken.getParameterized(List.class, newElement.get().getClass()).getType()));
        }

        public ModConfigSpec build() {
            ModConfigSpec spec = new ModConfigSpec(values);
            values.values().forEach(v -> v.spec = spec);
            return spec;
        }
    }

    public static class ConfigValue<T> implements Supplier<T> {
        private final String path;
        private final T defaultValue;
        private final Predicate<Object> validator;
        private final Type type;
        private ModConfigSpec spec;
        private T value;

        ConfigValue(String path, T defaultValue, Predicate<Object> validator, Type type) {
            this.path = path;
            this.defaultValue = defaultValue;
            this.validator = validator;
            this.type = type;
            this.value = defaultValue;
        }

        @Override
        public T get() {
            // Returns the default until the file is read, unlike NeoForge, which throws
            // IllegalStateException when a value is read before its config is loaded.
            return value;
        }

        public T getDefault() {
            return defaultValue;
        }

        public void set(T value) {
            if (!validator.test(value)) throw new IllegalArgumentException("Invalid value for " + path + ": " + value);
            this.value = value;
        }

        /** Writes the whole spec to its file. */
        public void save() {
            spec.save();
        }

        @SuppressWarnings("unchecked")
        private void read(String json) {
            try {
                Object read = GSON.fromJson(json, type);
                if (validator.test(read)) value = (T) read;
            } catch (JsonParseException e) {
                // Left at its current value, as a value the spec refuses.
            }
        }
    }

    public static class BooleanValue extends ConfigValue<Boolean> implements BooleanSupplier {
        BooleanValue(String path, boolean defaultValue) {
            super(path, defaultValue, o -> o instanceof Boolean, Boolean.class);
        }

        @Override
        public boolean getAsBoolean() {
            return get();
        }
    }

    public static class IntValue extends ConfigValue<Integer> implements IntSupplier {
        IntValue(String path, int defaultValue, int min, int max) {
            super(path, defaultValue, o -> o instanceof Integer i && i >= min && i <= max, Integer.class);
        }

        @Override
        public int getAsInt() {
            return get();
        }
    }

    public static class DoubleValue extends ConfigValue<Double> implements DoubleSupplier {
        DoubleValue(String path, double defaultValue, double min, double max) {
            super(path, defaultValue, o -> o instanceof Double d && d >= min && d <= max, Double.class);
        }

        @Override
        public double getAsDouble() {
            return get();
        }
    }

    public static class EnumValue<T extends Enum<T>> extends ConfigValue<T> {
        EnumValue(String path, T defaultValue) {
            super(path, defaultValue, o -> defaultValue.getDeclaringClass().isInstance(o), defaultValue.getDeclaringClass());
        }
    }
}

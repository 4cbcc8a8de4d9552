// Stand-in for DataFixerUpper's JsonOps: plain, written from this mod's calls.
package com.mojang.serialization;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.mojang.datafixers.util.Pair;

import java.math.BigDecimal;
import java.util.Map;
import java.util.stream.Stream;

/** DynamicOps over Gson trees. */
public class JsonOps implements DynamicOps<JsonElement> {
    /**
     * This stub has only the plain form. DataFixerUpper's JsonOps also has a compressed instance,
     * JsonOps.COMPRESSED, which reads numbers as strings and accepts non-string map keys.
     */
    public static final JsonOps INSTANCE = new JsonOps();

    protected JsonOps() {
    }

    @Override
    public JsonElement empty() {
        return JsonNull.INSTANCE;
    }

    @Override
    public JsonElement createNumeric(Number value) {
        return new JsonPrimitive(value);
    }

    @Override
    public JsonElement createBoolean(boolean value) {
        return new JsonPrimitive(value);
    }

    @Override
    public JsonElement createString(String value) {
        return new JsonPrimitive(value);
    }

    @Override
    public DataResult<Number> getNumberValue(JsonElement input) {
        if (input instanceof JsonPrimitive p) {
            if (p.isNumber()) return DataResult.success(p.getAsNumber());
            if (p.isBoolean()) return DataResult.success(p.getAsBoolean() ? 1 : 0);
        }
        return DataResult.error(() -> "Not a number: " + input);
    }

    @Override
    public DataResult<Boolean> getBooleanValue(JsonElement input) {
        if (input instanceof JsonPrimitive p) {
            if (p.isBoolean()) return DataResult.success(p.getAsBoolean());
            if (p.isNumber()) return DataResult.success(p.getAsNumber().byteValue() != 0);
        }
        return DataResult.error(() -> "Not a boolean: " + input);
    }

    @Override
    public DataResult<String> getStringValue(JsonElement input) {
        if (input instanceof JsonPrimitive p && p.isString()) return DataResult.success(p.getAsString());
        return DataResult.error(() -> "Not a string: " + input);
    }

    @Override
    public JsonElement createList(Stream<JsonElement> values) {
        JsonArray a = new JsonArray();
        values.forEach(a::add);
        return a;
    }

    @Override
    public DataResult<Stream<JsonElement>> getStream(JsonElement input) {
        if (input instanceof JsonArray a) return DataResult.success(a.asList().stream());
        return DataResult.error(() -> "Not a json array: " + input);
    }

    @Override
    public JsonElement createMap(Stream<Pair<JsonElement, JsonElement>> entries) {
        JsonObject o = new JsonObject();
        entries.forEach(p -> o.add(p.getFirst().getAsString(), p.getSecond()));
        return o;
    }

    @Override
    public DataResult<Stream<Pair<JsonElement, JsonElement>>> getMapValues(JsonElement input) {
        if (input instanceof JsonObject o)
            return DataResult.success(o.entrySet().stream().map(e -> Pair.of((JsonElement) new JsonPrimitive(e.getKey()), e.getValue())));
        return DataResult.error(() -> "Not a JSON object: " + input);
    }

    @Override
    public DataResult<JsonElement> mergeToList(JsonElement list, JsonElement value) {
        if (list instanceof JsonNull || list instanceof JsonArray) {
            JsonArray a = new JsonArray();
            if (list instanceof JsonArray old) a.addAll(old);
            a.add(value);
            return DataResult.success(a);
        }
        return DataResult.error(() -> "mergeToList called with not a list: " + list, list);
    }

    @Override
    public DataResult<JsonElement> mergeToMap(JsonElement map, JsonElement key, JsonElement value) {
        if (!(key instanceof JsonPrimitive p && p.isString())) return DataResult.error(() -> "key is not a string: " + key, map);
        if (map instanceof JsonNull || map instanceof JsonObject) {
            JsonObject o = new JsonObject();
            if (map instanceof JsonObject old) old.entrySet().forEach(e -> o.add(e.getKey(), e.getValue()));
            o.add(key.getAsString(), value);
            return DataResult.success(o);
        }
        return DataResult.error(() -> "mergeToMap called with not a map: " + map, map);
    }

    @Override
    public DataResult<JsonElement> mergeToMap(JsonElement map, Map<JsonElement, JsonElement> values) {
        if (!(map instanceof JsonNull || map instanceof JsonObject)) return DataResult.error(() -> "mergeToMap called with not a map: " + map, map);
        JsonObject o = new JsonObject();
        if (map instanceof JsonObject old) old.entrySet().forEach(e -> o.add(e.getKey(), e.getValue()));
        for (Map.Entry<JsonElement, JsonElement> e : values.entrySet()) o.add(e.getKey().getAsString(), e.getValue());
        return DataResult.success(o);
    }

    @Override
    public <U> U convertTo(DynamicOps<U> out, JsonElement input) {
        if (out == this) return (U) input;
        if (input instanceof JsonPrimitive p) {
            if (p.isString()) return out.createString(p.getAsString());
            if (p.isBoolean()) return out.createBoolean(p.getAsBoolean());
            BigDecimal d = p.getAsBigDecimal();
            try {
                // Here a whole number becomes an int when it fits and a long otherwise, and a
                // fractional one always becomes a double. DataFixerUpper's JsonOps also narrows to
                // byte, short and float when the value fits: 5 goes to createInt here but to
                // createByte there.
                long l = d.longValueExact();
                return l == (int) l ? out.createInt((int) l) : out.createLong(l);
            } catch (ArithmeticException e) {
                return out.createDouble(d.doubleValue());
            }
        }
        return DynamicOps.super.convertTo(out, input);
    }

    @Override
    public String toString() {
        return "JSON";
    }
}

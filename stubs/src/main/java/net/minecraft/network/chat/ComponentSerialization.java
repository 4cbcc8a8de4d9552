// Stand-in for Minecraft's ComponentSerialization: plain, written from this mod's calls.
package net.minecraft.network.chat;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.mojang.datafixers.util.Pair;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;
import com.mojang.serialization.JsonOps;
import io.netty.buffer.ByteBuf;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.chat.contents.KeybindContents;
import net.minecraft.network.chat.contents.PlainTextContents;
import net.minecraft.network.chat.contents.TranslatableContents;

/** Components as the usual chat JSON; other formats go through JsonOps. */
public final class ComponentSerialization {
    public static final Codec<Component> CODEC = new Codec<>() {
        @Override
        public <T> DataResult<Pair<Component, T>> decode(DynamicOps<T> ops, T input) {
            try {
                JsonElement json = ops instanceof JsonOps ? (JsonElement) input : ops.convertTo(JsonOps.INSTANCE, input);
                return DataResult.success(Pair.of(fromJson(json), input));
            } catch (RuntimeException e) {
                return DataResult.error(() -> "Not a component: " + e.getMessage());
            }
        }

        @Override
        @SuppressWarnings("unchecked")
        public <T> DataResult<T> encode(Component input, DynamicOps<T> ops, T prefix) {
            JsonElement json = toJson(input);
            return DataResult.success(ops instanceof JsonOps ? (T) json : JsonOps.INSTANCE.convertTo(ops, json));
        }
    };
    /**
     * This stub sends a component as a length-capped JSON string and ignores the buffer's
     * registries, unlike Minecraft, whose STREAM_CODEC sends an NBT tag encoded with registry
     * access.
     */
    private static final StreamCodec<ByteBuf, Component> JSON_STREAM_CODEC =
            ByteBufCodecs.stringUtf8(262144).map(s -> fromJson(JsonParser.parseString(s)), c -> toJson(c).toString());
    public static final StreamCodec<RegistryFriendlyByteBuf, Component> STREAM_CODEC = StreamCodec.of(JSON_STREAM_CODEC::encode, JSON_STREAM_CODEC::decode);

    private ComponentSerialization() {
    }

    public static JsonElement toJson(Component c) {
        JsonObject o = new JsonObject();
        ComponentContents contents = c.getContents();
        if (contents instanceof PlainTextContents p) {
            o.addProperty("text", p.text());
        } else if (contents instanceof TranslatableContents t) {
            o.addProperty("translate", t.getKey());
            if (t.getFallback() != null) o.addProperty("fallback", t.getFallback());
            if (t.getArgs().length > 0) {
                JsonArray with = new JsonArray();
                for (Object arg : t.getArgs()) {
                    if (arg instanceof Component ac) with.add(toJson(ac));
                    else if (arg instanceof Number n) with.add(n);
                    else if (arg instanceof Boolean b) with.add(b);
                    else with.add(String.valueOf(arg));
                }
                o.add("with", with);
            }
        } else if (contents instanceof KeybindContents k) {
            o.addProperty("keybind", k.name());
        } else {
            // Contents of any other type are written here as a plain text field, where Minecraft
            // writes score, selector and NBT contents in their own forms.
            o.addProperty("text", c.getString());
        }
        Style s = c.getStyle();
        if (s.getColor() != null) o.addProperty("color", s.getColor().serialize());
        if (s.boldRaw() != null) o.addProperty("bold", s.boldRaw());
        if (s.italicRaw() != null) o.addProperty("italic", s.italicRaw());
        if (s.underlinedRaw() != null) o.addProperty("underlined", s.underlinedRaw());
        if (s.strikethroughRaw() != null) o.addProperty("strikethrough", s.strikethroughRaw());
        if (s.obfuscatedRaw() != null) o.addProperty("obfuscated", s.obfuscatedRaw());
        if (s.getInsertion() != null) o.addProperty("insertion", s.getInsertion());
        if (s.getClickEvent() != null) {
            JsonObject click = new JsonObject();
            click.addProperty("action", s.getClickEvent().getAction().getSerializedName());
            click.addProperty("value", s.getClickEvent().getValue());
            o.add("clickEvent", click);
        }
        // Only show_text hover events are written, and fromJson reads only those back; Minecraft
        // also writes and reads show_item and show_entity.
        if (s.getHoverEvent() != null && s.getHoverEvent().getAction() == HoverEvent.Action.SHOW_TEXT) {
            JsonObject hover = new JsonObject();
            hover.addProperty("action", "show_text");
            hover.add("contents", toJson(s.getHoverEvent().getValue(HoverEvent.Action.SHOW_TEXT)));
            o.add("hoverEvent", hover);
        }
        if (!c.getSiblings().isEmpty()) {
            JsonArray extra = new JsonArray();
            for (Component sibling : c.getSiblings()) extra.add(toJson(sibling));
            o.add("extra", extra);
        }
        return o;
    }

    public static MutableComponent fromJson(JsonElement json) {
        if (json.isJsonPrimitive()) return Component.literal(json.getAsString());
        // A JSON array becomes an empty literal holding every element as a sibling, and an empty
        // array is accepted; Minecraft rejects an empty list and makes the first element the
        // parent, so its style also reaches the later elements.
        if (json.isJsonArray()) {
            MutableComponent out = Component.empty();
            for (JsonElement e : json.getAsJsonArray()) out.append(fromJson(e));
            return out;
        }
        JsonObject o = json.getAsJsonObject();
        MutableComponent c;
        if (o.has("translate")) {
            Object[] args = new Object[0];
            if (o.has("with")) {
                JsonArray with = o.getAsJsonArray("with");
                args = new Object[with.size()];
                for (int i = 0; i < args.length; i++) {
                    JsonElement a = with.get(i);
                    if (a.isJsonPrimitive()) {
                        JsonPrimitive p = a.getAsJsonPrimitive();
                        args[i] = p.isNumber() ? p.getAsNumber() : p.isBoolean() ? (Object) p.getAsBoolean() : p.getAsString();
                    } else {
                        args[i] = fromJson(a);
                    }
                }
            }
            String fallback = o.has("fallback") ? o.get("fallback").getAsString() : null;
            c = MutableComponent.create(new TranslatableContents(o.get("translate").getAsString(), fallback, args));
        } else if (o.has("keybind")) {
            c = Component.keybind(o.get("keybind").getAsString());
        } else {
            c = Component.literal(o.has("text") ? o.get("text").getAsString() : "");
        }
        Style s = Style.EMPTY;
        if (o.has("color")) s = s.withColor(TextColor.parseColor(o.get("color").getAsString()).result().orElse(null));
        if (o.has("bold")) s = s.withBold(o.get("bold").getAsBoolean());
        if (o.has("italic")) s = s.withItalic(o.get("italic").getAsBoolean());
        if (o.has("underlined")) s = s.withUnderlined(o.get("underlined").getAsBoolean());
        if (o.has("strikethrough")) s = s.withStrikethrough(o.get("strikethrough").getAsBoolean());
        if (o.has("obfuscated")) s = s.withObfuscated(o.get("obfuscated").getAsBoolean());
        if (o.has("insertion")) s = s.withInsertion(o.get("insertion").getAsString());
        if (o.has("clickEvent")) {
            JsonObject click = o.getAsJsonObject("clickEvent");
            ClickEvent.Action action = ClickEvent.Action.byName(click.get("action").getAsString());
            if (action != null) s = s.withClickEvent(new ClickEvent(action, click.get("value").getAsString()));
        }
        if (o.has("hoverEvent")) {
            JsonObject hover = o.getAsJsonObject("hoverEvent");
            if ("show_text".equals(hover.get("action").getAsString()) && hover.has("contents")) {
                s = s.withHoverEvent(new HoverEvent(HoverEvent.Action.SHOW_TEXT, fromJson(hover.get("contents"))));
            }
        }
        c.setStyle(s);
        if (o.has("extra")) for (JsonElement e : o.getAsJsonArray("extra")) c.append(fromJson(e));
        return c;
    }
}

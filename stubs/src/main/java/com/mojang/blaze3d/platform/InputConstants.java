// Stand-in for Minecraft's InputConstants: plain, written from this mod's calls.
package com.mojang.blaze3d.platform;

import java.util.HashMap;
import net.minecraft.network.chat.Component;
import java.util.Map;

public class InputConstants {
    public static final Key UNKNOWN = Type.KEYSYM.getOrCreate(-1);

    public static Key getKey(int keyCode, int scanCode) {
        return keyCode == -1 ? Type.SCANCODE.getOrCreate(scanCode) : Type.KEYSYM.getOrCreate(keyCode);
    }

    /** Held keys by code; a test may set them through {@link #setKeyDown}. */
    private static final java.util.Set<Integer> DOWN = new java.util.HashSet<>();

    public static void setKeyDown(int key, boolean down) { if (down) DOWN.add(key); else DOWN.remove(key); }

    /**
     * Ignores the window and only checks the set filled by setKeyDown; Minecraft asks GLFW whether
     * that key is pressed in the given window.
     */
    public static boolean isKeyDown(long window, int key) { return DOWN.contains(key); }

    public enum Type {
        KEYSYM, SCANCODE, MOUSE;

        private final Map<Integer, Key> keys = new HashMap<>();

        public Key getOrCreate(int value) { return keys.computeIfAbsent(value, v -> new Key(this, v)); }
    }

    public static final class Key {
        private final Type type;
        private final int value;

        Key(Type type, int value) { this.type = type; this.value = value; }

        public Type getType() { return type; }
        public int getValue() { return value; }
        public String getName() {
            if (type == Type.MOUSE) {
                return switch (value) {
                    case 0 -> "key.mouse.left";
                    case 1 -> "key.mouse.right";
                    case 2 -> "key.mouse.middle";
                    default -> "key.mouse." + (value + 1);
                };
            }
            if (value == -1) return "key.keyboard.unknown";
            if (isCharKey()) return "key.keyboard." + Character.toLowerCase((char) value);
            // Keys other than letters and digits get their raw number here; Minecraft gives them
            // names such as key.keyboard.space.
            return "key.keyboard." + value;
        }

        private boolean isCharKey() {
            return type == Type.KEYSYM && (value >= 'A' && value <= 'Z' || value >= '0' && value <= '9');
        }

        /** Letters and digits show as themselves, anything else by its translation key. */
        public Component getDisplayName() {
            return isCharKey() ? Component.literal(String.valueOf((char) value)) : Component.translatable(getName());
        }

        @Override public String toString() { return getName(); }
    }
}

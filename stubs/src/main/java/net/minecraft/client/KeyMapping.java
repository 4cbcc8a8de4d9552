// Stand-in for Minecraft's KeyMapping: plain, written from this mod's calls.
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;
import net.minecraft.network.chat.Component;
import net.neoforged.neoforge.client.settings.IKeyConflictContext;
import net.neoforged.neoforge.client.settings.KeyConflictContext;

/** A named key binding; a test presses it with {@link #click}/{@link #setDown} or the static key helpers. */
public class KeyMapping implements Comparable<KeyMapping> {
    private static final List<KeyMapping> ALL = new ArrayList<>();

    private final String name;
    private final String category;
    private final IKeyConflictContext context;
    private InputConstants.Key key;
    private boolean isDown;
    private int clickCount;

    public KeyMapping(String name, int keyCode, String category) { this(name, InputConstants.Type.KEYSYM, keyCode, category); }

    public KeyMapping(String name, InputConstants.Type type, int keyCode, String category) {
        this(name, KeyConflictContext.UNIVERSAL, type, keyCode, category);
    }

    public KeyMapping(String name, IKeyConflictContext context, InputConstants.Type type, int keyCode, String category) {
        this.name = name;
        this.category = category;
        this.context = context;
        this.key = type.getOrCreate(keyCode);
        synchronized (ALL) { ALL.add(this); }
    }

    /** A press of this physical key: every mapping bound to it gets a click and is held. */
    public static void click(InputConstants.Key key) {
        for (KeyMapping m : mappings()) if (m.key == key) m.clickCount++;
    }

    public static void set(InputConstants.Key key, boolean down) {
        for (KeyMapping m : mappings()) if (m.key == key) m.setDown(down);
    }

    public static void releaseAll() { for (KeyMapping m : mappings()) m.release(); }

    /** What a keybind text shows: the bound key of the mapping of that name, else the name translated. */
    public static Supplier<Component> createNameSupplier(String name) {
        for (KeyMapping m : mappings()) if (m.name.equals(name)) return m::getTranslatedKeyMessage;
        return () -> Component.translatable(name);
    }

    private static List<KeyMapping> mappings() { synchronized (ALL) { return List.copyOf(ALL); } }

    public boolean consumeClick() {
        if (clickCount == 0) return false;
        clickCount--;
        return true;
    }

    /** Queues one click, as a press of the bound key does. */
    public void click() { clickCount++; }

    public boolean isDown() { return isDown && context.isActive(); }
    public void setDown(boolean down) { isDown = down; }
    private void release() { clickCount = 0; isDown = false; }

    public boolean matches(int keyCode, int scanCode) {
        if (keyCode == InputConstants.UNKNOWN.getValue()) {
            return key.getType() == InputConstants.Type.SCANCODE && key.getValue() == scanCode;
        }
        return key.getType() == InputConstants.Type.KEYSYM && key.getValue() == keyCode;
    }

    public boolean same(KeyMapping other) { return key.equals(other.key); }
    public boolean isUnbound() { return key.equals(InputConstants.UNKNOWN); }
    public InputConstants.Key getKey() { return key; }
    public String getName() { return name; }
    public String getCategory() { return category; }
    public Component getTranslatedKeyMessage() { return key.getDisplayName(); }

    @Override
    public int compareTo(KeyMapping o) {
        int c = category.compareTo(o.category);
        return c != 0 ? c : name.compareTo(o.name);
    }
}

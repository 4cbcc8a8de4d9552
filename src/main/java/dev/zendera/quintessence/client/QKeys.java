/*
 * Declares the mod's key mappings as shared static constants, each active only in game. register
 * hands all of them to the registration event, so they appear in the controls screen and can be
 * rebound. held bypasses the mapping's own pressed state and reads the current binding straight
 * from GLFW for a given window.
 */
package dev.zendera.quintessence.client;

import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.client.KeyMapping;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import net.neoforged.neoforge.client.settings.KeyConflictContext;

import org.lwjgl.glfw.GLFW;

/** Registered key mappings, all in the "quintessence" controls category.
 *
 * <p>The spell-set keys ({@link #NEXT_SET}/{@link #PREV_SET}) are separate mappings that ship
 * unbound. */
public final class QKeys {
    public static final String CATEGORY = "key.categories.quintessence";

    public static final KeyMapping CAST = new KeyMapping("key.quintessence.cast",
            KeyConflictContext.IN_GAME, InputConstants.Type.KEYSYM, GLFW.GLFW_KEY_V, CATEGORY);
    /**
     * Bound to mouse button index 2, the middle button in GLFW numbering.
     */
    public static final KeyMapping WHEEL = new KeyMapping("key.quintessence.wheel",
            KeyConflictContext.IN_GAME, InputConstants.Type.MOUSE, 2, CATEGORY);
    public static final KeyMapping BLINK = new KeyMapping("key.quintessence.blink",
            KeyConflictContext.IN_GAME, InputConstants.Type.KEYSYM, GLFW.GLFW_KEY_B, CATEGORY);
    public static final KeyMapping THRALLS = new KeyMapping("key.quintessence.thralls",
            KeyConflictContext.IN_GAME, InputConstants.Type.KEYSYM, GLFW.GLFW_KEY_R, CATEGORY);
    public static final KeyMapping DASH = new KeyMapping("key.quintessence.flight_dash",
            KeyConflictContext.IN_GAME, InputConstants.Type.KEYSYM, GLFW.GLFW_KEY_G, CATEGORY);
    public static final KeyMapping CODEX = new KeyMapping("key.quintessence.codex",
            KeyConflictContext.IN_GAME, InputConstants.Type.KEYSYM, GLFW.GLFW_KEY_K, CATEGORY);
    public static final KeyMapping SELF = new KeyMapping("key.quintessence.cast_self",
            KeyConflictContext.IN_GAME, InputConstants.Type.KEYSYM, GLFW.GLFW_KEY_LEFT_ALT, CATEGORY);
    // Spell-set switching; unbound by default.
    public static final KeyMapping NEXT_SET = new KeyMapping("key.quintessence.next_set",
            KeyConflictContext.IN_GAME, InputConstants.Type.KEYSYM, InputConstants.UNKNOWN.getValue(), CATEGORY);
    public static final KeyMapping PREV_SET = new KeyMapping("key.quintessence.prev_set",
            KeyConflictContext.IN_GAME, InputConstants.Type.KEYSYM, InputConstants.UNKNOWN.getValue(), CATEGORY);

    private QKeys() {}

    /**
     * Package-private, so it is called from this package during the key-mapping registration
     * event; a constant left out here is not shown in controls and is not rebindable.
     */
    static void register(RegisterKeyMappingsEvent event) {
        event.register(CAST);
        event.register(WHEEL);
        event.register(BLINK);
        event.register(THRALLS);
        event.register(DASH);
        event.register(CODEX);
        event.register(SELF);
        event.register(NEXT_SET);
        event.register(PREV_SET);
    }

    /** Raw physical state of the key's bound code; an unbound key is never held. */
    public static boolean held(KeyMapping key, long window) {
        // getKey returns the current binding, so a key the player has rebound is read at its new
        // code.
        InputConstants.Key k = key.getKey();
        // Mouse bindings store a GLFW button index, so they need the mouse query rather than the
        // keyboard one.
        if (k.getType() == InputConstants.Type.MOUSE) {
            return GLFW.glfwGetMouseButton(window, k.getValue()) == GLFW.GLFW_PRESS;
        }
        // NEXT_SET and PREV_SET default to the UNKNOWN code; this returns false before any
        // keyboard query is made for a code that names no key.
        if (k.getValue() == InputConstants.UNKNOWN.getValue()) return false;
        return InputConstants.isKeyDown(window, k.getValue());
    }
}

// Stand-in for Minecraft's Options: plain, written from this mod's calls.
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;
import java.util.ArrayList;
import java.util.List;

public class Options {
    public boolean hideGui;
    private final CameraType cameraType = CameraType.FIRST_PERSON;
    public final KeyMapping keyUp = key("key.forward", 87, "key.categories.movement");
    public final KeyMapping keyLeft = key("key.left", 65, "key.categories.movement");
    public final KeyMapping keyDown = key("key.back", 83, "key.categories.movement");
    public final KeyMapping keyRight = key("key.right", 68, "key.categories.movement");
    public final KeyMapping keyJump = key("key.jump", 32, "key.categories.movement");
    public final KeyMapping keyShift = key("key.sneak", 340, "key.categories.movement");
    public final KeyMapping keySprint = key("key.sprint", 341, "key.categories.movement");
    public final KeyMapping keyInventory = key("key.inventory", 69, "key.categories.inventory");
    public final KeyMapping keyChat = key("key.chat", 84, "key.categories.multiplayer");
    public final KeyMapping keyAttack = mouse("key.attack", 0, "key.categories.gameplay");
    public final KeyMapping keyUse = mouse("key.use", 1, "key.categories.gameplay");
    public final KeyMapping keyPickItem = mouse("key.pickItem", 2, "key.categories.gameplay");
    public final List<KeyMapping> keyMappings = new ArrayList<>(List.of(keyUp, keyLeft, keyDown, keyRight, keyJump,
            keyShift, keySprint, keyInventory, keyChat, keyAttack, keyUse, keyPickItem));

    private static KeyMapping key(String name, int code, String category) { return new KeyMapping(name, code, category); }

    private static KeyMapping mouse(String name, int button, String category) {
        return new KeyMapping(name, InputConstants.Type.MOUSE, button, category);
    }

    /**
     * Always first person here, with no setter; in Minecraft the player can switch camera views.
     */
    public CameraType getCameraType() { return cameraType; }
    /**
     * Fixed at 12 here; Minecraft takes it from the render distance setting.
     */
    public int getEffectiveRenderDistance() { return 12; }
}

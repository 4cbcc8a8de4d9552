// Stand-in for Minecraft's GameRenderer: plain, written from this mod's calls.
package net.minecraft.client.renderer;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;

public class GameRenderer {
    private static final ShaderInstance POSITION_TEX_COLOR = new ShaderInstance("position_tex_color");

    private final Minecraft minecraft;
    private final Camera mainCamera = new Camera();
    public final ItemInHandRenderer itemInHandRenderer = new ItemInHandRenderer();

    public GameRenderer(Minecraft minecraft) { this.minecraft = minecraft; }

    public Camera getMainCamera() { return mainCamera; }
    /**
     * Computed from the options on each call here, whereas Minecraft returns a value it stores
     * while rendering the world.
     */
    public float getRenderDistance() { return minecraft.options.getEffectiveRenderDistance() * 16f; }

    public static ShaderInstance getPositionTexColorShader() { return POSITION_TEX_COLOR; }
}

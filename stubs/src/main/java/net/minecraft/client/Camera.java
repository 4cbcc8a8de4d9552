// Stand-in for Minecraft's Camera: plain, written from this mod's calls.
package net.minecraft.client;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.material.FogType;
import net.minecraft.world.phys.Vec3;
import org.joml.Quaternionf;
import org.joml.Vector3f;

/** Where the view is: follows the camera entity's eyes when set up, or a position set directly. */
public class Camera {
    private Vec3 position = Vec3.ZERO;
    private Entity entity;
    private float xRot;
    private float yRot;
    private final Quaternionf rotation = new Quaternionf();
    private boolean detached;

    /** Places the camera at the entity's eyes, looking where it looks. */
    public void setup(Entity entity, boolean detached, float partialTick) {
        this.entity = entity;
        this.detached = detached;
        setPosition(entity.getEyePosition(partialTick));
        setRotation(entity.getViewYRot(partialTick), entity.getViewXRot(partialTick));
    }

    public void setPosition(Vec3 pos) { position = pos; }

    public void setRotation(float yRot, float xRot) {
        this.yRot = yRot;
        this.xRot = xRot;
        rotation.rotationYXZ((float) Math.PI - yRot * (float) (Math.PI / 180), -xRot * (float) (Math.PI / 180), 0f);
    }

    public Vec3 getPosition() { return position; }
    public BlockPos getBlockPosition() { return BlockPos.containing(position); }
    public Entity getEntity() { return entity; }
    public float getXRot() { return xRot; }
    public float getYRot() { return yRot; }
    public Quaternionf rotation() { return rotation; }
    public Vector3f getLookVector() { return new Vector3f(0, 0, 1).rotate(rotation); }
    public FogType getFluidInCamera() { return FogType.NONE; }
}

// Stand-in for Minecraft's Particle: plain, written from this mod's calls.
package net.minecraft.client.particle;

import com.mojang.blaze3d.vertex.VertexConsumer;
import net.minecraft.client.Camera;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.phys.AABB;

/** A client particle: position, motion, age and colour; ticks move it (no collisions). */
public abstract class Particle {
    protected final ClientLevel level;
    protected double xo, yo, zo;
    protected double x, y, z;
    protected double xd, yd, zd;
    protected boolean hasPhysics = true;
    protected boolean removed;
    protected int age;
    protected int lifetime;
    protected float gravity;
    protected float friction = 0.98F;
    protected float rCol = 1f, gCol = 1f, bCol = 1f;
    protected float alpha = 1f;
    protected float roll, oRoll;
    protected final RandomSource random = RandomSource.create();
    private AABB bb;

    protected Particle(ClientLevel level, double x, double y, double z) {
        this.level = level;
        setPos(x, y, z);
        xo = x; yo = y; zo = z;
        lifetime = (int) (4.0F / (random.nextFloat() * 0.9F + 0.1F));
    }

    protected Particle(ClientLevel level, double x, double y, double z, double xd, double yd, double zd) {
        this(level, x, y, z);
        // Velocity is kept exactly; Minecraft's constructor jitters it randomly and rescales it.
        this.xd = xd; this.yd = yd; this.zd = zd;
    }

    public void setPos(double x, double y, double z) {
        this.x = x; this.y = y; this.z = z;
        // A fixed 0.2 cube; Minecraft uses the particle's size, 0.6 by 1.8 by default.
        bb = new AABB(x - 0.1, y, z - 0.1, x + 0.1, y + 0.2, z + 0.1);
    }

    public void tick() {
        xo = x; yo = y; zo = z;
        if (age++ >= lifetime) { remove(); return; }
        yd -= 0.04 * gravity;
        // Moves freely; Minecraft's move collides with blocks when hasPhysics is set.
        setPos(x + xd, y + yd, z + zd);
        xd *= friction; yd *= friction; zd *= friction;
    }

    public abstract void render(VertexConsumer buffer, Camera camera, float partialTick);

    public abstract ParticleRenderType getRenderType();

    protected int getLightColor(float partialTick) { return 0xF000F0; }

    public void remove() { removed = true; }
    public boolean isAlive() { return !removed; }
    public void setColor(float r, float g, float b) { rCol = r; gCol = g; bCol = b; }
    public void setLifetime(int lifetime) { this.lifetime = lifetime; }
    public AABB getBoundingBox() { return bb; }
    public Particle scale(float scale) { return this; }
    public Particle setPower(float power) { xd *= power; yd = (yd - 0.1) * power + 0.1; zd *= power; return this; }
}

package dev.zendera.quintessence.client.gate;

import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.pipeline.TextureTarget;
import com.mojang.blaze3d.platform.NativeImage;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.VertexSorting;

import dev.zendera.quintessence.core.Quintessence;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.InventoryScreen;
import net.minecraft.world.entity.LivingEntity;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.client.event.RenderFrameEvent;

import org.joml.Matrix4f;
import org.joml.Matrix4fStack;
import org.joml.Quaternionf;
import org.joml.Vector3f;

/**
 * Sprites of creatures for gate views. Each is drawn into an off-screen target
 * and read back as ARGB pixels, one per frame, at the start of the frame.
 */
public final class Impostors {
    /** The sprite's texture size. Square, because its axes are used as such. */
    static final int SIZE = 96;

    /** One creature in one heading bucket, as {@code argb} pixels {@code blocks} tall. */
    record Sprite(int[] argb, double blocks) {}

    /**
     * Holds the creature itself until its sprite is drawn.
     */
    private record Job(String key, LivingEntity entity, int bucket, double blocks) {}

    /** The drawn sprites. */
    private static final Map<String, Sprite> DONE = new HashMap<>();
    /**
     * A key that failed is never retried until clear.
     */
    private static final Set<String> FAILED = new HashSet<>();
    /** Pending keys; keeps one key from being queued twice. */
    private static final Set<String> QUEUED = new HashSet<>();
    /**
     * Drained one job per frame, in request order.
     */
    private static final Deque<Job> QUEUE = new ArrayDeque<>();
    private static RenderTarget target;

    private Impostors() {}

    /**
     * The sprite for one creature in one heading bucket, if drawn. Otherwise it
     * is queued and the answer stays {@code null} until a later frame.
     */
    static Sprite get(String key, LivingEntity entity, int bucket, double blocks) {
        Sprite s = DONE.get(key);
        if (s != null) return s;
        // With more than 64 jobs waiting, new keys are not queued. The caller gets null and may
        // ask again later.
        if (FAILED.contains(key) || QUEUED.contains(key) || QUEUE.size() > 64) return null;
        QUEUED.add(key);
        QUEUE.add(new Job(key, entity, bucket, blocks));
        return null;
    }

    /** Forget every sprite and free the render target. */
    static void clear() {
        DONE.clear();
        FAILED.clear();
        QUEUED.clear();
        QUEUE.clear();
        if (target != null) {
            target.destroyBuffers();
            target = null;
        }
    }

    @SubscribeEvent
    public static void onFrame(RenderFrameEvent.Pre e) {
        // One sprite per frame bounds the cost added to any single frame.
        Job job = QUEUE.poll();
        if (job == null) return;
        // Removed before drawing. If the draw fails, FAILED keeps the key from being queued again.
        QUEUED.remove(job.key);
        try {
            DONE.put(job.key, new Sprite(draw(job), job.blocks));
        } catch (RuntimeException | LinkageError t) {
            // Logged once, then left alone — a creature that cannot be drawn
            // is left out of the view.
            FAILED.add(job.key);
            Quintessence.LOG.warn("Quintessence: a creature could not be drawn for a gate view ({}): {}",
                    job.key, t.toString());
        }
    }

    /** One frame of the creature, ARGB, read back from the sprite's own target. */
    private static int[] draw(Job job) {
        Minecraft mc = Minecraft.getInstance();
        // Created on first use, reused for every sprite, and destroyed by clear.
        if (target == null) target = new TextureTarget(SIZE, SIZE, true, Minecraft.ON_OSX);
        LivingEntity e = job.entity;
        // Everything mutable below is restored even on failure: we are
        // rendering inside the frame event, and leaking a projection or a pushed
        // matrix would break the rest of the frame.
        Matrix4f projection = new Matrix4f(RenderSystem.getProjectionMatrix());
        VertexSorting sorting = RenderSystem.getVertexSorting();
        Matrix4fStack modelView = RenderSystem.getModelViewStack();
        // The pose below is written onto the live creature, so every rotation is saved for the
        // finally block.
        float bodyRot = e.yBodyRot, bodyRotO = e.yBodyRotO, yRot = e.getYRot(),
                yRotO = e.yRotO, xRot = e.getXRot(), xRotO = e.xRotO,
                head = e.yHeadRot, headO = e.yHeadRotO;
        int[] out = new int[SIZE * SIZE];
        try {
            // Clear to transparent, then draw into the target.
            target.setClearColor(0, 0, 0, 0);
            target.clear(Minecraft.ON_OSX);
            target.bindWrite(true);
            // The model view below moves things to z = -11000, between the near plane at 1000 and
            // the far plane at 21000.
            RenderSystem.setProjectionMatrix(
                    new Matrix4f().setOrtho(0, SIZE, SIZE, 0, 1000, 21000),
                    VertexSorting.ORTHOGRAPHIC_Z);
            modelView.pushMatrix();
            modelView.translation(0, 0, -11000);
            RenderSystem.applyModelViewMatrix();
            // A still pose: body and head face the bucket's heading, level.
            float yaw = 180 + job.bucket * 45;
            e.yBodyRotO = yaw;
            e.yBodyRot = yaw;
            e.setYRot(yaw);
            e.yRotO = yaw;
            e.setXRot(0);
            e.xRotO = 0;
            e.yHeadRotO = yaw;
            e.yHeadRot = yaw;
            GuiGraphics g = new GuiGraphics(mc, mc.renderBuffers().bufferSource());
            // Scale so that {@code blocks} fill the texture, regardless of the
            // creature's own scale.
            float scale = (float) (SIZE / job.blocks) / e.getScale();
            InventoryScreen.renderEntityInInventory(g, SIZE / 2f, SIZE / 2f,
                    scale, new Vector3f(0, e.getBbHeight() / 2, 0), new Quaternionf().rotateZ((float) Math.PI), null, e);
            g.flush();
            // GL's rows run bottom-up.
            NativeImage image = new NativeImage(SIZE, SIZE, false);
            RenderSystem.bindTexture(target.getColorTextureId());
            image.downloadTexture(0, false);
            image.flipY();
            for (int y = 0; y < SIZE; y++) {
                for (int x = 0; x < SIZE; x++) {
                    int abgr = image.getPixelRGBA(x, y);
                    // The downloaded ABGR is turned back into ARGB, keeping alpha for the
                    // transparent background.
                    out[y * SIZE + x] = abgr & 0xFF000000 | (abgr & 0xFF) << 16
                            | (abgr >> 8 & 0xFF) << 8 | (abgr >> 16 & 0xFF);
                }
            }
            image.close();
        } finally {
            e.yBodyRot = bodyRot;
            e.yBodyRotO = bodyRotO;
            e.setYRot(yRot);
            e.yRotO = yRotO;
            e.setXRot(xRot);
            e.xRotO = xRotO;
            e.yHeadRot = head;
            e.yHeadRotO = headO;
            modelView.popMatrix();
            RenderSystem.applyModelViewMatrix();
            RenderSystem.setProjectionMatrix(projection, sorting);
            // The main target is bound again, for the rest of the frame.
            mc.getMainRenderTarget().bindWrite(true);
        }
        return out;
    }
}

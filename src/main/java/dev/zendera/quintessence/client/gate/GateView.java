package dev.zendera.quintessence.client.gate;

import com.mojang.blaze3d.platform.NativeImage;

import dev.zendera.quintessence.client.pocket.WindowView;
import dev.zendera.quintessence.core.QClientConfig;
import dev.zendera.quintessence.core.Quintessence;
import dev.zendera.quintessence.magic.gate.Panorama;
import dev.zendera.quintessence.network.PanoramaPayload;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;

/**
 * The view through a paired gate.
 *
 * <p>The panorama received for a gate ({@link dev.zendera.quintessence.magic.gate.Panorama})
 * is traced along the viewer's rays through the window on a worker thread
 * ({@link dev.zendera.quintessence.magic.gate.Panorama.Tracer}), and the painted
 * pixels are uploaded as textures for the window to draw. When a fresh panorama
 * replaces an old one, the two are faded between.
 */
public final class GateView {
    /**
     * At most this many entries are kept. When there are more, the least recently used are
     * released first.
     */
    private static final int KEEP = 48;
    /** Nanoseconds of texture upload allowed per frame, across every window. */
    private static final long BUDGET_NS = 3_000_000L;
    /** How long a refreshed panorama takes to dissolve through. */
    private static final long FADE_MS = 600L;

    /** Where a panorama was taken, to a quarter of a block. */
    public record Key(long x, long y, long z, Direction facing) {
        public static Key of(double x, double y, double z, Direction facing) {
            // Positions are rounded to quarter blocks, so nearby points share a key. For example,
            // x = 10.2 and x = 10.3 both give 41.
            return new Key(Math.round(x * 4), Math.round(y * 4), Math.round(z * 4), facing);
        }
    }

    /**
     * What to draw this frame: the freshest painting, plus the one it is melting
     * out of, and how far through the melt we are (1 = just the fresh one).
     */
    public record View(ResourceLocation current, ResourceLocation previous, float alpha) {}

    /**
     * Used both for a source, which assembles the received meshes, and for a window group, which
     * adopts a source's mesh by reference.
     */
    private static final class Entry {
        /** The current mesh — several windows may share it. */
        Panorama[] cells;
        /** The mesh being assembled, if a fresh one is arriving in pieces. */
        Panorama[] incoming;
        /** The mesh a refresh is replacing, kept until its fade ends. */
        Panorama[] prevCells;
        /**
         * prevNx and prevNy describe prevCells, not cells.
         */
        int nx, ny, prevNx, prevNy;
        float width, height;
        long fadeStartMs;
        Layer cur = new Layer();
        Layer prev = new Layer();
        /** Painted off-thread, awaiting upload. */
        volatile Result result;
        /** The result the textures already hold. */
        Result uploaded;
        boolean prevShown;
        /** Remembered per window, so a change repaints it. */
        double offY;
        double spread = 1.0;
        /**
         * True while a painting for this entry is queued or running. This keeps at most one
         * painting in flight.
         */
        final AtomicBoolean busy = new AtomicBoolean();
        /**
         * This marker is written wherever a repaint should start on the next frame.
         */
        long frame = -1000;
        boolean ready;
    }

    private record Result(int w, int h, int[] cur, int[] prev) {}

    /** One of a window's two textures. */
    private static final class Layer {
        DynamicTexture texture;
        NativeImage image;
        ResourceLocation id;
        int w, h;
    }

    /**
     * Access order: get and computeIfAbsent move a key to the tail, so iteration starts at the
     * least recently used entry.
     */
    private static final Map<Key, Entry> ENTRIES = new LinkedHashMap<>(16, 0.75f, true);
    /**
     * Daemon threads, so pending paintings never keep the game process alive at exit.
     */
    private static final ExecutorService POOL = Executors.newFixedThreadPool(2, r -> {
        Thread t = new Thread(r, "Quintessence gate view");
        t.setDaemon(true);
        return t;
    });
    /**
     * Upload nanoseconds spent so far this frame. beginFrame resets it.
     */
    private static long spent;
    private static int counter;
    private static long frames;

    private GateView() {}

    /** Start of a frame: resets the upload budget and advances the frame count. */
    public static void beginFrame() {
        spent = 0;
        frames++;
    }

    /** Reassemble a panorama from its pieces, once the last has arrived. */
    static void receive(PanoramaPayload p) {
        // The mesh blends up to two cells per axis; any other shape is ignored.
        if (p.nx() < 1 || p.nx() > 2 || p.ny() < 1 || p.ny() > 2
                || p.cell() < 0 || p.cell() >= p.nx() * p.ny()) return;
        Key k = Key.of(p.x(), p.y(), p.z(), p.facing());
        Entry e = ENTRIES.computeIfAbsent(k, x -> new Entry());
        // A fresh assembly starts when none is in progress, when the shape changes, or when cell 0
        // arrives. Cell 0 always discards a partial set.
        if (e.incoming == null || e.incoming.length != p.nx() * p.ny() || p.cell() == 0) {
            e.incoming = new Panorama[p.nx() * p.ny()];
        }
        e.incoming[p.cell()] = p.panorama();
        // The mesh is not used until every cell has arrived.
        for (Panorama part : e.incoming) if (part == null) return;
        if (e.cells != null) { // a refresh: keep the old mesh to fade out of
            e.prevCells = e.cells;
            e.prevNx = e.nx;
            e.prevNy = e.ny;
            e.fadeStartMs = System.currentTimeMillis();
        }
        e.cells = e.incoming;
        e.incoming = null;
        e.nx = p.nx();
        e.ny = p.ny();
        e.width = p.width();
        e.height = p.height();
        e.frame = -1000; // due up immediately
        // The entry just received was accessed last, so it sits at the tail and goes last.
        while (ENTRIES.size() > KEEP) {
            Iterator<Map.Entry<Key, Entry>> it = ENTRIES.entrySet().iterator();
            releaseAll(it.next().getValue());
            it.remove();
        }
    }

    /** Forget a gate's window. */
    public static void drop(Key source) {
        Entry e = ENTRIES.remove(source);
        if (e != null) releaseAll(e);
    }

    /** Release everything. */
    static void clear() {
        for (Entry e : ENTRIES.values()) releaseAll(e);
        ENTRIES.clear();
        WindowView.clear();
        BlockFaces.INSTANCE.clear();
        ViewGhosts.clear();
        Impostors.clear();
    }

    /**
     * The view for the window {@code group}, painted from the panorama received
     * at {@code source}; null until there is one to show.
     *
     * @param source where the panorama was taken
     * @param width  the window's width in blocks
     * @param height its height in blocks
     * @param cx the glass-local coordinates of the viewer's eye, blocks
     * @param offY   vertical offset added to the ray origins, blocks
     * @param inView whether the window is in view, so a repaint is worth starting
     */
    public static View window(Key group, Key source, double width, double height,
            double cx, double cy, double cz, double offY, boolean inView) {
        Entry from = ENTRIES.get(source);
        // A source that has not finished assembling shows nothing.
        if (from == null || from.cells == null) return null;
        Entry e = ENTRIES.computeIfAbsent(group, g -> new Entry());
        // This is an exact comparison, so any change of offset repaints.
        if (e.offY != offY) {
            e.offY = offY;
            e.frame = -1000;
        }
        // Larger windows scale their ray origins in, so they stay within
        // 0.4 blocks of the centre.
        double half = Math.max(width, height) / 2;
        // For example, a 2 by 1 window has half = 1 and spread = 0.4. A 0.6 by 0.6 window keeps
        // spread = 1.
        double spread = half > 0.4 ? 0.4 / half : 1;
        if (e.spread != spread) {
            e.spread = spread;
            e.frame = -1000;
        }
        // Compared by reference. A window holds the source's own array, so only a newly assembled
        // mesh at the source differs.
        if (e.cells != from.cells) {
            // Adopt the source's mesh, and if it is a refresh, dissolve out of ours.
            if (e.cells != null) {
                e.prevCells = e.cells;
                e.prevNx = e.nx;
                e.prevNy = e.ny;
                e.fadeStartMs = System.currentTimeMillis();
            }
            e.cells = from.cells;
            e.nx = from.nx;
            e.ny = from.ny;
            e.frame = -1000;
        }
        return texture(group, width, height, cx, cy, cz, inView);
    }

    private static void release(Layer l) {
        // Only a layer that was registered has an id to release.
        if (l.id != null) Minecraft.getInstance().getTextureManager().release(l.id);
        l.texture = null;
        l.image = null;
        l.id = null;
    }

    private static void releaseAll(Entry e) {
        release(e.cur);
        release(e.prev);
        // Not ready again until a new painting is uploaded into freshly made textures.
        e.ready = false;
    }

    private static void ensure(Layer l, int w, int h) {
        // Textures are reused while the size is unchanged. A new size brings a new texture under a
        // new id.
        if (l.texture != null && l.w == w && l.h == h) return;
        release(l);
        l.w = w;
        l.h = h;
        l.image = new NativeImage(NativeImage.Format.RGBA, w, h, false);
        l.texture = new DynamicTexture(l.image);
        l.id = Quintessence.id("gate_view/" + (counter++));
        Minecraft.getInstance().getTextureManager().register(l.id, l.texture);
        // Linear filtering, no mipmaps.
        l.texture.setFilter(true, false);
    }

    /**
     * The panorama as a texture for the window at {@code key}, seen from the
     * viewer's eye at (cx, cy, cz) in the window's frame, repainted every
     * {@code everyFrames} while in view.
     */
    static View texture(Key key, double width, double height, double cx, double cy, double cz, boolean inView) {
        QClientConfig.GateViewQuality q = QClientConfig.get(QClientConfig.GATE_VIEW);
        // With the eye 0.03 blocks or less in front of the glass, nothing is shown. This also
        // keeps the ray length in paint above zero.
        if (q == QClientConfig.GateViewQuality.OFF || cz < 0.03 || ViewSafety.failed()) return null;
        // On AUTO, show nothing while a shader pack is rendering.
        if (q == QClientConfig.GateViewQuality.AUTO && ViewSafety.shaderPackRunning(frames)) return null;
        Entry e = ENTRIES.get(key);
        if (e == null || e.cells == null) return null;
        try {
            return make(e, q, key, width, height, cx, cy, cz, inView);
        } catch (RuntimeException | LinkageError t) {
            // A texture or image failure is recorded and the view is not shown.
            ViewSafety.fail(t);
            return null;
        }
    }

    private static View make(Entry e, QClientConfig.GateViewQuality q, Key key,
            double width, double height, double cx, double cy, double cz, boolean inView) {
        // For example, 3 blocks at 16 pixels per block gives 48 pixels. Width is held to 8..160
        // and height to 8..256.
        int w = Mth.clamp((int) Math.round(width * q.pixelsPerBlock), 8, 160);
        int h = Mth.clamp((int) Math.round(height * q.pixelsPerBlock), 8, 256);
        ensure(e.cur, w, h);
            long now = System.currentTimeMillis();
            boolean fading = e.prevCells != null;
            float alpha = fading
                    ? Mth.clamp((now - e.fadeStartMs) / (float) FADE_MS, 0f, 1f) : 1f;
            // Once the fade ends, the old mesh and its texture are dropped.
            if (fading && alpha >= 1f) {
                e.prevCells = null;
                fading = false;
                e.prevShown = false;
                release(e.prev);
            }
            if (fading) ensure(e.prev, w, h);
            // Upload a painting that has finished, in the uploading budget.
            Result r = e.result;
            // A result painted at another size is never uploaded. The budget is checked before the
            // upload, so the first upload of a frame always proceeds and may exceed it.
            if (r != null && r != e.uploaded && r.w == w && r.h == h && spent < BUDGET_NS) {
                long t0 = System.nanoTime();
                copy(r.cur, e.cur);
                // A painting's old layer is used only while the fade is still running.
                e.prevShown = r.prev != null && fading;
                if (e.prevShown) copy(r.prev, e.prev);
                e.uploaded = r;
                e.ready = true;
                spent += System.nanoTime() - t0;
            }
            boolean due = frames - e.frame >= q.everyFrames;
            // Reads as (due and in view) or not ready. A window with nothing uploaded yet repaints
            // even out of view.
            if ((due && inView || !e.ready) && e.busy.compareAndSet(false, true)) {
                // Stamped when the painting starts, not when it finishes.
                e.frame = frames;
                submit(e, key, w, h, width, height, cx, cy, cz, fading);
            }
            return e.ready ? new View(
                    e.cur.id, fading && e.prevShown ? e.prev.id : null, alpha) : null;
    }

    /** ARGB into a NativeImage's ABGR, fully opaque. */
    private static void copy(int[] argb, Layer l) {
        NativeImage img = l.image;
        for (int y = 0; y < l.h; y++) {
            for (int x = 0; x < l.w; x++) {
                int c = argb[y * l.w + x];
                int a = 0xFF000000;
                // Red and blue are swapped and alpha is forced. For example, 0x00112233 becomes
                // 0xFF332211.
                int abgr = a | (c & 0xFF) << 16 | (c & 0xFF00) | (c >> 16 & 0xFF);
                img.setPixelRGBA(x, y, abgr);
            }
        }
        l.texture.upload();
    }

    /** Paint both layers on the worker, and publish the result; the frame uploads it. */
    private static void submit(Entry e, Key key, int w, int h, double width, double height,
            double cx, double cy, double cz, boolean fading) {
        // Copy the references: a refresh may replace the entry's mesh while
        // the painting runs.
        Panorama[] cells = e.cells;
        // The old mesh is painted only while fading.
        Panorama[] prevCells = fading ? e.prevCells : null;
        double offY = e.offY;
        double spread = e.spread;
        int nx = e.nx, ny = e.ny, pnx = e.prevNx, pny = e.prevNy;
        List<ViewGhosts.Billboard> boards =
                ViewGhosts.billboards(key, -cx, cy, -cz, cells[0]);
        POOL.execute(() -> {
            try {
                int[] cur = paint(cells, nx, ny, w, h, width, height, cx, cy, cz, offY, spread, boards);
                // While fading, the old mesh is painted from the same viewpoint.
                int[] prev = prevCells == null ? null
                        : paint(prevCells, pnx, pny, w, h, width, height, cx, cy, cz, offY, spread, boards);
                // The volatile write publishes the finished arrays to the frame that uploads them.
                e.result = new Result(w, h, cur, prev);
            } catch (RuntimeException | LinkageError t) {
                // Nothing is published; the window keeps its last painting.
                ViewSafety.fail(t);
            } finally {
                // Cleared even on failure, so a later frame can start another painting.
                e.busy.set(false);
            }
        });
    }

    /** Paint one mesh for one viewpoint, as ARGB pixels. */
    private static int[] paint(Panorama[] cells, int nx, int ny, int w, int h,
            double width, double height, double cx, double cy, double cz, double offY,
            double spread, List<ViewGhosts.Billboard> boards) {
        // Tracers are made lazily, one per cell, and live only for this painting.
        Panorama.Tracer[] tracers = new Panorama.Tracer[cells.length];
        int[] out = new int[w * h];
            for (int r = 0; r < h; r++) {
                // Row 0 is the top. For example, h = 4 and height 1 give ay = 0.375 for row 0.
                double ay = (0.5 - (r + 0.5) / h) * height;
                for (int c = 0; c < w; c++) {
                    double ax = ((c + 0.5) / w - 0.5) * width;
                    // the view ray: from the eye through this point of the window
                    double dx = cx - ax, dy = ay - cy, dz = cz;
                    double len = Math.sqrt(dx * dx + dy * dy + dz * dz);
                    dx /= len;
                    dy /= len;
                    dz /= len;
                    // The ray's origin, scaled in by the window's spread.
                    double bx = -ax * spread, by = ay * spread;
                    // Blend up to two cells per axis, weighted linearly by position.
                    double wx = nx == 1 ? 0 : Mth.clamp(0.5 + bx / 0.2, 0, 1);
                    double wy = ny == 1 ? 0 : Mth.clamp(0.5 + by / 0.2, 0, 1);
                    double sr = 0, sg = 0, sb = 0, sw = 0, param = Double.POSITIVE_INFINITY;
                    for (int j = 0; j < ny; j++) {
                        for (int i = 0; i < nx; i++) {
                            // For example, a 2 by 2 mesh with wx = 0.25 and wy = 0 weighs cell 0
                            // at 0.75, cell 1 at 0.25, and skips cells 2 and 3.
                            double weight = (nx == 1 ? 1 : i == 0 ? 1 - wx : wx)
                                    * (ny == 1 ? 1 : j == 0 ? 1 - wy : wy);
                            int index = j * nx + i;
                            if (weight <= 0.001 || cells[index] == null) continue;
                            if (tracers[index] == null) tracers[index] = cells[index].tracer();
                            int rgb = tracers[index].trace(bx, by + offY, 0, dx, dy, dz,
                                    BlockFaces.INSTANCE);
                            sr += (rgb >> 16 & 0xFF) * weight;
                            sg += (rgb >> 8 & 0xFF) * weight;
                            sb += (rgb & 0xFF) * weight;
                            sw += weight;
                            // The nearest hit among the cells, so a billboard behind scenery is
                            // hidden.
                            param = Math.min(param, tracers[index].lastParam);
                        }
                    }
                    // When no cell contributed, the pixel stays 0, which copy turns into opaque
                    // black.
                    if (sw <= 0) continue;
                    double rr = sr / sw, gg = sg / sw, bb = sb / sw;
                    // Blend in the creature billboards that lie in front of the traced hit.
                    for (ViewGhosts.Billboard b : boards) {
                        // A ray nearly parallel to the billboard's plane is skipped.
                        double denom = dx * b.nx() + dy * b.ny() + dz * b.nz();
                        if (Math.abs(denom) < 1e-6) continue;
                        // The ray's origin has z = 0, so only b.cz() remains on that axis.
                        double te = ((b.cx() - bx) * b.nx() + (b.cy() - by) * b.ny()
                                + b.cz() * b.nz()) / denom;
                        // Only hits ahead of the origin and nearer than the traced scenery count.
                        if (te <= 0 || te >= param) continue;
                        double px = bx + dx * te - b.cx(), py = by + dy * te - b.cy(),
                                pz = dz * te - b.cz();
                        double u = (px * b.rx() + py * b.ry() + pz * b.rz()) / b.size() + 0.5;
                        double v = 0.5 - (px * b.ux() + py * b.uy() + pz * b.uz()) / b.size();
                        // u and v run from 0 to 1 across a billboard of b.size(), with v = 0 at
                        // its top row.
                        if (u < 0 || u >= 1 || v < 0 || v >= 1) continue;
                        int s = b.argb()[(int) (v * Impostors.SIZE)
                                * Impostors.SIZE + (int) (u * Impostors.SIZE)];
                        // Nearly transparent texels are skipped.
                        double a = (s >>> 24) / 255.0;
                        if (a < 0.03) continue;
                        // For example, with a = 0.5, rr = 100 and texel red 200, rr becomes 150.
                        rr += ((s >> 16 & 0xFF) - rr) * a;
                        gg += ((s >> 8 & 0xFF) - gg) * a;
                        bb += ((s & 0xFF) - bb) * a;
                    }
                    // Each channel is a weighted mean or blend of bytes, so it stays within
                    // 0..255.
                    out[r * w + c] = 0xFF000000 | ((int) rr) << 16 | ((int) gg) << 8 | (int) bb;
                }
            }
        return out;
    }

}

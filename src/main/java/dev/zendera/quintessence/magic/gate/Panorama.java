package dev.zendera.quintessence.magic.gate;

import io.netty.buffer.ByteBuf;

/**
 * What a gate sees around its origin, stored as depths per direction bin in two
 * layers: the nearest hit and a second one behind it, so that translucent blocks
 * can be looked through.
 *
 * <p>The bins cover a front face of {@code face x face} and four side faces of
 * {@code half x face}; nothing behind the gate is stored. Hits beyond
 * {@value #DEPTH} blocks are misses.
 */
public final class Panorama {

    public static final double DEPTH = 60;
    public static final int MISS = 255;
    /**
     * This is the origin's z for the tracer: bins are measured from (originX, originY, LIFT).
     */
    public static final double LIFT = 0.05;
    /** A tint with no kind behind it: the block is painted with its texture as it is. */
    public static final int NO_TINT = 0x00ff_ffff;
    /**
     * Tint kinds sit in the top byte, and kind 0 means the low 24 bits are a plain colour.
     */
    public static final int GRASS = 0x0100_0000;
    public static final int FOLIAGE = 0x0200_0000;

    // Depth layers per bin.
    public static final int LAYERS = 2;

    // Set in a bin's info when the hit block is opaque: a ray stops there instead of
    // looking past it.
    public static final int OPAQUE = 0x8000;

    public final int face;
    // Depth of each side face, in bins.
    public final int half;
    public final int bins;

    public float originX, originY;
    public int skyTop, skyHorizon;
    // Up direction used for the sky gradient.
    public float upX, upY = 1.0F, upZ;
    // Block ids and packed tints, indexed by a bin's block value minus one.
    public int[] paletteId = new int[0], paletteTint = new int[0];

    public final short[][] block;
    // Low three bits: face; then four bits each of u, v and light; top bit: OPAQUE.
    public final short[][] info;
    public final byte[][] depth;

    private static final int FRONT = 0;       // offset of the front face's bins
    // Brightness per face index.
    private static final double[] SHADE = {0.5, 1, 0.8, 0.8, 0.65, 0.65};

    public Panorama(int face) {
        // read passes the size from the stream straight in, so this check rejects a bad header
        // before arrays are sized from it. At 512 there are 786,432 bins.
        if (face < 16 || face > 512 || (face & 1) != 0) {
            throw new IllegalArgumentException("wrong panorama size " + face);
        }
        this.face = face;
        half = face / 2;
        // Each side is half as deep as the front, so bins is 3 x face x face: face 16 gives 256 +
        // 4 x 8 x 16 = 768.
        bins = face * face + 4 * half * face;
        block = new short[LAYERS][bins];
        info = new short[LAYERS][bins];
        depth = new byte[LAYERS][bins];
        for (byte[] layer : depth) java.util.Arrays.fill(layer, (byte) MISS);
    }

    /**
     * Sides follow the front in the order +x, -x, +y, -y, each with half x face bins.
     */
    private int sideOffset(int b) { return face * face + b * half * face; }

    // Maps a direction to its bin: directions mostly along +z fall on the front face,
    // the rest on one of the four sides. Anything behind is folded onto z = 0.
    public int bin(double dx, double dy, double dz) {
        if (dz < 0) dz = 0;
        double ax = Math.abs(dx), ay = Math.abs(dy);
        if (dz >= ax && dz >= ay) {
            // This is reached only when dx and dy are zero and dz is zero or was behind, such as
            // straight backwards. dy is then 0, so this picks the middle row of the +x side, and
            // the 1e-12 only guards the division.
            if (dz == 0) return sideBin(dx >= 0 ? 0 : 1, 0, dy / Math.max(ax, 1e-12));
            return clampBin(FRONT, face, (dx / dz + 1) / 2 * face, (dy / dz + 1) / 2 * face);
        }
        // Side faces spread the forward part dz/ax (0 to 1) across the half columns and the other
        // axis (-1 to 1) down the rows. On the y sides the rows come from dx.
        if (ax >= ay) return sideBin(dx >= 0 ? 0 : 1, dz / ax, dy / ax);
        return sideBin(dy >= 0 ? 2 : 3, dz / ay, dx / ay);
    }

    private int sideBin(int b, double hz, double vy) {
        return clampBin(sideOffset(b), half, hz * half, (vy + 1) / 2 * face);
    }

    private int clampBin(int offset, int width, double u, double v) {
        int i = (int) u, j = (int) v;
        // Truncating and clamping keeps a ratio of exactly 1 inside the face: with face 16 and
        // dx/dz = 1, u is 16 and lands in column 15.
        i = i < 0 ? 0 : Math.min(i, width - 1);
        j = j < 0 ? 0 : Math.min(j, face - 1);
        return offset + j * width + i;
    }

    /** The unit direction through the centre of a bin. */
    public double[] direction(int bin) {
        double x, y, z;
        if (bin < face * face) {
            x = ((bin % face + 0.5) / face * 2 - 1);
            y = ((bin / face + 0.5) / face * 2 - 1);
            z = 1;
        } else {
            int rel = bin - face * face;
            int b = rel / (half * face);
            int rest = rel % (half * face);
            double hz = (rest % half + 0.5) / half;
            double vy = (rest / half + 0.5) / face * 2 - 1;
            switch (b) {
                case 0 -> { x = 1; y = vy; z = hz; }
                case 1 -> { x = -1; y = vy; z = hz; }
                case 2 -> { x = vy; y = 1; z = hz; }
                default -> { x = vy; y = -1; z = hz; }
            }
        }
        double r = Math.sqrt(x * x + y * y + z * z);
        return new double[]{x / r, y / r, z / r};
    }

    /**
     * Depth bytes are quarter blocks: 9 reads as 2.25, and MISS reads as infinity.
     */
    public double distance(int layer, int bin) {
        int d = depth[layer][bin] & 0xff;
        return d == MISS ? Double.POSITIVE_INFINITY : d / 4.0;
    }

    public void setMiss(int layer, int bin) {
        depth[layer][bin] = (byte) MISS;
        block[layer][bin] = 0;
        info[layer][bin] = 0;
    }

    /**
     * The face parameter shadows the field of the same name, so here face is the hit's face index
     * and must fit in three bits (0 to 7). u, v and light are cut to four bits each.
     */
    public void setHit(int layer, int bin, double d, int slice, int face, int u, int v, int light, boolean opaque) {
        if (d >= DEPTH) { setMiss(layer, bin); return; }
        // Depth in quarter blocks, kept below MISS.
        depth[layer][bin] = (byte) Math.min(MISS - 1, Math.round(d * 4));
        // Block values are palette index plus one, so 0 marks a miss. hitColour turns 0 back into
        // index -1 and paints it grey.
        block[layer][bin] = (short) (slice + 1);
        info[layer][bin] = (short) (face | (u & 15) << 3
                | (v & 15) << 7 | (light & 15) << 11
                | (opaque ? OPAQUE : 0));
    }

    /**
     * The arrays are kept as given, not copied.
     */
    public void setPalette(int[] ids, int[] tints) { paletteId = ids; paletteTint = tints; }

    public int face(int layer, int bin) { return info[layer][bin] & 7; }
    public int light(int layer, int bin) { return info[layer][bin] >> 11 & 15; }
    public boolean opaque(int layer, int bin) { return (info[layer][bin] & OPAQUE) != 0; }

    /** Whether both panoramas hold the same picture. */
    public boolean sameAs(Panorama o) {
        if (face != o.face || skyTop != o.skyTop || skyHorizon != o.skyHorizon) return false;
        if (originX != o.originX || originY != o.originY) return false;
        if (upX != o.upX || upY != o.upY || upZ != o.upZ) return false;
        if (!java.util.Arrays.equals(paletteId, o.paletteId)) return false;
        if (!java.util.Arrays.equals(paletteTint, o.paletteTint)) return false;
        for (int l = 0; l < LAYERS; l++) {
            if (!java.util.Arrays.equals(block[l], o.block[l])) return false;
            if (!java.util.Arrays.equals(info[l], o.info[l])) return false;
            if (!java.util.Arrays.equals(depth[l], o.depth[l])) return false;
        }
        return true;
    }

    /**
     * Each channel, alpha included, moves linearly from a (k = 0) to b (k = 1) and is truncated:
     * halfway between 0 and 255 gives 127.
     */
    private static int mix(int a, int b, double k) {
        int aa = (int) ((a >>> 24) * (1 - k) + (b >>> 24) * k);
        int r = (int) ((a >> 16 & 255) * (1 - k) + (b >> 16 & 255) * k);
        int g = (int) ((a >> 8 & 255) * (1 - k) + (b >> 8 & 255) * k);
        int bl = (int) ((a & 255) * (1 - k) + (b & 255) * k);
        return aa << 24 | r << 16 | g << 8 | bl;
    }

    // Sky colour for a direction: from the horizon colour towards the top colour as
    // the direction turns up.
    public int sky(double dx, double dy, double dz) {
        double up = dx * upX + dy * upY + dz * upZ;
        // The top colour is reached fully once up is 0.625 or more, and downward directions keep
        // the horizon colour.
        return mix(skyHorizon, skyTop, Math.max(0, Math.min(1, up * 1.6))) & 0xffffff;
    }

    public interface Texels {
        int texel(int slice, int face, int u, int v);
        int average(int slice, int face);
    }

    /** Packs a tint kind with temperature and downfall, each clamped to [0, 1] and
     *  stored as a byte. */
    public static int climateTint(int kind, double temperature, double downfall) {
        // A temperature of 0.5 is stored as round(127.5) = 128.
        int t = (int) Math.round(Math.max(0, Math.min(1, temperature)) * 255);
        int d = (int) Math.round(Math.max(0, Math.min(1, downfall)) * 255);
        // kind must already sit in the top byte, as GRASS and FOLIAGE do.
        return kind | t << 8 | d;
    }

    // Resolves a packed tint to RGB: kind 0 holds the colour itself, kind 1 uses the
    // grass ramp and any other kind the foliage ramp.
    public static int tintRgb(int tint) {
        // Kind 2 and any higher kind fall to the foliage ramp.
        int kind = tint >>> 24;
        if (kind == 0) return tint & 0xffffff;
        double t = (tint >> 8 & 255) / 255.0;
        double d = (tint & 255) / 255.0;
        return (kind == 1 ? net.minecraft.world.level.GrassColor.get(t, d)
                : net.minecraft.world.level.FoliageColor.get(t, d)) & 0xffffff;
    }

    /** The hit's colour, tinted and shaded by its face and the light that reached it. */
    public int hitColour(int layer, int bin, double distance, Texels texels) {
        int idx = (block[layer][bin] & 0xffff) - 1;
        int inf = info[layer][bin];
        int f = inf & 7, u = inf >> 3 & 15, v = inf >> 7 & 15;
        int id = idx >= 0 && idx < paletteId.length ? paletteId[idx] : -1;
        int argb = id < 0 ? 0xff808080 : texels.texel(id, f, u, v);
        // Beyond six blocks the texel fades towards the face's average colour.
        if (id >= 0 && distance > 6) {
            argb = mix(argb, texels.average(id, f), Math.min(1, (distance - 6) / 18));
        }
        int tint = idx >= 0 && idx < paletteTint.length ? tintRgb(paletteTint[idx]) : NO_TINT;
        // Light 0 still keeps 15% brightness and light 15 gives full brightness. A face index
        // above 5 uses the last shade.
        double shade = SHADE[Math.min(f, 5)] * (0.15 + 0.85 * (inf >> 11 & 15) / 15.0);
        int r = (int) ((argb >> 16 & 255) * (tint >> 16 & 255) / 255.0 * shade);
        int g = (int) ((argb >> 8 & 255) * (tint >> 8 & 255) / 255.0 * shade);
        int b = (int) ((argb & 255) * (tint & 255) / 255.0 * shade);
        return argb & 0xff00_0000 | r << 16 | g << 8 | b;
    }

    /** Raymarches the stored bins from a point in the gate's space. */
    public final class Tracer {
        /**
         * Every march overwrites these fields, so one Tracer must not serve two traces at once.
         */
        private int hitLayer, hitBin;
        private double hitT, hitRay;

        // Ray parameter of the last hit that coloured the result; infinite for sky.
        public double lastParam = Double.POSITIVE_INFINITY;

        public int trace(double ox, double oy, double oz, double dx, double dy, double dz, Texels texels) {
            lastParam = Double.POSITIVE_INFINITY;
            if (!march(ox, oy, oz, dx, dy, dz, 0, false)) return Panorama.this.sky(dx, dy, dz);
            int front = Panorama.this.hitColour(hitLayer, hitBin, hitT, texels);
            int alpha = front >>> 24;
            lastParam = hitRay;
            // Alpha of 250 or more counts as opaque, as does a bin marked OPAQUE, and lastParam
            // then stays at the front hit.
            if (alpha >= 250 || Panorama.this.opaque(hitLayer, hitBin)) return front & 0xffffff;
            // A translucent front hit is blended over whatever lies behind it.
            int behind;
            // This starts 0.03 past the front hit so the second march does not find the same
            // surface again.
            if (march(ox, oy, oz, dx, dy, dz, hitRay + 0.03, true)) {
                behind = Panorama.this.hitColour(hitLayer, hitBin, hitT, texels);
                lastParam = hitRay;
                // A second translucent layer is darkened rather than looked through.
                if (behind >>> 24 < 250 && !Panorama.this.opaque(hitLayer, hitBin)) {
                    behind = mix(0xff00_0000 | behind, 0xff00_0000, 0.55);
                }
                behind |= 0xff00_0000;
            } else {
                behind = 0xff000000 | Panorama.this.sky(dx, dy, dz);
            }
            // alpha/255 weights the front colour: alpha 128 gives about half front, half behind.
            return mix(behind, 0xff00_0000 | front, alpha / 255.0) & 0xffffff;
        }

        // Steps along the ray with growing steps until a stored depth is reached, then
        // bisects between the last two samples.
        private boolean march(double ox, double oy, double oz, double dx, double dy, double dz,
                double t, boolean onlyBehind) {
            double prev = t;
            double step = 0.3;
            // Steps start at 0.3 and grow by a tenth up to 2.0. From t = 0, 56 steps cover about
            // 89 blocks, more than DEPTH.
            for (int n = 0; n < 56; n++) {
                if (at(ox + dx * t, oy + dy * t, oz + dz * t, onlyBehind)) {
                    double lo = prev, hi = t;
                    // Five halvings narrow the hit to a thirty-second of the last step, at most
                    // 0.0625 once steps reach 2.0.
                    for (int k = 0; k < 5; k++) {
                        double mid = (lo + hi) / 2;
                        if (at(ox + dx * mid, oy + dy * mid, oz + dz * mid, onlyBehind)) hi = mid;
                        else lo = mid;
                    }
                    at(ox + dx * hi, oy + dy * hi, oz + dz * hi, onlyBehind);
                    hitRay = hi;
                    return true;
                }
                double px = ox + dx * t - originX, py = oy + dy * t - originY, pz = oz + dz * t - LIFT;
                if (Math.sqrt(px * px + py * py + pz * pz) >= DEPTH) return false;
                prev = t;
                t += step;
                step = Math.min(step * 1.1, 2.0);
            }
            return false;
        }

        private boolean at(double x, double y, double z, boolean onlyBehind) {
            double rx = x - originX, ry = y - originY, rz = z - LIFT;
            double r = Math.sqrt(rx * rx + ry * ry + rz * rz);
            int bin = Panorama.this.bin(rx, ry, rz);
            if (onlyBehind) {
                // Behind a translucent hit, the front layer only counts where it is
                // opaque; otherwise the second layer decides.
                if (Panorama.this.opaque(0, bin) && r >= Panorama.this.distance(0, bin)) {
                    hitLayer = 0; hitBin = bin; hitT = r; return true;
                }
                if (r >= Panorama.this.distance(1, bin)) {
                    hitLayer = 1; hitBin = bin; hitT = r; return true;
                }
                return false;
            }
            if (r >= Panorama.this.distance(0, bin)) { hitLayer = 0; hitBin = bin; hitT = r; return true; }
            return false;
        }
    }

    public Tracer tracer() { return new Tracer(); }

    public void write(ByteBuf buf) {
        buf.writeShort(face);
        buf.writeFloat(originX);
        buf.writeFloat(originY);
        buf.writeInt(skyTop);
        buf.writeInt(skyHorizon);
        buf.writeFloat(upX);
        buf.writeFloat(upY);
        buf.writeFloat(upZ);
        // The length is read back as an unsigned short, so the palette holds at most 65535
        // entries. paletteTint must be at least as long as paletteId.
        buf.writeShort(paletteId.length);
        for (int i = 0; i < paletteId.length; i++) {
            buf.writeInt(paletteId[i]);
            buf.writeInt(paletteTint[i]);
        }
        // Each byte of each field is written as a separate plane per layer.
        int n = bins;
        java.nio.ByteBuffer raw = java.nio.ByteBuffer.allocate(n * (2 + 2 + 1) * LAYERS);
        for (int l = 0; l < LAYERS; l++) {
            for (int i = 0; i < n; i++) raw.put((byte) (block[l][i] >> 8));
            for (int i = 0; i < n; i++) raw.put((byte) block[l][i]);
            for (int i = 0; i < n; i++) raw.put((byte) (info[l][i] >> 8));
            for (int i = 0; i < n; i++) raw.put((byte) info[l][i]);
            raw.put(depth[l]);
        }
        java.util.zip.Deflater d = new java.util.zip.Deflater(java.util.zip.Deflater.BEST_SPEED);
        d.setInput(raw.array());
        d.finish();
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream(n);
        byte[] chunk = new byte[8192];
        while (!d.finished()) out.write(chunk, 0, d.deflate(chunk));
        d.end();
        buf.writeInt(out.size());
        buf.writeBytes(out.toByteArray());
    }

    public static Panorama read(ByteBuf buf) {
        Panorama p = new Panorama(buf.readShort());
        p.originX = buf.readFloat();
        p.originY = buf.readFloat();
        p.skyTop = buf.readInt();
        p.skyHorizon = buf.readInt();
        p.upX = buf.readFloat();
        p.upY = buf.readFloat();
        p.upZ = buf.readFloat();
        int count = buf.readUnsignedShort();
        int[] ids = new int[count], tints = new int[count];
        for (int i = 0; i < count; i++) {
            ids[i] = buf.readInt();
            tints[i] = buf.readInt();
        }
        p.setPalette(ids, tints);
        int length = buf.readInt();
        // The length is checked before allocating, so it cannot size the array beyond the bytes
        // actually present.
        if (length < 0 || length > buf.readableBytes()) throw new IllegalArgumentException("bad panorama length");
        byte[] packed = new byte[length];
        buf.readBytes(packed);
        // Five bytes per bin and layer: two of block, two of info, one of depth.
        int n = p.bins;
        byte[] raw = new byte[n * (2 + 2 + 1) * LAYERS];
        // The stream must inflate to exactly the expected size.
        java.util.zip.Inflater inf = new java.util.zip.Inflater();
        inf.setInput(packed);
        int at = 0;
        try {
            while (at < raw.length && !inf.finished()) {
                int got = inf.inflate(raw, at, raw.length - at);
                // Without this break a truncated stream would keep returning 0 forever. Breaking
                // leaves at short of the expected size, and the check below rejects it.
                if (got == 0 && (inf.needsInput() || inf.needsDictionary())) break;
                at += got;
            }
            // Bytes left in the stream after raw is full are not read, so a longer stream still
            // passes.
            if (at != raw.length) throw new IllegalArgumentException("short panorama");
        } catch (java.util.zip.DataFormatException e) {
            throw new IllegalArgumentException("bad panorama", e);
        } finally {
            inf.end();
        }
        for (int l = 0; l < LAYERS; l++) {
            // Each layer is five planes of n bytes in the order write puts them: block high, block
            // low, info high, info low, depth.
            int base = l * n * 5;
            for (int i = 0; i < n; i++) {
                p.block[l][i] = (short) ((raw[base + i] & 0xff) << 8 | (raw[base + n + i] & 0xff));
                p.info[l][i] = (short) ((raw[base + 2 * n + i] & 0xff) << 8 | (raw[base + 3 * n + i] & 0xff));
            }
            System.arraycopy(raw, base + 4 * n, p.depth[l], 0, n);
        }
        return p;
    }
}

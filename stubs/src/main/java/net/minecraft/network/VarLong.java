// Stand-in for Minecraft's VarLong: plain, written from this mod's calls.
package net.minecraft.network;

import io.netty.buffer.ByteBuf;

/** A long in 1 to 10 bytes, 7 bits each, low bits first. */
public final class VarLong {
    private VarLong() {
    }

    public static long read(ByteBuf buf) {
        long value = 0;
        for (int shift = 0; ; shift += 7) {
            if (shift >= 70) throw new IllegalStateException("VarLong too big");
            byte b = buf.readByte();
            value |= (long) (b & 0x7F) << shift;
            if ((b & 0x80) == 0) return value;
        }
    }

    public static ByteBuf write(ByteBuf buf, long value) {
        while ((value & ~0x7FL) != 0) {
            buf.writeByte((int) (value & 0x7F) | 0x80);
            value >>>= 7;
        }
        buf.writeByte((int) value);
        return buf;
    }
}

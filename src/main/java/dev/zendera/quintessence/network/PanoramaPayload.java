/*
 * Carries one cell of a panorama grid: its world position, facing, cell index, grid size, width
 * and height, followed by the Panorama data. The hand-written codec writes these in a fixed order,
 * and the reader takes them back in the same order. The reader checks the grid values before it
 * reads the Panorama body.
 */
package dev.zendera.quintessence.network;

import dev.zendera.quintessence.core.Quintessence;
import dev.zendera.quintessence.magic.gate.Panorama;

import io.netty.buffer.ByteBuf;

import net.minecraft.core.Direction;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/** One cell of a panorama grid, with its position, facing and size. */
public record PanoramaPayload(double x, double y, double z, Direction facing, int cell,
                              int nx, int ny, float width, float height, Panorama panorama)
        implements CustomPacketPayload {
    public static final Type<PanoramaPayload> TYPE = new Type<>(Quintessence.id("panorama"));
    public static final StreamCodec<ByteBuf, PanoramaPayload> CODEC = StreamCodec.of(
            (buf, p) -> {
                buf.writeDouble(p.x);
                buf.writeDouble(p.y);
                buf.writeDouble(p.z);
                // The facing travels as its 3D data value in one byte, and from3DDataValue maps
                // that value back on read.
                buf.writeByte(p.facing.get3DDataValue());
                // cell, nx and ny are each cut to one byte. readByte returns a signed byte, so 200
                // reads back as -56 and fails the range check.
                buf.writeByte(p.cell);
                buf.writeByte(p.nx);
                buf.writeByte(p.ny);
                buf.writeFloat(p.width);
                buf.writeFloat(p.height);
                p.panorama.write(buf);
            },
            buf -> {
                double x = buf.readDouble(), y = buf.readDouble(), z = buf.readDouble();
                Direction facing = Direction.from3DDataValue(buf.readByte());
                // Both nx and ny must be within 1 to 4, and the cell must be less than nx times
                // ny: a 2x3 grid accepts cells 0 through 5.
                int cell = buf.readByte(), nx = buf.readByte(), ny = buf.readByte();
                float width = buf.readFloat(), height = buf.readFloat();
                // Only grids from 1x1 up to 4x4, with the cell inside the grid, are accepted.
                if (nx < 1 || ny < 1 || nx > 4 || ny > 4 || cell < 0 || cell >= nx * ny)
                    throw new IllegalArgumentException("bad panorama cell");
                // Panorama.read runs only after the check passes, so a rejected grid throws before
                // its panorama body is read.
                return new PanoramaPayload(x, y, z, facing, cell, nx, ny, width, height,
                        Panorama.read(buf));
            });

    @Override public Type<PanoramaPayload> type() { return TYPE; }
}

// Stand-in for Minecraft's Vec3Argument: plain, written from this mod's calls.
package net.minecraft.commands.arguments.coordinates;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.chat.Component;
import net.minecraft.world.phys.Vec3;

/** Three coordinates "x y z", each a number or "~" with an optional offset from the source's position; a whole absolute x or z is taken at the block's centre. */
public class Vec3Argument implements ArgumentType<Vec3Argument.Coordinates> {
    public static final SimpleCommandExceptionType ERROR_NOT_COMPLETE =
            new SimpleCommandExceptionType(Component.translatableWithFallback("argument.pos3d.incomplete", "Incomplete (expected 3 coordinates)"));

    public static Vec3Argument vec3() { return new Vec3Argument(); }

    public static Vec3 getVec3(CommandContext<CommandSourceStack> context, String name) {
        return context.getArgument(name, Coordinates.class).at(context.getSource().getPosition());
    }

    @Override
    public Coordinates parse(StringReader reader) throws CommandSyntaxException {
        Coordinate x = coordinate(reader, true);
        expectSpace(reader);
        Coordinate y = coordinate(reader, false);
        expectSpace(reader);
        return new Coordinates(x, y, coordinate(reader, true));
    }

    private static void expectSpace(StringReader reader) throws CommandSyntaxException {
        if (!reader.canRead() || reader.peek() != ' ') throw ERROR_NOT_COMPLETE.createWithContext(reader);
        reader.skip();
    }

    /**
     * Caret local coordinates such as ^1 are not read here; a caret fails as an incomplete input.
     * Minecraft reads them relative to the source's facing.
     */
    private static Coordinate coordinate(StringReader reader, boolean centre) throws CommandSyntaxException {
        boolean relative = reader.canRead() && reader.peek() == '~';
        if (relative) reader.skip();
        int start = reader.getCursor();
        while (reader.canRead() && StringReader.isAllowedNumber(reader.peek())) reader.skip();
        String n = reader.getString().substring(start, reader.getCursor());
        if (relative && n.isEmpty()) return new Coordinate(true, 0);
        try {
            return new Coordinate(relative, Double.parseDouble(n) + (centre && !relative && !n.contains(".") ? 0.5 : 0));
        } catch (NumberFormatException e) {
            reader.setCursor(start);
            throw ERROR_NOT_COMPLETE.createWithContext(reader);
        }
    }

    public record Coordinate(boolean relative, double value) {
        double from(double origin) { return relative ? origin + value : value; }
    }

    public record Coordinates(Coordinate x, Coordinate y, Coordinate z) {
        Vec3 at(Vec3 origin) { return new Vec3(x.from(origin.x), y.from(origin.y), z.from(origin.z)); }
    }
}

/*
 * Registers two Brigadier command trees: an operator tree that lists gates, closes one by UUID or
 * closes them all, and a player command that sets the access mode of the nearest gate core.
 * Listing and closing go through Gates. Access goes through GateFrames, which finds cores near the
 * player, checks that the player may configure the one found, then stores the new mode. Each
 * handler returns 1 or a count on success, and 0 after sending a failure message.
 */
package dev.zendera.quintessence.magic.gate;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.List;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.SharedSuggestionProvider;
import net.minecraft.core.GlobalPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

/**
 * Gate commands: {@code /quintessence gates list|close <id>|closeall} (permission level 2) and
 * {@code /gate access <owner|team|everyone>} for the gate core nearest the player.
 */
public final class GateCommands {

    /** How far from a core its owner may set its access. */
    private static final int ACCESS_RADIUS = 8;

    private GateCommands() {}

    /**
     * Needs the server's command dispatcher; registerAccess registers a separate root with no
     * permission requirement, so any player may run it.
     */
    public static void register(CommandDispatcher<CommandSourceStack> d) {
        // The permission check on the root covers every subcommand.
        d.register(Commands.literal("quintessence")
                .requires(s -> s.hasPermission(2))
                .then(Commands.literal("gates")
                        .then(Commands.literal("list").executes(GateCommands::list))
                        .then(Commands.literal("close")
                                .then(Commands.argument("id", StringArgumentType.string())
                                        .executes(GateCommands::close)))
                        .then(Commands.literal("closeall").executes(c -> {
                            // The result of closeAll is not checked: this branch reports success
                            // and returns 1, and the true flag also shows the message to other
                            // operators.
                            Gates.closeAll(c.getSource().getServer());
                            c.getSource().sendSuccess(() -> Component.translatable("quintessence.command.gates.closed_all"), true);
                            return 1;
                        }))));
    }

    public static void registerAccess(CommandDispatcher<CommandSourceStack> d) {
        // word() takes one unquoted token; suggestions are only hints, so any word reaches
        // access(), where setAccess decides whether it is valid.
        d.register(Commands.literal("gate")
                .then(Commands.literal("access")
                        .then(Commands.argument("access", StringArgumentType.word())
                                .suggests((c, b) -> SharedSuggestionProvider.suggest(
                                        List.of(CoreData.OWNER, CoreData.TEAM, CoreData.EVERYONE), b))
                                .executes(GateCommands::access))));
    }

    private static int list(CommandContext<CommandSourceStack> c) {
        List<Gate> gates = Gates.all(c.getSource().getServer());
        c.getSource().sendSuccess(() -> Component.translatable("quintessence.command.gates.count", gates.size()), false);
        // One line per gate: its id, its kind, and " (one end)" when it is not linked; these lines
        // are not broadcast to other operators.
        for (Gate g : gates) {
            c.getSource().sendSuccess(() -> Component.literal(g.id() + " " + g.kind()
                    + (g.linked() ? "" : " (one end)")), false);
        }
        // The command result is the number of gates, 0 when there are none.
        return gates.size();
    }

    private static int close(CommandContext<CommandSourceStack> c) {
        UUID id;
        try {
            // Text that is not a UUID throws IllegalArgumentException and gets the same unknown
            // message as a well-formed id with no matching gate.
            id = UUID.fromString(StringArgumentType.getString(c, "id"));
        } catch (IllegalArgumentException e) {
            c.getSource().sendFailure(Component.translatable("quintessence.command.gates.unknown"));
            return 0;
        }
        if (!Gates.close(c.getSource().getServer(), id)) {
            c.getSource().sendFailure(Component.translatable("quintessence.command.gates.unknown"));
            return 0;
        }
        c.getSource().sendSuccess(() -> Component.translatable("quintessence.command.gates.closed"), true);
        return 1;
    }

    private static int access(CommandContext<CommandSourceStack> c) throws CommandSyntaxException {
        // Throws a command syntax exception when the source is not a player, such as the server
        // console.
        ServerPlayer p = c.getSource().getPlayerOrException();
        MinecraftServer server = c.getSource().getServer();
        String access = StringArgumentType.getString(c, "access");
        // Only the first position returned is used; a position with no core data also ends in
        // no_core.
        List<GlobalPos> near = GateFrames.near(server, p.level().dimension(), p.blockPosition(), ACCESS_RADIUS);
        Optional<CoreData> data = near.isEmpty() ? Optional.empty() : GateFrames.get(server).core(near.get(0));
        if (data.isEmpty()) {
            c.getSource().sendFailure(Component.translatable("quintessence.command.gate.no_core"));
            return 0;
        }
        // Rights are checked before the access word is validated, so a player who may not
        // configure the core sees not_owner even for an invalid word.
        if (!GateFrames.mayConfigure(server, data.get(), p)) {
            c.getSource().sendFailure(Component.translatable("quintessence.command.gate.not_owner"));
            return 0;
        }
        if (!GateFrames.setAccess(server, near.get(0), access)) {
            c.getSource().sendFailure(Component.translatable("quintessence.command.gate.bad_access"));
            return 0;
        }
        c.getSource().sendSuccess(() -> Component.translatable("quintessence.command.gate.access", access), false);
        return 1;
    }
}

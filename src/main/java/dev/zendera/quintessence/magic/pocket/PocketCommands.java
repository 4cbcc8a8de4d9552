/*
 * Registers chat commands that read and change pockets through Pockets and PocketState, turning
 * each outcome into a translated message and a Brigadier result number. The /pocket tree acts on
 * the calling player's own pocket. The /quintessence pocket tree requires permission level 2 and
 * lets an operator visit a player's pocket by name or read the pocket count. Every handler that
 * needs a player calls getPlayerOrException, so running one without a player as the source ends in
 * a command error.
 */
package dev.zendera.quintessence.magic.pocket;

import com.mojang.authlib.GameProfile;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.List;
import java.util.Locale;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.Vec3;

/** Pocket dimension commands: the allow/deny lists, kicking visitors, the
 *  wall look, the door switch, and op-only visiting and counting. */
public final class PocketCommands {

    private PocketCommands() {}

    public static void register(CommandDispatcher<CommandSourceStack> d) {
        // StringArgumentType.word() takes one unquoted word, so each name or look argument is a
        // single token.
        d.register(Commands.literal("pocket")
                .then(Commands.literal("list").executes(PocketCommands::list))
                .then(Commands.literal("allow").then(Commands.argument("name", StringArgumentType.word())
                        .executes(c -> add(c, true))))
                .then(Commands.literal("deny").then(Commands.argument("name", StringArgumentType.word())
                        .executes(c -> add(c, false))))
                .then(Commands.literal("forget").then(Commands.argument("name", StringArgumentType.word())
                        .executes(PocketCommands::forget)))
                .then(Commands.literal("kick").executes(c -> {
                    // Always reports 1 and sends no message of its own.
                    Pockets.kickAll(c.getSource().getPlayerOrException());
                    return 1;
                }))
                .then(Commands.literal("wall").then(Commands.argument("look", StringArgumentType.word())
                        .executes(PocketCommands::wall)))
                .then(Commands.literal("door")
                        .then(Commands.literal("on").executes(c -> door(c, true)))
                        .then(Commands.literal("off").executes(c -> door(c, false)))));

        // Op-only: visiting a player's pocket and the pocket count.
        d.register(Commands.literal("quintessence").requires(s -> s.hasPermission(2))
                .then(Commands.literal("pocket")
                        .then(Commands.literal("visit").then(Commands.argument("name", StringArgumentType.word())
                                .executes(PocketCommands::visit)))
                        .then(Commands.literal("info").executes(c -> {
                            var state = PocketState.get(c.getSource().getServer());
                            c.getSource().sendSuccess(() -> Component.translatable(
                                    "quintessence.pocket.count", state.count()), false);
                            // The count itself is the command result, so other commands can read
                            // it as a number.
                            return state.count();
                        }))
                ));
    }

    private static int list(CommandContext<CommandSourceStack> c) throws CommandSyntaxException {
        ServerPlayer p = c.getSource().getPlayerOrException();
        Optional<Pocket> pocket = PocketState.get(p.server).of(p.getUUID());
        if (pocket.isEmpty()) {
            c.getSource().sendSuccess(() -> Component.translatable("quintessence.pocket.none_yet"), false);
            return 0;
        }
        Pocket pk = pocket.get();
        c.getSource().sendSuccess(() -> Component.translatable("quintessence.pocket.list_allow",
                join(pk.allowList())), false);
        c.getSource().sendSuccess(() -> Component.translatable("quintessence.pocket.list_deny",
                join(pk.denyList())), false);
        // Returns the total number of listed players, for example 3 for two allowed and one
        // denied. allowList and denyList rebuild their lists on each call, which is why they are
        // called again here.
        return pk.allowList().size() + pk.denyList().size();
    }

    private static String join(List<Pocket.Named> list) {
        // An empty list shows as a single dash instead of nothing.
        return list.isEmpty() ? "-" : String.join(", ", list.stream().map(Pocket.Named::name).toList());
    }

    private static int add(CommandContext<CommandSourceStack> c, boolean allow) throws CommandSyntaxException {
        ServerPlayer p = c.getSource().getPlayerOrException();
        String name = StringArgumentType.getString(c, "name");
        Pockets.Result r = Pockets.add(p, allow, name);
        // Every outcome, not only success, goes out as a success message. The key comes from the
        // Result constant, lowercased with Locale.ROOT so it doesn't depend on the server locale:
        // DONE gives quintessence.pocket.list.done. Renaming a Result constant therefore needs a
        // matching translation key.
        c.getSource().sendSuccess(() -> Component.translatable(
                "quintessence.pocket.list." + r.name().toLowerCase(Locale.ROOT), name), false);
        // Only DONE counts as success in the command result.
        return r == Pockets.Result.DONE ? 1 : 0;
    }

    private static int forget(CommandContext<CommandSourceStack> c) throws CommandSyntaxException {
        ServerPlayer p = c.getSource().getPlayerOrException();
        String name = StringArgumentType.getString(c, "name");
        Optional<GameProfile> profile = Pockets.profile(p.server, name);
        if (profile.isEmpty()) {
            c.getSource().sendFailure(Component.translatable("quintessence.pocket.list.unknown", name));
            return 0;
        }
        UUID id = profile.get().getId();
        // Removes the id once with true and once with false, the same flag add uses for allow and
        // deny. The message says forgotten even if the id was on neither list.
        Pockets.remove(p, true, id);
        Pockets.remove(p, false, id);
        c.getSource().sendSuccess(() -> Component.translatable("quintessence.pocket.list.forgotten", name), false);
        return 1;
    }

    private static int wall(CommandContext<CommandSourceStack> c) throws CommandSyntaxException {
        String look = StringArgumentType.getString(c, "look");
        for (PocketWallBlock.Wall w : PocketWallBlock.Wall.values()) {
            // The argument is lowercased with Locale.ROOT before matching, and the first Wall
            // whose lang() equals it wins.
            if (w.lang().equals(look.toLowerCase(Locale.ROOT))) {
                // The ordinal is what Pocket stores, so the order of Wall's constants is part of
                // the saved data.
                Pockets.setWall(c.getSource().getPlayerOrException(), w.ordinal());
                c.getSource().sendSuccess(() -> Component.translatable(
                        "quintessence.pocket.wall_set", Component.translatable(
                                "quintessence.pocket.wall." + w.lang())), false);
                return 1;
            }
        }
        c.getSource().sendFailure(Component.translatable("quintessence.pocket.wall_unknown", look));
        return 0;
    }

    private static int door(CommandContext<CommandSourceStack> c, boolean on) throws CommandSyntaxException {
        // Sends no message and returns 1 whatever setSwitch does.
        Pockets.setSwitch(c.getSource().getPlayerOrException(), on);
        return 1;
    }

    private static int visit(CommandContext<CommandSourceStack> c) throws CommandSyntaxException {
        ServerPlayer p = c.getSource().getPlayerOrException();
        String name = StringArgumentType.getString(c, "name");
        Optional<GameProfile> profile = Pockets.profile(p.server, name);
        Optional<Pocket> pocket = profile.flatMap(g -> PocketState.get(p.server).of(g.getId()));
        ServerLevel level = Pockets.level(p.server);
        // A name with no profile, a player without a pocket and a missing pocket level all produce
        // the same none_for message.
        if (pocket.isEmpty() || level == null) {
            c.getSource().sendFailure(Component.translatable("quintessence.pocket.none_for", name));
            return 0;
        }
        Vec3 at = Pockets.pad(pocket.get());
        // Yaw -90 faces east (+X) and pitch 0 looks level.
        p.teleportTo(level, at.x, at.y, at.z, -90f, 0f);
        return 1;
    }
}

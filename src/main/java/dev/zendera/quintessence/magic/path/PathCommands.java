/*
 * Registers the path commands with Brigadier and holds helpers that the path screens call on the
 * server. Every admin path subcommand goes through each. It resolves the target players, applies a
 * Change to the PathData from Paths.of, then calls Paths.sync so the client copy follows. The
 * player count is the command result. Aspect and hybrid picks leave the decision to
 * Paths.chooseAspect and Rites.pickHybrid. An unknown id or a refusal sends one failure message
 * and returns 0.
 */
package dev.zendera.quintessence.magic.path;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;

import dev.zendera.quintessence.magic.wellspring.Wellsprings;

import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Locale;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.SharedSuggestionProvider;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

/**
 * Path commands: {@code /awakening aspect <id>} and {@code /awakening hybrid <id>} for every
 * player, and the testing commands under {@code /quintessence} (permission level 2):
 * {@code path set|stage|points}, {@code spark grant} and {@code aspect choose}.
 */
public final class PathCommands {

    private PathCommands() {}

    public static void register(CommandDispatcher<CommandSourceStack> d) {
        // The awakening tree has no requires call, so any player may use it. The aspect node is
        // built afresh by aspect() for both trees.
        d.register(Commands.literal("awakening")
                .then(Commands.literal("aspect").then(aspect()))
                .then(Commands.literal("hybrid")
                        .then(Commands.argument("id", StringArgumentType.word())
                                .suggests((c, b) -> SharedSuggestionProvider.suggest(
                                        Arrays.stream(Hybrid.values()).map(Hybrid::id), b))
                                .executes(PathCommands::hybrid))));
        // set replaces the walked path, and setPath also marks a path as chosen.
        var set = Commands.literal("set").then(Commands.argument("targets", EntityArgument.players())
                .then(path().executes(c -> each(c, "set", (p, d2) -> d2.setPath(path(c))))));
        // Brigadier rejects a stage outside 0 to Paths.MAX_STAGE before the Change runs. The stage
        // helper then lifts the points to that stage's floor.
        var stage = Commands.literal("stage").then(Commands.argument("targets", EntityArgument.players())
                .then(path().then(Commands.argument("stage", IntegerArgumentType.integer(0, Paths.MAX_STAGE))
                        .executes(c -> each(c, "stage", (p, d2) -> stage(d2, path(c), IntegerArgumentType.getInteger(c, "stage")))))));
        var points = Commands.literal("points").then(Commands.argument("targets", EntityArgument.players())
                .then(Commands.argument("amount", IntegerArgumentType.integer()).executes(c -> each(c, "points", (p, d2) -> {
                    // Only the current path's points move. A target with no path is left as it
                    // was, but it still counts in the reported total. The result never drops below
                    // 0; for example, 30 points with amount -50 gives 0.
                    if (d2.path() != null) d2.setPoints(d2.path(),
                            Math.max(0, d2.points(d2.path()) + IntegerArgumentType.getInteger(c, "amount")));
                }))));
        // The permission check on the root covers every subcommand.
        d.register(Commands.literal("quintessence")
                .requires(s -> s.hasPermission(2))
                .then(Commands.literal("aspect").then(Commands.literal("choose").then(aspect())))
                .then(Commands.literal("spark").then(Commands.literal("grant")
                        .then(Commands.argument("targets", EntityArgument.players())
                                .executes(c -> each(c, "spark", (p, d2) -> d2.setSpark(true))))))
                .then(Commands.literal("path").then(set).then(stage).then(points)));
    }

    /** Chooses a path for the player, as the path offer screen asks; the result is told on the action bar. */
    public static void pick(ServerPlayer p, String pathId) {
        // An unknown path id returns without any message.
        var path = ManaPath.byId(pathId);
        if (path.isEmpty()) return;
        // The result's name in lower case picks the translation key: a constant FOO gives
        // quintessence.path.choose.foo. The true argument puts the message on the action bar.
        Paths.Result r = Paths.choose(p, path.get());
        p.displayClientMessage(Component.translatable("quintessence.path.choose." + r.name().toLowerCase(Locale.ROOT),
                Component.translatable(path.get().key())), true);
    }

    /** Whether the player stands among the stones of a well-spring. */
    public static boolean atWellspring(ServerPlayer p) {
        // Looks for a well-spring within Wellsprings.STONE_RADIUS of the player's block position.
        return Wellsprings.nearest(p.serverLevel(), p.blockPosition(), Wellsprings.STONE_RADIUS).isPresent();
    }

    private static RequiredArgumentBuilder<CommandSourceStack, String> aspect() {
        return Commands.argument("id", StringArgumentType.word())
                .suggests((c, b) -> SharedSuggestionProvider.suggest(Arrays.stream(Aspect.values()).map(Aspect::id), b))
                .executes(c -> {
                    // Fails the command when the source is not a player, such as the server
                    // console.
                    ServerPlayer p = c.getSource().getPlayerOrException();
                    var a = Aspect.byId(StringArgumentType.getString(c, "id"));
                    // An unknown id and a refusal from Paths.chooseAspect give the same message.
                    if (a.isEmpty() || !Paths.chooseAspect(p, a.get())) {
                        c.getSource().sendFailure(Component.translatable("quintessence.aspect.cannot"));
                        return 0;
                    }
                    // false keeps the success from being broadcast to operators.
                    c.getSource().sendSuccess(() -> Component.translatable("quintessence.aspect.chosen",
                            Component.translatable(a.get().key())), false);
                    return 1;
                });
    }

    private static int hybrid(CommandContext<CommandSourceStack> c) throws CommandSyntaxException {
        // Only a player can pick a hybrid; any other source makes the command fail.
        ServerPlayer p = c.getSource().getPlayerOrException();
        var h = Hybrid.byId(StringArgumentType.getString(c, "id"));
        // On success nothing is sent from here; the command only returns 1.
        if (h.isEmpty() || !Rites.pickHybrid(p, h.get())) {
            c.getSource().sendFailure(Component.translatable("quintessence.altar.hybrid_unavailable"));
            return 0;
        }
        return 1;
    }

    private static RequiredArgumentBuilder<CommandSourceStack, String> path() {
        return Commands.argument("path", StringArgumentType.word())
                .suggests((c, b) -> SharedSuggestionProvider.suggest(Arrays.stream(ManaPath.values()).map(ManaPath::id), b));
    }

    private static ManaPath path(CommandContext<CommandSourceStack> c) throws CommandSyntaxException {
        // An unknown id becomes a command syntax error. Each lambda calls this before changing
        // anything, so the first target throws and no player is changed.
        return ManaPath.byId(StringArgumentType.getString(c, "path")).orElseThrow(
                () -> new SimpleCommandExceptionType(Component.translatable("quintessence.path.unknown")).create());
    }

    /** A stage comes with at least the points of its threshold, so the bar starts at its floor. */
    private static void stage(PathData d, ManaPath path, int stage) {
        // Worked example with thresholds [100, 250]: stage 2 with 40 points sets the points to
        // 250. Points already above the floor are kept. Stage 0, or a stage past the end of the
        // list, sets only the stage.
        d.setStage(path, stage);
        List<Integer> t = Paths.thresholds(path);
        if (stage > 0 && stage <= t.size()) d.setPoints(path, Math.max(d.points(path), t.get(stage - 1)));
    }

    /** A change to one player's path state; it may read the command's arguments. */
    private interface Change {
        /**
         * Declared to throw so the lambdas can call path(c) directly.
         */
        void apply(ServerPlayer p, PathData d) throws CommandSyntaxException;
    }

    private static int each(CommandContext<CommandSourceStack> c, String what, Change change) throws CommandSyntaxException {
        // EntityArgument fails the command when the selector matches no player.
        Collection<ServerPlayer> targets = EntityArgument.getPlayers(c, "targets");
        for (ServerPlayer p : targets) {
            change.apply(p, Paths.of(p));
            // Synced right after each change so each client copy shows the new state.
            Paths.sync(p);
        }
        // true broadcasts the message to other operators. The translation receives the number of
        // targets.
        c.getSource().sendSuccess(() -> Component.translatable("quintessence.command.path." + what, targets.size()), true);
        return targets.size();
    }
}

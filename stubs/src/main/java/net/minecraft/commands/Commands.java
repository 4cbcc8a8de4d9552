// Stand-in for Minecraft's Commands: plain, written from this mod's calls.
package net.minecraft.commands;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.ParseResults;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.DynamicCommandExceptionType;
import java.util.function.Predicate;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.commands.arguments.ResourceLocationArgument;
import net.minecraft.commands.arguments.coordinates.Vec3Argument;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.level.GameType;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.CommandEvent;

/**
 * Holds the dispatcher with the vanilla commands the mod's cheat page sends (gamemode, effect give,
 * time set, weather clear, tp to a position); runs command lines and reports their errors to the source.
 */
public class Commands {
    private static final DynamicCommandExceptionType ERROR_UNKNOWN_EFFECT = new DynamicCommandExceptionType(id ->
            Component.translatableWithFallback("argument.resource.not_found", "Can't find element '%s' of type '%s'", id, "minecraft:mob_effect"));
    private final CommandDispatcher<CommandSourceStack> dispatcher = new CommandDispatcher<>();

    public Commands() {
        // Only the self form; Minecraft's gamemode also takes an optional target.
        var gamemode = literal("gamemode").requires(hasPermission(2));
        for (GameType type : GameType.values()) {
            gamemode.then(literal(type.getName()).executes(c -> {
                if (!c.getSource().getPlayerOrException().setGameMode(type)) return 0;
                c.getSource().sendSuccess(() -> Component.translatableWithFallback("commands.gamemode.success.self", "Set own game mode to %s",
                        Component.translatableWithFallback("gameMode." + type.getName(), type.getName())), true);
                return 1;
            }));
        }
        dispatcher.register(gamemode);
        // seconds and amplifier are required here; in Minecraft they, and a hideParticles flag,
        // are optional, and the target may be several entities.
        dispatcher.register(literal("effect").requires(hasPermission(2)).then(literal("give")
                .then(argument("target", EntityArgument.player()).then(argument("effect", ResourceLocationArgument.id())
                        .then(argument("seconds", IntegerArgumentType.integer(1, 1000000))
                                .then(argument("amplifier", IntegerArgumentType.integer(0, 255)).executes(Commands::giveEffect)))))));
        dispatcher.register(literal("time").requires(hasPermission(2)).then(literal("set")
                .then(literal("day").executes(c -> setTime(c.getSource(), 1000)))
                .then(literal("night").executes(c -> setTime(c.getSource(), 13000)))));
        dispatcher.register(literal("weather").requires(hasPermission(2)).then(literal("clear").executes(c -> {
            // Always 12000 ticks; Minecraft's weather clear without a duration picks a random one.
            c.getSource().getServer().overworld().setWeatherParameters(12000, 0, false, false);
            c.getSource().sendSuccess(() -> Component.translatableWithFallback("commands.weather.set.clear", "Set the weather to clear"), true);
            return 1;
        })));
        dispatcher.register(literal("tp").requires(hasPermission(2)).then(argument("target", EntityArgument.player())
                .then(argument("location", Vec3Argument.vec3()).executes(c -> {
                    ServerPlayer p = EntityArgument.getPlayer(c, "target");
                    Vec3 to = Vec3Argument.getVec3(c, "location");
                    p.teleportTo(c.getSource().getLevel(), to.x, to.y, to.z, p.getYRot(), p.getXRot());
                    c.getSource().sendSuccess(() -> Component.translatableWithFallback("commands.teleport.success.location.single",
                            "Teleported %s to %s, %s, %s", p.getDisplayName(), to.x, to.y, to.z), true);
                    return 1;
                }))));
    }

    /** Instant effects last the given number of ticks, others that many seconds. */
    private static int giveEffect(CommandContext<CommandSourceStack> c) throws CommandSyntaxException {
        ResourceLocation id = ResourceLocationArgument.getId(c, "effect");
        Holder<MobEffect> effect = BuiltInRegistries.MOB_EFFECT.getHolder(id).orElseThrow(() -> ERROR_UNKNOWN_EFFECT.create(id));
        ServerPlayer p = EntityArgument.getPlayer(c, "target");
        int seconds = IntegerArgumentType.getInteger(c, "seconds");
        int duration = effect.value().isInstantenous() ? seconds : seconds * 20;
        if (!p.addEffect(new MobEffectInstance(effect, duration, IntegerArgumentType.getInteger(c, "amplifier")), c.getSource().getEntity())) {
            c.getSource().sendFailure(Component.translatableWithFallback("commands.effect.give.failed",
                    "Unable to apply this effect (target is either immune to effects, or has something stronger)"));
            return 0;
        }
        c.getSource().sendSuccess(() -> Component.translatableWithFallback("commands.effect.give.success.single",
                "Applied effect %s to %s", effect.value().getDisplayName(), p.getDisplayName()), true);
        return 1;
    }

    private static int setTime(CommandSourceStack source, int time) {
        for (ServerLevel level : source.getServer().getAllLevels()) level.setDayTime(time);
        source.sendSuccess(() -> Component.translatableWithFallback("commands.time.set", "Set the time to %s", time), true);
        return time;
    }

    public CommandDispatcher<CommandSourceStack> getDispatcher() { return dispatcher; }

    public static LiteralArgumentBuilder<CommandSourceStack> literal(String name) {
        return LiteralArgumentBuilder.literal(name);
    }

    public static <T> RequiredArgumentBuilder<CommandSourceStack, T> argument(String name, ArgumentType<T> type) {
        return RequiredArgumentBuilder.argument(name, type);
    }

    public static Predicate<CommandSourceStack> hasPermission(int level) {
        return s -> s.hasPermission(level);
    }

    /** Runs one command line ("/" optional); returns its result, 0 on failure. */
    public int performPrefixedCommand(CommandSourceStack source, String command) {
        String line = command.startsWith("/") ? command.substring(1) : command;
        return performCommand(dispatcher.parse(line, source), line);
    }

    public int performCommand(ParseResults<CommandSourceStack> parse, String command) {
        CommandSourceStack source = parse.getContext().getSource();
        CommandEvent event = new CommandEvent(parse);
        if (NeoForge.EVENT_BUS.post(event).isCanceled()) {
            if (event.getException() != null) source.sendFailure(Component.literal(String.valueOf(event.getException().getMessage())));
            return 0;
        }
        try {
            return dispatcher.execute(event.getParseResults());
        } catch (CommandSyntaxException e) {
            // Only the message; Minecraft also sends the command text up to the error position.
            source.sendFailure(Component.literal(e.getMessage()));
            return 0;
        } catch (RuntimeException e) {
            org.slf4j.LoggerFactory.getLogger(Commands.class).error("Command exception: /{}", command, e);
            source.sendFailure(Component.translatableWithFallback("command.failed", "An unexpected error occurred trying to execute that command"));
            return 0;
        }
    }

    public enum CommandSelection { ALL, DEDICATED, INTEGRATED }
}

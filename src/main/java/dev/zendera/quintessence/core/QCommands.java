/*
 * Registers the server's chat commands for the magic systems and implements the admin handlers
 * behind them. register first hands the dispatcher to the other command registrars, then builds a
 * player-facing duel command and the "quintessence" tree, which needs permission level 2. Each
 * node of that tree reads its Brigadier arguments and calls into the mana, casting, progression,
 * weather, rift, nemesis, ranking and validation code. Handlers report through the command source
 * with sendSuccess or sendFailure and return an integer, usually 1 or 0, though several return a
 * count or a stat instead. Handlers that change a player attachment call syncData afterwards so
 * the client copy follows the server.
 */
package dev.zendera.quintessence.core;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.FloatArgumentType;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import dev.zendera.quintessence.api.FxKind;
import dev.zendera.quintessence.api.ValidationReport;
import dev.zendera.quintessence.magic.Knowledge;
import dev.zendera.quintessence.magic.ManaPool;
import dev.zendera.quintessence.magic.gate.GateCommands;
import dev.zendera.quintessence.magic.merchant.MerchantVisits;
import dev.zendera.quintessence.magic.merchant.RiftMerchant;
import dev.zendera.quintessence.magic.path.PathCommands;
import dev.zendera.quintessence.magic.pentagram.Pentagram;
import dev.zendera.quintessence.magic.pentagram.SpellMatrix;
import dev.zendera.quintessence.magic.pocket.PocketCommands;
import dev.zendera.quintessence.magic.progress.Challenges;
import dev.zendera.quintessence.magic.progress.Mastery;
import dev.zendera.quintessence.magic.progress.PerkCards;
import dev.zendera.quintessence.magic.progress.Progress;
import dev.zendera.quintessence.magic.progress.Progression;
import dev.zendera.quintessence.magic.progress.Ranking;
import dev.zendera.quintessence.magic.spells.Casting;
import dev.zendera.quintessence.magic.spells.Inscription;
import dev.zendera.quintessence.magic.spells.SecretSpells;
import dev.zendera.quintessence.magic.spells.SpellFocus;
import dev.zendera.quintessence.magic.weather.ActivePhenomenon;
import dev.zendera.quintessence.magic.weather.Phenomenon;
import dev.zendera.quintessence.magic.weather.WeatherDirector;
import dev.zendera.quintessence.magic.weather.WeatherState;
import dev.zendera.quintessence.magic.wellspring.WellspringLocate;
import dev.zendera.quintessence.magic.world.Duels;
import dev.zendera.quintessence.magic.world.Nemeses;
import dev.zendera.quintessence.magic.world.Pet;
import dev.zendera.quintessence.magic.world.Rifts;
import dev.zendera.quintessence.network.Fx;
import dev.zendera.quintessence.network.ProgressActionPayload;
import dev.zendera.quintessence.network.QNetwork;
import dev.zendera.quintessence.registry.QAttachments;
import dev.zendera.quintessence.registry.QDatapackRegistries;

import java.util.Arrays;
import java.util.Locale;
import java.util.Optional;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.SharedSuggestionProvider;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.commands.arguments.ResourceLocationArgument;
import net.minecraft.core.BlockPos;
import net.minecraft.core.RegistryAccess;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.Vec3;

/**
 * Only static members; the private constructor below stops anyone creating an instance, and the
 * only field is a display cap for validate.
 */
public final class QCommands {

    /**
     * Caps how many validation entries validate prints one per line; the rest are folded into one
     * count line, e.g. 27 entries print 20 lines plus a line reporting 7 more.
     */
    private static final int MAX_LINES = 20;

    private QCommands() {
    }

    /**
     * Must be given the server's dispatcher while commands are being registered. The helper
     * registrars run first, then the duel root and the quintessence root are added. The duel root
     * has no requires clause, so any source may reach it, while the quintessence root is gated.
     */
    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        PathCommands.register(dispatcher);
        GateCommands.register(dispatcher);
        GateCommands.registerAccess(dispatcher);
        PocketCommands.register(dispatcher);
        CheatCommands.register(dispatcher);
        // The literals accept, decline and forfeit sit beside a player argument; Brigadier prefers
        // a literal child that matches the input exactly, so "duel accept" is not parsed as an
        // invite. Every branch needs a player as source: getPlayerOrException throws a
        // CommandSyntaxException from the console, which Brigadier reports as a failed command.
        dispatcher.register(Commands.literal("duel")
            .then(Commands.literal("accept").executes(c -> {
                Duels.accept(c.getSource().getPlayerOrException());
                return 1;
            }))
            .then(Commands.literal("decline").executes(c -> {
                Duels.decline(c.getSource().getPlayerOrException());
                return 1;
            }))
            .then(Commands.literal("forfeit").executes(c -> {
                Duels.forfeit(c.getSource().getPlayerOrException());
                return 1;
            }))
            .then(Commands.argument("player", EntityArgument.player()).executes(c -> {
                // The executing player is the inviter and the argument is the target; the node
                // returns 1 whatever Duels.invite decides.
                Duels.invite(c.getSource().getPlayerOrException(), EntityArgument.getPlayer(c, "player"));
                return 1;
            })));

        // One node per effect kind, with an optional colour argument.
        LiteralArgumentBuilder<CommandSourceStack> fx = Commands.literal("fx");
        // Builds the fx subtree before the root so it can be attached as one of the root's
        // children. Each FxKind constant becomes a literal, and each literal has two paths:
        // without an argument it plays the fixed default colour 0x9B5CFF, with "rgb" it plays the
        // colour given.
        for (FxKind kind : FxKind.values()) {
            // Locale.ROOT keeps the lowercased literal the same whatever the server's default
            // locale is, so command text and scripts match on every machine.
            String name = kind.name().toLowerCase(Locale.ROOT);
            // The rgb bounds 0 to 0xFFFFFF allow only 24-bit colour values; Brigadier rejects
            // anything outside them before playFx runs.
            fx.then(Commands.literal(name)
                .executes(c -> playFx(c, kind, 0x9B5CFF))
                .then(Commands.argument("rgb", IntegerArgumentType.integer(0, 0xFFFFFF))
                    .executes(c -> playFx(c, kind, IntegerArgumentType.getInteger(c, "rgb")))));
        }

        // The requires check on the root gates every child and hides the whole tree from sources
        // below permission level 2. In sendSuccess calls here, the boolean decides whether other
        // operators are told as well; commands that change the world pass true, read-only ones
        // pass false.
        dispatcher.register(Commands.literal("quintessence")
            .requires(s -> s.hasPermission(2))
            .then(Commands.literal("validate").executes(QCommands::validate))
            .then(Commands.literal("perf")
                .executes(QCommands::perf)
                .then(Commands.literal("reset").executes(c -> {
                    // Clears the collected timings so the next perf report starts from zero; the
                    // reply goes only to the caller.
                    Perf.reset();
                    c.getSource().sendSuccess(() -> Component.translatable("quintessence.perf.reset"), false);
                    return 1;
                })))
            .then(Commands.literal("mana")
                .then(Commands.argument("player", EntityArgument.player())
                    .executes(QCommands::showMana)
                    .then(Commands.literal("set").then(Commands.argument("amount", FloatArgumentType.floatArg(0))
                        .executes(QCommands::setMana)))
                    .then(Commands.literal("add").then(Commands.argument("amount", FloatArgumentType.floatArg())
                        .executes(QCommands::addMana)))
                    .then(Commands.literal("full").executes(QCommands::fillMana))))
            .then(fx)
            .then(Commands.literal("cast")
                .then(Commands.argument("slot", IntegerArgumentType.integer(0, 15))
                    .executes(c -> {
                        // Slot is bounded 0 to 15 by the argument. Casting.start reports its
                        // outcome as a Failure value, which is passed to QNetwork.tell whatever it
                        // is; the command result is 1 only for NONE, so scripts can test it.
                        ServerPlayer p = c.getSource().getPlayerOrException();
                        Casting.Failure f = Casting.start(p, IntegerArgumentType.getInteger(c, "slot"));
                        QNetwork.tell(p, f);
                        return f == Casting.Failure.NONE ? 1 : 0;
                    })))
            .then(Commands.literal("release").executes(c -> {
                // The counterpart to cast for the executing player; it always returns 1 and sends
                // no reply.
                Casting.release(c.getSource().getPlayerOrException());
                return 1;
            }))
            .then(Commands.literal("inscribe")
                .then(Commands.argument("slot", IntegerArgumentType.integer(0, 15))
                    .then(Commands.argument("spell", ResourceLocationArgument.id())
                        .suggests((c, b) -> SharedSuggestionProvider.suggestResource(c.getSource().registryAccess()
                            .registryOrThrow(QDatapackRegistries.SPELL).keySet(), b))
                        .executes(c -> inscribe(c, ""))
                        .then(Commands.argument("drawing", StringArgumentType.greedyString())
                            .executes(c -> inscribe(c, StringArgumentType.getString(c, "drawing")))))))
            .then(Commands.literal("preview")
                .then(Commands.argument("spell", ResourceLocationArgument.id())
                    .then(Commands.argument("drawing", StringArgumentType.greedyString())
                        .executes(QCommands::preview))))
            .then(Commands.literal("unlock")
                .then(Commands.argument("player", EntityArgument.player())
                    .then(Commands.literal("spell")
                        .then(Commands.argument("id", StringArgumentType.greedyString())
                            .executes(c -> unlock(c, true))))
                    .then(Commands.literal("element")
                        .then(Commands.argument("id", StringArgumentType.greedyString())
                            .executes(c -> unlock(c, false))))
                    .then(Commands.literal("focus")
                        .then(Commands.argument("id", StringArgumentType.greedyString())
                            .executes(QCommands::unlockFocus)))))
            .then(Commands.literal("weather")
                .then(Commands.literal("status").executes(c -> {
                    // Weather state is kept per server but timed by the overworld's game time.
                    // Intensity is shown as a rounded percentage, e.g. 0.734 prints 73%. Remaining
                    // time is ticks divided by 20 with integer division, e.g. 1210 ticks left
                    // prints 60 s. Open phenomena print no remaining time, and each queued entry
                    // then prints its start offset and its duration in seconds.
                    MinecraftServer server = c.getSource().getServer();
                    WeatherState state = WeatherState.get(server);
                    long now = server.overworld().getGameTime();
                    ActivePhenomenon a = state.active();
                    c.getSource().sendSuccess(() -> Component.literal(a == null ? "no phenomenon"
                        : a.type().id() + " at " + Math.round(a.intensity(now) * 100f) + "%"
                            + (a.open() ? "" : ", " + (a.end() - now) / 20 + " s left")), false);
                    // Each queued entry is shown on its own line; the loop variable is a fresh
                    // value per pass, so each message lambda captures its own entry.
                    for (WeatherState.Scheduled s : state.queue()) {
                        c.getSource().sendSuccess(() -> Component.literal("planned: " + s.type().id()
                            + " in " + (s.start() - now) / 20 + " s for " + s.duration() / 20 + " s"), false);
                    }
                    return 1;
                }))
                .then(Commands.literal("start")
                    .then(Commands.argument("phenomenon", StringArgumentType.word())
                        .suggests((c, sb) -> SharedSuggestionProvider.suggest(Arrays.stream(Phenomenon.values())
                            .map(Phenomenon::id), sb))
                        .executes(c -> startWeather(c, 600))
                        .then(Commands.argument("seconds", IntegerArgumentType.integer(10, 36000))
                            .executes(c -> startWeather(c, IntegerArgumentType.getInteger(c, "seconds"))))))
                .then(Commands.literal("stop").executes(c -> {
                    // Always ends the overworld phenomenon through WeatherDirector and always
                    // reports success, with the reply also broadcast to operators.
                    ServerLevel level = c.getSource().getServer().overworld();
                    WeatherDirector.end(level, WeatherState.get(level.getServer()), level.getGameTime());
                    c.getSource().sendSuccess(() -> Component.literal("the phenomenon fades"), true);
                    return 1;
                })))
            .then(Commands.literal("merchant")
                .then(Commands.literal("summon").executes(c -> {
                    // Searches around the executing player's position with the fixed arguments 2
                    // and 4 and the player's own random source. An empty result stops the command
                    // with 0; otherwise the merchant is created at the spot found, with an empty
                    // string and the configured lifetime.
                    ServerPlayer player = c.getSource().getPlayerOrException();
                    Optional<Vec3> spot = MerchantVisits.findSpot(player.serverLevel(),
                        player.position(), 2, 4, player.getRandom());
                    if (spot.isEmpty()) {
                        c.getSource().sendFailure(Component.literal("no safe floor near you"));
                        return 0;
                    }
                    RiftMerchant.create(player.serverLevel(), spot.get(), "",
                        QConfig.get(QConfig.MERCHANT_LIFETIME));
                    c.getSource().sendSuccess(() -> Component.literal("a merchant stands nearby"), true);
                    return 1;
                }))
                .then(Commands.literal("arrive").executes(c -> {
                    ServerPlayer player = c.getSource().getPlayerOrException();
                    // Unlike summon, the spot search and spawn are left wholly to
                    // MerchantVisits.announce; only its boolean is turned into the reply and the 1
                    // or 0 result.
                    boolean ok = MerchantVisits.announce(player);
                    if (!ok) c.getSource().sendFailure(Component.literal("no safe floor 8 to 24 blocks from you"));
                    return ok ? 1 : 0;
                })))
            .then(Commands.literal("pet")
                .then(Commands.literal("dante").executes(c -> spawnPet(c, 0)))
                .then(Commands.literal("maciej").executes(c -> spawnPet(c, 1)))
                .then(Commands.literal("michael").executes(c -> spawnPet(c, 2)))
                .then(Commands.literal("furras").executes(c -> spawnPet(c, 3))))
            .then(Commands.literal("wellspring")
                .then(Commands.literal("locate").executes(c -> {
                    // Searches from the block containing the source's position out to 6400 blocks
                    // in the source's own level. The success text prints only the X and Z of the
                    // site found.
                    ServerLevel level = c.getSource().getLevel();
                    Optional<BlockPos> site = WellspringLocate.nearest(level,
                        BlockPos.containing(c.getSource().getPosition()), 6400);
                    if (site.isEmpty()) {
                        c.getSource().sendFailure(Component.literal(
                            "no Wellspring site within 6400 blocks (Overworld only)"));
                        return 0;
                    }
                    c.getSource().sendSuccess(() -> Component.literal("the nearest Wellspring site: "
                        + site.get().getX() + " " + site.get().getZ()), false);
                    return 1;
                })))
            .then(Commands.literal("rift")
                .then(Commands.literal("open").executes(c -> openRift(c, null, null))
                    .then(Commands.argument("level", StringArgumentType.word())
                        .suggests((c, sb) -> SharedSuggestionProvider.suggest(Arrays.stream(Rifts.Level.values())
                            .map(Rifts.Level::key), sb))
                        .executes(c -> openRift(c, StringArgumentType.getString(c, "level"), null))
                        .then(Commands.argument("element", ResourceLocationArgument.id())
                            .executes(c -> openRift(c, StringArgumentType.getString(c, "level"),
                                ResourceLocationArgument.getId(c, "element"))))))
                .then(Commands.literal("list").executes(c -> {
                    // Prints a summary line with the open count and the next scheduled day, then
                    // one line per open rift with its id, element, level key, position and wave.
                    Rifts rifts = Rifts.get(c.getSource().getServer());
                    c.getSource().sendSuccess(() -> Component.literal(rifts.all().size()
                        + " open, next on day " + rifts.nextDay()), false);
                    for (Rifts.Rift r : rifts.all()) {
                        c.getSource().sendSuccess(() -> Component.literal("#" + r.id() + " " + r.element()
                            + " " + r.level().key() + " at " + r.pos().toShortString() + " wave " + r.wave()), false);
                    }
                    return 1;
                }))
                .then(Commands.literal("close").executes(c -> {
                    // Picks the open rift nearest the source's position; when there is none it
                    // returns 0 without a reply.
                    Rifts rifts = Rifts.get(c.getSource().getServer());
                    Rifts.Rift r = rifts.nearest(BlockPos.containing(c.getSource().getPosition()));
                    if (r == null) return 0;
                    rifts.close(c.getSource().getServer(), r);
                    c.getSource().sendSuccess(() -> Component.literal("rift closed"), true);
                    return 1;
                }))
                .then(Commands.literal("next").executes(c -> {
                    Rifts rifts = Rifts.get(c.getSource().getServer());
                    // Day time divided by 24000 is the current day number, e.g. a day time of
                    // 50000 gives day 2; storing that as the next rift day brings the next opening
                    // forward to today.
                    rifts.setNext((int) (c.getSource().getServer().overworld().getDayTime() / 24000));
                    c.getSource().sendSuccess(() -> Component.literal("a rift opens within ten seconds"), true);
                    return 1;
                })))
            .then(Commands.literal("nemesis")
                .then(Commands.literal("create").then(Commands.argument("player", EntityArgument.player()).executes(c -> {
                    // createFor looks around the given player; its boolean chooses between the two
                    // reply texts and also gives the 1 or 0 result.
                    boolean ok = Nemeses.get(c.getSource().getServer()).createFor(EntityArgument.getPlayer(c, "player"));
                    c.getSource().sendSuccess(() -> Component.literal(ok ? "nemesis created"
                        : "no hostile mob within 32 blocks"), true);
                    return ok ? 1 : 0;
                })))
                .then(Commands.literal("list").executes(c -> {
                    // One line per nemesis: id, name component, rank key, then the strengths and
                    // weaknesses as their string forms.
                    for (Nemeses.Nemesis n : Nemeses.get(c.getSource().getServer()).all()) {
                        c.getSource().sendSuccess(() -> Component.literal("#" + n.id() + " ").append(n.name())
                            .append(" " + n.rank().key() + " " + n.strengths() + " " + n.weaknesses()), false);
                    }
                    return 1;
                }))
                .then(Commands.literal("remove").then(Commands.argument("id", IntegerArgumentType.integer(1))
                    .executes(c -> Nemeses.get(c.getSource().getServer())
                        .remove(c.getSource().getServer(), IntegerArgumentType.getInteger(c, "id")) ? 1 : 0))))
            .then(Commands.literal("cooldowns")
                .then(Commands.argument("player", EntityArgument.player())
                    .then(Commands.literal("reset").executes(c -> {
                        // Empties the target's cooldown attachment and syncs it so the client
                        // clears its copy too; no reply is sent.
                        ServerPlayer p = EntityArgument.getPlayer(c, "player");
                        p.getData(QAttachments.COOLDOWNS).clear();
                        p.syncData(QAttachments.COOLDOWNS);
                        return 1;
                    }))))
            .then(Commands.literal("progress")
                .then(Commands.argument("player", EntityArgument.player()).executes(QCommands::progress)))
            .then(Commands.literal("respec")
                .then(Commands.argument("player", EntityArgument.player()).executes(c -> {
                    // A result other than OK is reported as nothing to sell back and returns 0. On
                    // success the updated progress is printed through progress(c), which reads
                    // this node's "player" argument again.
                    ServerPlayer p = EntityArgument.getPlayer(c, "player");
                    PerkCards.Result r = PerkCards.respec(p, true);
                    if (r != PerkCards.Result.OK) {
                        c.getSource().sendFailure(Component.literal("nothing to sell back"));
                        return 0;
                    }
                    return progress(c);
                })))
            .then(Commands.literal("ap")
                .then(Commands.argument("player", EntityArgument.player())
                    .then(Commands.literal("give").then(Commands.argument("amount", IntegerArgumentType.integer(1))
                        .executes(c -> {
                            // Amounts below 1 are rejected by the argument. After adding AP, the
                            // result becomes the player's new AP total through progress(c).
                            ServerPlayer p = EntityArgument.getPlayer(c, "player");
                            Progression.of(p).earnAp(IntegerArgumentType.getInteger(c, "amount"));
                            return progress(c);
                        })))))
            .then(Commands.literal("ranking")
                .executes(c -> ranking(c, Ranking.Category.CASTS))
                .then(Commands.argument("category", StringArgumentType.word())
                    .suggests((c, b) -> SharedSuggestionProvider.suggest(Arrays.stream(Ranking.Category.values())
                        .map(Ranking.Category::key), b))
                    .executes(c -> {
                        // Suggestions offer only the category keys, but a word argument accepts
                        // any text, so the loop matches the key by hand and an unknown word is
                        // reported with 0. With no argument the root node above defaults to the
                        // casts category.
                        String k = StringArgumentType.getString(c, "category");
                        for (Ranking.Category cat : Ranking.Category.values()) {
                            if (cat.key().equals(k)) return ranking(c, cat);
                        }
                        c.getSource().sendFailure(Component.literal("unknown category " + k));
                        return 0;
                    })))
            .then(Commands.literal("action")
                .then(Commands.argument("player", EntityArgument.player())
                    .then(Commands.argument("action", IntegerArgumentType.integer(0, ProgressActionPayload.RESPEC))
                        .then(Commands.argument("id", ResourceLocationArgument.id())
                            .then(Commands.argument("arg", IntegerArgumentType.integer())
                                .executes(c -> new ProgressActionPayload(
                                    IntegerArgumentType.getInteger(c, "action"),
                                    ResourceLocationArgument.getId(c, "id"),
                                    IntegerArgumentType.getInteger(c, "arg"))
                                    .apply(EntityArgument.getPlayer(c, "player")) ? 1 : 0)))))));
    }

    /**
     * Needs a "player" argument in the calling node, which is why respec and ap give can call it.
     * Challenges.roll runs before any value is read, so the weekly line shows whatever roll
     * changed. The command result is the current AP, e.g. 35 AP makes the command return 35.
     */
    private static int progress(CommandContext<CommandSourceStack> c) throws CommandSyntaxException {
        ServerPlayer p = EntityArgument.getPlayer(c, "player");
        Progress pr = Progression.of(p);
        Challenges.roll(p);
        var src = c.getSource();
        // Locale.ROOT keeps the number formatting the same on every server locale; stats are read
        // by their string keys.
        src.sendSuccess(() -> Component.literal(String.format(Locale.ROOT,
            "%s: %d AP (%d earned), %d casts, %d reactions, %d kills, %d damage",
            p.getGameProfile().getName(), pr.ap(), pr.apEarned(),
            pr.stats().total("casts"), pr.stats().total("reactions"),
            pr.stats().total("kills"), pr.stats().total("damage")))
            .withStyle(ChatFormatting.GOLD), false);
        // One line per spell in the mastery cast map, each with its count, the rank Mastery
        // derives from it and the perks granted.
        pr.mastery().casts().forEach((s, n) -> src.sendSuccess(() -> Component.literal(String.format(
            Locale.ROOT, "  mastery %s: %d casts, rank %d, perks %s",
            s, n, Mastery.rank(pr, s), Mastery.perks(pr, s))), false));
        src.sendSuccess(() -> Component.literal("  affinity " + pr.affinity().points()
            + " chosen " + pr.affinity().chosen()), false);
        src.sendSuccess(() -> Component.literal("  hunter " + pr.hunter()), false);
        // A player with no worn title prints "-" in its place.
        src.sendSuccess(() -> Component.literal("  titles " + pr.titles()
            + " worn " + pr.title().map(Object::toString).orElse("-")), false);
        src.sendSuccess(() -> Component.literal("  cards " + pr.cards() + " worn " + pr.equipped()), false);
        src.sendSuccess(() -> Component.literal("  week " + pr.weekly().week()
            + " goals " + pr.weekly().goals() + " progress " + pr.weekly().progress()
            + " done " + pr.weekly().done()), false);
        return pr.ap();
    }

    /**
     * Updates the board for every online player before reading it, so their rows are current while
     * offline players keep their last stored rows. Asks for the top 10 and returns how many rows
     * were printed, so an empty board returns 0.
     */
    private static int ranking(CommandContext<CommandSourceStack> c, Ranking.Category cat) {
        Ranking r = Ranking.get(c.getSource().getServer());
        // Refresh the board for everyone currently online before reading it.
        for (ServerPlayer p : c.getSource().getServer().getPlayerList().getPlayers()) r.update(p);
        var top = r.top(cat, 10);
        c.getSource().sendSuccess(() -> Component.translatable("quintessence.ranking.header", cat.key())
            .withStyle(ChatFormatting.GOLD), false);
        for (int i = 0; i < top.size(); i++) {
            Ranking.Row row = top.get(i);
            // Places count from 1; the copy exists because the lambda can't capture the changing
            // loop index.
            int place = i + 1;
            c.getSource().sendSuccess(() -> Component.literal(place + ". "
                + row.name() + " - " + row.get(cat)), false);
        }
        return top.size();
    }

    /**
     * Shared by both inscribe paths: the path without a drawing passes an empty string. A blank
     * drawing gives a plain matrix for the spell; otherwise the drawing is parsed, and any parse
     * error message is shown to the caller with a result of 0.
     */
    private static int inscribe(CommandContext<CommandSourceStack> c, String drawing)
            throws CommandSyntaxException {
        ServerPlayer p = c.getSource().getPlayerOrException();
        int slot = IntegerArgumentType.getInteger(c, "slot");
        ResourceLocation spell = ResourceLocationArgument.getId(c, "spell");
        SpellMatrix matrix;
        try {
            // isBlank also treats a drawing of only spaces as no drawing.
            matrix = drawing.isBlank() ? SpellMatrix.plain(spell) : Pentagram.parse(spell, drawing);
        } catch (IllegalArgumentException e) {
            c.getSource().sendFailure(Component.literal(e.getMessage()));
            return 0;
        }
        // Inscription refusals map to translation keys by lowercasing the constant name, so a
        // constant named A_B uses "quintessence.fail.a_b".
        Casting.Failure f = Inscription.inscribe(p, slot, Optional.of(matrix));
        if (f != Casting.Failure.NONE) {
            c.getSource().sendFailure(Component.translatable("quintessence.fail." + f.name().toLowerCase(Locale.ROOT)));
            return 0;
        }
        c.getSource().sendSuccess(() -> Component.translatable("quintessence.inscribed",
            spell.toString(), slot), false);
        return 1;
    }

    /**
     * Dry run that changes nothing: it parses and compiles the drawing and reports the result
     * without touching any player. Parse errors stop it with 0, and the result is 1 only when a
     * spell compiles.
     */
    private static int preview(CommandContext<CommandSourceStack> c) {
        ResourceLocation spell = ResourceLocationArgument.getId(c, "spell");
        SpellMatrix matrix;
        try {
            matrix = Pentagram.parse(spell, StringArgumentType.getString(c, "drawing"));
        } catch (IllegalArgumentException e) {
            c.getSource().sendFailure(Component.literal(e.getMessage()));
            return 0;
        }
        // Compiled against the source's registries, with 0 and null as the last two arguments.
        Casting.Compiled compiled = Casting.compile(c.getSource().registryAccess(), matrix, 0, null);
        Pentagram.Result r = compiled.drawing();
        // Drawing details print only when the compile produced a drawing result: link counts, a
        // QUINTESSENCE marker for a complete drawing, then the three multipliers to two decimals.
        if (r != null) {
            c.getSource().sendSuccess(() -> Component.literal(String.format(Locale.ROOT,
                "sides %d, star %d%s | power x%.2f, mana x%.2f, cooldown x%.2f",
                r.sideLinks(), r.starLinks(), r.complete() ? ", QUINTESSENCE" : "",
                r.powerMult(), r.costMult(), r.cooldownMult())), false);
            // Element weights print as whole percentages, e.g. a weight of 0.333 prints "33%";
            // each reported problem follows as a failure line.
            r.weights().forEach((e, w) -> c.getSource().sendSuccess(() -> Component.literal(
                String.format(Locale.ROOT, "  %s %.0f%%", e, w.doubleValue() * 100)), false));
            r.problems().forEach(pr -> c.getSource().sendFailure(Component.literal("  " + pr)));
        }
        compiled.spell().ifPresent(s -> c.getSource().sendSuccess(() -> Component.literal(
            String.format(Locale.ROOT, "=> %s, damage %.1f, mana %.1f, cooldown %d ticks",
                s.element(), s.damage(1f), s.manaCost(), s.cooldown())), false));
        // A missing spell is explained through the same "quintessence.fail." key scheme that
        // inscribe uses.
        if (compiled.spell().isEmpty()) {
            c.getSource().sendFailure(Component.translatable("quintessence.fail."
                + compiled.failure().name().toLowerCase(Locale.ROOT)));
        }
        return compiled.spell().isPresent() ? 1 : 0;
    }

    /**
     * Handles both the spell and the element branch: "spell" picks the registry. An id matches a
     * key when it is "all", the full "namespace:path" text or just the path, so a bare path can
     * match keys in several namespaces. Only unlocks that return true are counted and, for spells,
     * passed to SecretSpells.onLearned.
     */
    private static int unlock(CommandContext<CommandSourceStack> c, boolean spell) throws CommandSyntaxException {
        ServerPlayer p = EntityArgument.getPlayer(c, "player");
        // Greedy strings keep trailing spaces, so trimming lets "fire " still match a key.
        String id = StringArgumentType.getString(c, "id").trim();
        Knowledge k = p.getData(QAttachments.KNOWLEDGE);
        RegistryAccess access = c.getSource().registryAccess();
        var keys = spell ? access.registryOrThrow(QDatapackRegistries.SPELL).keySet()
            : access.registryOrThrow(QDatapackRegistries.ELEMENT).keySet();
        int count = 0;
        for (ResourceLocation key : keys) {
            if (!id.equals("all") && !key.toString().equals(id) && !key.getPath().equals(id)) continue;
            if (spell ? k.unlockSpell(key) : k.unlockElement(key)) {
                count++;
                if (spell) SecretSpells.onLearned(p, key);
            }
        }
        // Synced once after the loop, even when nothing changed, rather than once per key.
        p.syncData(QAttachments.KNOWLEDGE);
        // Copied into an effectively final local for the message lambda; the result is the same
        // count, so 0 when nothing matched or no unlock returned true.
        int n = count;
        c.getSource().sendSuccess(() -> Component.translatable("quintessence.unlocked", n, p.getDisplayName()), true);
        return count;
    }

    /**
     * Same "all" or exact-name matching as unlock, but against the focus enum's serialized names,
     * with no namespace form. The && short-circuits, so unlockFocus runs only for matching foci.
     */
    private static int unlockFocus(CommandContext<CommandSourceStack> c) throws CommandSyntaxException {
        ServerPlayer p = EntityArgument.getPlayer(c, "player");
        String id = StringArgumentType.getString(c, "id").trim();
        Knowledge k = p.getData(QAttachments.KNOWLEDGE);
        int count = 0;
        for (SpellFocus f : SpellFocus.values()) {
            if ((id.equals("all") || f.getSerializedName().equals(id)) && k.unlockFocus(f)) count++;
        }
        p.syncData(QAttachments.KNOWLEDGE);
        int n = count;
        c.getSource().sendSuccess(() -> Component.translatable("quintessence.unlocked", n, p.getDisplayName()), true);
        return count;
    }

    /**
     * Returns 0 when the report is empty, otherwise the full entry count, including the entries
     * cut off by MAX_LINES. ERROR entries are shown in red and all other severities in yellow.
     */
    private static int validate(CommandContext<CommandSourceStack> c) {
        ValidationReport report = Validation.run(c.getSource().getServer());
        if (report.isEmpty()) {
            c.getSource().sendSuccess(() -> Component.translatable("quintessence.validate.none")
                .withStyle(ChatFormatting.GREEN), false);
            return 0;
        }
        c.getSource().sendSuccess(() -> Component.translatable("quintessence.validate.header",
            report.entries().size()).withStyle(ChatFormatting.GOLD), false);
        report.entries().stream().limit(MAX_LINES).forEach(e ->
            c.getSource().sendSuccess(() -> Component.literal("[" + e.severity() + "] "
                + e.source() + ": " + e.message()).withStyle(e.severity() == ValidationReport.Severity.ERROR
                    ? ChatFormatting.RED : ChatFormatting.YELLOW), false));
        if (report.entries().size() > MAX_LINES) {
            c.getSource().sendSuccess(() -> Component.translatable("quintessence.validate.more",
                report.entries().size() - MAX_LINES), false);
        }
        return report.entries().size();
    }

    /**
     * Header with the tick count, then the 12 lines Perf.top returns, names padded to 34
     * characters so the averages line up. The result is the tick count.
     */
    private static int perf(CommandContext<CommandSourceStack> c) {
        c.getSource().sendSuccess(() -> Component.translatable("quintessence.perf.header",
            Perf.ticks()).withStyle(ChatFormatting.GOLD), false);
        for (Perf.Line line : Perf.top(12)) {
            c.getSource().sendSuccess(() -> Component.literal(String.format(Locale.ROOT,
                "%-34s avg %.4f ms  max %.4f ms", line.name(), line.avgMs(), line.maxMs())), false);
        }
        return Perf.ticks();
    }

    /**
     * Mana values print with one decimal. The result is the current mana truncated to an int, e.g.
     * 47.9 returns 47; changed also uses it as the result after an edit.
     */
    private static int showMana(CommandContext<CommandSourceStack> c) throws CommandSyntaxException {
        ServerPlayer player = EntityArgument.getPlayer(c, "player");
        ManaPool mana = QAttachments.mana(player);
        c.getSource().sendSuccess(() -> Component.translatable("quintessence.mana.show",
            player.getDisplayName(), String.format(Locale.ROOT, "%.1f", mana.mana()),
            String.format(Locale.ROOT, "%.1f", mana.max())), false);
        return (int) mana.mana();
    }

    /** Returns the player's mana pool, or null after reporting a failure if the pool has no capacity. */
    private static ManaPool changeable(CommandContext<CommandSourceStack> c, ServerPlayer player) {
        ManaPool mana = QAttachments.mana(player);
        // set, add and full all pass through this check before writing, so none of them writes to
        // a pool whose max is zero or below.
        if (mana.max() <= 0) {
            c.getSource().sendFailure(Component.translatable("quintessence.mana.none",
                player.getDisplayName()));
            return null;
        }
        return mana;
    }

    /**
     * The shared tail of every mana edit: syncs the attachment to the client, calls markSent, then
     * echoes the new values through showMana, whose return becomes the command result.
     */
    private static int changed(CommandContext<CommandSourceStack> c, ServerPlayer player, ManaPool mana)
            throws CommandSyntaxException {
        player.syncData(QAttachments.MANA);
        mana.markSent();
        return showMana(c);
    }

    /**
     * The argument only enforces a lower bound of 0; any upper limit is left to ManaPool.set.
     */
    private static int setMana(CommandContext<CommandSourceStack> c) throws CommandSyntaxException {
        ServerPlayer player = EntityArgument.getPlayer(c, "player");
        ManaPool mana = changeable(c, player);
        if (mana == null) return 0;
        mana.set(FloatArgumentType.getFloat(c, "amount"));
        return changed(c, player, mana);
    }

    /**
     * The amount may be negative, e.g. 30 mana with "add -50" calls set(-20), so any bound is
     * again ManaPool.set's concern.
     */
    private static int addMana(CommandContext<CommandSourceStack> c) throws CommandSyntaxException {
        ServerPlayer player = EntityArgument.getPlayer(c, "player");
        ManaPool mana = changeable(c, player);
        if (mana == null) return 0;
        mana.set(mana.mana() + FloatArgumentType.getFloat(c, "amount"));
        return changed(c, player, mana);
    }

    /**
     * Sets the pool to its own max; the capacity check has already ruled out a max of zero or
     * below.
     */
    private static int fillMana(CommandContext<CommandSourceStack> c) throws CommandSyntaxException {
        ServerPlayer player = EntityArgument.getPlayer(c, "player");
        ManaPool mana = changeable(c, player);
        if (mana == null) return 0;
        mana.set(mana.max());
        return changed(c, player, mana);
    }

    /**
     * kind is the index 0 to 3 chosen by the four pet literals; the pet spawns at the source's
     * position in the source's level and is announced to operators.
     */
    private static int spawnPet(CommandContext<CommandSourceStack> c, int kind) {
        Pet pet = Pet.spawnWild(c.getSource().getLevel(), kind, c.getSource().getPosition());
        c.getSource().sendSuccess(() -> Component.translatable("quintessence.pet.spawned",
            pet.getDisplayName()), true);
        return 1;
    }

    /**
     * Plays one block above the source's position, with the last argument fixed at 1f; the result
     * is always 1.
     */
    private static int playFx(CommandContext<CommandSourceStack> c, FxKind kind, int rgb) {
        Fx.play(c.getSource().getLevel(), kind, c.getSource().getPosition().add(0, 1, 0), rgb, 1f);
        return 1;
    }

    /**
     * A null level or element means the caller left it out, and null is passed on to openNear. A
     * given level that Rifts.Level.parse doesn't recognise fails with the list of level names
     * before anything opens. A null rift means no spot was found.
     */
    private static int openRift(CommandContext<CommandSourceStack> c, String level, ResourceLocation element)
            throws CommandSyntaxException {
        Rifts.Level l = level == null ? null : Rifts.Level.parse(level);
        if (level != null && l == null) {
            c.getSource().sendFailure(Component.literal("levels: easy, medium, hard, catastrophe"));
            return 0;
        }
        Rifts.Rift r = Rifts.get(c.getSource().getServer())
            .openNear(c.getSource().getPlayerOrException(), element, l, true);
        if (r == null) c.getSource().sendFailure(Component.literal("no dry ground found nearby"));
        return r == null ? 0 : 1;
    }

    /**
     * seconds is 600 from the node without an argument, otherwise 10 to 36000. Ids that
     * Phenomenon.byId doesn't know fail with 0, since the word argument accepts any text.
     */
    private static int startWeather(CommandContext<CommandSourceStack> c, int seconds) {
        Phenomenon p = Phenomenon.byId(StringArgumentType.getString(c, "phenomenon"));
        if (p == null) {
            c.getSource().sendFailure(Component.literal("unknown phenomenon"));
            return 0;
        }
        ServerLevel level = c.getSource().getServer().overworld();
        long now = level.getGameTime();
        // Precipitating phenomena also set vanilla weather: clear time 0 and rain for seconds * 20
        // ticks, e.g. 600 s gives 12000 ticks. Thunder is switched on only for MAGIC_STORM.
        if (p.precip()) {
            level.setWeatherParameters(0, seconds * 20, true, p == Phenomenon.MAGIC_STORM);
        }
        WeatherState state = WeatherState.get(level.getServer());
        // Precipitating phenomena are started with an end of -1; others end at now plus seconds *
        // 20 ticks, with the product taken as a long so it adds to the long game time.
        WeatherDirector.start(level, state, p, now, p.precip() ? -1 : now + seconds * 20L);
        c.getSource().sendSuccess(() -> Component.literal(p.id() + " started"), true);
        return 1;
    }
}

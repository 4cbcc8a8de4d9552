// Stand-in for Minecraft's EntitySelector: plain, written from this mod's calls.
package net.minecraft.commands.arguments.selector;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.UUID;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

/** A parsed player selector, resolved when the command runs; options other than limit= and name= are skipped. */
public class EntitySelector {
    private static final SimpleCommandExceptionType ERROR_INVALID =
            new SimpleCommandExceptionType(Component.translatableWithFallback("argument.entity.invalid", "Invalid name or UUID"));
    private static final SimpleCommandExceptionType ERROR_UNKNOWN_SELECTOR =
            new SimpleCommandExceptionType(Component.translatableWithFallback("argument.entity.selector.unknown", "Unknown selector type"));

    private final char kind;
    private final String playerName;
    private final UUID uuid;
    private final int limit;
    private final String nameFilter;

    private EntitySelector(char kind, String playerName, UUID uuid, int limit, String nameFilter) {
        this.kind = kind;
        this.playerName = playerName;
        this.uuid = uuid;
        this.limit = limit;
        this.nameFilter = nameFilter;
    }

    public static EntitySelector parse(StringReader reader) throws CommandSyntaxException {
        int start = reader.getCursor();
        if (reader.canRead() && reader.peek() == '@') {
            reader.skip();
            if (!reader.canRead()) throw ERROR_UNKNOWN_SELECTOR.createWithContext(reader);
            char kind = reader.read();
            if ("spare".indexOf(kind) < 0) {
                reader.setCursor(start);
                throw ERROR_UNKNOWN_SELECTOR.createWithContext(reader);
            }
            int limit = kind == 's' || kind == 'p' || kind == 'r' ? 1 : Integer.MAX_VALUE;
            String name = null;
            if (reader.canRead() && reader.peek() == '[') {
                reader.skip();
                while (reader.canRead() && reader.peek() != ']') {
                    reader.skipWhitespace();
                    String key = reader.readUnquotedString();
                    reader.skipWhitespace();
                    reader.expect('=');
                    reader.skipWhitespace();
                    String value = reader.readString();
                    // Any integer is accepted here, and a later limit= replaces an earlier one.
                    // Minecraft rejects a limit below 1 and a repeated limit=, and it throws on
                    // unknown option names.
                    if (key.equals("limit")) limit = Integer.parseInt(value);
                    else if (key.equals("name")) name = value;
                    reader.skipWhitespace();
                    if (reader.canRead() && reader.peek() == ',') reader.skip();
                }
                reader.expect(']');
            }
            return new EntitySelector(kind, null, null, limit, name);
        }
        while (reader.canRead() && reader.peek() != ' ') reader.skip();
        String word = reader.getString().substring(start, reader.getCursor());
        if (word.isEmpty()) throw ERROR_INVALID.createWithContext(reader);
        try {
            return new EntitySelector('u', null, UUID.fromString(word), 1, null);
        } catch (IllegalArgumentException e) {
            if (word.length() > 16) {
                reader.setCursor(start);
                throw ERROR_INVALID.createWithContext(reader);
            }
            return new EntitySelector('n', word, null, 1, null);
        }
    }

    public int getMaxResults() { return limit; }

    public boolean isPlayersOnly() { return kind != 'e'; }

    /**
     * No permission check is made before resolving. Minecraft refuses @-selectors to sources below
     * permission level 2.
     */
    public List<ServerPlayer> findPlayers(CommandSourceStack source) throws CommandSyntaxException {
        List<ServerPlayer> all = new ArrayList<>(source.getServer().getPlayerList().getPlayers());
        List<ServerPlayer> out = new ArrayList<>();
        switch (kind) {
            case 'n' -> {
                ServerPlayer p = source.getServer().getPlayerList().getPlayerByName(playerName);
                if (p != null) out.add(p);
            }
            case 'u' -> {
                ServerPlayer p = source.getServer().getPlayerList().getPlayer(uuid);
                if (p != null) out.add(p);
            }
            case 's' -> {
                if (source.getEntity() instanceof ServerPlayer p) out.add(p);
            }
            case 'p' -> all.stream().min(Comparator.comparingDouble(p -> p.position().distanceToSqr(source.getPosition()))).ifPresent(out::add);
            case 'r' -> {
                if (!all.isEmpty()) out.add(all.get(source.getServer().overworld().getRandom().nextInt(all.size())));
            }
            default -> out.addAll(all);
        }
        // The name is compared literally, so a leading ! is treated as part of the name. In
        // Minecraft, name=!x means every player except x.
        if (nameFilter != null) out.removeIf(p -> !p.getGameProfile().getName().equals(nameFilter));
        return out.size() > limit ? out.subList(0, limit) : out;
    }

    public ServerPlayer findSinglePlayer(CommandSourceStack source) throws CommandSyntaxException {
        List<ServerPlayer> found = findPlayers(source);
        if (found.size() != 1) throw EntityArgument.NO_PLAYERS_FOUND.create();
        return found.get(0);
    }
}

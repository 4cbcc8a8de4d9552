/*
 * Registers an operator-only /quintessence command tree that hands out item kits, teleports the
 * player to named dimensions or spots, spawns motes, and kills nearby hostile mobs or the player's
 * thralls. register turns every name in KITS and PLACES into its own literal subcommand and binds
 * that name into the executor lambda. The executors pull the player from the source, so running
 * them from a non-player source throws a CommandSyntaxException. teleport chains dimension and
 * then safeSpot to choose where to land. Each executor returns a count that is passed back to
 * brigadier as the command result.
 */
package dev.zendera.quintessence.core;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import dev.zendera.quintessence.magic.mobs.Mote;
import dev.zendera.quintessence.magic.mobs.MoteRules;
import dev.zendera.quintessence.magic.necro.Thralls;
import dev.zendera.quintessence.registry.QBlocks;
import dev.zendera.quintessence.registry.QDataComponents;
import dev.zendera.quintessence.registry.QDatapackRegistries;
import dev.zendera.quintessence.registry.QItems;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.SharedSuggestionProvider;
import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.Vec3;

/**
 * Testing commands under {@code /quintessence} (permission level 2):
 * {@code give kit <kit>}, {@code tp <place>}, {@code summon mote <kind>},
 * {@code clear mobs [radius]} and {@code clear thralls}.
 */
public final class CheatCommands {
    // Dimensions (including modded ones), plus world spawn and the player's last death.
    public static final List<String> PLACES =
            List.of("overworld", "nether", "end", "twilight", "aether", "otherside", "spawn", "death");

    /**
     * Each name here needs a matching case in kit; without one the subcommand hands out an empty
     * list and reports 0.
     */
    public static final List<String> KITS = List.of("materials", "gear", "paxels", "gates", "runes");

    private CheatCommands() {}

    /**
     * Maps a place name to a dimension key, with "spawn" sharing the overworld; "death" and
     * unknown names give null. The modded keys are built whether or not those dimensions exist,
     * and teleport reports no_dimension when the server has no such level.
     */
    public static ResourceKey<Level> dimension(String place) {
        return switch (place) {
            case "nether" -> Level.NETHER;
            case "end" -> Level.END;
            case "overworld", "spawn" -> Level.OVERWORLD;
            case "aether" -> ResourceKey.create(Registries.DIMENSION,
                    ResourceLocation.fromNamespaceAndPath("aether", "the_aether"));
            case "twilight" -> ResourceKey.create(Registries.DIMENSION,
                    ResourceLocation.fromNamespaceAndPath("twilightforest", "twilight_forest"));
            case "otherside" -> ResourceKey.create(Registries.DIMENSION,
                    ResourceLocation.fromNamespaceAndPath("deeperdarker", "otherside"));
            default -> null;
        };
    }

    // /quintessence summon mote <kind> — spawns the mote in front of the player,
    // facing back toward them.
    private static int summonMote(CommandContext<CommandSourceStack> c, String kind) throws CommandSyntaxException {
        // The kind is checked before the player is fetched, so an unknown kind fails with 0 even
        // from a non-player source.
        if (!MoteRules.ELEMENTS.contains(kind)) {
            c.getSource().sendFailure(Component.literal("Unknown kind: " + kind));
            return 0;
        }
        var p = c.getSource().getPlayerOrException();
        Mote mote = Mote.create(p.serverLevel(), kind);
        // Mote.create may return null, and in that case the command returns 0 without sending any
        // message.
        if (mote == null) return 0;
        // The y factor is 0, so only the horizontal part of the look vector counts, and looking up
        // or down brings the spot closer. For example, a player at (10,64,10) looking level along
        // +x gets a mote at (13,65,10).
        Vec3 at = p.position().add(p.getLookAngle().multiply(3, 0, 3)).add(0, 1, 0);
        // Adding 180 to the player's yaw turns the mote back toward the player.
        mote.moveTo(at.x, at.y, at.z, p.getYRot() + 180, 0);
        p.serverLevel().addFreshEntity(mote);
        return 1;
    }

    public static void register(CommandDispatcher<CommandSourceStack> d) {
        LiteralArgumentBuilder<CommandSourceStack> kit = Commands.literal("kit");
        // Each iteration captures its own k, so every literal gives its own kit.
        for (String k : KITS) kit.then(Commands.literal(k).executes(c -> giveKit(c, k)));
        LiteralArgumentBuilder<CommandSourceStack> tp = Commands.literal("tp");
        for (String p : PLACES) tp.then(Commands.literal(p).executes(c -> teleport(c, p)));
        // The permission check covers the whole tree. "clear mobs" without an argument uses radius
        // 32, and brigadier rejects radii outside 1 to 128.
        d.register(Commands.literal("quintessence")
                .requires(s -> s.hasPermission(2))
                .then(Commands.literal("give").then(kit))
                .then(tp)
                .then(Commands.literal("summon")
                        .then(Commands.literal("mote")
                                .then(Commands.argument("kind", StringArgumentType.word())
                                        .suggests((c, b) -> SharedSuggestionProvider.suggest(MoteRules.ELEMENTS, b))
                                        .executes(c -> summonMote(c, StringArgumentType.getString(c, "kind"))))))
                .then(Commands.literal("clear")
                        .then(Commands.literal("mobs").executes(c -> clearMobs(c, 32))
                                .then(Commands.argument("radius", IntegerArgumentType.integer(1, 128))
                                        .executes(c -> clearMobs(c, IntegerArgumentType.getInteger(c, "radius")))))
                        .then(Commands.literal("thralls").executes(CheatCommands::clearThralls))));
    }

    /** The items a kit hands out; empty for an unknown kit name. */
    public static List<ItemStack> kit(String name, HolderLookup.Provider lookup) {
        List<ItemStack> out = new ArrayList<>();
        switch (name) {
            case "materials" -> {
                out.add(new ItemStack(QItems.ASTRALITE_INGOT.get(), 64));
                out.add(new ItemStack(QItems.STARSTEEL_INGOT.get(), 64));
                out.add(new ItemStack(QItems.MANASTEEL_INGOT.get(), 64));
                out.add(new ItemStack(QItems.CRYING_OBSIDIAN_POWDER.get(), 64));
            }
            case "gear" -> {
                out.add(new ItemStack(QItems.MANASTEEL_PICKAXE.get()));
                out.add(new ItemStack(QItems.MANASTEEL_SWORD.get()));
                out.add(new ItemStack(QItems.STAFF.get()));
            }
            // Gives one single item for each PAXELS value.
            case "paxels" -> QItems.PAXELS.values().forEach(i -> out.add(new ItemStack(i.get())));
            case "gates" -> {
                out.add(new ItemStack(QBlocks.GATE_CORE.asItem()));
                out.add(new ItemStack(QBlocks.ASTRAL_GATE_FRAME.asItem(), 12));
                out.add(new ItemStack(QBlocks.GATE_SELECTOR.asItem()));
                out.add(new ItemStack(QBlocks.KEY_VAULT.asItem()));
                // One gate key per registered destination.
                lookup.lookup(QDatapackRegistries.DESTINATION).ifPresent(reg -> reg.listElements().forEach(h -> {
                    var key = new ItemStack(QItems.GATE_KEY.get());
                    key.set(QDataComponents.DESTINATION.get(), h.key().location());
                    out.add(key);
                }));
            }
            case "runes" -> {
                out.add(new ItemStack(QItems.RUNE_BLANK.get(), 32));
            }
            default -> {}
        }
        return out;
    }

    private static int giveKit(CommandContext<CommandSourceStack> c, String name) throws CommandSyntaxException {
        var p = c.getSource().getPlayerOrException();
        List<ItemStack> stacks = kit(name, c.getSource().registryAccess());
        // Any stack the inventory refuses is dropped at the player instead of being lost.
        for (ItemStack s : stacks) if (!p.getInventory().add(s)) p.drop(s, false);
        c.getSource().sendSuccess(() -> Component.translatable(
                "quintessence.cheat.kit_given", name, stacks.size()), true);
        // The count is of stacks, not items, so the "materials" kit reports 4.
        return stacks.size();
    }

    // A place to stand at the given column: the End's spawn platform, the lowest
    // open two-block gap in dimensions with a ceiling, otherwise the surface.
    public static BlockPos safeSpot(ServerLevel level, int x, int z) {
        // Load the target chunk before reading its blocks.
        level.getChunk(x >> 4, z >> 4);
        // The End always returns its fixed spawn platform and ignores x and z.
        if (level.dimension() == Level.END) return ServerLevel.END_SPAWN_POINT;
        // The scan runs upward from 32 above the minimum build height up to 8 below the logical
        // top, and the lowest match wins. With a minimum of 0 and a logical height of 128, y runs
        // from 32 to 119. If nothing matches, the method falls through to the heightmap.
        if (level.dimensionType().hasCeiling()) {
            // The heightmap would point at the roof; scan upward for solid ground
            // with two free blocks above it.
            for (int y = level.getMinBuildHeight() + 32;
                    y < level.getMinBuildHeight() + level.getLogicalHeight() - 8; y++) {
                BlockPos at = new BlockPos(x, y, z);
                // The block underfoot must be solid, while the feet and head blocks only need
                // empty collision shapes, so grass or liquid there still counts as free.
                if (level.getBlockState(at.below()).isSolid()
                        && level.getBlockState(at).getCollisionShape(level, at).isEmpty()
                        && level.getBlockState(at.above()).getCollisionShape(level, at.above()).isEmpty()) {
                    return at;
                }
            }
        }
        // MOTION_BLOCKING gives the first y above the top motion-blocking block, so the player
        // lands standing on the surface.
        return new BlockPos(x, level.getHeight(Heightmap.Types.MOTION_BLOCKING, x, z), z);
    }

    /** Teleports the player to a place from {@link #PLACES}, keeping their rotation. */
    private static int teleport(CommandContext<CommandSourceStack> c, String place)
            throws CommandSyntaxException {
        var p = c.getSource().getPlayerOrException();
        MinecraftServer server = c.getSource().getServer();
        ServerLevel level;
        BlockPos at;
        if (place.equals("death")) {
            // The last death location is optional, and it also fails when its dimension is not
            // loaded on this server.
            var death = p.getLastDeathLocation();
            level = death.map(g -> server.getLevel(g.dimension())).orElse(null);
            if (level == null) {
                c.getSource().sendFailure(Component.translatable("quintessence.cheat.no_death"));
                return 0;
            }
            // Calling get is safe here because a non-null level implies the optional was present.
            // The player lands on the exact death position without the safeSpot search.
            at = death.get().pos();
        } else {
            level = server.getLevel(dimension(place));
            if (level == null) {
                c.getSource().sendFailure(Component.translatable("quintessence.cheat.no_dimension", place));
                return 0;
            }
            // Spawn goes to the world spawn column; every other place to 0/0.
            if (place.equals("spawn")) {
                // dimension maps "spawn" to the overworld, so this uses the overworld's shared
                // spawn column.
                at = safeSpot(level, level.getSharedSpawnPos().getX(), level.getSharedSpawnPos().getZ());
            } else {
                at = safeSpot(level, 0, 0);
            }
        }
        // Adding 0.5 centres the player on the block column, and y is used unchanged.
        p.teleportTo(level, at.getX() + 0.5, at.getY(), at.getZ() + 0.5, p.getYRot(), p.getXRot());
        c.getSource().sendSuccess(() -> Component.translatable("quintessence.cheat.teleported", place), true);
        return 1;
    }

    private static int clearMobs(CommandContext<CommandSourceStack> c, int radius) throws CommandSyntaxException {
        var p = c.getSource().getPlayerOrException();
        int n = 0;
        // The player's bounding box is inflated by radius on every side, so the area is a box
        // rather than a sphere; radius 32 reaches 32 blocks out in each direction.
        for (Mob m : p.serverLevel().getEntitiesOfClass(Mob.class, p.getBoundingBox().inflate(radius))) {
            // Only hostile mobs, and never thralls.
            if (m instanceof Enemy && !Thralls.isThrall(m)) { m.kill(); n++; }
        }
        // The count is copied because the message lambda needs an effectively final value, and n
        // is changed inside the loop.
        int killed = n;
        c.getSource().sendSuccess(() -> Component.translatable("quintessence.cheat.cleared_mobs", killed), true);
        return n;
    }

    // Kills every thrall belonging to the player.
    private static int clearThralls(CommandContext<CommandSourceStack> c) throws CommandSyntaxException {
        var p = c.getSource().getPlayerOrException();
        // Every mob in the returned list is killed, and the count reported is the list's size.
        List<Mob> all = Thralls.of(p);
        for (Mob m : all) m.kill();
        int n = all.size();
        c.getSource().sendSuccess(() -> Component.translatable("quintessence.cheat.cleared_thralls", n), true);
        return n;
    }
}

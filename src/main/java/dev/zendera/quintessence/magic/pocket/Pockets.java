package dev.zendera.quintessence.magic.pocket;

import com.mojang.authlib.GameProfile;

import dev.zendera.quintessence.api.FxKind;
import dev.zendera.quintessence.core.Allies;
import dev.zendera.quintessence.core.PlayerCleanup;
import dev.zendera.quintessence.core.QConfig;
import dev.zendera.quintessence.core.Quintessence;
import dev.zendera.quintessence.magic.ManaCost;
import dev.zendera.quintessence.magic.PlayerSettings;
import dev.zendera.quintessence.magic.gate.Gate;
import dev.zendera.quintessence.magic.gate.GateEnd;
import dev.zendera.quintessence.magic.gate.GateState;
import dev.zendera.quintessence.magic.gate.Gates;
import dev.zendera.quintessence.magic.spells.SpellDef;
import dev.zendera.quintessence.magic.travel.Travel;
import dev.zendera.quintessence.network.Fx;
import dev.zendera.quintessence.network.PocketInfoPayload;
import dev.zendera.quintessence.registry.QAttachments;
import dev.zendera.quintessence.registry.QBlocks;
import dev.zendera.quintessence.registry.QDatapackRegistries;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BlastFurnaceBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.ChestBlock;
import net.minecraft.world.level.block.SmokerBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.portal.DimensionTransition;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * One extra dimension, one chamber per player.
 *
 * <p>Chambers sit on a grid in the {@code quintessence:pocket} level -- one per
 * plot, {@code SPACING} apart, wrapping into the next row every
 * {@code PER_ROW}. The owner's pocket gate leads from an outside door into
 * the chamber; who may pass is set by the owner's allow and deny lists and
 * the everyone and team flags.
 *
 * <p>Layout is versioned per pocket: older pockets are upgraded to
 * {@link #LAYOUT} when they are next ensured or stood in.
 */
public final class Pockets {

	/**
	 * Not instantiable; everything here is static.
	 */
	private Pockets() {}

	/** The pocket dimension. */
	public static final ResourceLocation DIMENSION = Quintessence.id("pocket");
	/** The spell whose mana share sets the cost of opening the door. */
	public static final ResourceLocation SPELL = Quintessence.id("pocket_door");

	/** Plot grid pitch. A chamber is far smaller; the gap is the margin. */
	static final int SPACING = 128;
	/** Plots per row before the grid wraps. */
	static final int PER_ROW = 32;
	/** Offset of plot 0's chamber from the grid origin. */
	static final int MARGIN = 32;

	/** Chamber floor in the pocket's own coordinates. */
	public static final int FLOOR_Y = 32;
	/**
	 * Lowest barrier row on the chamber sides; the barrier runs from here up to two rows below the
	 * floor line.
	 */
	static final int WALL_BOTTOM = 16;
	/** The ceiling row. */
	static final int CEILING = 63;

	/** Ticks to stay quiet after telling a player no, so denial is not spam. */
	private static final int TOLD_TICKS = 40;
	/**
	 * Per player, the overworld game time of the last refusal message shown to them.
	 */
	private static final Map<UUID, Long> TOLD =
			PlayerCleanup.track(new HashMap<>());

	/**
	 * A live level to host the chambers in instead of the real dimension, and
	 * the offset of the plot grid in it.
	 */
	private static volatile ServerLevel standIn;
	/**
	 * Used on both axes: added in originX and originZ, subtracted in plotAt, so the grid and the
	 * lookup always move together.
	 */
	private static volatile int standInOffset;

	/** The current chamber layout version. */
	static final int LAYOUT = 1;

	/** Host the chambers in {@code at} rather than the pocket dimension. */
	public static void standIn(ServerLevel at, int offset) {
		standIn = at;
		standInOffset = offset;
	}

	/** The level the rooms live in, or null if it is missing. */
	public static ServerLevel level(MinecraftServer server) {
		return standIn != null ? standIn
				: server.getLevel(ResourceKey.create(Registries.DIMENSION, DIMENSION));
	}

	public static boolean isPocket(Level level) {
		return level.dimension().location().equals(DIMENSION);
	}

	/** World X of a plot's chamber origin (its -X, -Z corner). */
	static int originX(int plot) {
		// Column is plot % PER_ROW and row is plot / PER_ROW. With offset 0, plot 33 is column 1,
		// row 1, so its origin is (32 + 128, 32 + 128) = (160, 160).
		return standInOffset + MARGIN + (plot % PER_ROW) * SPACING;
	}

	static int originZ(int plot) {
		return standInOffset + MARGIN + (plot / PER_ROW) * SPACING;
	}

	/** Which plot a position is over. */
	public static int plotAt(double x, double z) {
		// The inverse of originX and originZ over whole grid cells, margin included. floorDiv
		// keeps negative coordinates in negative cells instead of rounding them into cell 0. With
		// offset 0, (160, 160) gives gx 1 and gz 1, so plot 33.
		int gx = Math.floorDiv((int) Math.floor(x) - standInOffset, SPACING);
		int gz = Math.floorDiv((int) Math.floor(z) - standInOffset, SPACING);
		return gz * PER_ROW + gx;
	}

	/**
	 * The inside end of a chamber -- the remote end of the owner's gate.
	 * Sits at the -X wall, centred on the chamber's Z, facing east (+X).
	 */
	public static GateEnd insideDoor(Pocket p) {
		// size / 2 is integer division and the +0.5 puts the door on a block centre. For size 15
		// the door sits at z0 + 7.5.
		return new GateEnd(DIMENSION, new Vec3(originX(p.plot), FLOOR_Y + 1,
				originZ(p.plot) + p.size / 2 + 0.5), Direction.EAST, Direction.UP, 1.0, 2.0);
	}

	/** Where a player is placed inside a chamber, just in from the door. */
	public static Vec3 pad(Pocket p) {
		// x0 + 1.5 is the centre of the second interior column, one block in from the door at x0.
		// Yaw -90 used by callers faces +X, into the room.
		return new Vec3(originX(p.plot) + 1.5, FLOOR_Y,
				originZ(p.plot) + p.size / 2 + 0.5);
	}

	/** The floor block, from config. Resolved live so a change needs no restart. */
	static BlockState floor() {
		// tryParse returns null for a malformed id; that and an unknown id both fall back to
		// smooth stone.
		net.minecraft.resources.ResourceLocation id =
				net.minecraft.resources.ResourceLocation.tryParse(
						dev.zendera.quintessence.core.QConfig.text(
								dev.zendera.quintessence.core.QConfig.POCKET_FLOOR));
		Block block = id == null ? Blocks.SMOOTH_STONE
				: BuiltInRegistries.BLOCK.getOptional(id).orElse(Blocks.SMOOTH_STONE);
		// Air is refused because nothing else is placed under the interior, so an air floor would
		// leave nothing to stand on.
		return (block == Blocks.AIR ? Blocks.SMOOTH_STONE : block).defaultBlockState();
	}

	/** The pocket wall block in the given look. */
	static BlockState wallState(PocketWallBlock.Wall wall) {
		return QBlocks.POCKET_WALL.get().defaultBlockState()
				.setValue(PocketWallBlock.WALL, wall);
	}

	/**
	 * Build a chamber: barrier around the sides below the floor line, wall
	 * from the floor line up to the ceiling, the chosen floor, a crying
	 * obsidian pad in front of the door, and the kit.
	 */
	static void build(ServerLevel level, Pocket p) {
		// The interior spans x0 .. x0+s-1 and z0 .. z0+s-1; the shell is the ring one block
		// outside it. Callers set built themselves.
		int x0 = originX(p.plot), z0 = originZ(p.plot), s = p.size;
		BlockPos.MutableBlockPos at = new BlockPos.MutableBlockPos();
		BlockState barrier = Blocks.BARRIER.defaultBlockState();
		BlockState wall = wallState(p.wall());
		// Sides and ceiling.
		for (int x = x0 - 1; x <= x0 + s; x++) {
			for (int z = z0 - 1; z <= z0 + s; z++) {
				boolean edge = x == x0 - 1 || x == x0 + s || z == z0 - 1 || z == z0 + s;
				if (edge) {
					// Barrier from WALL_BOTTOM up to FLOOR_Y - 2, under the visible wall.
					for (int y = WALL_BOTTOM; y < FLOOR_Y - 1; y++) {
						level.setBlock(at.set(x, y, z), barrier, Block.UPDATE_CLIENTS);
					}
					// Wall starts at the floor row (FLOOR_Y - 1), so the floor meets wall rather
					// than barrier.
					for (int y = FLOOR_Y - 1; y <= CEILING; y++) {
						level.setBlock(at.set(x, y, z), wall, Block.UPDATE_CLIENTS);
					}
				} else {
					// Inside the ring only the ceiling row is placed; the rows between floor and
					// ceiling stay as they are.
					level.setBlock(at.set(x, CEILING, z), wall, Block.UPDATE_CLIENTS);
				}
			}
		}
		// The floor goes down before the pad so the crying obsidian overwrites it and is not
		// overwritten.
		fillFloor(level, p, false);
		// Crying obsidian pad in front of the door.
		int cz = z0 + s / 2;
		for (int x = x0; x <= x0 + 2; x++) {
			for (int z = cz - 1; z <= cz + 1; z++) {
				level.setBlock(at.set(x, FLOOR_Y - 1, z),
						Blocks.CRYING_OBSIDIAN.defaultBlockState(), Block.UPDATE_CLIENTS);
			}
		}
		// Set before placeKit, which checks only the kit flag.
		p.layout = 1;
		placeKit(level, p);
	}

	/** The old all-barrier chamber, layout 0, with no floor and no kit. */
	public static void buildLegacy(ServerLevel level, Pocket p) {
		// Kept to reproduce layout 0; unlike build it sets built itself and marks the kit as
		// absent.
		int x0 = originX(p.plot), z0 = originZ(p.plot), s = p.size;
		BlockPos.MutableBlockPos at = new BlockPos.MutableBlockPos();
		for (int x = x0 - 1; x <= x0 + s; x++) {
			for (int z = z0 - 1; z <= z0 + s; z++) {
				boolean edge = x == x0 - 1 || x == x0 + s || z == z0 - 1 || z == z0 + s;
				if (edge) {
					for (int y = WALL_BOTTOM; y <= CEILING; y++) {
						level.setBlock(at.set(x, y, z), Blocks.BARRIER.defaultBlockState(), Block.UPDATE_CLIENTS);
					}
				} else {
					level.setBlock(at.set(x, CEILING, z), Blocks.BARRIER.defaultBlockState(), Block.UPDATE_CLIENTS);
				}
			}
		}
		int cz = z0 + s / 2;
		for (int x = x0; x <= x0 + 2; x++) {
			for (int z = cz - 1; z <= cz + 1; z++) {
				level.setBlock(at.set(x, FLOOR_Y - 1, z), Blocks.CRYING_OBSIDIAN.defaultBlockState(), Block.UPDATE_CLIENTS);
			}
		}
		p.built = true;
		p.layout = 0;
		p.kit = false;
	}

	/**
	 * Lay the chosen floor block over the interior. {@code onlyEmpty} keeps
	 * any block that already stands in the floor row.
	 */
	private static void fillFloor(ServerLevel level, Pocket p, boolean onlyEmpty) {
		int x0 = originX(p.plot), z0 = originZ(p.plot);
		BlockPos.MutableBlockPos at = new BlockPos.MutableBlockPos();
		BlockState floor = floor();
		for (int x = x0; x < x0 + p.size; x++) {
			for (int z = z0; z < z0 + p.size; z++) {
				at.set(x, FLOOR_Y - 1, z);
				// With onlyEmpty, whatever already stands in the floor row stays, such as the
				// crying obsidian pad or blocks placed by players.
				if (onlyEmpty && !level.getBlockState(at).isAir()) continue;
				level.setBlock(at, floor, Block.UPDATE_CLIENTS);
			}
		}
	}

	/**
	 * A chest, a crafting table, a blast furnace and a smoker along the door
	 * wall, either side of the door, facing east. Placed once per pocket.
	 */
	static void placeKit(ServerLevel level, Pocket p) {
		if (p.kit) return;
		// The flag is set before placing, so a pocket never gets the kit twice.
		p.kit = true;
		int x = originX(p.plot);
		int cz = originZ(p.plot) + p.size / 2;
		int y = FLOOR_Y;
		Direction east = Direction.EAST;
		// The kit takes z offsets -3, -2, +2 and +3 at the door wall, leaving the three columns
		// around the door clear. setBlock replaces whatever stands there.
		level.setBlock(new BlockPos(x, y, cz - 3),
				Blocks.CHEST.defaultBlockState().setValue(ChestBlock.FACING, east), Block.UPDATE_CLIENTS);
		level.setBlock(new BlockPos(x, y, cz - 2),
				Blocks.CRAFTING_TABLE.defaultBlockState(), Block.UPDATE_CLIENTS);
		level.setBlock(new BlockPos(x, y, cz + 2),
				Blocks.BLAST_FURNACE.defaultBlockState().setValue(BlastFurnaceBlock.FACING, east), Block.UPDATE_CLIENTS);
		level.setBlock(new BlockPos(x, y, cz + 3),
				Blocks.SMOKER.defaultBlockState().setValue(SmokerBlock.FACING, east), Block.UPDATE_CLIENTS);
	}

	/**
	 * Bring a legacy chamber forward: replace barrier in the wall and ceiling
	 * rows with wall and floor the interior. No-op for anything already
	 * upgraded. The barrier below the floor line stays.
	 */
	static void upgrade(ServerLevel level, Pocket p) {
		// upgrade may be called for any pocket; the layout check makes repeat calls do nothing.
		if (p.layout >= LAYOUT) return;
		int x0 = originX(p.plot), z0 = originZ(p.plot), s = p.size;
		BlockPos.MutableBlockPos at = new BlockPos.MutableBlockPos();
		BlockState wall = wallState(p.wall());
		for (int x = x0 - 1; x <= x0 + s; x++) {
			for (int z = z0 - 1; z <= z0 + s; z++) {
				boolean edge = x == x0 - 1 || x == x0 + s || z == z0 - 1 || z == z0 + s;
				// Sides from the floor line up; inside only the ceiling.
				int from = edge ? FLOOR_Y - 1 : CEILING;
				for (int y = from; y <= CEILING; y++) {
					at.set(x, y, z);
					// Only barrier is swapped, so blocks a player has put in the wall or ceiling
					// rows stay.
					if (level.getBlockState(at).is(Blocks.BARRIER)) {
						level.setBlock(at, wall, Block.UPDATE_CLIENTS);
					}
				}
			}
		}
		// Only empty floor cells are filled, keeping the pad and anything already built in the
		// floor row.
		fillFloor(level, p, true);
		// Upgraded pockets do not get the kit.
		p.kit = true;
		p.layout = LAYOUT;
	}

	/**
	 * Re-skin the chamber to the chosen look. Only blocks that are already
	 * pocket wall change.
	 */
	public static void setWall(ServerPlayer owner, int which) {
		net.minecraft.server.MinecraftServer server = owner.server;
		ServerLevel level = level(server);
		// ensure runs first, so a missing or old chamber is built or upgraded in the old look and
		// then re-skinned by the loop below.
		Optional<Pocket> found = ensure(server, owner.getUUID());
		if (level == null || found.isEmpty()) return;
		Pocket p = found.get();
		PocketWallBlock.Wall wall = PocketWallBlock.Wall.of(which);
		// An unchanged choice skips the block walk but still refreshes the client.
		if (p.wall == wall.ordinal()) { sendInfo(owner); return; }
		p.wall = wall.ordinal();
		PocketState.get(server).changed();
		int x0 = originX(p.plot), z0 = originZ(p.plot), s = p.size;
		BlockPos.MutableBlockPos at = new BlockPos.MutableBlockPos();
		BlockState state = wallState(wall);
		for (int x = x0 - 1; x <= x0 + s; x++) {
			for (int z = z0 - 1; z <= z0 + s; z++) {
				boolean edge = x == x0 - 1 || x == x0 + s || z == z0 - 1 || z == z0 + s;
				for (int y = edge ? FLOOR_Y - 1 : CEILING; y <= CEILING; y++) {
					at.set(x, y, z);
					// Anything that is not pocket wall, including barrier and player blocks, is
					// left alone.
					if (!level.getBlockState(at).is(QBlocks.POCKET_WALL.get())) continue;
					level.setBlock(at, state, Block.UPDATE_CLIENTS);
				}
			}
		}
		sendInfo(owner);
	}

	/** Set whether the room shows the outside, and announce the change. */
	public static void setSeeOutside(ServerPlayer owner, boolean on) {
		net.minecraft.server.MinecraftServer server = owner.server;
		ServerLevel level = level(server);
		Optional<Pocket> found = ensure(server, owner.getUUID());
		if (level == null || found.isEmpty()) return;
		// The flag is stored before announce so it sees the new value.
		found.get().seeOutside = on;
		PocketState.get(server).changed();
		PocketOutlook.announce(level, found.get(), owner.getUUID());
		sendInfo(owner);
	}

	/**
	 * Bring the chamber the player stands in forward to the current layout.
	 * A no-op when already current or when no pocket is where they are.
	 */
	public static void upgradeAround(ServerPlayer p) {
		ServerLevel level = level(p.server);
		if (level == null) return;
		PocketState state = PocketState.get(p.server);
		// The chamber is found from the player's position, so it may belong to someone else; only
		// built, outdated ones are touched.
		state.ownerOf(plotAt(p.getX(), p.getZ()))
				.flatMap(state::of).filter(pk -> pk.built && pk.layout < Pockets.LAYOUT)
				.ifPresent(pk -> {
					Pockets.upgrade(level, pk);
					state.changed();
				});
	}

	/**
	 * Returns the owner's chamber, creating, building or upgrading it as needed, and keeps the
	 * pocket gate's inside end on insideDoor. Empty only when the pocket level is missing.
	 */
	public static Optional<Pocket> ensure(MinecraftServer server, UUID owner) {
		ServerLevel level = level(server);
		if (level == null) return Optional.empty();
		PocketState state = PocketState.get(server);
		Pocket p = state.create(owner, QConfig.get(QConfig.POCKET_SIZE));
		// build does not set built, so it is set here after building.
		if (!p.built) {
			build(level, p);
			p.built = true;
			state.changed();
		} else if (p.layout < LAYOUT) {
			upgrade(level, p);
			state.changed();
		}
		// Keep the gate's inside end matching the chamber, creating the gate
		// if it does not exist yet.
		GateState gates = GateState.get(server);
		Optional<dev.zendera.quintessence.magic.gate.Gate> gate = gates.of(owner, "pocket");
		GateEnd inside = insideDoor(p);
		// End 1 is the inside of the gate and end 0 the outside door. The gate is only written
		// when missing or when its inside end differs from insideDoor.
		if (gate.isEmpty() || gate.get().b().filter(inside::equals).isEmpty()) {
			gates.put((gate.isEmpty()
					? dev.zendera.quintessence.magic.gate.Gate.of(Optional.of(owner), "pocket", 0x8A5CFF, 0x4FD6E0, -1L)
					: gate.get())
					.withEnd(1, inside));
		}
		return Optional.of(p);
	}

	/** The owner's pocket gate, if it exists. */
	public static Optional<dev.zendera.quintessence.magic.gate.Gate> gateOf(MinecraftServer server, UUID owner) {
		return GateState.get(server).of(owner, "pocket");
	}

	/**
	 * Whether {@code e} may pass the pocket door: owner, allow-listed, anyone
	 * with the everyone flag, or a teammate of an online owner with the team
	 * flag. Deny beats allow; the owner is never denied. Non-players follow
	 * the gate entity setting.
	 */
	public static boolean mayEnter(MinecraftServer server, Gate g, Entity e) {
		// Checked in this order: feature on and gate owned, non-players by config, the owner,
		// deny, allow or everyone, then team.
		if (!QConfig.get(QConfig.POCKET_ENABLED) || g.owner().isEmpty()) return false;
		if (!(e instanceof Player)) return QConfig.get(QConfig.GATE_ENTITIES);
		UUID owner = g.owner().get();
		UUID who = e.getUUID();
		if (owner.equals(who)) return true;
		Optional<Pocket> pocket = PocketState.get(server).of(owner);
		if (pocket.isEmpty()) return false;
		Pocket p = pocket.get();
		// Deny is checked before allow and everyone, so a denied player stays out even when the
		// pocket is open to everyone.
		if (p.denies(who)) return false;
		if (p.allows(who) || p.everyone) return true;
		// Team membership needs the owner online.
		if (p.team) {
			ServerPlayer ally = server.getPlayerList().getPlayer(owner);
			return ally != null && Allies.teammate(ally, e);
		}
		return false;
	}

	/** Tell a player the pocket is closed to them, quietly rate-limited. */
	public static void refuse(MinecraftServer server, ServerPlayer p) {
		long now = server.overworld().getGameTime();
		Long last = TOLD.get(p.getUUID());
		// The time is only recorded when a message is shown, so a steady stream of refusals shows
		// one message per 40 ticks (two seconds at 20 ticks per second).
		if (last != null && now - last < TOLD_TICKS) return;
		TOLD.put(p.getUUID(), now);
		p.displayClientMessage(Component.translatable("quintessence.pocket.closed"), true);
	}

	/** Fraction of the reference pool that opening the door costs. */
	public static double share(MinecraftServer server) {
		return share(server.registryAccess());
	}

	/** The mana fraction from the spell definition, or 0.5 without one. */
	public static double share(RegistryAccess access) {
		SpellDef def = access.registryOrThrow(QDatapackRegistries.SPELL).get(SPELL);
		// 0.5 applies both when the spell is absent and when it has no mana share.
		return def != null && def.hasManaShare() ? def.manaShare() : 0.5;
	}

	/** What opening the door would spend right now. */
	public static float cost(ServerPlayer p) {
		return (float) (share(p.server) * ManaCost.referencePool(p));
	}

	/**
	 * Whether a door may be placed at an end: not inside the pocket
	 * dimension, and not in a blacklisted dimension.
	 */
	public static boolean allowedPlace(GateEnd end) {
		// A door inside the pocket dimension is refused, so the outside end always lies elsewhere.
		return !end.dimension().equals(DIMENSION) && !Gates.blacklisted(end.dimension());
	}

	/** Set the outside door at {@code end} and switch it on. */
	public static boolean setDoor(ServerPlayer p, GateEnd end) {
		MinecraftServer server = p.server;
		if (!Gates.enabled() || !QConfig.get(QConfig.POCKET_ENABLED) || !allowedPlace(end)) return false;
		Optional<Pocket> pocket = ensure(server, p.getUUID());
		Optional<dev.zendera.quintessence.magic.gate.Gate> gate = gateOf(server, p.getUUID());
		// Placing the door is free and switches it on; nothing is stored unless setEnd accepts the
		// end.
		if (pocket.isEmpty() || gate.isEmpty() || !Gates.setEnd(server, gate.get(), 0, end)) return false;
		pocket.get().door = Optional.of(end);
		pocket.get().on = true;
		PocketState.get(server).changed();
		mirror(p, true);
		p.displayClientMessage(Component.translatable("quintessence.pocket.door_set"), true);
		sendInfo(p);
		return true;
	}

	/**
	 * Switch the outside door on or off. Switching it on costs mana, unless
	 * in creative, and needs room for the door where it was set.
	 */
	public static void setSwitch(ServerPlayer p, boolean on) {
		MinecraftServer server = p.server;
		Optional<Pocket> pocket = PocketState.get(server).of(p.getUUID());
		Optional<Gate> gate = gateOf(server, p.getUUID());
		// Every early exit mirrors false, so the client's switch snaps back to off.
		if (pocket.isEmpty() || gate.isEmpty() || pocket.get().door.isEmpty()) {
			if (on) p.displayClientMessage(Component.translatable("quintessence.pocket.no_door"), true);
			mirror(p, false);
			return;
		}
		Pocket pk = pocket.get();
		if (!on) {
			// Turning off only removes the gate end when it is on; an off door stays recorded for
			// a later switch-on.
			if (pk.on) {
				Gates.removeEnd(server, gate.get().id(), 0);
				pk.on = false;
				PocketState.get(server).changed();
				p.displayClientMessage(Component.translatable("quintessence.pocket.door_off"), true);
			}
			mirror(p, false);
			sendInfo(p);
			return;
		}
		// Already on: no charge and no checks, just resync the switch.
		if (pk.on) {
			mirror(p, true);
			return;
		}
		GateEnd end = pk.door.get();
		ServerLevel where = Gates.levelOf(server, end.dimension());
		if (!Gates.enabled() || !QConfig.get(QConfig.POCKET_ENABLED) || where == null || !allowedPlace(end)) {
			p.displayClientMessage(Component.translatable("quintessence.pocket.blocked"), true);
			mirror(p, false);
			return;
		}
		// Load the door's chunk so the fit check sees real blocks.
		where.getChunk(BlockPos.containing(end.center()));
		// Checks run as: config and level, chunk load, fit, mana, gate placement; mana is only
		// spent after setEnd succeeds, so a failed placement costs nothing.
		float cost = cost(p);
		if (!Gates.fits(where, end)) {
			p.displayClientMessage(Component.translatable("quintessence.pocket.blocked"), true);
			mirror(p, false);
			return;
		}
		// Creative players skip both the mana check and the payment.
		if (!p.getAbilities().instabuild && !ManaCost.canPay(p, cost)) {
			p.displayClientMessage(Component.translatable("quintessence.pocket.no_mana", Math.round(cost)), true);
			mirror(p, false);
			return;
		}
		if (!Gates.setEnd(server, gate.get(), 0, end)) {
			p.displayClientMessage(Component.translatable("quintessence.pocket.blocked"), true);
			mirror(p, false);
			return;
		}
		if (!p.getAbilities().instabuild) ManaCost.pay(p, cost);
		pk.on = true;
		PocketState.get(server).changed();
		mirror(p, true);
		p.displayClientMessage(Component.translatable("quintessence.pocket.door_on"), true);
		sendInfo(p);
	}

	/** Mirror the door switch into the player's synced settings. */
	static void mirror(ServerPlayer p, boolean on) {
		PlayerSettings settings = p.getData(QAttachments.SETTINGS);
		// Only a real change is written and synced.
		if (settings.get(PlayerSettings.Setting.POCKET_DOOR) == on) return;
		settings.set(PlayerSettings.Setting.POCKET_DOOR, on);
		p.syncData(QAttachments.SETTINGS);
	}

	/** Sync the door switch and pocket info when the owner logs in. */
	public static void onLogin(ServerPlayer p) {
		mirror(p, PocketState.get(p.server).of(p.getUUID()).filter(x -> x.on).isPresent());
		sendInfo(p);
		// Remember everyone online so a member who has logged off still has
		// a name to show.
		PocketState.get(p.server).of(p.getUUID()).ifPresent(pk -> {
			// Names of everyone online at the owner's login are stored in the owner's pocket.
			for (ServerPlayer player : p.server.getPlayerList().getPlayers()) {
				pk.remember(player.getUUID(), player.getGameProfile().getName());
			}
		});
	}

	/** Move a player to the pad of the chamber they stand in and clear their fall. */
	public static void toPad(ServerPlayer p) {
		MinecraftServer server = p.server;
		ServerLevel level = level(server);
		if (level == null) return;
		// Resolve the chamber from where the player actually stands.
		int plot = plotAt(p.getX(), p.getZ());
		Optional<UUID> owner = PocketState.get(server).ownerOf(plot);
		Optional<Pocket> pocket = owner.flatMap(o -> PocketState.get(server).of(o));
		if (pocket.isEmpty()) return; // not in any room -- leave them where they are
		Vec3 at = pad(pocket.get());
		p.teleportTo(level, at.x, at.y, at.z, -90.0f, 0.0f);
		p.setDeltaMovement(Vec3.ZERO);
		// hurtMarked makes the zeroed motion reach the client; fallDistance is cleared so the move
		// does not end in fall damage.
		p.hurtMarked = true;
		p.fallDistance = 0.0f;
	}

	/**
	 * Respawn on the pad of the room the player died in, if it is their own,
	 * or they are allow-listed and not denied, or it is open to everyone and
	 * they are not denied. Empty otherwise.
	 */
	public static Optional<DimensionTransition> respawn(ServerPlayer p) {
		MinecraftServer server = p.server;
		ServerLevel level = level(server);
		if (level == null) return Optional.empty();
		Optional<UUID> owner = PocketState.get(server).ownerOf(plotAt(p.getX(), p.getZ()));
		Optional<Pocket> pocket = owner.flatMap(o -> PocketState.get(server).of(o));
		if (pocket.isEmpty()) return Optional.empty();
		// Unlike mayEnter, the team flag gives no respawn here, and the owner always qualifies.
		boolean may = owner.get().equals(p.getUUID()) || (!pocket.get().denies(p.getUUID())
				&& (pocket.get().allows(p.getUUID()) || pocket.get().everyone));
		if (!may) return Optional.empty();
		Vec3 at = pad(pocket.get());
		return Optional.of(new DimensionTransition(level, at, Vec3.ZERO, -90.0f, 0.0f,
				DimensionTransition.DO_NOTHING));
	}

	/**
	 * No usable exit: drop at the player's respawn point, or at world spawn.
	 * Returns false if a non-player could not be placed yet.
	 */
	public static boolean exitFallback(MinecraftServer server, Gate g, Entity e) {
		ServerLevel to = server.overworld();
		BlockPos base = to.getHeightmapPos(
				Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
				to.getSharedSpawnPos());
		// Players prefer their respawn point when it is set and its level
		// exists; everything else falls back to world spawn.
		if (e instanceof ServerPlayer p && p.getRespawnPosition() != null) {
			// A set respawn point is used only if its level exists; otherwise the world spawn
			// stays.
			ServerLevel bedLevel = server.getLevel(p.getRespawnDimension());
			if (bedLevel != null) { to = bedLevel; base = p.getRespawnPosition(); }
		}
		base = Travel.safeGround(to, base);
		Vec3 at = Vec3.atBottomCenterOf(base);
		// A non-player is only moved where entities tick; otherwise the spot
		// is held and the move is refused for now.
		if (!(e instanceof ServerPlayer) && !to.isPositionEntityTicking(base)) {
			Gates.hold(to, base);
			return false;
		}
		if (e instanceof ServerPlayer player) {
			player.teleportTo(to, at.x, at.y, at.z, player.getYRot(), 0.0f);
			player.setDeltaMovement(Vec3.ZERO);
			player.hurtMarked = true;
			player.fallDistance = 0.0f;
		} else if (e.level() == to) {
			e.moveTo(at.x, at.y, at.z, e.getYRot(), 0.0f);
			e.setDeltaMovement(Vec3.ZERO);
		} else {
			e.changeDimension(new DimensionTransition(to, at, Vec3.ZERO, e.getYRot(), 0.0f,
					DimensionTransition.DO_NOTHING));
		}
		// Cooldown is set on every successful move, player or not.
		Gates.markCooldown(server, e);
		Fx.play(to, FxKind.BURST,
				at.add(0, 1, 0), 0x8A5CFF, 0.8f);
		return true;
	}

	/**
	 * Send a player out of the owner's chamber through the pocket gate, or
	 * to their respawn point or world spawn if that fails.
	 */
	public static void sendOut(MinecraftServer server, UUID owner, ServerPlayer who) {
		Optional<Gate> gate = gateOf(server, owner);
		if (gate.isEmpty()) return;
		// Passes through end 1, the inside, out to the door.
		if (!Gates.pass(server, gate.get(), 1, who)) {
			exitFallback(server, gate.get(), who); // bed, then spawn
		}
		// Shown whether the player left by the gate or by the fallback.
		who.displayClientMessage(Component.translatable("quintessence.pocket.sent_out"), true);
	}

	/** Players currently standing in the owner's chamber plot. */
	public static List<ServerPlayer> inside(MinecraftServer server, UUID owner) {
		ServerLevel level = level(server);
		Optional<Pocket> pocket = PocketState.get(server).of(owner);
		List<ServerPlayer> out = new ArrayList<>();
		if (level == null || pocket.isEmpty()) return out;
		for (ServerPlayer p : level.players()) {
			// Membership is by plot, so the owner counts and so does anyone in the margin around
			// the chamber.
			if (plotAt(p.getX(), p.getZ()) == pocket.get().plot) out.add(p);
		}
		return out;
	}

	/** Result of a list edit, for whoever asked. */
	public enum Result { DONE, FULL, SELF, UNKNOWN, NO_POCKET }

	/** Name to profile: the online player first, then the profile cache. */
	public static Optional<GameProfile> profile(MinecraftServer server, String name) {
		ServerPlayer online = server.getPlayerList().getPlayerByName(name);
		if (online != null) return Optional.of(online.getGameProfile());
		// The profile cache may be absent; then only online names resolve.
		return server.getProfileCache() == null ? Optional.empty() : server.getProfileCache().get(name);
	}

	/** Add a player to the allow or deny list, by name. */
	public static Result add(ServerPlayer owner, boolean allow, String name) {
		// Surrounding spaces in the name are ignored.
		Optional<GameProfile> profile = profile(owner.server, name.trim());
		if (profile.isEmpty()) return Result.UNKNOWN;
		return addById(owner, allow, profile.get());
	}

	/** Add a player to the allow or deny list, by profile. */
	public static Result addById(ServerPlayer owner, boolean allow, GameProfile profile) {
		MinecraftServer server = owner.server;
		UUID id = profile.getId();
		// Checked before ensure, so naming yourself never creates a pocket.
		if (id.equals(owner.getUUID())) return Result.SELF;
		Optional<Pocket> found = ensure(server, owner.getUUID());
		if (found.isEmpty()) return Result.NO_POCKET;
		Pocket p = found.get();
		Set<UUID> list = allow ? p.allow : p.deny;
		// Changing sides is free; growing the list is capped.
		if (!list.contains(id) && list.size() >= QConfig.get(QConfig.POCKET_LIST_CAP))
			return Result.FULL;
		(allow ? p.deny : p.allow).remove(id);
		// An id already on this list may be re-added even at the cap. It is taken off the other
		// list first, so it is never on both.
		list.add(id);
		p.name(id, profile.getName());
		PocketState.get(server).changed();
		// A deny always puts the target out at once, since deny beats every other right.
		if (!allow) evict(server, owner.getUUID(), id);
		sendInfo(owner);
		return Result.DONE;
	}

	public static void remove(ServerPlayer owner, boolean allow, UUID id) {
		MinecraftServer server = owner.server;
		Optional<Pocket> found = PocketState.get(server).of(owner.getUUID());
		if (found.isEmpty()) return;
		// Only an actual removal saves and syncs. Leaving the deny list can only widen access, so
		// only allow removals re-check who is inside.
		if ((allow ? found.get().allow : found.get().deny).remove(id)) {
			PocketState.get(server).changed();
			// Leaving the allow list may take away the right to stay inside.
			if (allow) evictIfNotAllowed(server, owner.getUUID(), id);
			sendInfo(owner);
		}
	}

	/** Open the pocket to everyone, or back to the lists only. */
	public static void setEveryone(ServerPlayer owner, boolean on) {
		ensure(owner.server, owner.getUUID()).ifPresent(p -> {
			p.everyone = on;
			PocketState.get(owner.server).changed();
			// Turning the flag on only widens access, so only turning it off re-checks visitors.
			if (!on) {
				for (ServerPlayer who : inside(owner.server, owner.getUUID())) {
					evictIfNotAllowed(owner.server, owner.getUUID(), who.getUUID());
				}
			}
			sendInfo(owner);
		});
	}

	/** Open the pocket to teammates -- mirrors {@link #setEveryone}. */
	public static void setTeam(ServerPlayer owner, boolean on) {
		ensure(owner.server, owner.getUUID()).ifPresent(p -> {
			p.team = on;
			PocketState.get(owner.server).changed();
			if (!on) {
				for (ServerPlayer who : inside(owner.server, owner.getUUID())) {
					evictIfNotAllowed(owner.server, owner.getUUID(), who.getUUID());
				}
			}
			sendInfo(owner);
		});
	}

	/** Turn every visitor (never the owner) out at once. */
	public static void kickAll(ServerPlayer owner) {
		for (ServerPlayer who : inside(owner.server, owner.getUUID())) {
			if (who.getUUID().equals(owner.getUUID())) continue;
			sendOut(owner.server, owner.getUUID(), who);
		}
	}

	/** Put one target out now, if they are currently inside. */
	private static void evict(MinecraftServer server, UUID owner, UUID target) {
		ServerPlayer who = server.getPlayerList().getPlayer(target);
		// Does nothing when the target is offline or not in the owner's plot.
		if (who != null && inside(server, owner).contains(who)) sendOut(server, owner, who);
	}

	/** Put a visitor out if they no longer have any right to be in. */
	private static void evictIfNotAllowed(MinecraftServer server, UUID owner, UUID target) {
		ServerPlayer who = server.getPlayerList().getPlayer(target);
		// Offline players and the owner are never turned out.
		if (who == null || owner.equals(target)) return;
		Optional<Gate> gate = gateOf(server, owner);
		if (gate.isPresent() && inside(server, owner).contains(who)
				&& !mayEnter(server, gate.get(), who)) {
			sendOut(server, owner, who);
		}
	}

	/** The owner's pocket settings, as sent to their client. */
	public static PocketInfoPayload info(MinecraftServer server, UUID owner) {
		Optional<Pocket> found = PocketState.get(server).of(owner);
		if (found.isEmpty()) return PocketInfoPayload.EMPTY;
		Pocket p = found.get();
		// Door shown as "dimension x y z" with rounded centre coordinates; empty when no door is
		// set.
		String door = p.door.map(e -> e.dimension() + " "
				+ Math.round(e.center().x) + " " + Math.round(e.center().y)
				+ " " + Math.round(e.center().z)).orElse("");
		List<PocketInfoPayload.Person> allow = new ArrayList<>();
		List<PocketInfoPayload.Person> deny = new ArrayList<>();
		for (Pocket.Named n : p.allowList()) allow.add(new PocketInfoPayload.Person(n.id(), n.name()));
		for (Pocket.Named n : p.denyList()) deny.add(new PocketInfoPayload.Person(n.id(), n.name()));
		return new PocketInfoPayload(true, p.on, door, allow, deny, p.everyone, p.team,
				p.size, QConfig.get(QConfig.POCKET_LIST_CAP), p.wall, p.seeOutside);
	}

	public static void sendInfo(ServerPlayer owner) {
		// Players without a connection are skipped.
		if (owner.connection == null) return;
		PacketDistributor.sendToPlayer(owner, info(owner.server, owner.getUUID()));
	}

	/**
	 * Whether a spawn of this kind may happen in a pocket. Natural, chunk,
	 * structure, spawner, patrol, reinforcement, event and jockey spawns are
	 * refused; everything else is allowed.
	 */
	public static boolean spawnAllowed(MobSpawnType type) {
		// The default branch lets through every other spawn type, such as breeding, spawn eggs and
		// commands.
		return switch (type) {
			case NATURAL, CHUNK_GENERATION, STRUCTURE, SPAWNER, TRIAL_SPAWNER,
					PATROL, REINFORCEMENT, EVENT, JOCKEY -> false;
			default -> true;
		};
	}
}

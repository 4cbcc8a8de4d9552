package dev.zendera.quintessence.magic.gate;

import dev.zendera.quintessence.api.FxKind;
import dev.zendera.quintessence.core.Allies;
import dev.zendera.quintessence.core.QConfig;
import dev.zendera.quintessence.magic.pocket.Pockets;
import dev.zendera.quintessence.magic.progress.Progression;
import dev.zendera.quintessence.magic.world.Familiars;
import dev.zendera.quintessence.network.Fx;
import dev.zendera.quintessence.network.GateTransitPayload;
import dev.zendera.quintessence.network.GatesPayload;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.level.TicketType;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.FluidTags;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.boss.enderdragon.EnderDragon;
import net.minecraft.world.entity.boss.wither.WitherBoss;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.portal.DimensionTransition;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.neoforged.neoforge.entity.PartEntity;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Server-side gate logic: placing ends on walls, moving entities through, holding chunks loaded and sending visible ends to clients.
 */
public final class Gates {
	static final double VIEW_RANGE = 128.0;

	private Gates() {
	}

	public static boolean enabled() {
		return QConfig.get(QConfig.GATES_ENABLED);
	}

	/**
	 * Overworld game time serves as one clock for all dimensions, so deadlines stored from any
	 * dimension compare consistently.
	 */
	static long clock(MinecraftServer server) {
		return server.overworld().getGameTime();
	}

	public static ServerLevel levelOf(MinecraftServer server, ResourceLocation dimension) {
		// The pocket dimension is resolved through Pockets rather than by registry key.
		if (dimension.equals(Pockets.DIMENSION)) return Pockets.level(server);
		return server.getLevel(ResourceKey.create(Registries.DIMENSION, dimension));
	}

	public static boolean blacklisted(ResourceLocation dimension) {
		// This matches the full id string, namespace included, e.g. "minecraft:the_end".
		return QConfig.strings(QConfig.GATE_BLACKLIST).contains(dimension.toString());
	}

	/**
	 * The gate end that would fit on the block face the player is looking at, within the configured reach.
	 */
	public static Optional<GateEnd> target(ServerPlayer player) {
		return target(player, QConfig.get(QConfig.GATE_REACH));
	}

	public static Optional<GateEnd> target(ServerPlayer player, double reach) {
		// The configured reach is an upper bound: a caller may ask for less, never more.
		reach = Math.min(reach, QConfig.get(QConfig.GATE_REACH));
		Vec3 eye = player.getEyePosition();
		Vec3 to = eye.add(player.getLookAngle().scale(reach));
		BlockHitResult hit = player.serverLevel().clip(new ClipContext(eye, to, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, player));
		if (hit.getType() != HitResult.Type.BLOCK) return Optional.empty();
		return at(player.serverLevel(), hit, player.getDirection());
	}

	/**
	 * A one-by-two gate end on the hit face, if either of the two candidate cell pairs around the hit has room.
	 */
	public static Optional<GateEnd> at(ServerLevel level, BlockHitResult hit, Direction lookDir) {
		Direction facing = hit.getDirection();
		// The gate's top points up on a wall, along the look direction on a floor and against it on a ceiling.
		Direction top;
		if (facing.getAxis().isHorizontal()) top = Direction.UP;
		else top = facing == Direction.UP ? lookDir : lookDir.getOpposite();
		BlockPos wall = hit.getBlockPos();
		// Which half of the hit block was aimed at decides whether the pair extends toward the top or away from it first.
		Vec3 local = hit.getLocation().subtract(Vec3.atLowerCornerOf(wall));
		// The fraction of the way along the top axis, flipped when top points negative so that it
		// always grows toward top. Example: on a wall with top UP, a hit at y=64.3 on the block at
		// y=64 gives 0.3, so the cells are 64 and 65. A hit at 64.8 gives 0.8, so the cells are 63
		// and 64.
		double along = top.getAxisDirection() == Direction.AxisDirection.POSITIVE ? local.get(top.getAxis()) : 1.0 - local.get(top.getAxis());
		BlockPos first = along < 0.5 ? wall : wall.relative(top.getOpposite());
		BlockPos second = along < 0.5 ? wall : wall.relative(top);
		for (BlockPos[] window : new BlockPos[][] {{first, first.relative(top)}, {second.relative(top.getOpposite()), second}}) {
			if (roomAt(level, window[0], window[1], facing)) {
				// The midpoint of the two cell centres, pushed half a block out along facing so
				// that it lies on the face. Example: cells (0,64,0) and (0,65,0) facing EAST give
				// (1.0, 65.0, 0.5).
				Vec3 centre = Vec3.atCenterOf(window[0]).add(Vec3.atCenterOf(window[1])).scale(0.5).add(facing.getStepX() * 0.5, facing.getStepY() * 0.5, facing.getStepZ() * 0.5);
				return Optional.of(new GateEnd(level.dimension().location(), centre, facing, top, 1.0, 2.0));
			}
		}
		return Optional.empty();
	}

	/**
	 * Both wall cells need a sturdy face toward {@code facing}, with collision-free, lava-free space in front of it.
	 */
	private static boolean roomAt(ServerLevel level, BlockPos a, BlockPos b, Direction facing) {
		for (BlockPos wall : new BlockPos[] {a, b}) {
			BlockState state = level.getBlockState(wall);
			if (!state.isFaceSturdy(level, wall, facing)) return false;
			BlockPos front = wall.relative(facing);
			// Only blocks with collision are refused in front. Fluids other than lava are allowed.
			if (!level.getBlockState(front).getCollisionShape(level, front).isEmpty()) return false;
			if (level.getFluidState(front).is(FluidTags.LAVA)) return false; // open space, yes — lava, no
		}
		return true;
	}

	/**
	 * Place the next end of the player's conjured gate on the wall being aimed at.
	 */
	public static Optional<Gate> shoot(ServerPlayer player, int colorA, int colorB) {
		return shoot(player, colorA, colorB, QConfig.get(QConfig.GATE_REACH), 1.0);
	}

	/**
	 * One conjured gate per player; the global cap only stops a player who has none yet.
	 */
	public static Optional<Gate> shoot(ServerPlayer player, int colorA, int colorB, double reach, double lifetimeScale) {
		if (!enabled()) return Optional.empty();
		Optional<GateEnd> end = target(player, reach);
		if (end.isEmpty() || blacklisted(end.get().dimension())) return Optional.empty();
		MinecraftServer server = player.server;
		GateState state = GateState.get(server);
		Optional<Gate> mine = state.of(player.getUUID(), "conjured");
		// The cap only applies when the player has no conjured gate yet. Moving an end of an
		// existing gate is never refused for the cap.
		if (mine.isEmpty() && state.countedForCap() >= QConfig.get(QConfig.GATE_MAX_TOTAL)) return Optional.empty();
		long seconds = Math.round(QConfig.get(QConfig.GATE_LIFETIME_SECONDS) * lifetimeScale);
		Gate gate = mine.orElseGet(() -> Gate.of(Optional.of(player.getUUID()), "conjured", colorA, colorB, -1L));
		if (overlaps(state, gate.id(), end.get())) return Optional.empty(); // another gate already sits there
		int index = gate.next();
		gate = gate.withEnd(index, end.get())
				.closingAt(seconds <= 0 ? -1L : clock(server) + seconds * 20L);
		state.put(gate);
		made(server, gate, index);
		opened(server, end.get(), gate.color(1 - gate.next()));
		return Optional.of(gate);
	}

	/**
	 * The player's own conjured gate, if it is still up.
	 */
	public static Optional<UUID> mine(ServerPlayer player) {
		return GateState.get(player.server).of(player.getUUID(), "conjured").map(Gate::id);
	}

	public static boolean canShoot(ServerPlayer player, double reach) {
		if (!enabled()) return false;
		Optional<GateEnd> end = target(player, reach);
		if (end.isEmpty() || blacklisted(end.get().dimension())) return false;
		GateState state = GateState.get(player.server);
		Optional<Gate> mine = state.of(player.getUUID(), "conjured");
		if (mine.isEmpty() && state.countedForCap() >= QConfig.get(QConfig.GATE_MAX_TOTAL)) return false;
		// With no gate of the player's own the id is null, and no gate id equals null, so every
		// gate is checked.
		return !overlaps(state, mine.map(Gate::id).orElse(null), end.get());
	}

	/**
	 * The nearest gate end that fits on a wall in one of the four horizontal directions from {@code from}.
	 */
	public static Optional<GateEnd> nearWall(ServerLevel level, Vec3 from, double reach) {
		// Touching the chunk loads it, so the clips below see real blocks.
		level.getChunkAt(BlockPos.containing(from));
		Vec3 eye = from.add(0, 1, 0);
		GateEnd best = null;
		double bestDistance = Double.MAX_VALUE;
		for (Direction dir : Direction.Plane.HORIZONTAL) {
			Vec3 to = eye.add(dir.getStepX() * reach, 0, dir.getStepZ() * reach);
			BlockHitResult hit = level.clip(new ClipContext(eye, to, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, CollisionContext.empty()));
			if (hit.getType() != HitResult.Type.BLOCK) continue;
			double d = eye.distanceToSqr(hit.getLocation());
			// Squared distance: hits closer than one block are skipped, as are hits no nearer than
			// the best so far.
			if (d < 1.0 || d >= bestDistance) continue;
			Optional<GateEnd> end = at(level, hit, dir);
			if (end.isPresent()) {
				best = end.get();
				bestDistance = d;
			}
		}
		return Optional.ofNullable(best);
	}

	/**
	 * Would this end sit on top of an end of another gate?
	 */
	private static boolean overlaps(GateState state, UUID mine, GateEnd end) {
		for (Gate g : state.all()) {
			if (g.id().equals(mine)) continue;
			for (int i = 0; i < 2; i++) {
				// A squared distance of 1.5 means centres within about 1.22 blocks count as the
				// same spot.
				if (g.end(i).filter(o -> o.dimension().equals(end.dimension()) && o.center().distanceToSqr(end.center()) < 1.5).isPresent()) return true;
			}
		}
		return false;
	}

	public static boolean open(MinecraftServer server, Gate gate) {
		if (!enabled()) return false;
		GateState state = GateState.get(server);
		// Pocket gates and gates already in the state bypass the global cap.
		if (state.get(gate.id()).isEmpty() && !"pocket".equals(gate.kind())
				&& state.countedForCap() >= QConfig.get(QConfig.GATE_MAX_TOTAL)) return false;
		for (int i = 0; i < 2; i++) {
			// Every end is validated before anything is stored, so a refused gate leaves no trace.
			if (gate.end(i).filter(e -> blacklisted(e.dimension()) || levelOf(server, e.dimension()) == null).isPresent()) return false;
		}
		state.put(gate);
		for (int i = 0; i < 2; i++) {
			int index = i;
			gate.end(i).ifPresent(e -> {
				made(server, gate, index);
				opened(server, e, gate.color(index));
			});
		}
		return true;
	}

	/**
	 * May an end be placed here without overlapping another gate?
	 */
	public static boolean placeFree(MinecraftServer server, Optional<UUID> except, GateEnd end) {
		return !overlaps(GateState.get(server), except.orElse(null), end);
	}

	/**
	 * Set one end of a gate, with the opening flash and sound.
	 */
	public static boolean setEnd(MinecraftServer server, Gate gate, int index, GateEnd end) {
		if (blacklisted(end.dimension()) || levelOf(server, end.dimension()) == null) return false;
		GateState state = GateState.get(server);
		if (overlaps(state, gate.id(), end)) return false;
		Gate updated = gate.withEnd(index, end);
		state.put(updated);
		made(server, updated, index);
		opened(server, end, updated.color(index));
		return true;
	}

	/**
	 * Drop one end of a gate, with the closing effect if it is loaded.
	 */
	public static void removeEnd(MinecraftServer server, UUID id, int index) {
		GateState state = GateState.get(server);
		state.get(id).ifPresent(g -> {
			g.end(index).ifPresent(e -> {
				ServerLevel level = levelOf(server, e.dimension());
				if (level != null && level.isLoaded(BlockPos.containing(e.center()))) {
					Fx.play(level, FxKind.IMPLODE, e.center().add(e.normal().scale(0.4)), g.color(index), 1.5F);
					level.playSound(null, e.center().x, e.center().y, e.center().z, SoundEvents.BEACON_DEACTIVATE, SoundSource.PLAYERS, 0.5F, 1.6F);
				}
			});
			state.put(g.withoutEnd(index));
		});
	}

	/**
	 * Does the wall behind this end still have room for it?
	 */
	public static boolean fits(ServerLevel level, GateEnd end) {
		Vec3 behind = end.center().subtract(end.normal().scale(0.5));
		// For a height of 2 this is 0.5, so behind ± half lands on the centres of the two wall
		// cells. behind is the face centre moved half a block into the wall.
		Vec3 half = end.up().scale(end.height() / 2.0 - 0.5);
		return roomAt(level, BlockPos.containing(behind.subtract(half)), BlockPos.containing(behind.add(half)), end.facing());
	}

	public static boolean close(MinecraftServer server, UUID id) {
		GateState state = GateState.get(server);
		Optional<Gate> gate = state.get(id);
		if (gate.isEmpty()) return false;
		// The gate is removed before the effects, and the effects only play where the end's chunk
		// is loaded.
		state.remove(id);
		for (int i = 0; i < 2; i++) {
			int index = i;
			gate.get().end(i).ifPresent(e -> {
				ServerLevel level = levelOf(server, e.dimension());
				if (level != null && level.isLoaded(BlockPos.containing(e.center()))) {
					Fx.play(level, FxKind.IMPLODE, e.center().add(e.normal().scale(0.4)), gate.get().color(index), 1.5F);
					level.playSound(null, e.center().x, e.center().y, e.center().z, SoundEvents.BEACON_DEACTIVATE, SoundSource.PLAYERS, 0.5F, 1.6F);
					return;
				}
			});
		}
		return true;
	}

	public static void closeAll(MinecraftServer server) {
		// Pocket gates survive this. SENT is cleared so the next sync resends every player's view.
		for (Gate g : GateState.get(server).all()) if (!"pocket".equals(g.kind())) close(server, g.id());
		SENT.clear();
	}

	private static void made(MinecraftServer server, Gate gate, int index) {
		// Keyed as "id:index" and holding the tick the end was made. madeAt gives 0 for ends with
		// no entry, for example after reset.
		MADE.put(gate.id() + ":" + index, clock(server));
	}

	private static long madeAt(Gate gate, int index) {
		return MADE.getOrDefault(gate.id() + ":" + index, 0L);
	}

	private static void opened(MinecraftServer server, GateEnd end, int color) {
		ServerLevel level = levelOf(server, end.dimension());
		if (level == null) return;
		Vec3 at = end.center().add(end.normal().scale(0.3));
		Fx.play(level, FxKind.BURST, at, color, 1.2F);
		Fx.play(level, FxKind.RING, end.center(), color, 1.5F);
		level.playSound(null, end.center().x, end.center().y, end.center().z, SoundEvents.BEACON_POWER_SELECT, SoundSource.PLAYERS, 0.7F, 1.5F);
	}

	/**
	 * Will this gate take the entity when entering by its first end?
	 */
	public static boolean mayPass(MinecraftServer server, Gate gate, Entity e) {
		return mayPass(server, gate, 0, e);
	}

	/**
	 * Riders, mounts, multipart bosses, removed entities, spectators and familiars never pass.
	 */
	private static boolean eligible(Entity e) {
		return !e.isRemoved() && !e.isSpectator() && !e.isPassenger() && !e.isVehicle()
				&& !(e instanceof PartEntity<?>) && !(e instanceof EnderDragon) && !(e instanceof WitherBoss)
				&& !Familiars.isFamiliar(e);
	}

	/**
	 * Pockets only guard their entrance, frames apply their own rules; conjured gates let non-players through per config and players if they are the owner or the owner's friend.
	 */
	public static boolean mayPass(MinecraftServer server, Gate gate, int from, Entity e) {
		if (!eligible(e)) return false;
		if ("pocket".equals(gate.kind())) return from == 1 || Pockets.mayEnter(server, gate, e); // leaving is free; entering is checked
		if ("frame".equals(gate.kind())) return GateFrames.mayUse(server, gate, from, e);
		// Non-players are decided by config alone, whoever owns the gate.
		if (!(e instanceof Player)) return QConfig.get(QConfig.GATE_ENTITIES);
		// An ownerless gate lets every eligible player through.
		if (gate.owner().isEmpty() || gate.owner().get().equals(e.getUUID())) return true;
		ServerPlayer owner = server.getPlayerList().getPlayer(gate.owner().get());
		// While the owner is offline, no one else passes.
		return owner != null && Allies.friend(owner, e);
	}

	/**
	 * Cooldown is keyed by entity, not gate.
	 */
	public static void markCooldown(MinecraftServer server, Entity e) {
		// At least one tick, even if the config says 0.
		COOLDOWN.put(e.getUUID(), clock(server) + Math.max(1, QConfig.get(QConfig.GATE_COOLDOWN_TICKS)));
	}

	public static boolean allowed(MinecraftServer server, Entity e) {
		return !cooling(server, e);
	}

	private static boolean cooling(MinecraftServer server, Entity e) {
		Long until = COOLDOWN.get(e.getUUID());
		return until != null && clock(server) < until;
	}

	/**
	 * Search box around an end: the face padded on every side, from just behind the wall to a little in front of it.
	 */
	static AABB zone(GateEnd e) {
		AABB box = null;
		// The eight corners: ±(half width + 0.6) and ±(half height + 0.6) across the face, and
		// from 1 block behind it to 1.6 in front. Example: a 1×2 end spans ±1.1 by ±1.6.
		for (int s = -1; s <= 1; s += 2) for (int u = -1; u <= 1; u += 2) for (double n : new double[]{-1.0, 1.6}) {
			Vec3 corner = e.fromLocal(s * (e.width() / 2 + 0.6), u * (e.height() / 2 + 0.6), n);
			AABB point = new AABB(corner, corner);
			box = box == null ? point : box.minmax(point);
		}
		return box;
	}

	/**
	 * Move an entity from end {@code from} out of the other end, carrying its motion and look direction.
	 *
	 * @return whether it went through
	 */
	public static boolean pass(MinecraftServer server, Gate gate, int from, Entity e) {
		Optional<GateEnd> a = gate.end(from);
		Optional<GateEnd> b = gate.end(1 - from);
		if (a.isEmpty()) return false;
		if (b.isEmpty()) return "pocket".equals(gate.kind()) && from == 1 && Pockets.exitFallback(server, gate, e);
		GateEnd in = a.get();
		GateEnd out = b.get();
		ServerLevel to = levelOf(server, out.dimension());
		if (to == null) return false;
		BlockPos outPos = BlockPos.containing(out.center());
		// Players need the exit loaded; other entities need it entity-ticking.
		if (e instanceof Player ? !to.isLoaded(outPos) : !to.isPositionEntityTicking(outPos)) {
			keepLoaded(to, out); // load the exit for a later try
			return false;
		}
		// Map the entity's box through to the exit end and check where it would land.
		AABB box = e.getBoundingBox();
		Vec3 centre = box.getCenter();
		double halfW = box.getXsize() / 2.0;
		double halfH = box.getYsize() / 2.0;
		Vec3 at = GateEnd.exit(centre, halfW, halfH, in, out);
		// The horizontal half-width is used on both x and z, which relies on entity boxes having a
		// square footprint.
		AABB landing = new AABB(at.x - halfW, at.y - halfH, at.z - halfW, at.x + halfW, at.y + halfH, at.z + halfW);
		long now = clock(server);
		if (!to.noCollision(landing) || lava(to, landing) || !to.getWorldBorder().isWithinBounds(landing)) {
			COOLDOWN.put(e.getUUID(), now + 40); // blocked exit: wait two seconds before trying again
			// true shows the message on the action bar rather than in chat.
			if (e instanceof ServerPlayer p) p.displayClientMessage(Component.translatable("quintessence.gate.blocked"), true);
			return false;
		}
		Vec3 speed = GateEnd.carry(e.getDeltaMovement(), in, out);
		double max = QConfig.get(QConfig.GATE_MAX_SPEED);
		// Scaled rather than clipped per axis, so the direction is kept and only the length is
		// limited to the configured maximum.
		if (speed.length() > max) speed = speed.scale(max / speed.length());
		Vec3 look = GateEnd.carry(e.getLookAngle(), in, out);
		// Minecraft yaw: 0 faces +z and the angle grows toward -x. Example: look (0,0,1) gives 0°
		// and (-1,0,0) gives 90°. Pitch is negated because a positive pitch looks down.
		float yaw = (float) (Mth.atan2(-look.x, look.z) * Mth.RAD_TO_DEG);
		float pitch = (float) -(Mth.atan2(look.y, Math.sqrt(look.x * look.x + look.z * look.z)) * Mth.RAD_TO_DEG);

		// at is the centre of the box, but teleport and move take the feet position.
		Vec3 feet = new Vec3(at.x, at.y - halfH, at.z);
		// This is captured before the move, because e.level() changes once the entity has crossed
		// dimensions.
		ServerLevel from_ = (ServerLevel) e.level();
		// The cooldown is set before the move so that the exit end, which is scanned in the same
		// tick loop, does not send the entity straight back. Every later exit path still counts as
		// a pass.
		COOLDOWN.put(e.getUUID(), now + Math.max(1, QConfig.get(QConfig.GATE_COOLDOWN_TICKS)));
		// The departure position is captured before the move for the leaving effect.
		Vec3 pos = e.position();

		if (e instanceof ServerPlayer player) {
			// Tell the client about the transit before it is moved.
			PacketDistributor.sendToPlayer(player, new GateTransitPayload(gate.color(1 - from), from_ != to));
			// teleportTo also moves the player across dimensions when to differs from the current
			// level.
			player.teleportTo(to, feet.x, feet.y, feet.z, yaw, pitch);
			player.setDeltaMovement(speed);
			player.hurtMarked = true; // push the new velocity to the client
			player.fallDistance = 0;
		} else if (from_ == to) {
			e.moveTo(feet.x, feet.y, feet.z, yaw, pitch);
			e.setDeltaMovement(speed);
			e.hasImpulse = true; // push it onto the client
			e.fallDistance = 0;
		} else {
			// The entity is replaced when it changes dimension, so fall distance is cleared on the
			// returned copy. Nothing is done if that copy is null.
			Entity moved = e.changeDimension(new DimensionTransition(to, feet, speed, yaw, pitch, DimensionTransition.DO_NOTHING));
			if (moved != null) moved.fallDistance = 0;
		}

		if ("frame".equals(gate.kind())) GateFrames.charge(server, gate, from, e);
		if (e instanceof ServerPlayer walker) {
			Progression.of(walker).addStat("gate_passes", 1);
			if ("pocket".equals(gate.kind()) && from == 0) Progression.of(walker).addStat("pocket_visits", 1);
		}

		int colorIn = gate.color(from);
		int colorOut = gate.color(1 - from);
		Fx.play(from_, FxKind.BURST, pos.add(0, e.getBbHeight() / 2f, 0), colorIn, 0.8F); // where it left
		Fx.play(to, FxKind.BURST, feet.add(0, halfH, 0), colorOut, 0.8F); // where it arrived
		from_.playSound(null, in.center().x, in.center().y, in.center().z, SoundEvents.ENDERMAN_TELEPORT, SoundSource.PLAYERS, 0.35F, 1.5F);
		to.playSound(null, out.center().x, out.center().y, out.center().z, SoundEvents.ENDERMAN_TELEPORT, SoundSource.PLAYERS, 0.35F, 1.2F);
		return true;
	}

	private static boolean lava(ServerLevel level, AABB box) {
		return BlockPos.betweenClosedStream(box).anyMatch(p -> level.getFluidState(p).is(FluidTags.LAVA));
	}

	// === server tick ==========================================================

	public static void tick(MinecraftServer server) {
		GateState state = GateState.get(server);
		// Disabling gates closes all but pocket gates, which keep the state non-empty.
		if (!enabled() && state.size() > 0) closeAll(server);
		if (state.size() == 0) {
			// With no gates left, one last sync sends empty lists to whoever still had ends shown.
			if (!SENT.isEmpty()) sync(server, state);
			GatePanoramas.reset();
			return;
		}
		long now = clock(server);

		for (Gate g : state.all()) {
			// A closing time below zero never expires.
			if (g.closesAt() >= 0 && now >= g.closesAt()) { close(server, g.id()); continue; }
			// Other gates need both ends; a pocket also runs with just its inside end, and is only entered while pockets are enabled.
			boolean pocket = "pocket".equals(g.kind());
			// A pocket runs if it is linked or has its end 1. Any other gate needs both ends and
			// gates enabled.
			if (!(pocket ? g.linked() || g.b().isPresent() : g.linked() && enabled())) continue;
			boolean entering = pocket ? enabled() && QConfig.get(QConfig.POCKET_ENABLED) : true;
			for (int i = 0; i < 2; i++) {
				// End 1 is always scanned. End 0 is skipped for a pocket whose entry is disabled,
				// so people can still leave a pocket but not enter one.
				if (i == 1 || entering) traffic(server, g, i);
			}
		}

		// Refreshing every 20 ticks against HOLD_TICKS of 100 keeps a chunk held while a player
		// stays near. Once nobody is near, the hold ends about five seconds later.
		if (now % 20 == 0) {
			keepLoaded(server, state);
			releaseExpired(server);
			// Expired cooldowns are only pruned once the map grows past 512 entries. Otherwise
			// stale entries stay and read as not cooling.
			if (COOLDOWN.size() > 512) COOLDOWN.values().removeIf(t -> t < now);
		}
		if (now % 10 == 0) sync(server, state);
		GatePanoramas.tick(server, state, now);
	}

	/**
	 * Pass or refuse the entities standing in an end's mouth.
	 */
	private static void traffic(MinecraftServer server, Gate gate, int index) {
		GateEnd end = gate.end(index).orElse(null);
		if (end == null) return;
		ServerLevel level = levelOf(server, end.dimension());
		if (level == null || !level.isLoaded(BlockPos.containing(end.center()))) return; // unloaded ends stay idle
		for (Entity e : level.getEntitiesOfClass(Entity.class, zone(end))) {
			// Entities on cooldown are skipped before the fit test.
			if (cooling(server, e)) continue;
			AABB box = e.getBoundingBox();
			if (!end.takes(box.getCenter(), box.getXsize() / 2.0, box.getYsize() / 2.0)) continue;
			if (mayPass(server, gate, index, e)) pass(server, gate, index, e);
			else if (e instanceof ServerPlayer p && "pocket".equals(gate.kind()) && index == 0) Pockets.refuse(server, p);
		}
	}

	private static void keepLoaded(ServerLevel level, GateEnd end) {
		hold(level, BlockPos.containing(end.center()));
	}

	/**
	 * Chunks held loaded by gates, mapped to the tick their ticket lapses.
	 */
	private static final Map<Held, Long> HELD = new HashMap<>();
	private static final Map<UUID, Long> COOLDOWN = new HashMap<>();
	private static final Map<String, Long> MADE = new HashMap<>();
	/**
	 * What each player was last sent, so unchanged views are not sent again.
	 */
	private static final Map<UUID, List<GatesPayload.View>> SENT = new HashMap<>();

	public static void hold(ServerLevel level, BlockPos pos) {
		ChunkPos chunk = new ChunkPos(pos);
		Held key = new Held(level.dimension(), chunk.toLong());
		long until = clock(level.getServer()) + HOLD_TICKS;
		// Only the deadline moves; no second ticket is added.
		if (HELD.containsKey(key)) { HELD.put(key, until); return; } // held already: just refresh the deadline
		// Already force-loaded by something else: leave it alone.
		if (level.getForcedChunks().contains(chunk.toLong())) return;
		// The ticket radius and the value (the chunk itself) must match the removeRegionTicket
		// call in releaseExpired, or the ticket is never lifted.
		level.getChunkSource().addRegionTicket(TicketType.FORCED, chunk, 2, chunk);
		HELD.put(key, until);
	}

	/**
	 * How long a held chunk stays loaded after its last refresh.
	 */
	private static final int HOLD_TICKS = 100;

	private static void releaseExpired(MinecraftServer server) {
		long now = clock(server);
		Iterator<Map.Entry<Held, Long>> it = HELD.entrySet().iterator();
		while (it.hasNext()) {
			Map.Entry<Held, Long> e = it.next();
			if (e.getValue() > now) continue;
			it.remove();
			ServerLevel level = server.getLevel(e.getKey().dimension());
			if (level == null) continue;
			ChunkPos chunk = new ChunkPos(e.getKey().chunk());
			level.getChunkSource().removeRegionTicket(TicketType.FORCED, chunk, 2, chunk);
		}
	}

	private record Held(net.minecraft.resources.ResourceKey<Level> dimension, long chunk) {}

	/**
	 * Keep the far end of a linked gate loaded while a player is within the load radius of the near end.
	 */
	private static void keepLoaded(MinecraftServer server, GateState state) {
		double radius = QConfig.get(QConfig.GATE_LOAD_RADIUS);
		for (Gate g : state.all()) {
			if (!g.linked()) continue;
			for (int i = 0; i < 2; i++) {
				// These get() calls assume that a linked gate has both ends.
				GateEnd near = g.end(i).get();
				GateEnd far = g.end(1 - i).get();
				ServerLevel nearLevel = levelOf(server, near.dimension());
				ServerLevel farLevel = levelOf(server, far.dimension());
				if (nearLevel == null || farLevel == null) continue;
				for (ServerPlayer p : nearLevel.players()) {
					// The comparison uses squared distances. One player in range is enough to hold
					// the far end.
					if (p.position().distanceToSqr(near.center()) <= radius * radius) {
						keepLoaded(farLevel, far);
						break;
					}
				}
			}
		}
	}

	private static void sync(MinecraftServer server, GateState state) {
		for (ServerPlayer p : server.getPlayerList().getPlayers()) {
			List<GatesPayload.View> views = new ArrayList<>();
			ResourceLocation dim = p.level().dimension().location();
			for (Gate g : state.all()) {
				for (int i = 0; i < 2; i++) {
					GateEnd e = g.end(i).orElse(null);
					if (e == null || !e.dimension().equals(dim)) continue;
					// This is VIEW_RANGE squared.
					if (e.center().distanceToSqr(p.position()) > 128 * 128) continue;
					// A pocket's end 1 is shown as linked even when the pocket has no end 0.
					views.add(new GatesPayload.View(e.center().x, e.center().y, e.center().z, e.facing(), e.top(), (float) e.width(), (float) e.height(), g.color(i), g.linked() || ("pocket".equals(g.kind()) && i == 1), madeAt(g, i)));
				}
			}
			// Only send when the list differs from what this player was last sent.
			List<GatesPayload.View> before = SENT.get(p.getUUID());
			// A missing entry counts as an empty list, so a player with nothing in view is not
			// sent empty lists again and again.
			if (views.equals(before != null ? before : List.of())) continue;
			// The empty list is still sent once so the client clears, but no entry is kept for it.
			if (views.isEmpty()) SENT.remove(p.getUUID());
			else SENT.put(p.getUUID(), views);
			PacketDistributor.sendToPlayer(p, new GatesPayload(views));
		}
	}

	public static void forget(UUID player) {
		SENT.remove(player);
		COOLDOWN.remove(player);
		GatePanoramas.forget(player);
	}

	/** Drops all runtime gate state. */
	public static void reset() {
		HELD.clear();
		MADE.clear();
		COOLDOWN.clear();
		SENT.clear();
		GatePanoramas.reset();
	}

	public static List<Gate> all(MinecraftServer server) {
		return GateState.get(server).all();
	}

	public static ResourceLocation dimension(Level level) {
		return level.dimension().location();
	}
}

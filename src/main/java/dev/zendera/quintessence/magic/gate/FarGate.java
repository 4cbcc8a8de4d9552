package dev.zendera.quintessence.magic.gate;

import dev.zendera.quintessence.api.FxKind;
import dev.zendera.quintessence.core.QConfig;
import dev.zendera.quintessence.magic.ManaPool;
import dev.zendera.quintessence.magic.hex.Hexes;
import dev.zendera.quintessence.magic.spells.Casting;
import dev.zendera.quintessence.magic.spells.SpellForms;
import dev.zendera.quintessence.network.FarGateActionPayload;
import dev.zendera.quintessence.network.FarGateOpenPayload;
import dev.zendera.quintessence.network.Fx;
import dev.zendera.quintessence.registry.QAttachments;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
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
import net.minecraft.tags.BlockTags;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.util.FakePlayer;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Server side far-gate sessions: opening the picker screen, handling its
 * picks, and refunding sessions that run out.
 */
public final class FarGate {
    /** how long an open session stays valid: one minute. */
    public static final int SESSION_TICKS = 1200;

    /** blocks to either side a clear landing spot is looked for. */
    public static final int SEARCH = 6;

    /** mana paid for the open, the spell whose cooldown a refund clears, and when the session runs out. */
    private record Session(long until, float paid, ResourceLocation spell) {}

    /** session by caster. runtime only; logout and restart drop it. */
    private static final Map<UUID, Session> SESSIONS = new HashMap<>();

    /** fakes cannot stand in the server's player list, so tests register them here. */
    private static final Map<UUID, ServerPlayer> FAKES = new HashMap<>();

    private FarGate() {}

    /** test hook: make a fake findable by uuid. */
    public static void registerForTests(ServerPlayer player) {
        FAKES.put(player.getUUID(), player);
    }

    /** test hook between cases. */
    public static void clear() {
        SESSIONS.clear();
        FAKES.clear();
    }

    public static boolean hasSession(UUID player) {
        return SESSIONS.containsKey(player);
    }

    /** whether the caster may open the screen, or why not. */
    public static Casting.Failure check(SpellForms.Context c) {
        ServerPlayer p = c.caster();
        if (!QConfig.get(QConfig.FARGATE_ENABLED) || !Gates.enabled()
                || Gates.blacklisted(p.level().dimension().location()))
            return Casting.Failure.NO_PLACE;
        return Hexes.weighed(p) ? Casting.Failure.HEXED : Casting.Failure.NONE;
    }

    /** opens the screen, counting the spell's cost as already paid. */
    public static void cast(SpellForms.Context c) {
        ServerPlayer p = c.caster();
        begin(p, c.spell().manaCost(), c.spell().id());
    }

    /** the screen goes up. mind: paid was already taken from the caster's mana. */
    public static void begin(ServerPlayer p, float paid, ResourceLocation spell) {
        // A second open replaces the caster's earlier session, and the amount paid for the earlier
        // one is not given back here. The session is stored before the fake-player return, so
        // tests get a live session without any packet.
        SESSIONS.put(p.getUUID(), new Session(p.level().getGameTime() + SESSION_TICKS, paid, spell));
        if (p instanceof FakePlayer) return; // tests never touch the packet

        // the open dimensions and other players the screen may send the caster to
        MinecraftServer server = p.server;
        // Only dimensions that are not blacklisted are offered, as their location strings.
        List<String> dims = new ArrayList<>();
        for (var k : server.levelKeys())
            if (!Gates.blacklisted(k.location())) dims.add(k.location().toString());
        // Lists every other player who is not a spectator, up to the 200 the payload carries; the
        // caster never appears in their own list.
        List<FarGateOpenPayload.Who> who = new ArrayList<>();
        for (ServerPlayer o : server.getPlayerList().getPlayers())
            if (o != p && !o.isSpectator() && who.size() < 200)
                who.add(new FarGateOpenPayload.Who(o.getUUID(), o.getGameProfile().getName()));

        BlockPos at = p.blockPosition();
        // Paid was already taken, so adding it back shows the mana as it was before the open. For
        // example, 40 left after paying 10 shows 50.
        PacketDistributor.sendToPlayer(p, new FarGateOpenPayload(QAttachments.mana(p).mana() + paid,
                QConfig.get(QConfig.FARGATE_BASE), QConfig.get(QConfig.FARGATE_RATE),
                QConfig.get(QConfig.FARGATE_DIMENSION), QConfig.get(QConfig.FARGATE_MAX), paid,
                p.level().dimension().location().toString(), at.getX(), at.getY(), at.getZ(),
                dims, p.getData(QAttachments.FAR_PLACES).places(), who));
    }

    /** return what cancelling or the timeout takes back: mana and cooldown. */
    private static void refund(ServerPlayer p, Session s) {
        ManaPool mana = QAttachments.mana(p);
        mana.set(mana.mana() + s.paid());
        p.getData(QAttachments.COOLDOWNS).forget(s.spell());
        p.syncData(QAttachments.COOLDOWNS);
    }

    /** drop sessions of players who are gone, refund those that ran out. */
    public static void tick(MinecraftServer server) {
        // There is nothing to scan on most ticks.
        if (SESSIONS.isEmpty()) return;
        var it = SESSIONS.entrySet().iterator();
        while (it.hasNext()) {
            var e = it.next();
            ServerPlayer p = player(server, e.getKey());
            // A caster found neither online nor among the fakes loses the session without a
            // refund.
            if (p == null) { it.remove(); continue; }
            // Uses the same >= as action, so a session is expired at exactly until in both places.
            if (p.level().getGameTime() >= e.getValue().until()) {
                // Removing through the iterator keeps the scan valid, and it happens before the
                // refund so the session cannot be refunded twice.
                it.remove();
                refund(p, e.getValue());
                p.displayClientMessage(Component.translatable("quintessence.fargate.expired"), true);
            }
        }
    }

    /** a caster left without finishing: the cooldown stays. */
    public static void forget(UUID player) {
        // No refund, unlike a timeout or a cancel.
        SESSIONS.remove(player);
    }

    private static ServerPlayer player(MinecraftServer server, UUID id) {
        // A real player with the same uuid wins over a registered fake.
        ServerPlayer real = server.getPlayerList().getPlayer(id);
        return real != null ? real : FAKES.get(id);
    }

    /** one pick at the screen. the session closes on success, else the player gets the reason. */
    public static Result action(ServerPlayer p, FarGateActionPayload a) {
        Session s = SESSIONS.get(p.getUUID());
        // An expired session is left in the map, so the next tick still refunds it. Saving and
        // removing places also need a live session.
        if (s == null || p.level().getGameTime() >= s.until()) return Result.NO_SESSION;
        switch (a.action()) {
            // 0: go to a point, 1: go to a player
            case FarGateActionPayload.GO_PLACE, FarGateActionPayload.GO_PLAYER -> {
                Result r = go(p, s, a);
                // On failure the session stays open, so the player can pick again until it runs
                // out. The message key comes from the result name, for example TOO_FAR gives
                // quintessence.fargate.too_far.
                if (r == Result.OK) SESSIONS.remove(p.getUUID());
                else p.displayClientMessage(Component.translatable("quintessence.fargate."
                        + r.name().toLowerCase(Locale.ROOT)), true);
                return r;
            }
            // cancel
            case FarGateActionPayload.CANCEL -> {
                // Removed before refunding, so a later tick cannot refund it a second time.
                SESSIONS.remove(p.getUUID());
                refund(p, s);
                p.displayClientMessage(Component.translatable("quintessence.fargate.cancelled"), true);
                return Result.DONE;
            }
            // remove a saved place
            case FarGateActionPayload.DELETE -> {
                p.setData(QAttachments.FAR_PLACES, p.getData(QAttachments.FAR_PLACES)
                        .without(a.name()));
                return Result.DONE;
            }
            // save a place
            case FarGateActionPayload.SAVE -> {
                ResourceLocation dim = ResourceLocation.tryParse(a.dimension());
                FarPlaces places = p.getData(QAttachments.FAR_PLACES);
                // A blank or whitespace-only name also answers UNKNOWN_DIMENSION, and no message
                // is shown.
                if (dim == null || FarPlaces.clean(a.name()).isEmpty()) return Result.UNKNOWN_DIMENSION;
                // Full only blocks a new name; a name already saved can still be moved when the
                // list holds MAX places.
                if (places.full(a.name())) {
                    p.displayClientMessage(Component.translatable("quintessence.fargate.full",
                            FarPlaces.MAX), true);
                    return Result.FULL;
                }
                p.setData(QAttachments.FAR_PLACES, places.with(new FarPlaces.Place(a.name(),
                        dim, new BlockPos(a.x(), a.surface() ? p.getBlockY() : a.y(), a.z()))));
                // Shows the cleaned name, which is the name with() stores.
                p.displayClientMessage(Component.translatable("quintessence.fargate.saved",
                        FarPlaces.clean(a.name())), true);
                return Result.DONE;
            }
            default -> {
                // An unknown action code leaves the session as it is.
                return Result.NO_SESSION;
            }
        }
    }

    /** the price of a gate from the player to this point. */
    public static double cost(ServerPlayer p, ResourceLocation dimension, Vec3 to) {
        // Crossing dimensions is judged by the dimension location alone.
        boolean other = !dimension.equals(p.level().dimension().location());
        return FarGateMath.cost(FarGateMath.distance(p.getX(), p.getY(), p.getZ(),
                to.x, to.y, to.z), other, QConfig.get(QConfig.FARGATE_BASE),
                QConfig.get(QConfig.FARGATE_RATE), QConfig.get(QConfig.FARGATE_DIMENSION));
    }

    /** raise the pair, unless something stands in the way. */
    private static Result go(ServerPlayer p, Session s, FarGateActionPayload a) {
        MinecraftServer server = p.server;
        ServerPlayer target = null;
        ServerLevel level;
        Vec3 point;
        if (a.action() == FarGateActionPayload.GO_PLAYER) {
            target = a.player().map(id -> player(server, id)).orElse(null);
            if (target == null || target == p || !target.isAlive() || target.isSpectator())
                return Result.NO_TARGET;
            level = target.serverLevel();
            // two blocks ahead of where the target faces
            Direction ahead = target.getDirection();
            // Direction steps are -1, 0 or 1 on one horizontal axis. For example, facing east
            // gives an offset of (+2, 0, 0) at the target's own height.
            point = target.position().add(ahead.getStepX() * 2.0, 0, ahead.getStepZ() * 2.0);
        } else {
            ResourceLocation dim = ResourceLocation.tryParse(a.dimension());
            level = dim == null ? null : server.getLevel(ResourceKey.create(Registries.DIMENSION, dim));
            if (level == null) return Result.UNKNOWN_DIMENSION;
            // NaN marks a surface pick; findSpot refuses NaN, so the y has to be replaced below
            // before endNear is called.
            double y = a.surface() ? Double.NaN : a.y();
            // Adding 0.5 centres the point in the chosen block column.
            point = new Vec3(a.x() + 0.5, y, a.z() + 0.5);
            if (a.surface()) {
                // A blacklisted dimension is refused before its chunk is loaded.
                if (Gates.blacklisted(dim)) return Result.BLACKLISTED;
                // the surface height is not known yet; the distance at the caster's height is the least it can cost
                if (cost(p, dim, new Vec3(point.x, p.getY(), point.z)) > QConfig.get(QConfig.FARGATE_MAX))
                    return Result.TOO_FAR;
                level.getChunk(new BlockPos(a.x(), 0, a.z())); // load the column before touching its top
                // The height is the first free y over the top block; the 0.1 keeps the point
                // inside that block.
                point = new Vec3(a.x() + 0.5,
                        level.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, a.x(), a.z()) + 0.1, a.z() + 0.5);
            }
        }

        ResourceLocation dimension = level.dimension().location();
        // Checked again for every path, including player targets, against the level actually
        // resolved.
        if (Gates.blacklisted(dimension)) return Result.BLACKLISTED;
        double cost = cost(p, dimension, point);
        double max = QConfig.get(QConfig.FARGATE_MAX);
        if (cost > max) return Result.TOO_FAR;
        ManaPool mana = QAttachments.mana(p);
        boolean free = p.getAbilities().instabuild;
        // the open already paid this much; anything above bills now, anything below comes back
        double extra = cost - s.paid();
        // Creative casters skip this check and all billing below.
        if (!free && extra > 0 && mana.mana() < extra) return Result.NO_MANA;

        // the far end, near the chosen point
        Optional<GateEnd> far = endNear(level, point);
        if (far.isEmpty()) return Result.NO_SPOT;
        // the near end: what the caster looks at, else a spot just ahead of them
        Optional<GateEnd> near = Gates.target(p, 8);
        if (near.isEmpty()) {
            Vec3 look = p.getLookAngle();
            // Only the horizontal part of the look is used: 2.5 blocks ahead at the caster's feet
            // height.
            near = endNear(p.serverLevel(), p.position().add(look.x * 2.5, 0, look.z * 2.5));
        }
        if (near.isEmpty() || !Gates.placeFree(server, Gates.mine(p), near.get())
                || !Gates.placeFree(server, Gates.mine(p), far.get()))
            return Result.NO_ROOM;

        // The old pair closes only after every check has passed. If the open below still fails,
        // the old pair is already gone and nothing is billed.
        Gates.mine(p).ifPresent(id -> Gates.close(server, id)); // one old pair at a time
        // A lifetime of 0 or less gives -1, a gate that never shuts. Otherwise seconds become
        // ticks in long arithmetic, for example 300 s gives 6000.
        long closes = QConfig.get(QConfig.GATE_LIFETIME_SECONDS) <= 0 ? -1
                : Gates.clock(server) + QConfig.get(QConfig.GATE_LIFETIME_SECONDS) * 20L;
        // Ending with withEnd(1) leaves next at 0.
        Gate gate = Gate.of(Optional.of(p.getUUID()), Gate.CONJURED, COLOR_A, COLOR_B, closes)
                .withEnd(0, near.get()).withEnd(1, far.get());
        if (!Gates.open(server, gate)) return Result.NO_ROOM;

        // Mana moves only once the gate is open. Subtracting a negative extra adds it back.
        if (!free) {
            if (extra > 0) mana.spend((float) extra);
            else if (extra < 0) mana.set((float) (mana.mana() - extra));
        }
        Fx.play(p.serverLevel(), FxKind.RING, near.get().center(), COLOR_A, 2f);
        Fx.play(level, FxKind.RING, far.get().center(), COLOR_B, 2f);
        // The cost is rounded for display only.
        p.displayClientMessage(Component.translatable("quintessence.fargate.done", (int) Math.round(cost)), true);
        // A notice goes out only when the pick was a player.
        if (target != null && QConfig.get(QConfig.FARGATE_NOTIFY))
            target.displayClientMessage(Component.translatable("quintessence.fargate.notice",
                    p.getDisplayName()), true);
        return Result.OK;
    }

    /** a free place to stand and open on, near the chosen point. */
    public static Optional<GateEnd> endNear(ServerLevel level, Vec3 point) {
        // The search reaches SEARCH blocks from the point in every axis.
        Vec3 spot = findSpot(level, point, SEARCH);
        if (spot == null) return Optional.empty();
        // prefer a nearby wall, else a gate on the spot's ground
        Optional<GateEnd> wall = Gates.nearWall(level, spot, 5);
        if (wall.isPresent()) return wall;
        // The spot's y is the feet block, so the ground is the block below it.
        BlockPos ground = BlockPos.containing(spot).below();
        BlockHitResult hit = new BlockHitResult(
                new Vec3(spot.x, ground.getY() + 1, spot.z), Direction.UP, ground, false);
        // The first horizontal direction that fits on the ground's top face is used.
        for (Direction dir : Direction.Plane.HORIZONTAL) {
            Optional<GateEnd> floor = Gates.at(level, hit, dir);
            if (floor.isPresent()) return floor;
        }
        return Optional.empty();
    }

    /** a clear two-high spot over something solid, nearest ring outward. */
    public static Vec3 findSpot(ServerLevel level, Vec3 point, int radius) {
        // A NaN y cannot be turned into a block position.
        if (Double.isNaN(point.y)) return null; // surface requests are resolved upstream
        BlockPos c = BlockPos.containing(point);
        // Only the centre's chunk is loaded first; the search can reach up to 6 blocks into
        // neighbouring chunks.
        level.getChunk(c);
        // The search walks shells of growing Chebyshev distance. r = 0 tests only the centre, and
        // r = 1 tests 26 cells. Within a shell, lower dy comes first, so lower spots win ties.
        for (int r = 0; r <= radius; r++)
            for (int dy = -r; dy <= r; dy++)
                for (int dx = -r; dx <= r; dx++)
                    for (int dz = -r; dz <= r; dz++) {
                        // Each r walks the whole cube and skips inner cells. At r = 6 it visits
                        // 2197 positions to test 866.
                        if (Math.max(Math.abs(dx), Math.max(Math.abs(dy), Math.abs(dz))) != r) continue;
                        BlockPos pos = c.offset(dx, dy, dz);
                        if (standable(level, pos))
                            return new Vec3(pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5);
                    }
        return null;
    }

    /** feet and head room, no fluid or fire, solid held ground. */
    static boolean standable(ServerLevel level, BlockPos pos) {
        // Feet, head and floor must all lie inside the world height.
        if (!level.isInWorldBounds(pos) || !level.isInWorldBounds(pos.above())
                || !level.isInWorldBounds(pos.below())) return false;
        BlockState feet = level.getBlockState(pos);
        BlockState head = level.getBlockState(pos.above());
        BlockState floor = level.getBlockState(pos.below());
        // Blocks without collision, such as grass, count as room.
        if (!feet.getCollisionShape(level, pos).isEmpty()
                || !head.getCollisionShape(level, pos.above()).isEmpty()) return false;
        if (!feet.getFluidState().isEmpty() || !head.getFluidState().isEmpty()
                || feet.is(BlockTags.FIRE) || head.is(BlockTags.FIRE)) return false;
        // The floor's top face must be sturdy enough to hold a walker.
        if (!floor.isFaceSturdy(level, pos.below(), Direction.UP)) return false;
        // things that hurt a walker are not ground
        return !floor.is(Blocks.MAGMA_BLOCK) && !floor.is(Blocks.CACTUS)
                && !floor.is(BlockTags.CAMPFIRES) && !floor.is(Blocks.SWEET_BERRY_BUSH)
                && floor.getFluidState().isEmpty();
    }

    /** what the screen's pick can come back with. */
    public enum Result {OK, NO_SESSION, UNKNOWN_DIMENSION, BLACKLISTED, TOO_FAR, NO_MANA,
        NO_SPOT, NO_ROOM, NO_TARGET, FULL, DONE}

    /**
     * COLOR_A colours the caster's end and COLOR_B the far end.
     */
    private static final int COLOR_A = 0x6A3CC8;
    private static final int COLOR_B = 0x4CD8B8;
}

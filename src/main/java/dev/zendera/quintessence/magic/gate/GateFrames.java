package dev.zendera.quintessence.magic.gate;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import dev.zendera.quintessence.api.FxKind;
import dev.zendera.quintessence.core.Allies;
import dev.zendera.quintessence.core.QConfig;
import dev.zendera.quintessence.core.Quintessence;
import dev.zendera.quintessence.magic.infusion.ManaCellItem;
import dev.zendera.quintessence.magic.progress.Progression;
import dev.zendera.quintessence.magic.travel.Destination;
import dev.zendera.quintessence.magic.travel.Travel;
import dev.zendera.quintessence.network.Fx;
import dev.zendera.quintessence.registry.QAttachments;
import dev.zendera.quintessence.registry.QBlocks;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.GlobalPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtOps;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.RegistryOps;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Containers;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.dimension.DimensionType;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.phys.Vec3;

/**
 * The gate cores placed in the world, kept in a {@link SavedData} store keyed by their exact position.
 *
 * <p>A core is not an opening by itself. Its key slots (and the key vaults bound to it) hold
 * destination keys, and {@link #tick} runs the routing: every enabled core is paired with the core its
 * chosen key leads to, building a receiving landing frame there when needed, and a frame gate stays
 * open while both frames are intact and the crossing is affordable.
 *
 * <p>The mana pool is fed from a mana cell ({@link #feed}) and spent on each crossing
 * ({@link #mayUse} / {@link #charge}).
 */
public final class GateFrames extends SavedData {

    private static final String NAME = "quintessence_frames";

    private record Row(GlobalPos pos, CoreData data) {
        static final Codec<Row> CODEC = RecordCodecBuilder.create(i -> i.group(
                GlobalPos.CODEC.fieldOf("pos").forGetter(Row::pos),
                CoreData.CODEC.fieldOf("data").forGetter(Row::data)
        ).apply(i, Row::new));
    }

    private static final Codec<List<Row>> ROWS = Row.CODEC.listOf();

    /**
     * Insertion order sets the order cores are routed in each tick and breaks ties in coreOfVault.
     */
    private final Map<GlobalPos, CoreData> cores = new LinkedHashMap<>();

    // Transient, not saved: when a core may next try to build its landing, and when a player may next
    // be told why a gate refused them.
    private static final Map<GlobalPos, Long> FAILED = new HashMap<>();
    private static final Map<UUID, Long> TOLD = new HashMap<>();
    // Why each core is dark, recomputed every tick.
    private static final Map<GlobalPos, GateReason> REASONS = new HashMap<>();

    public static GateFrames get(MinecraftServer server) {
        return server.overworld().getDataStorage()
                .computeIfAbsent(new SavedData.Factory<>(GateFrames::new, GateFrames::load, null), NAME);
    }

    private static GateFrames load(CompoundTag tag, HolderLookup.Provider regs) {
        GateFrames state = new GateFrames();
        // A save without the entry loads as an empty store.
        if (tag.get("cores") == null) return state;
        ROWS.parse(RegistryOps.create(NbtOps.INSTANCE, regs), tag.get("cores"))
                .resultOrPartial(e -> Quintessence.LOG.warn(
                        "Quintessence: could not read the gate cores ({}), starting without them", e))
                .ifPresent(list -> list.forEach(r -> state.cores.put(r.pos(), r.data())));
        return state;
    }

    @Override
    public CompoundTag save(CompoundTag tag, HolderLookup.Provider regs) {
        List<Row> rows = new ArrayList<>();
        cores.forEach((p, d) -> rows.add(new Row(p, d)));
        ROWS.encodeStart(RegistryOps.create(NbtOps.INSTANCE, regs), rows)
                .resultOrPartial(e -> Quintessence.LOG.error("Quintessence: could not save the gate cores: {}", e))
                .ifPresent(t -> tag.put("cores", t));
        return tag;
    }

    public Optional<CoreData> core(GlobalPos pos) {
        return Optional.ofNullable(cores.get(pos));
    }

    public void put(GlobalPos pos, CoreData data) {
        cores.put(pos, data);
        // Every put marks the store dirty, even when the data is unchanged.
        setDirty();
    }

    public Optional<CoreData> remove(GlobalPos pos) {
        CoreData old = cores.remove(pos);
        if (old != null) setDirty();
        return Optional.ofNullable(old);
    }

    public Map<GlobalPos, CoreData> all() {
        // The copy is immutable and does not keep the store's insertion order.
        return Map.copyOf(cores);
    }

    // ---------------- block lifecycle ----------------

    /** A core block was just placed: start tracking it, owned by whoever placed it. */
    public static void placed(MinecraftServer server, GlobalPos pos, Optional<UUID> owner) {
        var st = get(server);
        // A core that is already tracked keeps its keys, mana and owner.
        if (st.cores.containsKey(pos)) return;
        st.put(pos, CoreData.fresh(owner, Gates.clock(server)));
    }

    /** A core block was broken: forget it and drop the keys it held. */
    public static void broken(ServerLevel level, BlockPos pos) {
        GlobalPos gp = GlobalPos.of(level.dimension(), pos);
        // The stale reason goes first, so reason() falls back to FRAME for this position.
        REASONS.remove(gp);
        get(level.getServer()).remove(gp).ifPresent(d -> {
            for (ItemStack key : d.heldKeys()) {
                // Each held key drops at the block's centre.
                Containers.dropItemStack(level,
                        pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5, key.copy());
            }
        });
    }

    /** Who may configure a core: its owner, a staff member, or anyone while it is unclaimed. */
    public static boolean mayConfigure(MinecraftServer server, CoreData d, Player p) {
        // Permission level 2 lets staff configure any core.
        return d.owner().isEmpty() || d.owner().get().equals(p.getUUID()) || p.hasPermissions(2);
    }

    // ---------------- the key slots ----------------

    /**
     * Put one item of a Dimensional Key stack into the core's first free slot. False when the core is
     * unknown, the stack is not a dimension key, or every slot is taken.
     */
    public static boolean insertKey(MinecraftServer server, GlobalPos pos, ItemStack key) {
        var st = get(server);
        CoreData d = st.cores.get(pos);
        if (d == null || !GateKeyItem.isDimensionKey(key)) return false;
        int slot = d.freeSlot();
        if (slot < 0) return false;
        List<ItemStack> next = new ArrayList<>(d.keys());
        // Only one item is stored. The caller's stack is not shrunk here.
        next.set(slot, key.copyWithCount(1));
        st.put(pos, d.withKeys(next));
        return true;
    }

    /** Take the last filled key back out of the core. */
    public static Optional<ItemStack> takeKey(MinecraftServer server, GlobalPos pos) {
        var st = get(server);
        CoreData d = st.cores.get(pos);
        if (d == null) return Optional.empty();
        // Slots fill from the front (freeSlot) but are emptied from the back.
        for (int i = d.keys().size() - 1; i >= 0; i--) {
            if (d.keys().get(i).isEmpty()) continue;
            ItemStack got = d.keys().get(i).copy();
            List<ItemStack> next = new ArrayList<>(d.keys());
            next.set(i, ItemStack.EMPTY);
            st.put(pos, d.withKeys(next));
            return Optional.of(got);
        }
        return Optional.empty();
    }

    /**
     * The destinations this core can open right now: every dimension key held, in the core block and
     * in any key vault bound to it.
     */
    public record Available(String id, ItemStack key, int count) {}

    public static List<Available> available(MinecraftServer server, GlobalPos core) {
        CoreData d = get(server).cores.get(core);
        if (d == null) return List.of();
        List<ItemStack> stacks = new ArrayList<>(d.heldKeys());
        for (KeyVaultBlockEntity v : vaultsOf(server, core)) stacks.addAll(v.keys());
        // One option per destination, with the count of copies.
        Map<String, Available> out = new TreeMap<>(); // id-sorted, so the cycle is stable
        // Core keys are added before vault keys, so the stack kept for a destination is the first
        // one found, the core's own when it has one.
        for (ItemStack k : stacks) {
            Optional<ResourceLocation> id = GateKeyItem.destinationId(k);
            // Keys whose destination is not registered are skipped. They are still held, but never
            // offered.
            if (id.isEmpty() || GateKeyItem.destination(server.registryAccess(), id.get()).isEmpty()) continue;
            out.merge(id.get().toString(), new Available(id.get().toString(), k, 1),
                    (a, b) -> new Available(a.id(), a.key(), a.count() + 1));
        }
        return List.copyOf(out.values());
    }

    /** Point the core at a destination it actually holds a key for. */
    public static boolean choose(MinecraftServer server, GlobalPos pos, String id) {
        var st = get(server);
        CoreData d = st.cores.get(pos);
        if (d == null || available(server, pos).stream().noneMatch(a -> a.id().equals(id))) return false;
        st.put(pos, d.withChosen(id));
        return true;
    }

    /**
     * Step the target to the next destination it holds a key for. Empty when the core holds none —
     * the snap to the first valid option happens in {@link #tick}.
     */
    public static Optional<String> cycle(MinecraftServer server, GlobalPos pos) {
        var st = get(server);
        CoreData d = st.cores.get(pos);
        List<Available> av = available(server, pos);
        if (d == null || av.isEmpty()) return Optional.empty();
        int at = -1;
        for (int i = 0; i < av.size(); i++) {
            if (av.get(i).id().equals(d.chosen())) at = i;
        }
        // When the chosen id is no longer offered, at stays -1 and (at + 1) % size picks the first
        // option. With three options and the last one chosen, (2 + 1) % 3 wraps back to 0.
        String next = av.get((at + 1) % av.size()).id();
        st.put(pos, d.withChosen(next));
        return Optional.of(next);
    }

    // ---------------- key vaults ----------------

    /**
     * The core a key vault at {@code vault} is bound to, among the cores within reach in its dimension:
     * a core whose {@linkplain FrameLayout#ring ring} holds it first, then the nearest, then the oldest.
     */
    public static Optional<GlobalPos> coreOfVault(MinecraftServer server, GlobalPos vault) {
        var st = get(server);
        ServerLevel level = server.getLevel(vault.dimension());
        GlobalPos best = null;
        boolean bestRing = false;
        double bestDist = 0;
        long bestCreated = 0;
        // The reach is kept squared to match distSqr, so 64 means a radius of 8 blocks.
        double reach = 8.0 * 8.0;
        for (var e : st.cores.entrySet()) {
            GlobalPos c = e.getKey();
            if (!c.dimension().equals(vault.dimension())) continue;
            double dist = c.pos().distSqr(vault.pos());
            if (dist > reach) continue;
            // With the level not loaded, ring counts as false, and only distance and age decide.
            boolean ring = level != null && orient(level, c.pos())
                    .map(o -> FrameLayout.ring(c.pos(), o).contains(vault.pos()))
                    .orElse(false);
            long created = e.getValue().created();
            boolean better;
            if (best == null) better = true;
            else if (ring != bestRing) better = ring;
            else if (dist != bestDist) better = dist < bestDist;
            else better = created < bestCreated;
            if (better) {
                best = c;
                bestRing = ring;
                bestDist = dist;
                bestCreated = created;
            }
        }
        return Optional.ofNullable(best);
    }

    /** The key vaults bound to {@code core}. */
    public static List<KeyVaultBlockEntity> vaultsOf(MinecraftServer server, GlobalPos core) {
        List<KeyVaultBlockEntity> out = new ArrayList<>();
        for (KeyVaultBlockEntity v : KeyVaults.in(core.dimension())) {
            // Each vault binds to at most one core, so a vault's keys never feed two cores. Every
            // vault rescans the nearby cores for each call.
            if (coreOfVault(server, KeyVaults.where(v)).filter(core::equals).isPresent()) out.add(v);
        }
        return out;
    }

    /**
     * Whether a player may open {@code vault}'s cabinet. A vault bound to a core follows that core's
     * configure rule, while a free-standing vault is owned by its placer, like the core itself.
     */
    public static boolean mayOpenVault(MinecraftServer server, KeyVaultBlockEntity vault, Player p) {
        Optional<GlobalPos> core = coreOfVault(server, KeyVaults.where(vault));
        if (core.isPresent()) {
            CoreData d = get(server).cores.get(core.get());
            return d != null && mayConfigure(server, d, p);
        }
        return vault.owner().isEmpty() || vault.owner().get().equals(p.getUUID()) || p.hasPermissions(2);
    }

    // ---------------- the reason a core is dark ----------------

    /** Why the core is dark, as last computed by {@link #tick}; {@link GateReason#FRAME} when not yet judged. */
    public static GateReason reason(GlobalPos core) {
        return REASONS.getOrDefault(core, GateReason.FRAME);
    }

    /** Whether a block is a frame block or a key vault (structure only — not whether it is built). */
    public static boolean isFrameBlock(BlockState s) {
        return s.is(QBlocks.ASTRAL_GATE_FRAME.get()) || s.is(QBlocks.KEY_VAULT.get());
    }

    // ---------------- the mana cell ----------------

    /**
     * Pour mana from a cell into the core's reservoir, up to the configured cap; returns the cell to
     * hand back, or empty when nothing could move (a full core, or an empty cell).
     */
    public static Optional<ItemStack> feed(MinecraftServer server, GlobalPos pos, ItemStack cell) {
        var st = get(server);
        CoreData d = st.cores.get(pos);
        int inCell = ManaCellItem.mana(cell);
        if (d == null || inCell <= 0) return Optional.empty();
        // room goes negative when the stored mana is above a lowered cap. moved is then not
        // positive and nothing is taken.
        int room = QConfig.get(QConfig.FRAME_MANA_CAP) - d.mana();
        // With a cap of 1000, 900 stored and 250 in the cell, 100 moves and a sealed cell with 150
        // is returned.
        int moved = Math.min(room, inCell);
        if (moved <= 0) return Optional.empty();
        st.put(pos, d.withMana(d.mana() + moved));
        // The stack must be a mana cell item, because its kind is read through that class.
        var kind = ((ManaCellItem) cell.getItem()).kind(cell);
        return Optional.of(inCell - moved <= 0 ? ManaCellItem.empty(kind)
                : ManaCellItem.sealed(kind, inCell - moved));
    }

    /** Set who may use the gate — owner / team / everyone. */
    public static boolean setAccess(MinecraftServer server, GlobalPos pos, String access) {
        var st = get(server);
        CoreData d = st.cores.get(pos);
        if (d == null || !(access.equals("owner") || access.equals("team") || access.equals("everyone"))) return false;
        st.put(pos, d.withAccess(access));
        return true;
    }

    // ---------------- validation ----------------

    /**
     * Work out how the frame around a core stands: upright along the block's own {@code facing}, else
     * lying flat in any of the four horizontal headings whose frame is {@link #valid}. Empty when the
     * block is no longer a gate core.
     */
    private static Optional<FrameLayout.Orient> orient(ServerLevel level, BlockPos core) {
        BlockState s = level.getBlockState(core);
        if (!s.is(QBlocks.GATE_CORE.get())) return Optional.empty();
        FrameLayout.Orient upright = new FrameLayout.Orient(s.getValue(GateCoreBlock.FACING), false);
        // Upright is tried first. A core whose ring fits both upright and flat is treated as
        // upright, and flat headings are tried in horizontal-plane order.
        if (valid(level, core, upright)) return Optional.of(upright);
        for (Direction d : Direction.Plane.HORIZONTAL) {
            FrameLayout.Orient flat = new FrameLayout.Orient(d, true);
            if (valid(level, core, flat)) return Optional.of(flat);
        }
        // No complete frame yet: answer with the placed facing, so the core stays registered.
        return Optional.of(upright);
    }

    /** True when the whole ring is frame blocks or vaults and nothing solid stands in the interior. */
    public static boolean valid(ServerLevel level, BlockPos core, FrameLayout.Orient o) {
        for (BlockPos p : FrameLayout.ring(core, o)) {
            if (!isFrameBlock(level.getBlockState(p))) return false;
        }
        for (BlockPos p : FrameLayout.interior(core, o)) {
            // Only collision matters, so non-solid blocks such as plants may stay inside the
            // opening.
            if (!level.getBlockState(p).getCollisionShape(level, p).isEmpty()) return false;
        }
        return true;
    }

    /** As {@link #valid}, for an upright frame — for callers that hold only a facing. */
    public static boolean valid(ServerLevel level, BlockPos core, Direction facing) {
        return valid(level, core, new FrameLayout.Orient(facing, false));
    }

    // ---------------- construction ----------------

    private static boolean replaceable(ServerLevel level, BlockPos p) {
        BlockState s = level.getBlockState(p);
        // Air, or a replaceable block with no fluid in it.
        return s.isAir() || (s.canBeReplaced() && s.getFluidState().isEmpty());
    }

    /**
     * Whether building may take the block at {@code p}: anything replaceable, and when carving also any
     * breakable block that has no block entity and no fluid.
     */
    private static boolean usable(ServerLevel level, BlockPos p, boolean carve) {
        if (replaceable(level, p)) return true;
        BlockState s = level.getBlockState(p);
        // A negative destroy speed marks an unbreakable block, which is never taken.
        return carve && level.getBlockEntity(p) == null
                && s.getDestroySpeed(level, p) >= 0 && s.getFluidState().isEmpty();
    }

    /**
     * Build a complete upright frame near {@code ground}: the interior and the space in front of the
     * opening cleared, the ring, the core, and an obsidian floor under the frame and its approach. The
     * new core is registered as receiving for {@code back}. Each horizontal heading is tried in turn, and
     * the whole site is checked before a block is set; empty when no heading fits.
     */
    public static Optional<GlobalPos> build(ServerLevel level, BlockPos ground, Optional<UUID> owner, GlobalPos back) {
        return build(level, ground, owner, back, false);
    }

    /** As {@link #build}, and when {@code carve} is set, breakable terrain in the way may be removed. */
    public static Optional<GlobalPos> build(ServerLevel level, BlockPos ground, Optional<UUID> owner, GlobalPos back,
                                            boolean carve) {
        level.getChunkAt(ground); // load the chunk before reading it

        for (Direction f : Direction.Plane.HORIZONTAL) {
            // The core sits two blocks behind the ground point, against the facing, and one block
            // lower. The opening therefore faces back toward ground.
            BlockPos core = ground.relative(f.getOpposite(), 2).below();
            if (!canBuild(level, core, f, carve)) continue;

            // Clear the interior.
            for (BlockPos p : FrameLayout.interior(core, f)) level.setBlock(p, Blocks.AIR.defaultBlockState(), 3);
            // Clear anything solid in the space in front of the opening.
            Direction side = FrameLayout.across(f);
            // Same box as in canBuild: three wide across the facing, one to two blocks out, one to
            // two blocks above the core row. It is cleared before the ring is set.
            for (int x = -1; x <= 1; x++) for (int d = 1; d <= 2; d++) for (int y = 1; y <= 2; y++) {
                BlockPos p = core.relative(side, x).relative(f, d).above(y);
                BlockState s = level.getBlockState(p);
                if (!s.getCollisionShape(level, p).isEmpty()) level.setBlock(p, Blocks.AIR.defaultBlockState(), 3);
            }
            for (BlockPos p : FrameLayout.ring(core, f)) {
                level.setBlock(p, QBlocks.ASTRAL_GATE_FRAME.get().defaultBlockState(), 3);
            }
            // Flag 3 both notifies neighbours and sends the change to clients.
            level.setBlock(core, QBlocks.GATE_CORE.get().defaultBlockState()
                    .setValue(GateCoreBlock.FACING, f), 3);

            // Pave obsidian under the frame and its approach wherever nothing stands.
            Direction across = FrameLayout.across(f);
            // This runs after the ring and core are placed. Those spots are no longer replaceable,
            // so paving never overwrites them. It is a 5 by 3 patch at the core's own height.
            for (int x = -2; x <= 2; x++) for (int d = 0; d <= 2; d++) {
                BlockPos floor = core.relative(across, x).relative(f, d);
                if (replaceable(level, floor)) level.setBlock(floor, Blocks.OBSIDIAN.defaultBlockState(), 3);
            }

            GlobalPos here = GlobalPos.of(level.dimension(), core);
            var st = get(level.getServer());
            st.put(here, CoreData.fresh(owner, Gates.clock(level.getServer())).asReceiving(back));
            // Keep its chunk held.
            Gates.hold(level, core);
            return Optional.of(here);
        }
        return Optional.empty();
    }

    /**
     * Whether a core and frame can stand facing {@code f}: within build height, the interior and ring
     * takeable (the floor row of the ring may also be any breakable dry terrain without a block entity),
     * the core's own spot carvable, and no fluid or untakeable solid block in front of the opening.
     */
    private static boolean canBuild(ServerLevel level, BlockPos core, Direction f, boolean carve) {
        // The core needs at least one row below it. Its Y plus five must also stay within the
        // maximum build height; with a maximum of 320 the highest allowed core Y is 315.
        if (core.getY() < level.getMinBuildHeight() + 1) return false;
        if (core.getY() + 3 + 2 > level.getMaxBuildHeight()) return false;

        for (BlockPos p : FrameLayout.interior(core, f)) {
            if (!usable(level, p, carve)) return false;
        }
        for (BlockPos p : FrameLayout.ring(core, f)) {
            boolean floorRow = p.getY() == core.getY();
            BlockState s = level.getBlockState(p);
            // This lets the ring's floor row sit in dry terrain even when carve is false. A
            // negative destroy speed (unbreakable) or a block entity still rejects it.
            boolean lowerFallbackTerrain = floorRow && level.getBlockEntity(p) == null
                    && !(s.getDestroySpeed(level, p) < 0) && s.getFluidState().isEmpty();
            if (!usable(level, p, carve) && !lowerFallbackTerrain) return false;
        }
        // The core's own spot may always be carved.
        if (!usable(level, core, true)) return false;
        // The space in front of the opening must be dry and clearable.
        Direction across = FrameLayout.across(f);
        for (int x = -1; x <= 1; x++) for (int d = 1; d <= 2; d++) for (int y = 1; y <= 2; y++) {
            BlockPos p = core.relative(across, x).relative(f, d).above(y);
            // Fluid in the front box rejects the heading even when carving, because that box is
            // only cleared of collidable blocks.
            if (!level.getFluidState(p).isEmpty()) return false;
            BlockState s = level.getBlockState(p);
            if (!s.getCollisionShape(level, p).isEmpty() && !usable(level, p, carve)) return false;
        }
        return true;
    }

    // ---------------- the network: pairs, lifecycle, energy ----------------

    /** Where a routed core points, and the colour its gate wears (0 when it takes the partner's). */
    private record Target(GlobalPos core, int color) {}

    /** The colour of a destination key's gate; the default colour when it has none. */
    private static int colorOf(MinecraftServer server, String destination) {
        ResourceLocation id = ResourceLocation.tryParse(destination);
        return id == null ? 10124543
                : GateKeyItem.destination(server.registryAccess(), id).map(Destination::color).orElse(10124543);
    }

    /**
     * Where a core configured to {@code destination} would land: the End's spawn point, or the
     * scaled position on safe ground in the destination's dimension.
     */
    static Optional<GlobalPos> spot(MinecraftServer server, GlobalPos src, String destination) {
        ResourceLocation id = ResourceLocation.tryParse(destination);
        Optional<Destination> dest = id == null ? Optional.empty() : GateKeyItem.destination(server.registryAccess(), id);
        if (dest.isEmpty()) return Optional.empty();
        ServerLevel to = Gates.levelOf(server, dest.get().dimension());
        ServerLevel from = server.getLevel(src.dimension());
        // to == from is refused here. landing() then reports it as SAME_DIMENSION.
        if (to == null || from == null || to == from || Gates.blacklisted(dest.get().dimension())) return Optional.empty();
        // The End ignores the source position and always lands at the fixed spawn point.
        if (to.dimension() == Level.END) return Optional.of(GlobalPos.of(to.dimension(), ServerLevel.END_SPAWN_POINT));
        // For overworld to nether the scale is 1/8, so a source at x = 800, z = -1600 maps to x =
        // 100, z = -200. The source Y is passed on unchanged.
        double scale = DimensionType.getTeleportationScale(from.dimensionType(), to.dimensionType());
        BlockPos xz = to.getWorldBorder().clampToBounds(src.pos().getX() * scale, src.pos().getY(), src.pos().getZ() * scale);
        return Optional.of(GlobalPos.of(to.dimension(), Travel.safeGround(to, xz)));
    }

    /**
     * Where {@code src}'s core leads for {@code destination}: the core already linked for this key's
     * identity while it still stands, else a landing frame built at the {@link #spot} and remembered.
     * No spot, a failed build, or disabled landings are refused and recorded in {@code why}; after a
     * failure the core does not try again for 400 ticks.
     */
    private static Optional<GlobalPos> landing(MinecraftServer server, GateFrames st, GlobalPos src,
                                               CoreData d, String destination, Map<GlobalPos, GateReason> why) {
        String ident = GateKeyItem.identity(destination);
        // A stored link is reused only while its recorded identity matches the key now chosen and
        // the linked core is still tracked. Otherwise a new landing is built and the link is
        // overwritten.
        if (d.link().isPresent() && ident.equals(d.linkKey()) && st.cores.containsKey(d.link().get())) {
            return d.link(); // this destination was built for and still stands
        }
        long now = Gates.clock(server);
        // The cooldown and the config switch both report NO_LANDING, without logging and without
        // resetting the cooldown.
        if (FAILED.getOrDefault(src, 0L) > now || !QConfig.get(QConfig.FRAME_BUILD_LANDING)) {
            why.put(src, GateReason.NO_LANDING);
            return Optional.empty();
        }
        Optional<GlobalPos> spot = spot(server, src, destination);
        ServerLevel far = spot.map(s -> server.getLevel(s.dimension())).orElse(null);
        if (far == null || Gates.blacklisted(far.dimension().location())) {
            Quintessence.LOG.info("Quintessence: the gate at {} has no place to lead to ({}, spot {})", src, ident, spot);
            // This is the same 400-tick cooldown as a failed build, so this log line appears at
            // most once per cooldown for each core.
            FAILED.put(src, now + 400);
            ResourceLocation id = ResourceLocation.tryParse(destination);
            boolean same = id != null && GateKeyItem.destination(server.registryAccess(), id)
                    .map(x -> x.dimension().equals(src.dimension().location())).orElse(false);
            why.put(src, same ? GateReason.SAME_DIMENSION : GateReason.NO_TARGET);
            return Optional.empty();
        }
        // Landings are always built with carving allowed. back is src, so the new core is
        // registered as receiving for this core.
        Optional<GlobalPos> built = build(far, spot.get().pos(), d.owner(), src, true);
        if (built.isEmpty()) {
            Quintessence.LOG.info("Quintessence: no room for a landing frame at {} for the gate at {}", spot.get(), src);
            FAILED.put(src, now + 400);
            why.put(src, GateReason.NO_LANDING);
            d.owner().map(server.getPlayerList()::getPlayer).ifPresent(p ->
                    p.displayClientMessage(Component.translatable("quintessence.frame.no_landing"), true));
            return Optional.empty();
        }
        // Recording the link right away makes the next tick reuse this frame instead of building
        // another one.
        st.put(src, d.withLink(built, ident));
        return built;
    }

    /** The gate two frames are joined by: the same pair always gives the same id, in either order. */
    public static UUID gateId(GlobalPos a, GlobalPos b) {
        String x = a.dimension().location() + "@" + a.pos().asLong();
        String y = b.dimension().location() + "@" + b.pos().asLong();
        // Sorting the two position strings makes the id independent of argument order. For
        // "minecraft:overworld@A" and "minecraft:the_nether@B" both calls hash
        // "frame|minecraft:overworld@A|minecraft:the_nether@B", and nameUUIDFromBytes always
        // yields the same UUID for the same bytes.
        String lo = x.compareTo(y) <= 0 ? x + "|" + y : y + "|" + x;
        return UUID.nameUUIDFromBytes(("frame|" + lo).getBytes(StandardCharsets.UTF_8));
    }

    /** The core position behind a gate's end. */
    static GlobalPos coreOf(GateEnd end) {
        return GlobalPos.of(ResourceKey.create(Registries.DIMENSION, end.dimension()), FrameLayout.coreOf(end));
    }

    /** Each tick: check the frames, route every core, open and close the frame gates, light the cores. */
    public static void tick(MinecraftServer server) {
        GateFrames st = get(server);

        // 1. keep only structurally intact frames (a broken core already dropped its keys in `broken`).
        // Frames in an unloaded chunk are skipped, not judged.
        Set<UUID> keep = new HashSet<>();  // gate ids that should remain open
        Set<GlobalPos> lit = new HashSet<>();     // cores lit (at least one of their gates open)
        Set<GlobalPos> unknown = new HashSet<>(); // cores in unloaded chunks
        Map<GlobalPos, FrameLayout.Orient> valid = new LinkedHashMap<>();  // intact frame(s) → how they stand
        // The master switch for gates reaches the frames too.
        boolean on = Gates.enabled();

        // Iterate over a copy, because st.remove below changes the live map and would break an
        // iterator over it.
        for (var e : List.copyOf(st.cores.entrySet())) {
            GlobalPos pos = e.getKey();
            ServerLevel level = server.getLevel(pos.dimension());
            if (level == null) continue;
            if (!level.isLoaded(pos.pos())) {
                unknown.add(pos);
                continue;
            }
            Optional<FrameLayout.Orient> o = orient(level, pos.pos());
            if (o.isEmpty()) {
                st.remove(pos);
                continue;
            }
            if (valid(level, pos.pos(), o.get())) valid.put(pos, o.get());
        }

        // 2. what each intact, active core wants lit; 3. pairing and the energy gate on what two want.
        Map<GlobalPos, Target> want = new HashMap<>();
        Map<GlobalPos, GateReason> why = new HashMap<>();
        if (on) {
            for (GlobalPos pos : List.copyOf(valid.keySet())) {
                CoreData d = st.cores.get(pos);
                if (d == null) continue;
                // A receiving core is never revalidated against keys, since it holds a link rather
                // than a choice.
                if (d.receiving()) { // a landing only answers the core that leads to it
                    why.put(pos, GateReason.LANDING);
                    continue;
                }
                if (!d.enabled()) {
                    why.put(pos, GateReason.OFF);
                    continue;
                }
                // The target is the chosen destination, revalidated against what the core now holds: a
                // key taken out, a vault broken off its core, both leave the choice invalid, and the
                // first destination it still holds is the one it points at. Empty when it holds none.
                List<Available> reach = available(server, pos);
                String current = d.chosen();
                if (reach.stream().noneMatch(a -> a.id().equals(current))) {
                    // The corrected choice is saved, so the fallback sticks even if the original
                    // key returns later.
                    d = d.withChosen(reach.isEmpty() ? "" : reach.get(0).id());
                    st.put(pos, d);
                }
                if (d.chosen().isEmpty()) {
                    why.put(pos, GateReason.NO_KEY);
                    continue;
                }

                String chosen = d.chosen();
                landing(server, st, pos, d, chosen, why).ifPresent(l -> want.put(pos, new Target(l, colorOf(server, chosen))));
            }
            // A receiving core points back at the core that leads to it, when that core wants it.
            for (GlobalPos pos : List.copyOf(valid.keySet())) {
                CoreData d = st.cores.get(pos);
                if (d == null || !d.receiving() || d.link().isEmpty()) continue;
                Target lead = want.get(d.link().get());
                if (lead != null && lead.core().equals(pos)) want.put(pos, new Target(d.link().get(), 0));
            }
            // A pair goes live unless the other end points somewhere else, or neither end leads.
            for (var e : want.entrySet()) {
                GlobalPos a = e.getKey();
                GlobalPos b = e.getValue().core();
                CoreData da = st.cores.get(a);
                CoreData db = st.cores.get(b);
                if (da == null || db == null || a.equals(b)) continue;
                // An unloaded partner keeps the gate and has its chunk held. It should then be
                // loaded and judged normally on a later tick, not closed for being unseen.
                if (unknown.contains(b)) { // the partner is unloaded: keep its chunk, and the gate standing
                    keep.add(gateId(a, b));
                    ServerLevel farLevel = server.getLevel(b.dimension());
                    if (farLevel != null) Gates.hold(farLevel, b.pos());
                    continue;
                }
                if (!valid.containsKey(a) || !valid.containsKey(b)) continue;
                Target other = want.get(b);
                // A partner with no wish of its own does not block the pair. Only a partner
                // pointing at a third core does.
                if (other != null && !other.core().equals(a)) continue;
                if (da.receiving() && db.receiving()) continue; // neither end leads

                // The gate stays lit only while either leading end's bank can pay a crossing.
                UUID id = gateId(a, b);
                if (!affordable(st, a, b, cost(a, b))) {
                    if (!da.receiving()) why.put(a, GateReason.NO_MANA);
                    if (!db.receiving()) why.put(b, GateReason.NO_MANA);
                    continue;
                }
                keep.add(id);
                lit.add(a);
                lit.add(b);
                if (GateState.get(server).get(id).isPresent()) continue;
                // The leading end owns the gate; its destination's colour tints both sides.
                boolean aLeads = !da.receiving();
                // A receiving end carries colour 0, so the colour is taken from the partner's
                // target, falling back to the shared default.
                int color = e.getValue().color() != 0 ? e.getValue().color()
                        : (want.containsKey(b) ? want.get(b).color() : 10124543);
                Optional<UUID> owner = aLeads ? da.owner() : db.owner();

                GateEnd ea = FrameLayout.opening(a.dimension().location(), a.pos(), valid.get(a));
                GateEnd eb = FrameLayout.opening(b.dimension().location(), b.pos(), valid.get(b));
                if (Gates.open(server, new Gate(id, owner, "frame",
                        Optional.of(ea), Optional.of(eb), color, color, -1, 0)) && owner.isPresent()) {
                    var builder = server.getPlayerList().getPlayer(owner.get());
                    if (builder != null) Progression.of(builder).addStat("gates_opened", 1);
                }
            }
        }

        // 4. close every frame gate whose pair no longer qualifies. Only a frame gate is touched. A gate
        // with an end in an unloaded chunk stands while gates are enabled.
        for (Gate g : Gates.all(server)) {
            if (!"frame".equals(g.kind()) || keep.contains(g.id())) continue;
            boolean pending = g.a().map(x -> unknown.contains(coreOf(x))).orElse(false)
                    || g.b().map(x -> unknown.contains(coreOf(x))).orElse(false);
            if (pending && on) continue; // an unloaded end cannot be judged
            Gates.close(server, g.id());
        }

        // 5. mirror the lit state onto each intact core's ACTIVE (lights the model)
        for (GlobalPos pos : valid.keySet()) setLit(server, pos, lit.contains(pos));
        // 6. the reason each dark core is dark. Computed in the same pass the lights are, so the two
        // can never disagree, and kept only for the cores still tracked.
        REASONS.keySet().removeIf(p -> !st.cores.containsKey(p));
        for (GlobalPos pos : st.cores.keySet()) {
            // A frame in an unloaded chunk is not judged: keep the last answer.
            if (unknown.contains(pos)) continue;
            GateReason r;
            // Order matters. An invalid frame is reported before lit, and lit overrides any reason
            // recorded during routing.
            if (!valid.containsKey(pos)) r = on ? GateReason.FRAME : GateReason.CONFIG_OFF;
            else if (lit.contains(pos)) r = GateReason.OPEN;
            else r = why.getOrDefault(pos, on ? GateReason.NO_TARGET : GateReason.CONFIG_OFF);
            REASONS.put(pos, r);
        }
    }

    /** Set a core block's ACTIVE state, unless it already agrees. */
    private static void setLit(MinecraftServer server, GlobalPos pos, boolean value) {
        ServerLevel level = server.getLevel(pos.dimension());
        if (level == null) return;
        BlockState s = level.getBlockState(pos.pos());
        // The block is only written when the state differs, so an unchanged core causes no block
        // update each tick.
        if (s.is(QBlocks.GATE_CORE.get())
                && s.getValue(GateCoreBlock.ACTIVE) != value) {
            level.setBlock(pos.pos(), s.setValue(GateCoreBlock.ACTIVE, value), 3);
        }
    }

    // ---------------- mana ----------------

    /** Mana a crossing between these two frames costs: near (same dimension) vs far (other dimension). */
    static int cost(GlobalPos a, GlobalPos b) {
        return a.dimension().equals(b.dimension()) ? QConfig.get(QConfig.FRAME_USE_COST)
                : QConfig.get(QConfig.FRAME_FAR_COST);
    }

    private static boolean affordable(GateFrames st, GlobalPos a, GlobalPos b, int cost) {
        // When players may pay, the gate stays lit regardless of banks. Each crossing is then
        // checked in mayUse.
        if (QConfig.get(QConfig.FRAME_PAY_FROM_PLAYER)) return true; // the player's own mana may pay
        // A receiving core's reservoir never pays.
        for (GlobalPos p : new GlobalPos[]{a, b}) {
            CoreData d = st.cores.get(p);
            // Either leading end's bank is enough, so one well-fed core keeps a gate lit for both
            // directions.
            if (d != null && !d.receiving() && d.mana() >= cost) return true;
        }
        return false;
    }

    /** The core whose mana pays for an entity leaving end {@code from}: that side's, else the partner's. */
    private static Optional<GlobalPos> payer(MinecraftServer server, GateFrames st, Gate gate, int from) {
        if (gate.a().isEmpty() || gate.b().isEmpty()) return Optional.empty();

        GlobalPos entered = coreOf(gate.end(from).get());
        GlobalPos other = coreOf(gate.end(1 - from).get());
        CoreData d = st.cores.get(entered);
        // The entered side pays when it leads, else the far side. Two receiving ends leave no
        // payer, and mayUse then refuses every crossing.
        if (d != null && !d.receiving()) return Optional.of(entered);
        // A receiving core never pays.
        CoreData o = st.cores.get(other);
        return o != null && !o.receiving() ? Optional.of(other) : Optional.empty();
    }

    /**
     * May {@code e} cross this gate entering end {@code from}? The paying core's access setting
     * decides, and the crossing must be payable from its bank or, when allowed, the player's own mana.
     * Refused players are told why.
     */
    public static boolean mayUse(MinecraftServer server, Gate gate, int from, Entity e) {
        GateFrames st = get(server);
        Optional<GlobalPos> pay = payer(server, st, gate, from);
        if (pay.isEmpty()) return false;
        CoreData d = st.cores.get(pay.get());
        boolean allowed;
        if (e instanceof Player p) {
            allowed = switch (d.access()) {
                case "everyone" -> true;
                // An unclaimed core lets every player through, even when set to owner.
                case "owner" -> d.owner().isEmpty() || d.owner().get().equals(p.getUUID());
                // This covers "team". setAccess only stores the three known values.
                default -> d.owner().isEmpty() || d.owner().get().equals(p.getUUID())
                        || d.owner().map(server.getPlayerList()::getPlayer)
                        .filter(o -> Allies.friend(o, p)).isPresent();
            };
            if (!allowed && p instanceof ServerPlayer sp) tell(server, sp, "quintessence.frame.denied");
        } else {
            // Non-players have no own mana, so they need the paying core's bank to cover the cost.
            allowed = QConfig.get(QConfig.GATE_ENTITIES) && !"owner".equals(d.access());
        }
        if (!allowed) return false;
        int cost = cost(coreOf(gate.a().get()), coreOf(gate.b().get()));
        // Only the paying core's bank counts here, not the partner's, unlike affordable().
        if (d.mana() < cost
                && !(e instanceof ServerPlayer sp && canPayYourself(sp, cost))) {
            if (e instanceof ServerPlayer sp) tell(server, sp, QConfig.get(QConfig.FRAME_PAY_FROM_PLAYER)
                    ? "quintessence.frame.empty_yours" : "quintessence.frame.empty");
            return false;
        }
        return true;
    }

    /** Whether a player can pay {@code cost} from their own mana (always, in creative). */
    private static boolean canPayYourself(ServerPlayer p, int cost) {
        if (!QConfig.get(QConfig.FRAME_PAY_FROM_PLAYER)) return false;
        return p.getAbilities().instabuild || QAttachments.mana(p).mana() >= cost;
    }

    /** Show {@code key} to {@code p}, at most once every 40 ticks. */
    private static void tell(MinecraftServer server, ServerPlayer p, String key) {
        long now = Gates.clock(server);
        // The cooldown is per player, not per message, so a different refusal inside the 40 ticks
        // is dropped too.
        if (TOLD.getOrDefault(p.getUUID(), 0L) > now) return;
        TOLD.put(p.getUUID(), now + 40);
        p.displayClientMessage(Component.translatable(key), true);
    }

    /**
     * Charge a crossing from end {@code from}: from the player's own mana when the paying core's bank
     * is short and they may pay, else from the core's bank.
     */
    public static void charge(MinecraftServer server, Gate gate, int from, Entity e) {
        GateFrames st = get(server);
        Optional<GlobalPos> pay = payer(server, st, gate, from);
        if (pay.isEmpty()) return;
        CoreData d = st.cores.get(pay.get());
        int cost = cost(coreOf(gate.a().get()), coreOf(gate.b().get()));

        // This mirrors mayUse: the player pays only when the core is short. In creative nothing is
        // spent, but the message still shows.
        if (d.mana() < cost && e instanceof ServerPlayer sp && canPayYourself(sp, cost)) {
            if (!sp.getAbilities().instabuild) QAttachments.mana(sp).spend(cost);
            sp.displayClientMessage(Component.translatable("quintessence.frame.paid_yours", cost), true);
            return;
        }
        // Otherwise the core pays, never going below zero.
        st.put(pay.get(), d.withMana(Math.max(0, d.mana() - cost)));
        ServerLevel level = server.getLevel(pay.get().dimension());
        if (level != null) {
            Fx.play(level, FxKind.RING, Vec3.atCenterOf(pay.get().pos()).add(0, 0.6, 0), 6281471, 0.5f);
        }
    }

    // ---------------- housekeeping ----------------

    /** Drop a player's message cooldown. */
    public static void forget(UUID player) {
        TOLD.remove(player);
    }

    /** Clear every transient map, the key vault index included. */
    public static void reset() {
        FAILED.clear();
        TOLD.clear();
        REASONS.clear();
        KeyVaults.reset();
    }

    /** The cores within {@code radius} of {@code at} in {@code dimension}, nearest-first. */
    public static List<GlobalPos> near(MinecraftServer server, ResourceKey<Level> dimension, BlockPos at, int radius) {
        List<GlobalPos> out = new ArrayList<>();
        get(server).cores.keySet().forEach(p -> {
            // The radius is widened to double before squaring. A radius of 50000 would give
            // 2,500,000,000, which overflows an int.
            if (p.dimension().equals(dimension) && p.pos().distSqr(at) <= (double) radius * radius) out.add(p);
        });
        out.sort(Comparator.comparingDouble(p -> p.pos().distSqr(at)));
        return out;
    }
}

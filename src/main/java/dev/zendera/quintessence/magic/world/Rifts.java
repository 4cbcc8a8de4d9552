package dev.zendera.quintessence.magic.world;

import dev.zendera.quintessence.api.FxKind;
import dev.zendera.quintessence.compat.Claims;
import dev.zendera.quintessence.core.QConfig;
import dev.zendera.quintessence.core.Quintessence;
import dev.zendera.quintessence.magic.Scrolls;
import dev.zendera.quintessence.magic.elements.Elements;
import dev.zendera.quintessence.magic.path.ElementEssenceItem;
import dev.zendera.quintessence.network.Fx;
import dev.zendera.quintessence.network.RiftListPayload;
import dev.zendera.quintessence.registry.QDatapackRegistries;
import dev.zendera.quintessence.registry.QItems;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.Registry;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerBossEvent;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.TagKey;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.BossEvent;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.RangedAttackMob;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Rifts — “magic storms”. Open in the overworld, every so often (min–max days, rolled fresh each
 * time), somewhere near a random player. Once a player approaches, it fills with monsters of its
 * element in escalating waves; clear them all and the rift collapses in a burst of sound and
 * light, dropping loot. An in-game day is 20 minutes of ticks.
 */
public final class Rifts extends SavedData {
    /**
     * Name of the saved-data file. Changing it starts from an empty rift list.
     */
    private static final String NAME = "quintessence_rifts";

    /** Persistent tag on spawned mobs: the id of the rift that spawned them. */
    public static final String TAG = "quintessence_rift";
    // Mob-side context, read back by overlay and the spell-hit handler.
    private static final String LEVEL = "quintessence_rift_level";
    private static final String ELEMENT = "quintessence_rift_element";
    private static final String GUARDIAN = "quintessence_rift_guardian";
    private static final String RISING_MARK = "quintessence_rift_rising";

    /** Entity types always counted as ranged. */
    public static final TagKey<EntityType<?>> RANGED =
            TagKey.create(Registries.ENTITY_TYPE, Quintessence.id("rift_ranged"));

    /** Difficulty tiers, EASY to CATASTROPHE. */
    public enum Level {
        EASY(ChatFormatting.GREEN),
        MEDIUM(ChatFormatting.YELLOW),
        HARD(ChatFormatting.GOLD),
        CATASTROPHE(ChatFormatting.RED);

        public final ChatFormatting colour;

        Level(ChatFormatting colour) {
            this.colour = colour;
        }

        /**
         * The lowercase constant name is both the save key and part of the translation key.
         * Renaming a constant breaks saved rifts and their text.
         */
        public String key() {
            return name().toLowerCase(Locale.ROOT);
        }

        /** The level's translated, coloured display name. */
        public MutableComponent display() {
            return Component.translatable("quintessence.rift.level." + key()).withStyle(colour);
        }

        // Per-level values from the config lists, indexed by ordinal.
        private int pick(List<Integer> list, int fallback) {
            // A config list shorter than four entries falls back to the default for the higher
            // tiers.
            return ordinal() < list.size() ? list.get(ordinal()) : fallback;
        }

        private double pickD(List<Double> list, double fallback) {
            return ordinal() < list.size() ? list.get(ordinal()) : fallback;
        }

        public int waves() {
            // At least one wave, whatever the config says.
            return Math.max(1, pick(QConfig.ints(QConfig.RIFT_WAVES), 3));
        }

        int mobs() {
            // At least four mobs per wave, which also keeps two of each kind below.
            return Math.max(4, pick(QConfig.ints(QConfig.RIFT_MOBS), 4));
        }

        double health() {
            return pickD(QConfig.doubles(QConfig.RIFT_HEALTH), 1.0);
        }

        double damage() {
            return pickD(QConfig.doubles(QConfig.RIFT_DAMAGE), 1.0);
        }

        double reward() {
            return pickD(QConfig.doubles(QConfig.RIFT_REWARD), 1.0);
        }

        /** Scroll tier the rift drops, by level. */
        int scrollTier() {
            // EASY gives tier 2, MEDIUM 3, HARD 4, and CATASTROPHE 5, the cap.
            return Math.min(5, ordinal() + 2);
        }

        /**
         * Returns null for an unknown name, and callers must handle that.
         */
        public static Level parse(String name) {
            for (Level l : values()) {
                if (l.key().equals(name)) return l;
            }
            return null;
        }
    }

    /** One open rift; persisted across restarts. */
    public static final class Rift {
        int id;
        BlockPos pos;
        String element;
        Level level;
        /** 0 = dormant (waiting to be woken), 1..waves = regular waves, waves+1 = guardian. */
        int wave;
        final List<UUID> mobs = new ArrayList<>();
        /** Everyone who has been close; they share the reward. */
        final Set<UUID> players = new HashSet<>();
        /** Boss mob type chosen by the roster; null = a random mob from the pools. */
        ResourceLocation guardianType;
        /** Mob types chosen by the roster; empty = the element's pools. */
        final List<ResourceLocation> cast = new ArrayList<>();
        /**
         * Consecutive empty checks since the wave was last seen alive. This value is not saved.
         */
        int calm;
        /** Boss bar shown to nearby players; not saved. */
        transient ServerBossEvent bar;

        public int id() {
            return id;
        }

        public BlockPos pos() {
            return pos;
        }

        public String element() {
            return element;
        }

        public Level level() {
            return level;
        }

        public int wave() {
            return wave;
        }

        public List<UUID> mobs() {
            return mobs;
        }

        public Set<UUID> players() {
            return players;
        }

        public ResourceLocation guardianType() {
            return guardianType;
        }

        public List<ResourceLocation> cast() {
            return cast;
        }
    }

    private final List<Rift> rifts = new ArrayList<>();
    /**
     * -1 means no rift is scheduled yet. The server tick fills it in on its first scheduling pass.
     */
    private int nextDay = -1;
    private int lastGap;
    /**
     * Source of rift ids. It only grows and is saved, so ids stay unique across restarts.
     */
    private int counter;

    public static Rifts get(MinecraftServer server) {
        // Always stored on the overworld, the only world rifts open in.
        return server.overworld().getDataStorage().computeIfAbsent(
                new SavedData.Factory<>(Rifts::new, Rifts::load, null), NAME);
    }

    /** Is the feature switched on in the config? */
    public static boolean on() {
        return QConfig.get(QConfig.RIFTS);
    }

    private static int day(MinecraftServer server) {
        // 24000 ticks per in-game day. The day count is the total day time divided by that.
        return (int) (server.overworld().getDayTime() / 24000L);
    }

    public static Rifts load(CompoundTag tag, HolderLookup.Provider registries) {
        Rifts result = new Rifts();
        result.nextDay = tag.getInt("next_day");
        result.lastGap = tag.getInt("last_gap");
        result.counter = tag.getInt("counter");
        // NBT list element type ids: 10 is compound, 11 is int array (the UUID form) and 8 is
        // string.
        for (Tag t : tag.getList("rifts", 10)) {
            CompoundTag c = (CompoundTag) t;
            Rift r = new Rift();
            r.id = c.getInt("id");
            r.pos = BlockPos.of(c.getLong("pos"));
            r.element = c.getString("element");
            r.level = Level.parse(c.getString("level"));
            r.wave = c.getInt("wave");
            for (Tag u : c.getList("mobs", 11)) r.mobs.add(NbtUtils.loadUUID(u));
            for (Tag u : c.getList("players", 11)) r.players.add(NbtUtils.loadUUID(u));
            // A malformed guardian id leaves guardianType null, so a random pool mob is used
            // instead.
            if (c.contains("guardian")) r.guardianType = ResourceLocation.tryParse(c.getString("guardian"));
            for (Tag u : c.getList("cast", 8)) {
                ResourceLocation id = ResourceLocation.tryParse(u.getAsString());
                if (id != null) r.cast.add(id);
            }
            // A rift whose level name no longer parses is dropped on load. Its mobs keep their
            // rift tag, and the counter is kept, so ids are never reused.
            if (r.level != null) result.rifts.add(r);
        }
        return result;
    }

    @Override
    public CompoundTag save(CompoundTag tag, HolderLookup.Provider registries) {
        tag.putInt("next_day", nextDay);
        tag.putInt("last_gap", lastGap);
        tag.putInt("counter", counter);
        ListTag list = new ListTag();
        for (Rift r : rifts) {
            CompoundTag c = new CompoundTag();
            c.putInt("id", r.id);
            c.putLong("pos", r.pos.asLong());
            c.putString("element", r.element);
            c.putString("level", r.level.key());
            c.putInt("wave", r.wave);
            ListTag mobs = new ListTag();
            r.mobs.forEach(u -> mobs.add(NbtUtils.createUUID(u)));
            c.put("mobs", mobs);
            ListTag players = new ListTag();
            r.players.forEach(u -> players.add(NbtUtils.createUUID(u)));
            c.put("players", players);
            if (r.guardianType != null) c.putString("guardian", r.guardianType.toString());
            ListTag cast = new ListTag();
            r.cast.forEach(id -> cast.add(StringTag.valueOf(id.toString())));
            c.put("cast", cast);
            list.add(c);
        }
        tag.put("rifts", list);
        return tag;
    }

    public List<Rift> all() {
        return List.copyOf(rifts);
    }

    public int nextDay() {
        return nextDay;
    }

    /** Schedules the next rift for the given day. */
    public void setNext(int day) {
        nextDay = day;
        setDirty();
    }

    /** The rift closest to {@code pos} in this world, or null. */
    public Rift nearest(BlockPos pos) {
        Rift best = null;
        for (Rift r : rifts) {
            // Ties keep the earlier rift. An empty list gives null.
            if (best == null || r.pos.distSqr(pos) < best.pos.distSqr(pos)) best = r;
        }
        return best;
    }

    /** Is the player within 64 blocks of an active rift they take part in? */
    public static boolean fighting(ServerPlayer p) {
        if (!on() || p.level() != p.server.overworld()) return false;
        for (Rift r : get(p.server).rifts) {
            // wave > 0 means the rift has been woken, so dormant rifts never count as fighting.
            if (r.wave > 0 && r.players.contains(p.getUUID())
                    && p.distanceToSqr(Vec3.atCenterOf(r.pos)) < 64 * 64) return true;
        }
        return false;
    }

    private int gap(RandomSource random) {
        // max is forced to be at least min, so the nextInt bound below is always at least 1.
        int min = QConfig.get(QConfig.RIFT_MIN_DAYS), max = Math.max(min, QConfig.get(QConfig.RIFT_MAX_DAYS));
        int tries = 0, gap;
        do {
            gap = min + random.nextInt(max - min + 1);
        } while (gap == lastGap && max > min && ++tries < 20);
        lastGap = gap;
        return gap;
    }

    /** Weighted by difficulty so high tiers stay rare (weights from the config). */
    private static Level randomLevel(RandomSource random) {
        List<Integer> weights = QConfig.ints(QConfig.RIFT_WEIGHTS);
        int total = 0;
        // Only the first four weights count. Missing or negative weights are treated as 0. For
        // example, weights 60, 30, 9, 1 total 100, and a roll of 95 lands on HARD (95 − 60 − 30 −
        // 9 < 0). If every weight is 0, the roll never drops below zero and MEDIUM is returned.
        for (int i = 0; i < 4; i++) total += i < weights.size() ? Math.max(0, weights.get(i)) : 0;
        int roll = random.nextInt(Math.max(1, total));
        for (int i = 0; i < 4; i++) {
            roll -= i < weights.size() ? Math.max(0, weights.get(i)) : 0;
            if (roll < 0) return Level.values()[i];
        }
        return Level.MEDIUM;
    }

    /**
     * Opens a rift on the overworld for {@code player}: random element and level unless passed in.
     * A null element is a uniformly random base element. Returns null if no spot was found.
     */
    public Rift openNear(ServerPlayer player, ResourceLocation element, Level level, boolean near) {
        MinecraftServer server = player.server;
        ServerLevel world = server.overworld();
        RandomSource random = world.getRandom();
        String el;
        if (element != null) {
            el = element.toString();
        } else {
            List<String> all = Nemeses.baseElements(server);
            el = all.get(random.nextInt(all.size()));
        }
        // Players near the opener form the party the roster is built from.
        List<ServerPlayer> party = party(world,
                player.level() == world ? player.position() : Vec3.atCenterOf(world.getSharedSpawnPos()), player);
        if (level == null) {
            // A big roster rolls the level from itself; otherwise the configured weights apply.
            RiftRoster.Roster roster = QConfig.get(QConfig.RIFT_BESTIARY)
                    ? RiftRoster.build(world, party) : null;
            level = roster != null && roster.big()
                    ? RiftRoster.randomLevel(roster, random) : randomLevel(random);
        }
        // A near rift lands 8–16 blocks away. Otherwise it uses the configured range, with max
        // raised to at least min.
        int min = near ? 8 : QConfig.get(QConfig.RIFT_MIN_DISTANCE);
        int max = near ? 16 : Math.max(min, QConfig.get(QConfig.RIFT_MAX_DISTANCE));
        // Distances are measured from the player, or from world spawn when they're outside the overworld.
        BlockPos origin = player.level() == world ? player.blockPosition() : world.getSharedSpawnPos();
        BlockPos at = null;
        // Twelve random tries. If none is dry, above the world floor and unclaimed, no rift opens.
        for (int i = 0; i < 12 && at == null; i++) {
            double angle = random.nextDouble() * Math.PI * 2;
            double dist = min + random.nextDouble() * (max - min);
            // The int cast truncates toward zero.
            int x = origin.getX() + (int) (Math.cos(angle) * dist);
            int z = origin.getZ() + (int) (Math.sin(angle) * dist);
            BlockPos top = world.getHeightmapPos(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                    new BlockPos(x, 0, z));
            // No rifts on fluids or inside claims.
            if (top.getY() > world.getMinBuildHeight() && world.getFluidState(top.below()).isEmpty()
                    && world.getFluidState(top).isEmpty() && !Claims.claimed(world, top)) at = top;
        }
        return at == null ? null : openAt(server, at, el, level, party);
    }

    /** Non-spectator players on this world within 64 blocks of a point — plus the opener. */
    private static List<ServerPlayer> party(ServerLevel world, Vec3 at, ServerPlayer opener) {
        List<ServerPlayer> out = new ArrayList<>();
        for (ServerPlayer p : world.players()) {
            if (p.distanceToSqr(at) < 64 * 64 && !p.isSpectator()) out.add(p);
        }
        // The opener always joins the party, even if far away or spectating.
        if (opener != null && !out.contains(opener)) out.add(opener);
        return out;
    }

    /** Opens a rift at a given spot, with the players near it as the party. */
    public Rift openAt(MinecraftServer server, BlockPos at, String element, Level level) {
        // With no opener, the party can be empty, and then the roster step below is skipped.
        return openAt(server, at, element, level, party(server.overworld(), Vec3.atCenterOf(at), null));
    }

    /** Opens a rift at a spot with an explicit party — the roster is sized to who will fight it. */
    public Rift openAt(MinecraftServer server, BlockPos at, String element, Level level,
                       List<ServerPlayer> party) {
        Rift r = new Rift();
        // Pre-increment, so the first id is 1.
        r.id = ++counter;
        r.pos = at;
        r.element = element;
        r.level = level;
        // A cast and guardian type are set only for a big roster. Otherwise the rift uses its
        // element's pools.
        if (QConfig.get(QConfig.RIFT_BESTIARY) && !party.isEmpty()) {
            ServerLevel world = server.overworld();
            RiftRoster.Roster roster = RiftRoster.build(world, party);
            if (roster.big()) {
                RiftRoster.Species guardian = RiftRoster.guardian(roster, world.getRandom());
                r.guardianType = guardian.id();
                r.cast.addAll(RiftRoster.ids(RiftRoster.cast(roster, guardian, world.getRandom())));
            }
        }
        rifts.add(r);
        setDirty();
        announceOpen(server, r);
        sync(server);
        return r;
    }

    private static String direction(double dx, double dz) {
        String[] names = {"s", "sw", "w", "nw", "n", "ne", "e", "se"};
        // Minecraft's +z is south and +x is east, so dz > 0 gives 0° and maps to "s". dx > 0 gives
        // -90°, which floorMod turns into index 6, "e". For example, dx = 10 and dz = 10 gives
        // -45°, which maps to index 7, "se".
        double deg = Math.toDegrees(Math.atan2(-dx, dz));
        return names[Math.floorMod((int) Math.round(deg / 45), 8)];
    }

    /** An element's display name, translated (falls back to its path for unknown ids). */
    static Component elementName(String id) {
        ResourceLocation rl = ResourceLocation.tryParse(id);
        return rl == null ? Component.literal(id) : Component.translatableWithFallback(
                "element." + rl.getNamespace() + "." + rl.getPath(), rl.getPath());
    }

    private static void announceOpen(MinecraftServer server, Rift r) {
        for (ServerPlayer p : server.getPlayerList().getPlayers()) {
            Component where;
            if (p.level() == server.overworld()) {
                double dx = r.pos.getX() - p.getX(), dz = r.pos.getZ() - p.getZ();
                where = Component.translatable("quintessence.rift.where",
                        (int) Math.sqrt(dx * dx + dz * dz),
                        Component.translatable("quintessence.rift.dir." + direction(dx, dz)),
                        r.pos.getX(), r.pos.getZ());
            } else {
                where = Component.translatable("quintessence.rift.where_far", r.pos.getX(), r.pos.getZ());
            }
            p.sendSystemMessage(Component.translatable("quintessence.rift.opened",
                            elementName(r.element), r.level.display(), where)
                    .withStyle(r.level == Level.CATASTROPHE ? ChatFormatting.RED : ChatFormatting.LIGHT_PURPLE));
            p.playNotifySound(r.level == Level.CATASTROPHE ? SoundEvents.WITHER_SPAWN : SoundEvents.END_PORTAL_SPAWN,
                    SoundSource.AMBIENT, 0.6f, 1.2f);
        }
    }

    /** Closes without reward, removing its mobs. */
    public void close(MinecraftServer server, Rift r) {
        ServerLevel world = server.overworld();
        // The collapse effects play but no reward is given.
        implode(world, r);
        for (UUID u : r.mobs) {
            Entity e = world.getEntity(u);
            if (e != null) e.discard();
        }
        if (r.bar != null) r.bar.removeAllPlayers();
        rifts.remove(r);
        setDirty();
        sync(server);
    }

    /**
     * A type is ranged if it is in the {@link #RANGED} tag or its entity implements
     * RangedAttackMob (probed once per type, cached).
     */
    private static final Map<EntityType<?>, Boolean> RANGED_CACHE = new HashMap<>();

    static boolean ranged(ServerLevel world, EntityType<?> type) {
        if (type.is(RANGED)) return true;
        // One throwaway entity is created per type, the first time it is asked about. A type that
        // can't be created counts as melee.
        return RANGED_CACHE.computeIfAbsent(type, t -> {
            Entity e = t.create(world);
            boolean ranged = e instanceof RangedAttackMob;
            if (e != null) e.discard();
            return ranged;
        });
    }

    private static List<EntityType<?>> concat(List<EntityType<?>> a, List<EntityType<?>> b) {
        List<EntityType<?>> out = new ArrayList<>(a);
        out.addAll(b);
        return out;
    }

    /**
     * The cast, split into (ranged, melee) like {@link #mobsOf}.
     * A one-sided cast borrows the other half from the element, so every wave keeps its thrower and
     * its brawler.
     */
    List<List<EntityType<?>>> castPools(ServerLevel world, Rift r) {
        List<List<EntityType<?>>> old = mobsOf(world, r.element);
        // With no cast, the element's pools are returned as they are.
        if (r.cast.isEmpty()) return old;
        List<EntityType<?>> ranged = new ArrayList<>(), melee = new ArrayList<>();
        for (EntityType<?> t : RiftRoster.types(r.cast)) (ranged(world, t) ? ranged : melee).add(t);
        if (ranged.isEmpty()) ranged.addAll(old.get(0));
        if (melee.isEmpty()) melee.addAll(old.get(1));
        return List.of(ranged, melee);
    }

    /**
     * Monsters from the element's rift tag, else from the "any" tag, else zombies and skeletons.
     * Returns {ranged, melee}.
     */
    static List<List<EntityType<?>>> mobsOf(ServerLevel world, String element) {
        ResourceLocation rl = ResourceLocation.tryParse(element);
        List<EntityType<?>> all = new ArrayList<>();
        // Only the path is used. The tag is <namespace of this mod>:rift/<path>, whatever the
        // element's namespace.
        if (rl != null) collect(all, rl.getPath());
        if (all.isEmpty()) collect(all, "any");
        if (all.isEmpty()) all.addAll(List.of(EntityType.ZOMBIE, EntityType.SKELETON));
        List<EntityType<?>> ranged = new ArrayList<>(), melee = new ArrayList<>();
        for (EntityType<?> t : all) (ranged(world, t) ? ranged : melee).add(t);
        // Both halves are always non-empty, so a spawn pool is empty only once all its types are
        // broken.
        if (ranged.isEmpty()) ranged.add(EntityType.SKELETON);
        if (melee.isEmpty()) melee.add(EntityType.ZOMBIE);
        return List.of(ranged, melee);
    }

    private static void collect(List<EntityType<?>> out, String path) {
        TagKey<EntityType<?>> tag = TagKey.create(Registries.ENTITY_TYPE, Quintessence.id("rift/" + path));
        BuiltInRegistries.ENTITY_TYPE.getTag(tag).ifPresent(set -> {
            for (Holder<EntityType<?>> h : set) {
                // Only the MONSTER category is kept, without duplicates.
                if (h.value().getCategory() == MobCategory.MONSTER && !out.contains(h.value())) {
                    out.add(h.value());
                }
            }
        });
    }

    /* ======================================================================
     *  SPAWNING
     * ====================================================================== */

    /**
     * Spawns one wave, or during the guardian phase the guardian and its escort, facing the
     * nearest player.
     */
    void spawnWave(ServerLevel world, Rift r, boolean guardian) {
        List<List<EntityType<?>>> pools = castPools(world, r);
        List<EntityType<?>> ranged = pools.get(0), melee = pools.get(1);
        RandomSource random = world.getRandom();
        // The nearest player decides the facing: melee in front, ranged behind.
        ServerPlayer target = nearestPlayer(world, r.pos, 64);
        // (0, 1) points toward +z, which is south.
        double fx = 0, fz = 1; // facing: toward them, or default south if nobody is close
        if (target != null) {
            double dx = target.getX() - r.pos.getX(), dz = target.getZ() - r.pos.getZ();
            double len = Math.sqrt(dx * dx + dz * dz);
            if (len > 0.5) {
                fx = dx / len;
                fz = dz / len; // horizontal unit vector along the facing line
            }
        }
        // the guardian appears two blocks behind the rift
        int nRanged, nMelee;
        if (guardian) {
            nRanged = 0;
            // The guardian comes with two melee escorts and no ranged ones.
            nMelee = 2; // two melee escorts
            // the roster's boss type; without one, a random mob from the pools
            EntityType<?> bossType = r.guardianType == null ? null
                    : BuiltInRegistries.ENTITY_TYPE.getOptional(r.guardianType).orElse(null);
            // ahead = -2 puts the guardian two blocks behind the rift along the facing.
            Mob boss = spawnOne(world, r, bossType != null ? List.of(bossType)
                    : (random.nextBoolean() ? ranged : melee), fx, fz, -2, true, target);
            // This fallback runs only when a roster type was set and it failed. The pools are the
            // element's own, not the cast.
            if (boss == null && bossType != null) {
                // if the roster's boss can't spawn, fall back to the element's pools
                boss = spawnOne(world, r, random.nextBoolean()
                        ? mobsOf(world, r.element).get(0) : mobsOf(world, r.element).get(1),
                        fx, fz, -2, true, target);
            }
            if (boss != null) rise(world, r, boss);
        } else {
            int count = r.level.mobs();
            // scale the count by the cast's average power: weaker casts come in bigger groups,
            // at least four and at most four extra
            if (!r.cast.isEmpty()) {
                double sum = 0;
                for (EntityType<?> t : concat(ranged, melee))
                    sum += Math.max(8, RiftRoster.power(world, t));
                double avg = sum / Math.max(1, ranged.size() + melee.size());
                // Scales the count by 30 over the cast's average power, with each type's power
                // floored at 8, then clamps it to between four and the level's count plus four.
                // For example, a count of 8 with an average power of 60 gives round(240 / 60) = 4.
                // An average of 15 gives 16, which is clamped to 12.
                count = Mth.clamp((int) Math.round(count * 30 / avg), 4, count + 4);
            }
            // Half ranged, with at least two of each. A count of 5 gives 2 ranged and 3 melee.
            nRanged = Math.max(2, count / 2); // half ranged, at least two of each
            nMelee = Math.max(2, count - nRanged);
        }
        // Melee a few blocks ahead, ranged further behind.
        for (int i = 0; i < nMelee; i++)
            spawnOne(world, r, melee, fx, fz, 3 + random.nextInt(2), false, target);
        for (int i = 0; i < nRanged; i++)
            spawnOne(world, r, ranged, fx, fz, -(6 + random.nextInt(3)), false, target);
        // entrance FX: particles + a shockwave over the spawn
        Vec3 centre = Vec3.atBottomCenterOf(r.pos);
        world.sendParticles(ParticleTypes.REVERSE_PORTAL, centre.x, centre.y + 1.5, centre.z, 80, 1.5, 1.5, 1.5, 0.2);
        Fx.play(world, FxKind.SHOCKWAVE, centre.add(0, 0.2, 0), colour(world, r), guardian ? 12f : 8f);
        world.playSound(null, r.pos, guardian ? SoundEvents.WITHER_SPAWN : SoundEvents.EVOKER_PREPARE_SUMMON, SoundSource.HOSTILE, 1, 0.8f);
        // The mob list changed, so the rift must be saved.
        setDirty();
    }

    /**
     * Spawns one mob of a random type from the pool, skipping types that failed before; a type
     * that throws while spawning is marked broken.
     */
    private Mob spawnOne(ServerLevel world, Rift r, List<EntityType<?>> pool, double fx, double fz,
                         int ahead, boolean guardian, ServerPlayer target) {
        RandomSource random = world.getRandom();

        // Types in BROKEN are never rolled. An empty result spawns nothing.
        List<EntityType<?>> candidates = new ArrayList<>(pool); candidates.removeAll(BROKEN);
        if (candidates.isEmpty()) return null; EntityType<?> type = candidates.get(random.nextInt(candidates.size()));
        // A type that throws is quarantined until the server stops, since BROKEN is static and not
        // saved.
        try { return spawnKind(world, r, type, fx, fz, ahead, guardian, target); }
        catch (RuntimeException | LinkageError ex) {
            // Quarantine the type so the wave keeps going.
            BROKEN.add(type);
            Quintessence.LOG.warn("Quintessence: a rift could not spawn {}; it is skipped from now on",
                    BuiltInRegistries.ENTITY_TYPE.getKey(type), ex);
            return null;
        }
    }

    /** Rift spawn types that failed to spawn once — never rolled again. */
    private static final Set<EntityType<?>> BROKEN = new HashSet<>();

    /** A guardian rising out of the ground (see {@link #rise}). */
    private record Rising(Rift rift, double y, int left) {}
    /**
     * Only in memory, so it is lost on restart. aura() finishes rises that were cut short.
     */
    private static final Map<UUID, Rising> RISING = new HashMap<>();

    /** Guardian rise: two seconds at 20 TPS, starting this far below its spawn point. */
    private static final int RISE_TICKS = 40;
    private static final double RISE_DEPTH = 2.6;

    public static boolean broken(EntityType<?> type) {
        return BROKEN.contains(type);
    }

    private Mob spawnKind(ServerLevel world, Rift r, EntityType<?> type, double fx, double fz,
                          int ahead, boolean guardian, ServerPlayer target) {
        RandomSource random = world.getRandom();
        Entity e = type.create(world);
        if (e instanceof Mob mob) {
            // Random sideways offset across the facing line, up to four blocks, placed on the ground.
            double side = (random.nextDouble() - 0.5) * 8;
            // (-fz, fx) is perpendicular to the facing, so "side" slides the mob across the line
            // while "ahead" moves it along it. When facing south (0, 1), x = rift x − side and z =
            // rift z + ahead.
            int x = Mth.floor(r.pos.getX() + fx * ahead - fz * side);
            int z = Mth.floor(r.pos.getZ() + fz * ahead + fx * side);
            BlockPos at = world.getHeightmapPos(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                    new BlockPos(x, 0, z));
            mob.moveTo(at.getX() + 0.5, at.getY(), at.getZ() + 0.5,
                    (float) Math.toDegrees(Math.atan2(-fx, fz)), 0);
            mob.finalizeSpawn(world, world.getCurrentDifficultyAt(at), MobSpawnType.EVENT, null);
            // Keeps wave mobs from despawning, since a despawned mob would count as killed.
            mob.setPersistenceRequired();
            CompoundTag data = mob.getPersistentData();
            data.putInt(TAG, r.id);
            // context read by overlay and onSpellHit
            data.putInt(LEVEL, r.level.ordinal());
            data.putString(ELEMENT, r.element);
            data.putBoolean(GUARDIAN, guardian);
            // Stat multipliers: the level's, times the guardian multipliers for the guardian.
            double health = r.level.health() * (guardian ? QConfig.get(QConfig.RIFT_GUARDIAN_HEALTH) : 1);
            double damage = r.level.damage() * (guardian ? QConfig.get(QConfig.RIFT_GUARDIAN_DAMAGE) : 1);
            if (!r.cast.isEmpty()) {
                // With a cast, the multipliers are capped so the mob's power stays near the
                // configured cap (tripled for the guardian).
                double room = Math.max(1,
                        QConfig.get(QConfig.RIFT_POWER_CAP) * (guardian ? 3 : 1)
                                / Math.max(1, RiftRoster.power(world, mob.getType())));
                health = Math.min(health, room);
                damage = Math.min(damage, room);
            }
            // ADD_MULTIPLIED_BASE adds base × amount, so a multiplier of 2.0 becomes +1.0, which
            // doubles the base. Multipliers of 1 or below leave the stat untouched rather than
            // lowering it.
            boost(mob, Attributes.MAX_HEALTH, health - 1);
            boost(mob, Attributes.ATTACK_DAMAGE, damage - 1);
            // Set after the modifiers so the mob starts at its raised maximum.
            mob.setHealth(mob.getMaxHealth());
            if (guardian) {
                mob.setGlowingTag(true);
                // Roster guardians are named after their mob type and the element.
                mob.setCustomName((r.guardianType != null
                        ? Component.translatable("quintessence.rift.guardian_named",
                        mob.getType().getDescription(), elementName(r.element))
                        : Component.translatable("quintessence.rift.guardian", elementName(r.element)))
                        .withStyle(r.level.colour));
                mob.setCustomNameVisible(true);
            }
            world.addFreshEntityWithPassengers(mob); if (target != null) mob.setTarget(target);
            // Only a mob that was actually created and added is tracked.
            r.mobs.add(mob.getUUID());
            return mob;
        }
        if (e != null) e.discard();
        return null;
    }

    // Adds a permanent ADD_MULTIPLIED_BASE modifier when the amount is positive.
    private static void boost(Mob mob, Holder<Attribute> attribute, double amount) {
        AttributeInstance instance = mob.getAttribute(attribute);
        if (instance != null && amount > 0)
            instance.addPermanentModifier(new AttributeModifier(
                    Quintessence.id("rift"), amount, AttributeModifier.Operation.ADD_MULTIPLIED_BASE));
    }

    // Sinks the guardian into the ground, frozen and invulnerable, to rise over RISE_TICKS.
    private static void rise(ServerLevel world, Rift r, Mob boss) {
        boss.getPersistentData().putBoolean(RISING_MARK, true);
        boss.setNoAi(true);
        boss.setInvulnerable(true);
        boss.noPhysics = true; // pass through the ground while rising
        // Stores the spawn height before sinking, because that is where the rise ends.
        RISING.put(boss.getUUID(), new Rising(r, boss.getY(), RISE_TICKS));
        boss.setPos(boss.getX(), boss.getY() - RISE_DEPTH, boss.getZ());
        world.playSound(null, boss.blockPosition(), SoundEvents.BEACON_ACTIVATE,
                SoundSource.HOSTILE, 1.5f, 0.6f);
    }

    private static void endRise(Mob boss, double y) {
        boss.getPersistentData().remove(RISING_MARK);
        boss.setNoAi(false);
        boss.setInvulnerable(false);
        boss.noPhysics = false;
        // Snaps to the exact target height so easing error can't leave the boss in the ground.
        boss.setPos(boss.getX(), y, boss.getZ());
    }

    private static void tickRising(ServerLevel world) {
        if (RISING.isEmpty()) return;
        Iterator<Map.Entry<UUID, Rising>> it = RISING.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<UUID, Rising> entry = it.next();
            Rising rising = entry.getValue();
            if (!(world.getEntity(entry.getKey()) instanceof Mob boss) || !boss.isAlive()) {
                // gone or dead: stop tracking
                it.remove();
                continue;
            }
            int left = rising.left() - 1;
            // t runs from 0.025 on the first tick to 1 on the last. The cubic ease-out is already
            // 0.875 at t = 0.5, so the boss is only 0.325 blocks down by halfway.
            double t = 1 - left / (double) RISE_TICKS; // 0 → 1 as it emerges
            double eased = 1 - Math.pow(1 - t, 3); // fast out of the ground, settling as it rises
            boss.setPos(boss.getX(), rising.y() - RISE_DEPTH * (1 - eased), boss.getZ());
            boss.setDeltaMovement(Vec3.ZERO);
            int c = colour(world, rising.rift());
            double bx = boss.getX(), bz = boss.getZ();
            // pillars and particles of the ground block as the boss emerges
            if (left % 3 == 0) {
                Fx.play(world, FxKind.PILLAR, new Vec3(bx, rising.y() + 0.1, bz), c, 6);
                BlockState ground = world.getBlockState(
                        BlockPos.containing(bx, rising.y() - 1, bz));
                if (!ground.isAir())
                    world.sendParticles(new BlockParticleOption(ParticleTypes.BLOCK, ground),
                            bx, rising.y() + 0.1, bz, 10, 0.8, 0.1, 0.8, 0.1);
            }
            // Every tenth tick, with pitch rising from 0.6 to 1.2 over the rise.
            if (left % 10 == 0) // charge sound, its pitch rising with the boss
                world.playSound(null, boss.blockPosition(), SoundEvents.RESPAWN_ANCHOR_CHARGE,
                        SoundSource.HOSTILE, 0.8f, 0.6f + (float) t * 0.6f);
            if (left <= 0) {
                endRise(boss, rising.y());
                Fx.play(world, FxKind.SHOCKWAVE, new Vec3(bx, rising.y() + 0.2, bz), c, 12);
                Fx.play(world, FxKind.BURST, new Vec3(bx, rising.y() + 1.0, bz), c, 2);
                world.playSound(null, boss.blockPosition(), SoundEvents.WITHER_SPAWN,
                        SoundSource.HOSTILE, 1, 0.8f);
                it.remove();
            } else entry.setValue(new Rising(rising.rift(), rising.y(), left));
        }
    }

    private static void implode(ServerLevel world, Rift r) {
        // No effects when the rift's chunk is unloaded.
        if (!world.isLoaded(r.pos)) return;
        Vec3 c = Vec3.atBottomCenterOf(r.pos);
        // Particles implode toward the rift, then a shockwave spreads out.
        Fx.play(world, FxKind.IMPLODE, c.add(0, 1.5, 0), colour(world, r), 4);
        Fx.play(world, FxKind.SHOCKWAVE, c.add(0, 0.2, 0), colour(world, r), 14);
        world.playSound(null, r.pos, SoundEvents.BEACON_DEACTIVATE, SoundSource.HOSTILE, 2, 0.7f);
    }

    /** Theme colour for a rift: its element's colour, else a light purple. */
    static int colour(ServerLevel world, Rift r) {
        ResourceLocation rl = ResourceLocation.tryParse(r.element);
        return rl == null ? 0xB080FF
                : Elements.color(world.registryAccess().registryOrThrow(QDatapackRegistries.ELEMENT), rl);
    }

    private static ServerPlayer nearestPlayer(ServerLevel world, BlockPos pos, double range) {
        ServerPlayer best = null;
        // Range is exclusive and compared squared. Spectators are ignored.
        double bestD = range * range;
        for (ServerPlayer p : world.players()) {
            double d = p.distanceToSqr(pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5);
            if (!p.isSpectator() && d < bestD) {
                bestD = d;
                best = p;
            }
        }
        return best;
    }

    /**
     * Iterates a copy because dead or vanished mobs are pruned from the live list as it goes. A
     * missing mob counts as alive while the rift's chunk is unloaded, so the wave can't be cleared
     * just by walking away.
     */
    public static int alive(ServerLevel world, Rift r) {
        int n = 0;
        for (UUID u : List.copyOf(r.mobs)) {
            Entity e = world.getEntity(u);
            if (e == null) {
                // while the rift is unloaded, a missing mob counts as alive
                if (!world.isLoaded(r.pos)) n++;
                else r.mobs.remove(u);
            } else if (e.isAlive()) n++;
            else r.mobs.remove(u);
        }
        return n;
    }


    // Rift visuals: a vortex above it, a pulsing ground ring, and a pillar sent to players up to
    // 256 blocks away.
    private static void visuals(ServerLevel world, Rift r) {
        Vec3 c = Vec3.atBottomCenterOf(r.pos).add(0, 0.1, 0);
        int rgb = colour(world, r);
        Fx.play(world, FxKind.VORTEX, c.add(0, 1.5, 0), rgb, 2.2f);
        // The ring shows while game time mod 16 is below 4; the pillar while mod 8 is below 4.
        if (world.getGameTime() % 16 < 4) Fx.play(world, FxKind.RING, c, rgb, 1.6f);
        if (world.getGameTime() % 8 < 4)
            Fx.playFar(world, FxKind.PILLAR, c, rgb, 48f, 256);
    }

    // A ring under each guardian; also finishes a rise that a restart cut short.
    private static void aura(ServerLevel world, Rift r) {
        for (UUID u : r.mobs) {
            if (!(world.getEntity(u) instanceof Mob boss)
                    || !boss.getPersistentData().getBoolean(GUARDIAN)) continue;
            // The rising flag lives in the mob's saved data, but RISING is only in memory. After a
            // restart, the mark is still there without an entry, so the boss is released here and
            // lifted back by RISE_DEPTH.
            if (boss.getPersistentData().getBoolean(RISING_MARK) && !RISING.containsKey(u)) {
                endRise(boss, boss.getY() + RISE_DEPTH); // rise no longer tracked
                continue;
            }
            Fx.play(world, FxKind.RING, boss.position().add(0, 0.05, 0), colour(world, r),
                    (float) (boss.getBbWidth() * 0.5 + 0.8));
        }
    }

    /** Wakes a dormant rift (someone got close): first wave. */
    public void activate(ServerLevel world, Rift r) {
        r.wave = 1;
        Vec3 c = Vec3.atBottomCenterOf(r.pos).add(0, 1.5, 0);
        Fx.play(world, FxKind.BURST, c, colour(world, r), 3);
        Fx.play(world, FxKind.IMPLODE, c, colour(world, r), 6);
        world.playSound(null, r.pos, SoundEvents.END_PORTAL_SPAWN, SoundSource.HOSTILE, 1.5f, 0.8f);
        spawnWave(world, r, false);
        sync(world.getServer());
    }

    /** Wave cleared: next wave, or after the last full wave, spawn the guardian. True when the rift must close. */
    public boolean advance(ServerLevel world, Rift r) {
        // Wave numbering: 1..waves are regular waves, waves+1 is the guardian, and clearing that
        // completes the rift. With 3 waves, the sequence is 1, 2, 3, then 4 for the guardian, then
        // close.
        if (r.wave < r.level.waves()) {
            r.wave++;
            spawnWave(world, r, false);
        } else if (r.wave == r.level.waves()) {
            r.wave++;
            spawnWave(world, r, true);
        } else {
            complete(world, r);
            // The rift has already been removed by complete() when this returns true.
            return true;
        }
        setDirty();
        sync(world.getServer());
        return false;
    }

    private void tickRift(ServerLevel world, Rift r) {
        boolean loaded = world.isLoaded(r.pos);
        Vec3 c = Vec3.atBottomCenterOf(r.pos);
        // Anyone within 48 blocks joins the rift's players.
        for (ServerPlayer p : world.players()) {
            // Set.add is true only for a new player, so the rift is marked dirty only on a real
            // change. The join radius is 48 blocks, the boss bar 64, the reward 96.
            if (!p.isSpectator() && p.distanceToSqr(c) < 48 * 48 && r.players.add(p.getUUID()))
                setDirty();
        }
        // Boss bar: shown to players on this world within 64 blocks, whether or not the chunk is loaded.
        if (r.bar == null) r.bar = new ServerBossEvent(Component.empty(),
                BossEvent.BossBarColor.PURPLE, BossEvent.BossBarOverlay.NOTCHED_6);
        Component name = elementName(r.element);
        r.bar.setName(r.wave == 0 ? Component.translatable("quintessence.rift.bar_wait", name, r.level.display())
                : r.wave <= r.level.waves()
                ? Component.translatable("quintessence.rift.bar_wave", name, r.wave, r.level.waves())
                : Component.translatable("quintessence.rift.bar_guardian", name));
        // Progress is wave / (waves + 1), kept at least 0.05 so a dormant bar stays visible. With
        // 3 waves, wave 2 shows 0.5.
        r.bar.setProgress(Mth.clamp((float) r.wave / (r.level.waves() + 1), 0.05f, 1f));
        r.bar.setColor(r.level == Level.CATASTROPHE ? BossEvent.BossBarColor.RED : BossEvent.BossBarColor.PURPLE);
        for (ServerPlayer p : List.copyOf(r.bar.getPlayers())) {
            if (world.getServer().getPlayerList().getPlayer(p.getUUID()) != p) r.bar.removePlayer(p);
        }
        for (ServerPlayer p : world.getServer().getPlayerList().getPlayers()) {
            // Every online player is checked so anyone who left the range or the world is removed.
            if (p.level() == world && p.distanceToSqr(c) < 64 * 64) r.bar.addPlayer(p);
            else r.bar.removePlayer(p);
        }
        // The rest needs the rift's chunk loaded.
        if (!loaded) return;
        // Only the single nearest player within the activation range is checked. If that player is
        // in creative, the rift stays dormant on this check even if others are in range.
        if (r.wave == 0) { // dormant until someone comes close, and not in creative
            world.sendParticles(ParticleTypes.PORTAL, c.x, c.y + 1, c.z, 10, 0.6, 1.0, 0.6, 0.5);
            ServerPlayer near = nearestPlayer(world, r.pos, QConfig.get(QConfig.RIFT_ACTIVATE_RANGE));
            if (near != null && !near.isCreative()) activate(world, r);
            return;
        }
        // Next wave only when the current one is dead and a player is within 64 blocks.
        if (alive(world, r) > 0) {
            r.calm = 0;
            return;
        }
        // With no player within 64 blocks, the rift pauses here without resetting calm, and the
        // count resumes when someone returns.
        if (nearestPlayer(world, r.pos, 64) == null) return;
        // Four calm checks in a row (about four seconds) before the next wave.
        if (++r.calm < 4) return;
        r.calm = 0;
        advance(world, r);
    }

    /**
     * Final wave cleared: every participant still within 96 blocks is rewarded, then the rift
     * closes.
     */
    private void complete(ServerLevel world, Rift r) {
        MinecraftServer server = world.getServer();
        List<ServerPlayer> rewarded = new ArrayList<>();
        // Everyone who ever came within 48 blocks is eligible, but only if online, in this world
        // and within 96 blocks now.
        for (UUID u : r.players) {
            ServerPlayer p = server.getPlayerList().getPlayer(u);
            if (p != null && p.level() == world && p.distanceToSqr(Vec3.atCenterOf(r.pos)) <= 96 * 96) {
                reward(p, r);
                rewarded.add(p);
            }
        }
        world.playSound(null, r.pos, SoundEvents.UI_TOAST_CHALLENGE_COMPLETE, SoundSource.PLAYERS, 1, 1);
        implode(world, r);
        dev.zendera.quintessence.magic.merchant.MerchantVisits.afterRift(
                world, r.pos, r.element, rewarded);
        if (r.bar != null) r.bar.removeAllPlayers();
        rifts.remove(r);
        setDirty();
        sync(server);
    }

    public static void reward(ServerPlayer p, Rift r) {
        double m = r.level.reward();
        // Ascension points, the rift stat and element affinity.
        dev.zendera.quintessence.magic.progress.Progress progress =
                dev.zendera.quintessence.magic.progress.Progression.of(p);
        // For example, a base of 50 ascension points at a reward multiplier of 1.5 gives 75.
        progress.earnAp((int) Math.round(QConfig.get(QConfig.RIFT_REWARD_AP) * m));
        progress.addStat("rifts", 1);
        dev.zendera.quintessence.magic.staff.Chronicles.onRift(p);
        ResourceLocation element = ResourceLocation.tryParse(r.element);
        if (element != null) {
            progress.affinity().points().merge(element,
                    (float) (QConfig.get(QConfig.RIFT_REWARD_AFFINITY) * m), Float::sum);
        }
        p.syncData(dev.zendera.quintessence.registry.QAttachments.PROGRESS);
        // scrolls: more on higher levels; each one rolled independently.
        int scrolls = 1 + r.level.ordinal() / 2 + (p.getRandom().nextBoolean() ? 1 : 0);
        for (int i = 0; i < scrolls; i++) {
            give(p, Scrolls.random(p.server.registryAccess(), r.level.scrollTier(), p.getRandom()));
        }
        // Fragments for the rift's level, of a school picked from its element.
        int fragments = dev.zendera.quintessence.magic.fragment.Fragments.forRift(r.level.ordinal());
        if (fragments > 0) {
            ResourceLocation el = ResourceLocation.tryParse(r.element);
            ResourceLocation school = el == null
                    ? dev.zendera.quintessence.magic.fragment.Fragments.randomSchool(p.getRandom())
                    : dev.zendera.quintessence.magic.fragment.Fragments.schoolOf(p.server.registryAccess(), el, p.getRandom());
            dev.zendera.quintessence.magic.fragment.Fragments.award(p, school, fragments, r.guardianType);
        }
        // rare bonus: raw astralite, more on higher levels.
        if (p.getRandom().nextDouble() < QConfig.get(QConfig.RIFT_RARE_CHANCE) * m) {
            // Gives 1 to ordinal + 1 pieces, so EASY always gives one and CATASTROPHE up to four.
            give(p, new ItemStack(QItems.RAW_ASTRALITE.get(), 1 + p.getRandom().nextInt(1 + r.level.ordinal())));
            p.sendSystemMessage(Component.translatable("quintessence.rift.rare").withStyle(ChatFormatting.GOLD));
        }
        // Path essences: the configured count, one more from Hard up; none when set to 0.
        int essences = QConfig.get(QConfig.PATH_RIFT_ESSENCES) == 0 ? 0
                : QConfig.get(QConfig.PATH_RIFT_ESSENCES) + (r.level.ordinal() >= Level.HARD.ordinal() ? 1 : 0);
        for (int i = 0; i < essences; i++) give(p, essence(p, r));

        p.sendSystemMessage(Component.translatable("quintessence.rift.closed_you", elementName(r.element))
                .withStyle(ChatFormatting.LIGHT_PURPLE));
    }

    /**
     * An essence of the rift's base element, or of a random component of it, else of a random
     * base element; its tier is the rift's level.
     */
    private static ItemStack essence(ServerPlayer p, Rift r) {
        List<String> base = dev.zendera.quintessence.registry.QAttributes.BASE_ELEMENTS;
        ResourceLocation id = ResourceLocation.tryParse(r.element);
        String pick = null;
        if (id != null && base.contains(id.getPath())) pick = id.getPath();
        else if (id != null) {
            dev.zendera.quintessence.magic.elements.Element e =
                    p.server.registryAccess().registryOrThrow(QDatapackRegistries.ELEMENT).get(id);
            if (e != null && !e.components().isEmpty())
                pick = e.components().get(p.getRandom().nextInt(e.components().size())).getPath();
        }
        if (pick == null || !base.contains(pick)) pick = base.get(p.getRandom().nextInt(base.size()));
        // Relies on BASE_ELEMENTS and QItems.ESSENCES sharing the same order. The essence tier is
        // the level ordinal, 0–3.
        return ElementEssenceItem.of(QItems.ESSENCES.get(base.indexOf(pick)).get(),
                r.level.ordinal());
    }

    private static void give(ServerPlayer p, ItemStack stack) {
        // Whatever doesn't fit in the inventory is dropped at the player.
        if (stack != null && !stack.isEmpty() && !p.getInventory().add(stack)) p.drop(stack, false);
    }

    // --- resonance: elements against rift mobs ---------------------------------------------------

    /**
     * Scales spell damage on rift mobs: the mob's own element and its opposite each use their
     * configured multiplier.
     */
    @SubscribeEvent(priority = net.neoforged.bus.api.EventPriority.LOW)
    public static void onSpellHit(dev.zendera.quintessence.api.event.SpellHitEvent event) {
        CompoundTag data = event.target().getPersistentData();
        // Only mobs carrying the rift element key, and only on the server.
        if (!data.contains(ELEMENT) || !(event.target().level() instanceof ServerLevel level)) return;
        ResourceLocation own = ResourceLocation.tryParse(data.getString(ELEMENT));
        if (own == null) return;
        Registry<dev.zendera.quintessence.magic.elements.Element> registry =
                level.registryAccess().registryOrThrow(QDatapackRegistries.ELEMENT);
        var hit = registry.get(event.element()); var mine = registry.get(own);
        // the spell's element counts together with its components
        List<ResourceLocation> parts = new ArrayList<>(List.of(event.element()));
        if (hit != null) parts.addAll(hit.components());
        double m = 1;
        // The same-element multiplier wins; the opposite multiplier is only checked when the spell
        // doesn't share the mob's element.
        if (parts.contains(own)) m *= QConfig.get(QConfig.RIFT_SAME_ELEMENT);
        else if (mine != null && mine.opposite().isPresent() && parts.contains(mine.opposite().get()))
            m *= QConfig.get(QConfig.RIFT_OPPOSITE_ELEMENT);
        // Skipped when nothing matched, so the damage is left exactly as it was.
        if (m != 1) event.setDamage((float) (event.damage() * m));
    }

    // --- rift mob info and loot --------------------------------------------------------------------

    /** Writes a rift mob's level, element, guardian flag and weakness into {@code out}, under "rift". */
    public static void overlay(ServerLevel level, Entity e, CompoundTag out) {
        CompoundTag data = e.getPersistentData();
        if (!data.contains(ELEMENT)) return;
        CompoundTag c = new CompoundTag();
        // Clamped because the stored value is a raw ordinal that may be out of range on a mob's
        // data.
        c.putString("level", Level.values()[Mth.clamp(data.getInt(LEVEL), 0, Level.values().length - 1)].key());
        c.putString("element", data.getString(ELEMENT));
        c.putBoolean("guardian", data.getBoolean(GUARDIAN));
        ResourceLocation own = ResourceLocation.tryParse(data.getString(ELEMENT));
        dev.zendera.quintessence.magic.elements.Element mine = own == null ? null
                : level.registryAccess().registryOrThrow(QDatapackRegistries.ELEMENT).get(own);
        if (mine != null && mine.opposite().isPresent())
            c.putString("weak", mine.opposite().get().toString());
        out.put("rift", c);
    }

    /** Rift mobs drop their loot only at the configured chance; the guardian always does. */
    @SubscribeEvent
    public static void onDrops(net.neoforged.neoforge.event.entity.living.LivingDropsEvent event) {
        CompoundTag data = event.getEntity().getPersistentData();
        if (!data.contains(TAG)) return;
        double chance = data.getBoolean(GUARDIAN) ? 1 : QConfig.get(QConfig.RIFT_DROP_CHANCE);
        // nextDouble() is below 1, so a chance of 1 never cancels, which means guardians always
        // drop.
        if (event.getEntity().getRandom().nextDouble() >= chance) event.setCanceled(true);
    }

    // --- events ---

    private static final int PERF_ONSERVERTICK = dev.zendera.quintessence.core.Perf.section("Rifts.onServerTick");

    @SubscribeEvent
    public static void onServerTick(ServerTickEvent.Post event) {
        long perfStart = dev.zendera.quintessence.core.Perf.start();
        try {
            MinecraftServer server = event.getServer();
            if (!on()) return;
            ServerLevel world = server.overworld();
            Rifts saved = get(server);
            tickRising(world);
            // Visuals every four ticks, only for loaded rifts.
            if ((server.getTickCount() % 4) == 1) for (Rift r : saved.rifts) {
                if (world.isLoaded(r.pos)) {
                    visuals(world, r);
                    if ((server.getTickCount() % 8) == 1) aura(world, r);
                }
            }
            // Iterates a copy because tickRift can complete and remove a rift.
            if ((server.getTickCount() % 20) != 3) return;
            for (Rift r : List.copyOf(saved.rifts)) saved.tickRift(world, r);

            // 200 is a multiple of 20, so reaching this point also implies the once-per-second
            // rift ticks above have run. Scheduling happens every ten seconds.
            if ((server.getTickCount() % 200) != 3) return;
            int today = day(server);
            // First scheduling after a fresh save, or after nextDay was reset to -1.
            if (saved.nextDay < 0) {
                saved.nextDay = today + saved.gap(world.getRandom());
                saved.setDirty();
            }
            List<ServerPlayer> players = world.players().stream().filter(p -> !p.isSpectator()).toList();
            // Open a new rift once the day comes, unless too many are open already.
            if (today >= saved.nextDay && !players.isEmpty()
                    && saved.rifts.size() < QConfig.get(QConfig.RIFT_MAX_OPEN)) {
                ServerPlayer target = players.get(world.getRandom().nextInt(players.size()));
                saved.openNear(target, null, null, false);
                // The next day is rolled whether or not a spot for the rift was found.
                saved.nextDay = today + saved.gap(world.getRandom());
                saved.setDirty();
            }
        } finally { dev.zendera.quintessence.core.Perf.stop(PERF_ONSERVERTICK, perfStart); }
    }

    @SubscribeEvent
    public static void onLogin(PlayerEvent.PlayerLoggedInEvent event) {
        if (event.getEntity() instanceof ServerPlayer p) {
            // A joining player gets the full rift list and the feature switch.
            PacketDistributor.sendToPlayer(p, get(p.server).view());
        }
    }

    RiftListPayload view() {
        return new RiftListPayload(on(), rifts.stream().map(r -> new RiftListPayload.View(
                r.element, r.level.ordinal(), r.pos.getX(), r.pos.getY(), r.pos.getZ(),
                r.wave, r.level.waves(),
                r.guardianType == null ? "" : r.guardianType.toString())).toList());
    }

    public static void sync(MinecraftServer server) {
        PacketDistributor.sendToAllPlayers(get(server).view());
    }
}

// Stand-in for Minecraft's Level: plain, written from this mod's calls.
package net.minecraft.world.level;

import com.mojang.serialization.Codec;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Predicate;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.Difficulty;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.border.WorldBorder;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.dimension.DimensionType;
import net.minecraft.world.level.entity.EntityTypeTest;
import net.minecraft.world.level.gameevent.GameEvent;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.storage.LevelData;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.neoforged.neoforge.attachment.AttachmentHolder;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.EntityJoinLevelEvent;
import net.neoforged.neoforge.event.entity.EntityLeaveLevelEvent;

public abstract class Level extends AttachmentHolder implements LevelAccessor, AutoCloseable {
    public static final Codec<ResourceKey<Level>> RESOURCE_KEY_CODEC = ResourceKey.codec(Registries.DIMENSION);
    public static final ResourceKey<Level> OVERWORLD = key("overworld");
    public static final ResourceKey<Level> NETHER = key("the_nether");
    public static final ResourceKey<Level> END = key("the_end");
    private static final float[] MOON_BRIGHTNESS = {1.0F, 0.75F, 0.5F, 0.25F, 0.0F, 0.25F, 0.5F, 0.75F};

    public final boolean isClientSide;
    public final RandomSource random = RandomSource.create();
    private final ResourceKey<Level> dimension;
    private final DimensionType dimensionType;
    private final Map<Long, LevelChunk> chunks = new HashMap<>();
    private final Map<Long, Integer> columnTops = new HashMap<>();
    protected final Map<Integer, Entity> entities = new LinkedHashMap<>();
    private final GameRules gameRules = new GameRules();
    private final WorldBorder worldBorder = new WorldBorder();
    private final Holder<Biome> biome;
    protected long gameTime;
    protected long dayTime;
    protected boolean raining;
    protected boolean thundering;
    protected BlockPos spawnPos = new BlockPos(0, 64, 0);
    protected float spawnAngle;
    private DamageSources damageSources;
    private final LevelData levelData = new LevelData() {
        @Override
        public boolean isRaining() {
            return raining;
        }

        @Override
        public boolean isThundering() {
            return thundering;
        }

        @Override
        public Difficulty getDifficulty() {
            // Difficulty is fixed at NORMAL here. Minecraft reads it from the saved level data, so
            // there it can change.
            return Difficulty.NORMAL;
        }
    };

    protected Level(ResourceKey<Level> dimension, boolean isClientSide) {
        this(dimension, DimensionType.forDimension(dimension.location()), isClientSide);
    }

    protected Level(ResourceKey<Level> dimension, DimensionType dimensionType, boolean isClientSide) {
        this.dimension = dimension;
        this.dimensionType = dimensionType;
        this.isClientSide = isClientSide;
        this.biome = Holder.direct(Biome.defaultFor(dimension.location()));
    }

    private static ResourceKey<Level> key(String name) {
        return ResourceKey.create(Registries.DIMENSION, ResourceLocation.withDefaultNamespace(name));
    }

    public abstract RecipeManager getRecipeManager();

    @Override
    public abstract net.minecraft.core.RegistryAccess registryAccess();

    // ---- identity and data

    public ResourceKey<Level> dimension() {
        return dimension;
    }

    @Override
    public DimensionType dimensionType() {
        return dimensionType;
    }

    @Override
    public boolean isClientSide() {
        return isClientSide;
    }

    @Override
    public MinecraftServer getServer() {
        return null;
    }

    @Override
    public RandomSource getRandom() {
        return random;
    }

    @Override
    public LevelData getLevelData() {
        return levelData;
    }

    public GameRules getGameRules() {
        return gameRules;
    }

    @Override
    public WorldBorder getWorldBorder() {
        return worldBorder;
    }

    public DamageSources damageSources() {
        if (damageSources == null) damageSources = new DamageSources(registryAccess());
        return damageSources;
    }

    public Difficulty getDifficulty() {
        return levelData.getDifficulty();
    }

    public DifficultyInstance getCurrentDifficultyAt(BlockPos pos) {
        // The inhabited-time argument is always 0 and pos is unused. Minecraft takes inhabited
        // time from the chunk at pos.
        return new DifficultyInstance(getDifficulty(), dayTime, 0L, getMoonBrightness());
    }

    @Override
    public Holder<Biome> getBiome(BlockPos pos) {
        // One biome for the whole level, chosen by dimension in the constructor, and pos is
        // ignored. In Minecraft, biomes vary by position.
        return biome;
    }

    @Override
    public int getHeight() {
        return dimensionType.height();
    }

    @Override
    public int getMinBuildHeight() {
        return dimensionType.minY();
    }

    public int getLogicalHeight() {
        return dimensionType.logicalHeight();
    }

    /** NeoForge: a capability of the block at {@code pos}, from the providers registered for it. */
    public <T, C> T getCapability(net.neoforged.neoforge.capabilities.BlockCapability<T, C> capability, BlockPos pos,
            BlockState state, BlockEntity be, C context) {
        return capability.getCapability(this, pos, state, be, context);
    }

    public <T, C> T getCapability(net.neoforged.neoforge.capabilities.BlockCapability<T, C> capability, BlockPos pos, C context) {
        return getCapability(capability, pos, getBlockState(pos), getBlockEntity(pos), context);
    }

    public boolean isInWorldBounds(BlockPos pos) {
        return !isOutsideBuildHeight(pos) && Math.abs(pos.getX()) < 30_000_000 && Math.abs(pos.getZ()) < 30_000_000;
    }

    public BlockPos getSharedSpawnPos() {
        return spawnPos;
    }

    public float getSharedSpawnAngle() {
        return spawnAngle;
    }

    // ---- time and weather

    public long getGameTime() {
        return gameTime;
    }

    public long getDayTime() {
        return dayTime;
    }

    @Override
    public long dayTime() {
        return dayTime;
    }


    public void setDayTime(long time) {
        dayTime = time;
    }

    public float getTimeOfDay(float partialTick) {
        return dimensionType.timeOfDay(dayTime);
    }

    public int getMoonPhase() {
        return dimensionType.moonPhase(dayTime);
    }

    public float getMoonBrightness() {
        return MOON_BRIGHTNESS[getMoonPhase()];
    }


    @Override
    public int getSkyDarken() {
        double d = 1.0 - (Math.cos(getTimeOfDay(1.0F) * Math.PI * 2) * 2.0 + 0.5);
        d = Math.max(0, Math.min(1, d));
        d = 1.0 - d;
        d *= 1.0 - getRainLevel(1.0F) * 5.0F / 16.0F;
        d *= 1.0 - getThunderLevel(1.0F) * 5.0F / 16.0F;
        return (int) ((1.0 - d) * 11.0);
    }

    public boolean isDay() {
        return !dimensionType.hasFixedTime() && getSkyDarken() < 4;
    }

    public boolean isNight() {
        return !dimensionType.hasFixedTime() && !isDay();
    }

    /** Weather here turns at once: the rain and thunder levels are 1 while it rains or thunders, else 0. */
    public float getRainLevel(float partialTick) {
        return raining ? 1 : 0;
    }

    public float getThunderLevel(float partialTick) {
        return raining && thundering ? 1 : 0;
    }


    public boolean isRaining() {
        return getRainLevel(1.0F) > 0.2F;
    }

    public boolean isThundering() {
        return dimensionType.hasSkyLight() && !dimensionType.hasCeiling() && getThunderLevel(1.0F) > 0.9F;
    }

    public boolean isRainingAt(BlockPos pos) {
        // Only sky visibility and biome precipitation are checked. Minecraft also rejects a
        // position below the motion-blocking heightmap.
        if (!isRaining() || !canSeeSky(pos)) return false;
        return getBiome(pos).value().getPrecipitationAt(pos) == Biome.Precipitation.RAIN;
    }

    // ---- blocks

    public LevelChunk getChunkAt(BlockPos pos) {
        return getChunk(pos.getX() >> 4, pos.getZ() >> 4);
    }

    @Override
    public LevelChunk getChunk(int x, int z) {
        // A chunk is created empty on first request and kept for the life of the level. Minecraft
        // loads or generates terrain and can unload chunks.
        return chunks.computeIfAbsent(ChunkPos.asLong(x, z), k -> new LevelChunk(this, new ChunkPos(x, z)));
    }

    @Override
    public LevelChunk getChunk(BlockPos pos) {
        return getChunkAt(pos);
    }

    public LevelChunk getChunkIfLoaded(int x, int z) {
        return chunks.get(ChunkPos.asLong(x, z));
    }

    @Override
    public BlockState getBlockState(BlockPos pos) {
        LevelChunk chunk = getChunkIfLoaded(pos.getX() >> 4, pos.getZ() >> 4);
        // A chunk never requested reads as air and is not created by this call. Minecraft's
        // getBlockState would load or generate it.
        return chunk == null ? Blocks.AIR.defaultBlockState() : chunk.getBlockState(pos);
    }

    @Override
    public FluidState getFluidState(BlockPos pos) {
        return getBlockState(pos).getFluidState();
    }

    @Override
    public boolean setBlock(BlockPos pos, BlockState state, int flags, int recursionLeft) {
        if (isOutsideBuildHeight(pos)) return false;
        pos = pos.immutable();
        LevelChunk chunk = getChunkAt(pos);
        BlockState old = chunk.getBlockState(pos);
        if (old == state) return false;
        boolean moved = (flags & Block.UPDATE_MOVE_BY_PISTON) != 0;
        chunk.setBlockState(pos, state, moved);
        if (!state.isAir()) {
            columnTops.merge(ChunkPos.asLong(pos.getX(), pos.getZ()), pos.getY(), Math::max);
        }
        if (!isClientSide) {
            old.onRemove(this, pos, state, moved);
        } else if (!old.is(state.getBlock()) && old.hasBlockEntity()) {
            removeBlockEntity(pos);
        }
        if (state.hasBlockEntity() && state.getBlock() instanceof EntityBlock entityBlock) {
            BlockEntity be = chunk.getBlockEntity(pos);
            if (be == null || !be.getType().isValid(state)) {
                BlockEntity made = entityBlock.newBlockEntity(pos, state);
                if (made != null) setBlockEntity(made);
            } else {
                be.setBlockState(state);
            }
        }
        if (!isClientSide && (flags & 1024) == 0) {
            state.onPlace(this, pos, old, moved);
        }
        return true;
    }

    public boolean setBlockAndUpdate(BlockPos pos, BlockState state) {
        return setBlock(pos, state, Block.UPDATE_ALL);
    }

    @Override
    public boolean removeBlock(BlockPos pos, boolean moved) {
        return setBlock(pos, getFluidState(pos).createLegacyBlock(), Block.UPDATE_ALL | (moved ? Block.UPDATE_MOVE_BY_PISTON : 0));
    }

    @Override
    public boolean destroyBlock(BlockPos pos, boolean drop, Entity breaker, int recursionLeft) {
        BlockState state = getBlockState(pos);
        if (state.isAir()) return false;
        FluidState fluid = getFluidState(pos);
        levelEvent(2001, pos, Block.getId(state));
        if (drop) {
            Block.dropResources(state, this, pos, getBlockEntity(pos), breaker, ItemStack.EMPTY);
        }
        boolean done = setBlock(pos, fluid.createLegacyBlock(), Block.UPDATE_ALL, recursionLeft);
        if (done) gameEvent(GameEvent.BLOCK_DESTROY, pos, new GameEvent.Context(breaker, state));
        return done;
    }

    @Override
    public int getHeight(Heightmap.Types type, int x, int z) {
        // Scans down from the highest y ever set non-air in this column instead of keeping
        // heightmaps. A column never written gives the minimum build height, where Minecraft would
        // report generated terrain.
        Integer top = columnTops.get(ChunkPos.asLong(x, z));
        if (top != null) {
            for (int y = top; y >= getMinBuildHeight(); y--) {
                if (type.isOpaque().test(getBlockState(new BlockPos(x, y, z)))) return y + 1;
            }
        }
        return getMinBuildHeight();
    }

    @Override
    public BlockEntity getBlockEntity(BlockPos pos) {
        LevelChunk chunk = getChunkIfLoaded(pos.getX() >> 4, pos.getZ() >> 4);
        if (chunk == null) return null;
        BlockEntity be = chunk.getBlockEntity(pos);
        return be == null || be.isRemoved() ? null : be;
    }

    public void setBlockEntity(BlockEntity be) {
        // The block at pos is not checked for having a block entity. Minecraft's chunk refuses a
        // block entity whose block has none, but this stub stores it.
        BlockPos pos = be.getBlockPos().immutable();
        LevelChunk chunk = getChunkAt(pos);
        BlockEntity old = chunk.getBlockEntity(pos);
        if (old != null && old != be) old.setRemoved();
        be.setLevel(this);
        be.clearRemoved();
        chunk.putBlockEntity(pos, be);
        be.onLoad();
    }

    public void removeBlockEntity(BlockPos pos) {
        LevelChunk chunk = getChunkIfLoaded(pos.getX() >> 4, pos.getZ() >> 4);
        if (chunk == null) return;
        BlockEntity be = chunk.removeBlockEntity(pos);
        if (be != null) be.setRemoved();
    }

    /** Every block entity this level holds. */
    public List<BlockEntity> blockEntities() {
        List<BlockEntity> out = new ArrayList<>();
        for (LevelChunk chunk : chunks.values()) out.addAll(chunk.getBlockEntities().values());
        return out;
    }


    public boolean isLoaded(BlockPos pos) {
        // True anywhere inside the build height, whether or not a chunk exists. Minecraft checks
        // whether the chunk at pos is loaded.
        return !isOutsideBuildHeight(pos);
    }

    /**
     * Does nothing, so no client learns of the change. Minecraft's server level sends the update
     * to players watching the chunk.
     */
    public void sendBlockUpdated(BlockPos pos, BlockState oldState, BlockState newState, int flags) {
    }



    public void blockEvent(BlockPos pos, Block block, int id, int param) {
        BlockState state = getBlockState(pos);
        if (state.is(block)) state.triggerEvent(this, pos, id, param);
    }




    /**
     * This and the fluid overload drop the request, so a scheduled tick never runs, unlike in
     * Minecraft.
     */
    @Override
    public void scheduleTick(BlockPos pos, Block block, int delay) {
    }

    @Override
    public void scheduleTick(BlockPos pos, Fluid fluid, int delay) {
    }

    @Override
    public boolean noCollision(Entity entity, AABB box) {
        int x0 = (int) Math.floor(box.minX), x1 = (int) Math.floor(box.maxX);
        int y0 = (int) Math.floor(box.minY), y1 = (int) Math.floor(box.maxY);
        int z0 = (int) Math.floor(box.minZ), z1 = (int) Math.floor(box.maxZ);
        for (int x = x0; x <= x1; x++) {
            for (int y = y0; y <= y1; y++) {
                for (int z = z0; z <= z1; z++) {
                    BlockPos pos = new BlockPos(x, y, z);
                    BlockState state = getBlockState(pos);
                    if (state.isAir()) continue;
                    VoxelShape shape = state.getCollisionShape(this, pos);
                    if (shape.isEmpty()) continue;
                    for (AABB part : shape.toAabbs()) {
                        if (part.move(x, y, z).intersects(box)) return false;
                    }
                }
            }
        }
        return true;
    }

    public BlockHitResult clip(ClipContext context) {
        return context.trace(this);
    }

    // ---- entities

    @Override
    public boolean addFreshEntity(Entity entity) {
        // Entities are keyed by numeric id only, so a later entity with the same id replaces the
        // earlier one. No duplicate-UUID check is made, while Minecraft refuses an entity whose
        // UUID is already present.
        if (entity.isRemoved()) return false;
        if (NeoForge.EVENT_BUS.post(new EntityJoinLevelEvent(entity, this)).isCanceled()) return false;
        entities.put(entity.getId(), entity);
        return true;
    }

    /** Takes an entity out of this level at once (dimension change, logout). */
    public void removeEntity(Entity entity) {
        if (entities.remove(entity.getId()) != null) NeoForge.EVENT_BUS.post(new EntityLeaveLevelEvent(entity, this));
    }

    /** Whether an entity held here still lives in this level (not removed, not moved elsewhere). */
    protected boolean live(Entity e) {
        return !e.isRemoved() && e.level() == this;
    }

    public Entity getEntity(int id) {
        Entity e = entities.get(id);
        return e == null || !live(e) ? null : e;
    }

    public Entity getEntity(UUID id) {
        for (Entity e : entities.values()) {
            if (live(e) && e.getUUID().equals(id)) return e;
        }
        return null;
    }

    public Iterable<Entity> getAllEntities() {
        List<Entity> out = new ArrayList<>();
        for (Entity e : entities.values()) if (live(e)) out.add(e);
        return out;
    }

    @Override
    public List<Entity> getEntities(Entity except, AABB box, Predicate<? super Entity> filter) {
        List<Entity> out = new ArrayList<>();
        for (Entity e : entities.values()) {
            if (e == except || !live(e)) continue;
            if (e.getBoundingBox().intersects(box) && (filter == null || filter.test(e))) out.add(e);
        }
        return out;
    }

    @Override
    public <T extends Entity> List<T> getEntities(EntityTypeTest<Entity, T> test, AABB box, Predicate<? super T> filter) {
        List<T> out = new ArrayList<>();
        for (Entity e : entities.values()) {
            if (!live(e)) continue;
            T t = test.tryCast(e);
            if (t != null && e.getBoundingBox().intersects(box) && (filter == null || filter.test(t))) out.add(t);
        }
        return out;
    }

    @Override
    public List<? extends Player> players() {
        List<Player> out = new ArrayList<>();
        for (Entity e : entities.values()) if (e instanceof Player p && live(p)) out.add(p);
        return out;
    }



    // ---- sounds, particles and level events: rendering side, nothing to keep
    // (test hook: the last sounds played here, so a test can tell that a sound was made where)
    /** Test hook: one sound played in this level and where. */
    public record PlayedSound(SoundEvent sound, double x, double y, double z) {}

    private final java.util.ArrayDeque<PlayedSound> soundsPlayed = new java.util.ArrayDeque<>();

    /** Test hook: the most recent sounds played in this level (at most 512), oldest first. */
    public java.util.List<PlayedSound> soundsPlayed() { return java.util.List.copyOf(soundsPlayed); }

    private void heard(SoundEvent sound, double x, double y, double z) {
        if (sound == null) return;
        if (soundsPlayed.size() >= 512) soundsPlayed.removeFirst();
        soundsPlayed.addLast(new PlayedSound(sound, x, y, z));
    }

    @Override
    public void playSound(Player except, BlockPos pos, SoundEvent sound, SoundSource source, float volume, float pitch) {
        heard(sound, pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5);
    }

    public void playSound(Player except, BlockPos pos, Holder<SoundEvent> sound, SoundSource source, float volume, float pitch) {
        heard(sound.value(), pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5);
    }

    public void playSound(Player except, double x, double y, double z, SoundEvent sound, SoundSource source, float volume, float pitch) {
        heard(sound, x, y, z);
    }

    public void playSound(Player except, double x, double y, double z, Holder<SoundEvent> sound, SoundSource source, float volume, float pitch) {
        heard(sound.value(), x, y, z);
    }

    public void playSound(Player except, Entity entity, SoundEvent sound, SoundSource source, float volume, float pitch) {
    }

    public void playLocalSound(double x, double y, double z, SoundEvent sound, SoundSource source, float volume, float pitch, boolean distanceDelay) {
    }

    public void playLocalSound(BlockPos pos, SoundEvent sound, SoundSource source, float volume, float pitch, boolean distanceDelay) {
    }

    public void playLocalSound(Entity entity, SoundEvent sound, SoundSource source, float volume, float pitch) {
    }

    @Override
    public void addParticle(ParticleOptions particle, double x, double y, double z, double dx, double dy, double dz) {
    }

    public void addParticle(ParticleOptions particle, boolean force, double x, double y, double z, double dx, double dy, double dz) {
    }

    public void addAlwaysVisibleParticle(ParticleOptions particle, double x, double y, double z, double dx, double dy, double dz) {
    }

    public void addAlwaysVisibleParticle(ParticleOptions particle, boolean force, double x, double y, double z, double dx, double dy, double dz) {
    }

    @Override
    public void levelEvent(Player except, int type, BlockPos pos, int data) {
    }


    /**
     * This and the next two overloads reach no listener, so game-event listeners never react,
     * unlike in Minecraft.
     */
    @Override
    public void gameEvent(Holder<GameEvent> event, BlockPos pos, GameEvent.Context context) {
    }

    public void gameEvent(Holder<GameEvent> event, Vec3 pos, GameEvent.Context context) {
    }

    public void gameEvent(Entity entity, Holder<GameEvent> event, Vec3 pos) {
    }

    @Override
    public void close() {
    }
}

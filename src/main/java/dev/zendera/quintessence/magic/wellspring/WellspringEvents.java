package dev.zendera.quintessence.magic.wellspring;

import dev.zendera.quintessence.api.FxKind;
import dev.zendera.quintessence.core.Perf;
import dev.zendera.quintessence.core.QConfig;
import dev.zendera.quintessence.core.Quintessence;
import dev.zendera.quintessence.core.ServerTasks;
import dev.zendera.quintessence.magic.hints.Hint;
import dev.zendera.quintessence.magic.hints.Hints;
import dev.zendera.quintessence.magic.path.PathData;
import dev.zendera.quintessence.magic.path.Paths;
import dev.zendera.quintessence.magic.path.Sparks;
import dev.zendera.quintessence.magic.progress.MomentCards;
import dev.zendera.quintessence.network.Fx;
import dev.zendera.quintessence.network.PathOfferPayload;
import dev.zendera.quintessence.network.VigilPayload;
import dev.zendera.quintessence.registry.QAttachments;
import dev.zendera.quintessence.registry.QAttributes;
import dev.zendera.quintessence.registry.QBlocks;
import dev.zendera.quintessence.registry.QEffects;
import dev.zendera.quintessence.registry.QItems;
import dev.zendera.quintessence.registry.QSounds;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.common.util.FakePlayer;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Wellspring player handling: bathing, the blessing, the vigil, the night
 * pillar over the nearest site and bottling liquid mana. Runs every 10 ticks
 * per player.
 */
public final class WellspringEvents {

    private WellspringEvents() {}

    private static final ResourceLocation REGEN_ID = Quintessence.id("wellspring_regen");

    /** Palette cycled by the vigil rings and the pillar. */
    private static final int[] COLORS = {0xFF6A2B, 0x3FA9F5, 0x8B6B3E, 0xCFEFFF, 0xC9A8FF};

    private static final int PERF_ONPLAYERTICK = Perf.section("WellspringEvents.onPlayerTick");

    /** Ticks spent in the liquid without leaving it, per player. */
    private static final Map<UUID, Integer> BATHING = new HashMap<>();

    /**
     * Vigil in progress, per player: entry 0 is the elapsed ticks, entries
     * 1-2 the X and Z where it began.
     */
    private static final Map<UUID, double[]> VIGIL = new HashMap<>();

    /** Game time until which a finished vigil cannot be started again, per player. */
    private static final Map<UUID, Long> VIGIL_DONE = new HashMap<>();

    /** Nearest site per player, cached and refreshed every 200 ticks. */
    private static final Map<UUID, Optional<BlockPos>> SITE = new HashMap<>();

    /** Game time of each player's last site lookup. */
    private static final Map<UUID, Long> SITE_AT = new HashMap<>();

    /** Persistent-data key holding the per-area vial counts. */
    private static final String VIALS = "quintessence_vials";

    /** True while the player is counted as bathing. */
    public static boolean bathing(ServerPlayer player) {
        return BATHING.getOrDefault(player.getUUID(), 0) > 0;
    }

    /** Spectators and fake players are skipped. */
    @SubscribeEvent
    public static void onPlayerTick(PlayerTickEvent.Post event) {
        long perfStart = Perf.start();
        try {
            // Every early return still passes through the finally block, so each call is timed
            // exactly once.
            if (!(event.getEntity() instanceof ServerPlayer player)) return;
            if (player instanceof FakePlayer) return;
            if (player.isSpectator()) return;
            // Only one tick in ten does any work, and tick receives dt = 10 so that counters still
            // advance in real ticks.
            if (player.tickCount % 10 != 0) return;

            tick(player, 10);
        } finally {
            Perf.stop(PERF_ONPLAYERTICK, perfStart);
        }
    }

    @SubscribeEvent
    public static void onLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        // Dropping every per-player entry keeps the maps bounded to online players. A vigil
        // cooldown does not survive a relog.
        UUID id = event.getEntity().getUUID();
        BATHING.remove(id);
        VIGIL.remove(id);
        VIGIL_DONE.remove(id);
        SITE.remove(id);
        SITE_AT.remove(id);
    }

    /** One step of bathing, vigil, mana regeneration and pillar for {@code dt} ticks. */
    public static void tick(ServerPlayer player, int dt) {
        ServerLevel level = player.serverLevel();

        boolean inside = touching(player);
        if (inside) {
            // The counter holds ticks in the liquid and is cleared as soon as a step finds the
            // player outside, so leaving restarts the count.
            int b = BATHING.merge(player.getUUID(), dt, Integer::sum);
            // First visit: show the place card until the hint is marked as seen.
            if (!player.getData(QAttachments.HINTS_SEEN).has(Hint.WELLSPRING)) {
                MomentCards.title(player,
                        Component.translatable("quintessence.moment.place"),
                        Component.translatable("quintessence.moment.wellspring"),
                        0x5AA9FF);
            }
            Hints.offer(player, Hint.WELLSPRING);
            // Bathing heals and shields.
            player.addEffect(new MobEffectInstance(MobEffects.REGENERATION, 60, 0, true, false, true));
            player.addEffect(new MobEffectInstance(MobEffects.DAMAGE_RESISTANCE, 60, 0, true, false, true));
            // Long enough in the liquid grants the blessing.
            if (b >= QConfig.get(QConfig.WELL_BATH_SECONDS) * 20) {
                bless(player);
            }
            level.sendParticles(ParticleTypes.END_ROD,
                    player.getX(), player.getY() + 1, player.getZ(), 2, 0.4, 0.6, 0.4, 0.01);
            if (level.random.nextInt(6) == 0) {
                level.playSound(null, player.getX(), player.getY(), player.getZ(),
                        QSounds.chords().get(level.random.nextInt(5)).get(), SoundSource.PLAYERS, 0.25f, 1.0f);
            }
        } else {
            BATHING.remove(player.getUUID());
        }

        // Vigil and regen run every step, whether or not the player is in the liquid, so leaving
        // breaks the vigil and removes the bathing bonus.
        vigil(player, dt);
        regen(player);
        pillar(level, player);
    }

    // ==================================================================
    //  The pillar over the nearest site
    // ==================================================================

    /** At night in the overworld, shows a pillar over the nearest loaded site. */
    private static void pillar(ServerLevel level, ServerPlayer player) {
        if (level.dimension() != Level.OVERWORLD) return;
        // Day time wraps every 24000 ticks; 13000 to 23000 is the night window.
        long dayTime = level.getDayTime() % 24000;
        if (dayTime < 13000 || dayTime > 23000) return;

        UUID id = player.getUUID();
        long now = level.getGameTime();
        // The default of -1000 makes the first lookup happen at once. After that, the 110-block
        // search runs at most once every 200 ticks per player.
        if (SITE_AT.getOrDefault(id, -1000L) + 200 <= now) {
            SITE.put(id, Wellsprings.nearest(level, player.blockPosition(), 110.0));
            SITE_AT.put(id, now);
        }
        var site = SITE.getOrDefault(id, Optional.empty());
        // The unloaded check keeps the pillar from touching chunks that are not loaded.
        if (site.isEmpty() || !level.isLoaded(site.get())) return;
        showPillar(level, site.get());
    }

    /** Plays the far pillar over a site whose surface is liquid; false otherwise. */
    public static boolean showPillar(ServerLevel level, BlockPos site) {
        // The surface height is one above the top block, so topY - 1 is the block actually tested
        // for liquid.
        int topY = level.getHeight(Heightmap.Types.WORLD_SURFACE, site.getX(), site.getZ());
        if (!Wellsprings.isLiquid(level, new BlockPos(site.getX(), topY - 1, site.getZ()))) return false;
        Fx.playFar(level, FxKind.PILLAR,
                new Vec3(site.getX() + 0.5, topY, site.getZ() + 0.5), COLORS[(int) (level.getGameTime() / 200 % COLORS.length)], 36, 130.0);
        return true;
    }

    /** In the liquid at the feet or at chest height. */
    public static boolean touching(ServerPlayer player) {
        return Wellsprings.isLiquid(player.level(), player.blockPosition()) || chestDeep(player);
    }

    /** Liquid one block above the feet. */
    public static boolean chestDeep(ServerPlayer player) {
        return Wellsprings.isLiquid(player.level(), BlockPos.containing(player.getX(), player.getY() + 1, player.getZ()));
    }

    /** Grants the blessing and updates the regeneration bonus. */
    public static void bless(ServerPlayer player) {
        player.addEffect(new MobEffectInstance(QEffects.WELLSPRING_BLESSING,
                QConfig.get(QConfig.WELL_BLESSING_SECONDS) * 20, 0, false, true, true));
        // Called here so the blessing's regen bonus applies in the same step rather than the next
        // one.
        regen(player);
    }

    /** Mana regeneration bonus from the blessing and from bathing; the two add up. */
    public static void regen(ServerPlayer player) {
        var attr = player.getAttribute(QAttributes.MANA_REGEN);
        if (attr == null) return;
        double bonus = 0;
        if (player.hasEffect(QEffects.WELLSPRING_BLESSING)) {
            bonus += QConfig.get(QConfig.WELL_BLESSING_REGEN);
        }
        if (bathing(player)) {
            // Adding (mult - 1) times the base makes the total regen mult times the base. For
            // example, base 2 and mult 3 adds 4, giving 6.
            bonus += QConfig.get(QConfig.MANA_REGEN_PER_SECOND) * (QConfig.get(QConfig.WELL_BATH_MULT) - 1.0);
        }
        // The modifier is removed whenever neither source applies, so no bonus lingers after the
        // blessing ends or the player leaves.
        if (bonus <= 0) attr.removeModifier(REGEN_ID);
        else attr.addOrUpdateTransientModifier(new AttributeModifier(REGEN_ID, bonus, AttributeModifier.Operation.ADD_VALUE));
    }

    private static void vigil(ServerPlayer player, int dt) {
        UUID id = player.getUUID();
        ServerLevel level = player.serverLevel();
        long now = level.getGameTime();

        // With no entry, the default of 0 means no cooldown.
        if (VIGIL_DONE.getOrDefault(id, 0L) > now) return;

        // Kneeling means chest-deep, sneaking and not currently hurt. Taking damage therefore
        // breaks the vigil.
        boolean knelt = chestDeep(player) && player.isShiftKeyDown() && player.hurtTime == 0;
        double[] v = VIGIL.get(id);
        if (v == null) {
            // The first kneeling step only records the start point; progress counts from the next
            // step.
            if (knelt) VIGIL.put(id, new double[]{0, player.getX(), player.getZ()});
            return;
        }

        // Horizontal drift only. Moving more than 0.8 blocks from the start point breaks the
        // vigil.
        double drift = Math.hypot(player.getX() - v[1], player.getZ() - v[2]);
        if (!knelt || drift > 0.8) {
            VIGIL.remove(id);
            // -1 is sent whenever the vigil ends, broken or finished, instead of a progress
            // fraction in 0..1.
            sendVigil(player, -1);
            player.displayClientMessage(Component.translatable("quintessence.wellspring.vigil_broken"), true);
            return;
        }
        v[0] += dt;

        int total = QConfig.get(QConfig.WELL_VIGIL_SECONDS);
        // Progress is elapsed ticks over the goal, capped at 1. With a 30-second vigil, each
        // 10-tick step adds 1/60.
        sendVigil(player, (float) Math.min(1, v[0] / (total * 20.0)));

        double p = Math.min(1, v[0] / (total * 20.0));
        // A ring that widens with progress and changes colour every second.
        Fx.play(level, FxKind.RING,
                player.position().add(0, 0.1, 0), COLORS[(int) ((now / 20) % COLORS.length)],
                1.5f + 3.0f * (float) p);

        if (v[0] >= total * 20) {
            VIGIL.remove(id);
            sendVigil(player, -1);
            // 1200 ticks of cooldown before another vigil can begin.
            VIGIL_DONE.put(id, now + 1_200);
            finishVigil(player);
        }
    }

    private static void sendVigil(ServerPlayer player, float progress) {
        if (player.connection != null) {
            PacketDistributor.sendToPlayer(player, new VigilPayload(progress));
        }
    }

    /** Outcome of a completed vigil; then the roads are offered. */
    public static void finishVigil(ServerPlayer player) {
        PathData d = Paths.of(player);

        if (!Paths.enabled()) {
            // Paths disabled: only the scene and a message.
            scene(player);
            player.displayClientMessage(
                    Component.translatable("quintessence.wellspring.vigil_done"), false);
            return;
        }

        String key;
        boolean earned = true;
        // A known spark always counts as earned; a second vigil in the same life never does;
        // otherwise the spark roll decides.
        if (d.spark()) {
            key = "quintessence.wellspring.vigil_known";
        } else if (d.vigilThisLife()) {
            key = "quintessence.wellspring.vigil_again";
            earned = false;
        } else if (Sparks.roll(player, player.getRandom())) {
            key = "quintessence.wellspring.vigil_won";
        } else {
            key = "quintessence.wellspring.vigil_lost";
            earned = false;
        }
        if (earned) scene(player);
        else dim(player);
        player.displayClientMessage(Component.translatable(key), false);

        // State is synced before the offer so the client sees the outcome when the choices arrive.
        Paths.sync(player);
        offerRoads(player);
    }

    /** A muted ring and a low chord for a vigil that earned nothing. */
    private static void dim(ServerPlayer player) {
        ServerLevel level = player.serverLevel();
        Vec3 at = player.position();
        Fx.play(level, FxKind.RING, at.add(0, 0.1, 0), 0x58708F, 2.5f);
        level.playSound(null, at.x, at.y, at.z,
                QSounds.chords().get(0).get(), SoundSource.PLAYERS, 0.5f, 0.6f);
    }

    /** Sends the player the paths they may choose. */
    public static void offerRoads(ServerPlayer player) {
        offerRoads(player, false);
    }

    /**
     * @param altar true when offered from the altar: paths that need a spark
     *              are left out and no spark hint is sent.
     */
    public static void offerRoads(ServerPlayer player, boolean altar) {
        var offered = Paths.offered(Paths.of(player)).stream()
                .filter(r -> !altar || !r.needsSpark())
                .toList();
        if (offered.isEmpty()) {
            player.displayClientMessage(
                    Component.translatable("quintessence.wellspring.no_roads"), false);
            return;
        }
        // Switching away from an already chosen path costs essences.
        PathData d = Paths.of(player);
        // The switch cost is charged only when a path is already chosen; otherwise the offer
        // carries a cost of 0.
        boolean rechoose = d.chosen() && d.path() != null;
        // The presence option is offered only without a spark and never at the altar.
        boolean offerPresence = !d.spark() && !altar;
        PacketDistributor.sendToPlayer(player,
                new PathOfferPayload(altar,
                        offered.stream().map(r -> r.id()).toList(),
                        d.path() == null ? "" : d.path().id(),
                        rechoose ? QConfig.get(QConfig.PATH_SWITCH_ESSENCES) : 0,
                        offerPresence));
    }

    /**
     * The full vigil scene: vortex, pillar and shockwave, the chord played
     * note by note, and nearby wellspring stones lit for a while.
     */
    public static void scene(ServerPlayer player) {
        ServerLevel level = player.serverLevel();
        Vec3 at = player.position();
        Fx.play(level, FxKind.VORTEX, at, 0x58D6F0, 4.0f);
        ServerTasks.later(level, 12, () -> Fx.play(
                level, FxKind.PILLAR, at, 0xC9A8FF, 14.0f));
        ServerTasks.later(level, 30, () -> Fx.play(
                level, FxKind.SHOCKWAVE, at, 0x58D6F0, 8.0f));
        // One note every 8 ticks.
        var notes = QSounds.chords();
        for (int i = 0; i < notes.size(); i++) {
            var note = notes.get(i);
            // Notes fall at ticks 4, 12, 20 and so on, eight ticks apart.
            ServerTasks.later(level, 4 + i * 8, () ->
                    level.playSound(null, at.x, at.y, at.z, note.get(), SoundSource.PLAYERS, 0.9f, 1.0f));
        }
        // Nearby stones light in step with the notes and go out after 160 ticks.
        List<BlockPos> stones = new ArrayList<>();
        // The box reaches 9 blocks sideways, 3 below and 8 above, which is 19 x 12 x 19 = 4332
        // positions checked.
        for (BlockPos p : BlockPos.betweenClosed(player.blockPosition().offset(-9, -3, -9),
                player.blockPosition().offset(9, 8, 9))) {
            // Positions from betweenClosed are copied with immutable() because they are stored for
            // later tasks.
            if (level.getBlockState(p).is(QBlocks.WELLSPRING_STONE.get())) stones.add(p.immutable());
        }
        for (int i = 0; i < stones.size(); i++) {
            BlockPos s = stones.get(i);
            // Stones take the first five note times in turn, so the sixth stone lights with the
            // first.
            ServerTasks.later(level, 4 + (i % 5) * 8, () -> setLit(level, s, true));
            ServerTasks.later(level, 160, () -> setLit(level, s, false));
        }
    }

    private static void setLit(ServerLevel level, BlockPos at, boolean lit) {
        BlockState s = level.getBlockState(at);
        // The block may have changed by the time the delayed task runs, so it is re-checked before
        // the state is set.
        if (s.is(QBlocks.WELLSPRING_STONE.get())) {
            level.setBlock(at, s.setValue(WellspringStoneBlock.LIT, lit), Block.UPDATE_ALL);
        }
    }

    /** Counts one vial drawn in this area today; false once the daily limit is reached. */
    public static boolean tryFill(ServerPlayer player, BlockPos at) {
        int perDay = QConfig.get(QConfig.WELL_VIAL_PER_DAY);
        if (perDay <= 0) return false;

        // Day time is used rather than game time, so changing the time of day also changes the day
        // counted here.
        long day = player.serverLevel().getDayTime() / 24_000;
        CompoundTag vials = player.getPersistentData().getCompound(VIALS);
        // 64-block cells: the same stretch, one bottle, however the feet
        // wander across it.
        String cell = (at.getX() >> 6) + "_" + (at.getZ() >> 6);
        CompoundTag slot = vials.getCompound(cell);
        // contains is needed because a missing "day" reads as 0, which would match day 0 and reuse
        // a stale count.
        int drawn = slot.getLong("day") == day && slot.contains("day") ? slot.getInt("count") : 0;
        if (drawn >= perDay) {
            player.displayClientMessage(Component.translatable("quintessence.wellspring.vial_enough"), true);
            return false;
        }
        slot.putLong("day", day);
        slot.putInt("count", drawn + 1);
        vials.put(cell, slot);
        player.getPersistentData().put(VIALS, vials);
        return true;
    }

    /** A glass bottle at a liquid source bottles the mana instead of the water. */
    @SubscribeEvent
    public static void onBottle(PlayerInteractEvent.RightClickItem event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        if (!event.getItemStack().is(Items.GLASS_BOTTLE)) return;

        Vec3 eye = player.getEyePosition();
        BlockHitResult hit = player.level().clip(new ClipContext(
                eye, eye.add(player.getLookAngle().scale(4.5)),
                ClipContext.Block.OUTLINE, ClipContext.Fluid.SOURCE_ONLY, player));
        if (hit.getType() != HitResult.Type.BLOCK || !Wellsprings.isLiquid(player.level(), hit.getBlockPos())) return;

        // The click is consumed before the limit check, so at the limit the bottle fills with
        // neither mana nor water.
        event.setCanceled(true);
        event.setCancellationResult(InteractionResult.SUCCESS);
        if (!tryFill(player, hit.getBlockPos())) return;

        // Creative players keep their bottle.
        if (!player.getAbilities().instabuild) event.getItemStack().shrink(1);
        ItemStack vial = new ItemStack(QItems.LIQUID_MANA_VIAL.get());
        // If the inventory is full, the vial is dropped instead.
        if (!player.getInventory().add(vial)) player.drop(vial, false);
        player.level().playSound(null, player.getX(), player.getY(), player.getZ(),
                SoundEvents.BOTTLE_FILL, SoundSource.PLAYERS, 1.0f, 1.1f);
    }
}

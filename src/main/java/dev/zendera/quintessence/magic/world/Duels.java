/*
 * Runs one-on-one player duels with Elo ratings. Invites are held per target, an accepted invite
 * becomes a live duel, and a server tick loop drives each duel's countdown, health bars, arena
 * bounds and time limit until end settles it. Pending invites and live duels sit in static
 * in-memory collections, while player records and the daily reward ledger are saved with the
 * overworld through get, load and save. Damage and death events check the live duels to block
 * outside hits and to turn a fatal blow into a defeat. Each settled duel updates both records,
 * announces the result, may pay a daily win reward and sends fresh leaderboard data to both
 * players through sync.
 */
package dev.zendera.quintessence.magic.world;

import dev.zendera.quintessence.core.Perf;
import dev.zendera.quintessence.core.QConfig;
import dev.zendera.quintessence.magic.progress.Progression;
import dev.zendera.quintessence.network.DuelInfoPayload;
import dev.zendera.quintessence.registry.QAttachments;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.ClickEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.HoverEvent;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.chat.Style;
import net.minecraft.network.protocol.game.ClientboundSetSubtitleTextPacket;
import net.minecraft.network.protocol.game.ClientboundSetTitleTextPacket;
import net.minecraft.network.protocol.game.ClientboundSetTitlesAnimationPacket;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerBossEvent;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.BossEvent;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.OwnableEntity;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;
import net.neoforged.neoforge.network.PacketDistributor;

import org.joml.Vector3f;

/**
 * <h2>Ranked Duels</h2>
 *
 * A player invites another; the target accepts with {@code /duel accept}. After a
 * three-two-one countdown only the two opponents may hurt each other, and each sees the
 * other's health on a boss bar, until one of them dies, forfeits, leaves, steps out of
 * the arena, or time runs out.
 *
 * <p>Ratings are Elo. Each player's {@link Record} lives here and feeds the leaderboard.
 */
public final class Duels extends SavedData {

    /**
     * Key under which this data is stored in the overworld's data storage; changing it leaves
     * existing saved ratings behind under the old key.
     */
    private static final String NAME = "quintessence_duels";

    /**
     * One player's saved standing. A new player starts at a rating of 1000 with no games, and name
     * keeps the last seen profile name so the leaderboard can list offline players.
     */
    public static final class Record {

        String name = "";
        double rating = 1000;
        int wins;
        int losses;
        int draws;
    }

    /**
     * A pending challenge: the sender and the absolute server tick after which it no longer
     * counts.
     */
    private record Invite(UUID from, long expires) {
    }

    /**
     * A live duel between a and b. Countdown runs 3, 2, 1 once per second, and damage between the
     * two is allowed only once it reaches 0.
     */
    static final class Duel {

        final UUID a;
        final UUID b;
        final Vec3 centre;
        final long start;
        int countdown = 3;
        final ServerBossEvent barA;
        final ServerBossEvent barB;

        /**
         * The centre is the midpoint of both players at start, so players at x 0 and x 20 give
         * centre x 10. barA is shown to a and carries b's name, so each player watches the
         * opponent's health.
         */
        Duel (final ServerPlayer pa, final ServerPlayer pb, final long start) {
            this.a = pa.getUUID();
            this.b = pb.getUUID();
            this.centre = pa.position().add(pb.position()).scale(0.5);
            this.start = start;
            this.barA = new ServerBossEvent(
                    pb.getDisplayName(),
                    BossEvent.BossBarColor.RED,
                    BossEvent.BossBarOverlay.PROGRESS);
            this.barB = new ServerBossEvent(
                    pa.getDisplayName(),
                    BossEvent.BossBarColor.RED,
                    BossEvent.BossBarOverlay.PROGRESS);
        }

        boolean has (final UUID u) {

            return this.a.equals(u) || this.b.equals(u);
        }

        UUID other (final UUID u) {

            // Returns a for any UUID that is not a, so the answer only means something for a UUID
            // that has already passed has.
            return this.a.equals(u) ? this.b : this.a;
        }
    }

    /**
     * Player records keyed by UUID, created lazily when a player invites or a duel ends.
     */
    private final Map<UUID, Record> records = new HashMap<>();
    /** day index per winner→loser pair, for the daily win reward */
    private final Map<String, Integer> rewarded = new HashMap<>();

    /**
     * Keyed by the target, so a player holds at most one pending invite and a newer invite
     * replaces the older one. Save writes neither this map nor DUELS, so both are lost when the
     * server stops.
     */
    private static final Map<UUID, Invite> INVITES = new HashMap<>();
    /**
     * duelOf scans this list and returns the first match, so each player must be in at most one
     * duel; invite and accept check this before start.
     */
    private static final List<Duel> DUELS = new ArrayList<>();

    public static Duels get (final MinecraftServer server) {

        // Every caller gets the same instance, built by load when saved data exists or by the
        // empty constructor otherwise. Changes are written only after setDirty.
        return server.overworld().getDataStorage().computeIfAbsent(
                new SavedData.Factory<>(Duels::new, Duels::load, null),
                NAME);
    }

    /**
     * Record keys are UUID strings. A missing "records" or "rewarded" compound reads as empty, so
     * a fresh world loads with no entries.
     */
    private static Duels load (final CompoundTag tag, final HolderLookup.Provider registries) {

        final Duels d = new Duels();
        final CompoundTag recs = tag.getCompound("records");

        for (final String key : recs.getAllKeys()) {

            final CompoundTag c = recs.getCompound(key);
            final Record r = new Record();
            r.name = c.getString("name");
            r.rating = c.getDouble("rating");
            r.wins = c.getInt("wins");
            r.losses = c.getInt("losses");
            r.draws = c.getInt("draws");
            d.records.put(UUID.fromString(key), r);
        }

        final CompoundTag rew = tag.getCompound("rewarded");

        for (final String key : rew.getAllKeys()) {

            d.rewarded.put(key, rew.getInt(key));
        }

        return d;
    }

    @Override
    public CompoundTag save (final CompoundTag tag, final HolderLookup.Provider registries) {

        final CompoundTag recs = new CompoundTag();

        this.records.forEach((u, r) -> {

            final CompoundTag c = new CompoundTag();
            c.putString("name", r.name);
            c.putDouble("rating", r.rating);
            c.putInt("wins", r.wins);
            c.putInt("losses", r.losses);
            c.putInt("draws", r.draws);
            recs.put(u.toString(), c);
        });

        tag.put("records", recs);

        final CompoundTag rew = new CompoundTag();
        this.rewarded.forEach(rew::putInt);
        tag.put("rewarded", rew);

        return tag;
    }

    /** Config gate for duels. */
    public static boolean on () {

        return QConfig.get(QConfig.DUELS);
    }

    public static boolean inDuel (final UUID u) {

        return duelOf(u) != null;
    }

    /** Whether {@code x} and {@code y} are each other's opponents in a duel past its countdown. */
    public static boolean opponents (final UUID x, final UUID y) {

        final Duel d = duelOf(x);
        // The duel is looked up through x, so y must be in that same duel. The inequality stops a
        // player counting as their own opponent.
        return d != null && d.countdown <= 0 && d.has(y) && !x.equals(y);
    }

    static Duel duelOf (final UUID u) {

        for (final Duel d : DUELS) {

            if (d.has(u)) {

                return d;
            }
        }

        return null;
    }

    // ── commands ────────────────────────────────────────────────────────────────────────

    /** A chat button: styled text that runs a command on click, with the command on its hover. */
    private static MutableComponent button (final String key, final String command, final ChatFormatting colour) {

        return Component.translatable(key).withStyle(Style.EMPTY
                .withColor(colour)
                .withBold(true)
                .withClickEvent(new ClickEvent(ClickEvent.Action.RUN_COMMAND, command))
                .withHoverEvent(new HoverEvent(HoverEvent.Action.SHOW_TEXT,
                        Component.literal(command))));
    }

    /**
     * Sends an invite only when duels are enabled, the players differ, neither is duelling, and
     * both share a level within DUEL_RANGE blocks. accept repeats these checks because either
     * player may have moved or joined another duel since.
     */
    public static void invite (final ServerPlayer from, final ServerPlayer target) {

        if (!on() || from == target) {

            return;
        }

        if (inDuel(from.getUUID()) || inDuel(target.getUUID())) {

            from.sendSystemMessage(Component.translatable("quintessence.duel.busy")
                    .withStyle(ChatFormatting.RED));
            return;
        }

        if (from.level() != target.level()
                || from.distanceTo(target) > QConfig.get(QConfig.DUEL_RANGE)) {

            from.sendSystemMessage(Component.translatable("quintessence.duel.too_far", target.getDisplayName())
                    .withStyle(ChatFormatting.RED));
            return;
        }

        // With a 30-second setting, an invite sent at tick 1000 expires after tick 1600.
        INVITES.put(target.getUUID(), new Invite(
                from.getUUID(), from.server.getTickCount() + QConfig.get(QConfig.DUEL_INVITE_SECONDS) * 20L));

        // Looking up the record also creates it if missing and refreshes the stored name. The
        // sender's rating is shown rounded in the invite.
        final Record r = get(from.server).record(from);

        target.sendSystemMessage(Component.translatable(
                        "quintessence.duel.invited", from.getDisplayName(), Math.round(r.rating))
                .withStyle(ChatFormatting.GOLD)
                .append(" ")
                .append(button("quintessence.duel.accept_button", "/duel accept", ChatFormatting.GREEN))
                .append(" ")
                .append(button("quintessence.duel.decline_button", "/duel decline", ChatFormatting.RED)));
        target.playNotifySound(SoundEvents.NOTE_BLOCK_BELL.value(), SoundSource.PLAYERS, 1, 1.2F);
        from.sendSystemMessage(Component.translatable("quintessence.duel.sent", target.getDisplayName())
                .withStyle(ChatFormatting.GRAY));
    }

    public static void accept (final ServerPlayer target) {

        // The invite is removed before any check, so a failed accept still uses it up. An offline
        // sender or a passed expiry tick reports that there is no invite.
        final Invite inv = INVITES.remove(target.getUUID());
        final ServerPlayer from = inv == null ? null : target.server.getPlayerList().getPlayer(inv.from());

        if (inv == null || from == null || inv.expires() < target.server.getTickCount()) {

            target.sendSystemMessage(Component.translatable("quintessence.duel.no_invite")
                    .withStyle(ChatFormatting.RED));
            return;
        }

        if (inDuel(from.getUUID()) || inDuel(target.getUUID())) {

            target.sendSystemMessage(Component.translatable("quintessence.duel.busy")
                    .withStyle(ChatFormatting.RED));
            return;
        }

        if (from.level() != target.level()
                || from.distanceTo(target) > QConfig.get(QConfig.DUEL_RANGE)) {

            target.sendSystemMessage(Component.translatable("quintessence.duel.too_far", from.getDisplayName())
                    .withStyle(ChatFormatting.RED));
            return;
        }

        // The sender becomes a and the accepter b.
        start(from, target);
    }

    public static void start (final ServerPlayer a, final ServerPlayer b) {

        // The current tick starts the time limit, so the countdown seconds count against it.
        final Duel d = new Duel(a, b, a.server.getTickCount());
        DUELS.add(d);
        d.barA.addPlayer(a);
        d.barB.addPlayer(b);

        for (final ServerPlayer p : List.of(a, b)) {

            p.sendSystemMessage(Component.translatable(
                            "quintessence.duel.starting",
                            a.getDisplayName(),
                            b.getDisplayName(),
                            QConfig.get(QConfig.DUEL_ARENA))
                    .withStyle(ChatFormatting.GOLD));
        }
    }

    public static void decline (final ServerPlayer target) {

        // Declining only removes the invite; the sender is told only if still online.
        final Invite inv = INVITES.remove(target.getUUID());

        if (inv == null) {

            target.sendSystemMessage(Component.translatable("quintessence.duel.no_invite")
                    .withStyle(ChatFormatting.RED));
            return;
        }

        final ServerPlayer from = target.server.getPlayerList().getPlayer(inv.from());

        if (from != null) {

            from.sendSystemMessage(Component.translatable("quintessence.duel.declined", target.getDisplayName())
                    .withStyle(ChatFormatting.GRAY));
        }

        target.sendSystemMessage(Component.translatable("quintessence.duel.you_declined")
                .withStyle(ChatFormatting.GRAY));
    }

    public static void forfeit (final ServerPlayer p) {

        final Duel d = duelOf(p.getUUID());

        if (d == null) {

            p.sendSystemMessage(Component.translatable("quintessence.duel.not_in")
                    .withStyle(ChatFormatting.RED));
            return;
        }

        // The opponent wins, even during the countdown.
        end(p.server, d, d.other(p.getUUID()), "forfeit");
    }

    /** Skips the pre-fight countdown of the player's duel. */
    public static void skipCountdown (final UUID u) {

        final Duel d = duelOf(u);

        if (d != null) {

            // With the countdown at 0, opponents is true at once, and the tick loop skips the
            // titles and goes straight to health bars and bounds checks. No fight title is sent in
            // that case.
            d.countdown = 0;
        }
    }

    // ── enforcement ─────────────────────────────────────────────────────────────────────

    /** Walks from the damaging entity up through its owners, for projectiles and pets, to a player. */
    private static UUID attacker (Entity e) {

        // Follows at most three links. An arrow shot by a player resolves on the second pass and a
        // projectile fired by a tamed pet on the third. An entity that is neither a player, a
        // projectile nor ownable, such as a wild mob, gives null.
        for (int i = 0; i < 3 && e != null; i++) {

            if (e instanceof ServerPlayer p) {

                return p.getUUID();
            }

            if (e instanceof Projectile projectile) {

                e = projectile.getOwner();

            } else if (e instanceof OwnableEntity pet) {

                e = pet.getOwner();

            } else {

                return null;
            }
        }

        return null;
    }

    @SubscribeEvent(priority = EventPriority.HIGH)
    public static void onDamage (final LivingIncomingDamageEvent event) {

        // Quick exit for the common case of no live duels.
        if (DUELS.isEmpty()) {

            return;
        }

        final UUID victim = event.getEntity().getUUID();
        // by is null for damage with no player behind it, such as falls, fire or wild mobs, so
        // such damage is never cancelled here.
        final UUID by = attacker(event.getSource().getEntity());
        final Duel dv = duelOf(victim);
        final Duel da = by == null ? null : duelOf(by);

        // Self-inflicted damage fails both branches and goes through.
        if (dv != null && by != null && !by.equals(victim)) {

            // the victim is duelling: only its opponent may hurt it, and only after the countdown
            if (!dv.has(by) || dv.countdown > 0) {

                // This also cancels hits on a duelist from a player who is outside the duel or in
                // another duel.
                event.setCanceled(true);
            }

        } else if (da != null && event.getEntity() instanceof ServerPlayer && dv == null) {

            // a duelist cannot hurt players outside the duel
            event.setCanceled(true);
        }
    }

    /**
     * Runs at the highest priority so the death is cancelled before lower-priority handlers act.
     * The loser is left at 1 health with fire and effects cleared, and the opponent wins with
     * reason defeat.
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onDeath (final LivingDeathEvent event) {

        if (!(event.getEntity() instanceof ServerPlayer p)) {

            return;
        }

        final Duel d = duelOf(p.getUUID());

        if (d == null) {

            return;
        }

        event.setCanceled(true);
        p.setHealth(1);
        p.clearFire();
        p.removeAllEffects();
        end(p.server, d, d.other(p.getUUID()), "defeat");
    }

    @SubscribeEvent
    public static void onLogout (final PlayerEvent.PlayerLoggedOutEvent event) {

        // Logging out drops any invite addressed to the player and hands a live duel to the
        // opponent.
        INVITES.remove(event.getEntity().getUUID());
        final Duel d = duelOf(event.getEntity().getUUID());

        if (d != null && event.getEntity() instanceof ServerPlayer p) {

            end(p.server, d, d.other(p.getUUID()), "left");
        }
    }

    @SubscribeEvent
    public static void onLogin (final PlayerEvent.PlayerLoggedInEvent event) {

        // Sends leaderboard data at login, before the player has duelled.
        if (event.getEntity() instanceof ServerPlayer p) {

            sync(p);
        }
    }

    // ── the fight ───────────────────────────────────────────────────────────────────────

    private static void arena (final MinecraftServer server) {

        // Each call draws a gold ring of 48 points, sent to players in the level, and a red wall
        // segment that only a duelist near the edge sees.
        final double radius = QConfig.get(QConfig.DUEL_ARENA);
        final DustParticleOptions gold = new DustParticleOptions(new Vector3f(0.89F, 0.7F, 0.25F), 1.5F);
        final DustParticleOptions red = new DustParticleOptions(new Vector3f(1.0F, 0.2F, 0.15F), 1.6F);
        final long t = server.getTickCount();

        for (final Duel d : DUELS) {

            // The level comes from player a, so a duel whose a is offline draws nothing; the
            // one-second pass then ends it.
            final ServerPlayer a = server.getPlayerList().getPlayer(d.a);

            if (a == null || !(a.level() instanceof ServerLevel level)) {

                continue;
            }

            // the ring spins slowly
            final int n = 48;

            for (int i = 0; i < n; i++) {

                // The offset shifts the ring by a quarter point-spacing per call, because arena
                // runs once per 10 ticks and t / 10 is integer division. At t 34 the offset is 3 %
                // 4 × 0.25 = 0.75, and the pattern repeats every four calls.
                final double ang = (i + (t / 10) % 4 * 0.25) * Math.PI * 2 / n;
                final double x = d.centre.x + Math.cos(ang) * radius;
                final double z = d.centre.z + Math.sin(ang) * radius;
                // Each point sits on the top motion-blocking block of its column, so the ring
                // follows the terrain instead of the centre's height.
                final int y = level.getHeight(
                        Heightmap.Types.MOTION_BLOCKING,
                        (int) Math.floor(x),
                        (int) Math.floor(z));
                level.sendParticles(gold, x, (double) y + 0.2, z, 1, 0, 0.1, 0, 0);
            }

            // a duelist near the edge sees the wall ahead, privately
            for (final UUID u : List.of(d.a, d.b)) {

                final ServerPlayer p = server.getPlayerList().getPlayer(u);

                if (p == null) {

                    continue;
                }

                final Vec3 off = p.position().subtract(d.centre);
                // Horizontal distance only, ignoring height.
                final double dist = Math.sqrt(off.x * off.x + off.z * off.z);

                // The wall shows only beyond radius minus 6, so past 14 blocks in a 20-block
                // arena. The 0.1 test also skips a player at the centre, which only matters when
                // the radius is 6.1 or less.
                if (dist <= radius - 6 || dist <= 0.1) {

                    continue;
                }

                final double base = Math.atan2(off.z, off.x);

                // 13 columns 0.03 radians apart, centred on the player's bearing from the centre.
                // Each column holds three particles at 0.3, 1.0 and 1.7 blocks above the player's
                // feet, and the overload taking p sends them to that player alone.
                for (int i = -6; i <= 6; i++) {

                    for (int h = 0; h < 3; h++) {

                        level.sendParticles(p, red, false,
                                d.centre.x + Math.cos(base + i * 0.03) * radius,
                                p.getY() + 0.3 + h * 0.7,
                                d.centre.z + Math.sin(base + i * 0.03) * radius,
                                1, 0, 0, 0, 0);
                    }
                }
            }
        }
    }

    private static final int PERF_ONSERVERTICK =
            Perf.section("Duels.onServerTick");

    @SubscribeEvent
    public static void onServerTick (final ServerTickEvent.Post event) {

        // The finally block stops the timer on every exit, including the early return on other
        // ticks.
        final long perfStart = Perf.start();
        try {

            final MinecraftServer server = event.getServer();

            // arena runs on ticks that leave 4 modulo 10 and the per-second work on ticks that
            // leave 7 modulo 20, so the two never share a tick.
            if (!DUELS.isEmpty() && server.getTickCount() % 10 == 4) {

                arena(server);
            }

            if (server.getTickCount() % 20 != 7) {

                return;
            }

            final long now = server.getTickCount();
            // Expired invites are cleared once a second; accept checks expiry too, because an
            // invite can lapse between sweeps.
            INVITES.values().removeIf(i -> i.expires() < now);

            // Loops over a copy because end removes duels from DUELS during the loop.
            for (final Duel d : List.copyOf(DUELS)) {

                final ServerPlayer a = server.getPlayerList().getPlayer(d.a);
                final ServerPlayer b = server.getPlayerList().getPlayer(d.b);

                // a duelist who is offline loses
                if (a == null || b == null) {

                    // If both players are offline, b is named the winner.
                    end(server, d, a == null ? d.b : d.a, "left");
                    continue;
                }

                if (d.countdown > 0) {

                    // By count: 3 is red at pitch 0.8, 2 gold at 1.1, 1 yellow at 1.4.
                    final ChatFormatting colour = d.countdown >= 3
                            ? ChatFormatting.RED
                            : d.countdown == 2 ? ChatFormatting.GOLD : ChatFormatting.YELLOW;

                    for (final ServerPlayer p : List.of(a, b)) {

                        // no fade-in, 18 ticks shown, 4 ticks fade-out
                        p.connection.send(new ClientboundSetTitlesAnimationPacket(0, 18, 4));
                        p.connection.send(new ClientboundSetSubtitleTextPacket(
                                Component.empty()
                                        .append(a.getDisplayName())
                                        .append(Component.literal("  vs  ").withStyle(ChatFormatting.GRAY))
                                        .append(b.getDisplayName())));
                        p.connection.send(new ClientboundSetTitleTextPacket(
                                Component.literal(String.valueOf(d.countdown)).withStyle(colour, ChatFormatting.BOLD)));
                        p.playNotifySound(SoundEvents.NOTE_BLOCK_BELL.value(), SoundSource.PLAYERS, 1,
                                0.8F + 0.3F * (3 - d.countdown));
                    }

                    // The count drops once per pass, so the fight opens on the third one-second
                    // pass after start, the same pass that shows the fight title.
                    d.countdown--;

                    if (d.countdown == 0) {

                        for (final ServerPlayer p : List.of(a, b)) {

                            p.connection.send(new ClientboundSetTitleTextPacket(
                                    Component.translatable("quintessence.duel.fight")
                                            .withStyle(ChatFormatting.RED, ChatFormatting.BOLD)));
                            p.playNotifySound(SoundEvents.RAID_HORN.value(), SoundSource.PLAYERS, 0.6F, 1.2F);
                            p.serverLevel().sendParticles(ParticleTypes.FIREWORK,
                                    p.getX(), p.getY() + 1, p.getZ(), 30, 0.3, 0.5, 0.3, 0.15);
                        }
                    }

                    continue;
                }

                // Progress is the opponent's health fraction clamped to 0..1; 15 of 20 health
                // gives 0.75.
                d.barA.setProgress(Math.max(0, Math.min(1, b.getHealth() / b.getMaxHealth())));
                d.barB.setProgress(Math.max(0, Math.min(1, a.getHealth() / a.getMaxHealth())));

                // leaving the arena, or the opponent's dimension, ends the duel
                final double radius = QConfig.get(QConfig.DUEL_ARENA);
                // Being in different levels marks both players out. Otherwise a player is out
                // beyond DUEL_ARENA blocks of straight-line distance from the centre, height
                // included. One player out gives the other the win; both out give a draw.
                final boolean aOut = a.level() != b.level() || a.position().distanceTo(d.centre) > radius;
                final boolean bOut = a.level() != b.level() || b.position().distanceTo(d.centre) > radius;

                if (aOut || bOut) {

                    end(server, d, aOut && bOut ? null : (aOut ? d.b : d.a), "arena");
                    continue;
                }

                // Time counts from start, countdown included. A 120-second limit ends the duel as
                // a draw on the first check more than 2400 ticks after it began.
                if (now - d.start > QConfig.get(QConfig.DUEL_TIME_SECONDS) * 20L) {

                    end(server, d, null, "time");
                }
            }

        } finally {

            Perf.stop(PERF_ONSERVERTICK, perfStart);
        }
    }

    private Record record (final ServerPlayer p) {

        // Finds or creates the player's record and refreshes its name from the profile.
        final Record r = this.records.computeIfAbsent(p.getUUID(), u -> new Record());
        r.name = p.getGameProfile().getName();
        return r;
    }

    static void end (final MinecraftServer server, final Duel d, final UUID winner, final String reason) {

        // Removing the duel first means duelOf no longer finds it, so a later death, logout or
        // tick event cannot end it twice. A null winner means a draw, and reason picks the
        // translation key suffix.
        DUELS.remove(d);
        d.barA.removeAllPlayers();
        d.barB.removeAllPlayers();

        final ServerPlayer a = server.getPlayerList().getPlayer(d.a);
        final ServerPlayer b = server.getPlayerList().getPlayer(d.b);
        final Duels data = get(server);
        // An offline player's record is still updated; its name keeps its last stored value.
        final Record ra = data.records.computeIfAbsent(d.a, u -> new Record());
        final Record rb = data.records.computeIfAbsent(d.b, u -> new Record());

        if (a != null) {

            ra.name = a.getGameProfile().getName();
        }

        if (b != null) {

            rb.name = b.getGameProfile().getName();
        }

        // standard Elo; one side loses what the other gains
        final double scoreA = winner == null ? 0.5 : (winner.equals(d.a) ? 1 : 0);
        // a at 1000 against b at 1200 expects 1 / (1 + 10^0.5), about 0.24. With a K of 32, a win
        // moves a up about 24.3 and b down the same amount, and a draw moves a up about 8.3.
        final double expectedA = 1 / (1 + Math.pow(10, (rb.rating - ra.rating) / 400));
        final double k = QConfig.get(QConfig.DUEL_ELO_K);
        final double change = k * (scoreA - expectedA);

        ra.rating += change;
        rb.rating -= change;

        if (winner == null) {

            ra.draws++;
            rb.draws++;

        } else if (winner.equals(d.a)) {

            ra.wins++;
            rb.losses++;

        } else {

            rb.wins++;
            ra.losses++;
        }

        // Marks records and ledger to be written on the next save.
        data.setDirty();

        final Component nameA = a != null ? a.getDisplayName() : Component.literal(ra.name);
        final Component nameB = b != null ? b.getDisplayName() : Component.literal(rb.name);
        final Component result = winner == null
                ? Component.translatable("quintessence.duel.draw", nameA, nameB)
                : Component.translatable(
                        "quintessence.duel.won",
                        winner.equals(d.a) ? nameA : nameB,
                        winner.equals(d.a) ? nameB : nameA,
                        Component.translatable("quintessence.duel.reason." + reason));

        for (final ServerPlayer p : server.getPlayerList().getPlayers()) {

            // The result goes to both duelists and to anyone in a's level within 96 blocks of a.
            // When a is offline, of the two only b hears it.
            if (p == a || p == b || (a != null && p.level() == a.level() && p.distanceTo(a) < 96)) {

                p.sendSystemMessage(result.copy().withStyle(ChatFormatting.GOLD));
            }
        }

        for (final ServerPlayer p : new ServerPlayer[] {
                a, b
        }) {

            if (p == null) {

                continue;
            }

            final boolean isA = p.getUUID().equals(d.a);
            final Record r = isA ? ra : rb;
            // The change is shown rounded with its sign, such as +24 or -24; a change that rounds
            // to zero shows +0.
            final long delta = Math.round(isA ? change : -change);

            p.sendSystemMessage(Component.translatable(
                            "quintessence.duel.rating",
                            Math.round(r.rating),
                            (delta >= 0 ? "+" : "") + delta)
                    .withStyle(ChatFormatting.GRAY));
            // The winner hears the challenge-complete sound. Everyone else, including both players
            // after a draw, hears the bass note.
            p.playNotifySound(
                    p.getUUID().equals(winner) ? SoundEvents.UI_TOAST_CHALLENGE_COMPLETE : SoundEvents.NOTE_BLOCK_BASS
                            .value(),
                    SoundSource.PLAYERS,
                    0.8F,
                    1);
        }

        if (winner != null) {

            final ServerPlayer w = server.getPlayerList().getPlayer(winner);

            if (w != null) {

                w.serverLevel().sendParticles(ParticleTypes.FIREWORK,
                        w.getX(), w.getY() + 2.2, w.getZ(), 40, 0.6, 0.4, 0.6, 0.2);
                w.level().playSound(null, w.blockPosition(), SoundEvents.FIREWORK_ROCKET_TWINKLE,
                        SoundSource.PLAYERS, 1, 1);
            }

            // the win reward is paid once per winner against each particular loser, per in-game day
            final String pair = winner + "|" + (winner.equals(d.a) ? d.b : d.a);
            // Day index is overworld day time divided by 24000, so day time 50000 is day 2.
            final int today = (int) (server.overworld().getDayTime() / 24000L);

            // Pays only to an online winner when the reason is not left. The ledger key is winner
            // then loser, so beating a different opponent the same day still pays, and a pair
            // never rewarded reads as -1 and always qualifies.
            if (w != null && !"left".equals(reason) && data.rewarded.getOrDefault(pair, -1) != today) {

                data.rewarded.put(pair, today);
                Progression.of(w).earnAp(QConfig.get(QConfig.DUEL_WIN_AP));
                Progression.of(w).addStat("duels_won", 1L);
                // Pushes the updated progress attachment to the winner's client.
                w.syncData(QAttachments.PROGRESS);
            }
        }

        if (a != null) {

            // Both online players receive leaderboard data with their new ratings.
            sync(a);
        }

        if (b != null) {

            sync(b);
        }
    }

    public static double rating (final MinecraftServer server, final UUID player) {

        // A player with no record reads as the starting 1000, and no record is created.
        final Record r = get(server).records.get(player);
        return r == null ? 1000 : r.rating;
    }

    // ── screen payload ──────────────────────────────────────────────────────────────────

    public static void sync (final ServerPlayer p) {

        // Builds the player's own row plus the ten highest-rated players with at least one game,
        // ratings rounded. A player with no record sees 1000 and zeros.
        final Duels data = get(p.server);
        final Record own = data.records.getOrDefault(p.getUUID(), new Record());
        final List<DuelInfoPayload.Row> top = data.records.values().stream()
                .filter(r -> r.wins + r.losses + r.draws > 0)
                .sorted((x, y) -> Double.compare(y.rating, x.rating))
                .limit(10)
                .map(r -> new DuelInfoPayload.Row(
                        r.name,
                        (int) Math.round(r.rating),
                        r.wins,
                        r.losses,
                        r.draws))
                .toList();

        // The payload also carries whether duels are enabled and the invite range.
        PacketDistributor.sendToPlayer(
                p,
                new DuelInfoPayload(
                        on(),
                        QConfig.get(QConfig.DUEL_RANGE),
                        new DuelInfoPayload.Row(
                                p.getGameProfile().getName(),
                                (int) Math.round(own.rating),
                                own.wins,
                                own.losses,
                                own.draws),
                        top));
    }
}

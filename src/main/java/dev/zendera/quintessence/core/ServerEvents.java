/*
 * Game-bus handlers that drive the per-player and per-server work each tick, and that set up or
 * tear down state around logins, logouts, reloads and server stops. Each player tick rebuilds mana
 * attributes from the player's path, then advances and syncs the mana pool. It then runs the
 * casting, hint, bonus, holster and cooldown upkeep, timing both halves with Perf sections. The
 * server tick runs queued tasks and closes the Perf tick. Validation runs both at server start and
 * after a full datapack reload.
 */
package dev.zendera.quintessence.core;

import dev.zendera.quintessence.magic.BloodDebt;
import dev.zendera.quintessence.magic.ManaPool;
import dev.zendera.quintessence.magic.Starters;
import dev.zendera.quintessence.magic.bonus.Bonuses;
import dev.zendera.quintessence.magic.hints.Hint;
import dev.zendera.quintessence.magic.hints.Hints;
import dev.zendera.quintessence.magic.hints.SeenHints;
import dev.zendera.quintessence.magic.merchant.MerchantVisits;
import dev.zendera.quintessence.magic.path.Paths;
import dev.zendera.quintessence.magic.pocket.PocketOutlook;
import dev.zendera.quintessence.magic.scribe.Scribing;
import dev.zendera.quintessence.magic.spells.Casting;
import dev.zendera.quintessence.magic.spells.Cooldowns;
import dev.zendera.quintessence.magic.spells.TraitEvents;
import dev.zendera.quintessence.magic.staff.StaffHolster;
import dev.zendera.quintessence.magic.ultimate.Judgement;
import dev.zendera.quintessence.network.QNetwork;
import dev.zendera.quintessence.registry.QAttachments;
import dev.zendera.quintessence.registry.QAttributes;

import net.minecraft.core.Holder;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.OnDatapackSyncEvent;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.server.ServerStartedEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

public final class ServerEvents {
    /**
     * Perf.section returns an int handle. Each Perf.start is paired with a Perf.stop under one of
     * these handles to attribute time.
     */
    static final int PERF_MANA = Perf.section("mana");
    static final int PERF_CASTING = Perf.section("casting");
    static final int PERF_TASKS = Perf.section("tasks");

    private ServerEvents() {}

    @SubscribeEvent
    public static void onPlayerTick(final PlayerTickEvent.Post event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            tickPlayer(player);
        }
    }

    public static void tickPlayer(final ServerPlayer player) {
        long t = Perf.start();
        // The base values are recomputed from the player's path on every tick, so a path change
        // shows up on the next tick.
        setBase(player, QAttributes.MAX_MANA, Paths.baseMana(player));
        setBase(player, QAttributes.MANA_REGEN, Paths.baseRegen(player));

        ManaPool mana = QAttachments.mana(player);
        // The regen attribute is a per-second rate, so it is divided by 20 ticks: 4 from the
        // attribute plus 1 from combat gives 0.25 mana per tick. While Judgement holds the player,
        // regen is 0.
        float regen = Judgement.holds(player.getUUID()) ? 0f
                : (float) ((player.getAttributeValue(QAttributes.MANA_REGEN) + TraitEvents.combatRegen(player)) / 20.0);
        boolean awake = Paths.awakened(player);
        // An unawakened player gets a cap of 0 and no regen.
        mana.tick(awake ? (float) player.getAttributeValue(QAttributes.MAX_MANA) : 0f,
                awake ? regen : 0f);
        // The send interval comes from config. markSent resets the pool's counter so the next sync
        // waits a full interval again.
        if (mana.shouldSend(QConfig.get(QConfig.MANA_SYNC_TICKS))) {
            player.syncData(QAttachments.MANA);
            mana.markSent();
        }
        Perf.stop(PERF_MANA, t);

        t = Perf.start();
        Casting.tick(player);
        // Hints and bonuses run once every 20 ticks (about once a second) rather than every tick.
        if (player.tickCount % 20 == 0) {
            Hints.tick(player);
            Bonuses.tick(player);
        }
        StaffHolster.tick(player);
        BloodDebt.tick(player);
        // Cooldowns are pruned against world game time every 200 ticks. The attachment is synced
        // only when prune returns true.
        if (player.tickCount % 200 == 0
                && player.getData(QAttachments.COOLDOWNS).prune(player.level().getGameTime())) {
            player.syncData(QAttachments.COOLDOWNS);
        }
        Perf.stop(PERF_CASTING, t);
    }

    private static void setBase(final ServerPlayer player, final Holder<Attribute> attribute, final double value) {
        AttributeInstance inst = player.getAttribute(attribute);
        // getAttribute returns null when the player lacks the attribute. The equality check skips
        // rewriting an unchanged base value every tick.
        if (inst != null && inst.getBaseValue() != value) {
            inst.setBaseValue(value);
        }
    }

    @SubscribeEvent
    public static void onServerTick(final ServerTickEvent.Post event) {
        long t = Perf.start();
        // Player ticks run inside the server tick, so by Post every section of this tick has been
        // timed and endTick can close it.
        ServerTasks.tick(event.getServer().getTickCount());
        Perf.stop(PERF_TASKS, t);
        Perf.endTick();
    }

    @SubscribeEvent
    public static void onLogin(final PlayerEvent.PlayerLoggedInEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            Starters.grant(player);
            if (!Paths.awakened(player)) {
                // A player who has never seen WELCOME gets it. A returning unawakened player is
                // nudged with CHOOSE_PATH instead.
                boolean first = !player.getData(QAttachments.HINTS_SEEN).has(Hint.WELCOME);
                Hints.offer(player, first ? Hint.WELCOME : Hint.CHOOSE_PATH);
            }
            Hints.offer(player, Hint.CODEX_KEY);
        }
    }

    @SubscribeEvent
    public static void onLogout(final PlayerEvent.PlayerLoggedOutEvent event) {
        // Per-UUID state kept by these five holders is dropped so it does not pile up across
        // logins.
        QNetwork.GUARD.forget(event.getEntity().getUUID());
        Casting.forget(event.getEntity().getUUID());
        PocketOutlook.forget(event.getEntity().getUUID());
        Scribing.forget(event.getEntity().getUUID());
        PlayerCleanup.forget(event.getEntity().getUUID());
    }

    @SubscribeEvent
    public static void onStopped(final ServerStoppedEvent event) {
        // Static state outlives the server, so a relaunch in the same process starts clean.
        PocketOutlook.reset();
        MerchantVisits.clear();
        DataIssues.clear();
        Scribing.reset();
        ServerTasks.clear();
    }

    @SubscribeEvent
    public static void onServerStarted(final ServerStartedEvent event) {
        Validation.runAndAnnounce(event.getServer());
    }

    @SubscribeEvent
    public static void onDatapackSync(final OnDatapackSyncEvent event) {
        // A non-null player means the sync is for one joining player, which onLogin already
        // covers. Only the full sync after a reload, with player null, revalidates and re-grants
        // starters to everyone online.
        if (event.getPlayer() != null) {
            return;
        }
        Validation.runAndAnnounce(event.getPlayerList().getServer());
        for (ServerPlayer p : event.getPlayerList().getPlayers()) {
            Starters.grant(p);
        }
    }

    @SubscribeEvent
    public static void onRegisterCommands(final RegisterCommandsEvent event) {
        QCommands.register(event.getDispatcher());
    }
}

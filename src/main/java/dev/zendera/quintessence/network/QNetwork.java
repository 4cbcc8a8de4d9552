package dev.zendera.quintessence.network;

import dev.zendera.quintessence.core.QConfig;
import dev.zendera.quintessence.magic.Sockets;
import dev.zendera.quintessence.magic.forge.ManaGearEvents;
import dev.zendera.quintessence.magic.gate.FarGate;
import dev.zendera.quintessence.magic.pocket.Pockets;
import dev.zendera.quintessence.magic.progress.Ranking;
import dev.zendera.quintessence.magic.spells.Casting;
import dev.zendera.quintessence.magic.spells.Grimoire;
import dev.zendera.quintessence.magic.spells.Inscription;
import dev.zendera.quintessence.magic.spells.LibraryActions;
import dev.zendera.quintessence.magic.spells.SpellSharing;
import dev.zendera.quintessence.magic.wings.Wings;
import dev.zendera.quintessence.registry.QAttachments;

import java.util.Locale;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

/**
 * Client↔server payloads. Client-bound payloads are handed to {@link ClientSink}; server-bound handlers act only for a
 * {@link ServerPlayer} and, apart from cast release/cancel, only within the intent budget checked by {@link #allow}.
 */
public final class QNetwork {

    /**
     * Both sides must register the same version string. Change it whenever a payload or codec here
     * changes, so mismatched builds do not try to talk.
     */
    public static final String PROTOCOL = "60";

    /** Process-wide per-player intent budget. */
    public static final IntentGuard GUARD = new IntentGuard();

    private QNetwork() {}

    public static void register(RegisterPayloadHandlersEvent event) {
        // Every payload below shares this version. The handlers read the ClientSink fields when a
        // payload arrives, not now, so the sinks may be assigned after registration.
        PayloadRegistrar r = event.registrar(PROTOCOL);

        // server → client: effects
        r.playToClient(FxPayload.TYPE, FxPayload.CODEC, (p, ctx) -> ctx.enqueueWork(() -> ClientSink.fx.accept(p)));
        // server → client: discovery reveal
        r.playToClient(DiscoveryPayload.TYPE, DiscoveryPayload.CODEC, (p, ctx) -> ctx.enqueueWork(() -> ClientSink.discovery.accept(p)));
        // server → client: spell moments
        r.playToClient(SpellMomentPayload.TYPE, SpellMomentPayload.CODEC, (p, ctx) -> ctx.enqueueWork(() -> ClientSink.moment.accept(p)));

        // client → server: resync request for the player's attachments
        r.playToServer(ResyncPayload.TYPE, ResyncPayload.CODEC, (p, ctx) -> ctx.enqueueWork(() -> onResync(ctx)));

        // client → server: cast intents
        r.playToServer(CastPayload.TYPE, CastPayload.CODEC, (p, ctx) -> ctx.enqueueWork(() -> onCast(p, ctx)));

        // server → client: weather
        r.playToClient(WeatherPayload.TYPE, WeatherPayload.CODEC, (p, ctx) -> ctx.enqueueWork(() -> ClientSink.weather.accept(p)));
        // server → client: the gate list
        r.playToClient(GatesPayload.TYPE, GatesPayload.CODEC, (p, ctx) -> ctx.enqueueWork(() -> ClientSink.gates.accept(p)));
        // server → client: gate core info
        r.playToClient(GateCoreInfoPayload.TYPE, GateCoreInfoPayload.CODEC,
                (p, ctx) -> ctx.enqueueWork(() -> ClientSink.gateCore.accept(p)));
        // server → client: panorama data
        r.playToClient(PanoramaPayload.TYPE, PanoramaPayload.CODEC, (p, ctx) -> ctx.enqueueWork(() -> ClientSink.panorama.accept(p)));
        // server → client: gate transit
        r.playToClient(GateTransitPayload.TYPE, GateTransitPayload.CODEC, (p, ctx) -> ctx.enqueueWork(() -> ClientSink.transit.accept(p)));
        // server → client: rune circles
        r.playToClient(RuneCirclesPayload.TYPE, RuneCirclesPayload.CODEC, (p, ctx) -> ctx.enqueueWork(() -> ClientSink.runeCircles.accept(p)));
        // server → client: reaction calls
        r.playToClient(ReactionCallPayload.TYPE, ReactionCallPayload.CODEC, (p, ctx) -> ctx.enqueueWork(() -> ClientSink.reaction.accept(p)));
        // server → client: damage numbers
        r.playToClient(DamageNumberPayload.TYPE, DamageNumberPayload.CODEC, (p, ctx) -> ctx.enqueueWork(() -> ClientSink.damage.accept(p)));

        // client → server: library actions
        r.playToServer(LibraryActionPayload.TYPE, LibraryActionPayload.CODEC, (p, ctx) -> ctx.enqueueWork(() -> {
            // The && short-circuits, so the budget is spent only once the sender is a
            // ServerPlayer. A request that is over budget is dropped without any reply.
            if (ctx.player() instanceof ServerPlayer sp && allow(sp)) {
                LibraryActions.apply(sp, p);
            }
        }));
        // server → client: eclipse state
        r.playToClient(EclipseSyncPayload.TYPE, EclipseSyncPayload.CODEC, (p, ctx) -> ctx.enqueueWork(() -> ClientSink.eclipse.accept(p)));

        // server → client: ultimate state, marks and beams
        r.playToClient(UltimatePayloads.Sync.TYPE, UltimatePayloads.Sync.CODEC,
                (p, ctx) -> ctx.enqueueWork(() -> ClientSink.ultimateSync.accept(p)));
        r.playToClient(UltimatePayloads.Marks.TYPE, UltimatePayloads.Marks.CODEC,
                (p, ctx) -> ctx.enqueueWork(() -> ClientSink.ultimateMarks.accept(p)));
        r.playToClient(UltimatePayloads.Beams.TYPE, UltimatePayloads.Beams.CODEC,
                (p, ctx) -> ctx.enqueueWork(() -> ClientSink.ultimateBeams.accept(p)));
        // server → client: far sight
        r.playToClient(FarSightPayload.TYPE, FarSightPayload.CODEC,
                (p, ctx) -> ctx.enqueueWork(() -> ClientSink.farSight.accept(p)));
        // server → client: far gate screen; client → server: its actions
        r.playToClient(FarGateOpenPayload.TYPE, FarGateOpenPayload.CODEC,
                (p, ctx) -> ctx.enqueueWork(() -> ClientSink.farGate.accept(p)));
        r.playToServer(FarGateActionPayload.TYPE, FarGateActionPayload.CODEC, (p, ctx) -> ctx.enqueueWork(() -> {
            if (ctx.player() instanceof ServerPlayer sp && allow(sp)) {
                FarGate.action(sp, p);
            }
        }));
        // server → client: holes
        r.playToClient(HoleSyncPayload.TYPE, HoleSyncPayload.CODEC,
                (p, ctx) -> ctx.enqueueWork(() -> ClientSink.holes.accept(p)));

        // client → server: toggle a permanent spell
        r.playToServer(PermanentPayload.TYPE, PermanentPayload.CODEC, (p, ctx) -> ctx.enqueueWork(() -> {
            if (ctx.player() instanceof ServerPlayer sp && allow(sp)) {
                dev.zendera.quintessence.magic.permanent.PermanentSpells.set(sp, p.spell(), p.on());
            }
        }));
        // client → server: flight dash
        r.playToServer(FlightDashPayload.TYPE,
                FlightDashPayload.CODEC, (p, ctx) -> ctx.enqueueWork(() -> {
                    if (ctx.player() instanceof ServerPlayer sp && allow(sp)) {
                        dev.zendera.quintessence.magic.flight.FlightDash.dash(sp);
                    }
                }));
        // client → server: use a permanent spell
        r.playToServer(PermanentOpenPayload.TYPE, PermanentOpenPayload.CODEC, (p, ctx) -> ctx.enqueueWork(() -> {
            if (ctx.player() instanceof ServerPlayer sp && allow(sp)) {
                dev.zendera.quintessence.magic.permanent.PermanentSpells.use(sp, p.spell());
            }
        }));
        // client → server: the magnet's white/black list
        r.playToServer(MagnetListPayload.TYPE, MagnetListPayload.CODEC, (p, ctx) -> ctx.enqueueWork(() -> {
            if (ctx.player() instanceof ServerPlayer sp && allow(sp)) {
                dev.zendera.quintessence.magic.permanent.Magnet.setList(sp, p.white(), p.entries());
            }
        }));

        // server → client: dig burn
        r.playToClient(DigBurnPayload.TYPE, DigBurnPayload.CODEC, (p, ctx) -> ctx.enqueueWork(() -> ClientSink.dig.accept(p)));
        // server → client: hints
        r.playToClient(HintPayload.TYPE, HintPayload.CODEC, (p, ctx) -> ctx.enqueueWork(() -> ClientSink.hint.accept(p)));
        // server → client: ghosts
        r.playToClient(GhostsPayload.TYPE, GhostsPayload.CODEC, (p, ctx) -> ctx.enqueueWork(() -> ClientSink.ghosts.accept(p)));
        // server → client: pocket outlook
        r.playToClient(PocketOutlookPayload.TYPE, PocketOutlookPayload.CODEC, (p, ctx) -> ctx.enqueueWork(() -> ClientSink.outlook.accept(p)));
        // server → client: vigil
        r.playToClient(VigilPayload.TYPE, VigilPayload.CODEC, (p, ctx) -> ctx.enqueueWork(() -> ClientSink.vigil.accept(p)));
        // server → client: control
        r.playToClient(ControlPayload.TYPE, ControlPayload.CODEC, (p, ctx) -> ctx.enqueueWork(() -> ClientSink.control.accept(p)));
        // server → client: pocket lobby info
        r.playToClient(PocketInfoPayload.TYPE, PocketInfoPayload.CODEC, (p, ctx) -> ctx.enqueueWork(() -> ClientSink.pocket.accept(p)));
        // client → server: pocket lobby controls
        r.playToServer(PocketActionPayload.TYPE, PocketActionPayload.CODEC, (p, ctx) -> ctx.enqueueWork(() -> onPocket(p, ctx)));
        // server → client: rift list
        r.playToClient(RiftListPayload.TYPE, RiftListPayload.CODEC, (p, ctx) -> ctx.enqueueWork(() -> ClientSink.rifts.accept(p)));
        // server → client: nemesis list
        r.playToClient(NemesisListPayload.TYPE, NemesisListPayload.CODEC, (p, ctx) -> ctx.enqueueWork(() -> ClientSink.nemeses.accept(p)));
        // server → client: duel state
        r.playToClient(DuelInfoPayload.TYPE, DuelInfoPayload.CODEC, (p, ctx) -> ctx.enqueueWork(() -> ClientSink.duels.accept(p)));
        // client → server: duel actions; the invite target is resolved to an online player
        r.playToServer(DuelActionPayload.TYPE, DuelActionPayload.CODEC, (p, ctx) -> ctx.enqueueWork(() -> {
            if (ctx.player() instanceof ServerPlayer sp && allow(sp)) {
                switch (p.action()) {
                    // getPlayer gives null for an offline UUID, and Optional.map turns that into
                    // empty, so an invite to someone offline, or with no target, does nothing.
                    case DuelActionPayload.CHALLENGE -> p.target().map(u -> sp.server.getPlayerList().getPlayer(u))
                            .ifPresent(t -> dev.zendera.quintessence.magic.world.Duels.invite(sp, t));
                    case DuelActionPayload.ACCEPT -> dev.zendera.quintessence.magic.world.Duels.accept(sp);
                    case DuelActionPayload.DECLINE -> dev.zendera.quintessence.magic.world.Duels.decline(sp);
                    case DuelActionPayload.FORFEIT -> dev.zendera.quintessence.magic.world.Duels.forfeit(sp);
                    // Any other code, including negative ones, only resyncs the duel state.
                    default -> dev.zendera.quintessence.magic.world.Duels.sync(sp);
                }
            }
        }));

        // client → server: double jump
        r.playToServer(DoubleJumpPayload.TYPE, DoubleJumpPayload.CODEC, (p, ctx) -> ctx.enqueueWork(() -> {
            if (ctx.player() instanceof ServerPlayer sp && allow(sp)) {
                // wings take the press first; the double jump runs only when they did not boost
                if (!Wings.boost(sp)) {
                    ManaGearEvents.doubleJump(sp);
                }
            }
        }));
        // client → server: blink charm press
        r.playToServer(BlinkPayload.TYPE, BlinkPayload.CODEC, (p, ctx) -> ctx.enqueueWork(() -> {
            if (ctx.player() instanceof ServerPlayer sp && allow(sp)) {
                dev.zendera.quintessence.magic.travel.BlinkCharmItem.press(sp);
            }
        }));

        // client → server: carve a rune
        r.playToServer(CarvePayload.TYPE, CarvePayload.CODEC, (p, ctx) -> ctx.enqueueWork(() -> {
            if (ctx.player() instanceof ServerPlayer sp && allow(sp)) {
                Sockets.Carve result = Sockets.carve(sp, p.rune());
                // The message key is built from the lowercased enum name, so renaming a Carve
                // constant also changes its lang key. DONE stays silent.
                if (result != Sockets.Carve.DONE) {
                    sp.displayClientMessage(net.minecraft.network.chat.Component.translatable(
                            "quintessence.carve." + result.name().toLowerCase(java.util.Locale.ROOT)), true);
                }
            }
        }));

        // client → server: switch grimoire set
        r.playToServer(GrimoireSetPayload.TYPE, GrimoireSetPayload.CODEC, (p, ctx) -> ctx.enqueueWork(() -> {
            if (ctx.player() instanceof ServerPlayer sp && allow(sp)) {
                // Success is silent here and no grimoire sync is sent from this handler.
                dev.zendera.quintessence.magic.spells.Casting.Failure result = dev.zendera.quintessence.magic.spells.GrimoireSets.switchTo(sp, p.index());
                if (result != dev.zendera.quintessence.magic.spells.Casting.Failure.NONE) {
                    tell(sp, result);
                }
            }
        }));
        // client → server: move a grimoire entry; success only resyncs the grimoire
        r.playToServer(GrimoireMovePayload.TYPE, GrimoireMovePayload.CODEC, (p, ctx) -> ctx.enqueueWork(() -> {
            if (ctx.player() instanceof ServerPlayer sp && allow(sp)) {
                // A successful move resyncs the grimoire here; a failure is reported instead.
                dev.zendera.quintessence.magic.spells.Casting.Failure result = dev.zendera.quintessence.magic.spells.Grimoire.move(sp, p.from(), p.to());
                if (result == dev.zendera.quintessence.magic.spells.Casting.Failure.NONE) {
                    sp.syncData(QAttachments.GRIMOIRE);
                } else {
                    tell(sp, result);
                }
            }
        }));
        // client → server: select a grimoire slot
        r.playToServer(SelectPayload.TYPE, SelectPayload.CODEC, (p, ctx) -> ctx.enqueueWork(() -> onSelect(p, ctx)));

        // client → server: inscribe a spell
        r.playToServer(InscribePayload.TYPE, InscribePayload.CODEC, (p, ctx) -> ctx.enqueueWork(() -> onInscribe(p, ctx)));

        // client → server: share a spell
        r.playToServer(ShareSpellPayload.TYPE, ShareSpellPayload.CODEC, (p, ctx) -> ctx.enqueueWork(() -> {
            if (ctx.player() instanceof ServerPlayer sp && allow(sp)) {
                SpellSharing.Result res = SpellSharing.share(sp, p.slot(), true);
                // The same key rule applies here: a renamed Fail constant needs a matching
                // "quintessence.share.fail." entry.
                if (res.fail() != SpellSharing.Fail.NONE) {
                    sp.displayClientMessage(net.minecraft.network.chat.Component.translatable(
                            "quintessence.share.fail." + res.fail().name().toLowerCase(java.util.Locale.ROOT)), true);
                }
            }
        }));

        // client → server: save or (action 1) delete a rune kit
        r.playToServer(RuneKitPayload.TYPE, RuneKitPayload.CODEC, (p, ctx) -> ctx.enqueueWork(() -> {
            if (ctx.player() instanceof ServerPlayer sp && allow(sp)) {
                // Only action 1 deletes; every other value, including unknown ones, saves. The
                // result message is shown either way.
                dev.zendera.quintessence.magic.spells.RuneKits.Result res = p.action() == RuneKitPayload.DELETE
                        ? dev.zendera.quintessence.magic.spells.RuneKits.delete(sp, p.index())
                        : dev.zendera.quintessence.magic.spells.RuneKits.save(sp, p.name(),
                                dev.zendera.quintessence.magic.spells.RuneKits.fromStrings(p.runes()), p.focus());
                sp.displayClientMessage(dev.zendera.quintessence.magic.spells.RuneKits.message(res, p.action() == RuneKitPayload.DELETE), true);
            }
        }));

        // client → server: Artificer's Table actions, applied only to the table menu the player has open
        r.playToServer(TableRunePayload.TYPE, TableRunePayload.CODEC, (p, ctx) -> ctx.enqueueWork(() -> {
            if (ctx.player() instanceof ServerPlayer sp && allow(sp)) {
                net.minecraft.world.inventory.AbstractContainerMenu m = sp.containerMenu;
                // Applied only while the open container is the table menu; with any other menu
                // open the payload is ignored.
                if (m instanceof dev.zendera.quintessence.magic.staff.ArtificersTableMenu table) {
                    table.setRune(sp, p.socket(), p.rune());
                }
            }
        }));
        r.playToServer(TableRenamePayload.TYPE, TableRenamePayload.CODEC, (p, ctx) -> ctx.enqueueWork(() -> {
            if (ctx.player() instanceof ServerPlayer sp && allow(sp)) {
                net.minecraft.world.inventory.AbstractContainerMenu m = sp.containerMenu;
                if (m instanceof dev.zendera.quintessence.magic.staff.ArtificersTableMenu table) {
                    table.rename(sp, p.name());
                }
            }
        }));

        // server → client: merchant offers
        r.playToClient(MerchantOffersPayload.TYPE, MerchantOffersPayload.CODEC,
                (p, ctx) -> ctx.enqueueWork(() -> ClientSink.merchant.accept(p)));
        // server → client: path offer
        r.playToClient(PathOfferPayload.TYPE, PathOfferPayload.CODEC,
                (p, ctx) -> ctx.enqueueWork(() -> ClientSink.pathOffer.accept(p)));
        // client → server: path pick
        r.playToServer(PathPickPayload.TYPE, PathPickPayload.CODEC, (p, ctx) -> ctx.enqueueWork(() -> {
            if (ctx.player() instanceof ServerPlayer sp && allow(sp)) {
                dev.zendera.quintessence.magic.path.PathCommands.pick(sp, p.path());
            }
        }));
        // client → server: a purchase; ignored unless the id names a rift merchant in the player's level
        r.playToServer(MerchantBuyPayload.TYPE, MerchantBuyPayload.CODEC, (p, ctx) -> ctx.enqueueWork(() -> {
            if (ctx.player() instanceof ServerPlayer sp && allow(sp)) {
                // The lookup uses the player's current level only. An id from another level, or
                // one that is not a rift merchant, is ignored.
                Entity e = sp.level().getEntity(p.merchant());
                if (e instanceof dev.zendera.quintessence.magic.merchant.RiftMerchant merchant) {
                    merchant.buy(sp, p.index());
                }
            }
        }));
        // client → server: morph choice
        r.playToServer(MorphChoosePayload.TYPE, MorphChoosePayload.CODEC, (p, ctx) -> ctx.enqueueWork(() -> {
            if (ctx.player() instanceof ServerPlayer sp && allow(sp)) {
                dev.zendera.quintessence.magic.morph.Morphs.choose(sp, p.kind(), p.player());
            }
        }));
        // client → server: release a tamed mob
        r.playToServer(TameActionPayload.TYPE, TameActionPayload.CODEC, (p, ctx) -> ctx.enqueueWork(() -> {
            if (ctx.player() instanceof ServerPlayer sp && allow(sp)) {
                dev.zendera.quintessence.magic.taming.Taming.release(sp, p.mob());
            }
        }));
        // client → server: thrall commands
        r.playToServer(ThrallCommandPayload.TYPE, ThrallCommandPayload.CODEC, (p, ctx) -> ctx.enqueueWork(() -> onThrallCommand(p, ctx)));
        // client → server: settings switches
        r.playToServer(SettingPayload.TYPE, SettingPayload.CODEC, (p, ctx) -> ctx.enqueueWork(() -> onSetting(p, ctx)));
        // client → server: progress actions
        r.playToServer(ProgressActionPayload.TYPE, ProgressActionPayload.CODEC, (p, ctx) -> ctx.enqueueWork(() -> {
            if (ctx.player() instanceof ServerPlayer sp && allow(sp)) {
                // The payload applies itself once the sender has passed the player and budget
                // checks.
                p.apply(sp);
            }
        }));
        // both ways: a server-side request is answered to the asker alone; on the client the answer is shown
        r.playBidirectional(RankingPayload.TYPE, RankingPayload.CODEC, (p, ctx) -> ctx.enqueueWork(() -> {
            // On the server the context player is a ServerPlayer and only the category of the
            // request is used; on the client it is not, so the payload is treated as an answer.
            // The reply goes to the asker alone.
            if (ctx.player() instanceof ServerPlayer sp) {
                if (allow(sp)) {
                    PacketDistributor.sendToPlayer(sp, ranking(sp, p.category()));
                }
            } else {
                ClientSink.ranking.accept(p);
            }
        }));
    }

    /** Rate-limits a player's client→server intents against the server clock. */
    public static boolean allow(ServerPlayer player) {
        // One guard keyed by UUID covers every rate-limited server-bound intent, so a flood of one
        // kind uses up the budget for all the others. Both limits are read from config on every
        // call.
        return GUARD.tryAcquire(player.getUUID(), System.currentTimeMillis(),
                QConfig.get(QConfig.INTENTS_PER_SECOND), QConfig.get(QConfig.INTENT_BURST));
    }

    /** Shows a failure on the action bar; NONE and CANCELLED stay silent. */
    public static void tell(ServerPlayer player, Casting.Failure failure) {
        // Defaults to the action bar.
        tell(player, failure, true);
    }

    /** {@code overlay=false} sends the line to chat instead of the action bar. */
    public static void tell(ServerPlayer player, Casting.Failure failure, boolean overlay) {
        // Called before the NONE/CANCELLED check, so take runs on every tell whatever the result,
        // not only when a line is shown.
        var detail = dev.zendera.quintessence.magic.spells.FailureDetail.take(player.getUUID());
        if (failure == Casting.Failure.NONE || failure == Casting.Failure.CANCELLED) {
            return;
        }
        // a recorded detail line wins over the generic failure line; both go through FailureTips
        var line = detail.orElseGet(() ->
                Component.translatable("quintessence.fail." + failure.name().toLowerCase(Locale.ROOT)));
        player.displayClientMessage(dev.zendera.quintessence.magic.spells.FailureTips.withTip(player, failure, line), overlay);
    }

    /**
     * Resends the player's attachments on request; it costs one intent like the other server-bound
     * actions.
     */
    private static void onResync(IPayloadContext ctx) {
        if (!(ctx.player() instanceof ServerPlayer player) || !allow(player)) {
            return;
        }
        player.syncData(QAttachments.MANA);
        // Marked right after the full mana sync above, so the mark matches the value that was just
        // sent.
        QAttachments.mana(player).markSent();
        player.syncData(QAttachments.KNOWLEDGE);
        player.syncData(QAttachments.GRIMOIRE);
        player.syncData(QAttachments.COOLDOWNS);
        player.syncData(QAttachments.SETTINGS);
        player.syncData(QAttachments.PROGRESS);
    }

    /** Cast intents: 0 starts, 1 releases, 2 cancels; only starting is rate-limited. */
    private static void onCast(CastPayload p, IPayloadContext ctx) {
        if (!(ctx.player() instanceof ServerPlayer player)) {
            return;
        }
        switch (p.action()) {
            // Only starting spends the intent budget; release and cancel always go through, so a
            // player who has used up the budget can still end a cast already under way.
            case CastPayload.START -> { if (allow(player)) tell(player, Casting.start(player, p.slot(), p.self())); }
            case CastPayload.RELEASE -> Casting.release(player);
            case CastPayload.CANCEL -> Casting.cancel(player);
            default -> {} // unknown action: ignore
        }
    }

    /** The ranking board for one category: the top 50 plus the player's own place and value. */
    public static RankingPayload ranking(ServerPlayer p, int category) {
        Ranking.Category[] all = Ranking.Category.values();
        // Any int maps to a valid category and never throws. For example, with 5 categories -1
        // gives index 4 and 7 gives index 2.
        Ranking.Category c = all[Math.floorMod(category, all.length)];
        Ranking r = Ranking.get(p.server);
        // Refreshed before reading so the player's own row, place and value reflect their current
        // state.
        r.update(p);
        java.util.List<RankingPayload.Entry> rows = r.top(c, 50).stream()
                .map(e -> new RankingPayload.Entry(e.name(), e.get(c))).toList();
        // Scans every entry, not just the top 50, so a player below the cut still gets their
        // value. A player with no entry gets 0.
        long mine = r.top(c, Integer.MAX_VALUE).stream().filter(e -> e.id().equals(p.getUUID()))
                .mapToLong(e -> e.get(c)).findFirst().orElse(0);
        // The resolved ordinal is sent back, not the raw request, so the client sees the category
        // that was actually used.
        return new RankingPayload(c.ordinal(), rows, r.place(p.getUUID(), c), mine);
    }

    /** Selects a grimoire slot if it is in range and syncs the grimoire. */
    public static void select(ServerPlayer player, int slot) {
        // A negative or too-large slot is dropped without a sync, so the client keeps showing its
        // own selection.
        if (slot < 0 || slot >= Grimoire.slots(player)) {
            return;
        }
        player.getData(QAttachments.GRIMOIRE).select(slot);
        player.syncData(QAttachments.GRIMOIRE);
    }

    private static void onSelect(SelectPayload p, IPayloadContext ctx) {
        if (!(ctx.player() instanceof ServerPlayer player) || !allow(player)) {
            return;
        }
        select(player, p.slot());
    }

    /** Pocket lobby controls, by action code. */
    private static void onPocket(dev.zendera.quintessence.network.PocketActionPayload p, IPayloadContext ctx) {
        if (!(ctx.player() instanceof ServerPlayer player) || !allow(player)) {
            return;
        }
        switch (p.action()) {
            // Action 0 only sends the lobby info and changes nothing.
            case PocketActionPayload.REQUEST -> Pockets.sendInfo(player);
            case PocketActionPayload.ADD_ALLOW, PocketActionPayload.ADD_DENY -> {
                // Action 1 passes true and 2 passes false. The raw arg is passed into the message
                // as its parameter.
                var r = Pockets.add(player, p.action() == PocketActionPayload.ADD_ALLOW, p.arg());
                player.displayClientMessage(net.minecraft.network.chat.Component.translatable(
                        "quintessence.pocket.list." + r.name().toLowerCase(java.util.Locale.ROOT), p.arg()), true);
            }
            case PocketActionPayload.REMOVE_ALLOW, PocketActionPayload.REMOVE_DENY -> {
                try {
                    // Action 3 passes true and 4 passes false. An arg that does not parse as a
                    // UUID throws IllegalArgumentException, which is swallowed without a message.
                    Pockets.remove(player, p.action() == PocketActionPayload.REMOVE_ALLOW,
                            java.util.UUID.fromString(p.arg()));
                } catch (IllegalArgumentException ignored) {
                    // a malformed uuid is ignored
                }
            }
            case PocketActionPayload.EVERYONE -> Pockets.setEveryone(player, p.flag());
            case PocketActionPayload.TEAM -> Pockets.setTeam(player, p.flag());
            case PocketActionPayload.KICK_ALL -> Pockets.kickAll(player);
            case PocketActionPayload.WALL -> {
                try {
                    // Surrounding whitespace is allowed, so " 32 " gives 32. Negative numbers also
                    // parse; no range is checked here.
                    Pockets.setWall(player, Integer.parseInt(p.arg().trim()));
                } catch (NumberFormatException ignored) {
                    // a non-numeric size is ignored
                }
            }
            case PocketActionPayload.SEE_OUTSIDE -> Pockets.setSeeOutside(player, p.flag());
            default -> {} // unknown action: ignore
        }
    }

    /**
     * Thrall commands: 0 selects a kind, 1 sets or cycles the mode, 2 releases all, and any other
     * code is ignored.
     */
    private static void onThrallCommand(dev.zendera.quintessence.network.ThrallCommandPayload p, IPayloadContext ctx) {
        if (!(ctx.player() instanceof ServerPlayer player) || !allow(player)) {
            return;
        }
        switch (p.action()) {
            case ThrallCommandPayload.SELECT -> {
                var souls = dev.zendera.quintessence.magic.necro.Thralls.souls(player);
                var def = dev.zendera.quintessence.magic.necro.ThrallDef.of(player.server.registryAccess(), p.kind());
                // The selection is written back only when the kind names a thrall def; for an
                // unknown kind nothing changes.
                if (def.isPresent()) {
                    player.setData(dev.zendera.quintessence.registry.QAttachments.SOULS, souls.select(p.kind()));
                }
            }
            case ThrallCommandPayload.MODE -> {
                // a negative value cycles to the next mode instead of setting one
                if (p.value() < 0) {
                    int m = dev.zendera.quintessence.magic.necro.Thralls.cycleMode(player);
                    // A negative result from cycling shows no message.
                    if (m >= 0) {
                        player.displayClientMessage(net.minecraft.network.chat.Component.translatable(
                                "quintessence.souls.mode." + m), true);
                    }
                } else {
                    // Non-negative values go straight to setMode; the upper bound is not checked
                    // here.
                    dev.zendera.quintessence.magic.necro.Thralls.setMode(player, p.value());
                }
            }
            case ThrallCommandPayload.RELEASE ->
                    dev.zendera.quintessence.magic.necro.Thralls.releaseAll(player);
            default -> {} // unknown action: ignore
        }
    }

    /**
     * Settings are addressed by ordinal in PlayerSettings.Setting, so reordering that enum changes
     * what the client's indices mean.
     */
    private static void onSetting(dev.zendera.quintessence.network.SettingPayload p, IPayloadContext ctx) {
        if (!(ctx.player() instanceof ServerPlayer player) || !allow(player)) {
            return;
        }
        var all = dev.zendera.quintessence.magic.PlayerSettings.Setting.values();
        // Checked before indexing, so a bad index cannot throw out of the handler.
        if (p.setting() < 0 || p.setting() >= all.length) {
            return; // out-of-range index: ignore
        }
        // POCKET_DOOR is neither stored in SETTINGS nor synced from here.
        if (all[p.setting()] == dev.zendera.quintessence.magic.PlayerSettings.Setting.POCKET_DOOR) {
            // handled entirely by the pocket; nothing is written to the settings here
            Pockets.setSwitch(player, p.value());
        } else {
            // FLOATING_STAFF is written to both STAFF_FLOAT and SETTINGS, so the two must be kept
            // in step.
            if (all[p.setting()] == dev.zendera.quintessence.magic.PlayerSettings.Setting.FLOATING_STAFF) {
                // also kept in its own attachment
                player.setData(dev.zendera.quintessence.registry.QAttachments.STAFF_FLOAT, p.value());
            }
            var s = player.getData(dev.zendera.quintessence.registry.QAttachments.SETTINGS);
            s.set(all[p.setting()], p.value());
            player.syncData(dev.zendera.quintessence.registry.QAttachments.SETTINGS);
            // PROGRESS is resynced after every settings change as well, not only SETTINGS.
            player.syncData(dev.zendera.quintessence.registry.QAttachments.PROGRESS);
        }
    }

    private static void onInscribe(InscribePayload p, IPayloadContext ctx) {
        if (!(ctx.player() instanceof ServerPlayer player) || !allow(player)) {
            return;
        }
        // Inscription failures go to chat rather than the action bar.
        tell(player, Inscription.inscribe(player, p.slot(), p.matrix()), false); // failures go to chat
    }

}

package dev.zendera.quintessence.compat.irons;

import dev.zendera.quintessence.core.Perf;
import dev.zendera.quintessence.core.PlayerCleanup;
import dev.zendera.quintessence.core.QConfig;
import dev.zendera.quintessence.core.Quintessence;
import dev.zendera.quintessence.magic.ManaPool;
import dev.zendera.quintessence.magic.PlayerSettings;
import dev.zendera.quintessence.registry.QAttachments;

import io.redspace.ironsspellbooks.api.events.ChangeManaEvent;
import io.redspace.ironsspellbooks.api.magic.MagicData;
import io.redspace.ironsspellbooks.api.registry.AttributeRegistry;
import io.redspace.ironsspellbooks.network.SyncManaPacket;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Pools Iron's Spells mana with Quintessence mana.
 * The player's own mana stays the source of truth; their Irons max is offset by the
 * delta between it and Quintessence's max, so whichever is spent drains the same pool.
 */
public final class IronsMana {

    private static final ResourceLocation MAX_ID = Quintessence.id("irons_unified_max");
    /** Share of Quintessence's max mana an Iron's gain must reach to count. */
    private static final float GIFT_SHARE = 0.03f;

    /** Smallest Iron's gain that counts, regardless of the pool's size. */
    private static final float GIFT_MIN = 3f;

    /** Keeps merge()'s own setMana() from feeding back through ChangeManaEvent. */
    private static boolean syncing;
    /**
     * Set once merge() throws. Both handlers then do nothing until restart.
     */
    private static boolean failed;

    /**
     * Holds the last whole mana value sent to each player's client, so unchanged values send no
     * packet.
     */
    private static final Map<UUID, Integer> SENT =
            PlayerCleanup.track(new HashMap<>());

    private IronsMana() {}

    public static boolean merged(ServerPlayer p) {
        var mode = QConfig.IRONS_MANA.get();
        if (mode == QConfig.IronsMana.SEPARATE) return false;
        boolean wants = mode == QConfig.IronsMana.ALWAYS
                || p.getData(QAttachments.SETTINGS).get(PlayerSettings.Setting.IRONS_UNIFIED);
        // Merging also needs a positive Quintessence max; otherwise Iron's keeps its own mana.
        return wants && QAttachments.mana(p).max() > 0;
    }

    /**
     * Every Iron's mana change funnels through here. Spends drain the shared pool; gains pass
     * into it only when they reach GIFT_MIN or GIFT_SHARE of Quintessence's max, smaller gains
     * are dropped. Iron's mana is then set to the pool's value.
     */
    @SubscribeEvent
    public static void onChange(ChangeManaEvent e) {
        if (failed || syncing || !(e.getEntity() instanceof ServerPlayer p) || !merged(p)) return;
        ManaPool pool = QAttachments.mana(p);
        float delta = e.getNewMana() - e.getOldMana();
        // The small tolerance stops float noise from counting as a spend. Any real drop drains the
        // pool.
        if (delta < -0.001f) {
            pool.set(pool.mana() + delta);
        } else if (delta >= Math.max(GIFT_MIN, pool.max() * GIFT_SHARE)) {
            pool.set(pool.mana() + delta);
        }
        // Iron's always ends on the pool's value, even when a gain was dropped.
        e.setNewMana(pool.mana());
    }

    private static final int PERF_ONTICK = Perf.section("IronsMana.onTick");

    @SubscribeEvent
    public static void onTick(PlayerTickEvent.Post e) {
        long perfStart = Perf.start();
        try {
        if (failed || !(e.getEntity() instanceof ServerPlayer p) || p.isSpectator()) return;
        try {
            merge(p);
        } catch (RuntimeException | LinkageError t) {
            failed = true;
            Quintessence.LOG.error("The mana merge with Iron's Spells failed and is off until the game restarts", t);
        }
        } finally {
            Perf.stop(PERF_ONTICK, perfStart);
        }
    }

    private static void merge(ServerPlayer p) {
        var mode = QConfig.IRONS_MANA.get();
        PlayerSettings settings = p.getData(QAttachments.SETTINGS);
        if (mode != QConfig.IronsMana.PLAYER_CHOICE) {
            // A forced mode overwrites the player's setting to match, and the client is synced
            // only when the value actually changes.
            if (settings.get(PlayerSettings.Setting.IRONS_UNIFIED) != (mode == QConfig.IronsMana.ALWAYS)) {
                settings.set(PlayerSettings.Setting.IRONS_UNIFIED, mode == QConfig.IronsMana.ALWAYS);
                p.syncData(QAttachments.SETTINGS);
            }
        }
        AttributeInstance max = p.getAttribute(AttributeRegistry.MAX_MANA);
        if (max == null) return;
        AttributeModifier mine = max.getModifier(MAX_ID);
        if (!merged(p)) {
            // Leaving merged mode restores Iron's own max and forgets the last sent value, so
            // merging again resends at once.
            if (mine != null) max.removeModifier(MAX_ID);
            SENT.remove(p.getUUID());
            return;
        }

        ManaPool pool = QAttachments.mana(p);
        // others is Iron's max without this modifier. The new amount brings the total to the pool
        // max: with others 100 and pool max 250, the modifier is +150.
        double others = max.getValue() - (mine == null ? 0 : mine.amount());
        double want = pool.max() - others;
        // The 0.5 tolerance stops the modifier from being rebuilt every tick over rounding.
        if (mine == null || Math.abs(mine.amount() - want) > 0.5) {
            max.removeModifier(MAX_ID);
            max.addTransientModifier(new AttributeModifier(MAX_ID, want, AttributeModifier.Operation.ADD_VALUE));
        }

        MagicData data = MagicData.getPlayerMagicData(p);
        float mana = pool.mana();
        if (Math.abs(data.getMana() - mana) > 0.01f) {
            // The flag makes onChange() ignore the event this setMana() fires, so the value is not
            // applied to the pool a second time.
            syncing = true;
            try { data.setMana(mana); } finally { syncing = false; }
        }
        // sync the client only when the whole-point value changes
        int whole = (int) mana;
        Integer last = SENT.get(p.getUUID());
        if (last == null || last != whole) {
            SENT.put(p.getUUID(), whole);
            PacketDistributor.sendToPlayer(p, new SyncManaPacket(data));
        }
    }
}

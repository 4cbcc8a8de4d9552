/*
 * Covers a player's life on the server. Logging in grants the starter knowledge and a bolt per
 * basic element. The per-player tick regenerates mana, and logging out drops a running cast.
 * Attachment data is saved, loaded, migrated from an older layout and falls back on a bad save. A
 * datapack sync and a server stop are also covered. Events are posted straight to the NeoForge
 * event bus, or handlers are called directly, so each step runs without a real connection. Players
 * made with blank are built without logging in, so they start with default attachments and no
 * starters. Recorded DataIssues and changed config are cleared or restored in finally.
 */
package dev.zendera.quintessence.core;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.authlib.GameProfile;

import dev.zendera.quintessence.Host;
import dev.zendera.quintessence.magic.Knowledge;
import dev.zendera.quintessence.magic.Starters;
import dev.zendera.quintessence.magic.pentagram.SpellMatrix;
import dev.zendera.quintessence.magic.spells.Casting;
import dev.zendera.quintessence.magic.spells.Grimoire;
import dev.zendera.quintessence.registry.QAttachments;

import java.util.HashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.OnDatapackSyncEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import org.junit.jupiter.api.Test;

/** Login, the per-player tick, logout and the saved player data. */
class ServerEventsTest {
    private static ResourceLocation q(String path) {
        return ResourceLocation.fromNamespaceAndPath("quintessence", path);
    }

    @Test
    void loginGrantsTheStartersAndABoltPerBasicElement() {
        ServerPlayer p = Host.player("LifeLogin");
        Knowledge k = p.getData(QAttachments.KNOWLEDGE);
        // All five basic elements are known after login, while lightning, which is made from two
        // of them, is not.
        for (String e : List.of("fire", "water", "earth", "air", "aether")) assertTrue(k.knowsElement(q(e)), e);
        assertFalse(k.knowsElement(q("lightning")));
        assertTrue(k.knowsSpell(q("bolt")));
        assertTrue(k.knowsRune(q("hurl")) && k.knowsRune(q("seek")));
        Set<ResourceLocation> first = new HashSet<>();
        Grimoire g = p.getData(QAttachments.GRIMOIRE);
        // One per castable slot, in the order fire, water, earth, air, aether.
        int n = Math.min(5, Grimoire.slots(p));
        for (int i = 0; i < n; i++) {
            // The first vertex of each bolt names the element; the set below ignores the order in
            // which they appear.
            SpellMatrix m = g.get(i).orElseThrow();
            assertEquals(q("bolt"), m.spell());
            first.add(m.vertices().get(0).orElseThrow());
        }
        assertEquals(Set.copyOf(List.of(q("fire"), q("water"), q("earth"), q("air"), q("aether")).subList(0, n)), first);
        assertTrue(g.get(n).isEmpty());
    }

    @Test
    void aFreshGrantWritesTheBoltsPastAnOccupiedFirstSlot() {
        // A player who has not logged in, so the grant below runs on an empty grimoire except for
        // the slot filled by hand.
        ServerPlayer p = blank("LifeStartersTaken");
        Grimoire g = p.getData(QAttachments.GRIMOIRE);
        Optional<SpellMatrix> own = Optional.of(new SpellMatrix(q("bolt"),
                List.of(Optional.of(q("earth")), Optional.empty(), Optional.empty(), Optional.empty(), Optional.empty()), 0));
        g.set(0, own);
        Starters.grant(p);
        assertEquals(own, g.get(0));
        // Fire, the first starter, moves past the occupied slot 0 into slot 1, and the player's
        // own bolt is left untouched.
        assertEquals(q("fire"), g.get(1).orElseThrow().vertices().get(0).orElseThrow());
    }

    @Test
    void playerTickRegeneratesManaUpToTheCapAndASleeperHasNoPool() {
        ServerPlayer p = CoreSupport.awake("LifeTick");
        // Mana starts at 0, so any amount after 40 ticks comes from regeneration, and it must not
        // pass the maximum.
        Host.run(p, "quintessence mana @s set 0");
        Host.tick(40);
        float mana = QAttachments.mana(p).mana();
        assertTrue(mana > 0 && mana <= QAttachments.mana(p).max(), "regen " + mana);
        QConfig.START_MANA.set(false);
        try {
            ServerPlayer sleeper = Host.player("LifeSleeper");
            Host.tick(2);
            // With START_MANA off the pool is empty, with both its maximum and its mana at 0.
            assertEquals(0, QAttachments.mana(sleeper).max());
            assertEquals(0, QAttachments.mana(sleeper).mana());
        } finally {
            QConfig.START_MANA.set(true);
        }
    }

    @Test
    void logoutDropsTheRunningCast() {
        ServerPlayer p = CoreSupport.awake("LifeLogout");
        CoreSupport.deepPool(p, 200);
        Host.run(p, "quintessence unlock @s spell fly");
        Host.run(p, "quintessence inscribe 1 quintessence:fly");
        // NONE means the cast started without failing.
        assertEquals(Casting.Failure.NONE, Casting.start(p, 1));
        assertTrue(Casting.isCasting(p));
        // The logout event is posted directly, as on a dropped connection, and the cast state is
        // cleared by the event alone.
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedOutEvent(p));
        assertFalse(Casting.isCasting(p));
    }

    @Test
    void savedDataRoundTripsMigratesAndFallsBackOnABadSave() {
        ServerPlayer p = CoreSupport.awake("LifeSave");
        // A bolt in slot 3 with earth and air on vertices 0 and 1, linked by "0-1".
        Host.run(p, "quintessence inscribe 3 quintessence:bolt earth,air;0-1");
        Host.run(p, "quintessence mana @s set 4");
        var access = Host.server().registryAccess();
        CompoundTag saved = p.serializeAttachments(access);
        ServerPlayer back = blank("LifeSaveBack");
        // The saved tag is loaded into a second player that never logged in, so any match must
        // come from the save.
        back.deserializeAttachments(access, saved);
        assertEquals(p.getData(QAttachments.GRIMOIRE).get(3), back.getData(QAttachments.GRIMOIRE).get(3));
        assertEquals(4, back.getData(QAttachments.MANA).mana(), 1e-4);

        // Version 1 held the bare slot list.
        String key = "quintessence:grimoire";
        // Each saved attachment tag holds a version under "v" and data under "d". In version 2,
        // "d" is a compound whose "slots" entry is the slot list, and a version 1 tag is built by
        // putting that list straight under "d".
        CompoundTag v2 = saved.getCompound(key);
        CompoundTag v1 = new CompoundTag();
        v1.putInt("v", 1);
        v1.put("d", v2.getCompound("d").get("slots"));
        CompoundTag old = new CompoundTag();
        old.put(key, v1);
        ServerPlayer migrated = blank("LifeSaveOld");
        migrated.deserializeAttachments(access, old);
        assertEquals(p.getData(QAttachments.GRIMOIRE).get(3), migrated.getData(QAttachments.GRIMOIRE).get(3));

        // A save that does not parse gives the default and is reported by the saved_data check.
        int before = DataIssues.total();
        CompoundTag bad = new CompoundTag();
        CompoundTag broken = new CompoundTag();
        broken.putInt("v", 2);
        // Version 2 is claimed, but the data is a string where a grimoire is expected, so parsing
        // fails.
        broken.put("d", StringTag.valueOf("not a grimoire"));
        bad.put(key, broken);
        ServerPlayer fallback = blank("LifeSaveBad");
        try {
            fallback.deserializeAttachments(access, bad);
            // The failed load leaves the default, empty grimoire.
            assertEquals(Optional.empty(), fallback.getData(QAttachments.GRIMOIRE).get(0));
            assertEquals(before + 1, DataIssues.total());
            assertTrue(Validation.run(Host.server()).entries().stream()
                    .anyMatch(e -> e.source().contains("saved_data") || e.message().contains("grimoire")));
        } finally {
            // Recorded issues are cleared so later validation runs do not report this bad save.
            DataIssues.clear();
        }
    }

    @Test
    void fullDatapackSyncRevalidatesTellsOpsAndRegrantsStarters() {
        ServerPlayer p = Host.player("LifeReload");
        // Bolt is forgotten so the sync can be seen granting it again.
        p.getData(QAttachments.KNOWLEDGE).forgetSpell(q("bolt"));
        boolean notify = QConfig.get(QConfig.VALIDATION_NOTIFY_OPS);
        QConfig.VALIDATION_NOTIFY_OPS.set(true);
        // A planted issue gives validation something to announce to operators.
        DataIssues.record("planted", "a planted issue");
        int from = p.receivedMessages().size();
        try {
            // A null player makes this a sync for the whole player list, which is the full reload
            // path.
            NeoForge.EVENT_BUS.post(new OnDatapackSyncEvent(Host.server().getPlayerList(), null));
        } finally {
            DataIssues.clear();
            QConfig.VALIDATION_NOTIFY_OPS.set(notify);
        }
        // Only messages received after index "from" are searched, so older announcements do not
        // count.
        assertTrue(CoreSupport.keys(p, from).contains("quintessence.validate.announce"));
        assertTrue(p.getData(QAttachments.KNOWLEDGE).knowsSpell(q("bolt")));
    }

    @Test
    void stoppingTheServerDropsTheRecordedDataIssuesAndQueuedTasks() {
        DataIssues.record("last_world", "an issue from the last world");
        java.util.concurrent.atomic.AtomicInteger runs = new java.util.concurrent.atomic.AtomicInteger();
        // A task scheduled to run after one tick, before the server stops.
        ServerTasks.later(Host.server().overworld(), 1, runs::incrementAndGet);
        ServerEvents.onStopped(new ServerStoppedEvent(Host.server()));
        assertEquals(0, DataIssues.total());
        // Two ticks pass the task's due time, yet it never runs because the stop handler dropped
        // the queue.
        Host.tick(2);
        assertEquals(0, runs.get());
    }

    private static ServerPlayer blank(String name) {
        // The UUID comes from the name's bytes, so the same name always gives the same UUID. The
        // player is built without logging in or getting starters.
        return new ServerPlayer(Host.server(), Host.server().overworld(),
                new GameProfile(UUID.nameUUIDFromBytes(name.getBytes()), name));
    }
}

/*
 * Opens codex pages for one shared player and drives them with clicks and config changes, then
 * reads the results back from server data or drawn text. Grimoire and build clicks must write
 * slots and affinity. The shop, stats, nemeses and library tabs must show the player's own
 * numbers. The theme must follow the config, with contrast overriding it. Widgets are found by the
 * exact translation key of their message, and the screen is closed after each test.
 */
package dev.zendera.quintessence.client.gui.codex;

import static dev.zendera.quintessence.client.ClientSupport.click;
import static dev.zendera.quintessence.client.ClientSupport.frame;
import static dev.zendera.quintessence.client.ClientSupport.tr;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.zendera.quintessence.Host;
import dev.zendera.quintessence.client.gui.CodexTheme;
import dev.zendera.quintessence.client.gui.CodexThemes;
import dev.zendera.quintessence.client.gui.Draw;
import dev.zendera.quintessence.core.QClientConfig;
import dev.zendera.quintessence.magic.progress.Progression;
import dev.zendera.quintessence.registry.QAttachments;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.network.chat.contents.TranslatableContents;
import net.minecraft.server.level.ServerPlayer;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Codex pages that act on the player's own data: grimoire, builds, the data tabs and the theme. */
class CodexPagesTest {
    /**
     * Created once; every page here acts on this player's data.
     */
    private static ServerPlayer server;
    private static final Minecraft MC = Minecraft.getInstance();

    @BeforeAll
    static void join() {
        server = Host.player("Pages");
        // Two ticks let the new player's attachments sync to the client before any page reads
        // them.
        Host.tick(2);
    }

    @AfterEach
    void close() {
        MC.setScreen(null);
    }

    /**
     * Matches only widgets whose message is a translatable component with exactly this key;
     * literal messages are skipped, and a key not on screen fails the test.
     */
    private static AbstractWidget widget(String key) {
        return MC.screen.children().stream().filter(w -> w instanceof AbstractWidget a
                        && a.getMessage().getContents() instanceof TranslatableContents t && t.getKey().equals(key))
                .map(w -> (AbstractWidget) w).findFirst().orElseThrow(() -> new AssertionError(key + " not on screen"));
    }

    @Test
    void grimoireInscribesTheEditedDrawingIntoTheSlot() {
        // Choosing slot 1 for editing before opening makes the grimoire tab load that slot.
        GrimoireTab.edit(1);
        CodexScreen.open(null, "grimoire");
        var before = server.getData(QAttachments.GRIMOIRE.get()).get(1).orElseThrow();
        // Slot 1 must already hold a drawing, so that clearing it is a visible change.
        assertTrue(before.vertices().stream().anyMatch(java.util.Optional::isPresent), before::toString);
        click(widget("quintessence.codex.clear"));
        // Inscribing after clear keeps the slot's spell but stores a drawing in which every vertex
        // is empty.
        click(widget("quintessence.codex.inscribe"));
        var after = server.getData(QAttachments.GRIMOIRE.get()).get(1).orElseThrow();
        assertEquals(before.spell(), after.spell());
        assertTrue(after.vertices().stream().noneMatch(java.util.Optional::isPresent), after::toString);
        // Reset reloads the stored slot and inscribing it again keeps it.
        click(widget("quintessence.codex.reset"));
        click(widget("quintessence.codex.inscribe"));
        assertEquals(after, server.getData(QAttachments.GRIMOIRE.get()).get(1).orElseThrow());
    }

    @Test
    void applyingABuildWritesItsSpellsAndAffinity() {
        // Slot 0 is set to burst first, so writing bolt there is a visible change.
        Host.run(server, "quintessence inscribe 0 quintessence:burst");
        Host.tick(1);
        CodexScreen.open(null, "builds");
        click(widget("quintessence.codex.apply_build"));
        // Applying the first build writes bolt into slot 0 and sets fire as the only chosen
        // affinity.
        assertEquals("quintessence:bolt", server.getData(QAttachments.GRIMOIRE.get()).get(0).orElseThrow().spell().toString());
        assertEquals(List.of(dev.zendera.quintessence.core.Quintessence.id("fire")),
                Progression.of(server).affinity().chosen());
    }

    @Test
    void dataTabsShowThePlayersOwnNumbers() {
        Host.run(server, "quintessence ap @s give 500");
        Host.run(server, "quintessence mana @s set 40");
        // The player is moved far out with a zombie placed three blocks east, so a mob is nearby
        // when the nemesis is created.
        server.moveTo(67_100.5, 70, 67_100.5, 0, 0);
        var zombie = net.minecraft.world.entity.EntityType.ZOMBIE.create(server.serverLevel());
        zombie.moveTo(67_103.5, 70, 67_100.5, 0, 0);
        server.serverLevel().addFreshEntity(zombie);
        Host.run(server, "quintessence nemesis create @s");
        // Progress reaches the client at the next flush.
        Host.tick(20);
        CodexScreen.open(null, "shop");
        assertTrue(frame().contains(tr("quintessence.codex.ap", Progression.of(server).ap())), frame()::toString);
        CodexScreen.open(null, "stats");
        var mana = MC.player.getData(QAttachments.MANA.get());
        // Setting mana to 40 leaves the client pool below 50. The stats line must then show the
        // floored current value over the max in CodexData's format, such as "40 / 100".
        assertTrue(mana.mana() < 50);
        assertTrue(frame().contains(CodexData.num(Math.floor(mana.mana())) + " / " + CodexData.num(mana.max())), frame()::toString);
        CodexScreen.open(null, "nemeses");
        // The first frame opens the nemeses tab; a tick later NemesesTab.data is read and must
        // hold a nemesis targeting this player.
        frame();
        Host.tick(1);
        var mine = NemesesTab.data.nemeses();
        assertTrue(mine.stream().anyMatch(v -> v.target().equals(server.getStringUUID())), mine::toString);
        assertTrue(frame().contains(tr("quintessence.nemesis.title", mine.size())), frame()::toString);

        CodexScreen.open(null, "library");
        click(widget("quintessence.library.save"));
        // Saving from the library adds exactly one entry for this player, whose library starts
        // empty.
        assertEquals(1, server.getData(QAttachments.LIBRARY.get()).entries().size());
        String saved = server.getData(QAttachments.LIBRARY.get()).entries().get(0).name();
        // Only the first six characters of the saved name, or the whole name if shorter, are
        // matched against the drawn text.
        assertTrue(frame().stream().anyMatch(t -> t.startsWith(saved.substring(0, Math.min(6, saved.length())))), frame()::toString);

        // Reads {have, total} before and after unlocking all spells: the known count must change
        // and then equal the total.
        String[] known = spellCount();
        Host.run(server, "quintessence unlock @s spell all");
        Host.tick(1);
        String[] all = spellCount();
        assertNotEquals(known[0], all[0]);
        assertEquals(all[1], all[0]);
    }

    /** The Spells tab's count of known spells: {have, total}. */
    private static String[] spellCount() {
        CodexScreen.open(null, "spells");
        // Takes the first drawn string made of digits, a slash and digits, possibly led by spaces.
        // For example " 12/40" becomes {"12", "40"}.
        return frame().stream().filter(t -> t.matches(" *\\d+/\\d+")).findFirst().orElseThrow().trim().split("/");
    }

    @Test
    void codexThemeFollowsTheSettingAndContrastForcesNeutral() {
        String theme = QClientConfig.get(QClientConfig.CODEX_THEME);
        try {
            QClientConfig.CODEX_THEME.set("stone");
            CodexScreen.open(null, "spells");
            // Drawing a frame applies the theme, so Draw.FRAME_HI holds the theme's colour
            // afterwards.
            frame();
            // Masking with 0xFFFFFF compares the colour channels only and ignores the alpha byte.
            assertEquals(CodexThemes.get("stone").orElseThrow().frameHi() & 0xFFFFFF, Draw.FRAME_HI & 0xFFFFFF);
            QClientConfig.CODEX_CONTRAST.set(true);
            CodexScreen.open(null, "spells");
            frame();
            // With contrast on, the neutral theme's frame colour replaces that of the chosen stone
            // theme.
            assertEquals(CodexTheme.NEUTRAL.frameHi() & 0xFFFFFF, Draw.FRAME_HI & 0xFFFFFF);
        } finally {
            QClientConfig.CODEX_CONTRAST.set(false);
            QClientConfig.CODEX_THEME.set(theme);
            MC.setScreen(null);
            // Draw keeps the applied theme in static fields, so it is reset here to keep later
            // tests from inheriting stone or neutral colours.
            Draw.resetTheme();
        }
    }
}

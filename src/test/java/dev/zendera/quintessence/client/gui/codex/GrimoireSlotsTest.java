/*
 * Tests click the grimoire tab as a player would, then check the server's grimoire attachments,
 * the clipboard and the overlay message. join makes a player whose slot 0 holds bolt and slot 1
 * holds mend, and ticks so the client has that data. Widgets are found by translation key in
 * press, and glyphs are found by drawn text in drawn. click sends a press and a release, then
 * ticks once so the server applies the effect before the assertions. GrimoireTab.edit picks the
 * slot to edit and is called before CodexScreen.open.
 */
package dev.zendera.quintessence.client.gui.codex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.zendera.quintessence.Host;
import dev.zendera.quintessence.core.CoreSupport;
import dev.zendera.quintessence.magic.MagicSupport;
import dev.zendera.quintessence.magic.ClassCleanup;
import dev.zendera.quintessence.magic.spells.SpellShare;
import dev.zendera.quintessence.registry.QAttachments;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.network.chat.contents.TranslatableContents;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.client.ClientHooks;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.RegisterExtension;

/** The grimoire's slot list (star, arrows, set tabs), its spell codes (copy, import, share) and rune kits. */
class GrimoireSlotsTest {
    private static final Minecraft MC = Minecraft.getInstance();
    @RegisterExtension
    static final ClassCleanup VISIT = new ClassCleanup("ZE_");

    @AfterEach
    void close() {
        MC.setScreen(null);
    }

    /** A player, now the client's, with bolt in slot 0 and mend in slot 1. */
    private static ServerPlayer join(String name) {
        ServerPlayer p = Host.player(name);
        MagicSupport.caster(p, "quintessence:bolt");
        Host.run(p, "quintessence unlock @s spell quintessence:mend");
        Host.run(p, "quintessence inscribe 1 quintessence:mend");
        Host.tick(1);
        return p;
    }

    private static ResourceLocation spell(ServerPlayer p, int slot) {
        // Throws if the slot is empty, so a failed inscribe shows up as an error here.
        return p.getData(QAttachments.GRIMOIRE.get()).get(slot).orElseThrow().spell();
    }

    private static List<GuiGraphics.Text> drawn(String text, int mx, int my) {
        // The mouse position is passed to the frame so glyphs that appear only on hover, like the
        // row arrows, are drawn.
        return ClientHooks.renderFrame(mx, my, 0).drawnText().stream().filter(t -> t.text().equals(text)).toList();
    }

    private static void click(double x, double y) {
        ClientHooks.mouseClicked(x, y, 0);
        ClientHooks.mouseReleased(x, y, 0);
        Host.tick(1);
    }

    private static void press(String key) {
        AbstractWidget w = MC.screen.children().stream().filter(c -> c instanceof AbstractWidget a
                        && a.getMessage().getContents() instanceof TranslatableContents t && t.getKey().equals(key))
                .map(c -> (AbstractWidget) c).findFirst().orElseThrow(() -> new AssertionError(key));
        // Clicks the widget's centre; dividing by 2.0 keeps half pixels on odd sizes.
        click(w.getX() + w.getWidth() / 2.0, w.getY() + w.getHeight() / 2.0);
    }

    @Test
    void starSelectsArrowMovesAndSetTabSwitchesTheSet() {
        ServerPlayer p = join("ZE_slots");
        GrimoireTab.edit(0);
        CodexScreen.open(null, "grimoire");
        // One star is drawn per slot row; index 1 is the second row, slot 1.
        List<GuiGraphics.Text> stars = drawn("\u2605", 0, 0);
        click(stars.get(1).x() + 3, stars.get(1).y() + 3);
        assertEquals(1, p.getData(QAttachments.GRIMOIRE.get()).selected());

        // Hovering the first row shows its down arrow.
        GuiGraphics.Text down = drawn("\u25BC", stars.get(0).x(), stars.get(0).y()).stream()
                .filter(t -> Math.abs(t.y() - stars.get(0).y()) < 12).findFirst().orElseThrow();
        // The down arrow on row 0 moves slot 0 down, so bolt and mend swap places.
        click(down.x() + 3, down.y() + 4);
        assertEquals("quintessence:mend", spell(p, 0).toString());
        assertEquals("quintessence:bolt", spell(p, 1).toString());

        // The first drawn "2" is taken as the second set tab; set indices start at 0, so it makes
        // set 1 active.
        GuiGraphics.Text second = drawn("2", 0, 0).get(0);
        click(second.x() + 2, second.y() + 2);
        assertEquals(1, p.getData(QAttachments.GRIMOIRE_SETS.get()).active());
    }

    @Test
    void copiedCodeImportsIntoAnotherSlotAndShareReachesOthers() {
        // The other player joins first, so the later join makes the codes player the client's own.
        ServerPlayer other = Host.player("ZE_codeseen");
        ServerPlayer p = join("ZE_codes");
        var bolt = p.getData(QAttachments.GRIMOIRE.get()).get(0).orElseThrow();
        GrimoireTab.edit(0);
        CodexScreen.open(null, "grimoire");
        press("quintessence.codex.copy_code");
        // The copy button puts a code on the clipboard that decodes back to the exact slot 0
        // entry.
        assertEquals(bolt, SpellShare.decode(MC.keyboardHandler.getClipboard()).orElseThrow());

        // Messages are counted before the share, so only lines that arrive afterwards are
        // compared.
        int seen = other.receivedMessages().size();
        press("quintessence.codex.share");
        assertEquals(List.of("quintessence.share.line"), CoreSupport.keys(other, seen));

        GrimoireTab.edit(1);
        CodexScreen.open(null, "grimoire");
        // Import loads the clipboard code into the slot 1 editor, and inscribe then writes it to
        // the server.
        press("quintessence.codex.import");
        press("quintessence.codex.inscribe");
        assertEquals(bolt, p.getData(QAttachments.GRIMOIRE.get()).get(1).orElseThrow());
        // A clipboard that does not decode makes import show the bad-code overlay message.
        MC.keyboardHandler.setClipboard("not a code");
        press("quintessence.codex.import");
        assertTrue(MC.gui.overlayMessage().getContents() instanceof TranslatableContents t
                && t.getKey().equals("quintessence.share.bad_code"));
    }

    @Test
    void runeKitIsSavedUnderATypedNameAndDeletedByItsCross() {
        ServerPlayer p = join("ZE_kits");
        // A drawing with a known rune in its first socket, imported as a code.
        var hurl = java.util.Optional.of(ResourceLocation.parse("quintessence:hurl"));
        var empty = java.util.Optional.<ResourceLocation>empty();
        MC.keyboardHandler.setClipboard(SpellShare.encode(p.getData(QAttachments.GRIMOIRE.get()).get(0).orElseThrow()
                .withRunes(List.of(hurl, empty, empty, empty, empty))));
        GrimoireTab.edit(0);
        CodexScreen.open(null, "grimoire");
        press("quintessence.codex.import");
        press("quintessence.kits.button");
        ClientHooks.renderFrame(0, 0, 0);
        // Each character goes through charTyped, so the kit's typed name is "Kit".
        for (char c : "Kit".toCharArray()) ClientHooks.charTyped(c, 0);
        // The save control is found by its translated drawn text, not by a widget key.
        GuiGraphics.Text save = drawn(net.minecraft.network.chat.Component.translatable("quintessence.kits.save").getString(), 0, 0).get(0);
        click(save.x() + 2, save.y() + 2);
        assertEquals(List.of("Kit"), p.getData(QAttachments.RUNE_KITS.get()).all().stream().map(k -> k.name()).toList());
        GuiGraphics.Text name = drawn("Kit", 0, 0).get(0);
        // The cross on the same row as the name deletes that kit, leaving none.
        GuiGraphics.Text cross = drawn("x", 0, 0).stream().filter(t -> t.y() == name.y()).findFirst().orElseThrow();
        click(cross.x() + 2, cross.y() + 2);
        assertTrue(p.getData(QAttachments.RUNE_KITS.get()).all().isEmpty());
    }
}

/*
 * Paints a pentagram in the grimoire's free mode and checks what inscribe stores on the server. It
 * locates the five empty vertices from drawn "+" glyphs of one colour. It reads palette cell
 * positions through the private paletteCell method by reflection. It then clicks swatches and
 * vertices and drags between vertices. The wizard setting is read when the test instance is
 * created, and it is restored after each test together with closing the screen.
 */
package dev.zendera.quintessence.client.gui.codex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.zendera.quintessence.Host;
import dev.zendera.quintessence.core.QClientConfig;
import dev.zendera.quintessence.magic.pentagram.Pentagram;
import dev.zendera.quintessence.registry.QAttachments;

import java.util.List;
import java.util.Optional;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.network.chat.contents.TranslatableContents;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.client.ClientHooks;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The grimoire's pentagram: pick a brush, paint vertices, drag links, inscribe. */
class PentagramDrawTest {
    private static ServerPlayer server;
    private static final Minecraft MC = Minecraft.getInstance();
    /**
     * Read before the test turns the wizard off, so close can put back whatever value the user
     * had.
     */
    private final boolean wizard = QClientConfig.get(QClientConfig.GRIMOIRE_WIZARD);

    @BeforeAll
    static void join() {
        server = Host.player("Penta");
        // Two ticks let the client receive the new player's data before any test opens the codex.
        Host.tick(2);
    }

    @AfterEach
    void close() {
        QClientConfig.GRIMOIRE_WIZARD.set(wizard);
        MC.setScreen(null);
    }

    private static void click(double x, double y, int button) {
        ClientHooks.mouseClicked(x, y, button);
        ClientHooks.mouseReleased(x, y, button);
    }

    private static AbstractWidget widget(String key) {
        return MC.screen.children().stream().filter(w -> w instanceof AbstractWidget a
                        && a.getMessage().getContents() instanceof TranslatableContents t && t.getKey().equals(key))
                .map(w -> (AbstractWidget) w).findFirst().orElseThrow(() -> new AssertionError(key + " not on screen"));
    }

    private static void press(String key) {
        AbstractWidget w = widget(key);
        click(w.getX() + w.getWidth() / 2.0, w.getY() + w.getHeight() / 2.0, 0);
        Host.tick(1);
    }

    @Test
    void brushPaintsDragLinksAndInscribeSendsTheDrawing() throws Exception {
        // The guided wizard's panel covers the palette; the free mode shows it.
        QClientConfig.GRIMOIRE_WIZARD.set(false);
        GrimoireTab.edit(0);
        CodexScreen.open(null, "grimoire");
        // Clearing first makes all five vertices empty whatever slot 0 held.
        press("quintessence.codex.clear");
        // An empty vertex shows a centred "+" (6 px wide) 4 px above its centre.
        GuiGraphics g = ClientHooks.renderFrame(0, 0, 0);
        // The colour filter keeps only the empty-vertex marks. For a "+" drawn at (100, 50), the
        // click point is (103.5, 54.5), near the vertex centre.
        List<double[]> v = g.drawnText().stream().filter(t -> t.text().equals("+") && t.color() == 0xFF7D7195)
                .map(t -> new double[] {t.x() + 3.5, t.y() + 4.5}).toList();
        assertEquals(5, v.size(), g.drawnText()::toString);

        // A palette swatch becomes the brush; click-release on a vertex paints it.
        GrimoireTab tab = (GrimoireTab) ((CodexScreen) MC.screen).tab();
        // paletteCell is private, so reflection with setAccessible is the only way to get swatch
        // positions.
        var cellOf = GrimoireTab.class.getDeclaredMethod("paletteCell", int.class, int.class);
        cellOf.setAccessible(true);
        List<ResourceLocation> base = CodexData.baseElements();
        // paletteCell is given the swatch index and the palette size; the first two values it
        // returns are the cell's x and y, and +10 clicks inside the cell.
        int[] fire = (int[]) cellOf.invoke(tab, 0, base.size()), air = (int[]) cellOf.invoke(tab, 3, base.size());
        click(fire[0] + 10, fire[1] + 10, 0);
        // The brush stays chosen until another swatch is clicked: base element 0 paints vertex 0,
        // then base element 3 paints vertices 2 and 3.
        click(v.get(0)[0], v.get(0)[1], 0);
        click(air[0] + 10, air[1] + 10, 0);
        click(v.get(2)[0], v.get(2)[1], 0);
        click(v.get(3)[0], v.get(3)[1], 0);
        click(v.get(3)[0], v.get(3)[1], 1); // right click clears vertex 3 again
        // A press on vertex 0, a drag to vertex 2 and a release there link the two vertices.
        ClientHooks.mouseClicked(v.get(0)[0], v.get(0)[1], 0);
        ClientHooks.mouseDragged(v.get(2)[0], v.get(2)[1], 0, 1, 1);
        ClientHooks.mouseReleased(v.get(2)[0], v.get(2)[1], 0);
        // A drag ending off the figure changes nothing.
        ClientHooks.mouseClicked(v.get(0)[0], v.get(0)[1], 0);
        // Released at (1, 1), far from any vertex.
        ClientHooks.mouseReleased(1, 1, 0);
        press("quintessence.codex.inscribe");

        var slot = server.getData(QAttachments.GRIMOIRE.get()).get(0).orElseThrow();
        // Vertex 3 is empty because the right click cleared it after it was painted.
        assertEquals(List.of(Optional.of(base.get(0)), Optional.<ResourceLocation>empty(), Optional.of(base.get(3)),
                Optional.<ResourceLocation>empty(), Optional.<ResourceLocation>empty()), slot.vertices());
        // edgeIndex maps the vertex pair (0, 2) to a bit position; the drawing has exactly that
        // one link bit set.
        int e = Pentagram.edgeIndex(0, 2);
        assertTrue(e >= 0);
        assertEquals(1 << e, slot.links());
    }
}

package dev.zendera.quintessence.client.gui;

import dev.zendera.quintessence.core.QClientConfig;
import dev.zendera.quintessence.core.Quintessence;
import dev.zendera.quintessence.magic.path.Aspect;
import dev.zendera.quintessence.magic.path.ManaPath;
import dev.zendera.quintessence.magic.path.PathData;
import dev.zendera.quintessence.magic.path.Paths;
import dev.zendera.quintessence.registry.QAttachments;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.player.Player;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.ScreenEvent;

/**
 * The potential orb centred above the hotbar, drawn as an orb or a square per {@link QClientConfig.PotentialShape}.
 * The fill follows {@link Paths#fill} and eases toward its target so gains flow in rather than snap; five dots above show the stage, and point gains float up as "+N PP".
 */
public final class PotentialOrb {

    /**
     * Every blit gives this sheet as 64 by 40 pixels.
     */
    private static final ResourceLocation SHEET = Quintessence.id("textures/gui/potential.png");
    private static final int SIZE = 18;

    private PotentialOrb() {
    }

    /// sheet rows (y in texture space): 0 = the orb shape, SIZE = the square one; columns: 0 liquid, 18 front overlay, 36 back; dots at y 36 (off at x 0, on at x 3).
    private static final List<Floater> FLOATERS = new ArrayList<>();
    private static float shown;
    /**
     * A lastPoints of -1 means no baseline yet. The first tick after the player appears only
     * records points, so joining never floats the whole total.
     */
    private static int lastPoints = -1, tick, flash;
    private static ManaPath lastPath;

    /// tint for the orb, dots and floaters: hybrid colour, a rainbow cycle from stage 4, the aspect colour on the natural path, else the path colour.
    public static int color(PathData d, int time) {
        // The checks run in order of priority: hybrid colour, then the stage 4 rainbow, then the
        // aspect, then the path colour.
        if (d.path() == null) return 0xB8A8E8;
        if (d.hybrid() != null) return d.hybrid().color();
        if (d.stage(d.path()) >= 4)
            return Mth.hsvToRgb((time % 200) / 200f, 0.45f, 1f);
        if (d.path() == ManaPath.NATURAL) {
            Aspect a = d.aspect();
            return a != null ? a.color() : ManaPath.NATURAL.color();
        }
        return d.path().color();
    }

    public static int left(int guiWidth) {
        // Centres the 18 px orb, so a guiWidth of 320 gives x 151.
        return guiWidth / 2 - 9;
    }

    public static int top(int guiHeight) {
        // Works out to guiHeight - 59, so a guiHeight of 240 gives y 181.
        return guiHeight - 39 - 2 - SIZE;
    }

    // ── state (ticked) ──

    @SubscribeEvent
    public static void onTick(ClientTickEvent.Post event) {
        Player p = Minecraft.getInstance().player;
        // Ticks even without a player, since floater ages and the rainbow both count from this one
        // clock.
        tick++;
        if (p == null) {
            lastPoints = -1;
            FLOATERS.clear();
            return;
        }
        PathData d = p.getData(QAttachments.PATHS);
        int points = d.path() == null ? 0 : d.points(d.path());
        // A path change only resets the baseline. Points from another path never appear as a gain.
        if (d.path() != lastPath) {
            lastPath = d.path();
            lastPoints = points;
        } else if (lastPoints >= 0 && points > lastPoints) {
            FLOATERS.add(new Floater(points - lastPoints, tick));
            flash = 10;
        }
        lastPoints = points;
        if (flash > 0) flash--;
        // drift the shown level toward the true one: level-ups rise with satisfying lag
        float target = d.path() == null ? 0 : Paths.fill(points, d.viewFloor(), d.viewNext(), d.stage(d.path()));
        // Closes 12% of the gap each tick, so 0 toward 1 gives 0.12, then 0.2256. Within 0.003 it
        // snaps to the target to stop the endless approach.
        shown += (target - shown) * 0.12f;
        if (Math.abs(target - shown) < 0.003f) shown = target;
        // Drops a floater after 30 ticks, the same span render fades it over.
        FLOATERS.removeIf(f -> tick - f.born > 30);
    }

    // ── render ──

    public static boolean render(GuiGraphics g, Player player, float partial) {
        QClientConfig.PotentialShape shape =
                QClientConfig.get(QClientConfig.POTENTIAL_SHAPE);
        if (shape == QClientConfig.PotentialShape.OFF) return false;
        Minecraft mc = Minecraft.getInstance();
        PathData d = player.getData(QAttachments.PATHS);
        int x = left(g.guiWidth()), y = top(g.guiHeight());
        int row = shape == QClientConfig.PotentialShape.SQUARE ? SIZE : 0;

        int rgb = color(d, tick);
        float r = ((rgb >> 16) & 255) / 255f, gr = ((rgb >> 8) & 255) / 255f, b = (rgb & 255) / 255f;
        boolean ready = d.path() != null && d.viewNext() > 0 && d.points(d.path()) >= d.viewNext();
        float time = tick + partial;

        // Column 36 is the back layer. Draw order is back, liquid, flash, then the front overlay.
        g.blit(SHEET, x, y, SIZE * 2, row, SIZE, SIZE, 64, 40);
        // The liquid is 0 to 16 px high and rises from row 17, so shown 0.5 clips to rows 9 to 16.
        int liquid = Math.round(shown * 16);
        if (liquid > 0) {
            // pulse while ready to advance
            float pulse = ready ? 0.85f + 0.15f * Mth.sin(time * 0.3f) : 1f;
            g.enableScissor(x, y + 17 - liquid, x + SIZE, y + 17);
            g.setColor(r * pulse, gr * pulse, b * pulse, 0.92f);
            g.blit(SHEET, x, y, 0, row, SIZE, SIZE, 64, 40);
            g.setColor(1, 1, 1, 1);
            g.disableScissor();

            // bright wavy surface line, only on the orb while partly filled
            if (shown < 1f && shape == QClientConfig.PotentialShape.ORB)
                surface(g, x, y, liquid, rgb, time);
        }
        // brief flash after gaining points
        if (flash > 0) {
            // Alpha starts at 0.25 when flash is 10 and reaches 0 over ten ticks.
            g.setColor(r, gr, b, 0.025f * flash);
            g.blit(SHEET, x, y, 0, row, SIZE, SIZE, 64, 40);
            g.setColor(1, 1, 1, 1);
        }
        g.blit(SHEET, x, y, SIZE, row, SIZE, SIZE, 64, 40);

        // stage dots above the orb: a five-dot dome, lit up to the current stage; the next one blinks when ready
        int lit = d.path() == null ? 0 : 1 + d.stage(d.path());
        for (int i = 0; i < 5; i++) {
            int dx = x + SIZE / 2 - 1 + (i - 2) * 4;
            // The middle dot sits 1 px higher and the outer pair 1 px lower, with dots 4 px apart.
            int dy = y - 3 - (i == 2 ? 1 : (i == 1 || i == 3 ? 0 : -1));
            boolean on = i < lit, beat = ready && i == lit && (int) (time / 5) % 2 == 0;
            if (on)
                g.setColor(r, gr, b, 1f);
            else if (beat)
                g.setColor(1, 1, 1, 1);
            g.blit(SHEET, dx - 1, dy, on || beat ? 3 : 0, 36, 3, 3, 64, 40);
            g.setColor(1, 1, 1, 1);
        }

        // floaters: gains drift up and fade over 30 ticks
        Font font = mc.font;
        for (Floater f : FLOATERS) {
            float age = (tick - f.born + partial) / 30f;
            // With partial ticks, age can pass 1 before the floater is removed. The alpha check
            // then skips the negative value.
            int alpha = (int) (255 * (1 - age));
            if (alpha < 8) continue;
            String s = "+" + f.amount + " PP";
            // Rises 14 px over its 30 tick life.
            g.drawString(font, s, x + SIZE / 2 - font.width(s) / 2, (int) (y - 6 - age * 14),
                    (alpha << 24) | (rgb & 0xFFFFFF), true);
        }
        return true;
    }

    /// the liquid's surface: a lightened, wavy row clipped to the orb's round interior at the fill height.
    private static void surface(GuiGraphics g, int x, int y, int liquid, int rgb, float time) {
        int sy = y + 17 - liquid;
        // A circle of radius 8.3 centred at 8.5 gives the half chord at the surface row, inset 1
        // px on each side.
        double dyc = sy - (y + 8.5), half = Math.sqrt(Math.max(0, 8.3 * 8.3 - dyc * dyc));
        int x0 = (int) Math.ceil(x + 8.5 - half + 1), x1 = (int) Math.floor(x + 8.5 + half - 1);
        // Each channel is raised by 70 and capped at 255.
        int light = 0xFF000000 | (Math.min(255, ((rgb >> 16) & 255) + 70) << 16) | (Math.min(255, ((rgb >> 8) & 255) + 70) << 8) | Math.min(255, (rgb & 255) + 70);
        for (int px = x0; px <= x1; px++) {
            // Where the sine is above 0.3 the pixel is raised 1 px.
            int wave = Math.sin(time * 0.15 + px * 0.9) > 0.3 ? 1 : 0;
            g.fill(px, sy - wave, px + 1, sy - wave + 1, light);
        }
    }

    @SubscribeEvent
    public static void onScreen(ScreenEvent.Render.Post event) {
        Minecraft mc = Minecraft.getInstance();
        Player p = mc.player;
        if (p == null || mc.options.hideGui
                || QClientConfig.get(QClientConfig.POTENTIAL_SHAPE)
                == QClientConfig.PotentialShape.OFF) return;
        // tooltip only over container screens, inventories included
        if (!(event.getScreen() instanceof AbstractContainerScreen<?>)) return;
        // Screen width and height match the HUD's GUI size, so the hover box lines up with the
        // drawn orb.
        int gw = event.getScreen().width, gh = event.getScreen().height;
        int x = left(gw), y = top(gh);
        if (event.getMouseX() < x || event.getMouseX() >= x + SIZE
                || event.getMouseY() < y || event.getMouseY() >= y + SIZE) return;
        event.getGuiGraphics().renderComponentTooltip(mc.font, tooltip(p.getData(QAttachments.PATHS)),
                event.getMouseX(), event.getMouseY());
    }

    public static List<Component> tooltip(PathData d) {
        List<Component> out = new ArrayList<>();
        if (d.path() == null) {
            out.add(Component.translatable("quintessence.orb.no_path"));
            return out;
        }
        int stage = d.stage(d.path());
        out.add(Component.translatable(d.path().key()).withColor(d.path().color()));
        out.add(Component.translatable("quintessence.orb.stage", stage,
                Component.translatable("quintessence.stage." + d.path().id() + "." + stage)));
        if (d.viewNext() > 0)
            out.add(Component.translatable("quintessence.orb.points",
                    d.points(d.path()), d.viewNext()));
        else
            out.add(Component.translatable("quintessence.orb.full"));
        if (d.aspect() != null && d.path() == ManaPath.NATURAL)
            out.add(Component.translatable("quintessence.orb.aspect",
                    Component.translatable(d.aspect().key()).withColor(d.aspect().color())));
        // The same ready test as render. A viewNext of 0 means full, so it is never ready.
        if (d.viewNext() > 0 && d.points(d.path()) >= d.viewNext())
            out.add(Component.translatable("quintessence.orb.ready"));
        return out;
    }

    private record Floater(int amount, int born) {
    }
}

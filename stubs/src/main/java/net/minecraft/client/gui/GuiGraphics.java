// Stand-in for Minecraft's GuiGraphics: plain, written from this mod's calls.
package net.minecraft.client.gui;

import com.mojang.blaze3d.vertex.PoseStack;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.item.ItemStack;
import org.joml.Vector3f;

/** Draws nothing, but keeps every piece of text (and item) it is asked to draw, with its position. */
public class GuiGraphics {
    /** A piece of drawn text; x and y are on screen (the pose's translation applied). */
    public record Text(String text, int x, int y, int color) {}

    private final Minecraft minecraft;
    private final MultiBufferSource.BufferSource bufferSource;
    private final PoseStack pose = new PoseStack();
    private final List<Text> texts = new ArrayList<>();
    private final List<ItemStack> items = new ArrayList<>();

    public GuiGraphics(Minecraft minecraft, MultiBufferSource.BufferSource bufferSource) {
        this.minecraft = minecraft;
        this.bufferSource = bufferSource;
    }

    /** Everything drawn as text so far, in order. */
    public List<Text> drawnText() { return texts; }
    /** The strings drawn so far, in order. */
    public List<String> drawnStrings() { return texts.stream().map(Text::text).toList(); }
    /** The item stacks drawn so far, in order. */
    public List<ItemStack> drawnItems() { return items; }

    private int record(String s, int x, int y, int color) {
        Vector3f p = pose.last().pose().transformPosition(x, y, 0, new Vector3f());
        texts.add(new Text(s, Math.round(p.x), Math.round(p.y), color));
        return x + minecraft.font.width(s);
    }

    public int guiWidth() { return minecraft.getWindow().getGuiScaledWidth(); }
    public int guiHeight() { return minecraft.getWindow().getGuiScaledHeight(); }
    public PoseStack pose() { return pose; }
    public MultiBufferSource.BufferSource bufferSource() { return bufferSource; }
    public void flush() {}
    public void setColor(float r, float g, float b, float a) {}

    public int drawString(Font font, String s, int x, int y, int color) { return drawString(font, s, x, y, color, true); }
    public int drawString(Font font, String s, int x, int y, int color, boolean shadow) {
        return s == null ? 0 : record(s, x, y, color);
    }
    public int drawString(Font font, Component c, int x, int y, int color) { return drawString(font, c, x, y, color, true); }
    public int drawString(Font font, Component c, int x, int y, int color, boolean shadow) { return record(c.getString(), x, y, color); }
    public int drawString(Font font, FormattedCharSequence seq, int x, int y, int color) { return drawString(font, seq, x, y, color, true); }
    public int drawString(Font font, FormattedCharSequence seq, int x, int y, int color, boolean shadow) {
        return record(Font.plain(seq), x, y, color);
    }
    public int drawString(Font font, String s, float x, float y, int color, boolean shadow) { return drawString(font, s, (int) x, (int) y, color, shadow); }
    public int drawString(Font font, FormattedCharSequence seq, float x, float y, int color, boolean shadow) {
        return drawString(font, seq, (int) x, (int) y, color, shadow);
    }

    public void drawCenteredString(Font font, String s, int x, int y, int color) { record(s, x - font.width(s) / 2, y, color); }
    public void drawCenteredString(Font font, Component c, int x, int y, int color) { drawCenteredString(font, c.getString(), x, y, color); }
    public void drawCenteredString(Font font, FormattedCharSequence seq, int x, int y, int color) { drawCenteredString(font, Font.plain(seq), x, y, color); }

    public void fill(int x1, int y1, int x2, int y2, int color) {}
    public void fill(int x1, int y1, int x2, int y2, int z, int color) {}
    public void fill(RenderType type, int x1, int y1, int x2, int y2, int color) {}
    public void fillGradient(int x1, int y1, int x2, int y2, int top, int bottom) {}
    public void renderOutline(int x, int y, int w, int h, int color) {}
    public void enableScissor(int x1, int y1, int x2, int y2) {}
    public void disableScissor() {}

    public void blit(ResourceLocation tex, int x, int y, int u, int v, int w, int h) {}
    public void blit(ResourceLocation tex, int x, int y, float u, float v, int w, int h, int texW, int texH) {}
    public void blit(ResourceLocation tex, int x, int y, int w, int h, float u, float v, int uw, int vh, int texW, int texH) {}
    public void blit(ResourceLocation tex, int x, int y, int z, float u, float v, int w, int h, int texW, int texH) {}
    public void blitSprite(ResourceLocation sprite, int x, int y, int w, int h) {}
    public void blitSprite(ResourceLocation sprite, int x, int y, int z, int w, int h) {}

    public void renderItem(ItemStack stack, int x, int y) { if (stack != null && !stack.isEmpty()) items.add(stack); }
    public void renderItem(ItemStack stack, int x, int y, int seed) { renderItem(stack, x, y); }

    public void renderTooltip(Font font, Component c, int x, int y) { drawString(font, c, x + 12, y - 12, -1); }
    public void renderTooltip(Font font, List<? extends FormattedCharSequence> lines, int x, int y) {
        // Lines go 10 px apart from (x+12, y-12), with no background and no shifting to stay on
        // screen, both of which Minecraft's tooltips have.
        for (FormattedCharSequence l : lines) { drawString(font, l, x + 12, y - 12, -1); y += 10; }
    }
    /**
     * Only the item's hover name is shown here; Minecraft lists the item's whole tooltip.
     */
    public void renderTooltip(Font font, ItemStack stack, int x, int y) { renderTooltip(font, stack.getHoverName(), x, y); }
    public void renderTooltip(Font font, List<Component> lines, java.util.Optional<?> image, int x, int y) {
        // The tooltip image is ignored here, unlike Minecraft, which draws it inside the tooltip.
        renderComponentTooltip(font, lines, x, y);
    }

    public void renderComponentTooltip(Font font, List<Component> lines, int x, int y) {
        for (Component l : lines) { drawString(font, l, x + 12, y - 12, -1); y += 10; }
    }
}

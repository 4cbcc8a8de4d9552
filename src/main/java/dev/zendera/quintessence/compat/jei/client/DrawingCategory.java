/*
 * Defines a JEI recipe category that shows how to draw a spell: a pentagram, the rune stones for
 * its slots, and text about the spell. Both setRecipe and draw first ask known whether the local
 * player's knowledge attachment holds the spell. Only then is the glyph matrix built from the BOLT
 * base and the spell definition. setRecipe lays out one input slot per filled rune, and draw
 * paints the pentagram and a text column whose rune caption appears under the same condition that
 * produces those slots.
 */
package dev.zendera.quintessence.compat.jei.client;

import dev.zendera.quintessence.client.gui.Draw;
import dev.zendera.quintessence.client.gui.codex.CodexData;
import dev.zendera.quintessence.client.gui.codex.PentagramCanvas;
import dev.zendera.quintessence.core.Quintessence;
import dev.zendera.quintessence.magic.pentagram.SpellMatrix;
import dev.zendera.quintessence.magic.spells.Formulas;
import dev.zendera.quintessence.magic.spells.SpellDef;
import dev.zendera.quintessence.registry.QAttachments;
import dev.zendera.quintessence.registry.QDataComponents;
import dev.zendera.quintessence.registry.QItems;

import java.util.Collections;
import java.util.List;
import java.util.Optional;

import mezz.jei.api.gui.builder.IRecipeLayoutBuilder;
import mezz.jei.api.gui.ingredient.IRecipeSlotsView;
import mezz.jei.api.helpers.IGuiHelper;
import mezz.jei.api.recipe.IFocusGroup;
import mezz.jei.api.recipe.RecipeIngredientRole;
import mezz.jei.api.recipe.RecipeType;
import mezz.jei.api.recipe.category.AbstractRecipeCategory;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

/**
 * Категория «зачерчивание»: пентаклия заклинания, слоты рунных камней и элемент.
 * Для непознанного заклинания — только знак вопроса и подсказка.
 */
final class DrawingCategory extends AbstractRecipeCategory<DrawingCategory.Drawing> {

    /**
     * Recipe type in the quintessence namespace; recipes registered under it must be Drawing
     * records.
     */
    static final RecipeType<Drawing> TYPE =
            RecipeType.create("quintessence", "drawing", Drawing.class);

    /**
     * Pairs the spell id, used for the knowledge check and the displayed name, with its
     * definition, used for icon, element, focus and matrix.
     */
    record Drawing(ResourceLocation id, SpellDef def) {}

    private final IGuiHelper gui;

    // Базовое заклинание, на котором строится пентаклия.
    private static final ResourceLocation BOLT = Quintessence.id("bolt");

    /**
     * The category is 170 wide and 100 high with a writable book as its icon; all slot and text
     * coordinates below fall inside that area.
     */
    DrawingCategory(IGuiHelper gui) {
        super(TYPE, Component.translatable("quintessence.jei.drawing"),
                gui.createDrawableItemStack(new ItemStack(Items.WRITABLE_BOOK)), 170, 100);
        this.gui = gui;
    }

    /**
     * Returns false when there is no local player, so nothing is revealed before a world is
     * joined.
     */
    private static boolean known(Drawing r) {
        LocalPlayer player = Minecraft.getInstance().player;
        return player != null && player.getData(QAttachments.KNOWLEDGE).knowsSpell(r.id());
    }

    /** Пентаклия заклинания на базе BOLT. */
    private static Optional<SpellMatrix> matrix(Drawing r) {
        // Empty when Formulas cannot build a matrix for this definition; callers then add no slots
        // and draw no rune caption.
        return Formulas.glyphMatrix(BOLT, r.def());
    }

    @Override
    public void setRecipe(IRecipeLayoutBuilder builder, Drawing recipe, IFocusGroup focuses) {
        if (!known(recipe)) return; // рунные слоты видны только знающим
        Optional<SpellMatrix> m = matrix(recipe);
        if (m.isEmpty()) return;
        // slot counts only filled runes, so gaps in the rune list leave no gaps in the row: runes
        // [A, empty, B] give stones at x 98 and 116, both at y 78.
        int slot = 0;
        for (Optional<ResourceLocation> rune : m.get().runes()) {
            if (rune.isEmpty()) continue;
            ItemStack stone = new ItemStack(QItems.RUNE_STONE.get());
            // Each stone carries its rune id in the RUNE data component, so the slot shows that
            // specific rune stone.
            stone.set(QDataComponents.RUNE.get(), rune.get());
            // The -1,-1 background offset puts the slot frame around the item rather than at the
            // item's corner.
            builder.addSlot(RecipeIngredientRole.INPUT, 98 + slot * 18, 78)
                    .setBackground(gui.getSlotDrawable(), -1, -1)
                    .addItemStack(stone);
            slot++;
        }
    }

    @Override
    public void draw(Drawing recipe, IRecipeSlotsView view, GuiGraphics g, double mouseX, double mouseY) {
        Font font = Minecraft.getInstance().font;
        boolean known = known(recipe);
        // The matrix is computed only for known spells, so an unknown spell never exposes its
        // vertices or links.
        Optional<SpellMatrix> m = known ? matrix(recipe) : Optional.empty();

        // Пентаклия; для непознанного заклинания — пустые вершины.
        List<Optional<ResourceLocation>> empty = Collections.nCopies(5, Optional.empty());
        // Game time is passed to the canvas and falls back to 0 when no level is loaded.
        long time = Minecraft.getInstance().level == null ? 0L : Minecraft.getInstance().level.getGameTime();
        // With no matrix the canvas receives five empty vertices and 0 links.
        PentagramCanvas.draw(g, 50, 50, 24f,
                m.map(SpellMatrix::vertices).orElse(empty),
                m.map(SpellMatrix::links).orElse(0), -1, time);

        // The text column starts at x 98 and wraps at width 70.
        int x = 98, y = 4;
        if (!known) {
            g.drawString(font, "?", x + 5, y + 4, 0xFF808080, false);
            Draw.wrapped(g, font, Component.translatable("quintessence.jei.drawing.unknown"), x, y + 20, 70, 0xFF404040);
            return;
        }
        // The icon sits at the column top; y then moves down 20 whether or not an icon was drawn.
        if (recipe.def().icon() != null) {
            g.renderItem(CodexData.item(recipe.def().icon()), x, y);
        }
        y += 20;
        // y advances by the value Draw.wrapped returns, so a name that wraps onto more lines
        // pushes the element and core text further down.
        y += Draw.wrapped(g, font, CodexData.name("spell", recipe.id()), x, y, 70, 0xFF202020);
        // Элемент — своим цветом.
        g.drawString(font, CodexData.name("element", recipe.def().element())
                .withColor(CodexData.color(recipe.def().element()) & 0xFFFFFF), x, y, 0xFF404040, false);
        // The element colour was masked to its low 24 bits before withColor, dropping the alpha
        // byte; the element line then takes 10 pixels.
        y += 10;
        // Names the required focus through a translation key built from its serialized name, or
        // uses the generic any-core line when the definition has no focus.
        Component core = recipe.def().focus().isPresent()
                ? Component.translatable("quintessence.jei.drawing.core",
                        Component.translatable("quintessence.focus." + recipe.def().focus().get().getSerializedName()))
                : Component.translatable("quintessence.jei.drawing.core_any");
        Draw.wrapped(g, font, core, x, y, 70, 0xFF404040);
        // Подпись слотов — только когда они вообще есть.
        if (m.isPresent() && m.get().runes().stream().anyMatch(Optional::isPresent)) {
            // The caption sits at fixed y 68, just above the slot row at 78. Its condition mirrors
            // setRecipe, which adds stones only for the present runes of a known spell's matrix.
            g.drawString(font, Component.translatable("quintessence.jei.drawing.runes"), x, 68, 0xFF404040, false);
        }
    }
}

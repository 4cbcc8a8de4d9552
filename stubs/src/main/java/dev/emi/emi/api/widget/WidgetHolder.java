// Stand-in for EMI's WidgetHolder: plain, written from this mod's calls.
package dev.emi.emi.api.widget;

import dev.emi.emi.api.render.EmiTexture;
import dev.emi.emi.api.stack.EmiIngredient;

import net.minecraft.util.FormattedCharSequence;

public interface WidgetHolder {
    SlotWidget addSlot(EmiIngredient stack, int x, int y);

    void addTexture(EmiTexture texture, int x, int y);

    void addText(FormattedCharSequence text, int x, int y, int color, boolean shadow);
}

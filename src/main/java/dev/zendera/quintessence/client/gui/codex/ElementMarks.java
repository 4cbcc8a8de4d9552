package dev.zendera.quintessence.client.gui.codex;

import dev.zendera.quintessence.core.QClientConfig;
import dev.zendera.quintessence.magic.elements.Element;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceLocation;

/**
 * Shape marks for elements, shown when {@link QClientConfig#ELEMENT_MARKS} is on: each base element
 * has its own shape and compound elements show their components' shapes, so elements can be told
 * apart without relying on colour.
 */
public final class ElementMarks {
    private ElementMarks() {}

    /** No shape: not a base element. */
    public static final int NONE = -1;
    public static final int TRIANGLE = 0;
    public static final int DISC = 1;
    public static final int SQUARE = 2;
    public static final int DIAMOND = 3;
    public static final int CROSS = 4;

    /** Shape for a base element's path, or NONE. */
    public static int shapeOf(String path) {
        // Keyed on the path only, so the namespace does not matter.
        return switch (path) {
            case "fire" -> TRIANGLE;
            case "water" -> DISC;
            case "earth" -> SQUARE;
            case "air" -> DIAMOND;
            case "aether" -> CROSS;
            default -> NONE;
        };
    }

    /**
     * An element's marks: its own shape if it is a base element, else the distinct shapes found
     * among its components (recursively). Two marks max.
     */
    public static List<Integer> shapesOf(ResourceLocation id,
                                         Function<ResourceLocation, List<ResourceLocation>> components,
                                         int depth) {
        List<Integer> out = new ArrayList<>();
        int own = shapeOf(id.getPath());
        if (own != NONE) {
            out.add(own);
            return out;
        }
        // Depth starts at 0, so components are expanded through depth 4. At depth 5 an element
        // yields only its own shape, which ends cycles in component chains.
        if (depth > 4) return out; // stops runaway recursion through component chains
        for (ResourceLocation part : components.apply(id)) {
            for (int s : shapesOf(part, components, depth + 1)) {
                // Shapes keep first-seen order without duplicates, and any third distinct shape is
                // dropped. A compound of fire and water gives [TRIANGLE, DISC].
                if (!out.contains(s) && out.size() < 2) out.add(s);
            }
        }
        return out;
    }

    public static boolean on() {
        return QClientConfig.get(QClientConfig.ELEMENT_MARKS);
    }

    /** Draws an element's marks in a row on dark plates, the last mark at x. */
    public static void draw(GuiGraphics g, ResourceLocation element, int x, int y) {
        Registry<Element> elements = CodexData.elements();
        // Ids missing from the registry have no components, so a non-base unknown element draws
        // nothing.
        List<Integer> shapes = shapesOf(element, id -> elements.getOptional(id)
                .map(Element::components).orElse(List.of()), 0);
        for (int i = 0; i < shapes.size(); i++) {
            // Marks step 7px leftwards, the width of a plate: two marks at x = 100 sit at 93 and
            // 100.
            int mx = x - (shapes.size() - 1 - i) * 7;
            g.fill(mx - 1, y - 1, mx + 6, y + 6, 0xC0100818);
            int c = 0xFFFFFFFF;
            switch (shapes.get(i)) {
                case TRIANGLE -> {
                    g.fill(mx + 2, y, mx + 3, y + 1, c);
                    g.fill(mx + 1, y + 1, mx + 4, y + 3, c);
                    g.fill(mx, y + 3, mx + 5, y + 5, c);
                }
                case DISC -> {
                    g.fill(mx + 1, y, mx + 4, y + 5, c);
                    g.fill(mx, y + 1, mx + 5, y + 4, c);
                }
                case SQUARE -> {
                    g.fill(mx, y, mx + 5, y + 5, c);
                }
                case DIAMOND -> {
                    g.fill(mx + 2, y, mx + 3, y + 5, c);
                    g.fill(mx + 1, y + 1, mx + 4, y + 4, c);
                    g.fill(mx, y + 2, mx + 5, y + 3, c);
                }
                // shapesOf never returns NONE, so only CROSS reaches this branch.
                default -> {
                    g.fill(mx + 2, y, mx + 3, y + 5, c);
                    g.fill(mx, y + 2, mx + 5, y + 3, c);
                }
            }
        }
    }
}

/*
 * Connects the mod's crafting-like mechanics to JEI: it gives item variants distinct subtype keys,
 * declares the recipe pages, fills them from the client level's datapack registries and links each
 * page to the workstation items that perform it. The four RecipeType constants are the shared
 * handles: registerCategories builds one page layout per type, registerRecipes adds recipe objects
 * under the same type, and registerRecipeCatalysts attaches workstations to it. Each non-drawing
 * page is a generic Category whose slot layout and text lines come from lambdas written inline in
 * registerCategories. Category.draw compares its own type against these constants to place or omit
 * the arrow.
 */
package dev.zendera.quintessence.compat.jei.client;

import dev.zendera.quintessence.compat.Variants;
import dev.zendera.quintessence.core.Quintessence;
import dev.zendera.quintessence.magic.ScrollData;
import dev.zendera.quintessence.magic.forge.Crushing;
import dev.zendera.quintessence.magic.forge.Fusion;
import dev.zendera.quintessence.magic.forge.Upgrade;
import dev.zendera.quintessence.magic.spells.SpellDef;
import dev.zendera.quintessence.magic.staff.PartData;
import dev.zendera.quintessence.magic.staff.StaffData;
import dev.zendera.quintessence.magic.travel.Destination;
import dev.zendera.quintessence.registry.QBlocks;
import dev.zendera.quintessence.registry.QDataComponents;
import dev.zendera.quintessence.registry.QDatapackRegistries;
import dev.zendera.quintessence.registry.QItems;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.function.BiConsumer;
import java.util.function.Function;

import mezz.jei.api.IModPlugin;
import mezz.jei.api.JeiPlugin;
import mezz.jei.api.constants.VanillaTypes;
import mezz.jei.api.gui.builder.IRecipeLayoutBuilder;
import mezz.jei.api.gui.ingredient.IRecipeSlotsView;
import mezz.jei.api.helpers.IGuiHelper;
import mezz.jei.api.recipe.IFocusGroup;
import mezz.jei.api.recipe.RecipeIngredientRole;
import mezz.jei.api.recipe.RecipeType;
import mezz.jei.api.recipe.category.AbstractRecipeCategory;
import mezz.jei.api.registration.IRecipeCatalystRegistration;
import mezz.jei.api.registration.IRecipeCategoryRegistration;
import mezz.jei.api.registration.IRecipeRegistration;
import mezz.jei.api.registration.ISubtypeRegistration;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.Ingredient;

@JeiPlugin
public class QuintessenceJei implements IModPlugin {

    /**
     * These constants are compared by identity in Category.draw, so the same instances must be
     * passed to the category, recipe and catalyst registrations.
     */
    static final RecipeType<Crushing> CRUSHING = RecipeType.create("quintessence", "crushing", Crushing.class);
    static final RecipeType<Fusion> FUSION = RecipeType.create("quintessence", "fusion", Fusion.class);
    static final RecipeType<Upgrade> UPGRADE = RecipeType.create("quintessence", "upgrade", Upgrade.class);

    /**
     * Binding pages are built from the local record, because each page needs both the
     * destination's id and its definition.
     */
    static final RecipeType<Binding> BINDING = RecipeType.create("quintessence", "binding", Binding.class);

    @Override
    public ResourceLocation getPluginUid() {
        return Quintessence.id("jei");
    }

    @Override
    public void registerItemSubtypes(ISubtypeRegistration registration) {
        // JEI treats stacks with equal subtype strings as a single entry, so every stack lacking
        // the component maps to the empty string and they share one entry; for example, two
        // scrolls that differ only in tier get different kind:id:tier keys and appear separately.
        registration.registerSubtypeInterpreter(QItems.SCROLL.get(), (stack, ctx) -> {
            ScrollData d = stack.get(QDataComponents.SCROLL.get());
            return d == null ? "" : d.kind() + ":" + d.id() + ":" + d.tier();
        });
        registration.registerSubtypeInterpreter(QItems.RUNE_STONE.get(), (stack, ctx) -> {
            ResourceLocation d = stack.get(QDataComponents.RUNE.get());
            return d == null ? "" : d.toString();
        });
        // The same lambda is registered for all three part items, and the key uses only the part's
        // material.
        for (var part : List.of(QItems.STAFF_CORE, QItems.STAFF_HEAD, QItems.STAFF_HANDLE)) {
            registration.registerSubtypeInterpreter(part.get(), (stack, ctx) -> {
                PartData d = stack.get(QDataComponents.STAFF_PART.get());
                return d == null ? "" : d.material().toString();
            });
        }
        registration.registerSubtypeInterpreter(QItems.STAFF.get(), (stack, ctx) -> {
            StaffData d = stack.get(QDataComponents.STAFF.get());
            // The three part values are joined with a vertical bar, so staffs differ in JEI
            // whenever any one of core, head or handle differs.
            return d == null ? "" : d.core() + "|" + d.head() + "|" + d.handle();
        });

        registration.registerSubtypeInterpreter(QItems.DIMENSIONAL_SCROLL.get(), (stack, ctx) -> {
            ResourceLocation d = stack.get(QDataComponents.DESTINATION.get());
            return d == null ? "" : d.toString();
        });

        for (var cell : List.of(QItems.MANALITE_CELL, QItems.REINFORCED_MANALITE_CELL,
                QItems.RESONANT_MANALITE_CELL, QItems.EMPTY_MANALITE_CELL)) {
            // Cells delegate to the shared Variants.key, so their grouping follows whatever that
            // method returns.
            registration.registerSubtypeInterpreter(cell.get(), (stack, ctx) -> Variants.key(stack));
        }
    }

    @Override
    public void registerCategories(IRecipeCategoryRegistration r) {
        IGuiHelper gui = r.getJeiHelpers().getGuiHelper();
        ItemStack anvil = new ItemStack(QBlocks.REINFORCED_ANVIL.get());
        ItemStack aether = new ItemStack(QBlocks.AETHER_ANVIL.get());

        r.addRecipeCategories(
                new DrawingCategory(gui),
                new Category<>(CRUSHING, "crushing", gui, anvil, (b, c) -> {
                    // Slot backgrounds are offset by -1,-1 so the 18-pixel slot frame surrounds
                    // the 16-pixel item; a crushing page is a single input at x 4 and its result
                    // at x 64.
                    b.addSlot(RecipeIngredientRole.INPUT, 4, 8).setBackground(gui.getSlotDrawable(), -1, -1).addIngredients(c.input());
                    b.addSlot(RecipeIngredientRole.OUTPUT, 64, 8).setBackground(gui.getSlotDrawable(), -1, -1).addItemStack(c.result());
                }, c -> c.bonus() > 0 ? List.of(Component.translatable("quintessence.jei.crushing.bonus", c.bonus())) : List.of()),
                new Category<>(FUSION, "fusion", gui, aether, (b, c) -> {
                    // The input shows two component-less scrolls and the output one, so under the
                    // scroll interpreter both sides use the empty-string key rather than a
                    // specific spell.
                    ItemStack scroll = new ItemStack(QItems.SCROLL.get());
                    b.addSlot(RecipeIngredientRole.INPUT, 4, 8).setBackground(gui.getSlotDrawable(), -1, -1).addItemStack(scroll.copyWithCount(2));
                    // show the catalyst at its real consumed amount
                    b.addSlot(RecipeIngredientRole.CATALYST, 24, 8).setBackground(gui.getSlotDrawable(), -1, -1)
                            .addIngredients(Ingredient.of(c.catalyst().getItems().length == 0
                                    ? new ItemStack[0]
                                    : Arrays.stream(c.catalyst().getItems())
                                            .map(s -> s.copyWithCount(c.catalystCount()))
                                            .toArray(ItemStack[]::new)));
                    b.addSlot(RecipeIngredientRole.OUTPUT, 64, 8).setBackground(gui.getSlotDrawable(), -1, -1).addItemStack(scroll);
                }, c -> List.of(
                        Component.translatable("quintessence.jei.fusion.tiers", c.tier(), c.tier() + 1),
                        Component.translatable("quintessence.jei.levels", c.levels()).withStyle(ChatFormatting.DARK_GREEN))),
                new Category<>(UPGRADE, "upgrade", gui, aether, (b, c) -> {
                    // An upgrade page has no output slot, only the item to upgrade and, when
                    // needed, the powder.
                    b.addSlot(RecipeIngredientRole.INPUT, 4, 8).setBackground(gui.getSlotDrawable(), -1, -1).addIngredients(c.ingredient());
                    // the obsidian powder slot only appears when the recipe needs powder
                    if (c.powder() > 0) {
                        b.addSlot(RecipeIngredientRole.CATALYST, 24, 8).setBackground(gui.getSlotDrawable(), -1, -1)
                                .addItemStack(new ItemStack(QItems.OBSIDIAN_POWDER.get(), c.powder()));
                    }
                }, c -> {
                    List<Component> lines = new ArrayList<>();
                    // When no attribute is registered under the id, the raw id is shown instead of
                    // a translated name.
                    Attribute attr = BuiltInRegistries.ATTRIBUTE.get(c.attribute());
                    // With trim, an amount of 2.0 prints as +2, and 0.12345 prints as +0.123.
                    lines.add(Component.literal("+" + trim(c.amount())).append(" ")
                            .append(attr == null ? Component.literal(c.attribute().toString())
                                    : Component.translatable(attr.getDescriptionId()))
                            .withStyle(ChatFormatting.BLUE));
                    // Targets are listed by their serialized names, comma-separated, and the text
                    // also gets the recipe's max.
                    lines.add(Component.translatable("quintessence.jei.upgrade.targets",
                            String.join(", ", c.targets().stream().map(t -> t.getSerializedName()).toList()), c.max()));
                    lines.add(Component.translatable("quintessence.jei.levels", c.levels()).withStyle(ChatFormatting.DARK_GREEN));
                    return lines;
                }),
                new Category<>(BINDING, "binding", gui, new ItemStack(QItems.DIMENSIONAL_SCROLL.get()), (b, c) -> {
                    // A binding page is a blank dimensional scroll plus the destination's
                    // catalyst, using 4 crying obsidian powder, and gives a scroll that carries
                    // the destination id.
                    b.addSlot(RecipeIngredientRole.INPUT, 4, 8).setBackground(gui.getSlotDrawable(), -1, -1)
                            .addItemStack(new ItemStack(QItems.DIMENSIONAL_SCROLL.get()));
                    b.addSlot(RecipeIngredientRole.INPUT, 24, 8).setBackground(gui.getSlotDrawable(), -1, -1)
                            .addIngredients(c.destination().catalyst());
                    b.addSlot(RecipeIngredientRole.CATALYST, 44, 8).setBackground(gui.getSlotDrawable(), -1, -1)
                            .addItemStack(new ItemStack(QItems.CRYING_OBSIDIAN_POWDER.get(), 4));
                    ItemStack bound = new ItemStack(QItems.DIMENSIONAL_SCROLL.get());
                    // Setting the DESTINATION component gives the output the id as its subtype
                    // key, so each destination's bound scroll is its own JEI entry.
                    bound.set(QDataComponents.DESTINATION.get(), c.id());
                    b.addSlot(RecipeIngredientRole.OUTPUT, 84, 8).setBackground(gui.getSlotDrawable(), -1, -1).addItemStack(bound);
                }, c -> List.of(Component.translatable("quintessence.jei.levels", 15).withStyle(ChatFormatting.DARK_GREEN)))
        );
    }

    private static String trim(double v) {
        // Whole numbers print with no decimal point; other values are rounded to three decimals,
        // so 1.23456 becomes 1234.56, rounds to 1235 and prints as 1.235.
        return v == Math.rint(v) ? String.valueOf((long) v) : String.valueOf(Math.round(v * 1000) / 1000.0);
    }

    @Override
    public void registerRecipes(IRecipeRegistration r) {
        // The mod's icon items are kept out of the JEI item pane.
        r.getIngredientManager().removeIngredientsAtRuntime(VanillaTypes.ITEM_STACK,
                QItems.ICONS.values().stream().map(i -> new ItemStack(i.get())).toList());

        // Recipes come from the client level's registry access, so without a level the method
        // stops after hiding icons, and neither recipes nor info pages are added.
        var level = Minecraft.getInstance().level;
        if (level == null) return;
        var access = level.registryAccess();

        // Spells with a glyph get a drawing page each, ordered by rarity, then by namespaced id.
        r.addRecipes(DrawingCategory.TYPE,
                access.registryOrThrow(QDatapackRegistries.SPELL).entrySet().stream()
                        .filter(e -> e.getValue().glyph().isPresent())
                        .sorted(Comparator
                                .comparingInt((Map.Entry<ResourceKey<SpellDef>, SpellDef> e) ->
                                        e.getValue().rarity().ordinal())
                                .thenComparing(e -> e.getKey().location().toString()))
                        .map(e -> new DrawingCategory.Drawing(e.getKey().location(), e.getValue()))
                        .toList());
        // Crushing recipes come from Crushing.all with the level, not directly from a registry
        // here.
        r.addRecipes(CRUSHING, Crushing.all(level));
        // order fusions by tier, low → high
        r.addRecipes(FUSION, access.registryOrThrow(QDatapackRegistries.FUSION).stream()
                .sorted(Comparator.comparingInt(Fusion::tier)).toList());
        // Upgrades are added in registry stream order with no sorting.
        r.addRecipes(UPGRADE, access.registryOrThrow(QDatapackRegistries.UPGRADE).stream().toList());

        // One binding page per destination.
        r.addRecipes(BINDING, access.registryOrThrow(QDatapackRegistries.DESTINATION).entrySet().stream()
                .map(e -> new Binding(e.getKey().location(), e.getValue())).toList());

        // Info pages for a few items.
        r.addItemStackInfo(new ItemStack(QItems.LEY_DUST.get()), Component.translatable("quintessence.jei.info.ley_dust"));
        r.addItemStackInfo(new ItemStack(QItems.SCROLL.get()), Component.translatable("quintessence.jei.info.scroll"));
        r.addItemStackInfo(new ItemStack(QItems.MANA_SADDLE.get()), Component.translatable("quintessence.jei.info.mana_saddle"));
        r.addItemStackInfo(new ItemStack(QItems.MOTE_CORE.get()), Component.translatable("quintessence.jei.info.mote_core"));
    }

    @Override
    public void registerRecipeCatalysts(IRecipeCatalystRegistration r) {
        // Crushing has two workstations, the anvil and the hammer, so both show on crushing pages.
        r.addRecipeCatalyst(new ItemStack(QBlocks.REINFORCED_ANVIL.get()), CRUSHING);
        r.addRecipeCatalyst(new ItemStack(QItems.MANASTEEL_HAMMER.get()), CRUSHING);
        r.addRecipeCatalysts(FUSION, new ItemStack(QBlocks.AETHER_ANVIL.get()));
        r.addRecipeCatalysts(UPGRADE, new ItemStack(QBlocks.AETHER_ANVIL.get()));
        r.addRecipeCatalysts(BINDING, new ItemStack(QBlocks.AETHER_ANVIL.get()));
    }

    // A destination's namespaced id and its definition, for the binding recipe page.
    record Binding(ResourceLocation id, Destination destination) {}

    // A generic category whose slots and text lines are supplied as functions.
    static final class Category<T> extends AbstractRecipeCategory<T> {
        /**
         * Supplied per recipe type; slots fills the page layout and lines gives the text rows
         * drawn under it.
         */
        private final BiConsumer<IRecipeLayoutBuilder, T> slots;
        private final Function<T, List<Component>> lines;

        Category(RecipeType<T> type, String name, IGuiHelper gui, ItemStack icon,
                 BiConsumer<IRecipeLayoutBuilder, T> slots, Function<T, List<Component>> lines) {
            // The title key is built from the name, so crushing reads quintessence.jei.crushing;
            // every page of this class is a fixed 150 by 64 pixels.
            super(type, Component.translatable("quintessence.jei." + name), gui.createDrawableItemStack(icon), 150, 64);
            this.slots = slots;
            this.lines = lines;
        }

        @Override
        public void setRecipe(IRecipeLayoutBuilder b, T c, IFocusGroup focuses) {
            // Focuses are ignored, so a page's layout is the same whatever ingredient the user
            // looked up.
            slots.accept(b, c);
        }

        @Override
        public void draw(T c, IRecipeSlotsView view, GuiGraphics g, double mouseX, double mouseY) {
            Font font = Minecraft.getInstance().font;
            if (getRecipeType() != UPGRADE) {
                // upgrade pages have no output slot, so no arrow
                g.drawString(font, "→", 45 + (getRecipeType() == BINDING ? 20 : 0), 12, 0xFF808080, false);
            }
            // Text rows start at y 30 and step 10, so the three upgrade lines land at 30, 40 and
            // 50 within the 64-pixel height.
            int y = 30;
            for (Component line : lines.apply(c)) {
                g.drawString(font, line, 2, y, 0xFF404040, false);
                y += 10;
            }
        }
    }
}

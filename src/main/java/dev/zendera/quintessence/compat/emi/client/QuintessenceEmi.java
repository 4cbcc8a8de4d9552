/*
 * Feeds the EMI recipe viewer with pages for the mod's crushing recipes, for fusion, upgrade and
 * destination-binding entries read from datapack registries, and for two info entries. register
 * sets comparison so variant items are told apart and hides icon items. It then declares four
 * categories with their workstations and builds Page objects from the recipe manager and, only
 * when a client level is loaded, from that level's registry access. Page is the shared layout: it
 * copies its lists, wraps its text with the client font when built, and places slots left to right
 * with text below.
 */
package dev.zendera.quintessence.compat.emi.client;

import dev.emi.emi.api.EmiEntrypoint;
import dev.emi.emi.api.EmiPlugin;
import dev.emi.emi.api.EmiRegistry;
import dev.emi.emi.api.recipe.EmiInfoRecipe;
import dev.emi.emi.api.recipe.EmiRecipe;
import dev.emi.emi.api.recipe.EmiRecipeCategory;
import dev.emi.emi.api.render.EmiTexture;
import dev.emi.emi.api.stack.Comparison;
import dev.emi.emi.api.stack.EmiIngredient;
import dev.emi.emi.api.stack.EmiStack;
import dev.emi.emi.api.widget.WidgetHolder;
import dev.zendera.quintessence.compat.Variants;
import dev.zendera.quintessence.core.Quintessence;
import dev.zendera.quintessence.magic.forge.Crushing;
import dev.zendera.quintessence.magic.forge.Fusion;
import dev.zendera.quintessence.magic.forge.Upgrade;
import dev.zendera.quintessence.magic.travel.Destination;
import dev.zendera.quintessence.registry.QBlocks;
import dev.zendera.quintessence.registry.QDataComponents;
import dev.zendera.quintessence.registry.QDatapackRegistries;
import dev.zendera.quintessence.registry.QItems;
import dev.zendera.quintessence.registry.QRecipes;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.RecipeHolder;

/**
 * EMI integration: crushing, fusion, upgrade and destination-binding pages,
 * plus info pages for ley dust and scrolls.
 */
@EmiEntrypoint
public class QuintessenceEmi implements EmiPlugin {

    /**
     * FUSION and UPGRADE share the aether anvil icon and differ only by id.
     */
    public static final EmiRecipeCategory CRUSHING = new EmiRecipeCategory(Quintessence.id("crushing"),
            EmiStack.of(QBlocks.REINFORCED_ANVIL.get()));
    public static final EmiRecipeCategory FUSION = new EmiRecipeCategory(Quintessence.id("fusion"),
            EmiStack.of(QBlocks.AETHER_ANVIL.get()));
    public static final EmiRecipeCategory UPGRADE = new EmiRecipeCategory(Quintessence.id("upgrade"),
            EmiStack.of(QBlocks.AETHER_ANVIL.get()));
    public static final EmiRecipeCategory BINDING = new EmiRecipeCategory(Quintessence.id("binding"),
            EmiStack.of(QItems.DIMENSIONAL_SCROLL.get()));

    @Override
    public void register(EmiRegistry registry) {
        // Variant items compare by their variant key (Variants.key).
        Comparison byVariant = Comparison.compareData(stack -> Variants.key(stack.getItemStack()));
        for (Item item : Variants.items()) registry.setDefaultComparison(item, byVariant);

        // Icon items are hidden from the index.
        Set<Item> icons = QItems.ICONS.values().stream().map(icon -> icon.get()).collect(Collectors.toSet());
        // The test looks at the item alone, so every stack of an icon item is hidden whatever its
        // data.
        registry.removeEmiStacks(stack -> icons.contains(stack.getItemStack().getItem()));

        registry.addCategory(CRUSHING);
        registry.addCategory(FUSION);
        registry.addCategory(UPGRADE);
        registry.addCategory(BINDING);
        // Crushing has two workstations, the reinforced anvil and the manasteel hammer; the other
        // three categories all use the aether anvil.
        registry.addWorkstation(CRUSHING, EmiStack.of(QBlocks.REINFORCED_ANVIL.get()));
        registry.addWorkstation(CRUSHING, EmiStack.of(QItems.MANASTEEL_HAMMER.get()));
        registry.addWorkstation(FUSION, EmiStack.of(QBlocks.AETHER_ANVIL.get()));
        registry.addWorkstation(UPGRADE, EmiStack.of(QBlocks.AETHER_ANVIL.get()));
        registry.addWorkstation(BINDING, EmiStack.of(QBlocks.AETHER_ANVIL.get()));

        // Crushing pages come from the recipe manager and keep the recipes' own ids; the bonus
        // line is added only for a positive bonus.
        for (RecipeHolder<Crushing> holder : registry.getRecipeManager()
                .getAllRecipesFor(QRecipes.CRUSHING.get())) {
            Crushing c = holder.value();
            registry.addRecipe(new Page(CRUSHING, holder.id(),
                    List.of(EmiIngredient.of(c.input())), List.of(),
                    List.of(EmiStack.of(c.result())),
                    c.bonus() > 0 ? List.of(Component.translatable(
                            "quintessence.jei.crushing.bonus", c.bonus())) : List.of()));
        }

        // Fusion, upgrade and destination entries live in datapack registries reached through the
        // client level, so with no level loaded these three page kinds are skipped and only
        // crushing and info pages are added.
        ClientLevel level = Minecraft.getInstance().level;
        if (level != null) {
            RegistryAccess access = level.registryAccess();
            ItemStack scroll = new ItemStack(QItems.SCROLL.get());

            Registry<Fusion> fusions = access.registryOrThrow(QDatapackRegistries.FUSION);
            // Fusion pages are added in ascending tier order.
            fusions.entrySet().stream()
                    .sorted(Comparator.comparingInt(e -> e.getValue().tier()))
                    .forEach(e -> {
                        Fusion f = e.getValue();
                        // Every item the catalyst ingredient matches is shown at the fusion's
                        // catalyst count; for example a count of 3 over an ingredient matching two
                        // items gives two stacks of 3 in one slot.
                        List<EmiStack> catalyst = Arrays
                                .stream(f.catalyst().getItems())
                                .map(s -> EmiStack.of(s.copyWithCount(f.catalystCount()))).toList();
                        // Two plain scrolls fuse into one while the tier text reads tier to tier +
                        // 1, for example 2 to 3; a catalyst that matches no item leaves the
                        // catalyst slot out.
                        registry.addRecipe(new Page(FUSION,
                                id("fusion", e.getKey().location()),
                                List.of(EmiStack.of(scroll.copyWithCount(2))),
                                catalyst.isEmpty() ? List.of()
                                        : List.of(EmiIngredient.of(catalyst.stream().map(s -> (EmiIngredient) s).toList())),
                                List.of(EmiStack.of(scroll)),
                                List.of(Component.translatable("quintessence.jei.fusion.tiers",
                                                f.tier(), f.tier() + 1),
                                        Component.translatable("quintessence.jei.levels", f.levels())
                                                .withStyle(ChatFormatting.DARK_GREEN))));
                    });

            access.registryOrThrow(QDatapackRegistries.UPGRADE).entrySet().forEach(e -> {
                Upgrade u = e.getValue();
                List<Component> lines = new ArrayList<>();
                // An attribute id with no registered attribute gives null here, and the line then
                // shows the raw id instead of a translated name.
                Attribute attribute = BuiltInRegistries.ATTRIBUTE.get(u.attribute());
                lines.add(Component.literal("+" + trim(u.amount())).append(" ").append(attribute == null
                        ? Component.literal(u.attribute().toString())
                        : Component.translatable(attribute.getDescriptionId()))
                        .withStyle(ChatFormatting.BLUE));
                // Targets are listed by serialized name, joined with commas, and the upgrade's max
                // is passed as the second argument.
                lines.add(Component.translatable("quintessence.jei.upgrade.targets",
                        String.join(", ", u.targets().stream()
                                .map(t -> t.getSerializedName())
                                .toList()), u.max()));
                lines.add(Component.translatable("quintessence.jei.levels", u.levels())
                        .withStyle(ChatFormatting.DARK_GREEN));
                // Upgrade pages have no outputs, so Page draws no arrow; obsidian powder shows as
                // a catalyst only when the powder count is positive, for example 3 gives one stack
                // of 3.
                registry.addRecipe(new Page(UPGRADE, id("upgrade", e.getKey().location()),
                        List.of(EmiIngredient.of(u.ingredient())),
                        u.powder() > 0 ? List.of(EmiStack.of(new ItemStack(
                                QItems.OBSIDIAN_POWDER.get(), u.powder()))) : List.of(),
                        List.of(), lines));
            });

            // Each destination gets a binding page: a blank dimensional scroll and the
            // destination's catalyst, with four crying obsidian powder, give a scroll whose
            // destination component holds the entry's id; the level cost shown is always 15.
            access.registryOrThrow(QDatapackRegistries.DESTINATION).entrySet().forEach(e -> {
                ItemStack bound = new ItemStack(QItems.DIMENSIONAL_SCROLL.get());
                bound.set(QDataComponents.DESTINATION.get(), e.getKey().location());
                registry.addRecipe(new Page(BINDING, id("binding", e.getKey().location()),
                        List.of(EmiStack.of(new ItemStack(QItems.DIMENSIONAL_SCROLL.get())),
                                EmiIngredient.of(e.getValue().catalyst())),
                        List.of(EmiStack.of(new ItemStack(
                                QItems.CRYING_OBSIDIAN_POWDER.get(), 4))),
                        List.of(EmiStack.of(bound)),
                        List.of(Component.translatable("quintessence.jei.levels", 15)
                                .withStyle(ChatFormatting.DARK_GREEN))));
            });
        }

        registry.addRecipe(new EmiInfoRecipe(List.of(EmiStack.of(QItems.LEY_DUST.get())),
                List.of(Component.translatable("quintessence.jei.info.ley_dust")),
                Quintessence.id("info/ley_dust")));
        registry.addRecipe(new EmiInfoRecipe(List.of(EmiStack.of(QItems.SCROLL.get())),
                List.of(Component.translatable("quintessence.jei.info.scroll")),
                Quintessence.id("info/scroll")));
    }

    /**
     * Builds a page id from kind and entry under Quintessence.id; for example kind fusion and
     * entry a:b/c give the path /fusion/a/b/c. The leading slash marks these generated ids as
     * separate from real recipe ids such as the crushing ones.
     */
    private static ResourceLocation id(String kind, ResourceLocation entry) {
        return Quintessence.id("/" + kind + "/" + entry.getNamespace() + "/" + entry.getPath());
    }

    /**
     * Formats an upgrade amount: whole values print with no decimal, so 2.0 gives 2, and others
     * round to three places, so 0.12345 gives 0.123 and 1.5 stays 1.5.
     */
    private static String trim(double v) {
        return v == Math.rint(v) ? String.valueOf((long) v) : String.valueOf(Math.round(v * 1000) / 1000.0);
    }

    /** One text-and-slots page: inputs and catalysts left, outputs right, text below. */
    static final class Page implements EmiRecipe {
        /**
         * SLOT is both the horizontal step between slots and the height kept for the slot row.
         */
        private static final int SLOT = 20;
        private final EmiRecipeCategory category;
        private final ResourceLocation id;
        private final List<EmiIngredient> inputs;
        private final List<EmiIngredient> catalysts;
        private final List<EmiStack> outputs;
        /**
         * Text is kept already wrapped into display lines, so getDisplayHeight and addWidgets
         * count the same lines.
         */
        private final List<FormattedCharSequence> lines;

        Page(EmiRecipeCategory category, ResourceLocation id, List<? extends EmiIngredient> inputs,
             List<? extends EmiIngredient> catalysts, List<EmiStack> outputs, List<Component> lines) {
            this.category = category;
            this.id = id;
            // The copies are immutable, so later changes to the caller's lists cannot change the
            // page; a null element makes List.copyOf throw.
            this.inputs = List.copyOf(inputs);
            this.catalysts = List.copyOf(catalysts);
            this.outputs = List.copyOf(outputs);
            this.lines = wrap(lines);
        }

        /**
         * Splits each component to 146 pixels, inside the 150-wide display once the 2-pixel left
         * margin used in drawing is counted, so one long component can become several lines. It
         * reads the client font, so a Page can only be built on the client.
         */
        private static List<FormattedCharSequence> wrap(List<Component> lines) {
            Font font = Minecraft.getInstance().font;
            List<FormattedCharSequence> out = new ArrayList<>();
            for (Component line : lines) out.addAll(font.split(line, 146));
            return List.copyOf(out);
        }

        @Override public EmiRecipeCategory getCategory() { return category; }
        @Override public ResourceLocation getId() { return id; }
        @Override public List<EmiIngredient> getInputs() { return inputs; }
        @Override public List<EmiIngredient> getCatalysts() { return catalysts; }
        @Override public List<EmiStack> getOutputs() { return outputs; }
        @Override public int getDisplayWidth() { return 150; }
        @Override public int getDisplayHeight() {
            // Height is the slot row plus a 10-pixel gap, 10 per text line, and 4 more when there
            // is any text; two lines give 20 + 10 + 20 + 4 = 54, and no lines give 30.
            return SLOT + 10 + 10 * lines.size() + (lines.isEmpty() ? 0 : 4);
        }

        @Override
        public void addWidgets(WidgetHolder widgets) {
            // Slots run left to right from x = 4 in steps of 20, inputs first and then catalysts
            // flagged as catalysts.
            int x = 4;
            for (EmiIngredient input : inputs) {
                widgets.addSlot(input, x, 8);
                x += SLOT;
            }
            for (EmiIngredient catalyst : catalysts) {
                widgets.addSlot(catalyst, x, 8).catalyst(true);
                x += SLOT;
            }
            // The arrow and outputs are drawn only when there are outputs. The arrow sits 2 pixels
            // past the last slot and outputs start 30 pixels on, so one input and one catalyst put
            // the arrow at 46 and the output at 74.
            if (!outputs.isEmpty()) {
                widgets.addTexture(EmiTexture.EMPTY_ARROW, x + 2, 9);
                x += 30;
                for (EmiStack output : outputs) {
                    widgets.addSlot(output, x, 8).recipeContext(this);
                    x += SLOT;
                }
            }
            // Text starts below the slot row at y = 30, the same offset getDisplayHeight counts,
            // and each line is drawn in white with a shadow, 10 pixels apart.
            int y = SLOT + 10;
            for (FormattedCharSequence line : lines) {
                widgets.addText(line, 2, y, 0xFFFFFFFF, true);
                y += 10;
            }
        }
    }
}

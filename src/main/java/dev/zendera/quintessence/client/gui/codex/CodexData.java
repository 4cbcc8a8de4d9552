package dev.zendera.quintessence.client.gui.codex;

import dev.zendera.quintessence.client.ClientSpells;
import dev.zendera.quintessence.client.gui.Draw;
import dev.zendera.quintessence.core.Quintessence;
import dev.zendera.quintessence.magic.elements.Element;
import dev.zendera.quintessence.magic.elements.Elements;
import dev.zendera.quintessence.magic.pentagram.SpellMatrix;
import dev.zendera.quintessence.magic.runes.Rune;
import dev.zendera.quintessence.magic.spells.Casting;
import dev.zendera.quintessence.magic.spells.CompiledSpell;
import dev.zendera.quintessence.magic.spells.SpellDef;
import dev.zendera.quintessence.registry.QAttributes;
import dev.zendera.quintessence.registry.QDatapackRegistries;

import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;

import net.minecraft.client.Minecraft;
import net.minecraft.client.resources.language.I18n;
import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

/** The codex's lookups into the client's registries, and how it writes numbers. */
public final class CodexData {

    private CodexData() {}

    /** The registries of the world the client is in. */
    public static RegistryAccess access() {
        return Minecraft.getInstance().level.registryAccess();
    }

    /** Every entry of a data registry, by id, in id order. */
    public static <T> List<Map.Entry<ResourceLocation, T>> entries(ResourceKey<Registry<T>> key) {
        return access().registryOrThrow(key).entrySet().stream()
                .map(e -> Map.entry(e.getKey().location(), e.getValue()))
                .sorted(Comparator.comparing(e -> e.getKey().toString()))
                .toList();
    }

    /** The name of a spell, element, rune, reaction, perk card or build: {@code <kind>.<ns>.<path>}. */
    public static MutableComponent name(String kind, ResourceLocation id) {
        return ClientSpells.name(kind, id).copy();
    }

    /** The description under {@code <kind>.<ns>.<path>.desc}, when the language has one. */
    public static Optional<Component> desc(String kind, ResourceLocation id) {
        String key = kind + "." + id.getNamespace() + "." + id.getPath() + ".desc";
        return I18n.exists(key) ? Optional.of(Component.translatable(key)) : Optional.empty();
    }

    public static Registry<Element> elements() {
        return Elements.registry(access());
    }

    /** The five base elements. */
    public static List<ResourceLocation> baseElements() {
        return QAttributes.BASE_ELEMENTS.stream().map(Quintessence::id).toList();
    }

    public static int color(ResourceLocation element) {
        return Elements.color(elements(), element);
    }

    public static ItemStack elementIcon(ResourceLocation element) {
        return Elements.get(access(), element).map(e -> item(e.icon())).orElse(ItemStack.EMPTY);
    }

    public static ItemStack item(ResourceLocation id) {
        return id == null ? ItemStack.EMPTY : BuiltInRegistries.ITEM.getOptional(id).map(ItemStack::new).orElse(ItemStack.EMPTY);
    }

    public static Optional<Rune> rune(ResourceLocation id) {
        return access().registryOrThrow(QDatapackRegistries.RUNE).getOptional(id);
    }

    public static Component rarity(SpellDef.Rarity rarity) {
        return Component.translatable("quintessence.rarity." + rarity.getSerializedName())
                .withColor(Draw.rarity(rarity.ordinal()));
    }

    /** A number with at most one decimal, none when it is whole: 40, 7.5. */
    public static String num(double v) {
        double r = Math.round(v * 10) / 10.0;
        return r == Math.rint(r) ? Long.toString((long) r) : String.format(Locale.ROOT, "%.1f", r);
    }

    /** A signed share as a percentage: 0.15 reads +15%. */
    public static String pct(double v) {
        return (v >= 0 ? "+" : "-") + num(Math.abs(v) * 100) + "%";
    }

    /** A spell's mana: its cost, or the share of the pool it takes. */
    public static String mana(CompiledSpell s) {
        return s.def().hasManaShare() ? num(s.def().manaShare() * 100) + "%" : num(s.manaCost());
    }

    /** The spell a matrix makes for the local player, if it compiles. */
    public static Optional<CompiledSpell> spell(SpellMatrix matrix) {
        return Casting.compile(access(), matrix, -1, Minecraft.getInstance().player).spell();
    }
}

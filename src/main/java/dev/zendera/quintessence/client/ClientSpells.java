package dev.zendera.quintessence.client;

import dev.zendera.quintessence.core.QConfig;
import dev.zendera.quintessence.magic.spells.Casting;
import dev.zendera.quintessence.magic.spells.CompiledSpell;
import dev.zendera.quintessence.magic.spells.Grimoire;
import dev.zendera.quintessence.magic.spells.SlotMove;
import dev.zendera.quintessence.registry.QAttachments;

import java.util.Optional;

import net.minecraft.client.Minecraft;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

/**
 * The client-side face of the Grimoire: slot contents and cooldowns,
 * compiled through the same Casting pipeline.
 */
public final class ClientSpells {
    /**
     * Everything the interface needs to draw a slot.
     */
    public record SlotView(int slot, Optional<CompiledSpell> spell, ItemStack icon, Component name,
                           Component element, int color, long cooldownLeft, int cooldownTotal) {
        public boolean empty() {
            return spell.isEmpty();
        }

        /** 1 while fresh, down to 0 as the cooldown runs out. */
        public float cooldownFraction() {
            // A total of zero or less reads as ready. For example, 30 left of 60 gives 0.5, and
            // left above the total caps at 1.
            return cooldownTotal <= 0 ? 0f : Math.min(1f, (float) cooldownLeft / cooldownTotal);
        }
    }

    private ClientSpells() {
    }

    /**
     * Castable slot count; without a player, the configured count capped at 16.
     */
    public static int slots() {
        var p = mc().player;
        // Without a player, Grimoire.slots cannot be asked, so the configured count is used
        // instead, capped at 16.
        return p == null ? Math.min(16, QConfig.get(QConfig.GRIMOIRE_SLOTS)) : Grimoire.slots(p);
    }

    /**
     * The stored selection, collapsed to a castable slot.
     */
    public static int selected(Player p) {
        // The selection is always collapsed to a castable slot, even when the stored selection
        // points elsewhere.
        return SlotMove.castableSelected(p.getData(QAttachments.GRIMOIRE).selected(),
                Grimoire.slots(p));
    }

    /** Grimoire rows, as {@link Grimoire#rows}. */
    public static int rows() {
        var p = mc().player;
        return p == null ? slots() : Grimoire.rows(p);
    }

    /** Builds the drawable view of one slot, going through the shared casting pipeline. */
    public static SlotView view(Player p, int slot) {
        var grimoire = p.getData(QAttachments.GRIMOIRE);
        var binding = grimoire.get(slot);
        // An empty slot, or a player with no level, draws as a grey empty entry.
        if (binding.isEmpty() || p.level() == null) {
            return new SlotView(slot, Optional.empty(), ItemStack.EMPTY,
                    Component.translatable("quintessence.wheel.empty"), Component.empty(), 0x555555, 0, 0);
        }
        var result = Casting.compile(p.level().registryAccess(), binding.get(), slot, p);
        var compiled = result.spell();
        // A binding that fails to compile stays visible, with a barrier icon and a red broken
        // label.
        if (compiled.isEmpty()) {
            return new SlotView(slot, Optional.empty(), new ItemStack(Items.BARRIER),
                    Component.translatable("quintessence.wheel.broken"), Component.empty(), 0xAA3333, 0, 0);
        }
        var spell = compiled.get();
        ItemStack icon = new ItemStack(BuiltInRegistries.ITEM.getOptional(spell.def().icon())
                .orElse(Items.BOOK));
        long left = p.getData(QAttachments.COOLDOWNS).remaining(spell.id(), p.level().getGameTime());
        // False when compiling yields a spell id other than the one bound. That case always uses
        // the registry name.
        boolean drawn = spell.id().equals(binding.get().spell());
        Component name;
        if (!drawn) name = name("spell", spell.id());
        else if (ProceduralNames.drawn(binding.get())) name = ProceduralNames.name(spell);
        else name = name("spell", spell.id());
        return new SlotView(slot, compiled, icon, name, name("element", spell.element()),
                spell.color(), left, spell.cooldown());
    }

    /**
     * A registry id's translated name, falling back to the bare path when
     * there is no translation.
     */
    public static Component name(String kind, ResourceLocation id) {
        // For example, kind spell with id mymod:fire looks up spell.mymod.fire and shows fire when
        // untranslated.
        return Component.translatableWithFallback(kind + "." + id.getNamespace() + "." + id.getPath(), id.getPath());
    }

    static Minecraft mc() {
        return Minecraft.getInstance();
    }
}

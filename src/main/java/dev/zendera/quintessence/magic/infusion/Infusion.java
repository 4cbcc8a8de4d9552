package dev.zendera.quintessence.magic.infusion;

import dev.zendera.quintessence.core.QConfig;
import dev.zendera.quintessence.core.Quintessence;
import dev.zendera.quintessence.magic.forge.ManaGear;
import dev.zendera.quintessence.magic.path.PathEvents;
import dev.zendera.quintessence.magic.path.Paths;
import dev.zendera.quintessence.magic.staff.StaffItem;
import dev.zendera.quintessence.magic.staff.StaffMaterial;
import dev.zendera.quintessence.magic.staff.Staffs;
import dev.zendera.quintessence.registry.QAttachments;
import dev.zendera.quintessence.registry.QBlocks;
import dev.zendera.quintessence.registry.QDataComponents;
import dev.zendera.quintessence.registry.QDatapackRegistries;
import dev.zendera.quintessence.registry.QItems;

import java.util.List;
import java.util.Optional;

import net.minecraft.core.RegistryAccess;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

/// Infusion: put mana into gear (staves, mana armor, manasteel tools) together
/// with a catalyst that sets the charge's aspect, plus the Resonance ladder
/// that ranks a piece up by the mana it spends.
public final class Infusion {

    private Infusion() {}

    /// Highest resonance rank.
    public static final int MAX_RESONANCE = 5;

    public enum Kind { STAFF, ARMOR, TOOL }

    /// One resonance step's ritual: the catalysts burned in to reach the NEXT
    /// rank.
    public record Ritual(int shards, int blocks, int powder, int cryingPowder, boolean mythic) {}

    /**
     * Indexed by the piece's current resonance: entry 0 is the ritual for 0→1. Five entries cover
     * ranks 0 to 4.
     */
    public static final List<Ritual> RITUALS = List.of(
            new Ritual(4, 0, 2, 0, false),   // 0→1
            new Ritual(8, 0, 4, 0, false),   // 1→2
            new Ritual(0, 1, 8, 0, false),   // 2→3
            new Ritual(0, 2, 0, 8, false),   // 3→4
            new Ritual(0, 4, 0, 16, true)    // 4→5: also a mythic piece
    );

    /// Items counted as a mythic piece for the final ritual step.
    public static final TagKey<Item> MYTHIC = TagKey.create(Registries.ITEM, Quintessence.id("mythic_catalysts"));

    /**
     * null means the stack cannot be infused; callers test for it.
     */
    public static Kind kind(ItemStack stack) {
        if (stack.getItem() instanceof StaffItem) return Kind.STAFF;
        if (stack.getItem() instanceof ManaGear.Armor) return Kind.ARMOR;
        if (stack.is(QItems.MANASTEEL_SWORD.get()) || stack.is(QItems.MANASTEEL_PICKAXE.get())
                || stack.is(QItems.MANASTEEL_AXE.get()) || stack.is(QItems.MANASTEEL_SHOVEL.get()))
            return Kind.TOOL;
        return null;
    }

    public static InfusionData get(ItemStack stack) {
        var d = stack.get(QDataComponents.INFUSION.get());
        return d == null ? InfusionData.NONE : d;
    }

    public static boolean charged(ItemStack stack) {
        return get(stack).charge() > 0;
    }

    /// Store `data` and mirror charge onto the enchantment glint, so an infused
    /// piece reads at a glance.
    public static void set(ItemStack stack, InfusionData data) {
        stack.set(QDataComponents.INFUSION.get(), data);
        // The override is removed at zero charge, so the item falls back to its normal glint.
        if (data.charge() > 0) stack.set(DataComponents.ENCHANTMENT_GLINT_OVERRIDE, true);
        else stack.remove(DataComponents.ENCHANTMENT_GLINT_OVERRIDE);
    }

    /// Base capacity of one piece by kind; a staff's follows its core material tier.
    public static int capacity(RegistryAccess access, ItemStack stack) {
        return switch (kind(stack)) {
            case STAFF -> {
                var s = stack.get(QDataComponents.STAFF.get());
                // A staff with no STAFF component, or a core with no known material, counts as
                // tier 1.
                int tier = s == null ? 1 : Staffs.material(access, s.core()).map(StaffMaterial::tier).orElse(1);
                var caps = QConfig.ints(QConfig.INFUSION_STAFF_CAPACITY);
                // The tier is clamped into the config list: tier 1 maps to index 0, and tiers past
                // the end use the last entry.
                yield caps.get(Math.max(0, Math.min(caps.size() - 1, tier - 1)));
            }
            case ARMOR -> QConfig.get(QConfig.INFUSION_ARMOR_CAPACITY);
            case TOOL -> QConfig.get(QConfig.INFUSION_TOOL_CAPACITY);
            // `case null` lets a non-infusable stack yield 0 instead of throwing on the switch.
            case null -> 0;
        };
    }

    /// [capacity] for the player: raised by the [QConfig#TECH_CAPACITY] fraction
    /// from tech stage 1 on (see [Paths#techStage]).
    public static int capacity(RegistryAccess access, ItemStack stack, Player p) {
        int base = capacity(access, stack);                   // bare
        // Example: base 1000 with TECH_CAPACITY 0.25 gives 1250.
        return Paths.techStage(p) >= 1 ? (int) Math.round(base * (1 + QConfig.get(QConfig.TECH_CAPACITY))) : base;
    }

    /// The aspect a catalyst infuses. The manalite shard infuses no aspect (an
    /// empty inner optional); a non-hybrid element with a power attribute is
    /// infused by its [#catalystOf] item. An empty outer optional means "not a
    /// catalyst at all".
    public static Optional<Optional<ResourceLocation>> aspect(RegistryAccess access, ItemStack catalyst) {
        // The shard is tested before the element registry.
        if (catalyst.is(QItems.MANALITE_SHARD.get())) return Optional.of(Optional.empty());
        // The first element whose catalyst matches wins, in registry iteration order.
        for (var e : access.registryOrThrow(QDatapackRegistries.ELEMENT).entrySet()) {
            var el = e.getValue();
            if (!el.isHybrid() && el.powerAttribute().isPresent()
                    && catalyst.getItem() == catalystOf(e.getKey().location()))
                return Optional.of(Optional.of(e.getKey().location()));
        }
        return Optional.empty();
    }

    /// The catalyst item for an element, by its path; air for any other.
    public static Item catalystOf(ResourceLocation element) {
        return switch (element.getPath()) {
            case "fire" -> Items.BLAZE_POWDER;
            case "water" -> Items.WATER_BUCKET;
            case "earth" -> Items.ROOTED_DIRT;
            case "air" -> Items.FEATHER;
            case "aether" -> Items.AMETHYST_SHARD;
            default -> Items.AIR;
        };
    }

    /// Mana the player brings to a pour: every cell on board plus the bar.
    public static int available(Player p) {
        int cells = Cells.total(p);
        // The bar's mana is truncated to whole points.
        return cells + (int) p.getData(QAttachments.MANA).mana();
    }

    /// Infuse: pour as much mana as the piece has room for (all of it in
    /// creative) and consume one catalyst. Same aspect charges toward the cap; a
    /// different aspect REPLACES the charge. Returns the mana poured.
    public static int infuse(ServerPlayer p, ItemStack item, ItemStack catalyst) {
        if (kind(item) == null || catalyst.isEmpty()) return 0;
        var aspect = aspect(p.level().registryAccess(), catalyst);
        if (aspect.isEmpty()) return 0;

        var d = get(item);
        // A piece with no aspect and a shard both carry an empty aspect, so a shard tops up an
        // unaspected charge instead of replacing it.
        int charge = d.aspect().equals(aspect.get()) ? d.charge() : 0;
        int room = capacity(p.level().registryAccess(), item, p) - charge;
        if (room <= 0) return 0;

        // Creative fills the whole room without paying.
        int poured = p.getAbilities().instabuild ? room : Math.min(room, available(p));
        if (poured <= 0) return 0;

        if (!p.getAbilities().instabuild) {
            // Cells pay first; the mana bar covers the rest.
            float fromCells = Cells.pay(p, poured);
            // Whatever the cells did not cover comes from the bar.
            QAttachments.mana(p).spend(poured - fromCells);
        }

        // Read before shrinking: once the last item is gone the stack reads as air and gives no
        // remainder (the water bucket's bucket).
        var remainder = catalyst.getCraftingRemainingItem();
        catalyst.shrink(1);
        if (!remainder.isEmpty() && !p.getInventory().add(remainder)) p.drop(remainder, false);

        set(item, new InfusionData(aspect.get(), charge + poured, d.resonance(), d.xp()));
        return poured;
    }

    /// Draw cast charge from a piece; whatever is drawn is added to its XP
    /// toward the next resonance rank. Returns the charge actually drawn.
    public static float drain(ItemStack stack, float amount) {
        var d = get(stack);
        if (d.charge() <= 0 || amount <= 0) return 0;
        // Requests are rounded up: asking for 0.3 draws 1 charge, never more than is held.
        int take = (int) Math.min(d.charge(), Math.ceil(amount));
        set(stack, new InfusionData(d.aspect(), d.charge() - take, d.resonance(), d.xp() + take));
        return take;
    }

    /// XP threshold for the piece's next rank.
    public static int nextThreshold(InfusionData d) {
        var t = QConfig.ints(QConfig.INFUSION_RESONANCE_XP);
        // At max rank the threshold is Integer.MAX_VALUE, so canResonate is false. Ranks beyond
        // the config list reuse its last entry.
        return d.resonance() >= MAX_RESONANCE ? Integer.MAX_VALUE : t.get(Math.min(t.size() - 1, d.resonance()));
    }

    public static boolean canResonate(InfusionData d) {
        return d.resonance() < MAX_RESONANCE && d.xp() >= nextThreshold(d);
    }

    public static boolean hasRitual(Player p, InfusionData d) {
        if (p.getAbilities().instabuild) return true;
        // Clamped, though canResonate already keeps resonance below MAX_RESONANCE when called from
        // resonate().
        var r = RITUALS.get(Math.min(RITUALS.size() - 1, d.resonance()));
        return count(p, QItems.MANALITE_SHARD.get()) >= r.shards()
                && count(p, QBlocks.MANALITE_BLOCK.get().asItem()) >= r.blocks()
                && count(p, QItems.OBSIDIAN_POWDER.get()) >= r.powder()
                && count(p, QItems.CRYING_OBSIDIAN_POWDER.get()) >= r.cryingPowder()
                && (!r.mythic() || countTag(p) >= 1);
    }

    /// Burn the next rank's catalysts and raise the piece's resonance.
    public static boolean resonate(ServerPlayer p, ItemStack item) {
        var d = get(item);
        // Rank and XP are checked before the ritual items, and no item is taken unless both checks
        // pass.
        if (kind(item) == null || !canResonate(d) || !hasRitual(p, d)) return false;
        if (!p.getAbilities().instabuild) {
            var r = RITUALS.get(Math.min(RITUALS.size() - 1, d.resonance()));
            take(p, QItems.MANALITE_SHARD.get(), r.shards());
            take(p, QBlocks.MANALITE_BLOCK.get().asItem(), r.blocks());
            take(p, QItems.OBSIDIAN_POWDER.get(), r.powder());
            take(p, QItems.CRYING_OBSIDIAN_POWDER.get(), r.cryingPowder());
            if (r.mythic()) takeTag(p);
        }
        set(item, new InfusionData(d.aspect(), d.charge(), d.resonance() + 1, d.xp()));
        PathEvents.onResonance(p);
        return true;
    }

    private static int count(Player p, Item item) {
        return p.getInventory().countItem(item);
    }

    private static int countTag(Player p) {
        int n = 0;
        var inv = p.getInventory();
        for (int i = 0; i < inv.getContainerSize(); i++)
            if (inv.getItem(i).is(MYTHIC)) n += inv.getItem(i).getCount();
        return n;
    }

    private static void take(Player p, Item item, int n) {
        var inv = p.getInventory();
        // Scans from slot 0 and takes across stacks until `n` is met. hasRitual checked the counts
        // beforehand.
        for (int i = 0; i < inv.getContainerSize() && n > 0; i++) {
            var s = inv.getItem(i);
            if (s.is(item)) {
                int k = Math.min(n, s.getCount());
                s.shrink(k);
                n -= k;
            }
        }
    }

    private static void takeTag(Player p) {
        Inventory inv = p.getInventory();
        for (int i = 0; i < inv.getContainerSize(); i++) {
            // Only one item is taken, from the first slot in the tag.
            if (inv.getItem(i).is(MYTHIC)) {
                inv.getItem(i).shrink(1);
                return;
            }
        }
    }
}

package dev.zendera.quintessence.magic.forge;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import dev.zendera.quintessence.magic.ScrollData;
import dev.zendera.quintessence.magic.Scrolls;
import dev.zendera.quintessence.registry.QDataComponents;
import dev.zendera.quintessence.registry.QDatapackRegistries;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import net.minecraft.core.RegistryAccess;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.Ingredient;

/**
 * Fusion recipe from a datapack registry: the catalyst, catalyst count and level
 * cost for fusing two scrolls of a given tier (1-4) into one of the next tier.
 */
public record Fusion(int tier, Ingredient catalyst, int catalystCount, int levels) {

    /**
     * tier is limited to 1-4, catalyst_count to 1-64 (default 1) and levels to 0-100 (default 5).
     * A tier-4 recipe therefore produces tier-5 scrolls.
     */
    public static final Codec<Fusion> CODEC = RecordCodecBuilder.create(i -> i.group(
            Codec.intRange(1, 4).fieldOf("tier").forGetter(Fusion::tier),
            Ingredient.CODEC_NONEMPTY.fieldOf("catalyst").forGetter(Fusion::catalyst),
            Codec.intRange(1, 64).optionalFieldOf("catalyst_count", 1).forGetter(Fusion::catalystCount),
            Codec.intRange(0, 100).optionalFieldOf("levels", 5).forGetter(Fusion::levels))
            .apply(i, Fusion::new));

    public static Optional<Fusion> forTier(RegistryAccess access, int tier) {
        // The first recipe for the tier wins, and later ones with the same tier are ignored. The
        // result is empty when no recipe exists for that tier.
        return access.registryOrThrow(QDatapackRegistries.FUSION)
                .stream().filter(f -> f.tier() == tier).findFirst();
    }

    /**
     * The fusion result of two same-tier scrolls, empty if they don't fuse. Two
     * runes pick a learnable rune of the next tier, two spells a learnable spell;
     * otherwise, or with nothing learnable, a random scroll of the next tier. The
     * pick is seeded from {@code seed} and both scroll ids.
     */
    public static Optional<ItemStack> result(RegistryAccess access, ItemStack left, ItemStack right, long seed) {
        ScrollData a = left.get(QDataComponents.SCROLL.get());
        ScrollData b = right.get(QDataComponents.SCROLL.get());
        // Both scrolls must share a tier below 5.
        if (a == null || b == null || a.tier() != b.tier() || a.tier() >= 5) return Optional.empty();
        int tier = a.tier() + 1;
        // Only the left id is multiplied by 31, so swapping left and right changes the seed and
        // can change the pick.
        RandomSource random = RandomSource.create(seed ^ ((long) a.id().hashCode() * 31L) ^ b.id().hashCode());
        boolean runes = a.kind() == ScrollData.Kind.RUNE && b.kind() == ScrollData.Kind.RUNE;
        boolean spells = a.kind() == ScrollData.Kind.SPELL && b.kind() == ScrollData.Kind.SPELL;
        List<ResourceLocation> pool = new ArrayList<>();
        if (runes) pool.addAll(Scrolls.learnableRunes(access, tier));
        if (spells) pool.addAll(Scrolls.learnableSpells(access, tier));
        if (!pool.isEmpty()) {
            ResourceLocation id = pool.get(random.nextInt(pool.size()));
            // A rune and a spell together leave the pool empty and fall through to a random
            // scroll.
            return Optional.of(runes ? Scrolls.rune(id, tier) : Scrolls.spell(id, tier));
        }
        // No fusion happens when Scrolls.random gives null.
        return Optional.ofNullable(Scrolls.random(access, tier, random));
    }
}

package dev.zendera.quintessence.magic.merchant;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.Optional;

import net.minecraft.resources.ResourceLocation;

/**
 * One merchant trade, as data: kill N of mob M, receive a reward of a tier.
 *
 * For rune rewards without an id, the reward's {@code tier} doubles as a
 * rarity band for the rune that is picked.
 */
public record MerchantTrade(ResourceLocation mob, int kills, int tier, int weight, MerchantTrade.Reward reward) {
    /**
     * MerchantStock.roll visits exactly the tiers from 1 to MAX_TIER, and the codec keeps parsed
     * trades within MIN_TIER..MAX_TIER.
     */
    public static final int MIN_TIER = 1;
    public static final int MAX_TIER = 5;

    /**
     * The reward: a type tag plus whatever the type needs.
     * Unknown types are skipped when stock is rolled.
     */
    public record Reward(
            String type,
            int tier,
            Optional<ResourceLocation> id,
            int count,
            Optional<String> focus,
            Optional<String> cosmetic
    ) {
        /**
         * Reward tier and count default to 1 but have no range here. MerchantStock clamps them
         * where they are used.
         */
        public static final Codec<Reward> CODEC = RecordCodecBuilder.create(i -> i.group(
                Codec.STRING.fieldOf("type").forGetter(Reward::type),
                Codec.INT.optionalFieldOf("tier", 1).forGetter(Reward::tier),
                ResourceLocation.CODEC.optionalFieldOf("id").forGetter(Reward::id),
                Codec.INT.optionalFieldOf("count", 1).forGetter(Reward::count),
                Codec.STRING.optionalFieldOf("focus").forGetter(Reward::focus),
                Codec.STRING.optionalFieldOf("cosmetic").forGetter(Reward::cosmetic)
        ).apply(i, Reward::new));
    }

    /**
     * Values out of range fail the parse, and MerchantPool logs and skips that trade. Weights of
     * at least 1 keep the weighted pick's total above 0, and the default weight is 10.
     */
    public static final Codec<MerchantTrade> CODEC = RecordCodecBuilder.create(i -> i.group(
            ResourceLocation.CODEC.fieldOf("mob").forGetter(MerchantTrade::mob),
            Codec.intRange(1, 100_000).fieldOf("kills").forGetter(MerchantTrade::kills),
            Codec.intRange(MIN_TIER, MAX_TIER).fieldOf("tier").forGetter(MerchantTrade::tier),
            Codec.intRange(1, 1_000).optionalFieldOf("weight", 10).forGetter(MerchantTrade::weight),
            Reward.CODEC.fieldOf("reward").forGetter(MerchantTrade::reward)
    ).apply(i, MerchantTrade::new));
}

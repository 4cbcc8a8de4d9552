/*
 * Describes one merchant offer as an immutable record, with a Codec for serialized data and a
 * StreamCodec for network buffers, and a copy method for marking a purchase.
 */
package dev.zendera.quintessence.magic.merchant;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

/**
 * One thing the merchant is selling. A non-empty {@code cosmetic} marks a
 * cosmetic offer; {@code bought} records whether it has been purchased.
 */
public record Offer(ResourceLocation mob, int kills, int tier, ItemStack stack, String cosmetic, boolean bought) {

    /**
     * The stack, cosmetic and bought fields are optional, so data without them reads back as an
     * empty stack, a non-cosmetic offer and an unbought one.
     */
    public static final Codec<Offer> CODEC = RecordCodecBuilder.create(instance -> instance.group(
            ResourceLocation.CODEC.fieldOf("mob").forGetter(Offer::mob),
            Codec.INT.fieldOf("kills").forGetter(Offer::kills),
            Codec.INT.fieldOf("tier").forGetter(Offer::tier),
            ItemStack.OPTIONAL_CODEC.optionalFieldOf("stack", ItemStack.EMPTY).forGetter(Offer::stack),
            Codec.STRING.optionalFieldOf("cosmetic", "").forGetter(Offer::cosmetic),
            Codec.BOOL.optionalFieldOf("bought", false).forGetter(Offer::bought)
    ).apply(instance, Offer::new));

    /**
     * Fields are written and read in this exact order, which must match the record's constructor;
     * kills and tier use variable-length ints.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, Offer> STREAM_CODEC = StreamCodec.composite(
            ResourceLocation.STREAM_CODEC, Offer::mob,
            ByteBufCodecs.VAR_INT, Offer::kills,
            ByteBufCodecs.VAR_INT, Offer::tier,
            ItemStack.OPTIONAL_STREAM_CODEC, Offer::stack,
            ByteBufCodecs.STRING_UTF8, Offer::cosmetic,
            ByteBufCodecs.BOOL, Offer::bought,
            Offer::new
    );

    public boolean isCosmetic() {
        // An empty cosmetic string, the codec default, means an ordinary item offer.
        return !cosmetic.isEmpty();
    }

    /** This offer with it marked as bought. */
    public Offer asBought() {
        // Records cannot be changed, so callers must store the returned copy in place of the old
        // offer.
        return new Offer(mob, kills, tier, stack, cosmetic, true);
    }
}

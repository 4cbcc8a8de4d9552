/*
 * Declares the custom item data component types, all kept in one deferred register under the
 * "quintessence" namespace. Each type pairs a persistent Codec, used when item data is saved, with
 * a stream codec, used when it is sent over the network. The fields are Suppliers that yield the
 * registered type once the register has run. The range-checked integer codecs only constrain
 * persistent decoding, because the VAR_INT stream codecs do not check ranges.
 */
package dev.zendera.quintessence.registry;

import com.mojang.serialization.Codec;

import dev.zendera.quintessence.magic.ScrollData;
import dev.zendera.quintessence.magic.forge.Upgrades;
import dev.zendera.quintessence.magic.infusion.CellData;
import dev.zendera.quintessence.magic.infusion.InfusionData;
import dev.zendera.quintessence.magic.necro.SoulPhialItem;
import dev.zendera.quintessence.magic.staff.Chronicle;
import dev.zendera.quintessence.magic.staff.PartData;
import dev.zendera.quintessence.magic.staff.StaffData;

import java.util.function.Supplier;

import net.minecraft.core.GlobalPos;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class QDataComponents {
    /**
     * The private constructor means the class is only a holder for static component fields.
     */
    private QDataComponents() {
    }

    /**
     * REGISTER must be declared before every component field, because static initializers run in
     * textual order. A field placed above it would call registerComponentType on null and fail
     * while the class loads. Codec.intRange rejects out-of-range saved values: an essence_level of
     * 4 fails to decode, and stored_mana refuses negatives.
     */
    public static final DeferredRegister.DataComponents REGISTER =
            DeferredRegister.createDataComponents(Registries.DATA_COMPONENT_TYPE, "quintessence");

    /** Essence level, from 0 to 3. */
    public static final Supplier<DataComponentType<Integer>> ESSENCE_LEVEL = REGISTER.registerComponentType("essence_level",
            b -> b.persistent(Codec.intRange(0, 3)).networkSynchronized(ByteBufCodecs.VAR_INT));

    /** Mana stored in the item; never negative. */
    public static final Supplier<DataComponentType<Integer>> STORED_MANA = REGISTER.registerComponentType("stored_mana",
            b -> b.persistent(Codec.intRange(0, Integer.MAX_VALUE)).networkSynchronized(ByteBufCodecs.VAR_INT));

    // Scroll contents.
    public static final Supplier<DataComponentType<ScrollData>> SCROLL = REGISTER.registerComponentType("scroll",
            b -> b.persistent(ScrollData.CODEC).networkSynchronized(ScrollData.STREAM_CODEC));

    // Staff data.
    public static final Supplier<DataComponentType<StaffData>> STAFF = REGISTER.registerComponentType("staff",
            b -> b.persistent(StaffData.CODEC).networkSynchronized(StaffData.STREAM_CODEC));

    // Chronicle data.
    public static final Supplier<DataComponentType<Chronicle>> CHRONICLE = REGISTER.registerComponentType("chronicle",
            b -> b.persistent(Chronicle.CODEC).networkSynchronized(Chronicle.STREAM_CODEC));

    // Staff part data.
    public static final Supplier<DataComponentType<PartData>> STAFF_PART = REGISTER.registerComponentType("staff_part",
            b -> b.persistent(PartData.CODEC).networkSynchronized(PartData.STREAM_CODEC));

    // Soul phial contents.
    public static final Supplier<DataComponentType<SoulPhialItem.Data>> SOUL_PHIAL =
            REGISTER.registerComponentType("soul_phial",
            b -> b.persistent(SoulPhialItem.Data.CODEC).networkSynchronized(SoulPhialItem.Data.STREAM_CODEC));

    /** Rune id. */
    public static final Supplier<DataComponentType<ResourceLocation>> RUNE = REGISTER.registerComponentType("rune",
            b -> b.persistent(ResourceLocation.CODEC).networkSynchronized(ResourceLocation.STREAM_CODEC));

    /** Applied upgrades. */
    public static final Supplier<DataComponentType<Upgrades>> UPGRADES = REGISTER.registerComponentType("upgrades",
            b -> b.persistent(Upgrades.CODEC).networkSynchronized(Upgrades.STREAM_CODEC));

    /** Cell data. */
    public static final Supplier<DataComponentType<CellData>> CELL =
            REGISTER.registerComponentType("cell", b -> b.persistent(CellData.CODEC).networkSynchronized(CellData.STREAM_CODEC));

    /** Infusion data. */
    public static final Supplier<DataComponentType<InfusionData>> INFUSION =
            REGISTER.registerComponentType("infusion", b -> b.persistent(InfusionData.CODEC).networkSynchronized(InfusionData.STREAM_CODEC));

    /** Bound destination id. */
    public static final Supplier<DataComponentType<ResourceLocation>> DESTINATION =
            REGISTER.registerComponentType("destination",
            b -> b.persistent(ResourceLocation.CODEC).networkSynchronized(ResourceLocation.STREAM_CODEC));

    /** Saved recall position. */
    public static final Supplier<DataComponentType<GlobalPos>> RECALL_POINT =
            REGISTER.registerComponentType("recall_point",
            b -> b.persistent(GlobalPos.CODEC).networkSynchronized(GlobalPos.STREAM_CODEC));

    /** Gate network id. */
    public static final Supplier<DataComponentType<String>> GATE_NETWORK =
            REGISTER.registerComponentType("gate_network",
            b -> b.persistent(Codec.STRING).networkSynchronized(ByteBufCodecs.STRING_UTF8));

    /** Bound school id. */
    public static final Supplier<DataComponentType<ResourceLocation>> SCHOOL =
            REGISTER.registerComponentType("school",
            b -> b.persistent(ResourceLocation.CODEC).networkSynchronized(ResourceLocation.STREAM_CODEC));

}

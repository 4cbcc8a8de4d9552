package dev.zendera.quintessence.magic.necro;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import dev.zendera.quintessence.core.Allies;
import dev.zendera.quintessence.core.QConfig;
import dev.zendera.quintessence.registry.QAttachments;

import io.netty.buffer.ByteBuf;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.UUID;
import java.util.function.Predicate;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;

/**
 * The soul gallery: named souls kept as a separate, capped, per-player list, newest first.
 */
public record NamedSouls(List<Soul> list) {
    /** One kept mob: its entity type, untranslated first name, an optional epithet key, its rank and traits. */
    public record Soul(String type, String first, String epithet, int rank, List<String> traits) {
        /**
         * Only type and first are required; a missing epithet decodes as an empty string, a
         * missing rank as 0 and missing traits as an empty list.
         */
        public static final Codec<Soul> CODEC = RecordCodecBuilder.create(i -> i.group(
                Codec.STRING.fieldOf("type").forGetter(Soul::type),
                Codec.STRING.fieldOf("first").forGetter(Soul::first),
                Codec.STRING.optionalFieldOf("epithet", "").forGetter(Soul::epithet),
                Codec.INT.optionalFieldOf("rank", 0).forGetter(Soul::rank),
                Codec.STRING.listOf().optionalFieldOf("traits", List.of()).forGetter(Soul::traits)
        ).apply(i, Soul::new));

        /** The display name: the stored first name is literal, the epithet is a translation key. */
        public Component name() {
            return Component.literal(first).append(" ")
                    .append(epithet.isEmpty() ? Component.empty() : Component.translatable(epithet));
        }
    }

    public static final NamedSouls EMPTY = new NamedSouls(List.of());

    public static final Codec<NamedSouls> CODEC = Soul.CODEC.listOf()
            .xmap(NamedSouls::new, NamedSouls::list);
    /**
     * The network form is built from the same codec, so any field added to CODEC is also sent to
     * clients.
     */
    public static final StreamCodec<ByteBuf, NamedSouls> STREAM_CODEC = ByteBufCodecs.fromCodec(CODEC);

    /**
     * The list is copied into an unmodifiable one, so callers cannot change a record after
     * building it; List.copyOf throws on a null list or null entries.
     */
    public NamedSouls { list = List.copyOf(list); }

    /** Puts the soul first and drops the oldest entries beyond the cap (at least one is kept). */
    public NamedSouls with(Soul s, int cap) {
        List<Soul> out = new ArrayList<>(list);
        out.add(0, s);
        while (out.size() > Math.max(1, cap)) out.remove(out.size() - 1);
        return new NamedSouls(out);
    }

    /** Removes the entry at the index; out-of-range is a no-op. */
    public NamedSouls without(int index) {
        // Returns this same instance, so callers can detect the no-op by identity.
        if (index < 0 || index >= list.size()) return this;
        List<Soul> out = new ArrayList<>(list);
        out.remove(index);
        return new NamedSouls(out);
    }

    public static NamedSouls of(Player p) {
        return p.getData(QAttachments.NAMED_SOULS);
    }

    /**
     * Whether the necromancer may keep a soul claimed by {@code victims}: false as soon as one online
     * victim other than the necromancer is not friendly to them. Offline victims do not block.
     *
     * @param online does a player with this UUID currently exist on the server
     * @param friendly is this player currently friendly to the necromancer
     */
    public static boolean consent(java.util.UUID necromancer, Collection<java.util.UUID> victims,
            Predicate<java.util.UUID> online, Predicate<java.util.UUID> friendly) {
        // An empty victim list always consents, and the necromancer's own UUID never blocks.
        for (java.util.UUID v : victims) {
            if (!v.equals(necromancer) && online.test(v) && !friendly.test(v)) return false;
        }
        return true;
    }

    /**
     * Keeps a slain named nemesis: files it into the gallery, after a consent check against
     * the online {@link Allies} (see {@link #consent}) when that is enabled. Requires necromancy
     * enabled and stage 1 or higher. On refusal a gray system line is sent; returns whether the soul was kept.
     */
    public static boolean onNemesis(net.minecraft.server.MinecraftServer server, ServerPlayer p, Soul soul,
            Collection<java.util.UUID> victims) {
        // These refusals send no message, unlike the consent refusal below.
        if (!QConfig.get(QConfig.NECRO_ENABLED) || NecroStage.of(p) < 1) return false;
        if (QConfig.get(QConfig.NAMED_CONSENT) && !consent(p.getUUID(), victims,
                id -> server.getPlayerList().getPlayer(id) != null,
                id -> { ServerPlayer v = server.getPlayerList().getPlayer(id);
                        // The player is looked up again here because the two predicates are tested
                        // separately.
                        return v != null && Allies.friend(p, v); })) {
            p.sendSystemMessage(Component.translatable("quintessence.named.refused", soul.name())
                    .withStyle(ChatFormatting.GRAY));
            return false;
        }
        p.setData(QAttachments.NAMED_SOULS, of(p).with(soul, QConfig.get(QConfig.NAMED_CAP)));
        p.sendSystemMessage(Component.translatable("quintessence.named.kept", soul.name())
                .withStyle(ChatFormatting.DARK_AQUA));
        return true;
    }
}

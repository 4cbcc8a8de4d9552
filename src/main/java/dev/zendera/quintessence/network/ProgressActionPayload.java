package dev.zendera.quintessence.network;

import dev.zendera.quintessence.core.Quintessence;
import dev.zendera.quintessence.magic.progress.Affinities;
import dev.zendera.quintessence.magic.progress.Mastery;
import dev.zendera.quintessence.magic.progress.PerkCard;
import dev.zendera.quintessence.magic.progress.PerkCards;
import dev.zendera.quintessence.magic.progress.ProgressEvents;
import dev.zendera.quintessence.magic.progress.Progression;
import dev.zendera.quintessence.magic.progress.Titles;

import io.netty.buffer.ByteBuf;

import java.util.Arrays;
import java.util.Locale;
import java.util.Optional;

import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;

/**
 * All the one-line progression decisions in one packet: spend the perk point, choose an affinity,
 * forget one, wear a title, manage cards. Applied and validated on the server.
 */
public record ProgressActionPayload(int action, ResourceLocation id, int arg) implements CustomPacketPayload {

    /**
     * These numbers are the action codes on the wire, so both sides must agree on them and they
     * must not be renumbered.
     */
    public static final int PICK_PERK = 0;
    public static final int CHOOSE_AFFINITY = 1;
    public static final int CLEAR_AFFINITY = 2;
    public static final int WEAR_TITLE = 3;
    /** Buy a card. */
    public static final int BUY_CARD = 4;
    /** Equip a card. */
    public static final int EQUIP_CARD = 5;
    /** Unequip a card. */
    public static final int UNEQUIP_CARD = 6;
    /** Choose the path focus ({@code ""} clears it). */
    public static final int SET_PATH_FOCUS = 7;
    /** Reset the equipped cards. */
    public static final int RESPEC = 8;

    /** The "none" marker on the wire. */
    public static final ResourceLocation NONE = Quintessence.id("none");

    /** Perk-point spends encode as node*10 + index into this array. */
    private static final char[] PERKS = {'P', 'T', 'H'};

    public static final Type<ProgressActionPayload> TYPE = new Type<>(Quintessence.id("progress_action"));

    /**
     * id is always written, so actions that ignore it still need a non-null id, such as NONE.
     */
    public static final StreamCodec<ByteBuf, ProgressActionPayload> CODEC = StreamCodec.composite(
            ByteBufCodecs.VAR_INT, ProgressActionPayload::action,
            ResourceLocation.STREAM_CODEC, ProgressActionPayload::id,
            ByteBufCodecs.VAR_INT, ProgressActionPayload::arg,
            ProgressActionPayload::new);

    /** Validate and apply. Returns whether anything changed. */
    public boolean apply(ServerPlayer p) {
        boolean ok = switch (action) {
            // arg packs node*10 + perk index: 21 means node 2, perk 'T'. The arg >= 0 check keeps
            // a negative arg from giving a negative remainder and indexing outside PERKS.
            case PICK_PERK -> arg >= 0 && (arg % 10) < PERKS.length && Mastery.pick(p, id, arg / 10, PERKS[arg % 10]);
            case CHOOSE_AFFINITY -> Affinities.choose(p, id, arg);
            // Clearing always counts as a change, so it always triggers the push below.
            case CLEAR_AFFINITY -> { Affinities.clear(p, arg); yield true; }
            // NONE takes the current title off.
            case WEAR_TITLE -> Titles.wear(p, id.equals(NONE) ? Optional.empty() : Optional.of(id));
            case BUY_CARD -> report(p, PerkCards.buy(p, id));
            case EQUIP_CARD -> report(p, PerkCards.equip(p, id));
            case UNEQUIP_CARD -> report(p, PerkCards.unequip(p, id));
            case SET_PATH_FOCUS -> {
                // Only the path of id is compared, so the namespace is ignored.
                String w = id.equals(NONE) ? "" : id.getPath();
                // Path.NONE's own name is not accepted as a focus. An unknown name changes nothing
                // and returns false.
                boolean known = w.isEmpty() || java.util.Arrays.stream(PerkCard.Path.values())
                        .anyMatch(x -> x != PerkCard.Path.NONE && x.getSerializedName().equals(w));
                if (known) Progression.of(p).setPathFocus(w.isEmpty() ? Optional.empty() : Optional.of(w));
                yield known;
            }
            case RESPEC -> report(p, PerkCards.respec(p, false));
            default -> false;
        };
        // Only a successful action marks progression dirty and flushes it.
        if (ok) {
            // Push the changed progression to the client.
            Progression.of(p).markDirty();
            ProgressEvents.flush(p);
        }
        return ok;
    }

    /** Shows a short line when a card action did not go through. */
    private static boolean report(ServerPlayer p, PerkCards.Result r) {
        // Locale.ROOT keeps the key's case stable in any locale: a result named A_B looks up
        // quintessence.card.a_b. true shows the message on the action bar.
        if (r != PerkCards.Result.OK) {
            p.displayClientMessage(Component.translatable("quintessence.card." + r.name().toLowerCase(java.util.Locale.ROOT)), true);
        }
        return r == PerkCards.Result.OK;
    }

    @Override
    public Type<ProgressActionPayload> type() {
        return TYPE;
    }
}

/*
 * Sends a single player one DiscoveryPayload per discovery. Each payload carries a kind constant
 * and the discovered id, so the client can show a toast. Spells pick their kind through spellKind,
 * while elements, runes and cores use fixed kinds. A core has no id of its own, so one is built
 * from its focus's serialized name.
 */
package dev.zendera.quintessence.magic;

import dev.zendera.quintessence.core.Quintessence;
import dev.zendera.quintessence.magic.spells.SecretSpells;
import dev.zendera.quintessence.magic.spells.SpellFocus;
import dev.zendera.quintessence.network.DiscoveryPayload;

import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.PacketDistributor;

/** Sends discovery toasts to a player. Kinds: 0 spell, 1 formula
 *  spell, 2 element, 3 rune, 4 core, 5 secret spell. */
public final class DiscoveryToasts {

    private DiscoveryToasts() {
    }

    /** The toast kind for a discovered spell. */
    public static int spellKind(boolean secret, boolean formula) {
        // Secret takes precedence over formula, so a secret formula spell is sent as SECRET. Only
        // a non-secret spell can be sent as FORMULA.
        return secret ? DiscoveryPayload.SECRET : formula ? DiscoveryPayload.FORMULA : DiscoveryPayload.SPELL;
    }

    public static void spell(ServerPlayer p, ResourceLocation id, boolean formula) {
        // The empty array fills the varargs for extra payloads, so exactly one payload goes out.
        PacketDistributor.sendToPlayer(p,
                new DiscoveryPayload(spellKind(SecretSpells.isSecret(id), formula), id), new CustomPacketPayload[0]);
    }

    /** A newly discovered element. */
    public static void element(ServerPlayer p, ResourceLocation id) {
        PacketDistributor.sendToPlayer(p,
                new DiscoveryPayload(DiscoveryPayload.ELEMENT, id), new CustomPacketPayload[0]);
    }

    /** A newly discovered rune. */
    public static void rune(ServerPlayer p, ResourceLocation id) {
        PacketDistributor.sendToPlayer(p,
                new DiscoveryPayload(DiscoveryPayload.RUNE, id), new CustomPacketPayload[0]);
    }

    /** A newly discovered spell core. */
    public static void core(ServerPlayer p, SpellFocus focus) {
        // The id is built by passing the focus's serialized name through Quintessence.id. The
        // client therefore receives it as a resource location, like the other kinds.
        PacketDistributor.sendToPlayer(p,
                new DiscoveryPayload(DiscoveryPayload.CORE,
                        Quintessence.id(focus.getSerializedName())), new CustomPacketPayload[0]);
    }
}

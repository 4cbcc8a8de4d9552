package dev.zendera.quintessence.magic.spells;

import dev.zendera.quintessence.core.Quintessence;
import dev.zendera.quintessence.magic.Knowledge;
import dev.zendera.quintessence.registry.QAttachments;

import java.util.List;
import java.util.Map;

import net.minecraft.ChatFormatting;
import net.minecraft.advancements.AdvancementHolder;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;

/**
 * Secret spells and their discovery rewards. When a secret spell is first
 * learned, the runes listed for it are unlocked on the learner, a chat
 * message is sent, and a hidden advancement is granted.
 */
public final class SecretSpells {
    private SecretSpells() {}

    public record Secret(List<ResourceLocation> runes, String message, ResourceLocation advancement) {}

    /**
     * Map.of rejects duplicate keys when the class initialises, so each secret spell id may appear
     * only once. An empty rune list means the secret gives only its message and advancement.
     */
    private static final Map<ResourceLocation, Secret> SECRETS = Map.of(
            Quintessence.id("black_hole"), new Secret(
                    List.of(Quintessence.id("hurl"), Quintessence.id("seek")),
                    "quintessence.secret.black_hole", Quintessence.id("something_vast")),
            Quintessence.id("rewind"), new Secret(
                    List.of(), "quintessence.secret.rewind", Quintessence.id("rewound")),
            Quintessence.id("stasis"), new Secret(
                    List.of(), "quintessence.secret.stasis", Quintessence.id("held_breath")),
            Quintessence.id("eclipse"), new Secret(
                    List.of(), "quintessence.secret.eclipse", Quintessence.id("darkness_at_noon")),
            Quintessence.id("gravity_well"), new Secret(
                    List.of(), "quintessence.secret.gravity_well", Quintessence.id("weightless")),
            Quintessence.id("spell_mirror"), new Secret(
                    List.of(), "quintessence.secret.spell_mirror", Quintessence.id("reflected")),
            Quintessence.id("last_judgement"), new Secret(
                    List.of(), "quintessence.secret.last_judgement", Quintessence.id("last_verdict")));

    /** Whether the spell is a secret. */
    public static boolean isSecret(ResourceLocation spell) {
        return SECRETS.containsKey(spell);
    }

    /**
     * Runs the discovery reward when a secret spell is learned: unlocks its
     * runes, synchronises knowledge, sends the secret's message, and grants
     * the hidden advancement. No-op for ordinary spells.
     */
    public static void onLearned(ServerPlayer p, ResourceLocation spell) {
        Secret s = SECRETS.get(spell);
        if (s == null) return;
        Knowledge k = p.getData(QAttachments.KNOWLEDGE);
        // Runes are unlocked before the sync so the client gets them all in the one update.
        for (ResourceLocation r : s.runes()) k.unlockRune(r);
        p.syncData(QAttachments.KNOWLEDGE);
        p.sendSystemMessage(Component.translatable(s.message())
                .withStyle(ChatFormatting.DARK_PURPLE, ChatFormatting.ITALIC));
        // An advancement id that is not loaded is skipped without error. The criterion awarded is
        // "done", so each advancement must define a criterion of that name.
        AdvancementHolder hold = p.server.getAdvancements().get(s.advancement());
        if (hold != null) p.getAdvancements().award(hold, "done");
    }
}

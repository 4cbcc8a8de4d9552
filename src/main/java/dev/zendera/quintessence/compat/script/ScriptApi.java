package dev.zendera.quintessence.compat.script;

import dev.zendera.quintessence.core.Quintessence;
import dev.zendera.quintessence.magic.Scrolls;
import dev.zendera.quintessence.magic.progress.Progression;
import dev.zendera.quintessence.magic.spells.Casting;
import dev.zendera.quintessence.magic.spells.SecretSpells;
import dev.zendera.quintessence.network.QNetwork;
import dev.zendera.quintessence.registry.QAttachments;
import dev.zendera.quintessence.registry.QDatapackRegistries;

import java.util.Locale;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;

/**
 * Server-side helpers for scripts, built on the existing mod API. Spell/element ids
 * are given as strings ("quintessence:fireball" or a bare path, assumed quintessence
 * namespace).
 */
public final class ScriptApi {
    private ScriptApi() {}

    /** Parses "ns:path", or a bare path (quintessence namespace). Null on null or blank input. */
    public static ResourceLocation id(String raw) {
        if (raw == null || raw.isBlank()) return null;
        // The ':' check runs on the untrimmed string, then both branches trim. A string with a
        // colon goes through tryParse, which gives null for a malformed id instead of throwing.
        return raw.indexOf(':') < 0
                ? Quintessence.id(raw.trim())
                : ResourceLocation.tryParse(raw.trim());
    }

    // --- mana ---

    public static float mana(ServerPlayer player) {
        return QAttachments.mana(player).mana();
    }

    public static float maxMana(ServerPlayer player) {
        return QAttachments.mana(player).max();
    }

    /** Sets the pool and syncs it to the client. */
    public static void setMana(ServerPlayer player, float amount) {
        var pool = QAttachments.mana(player);
        pool.set(amount);
        // Sync first, then markSent, so the pool is flagged as sent only after syncData has been
        // called for this value.
        player.syncData(QAttachments.MANA);
        pool.markSent();
    }

    public static void addMana(ServerPlayer player, float amount) {
        // A negative amount drains mana. Any limit on the result is left to the pool's set, since
        // nothing is clamped here.
        setMana(player, QAttachments.mana(player).mana() + amount);
    }

    // --- knowledge ---

    public static boolean knowsSpell(ServerPlayer player, String spellId) {
        var id = id(spellId);
        return id != null && player.getData(QAttachments.KNOWLEDGE).knowsSpell(id);
    }

    public static boolean knowsElement(ServerPlayer player, String elementId) {
        var id = id(elementId);
        return id != null && player.getData(QAttachments.KNOWLEDGE).knowsElement(id);
    }

    /**
     * Teach a spell. Refuses ids that are not live datapack spells (no ghost
     * knowledge entries) and fires the secret-spell hooks on a new unlock.
     *
     * @return true if this call newly unlocked the spell
     */
    public static boolean learnSpell(ServerPlayer player, String spellId) {
        var id = id(spellId);
        // Unknown or unparsable ids return false before the knowledge attachment is touched, so no
        // entry is stored for a spell the datapacks do not define.
        if (id == null || !player.level().registryAccess()
                .registryOrThrow(QDatapackRegistries.SPELL).containsKey(id)) return false;
        boolean fresh = player.getData(QAttachments.KNOWLEDGE).unlockSpell(id);
        // The secret-spell hook fires only on a first unlock. Re-learning a known spell does not
        // fire it again.
        if (fresh) SecretSpells.onLearned(player, id);
        // Knowledge is synced even when the spell was already known.
        player.syncData(QAttachments.KNOWLEDGE);
        return fresh;
    }

    public static boolean learnElement(ServerPlayer player, String elementId) {
        var id = id(elementId);
        if (id == null || !player.level().registryAccess()
                .registryOrThrow(QDatapackRegistries.ELEMENT).containsKey(id)) return false;
        // Unlike learnSpell, no secret-spell hook runs for elements.
        boolean fresh = player.getData(QAttachments.KNOWLEDGE).unlockElement(id);
        player.syncData(QAttachments.KNOWLEDGE);
        return fresh;
    }

    public static boolean forgetSpell(ServerPlayer player, String spellId) {
        var id = id(spellId);
        var knowledge = player.getData(QAttachments.KNOWLEDGE);
        // A null id returns false without calling forgetSpell. Knowledge is synced only when
        // something was removed.
        boolean forgot = id != null && knowledge.forgetSpell(id);
        if (forgot) player.syncData(QAttachments.KNOWLEDGE);
        return forgot;
    }

    // --- progression ---

    public static int ap(ServerPlayer player) {
        return Progression.of(player).ap();
    }

    /** Script-driven AP. No-op for amount <= 0. */
    public static void giveAp(ServerPlayer player, int amount) {
        // Zero and negative amounts are ignored, so this can never take AP away.
        if (amount > 0) Progression.of(player).earnAp(amount);
    }

    public static long stat(ServerPlayer player, String key) {
        return Progression.of(player).stats().total(key);
    }

    // --- items ---

    /** "spell" | "rune" | "element"; tier clamps to 1..5. Empty stack on junk. */
    public static ItemStack scroll(String type, String id, int tier) {
        var rl = id(id);
        if (rl == null) return ItemStack.EMPTY;
        // Example: tier 0 becomes 1 and tier 9 becomes 5.
        int t = Math.max(1, Math.min(5, tier));
        // type must be non-null. Locale.ROOT keeps "SPELL" matching "spell" whatever the default
        // locale is.
        return switch (type.toLowerCase(Locale.ROOT)) {
            case "spell" -> Scrolls.spell(rl, t);
            case "rune" -> Scrolls.rune(rl, t);
            case "element" -> Scrolls.element(rl, t);
            default -> ItemStack.EMPTY;
        };
    }

    // --- casting ---

    /**
     * Start a cast from a hotbar slot through the normal pipeline and tell the
     * player the result.
     *
     * @return the name of the resulting {@code Casting.Failure}
     */
    public static String cast(ServerPlayer player, int hotbarSlot) {
        Casting.Failure failure = Casting.start(player, hotbarSlot);
        // The player is told every result, and the script gets the enum constant's name.
        QNetwork.tell(player, failure);
        return failure.name();
    }
}

package dev.zendera.quintessence.magic.gate;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.core.GlobalPos;
import net.minecraft.core.UUIDUtil;
import net.minecraft.world.item.ItemStack;

/**
 * A Gate Core's stored state: who owns it, who may touch it, which keys it holds
 * (up to four), the chosen destination, what mana it stores, and where it channels,
 * with {@code linkKey} naming the key that opened the link.
 */
public record CoreData(Optional<UUID> owner, String access, List<ItemStack> keys, String chosen, boolean enabled,
                       int mana, boolean receiving, Optional<GlobalPos> link, String linkKey, long created) {
    /**
     * These are the values the access field holds. Decoding defaults a missing value to TEAM.
     */
    public static final String OWNER = "owner";
    public static final String TEAM = "team";
    public static final String EVERYONE = "everyone";

    /** A gate reads at most this many keys. */
    public static final int MAX_KEYS = 4;


    /** Keys ride in four slots, always four, empty slots padded. */
    public CoreData {
        // Every construction path, including the with-copies and decoding, ends with exactly four
        // slots. Keys past the fourth are dropped and the list becomes immutable.
        keys = pad(keys);
    }

    private static List<ItemStack> pad(List<ItemStack> in) {
        List<ItemStack> out = new ArrayList<>(MAX_KEYS);
        for (int i = 0; i < MAX_KEYS; i++) out.add(i < in.size() ? in.get(i) : ItemStack.EMPTY);
        return List.copyOf(out);
    }

    /** The default state of a new core. */
    public static CoreData fresh(Optional<UUID> owner, long now) {
        // A new core is team access, enabled, empty of mana and keys, not receiving and unlinked.
        return new CoreData(owner, TEAM, List.of(), "", true, 0, false, Optional.empty(), "", now);
    }

    /** The first empty slot, or -1 when all four are occupied. */
    public int freeSlot() {
        // Because of padding, this loop always scans four slots.
        for (int i = 0; i < keys.size(); i++) if (keys.get(i).isEmpty()) return i;
        return -1;
    }

    /** The keys actually held. */
    public List<ItemStack> heldKeys() {
        return keys.stream().filter(k -> !k.isEmpty()).toList();
    }


    public CoreData withAccess(String value) {
        return new CoreData(owner, value, keys, chosen, enabled, mana, receiving, link, linkKey, created);
    }

    public CoreData withMana(int value) {
        return new CoreData(owner, access, keys, chosen, enabled, value, receiving, link, linkKey, created);
    }

    public CoreData withKeys(List<ItemStack> value) {
        return new CoreData(owner, access, value, chosen, enabled, mana, receiving, link, linkKey, created);
    }

    public CoreData withChosen(String value) {
        return new CoreData(owner, access, keys, value, enabled, mana, receiving, link, linkKey, created);
    }

    public CoreData withEnabled(boolean value) {
        return new CoreData(owner, access, keys, chosen, value, mana, receiving, link, linkKey, created);
    }

    /**
     * The destination and the key that opened it are set together, so neither outlives the other.
     */
    public CoreData withLink(Optional<GlobalPos> to, String forKey) {
        return new CoreData(owner, access, keys, chosen, enabled, mana, receiving, to, forKey, created);
    }

    /** Opened from elsewhere: marked as receiving, linked back the way it came, with no link key. */
    public CoreData asReceiving(GlobalPos back) {
        // The link key is cleared because this side did not open the link.
        return new CoreData(owner, access, keys, chosen, enabled, mana, true, Optional.of(back), "", created);
    }


    /**
     * Decoding goes through Raw so the legacy selected field can still be read.
     */
    public static final Codec<CoreData> CODEC = RecordCodecBuilder.<Raw>create(i -> i.group(
        UUIDUtil.CODEC.optionalFieldOf("owner").forGetter(Raw::owner),
        Codec.STRING.optionalFieldOf("access", TEAM).forGetter(Raw::access),
        ItemStack.OPTIONAL_CODEC.listOf().optionalFieldOf("keys", List.of()).forGetter(Raw::keys),
        Codec.INT.optionalFieldOf("selected", -1).forGetter(Raw::selected),
        Codec.STRING.optionalFieldOf("chosen", "").forGetter(Raw::chosen),
        Codec.BOOL.optionalFieldOf("enabled", true).forGetter(Raw::enabled),
        Codec.INT.optionalFieldOf("mana", 0).forGetter(Raw::mana),
        Codec.BOOL.optionalFieldOf("receiving", false).forGetter(Raw::receiving),
        GlobalPos.CODEC.optionalFieldOf("link").forGetter(Raw::link),
        Codec.STRING.optionalFieldOf("link_key", "").forGetter(Raw::linkKey),
        Codec.LONG.optionalFieldOf("created", 0L).forGetter(Raw::created)
    ).apply(i, Raw::new)).xmap(Raw::data, d -> new Raw(d.owner, d.access, d.keys, -1, d.chosen, d.enabled, d.mana, d.receiving, d.link, d.linkKey, d.created));

    /** Older data carried {@code selected} as an index into the keys; it becomes the chosen destination when none was stored. */
    private record Raw(Optional<UUID> owner, String access, List<ItemStack> keys, int selected, String chosen, boolean enabled, int mana, boolean receiving, Optional<GlobalPos> link, String linkKey, long created) {
        CoreData data() {
            List<ItemStack> slots = new ArrayList<>(keys);
            String pick = chosen;
            // The legacy index applies only when no chosen destination was stored, the index is
            // non-negative, and the raw list holds at least one key.
            if (pick.isEmpty() && selected >= 0 && !keys.isEmpty()) {
                // The raw list is not padded yet, so the index wraps over the stored keys. For
                // example, selected 5 with 4 keys reads slot 1.
                ItemStack old = keys.get(Math.floorMod(selected, keys.size()));
                // A key with no destination leaves the choice empty.
                pick = dev.zendera.quintessence.magic.gate.GateKeyItem.destinationId(old).map(Object::toString).orElse("");
            }
            return new CoreData(owner, access, pad(slots), pick, enabled, mana, receiving, link, linkKey, created);
        }
    }
}

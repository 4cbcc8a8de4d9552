package dev.zendera.quintessence.client.morph;

import com.mojang.authlib.GameProfile;
import com.mojang.authlib.properties.Property;

import dev.zendera.quintessence.magic.morph.MorphForm;
import dev.zendera.quintessence.magic.morph.Morphs;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.resources.DefaultPlayerSkin;
import net.minecraft.client.resources.PlayerSkin;

/**
 * The skin a morph into a player wears, built from the form's texture property through the
 * skin manager and kept in a small cache per morphed-into player.
 */
public final class MorphSkins {

    /** At most this many skins are cached. */
    private static final int MAX = 24;

    private record Entry(PlayerSkin skin, long fetched) {}

    // access-order, so the least recently used entry is the one that goes
    private static final Map<UUID, Entry> CACHE =
            new LinkedHashMap<UUID, Entry>(16, 0.75F, true) {
                @Override protected boolean removeEldestEntry(Map.Entry<UUID, MorphSkins.Entry> eldest) {
                    return size() > MAX;
                }
            };

    private MorphSkins() {}

    /** The borrowed skin of a player morphed into another player, or null otherwise. */
    public static PlayerSkin skin(AbstractClientPlayer p) {
        MorphForm form = Morphs.active(p).orElse(null);
        // Only the texture is borrowed; the model stays the player's own.
        if (form == null || !form.isPlayer() || form.skin().isEmpty()) return null;
        UUID id = form.player().get();
        long now = System.currentTimeMillis();
        Entry e = CACHE.get(id);
        PlayerSkin fallback = DefaultPlayerSkin.get(id);
        // The default texture stands in while the real skin is loading, so an entry still showing
        // it is asked for again once it is a second old.
        if (e != null && (!e.skin().texture().equals(fallback.texture()) || now - e.fetched() < 1000L))
            return e.skin();
        // A profile carrying the form's texture property, with its signature when it has one.
        GameProfile profile = new GameProfile(id, form.name());
        profile.getProperties().put("textures",
                new Property("textures", form.skin(), form.signature().isEmpty() ? null : form.signature()));
        // Returns a skin at once; the texture itself loads in the background.
        PlayerSkin skin = Minecraft.getInstance().getSkinManager().getInsecureSkin(profile);
        CACHE.put(id, new Entry(skin, now));
        return skin;
    }
}

// Stand-in for Minecraft's SkinManager: plain, written from this mod's calls.
package net.minecraft.client.resources;

import com.mojang.authlib.GameProfile;
import java.util.concurrent.CompletableFuture;

/** No skin server: every profile wears its default skin. */
public class SkinManager {
    public PlayerSkin getInsecureSkin(GameProfile profile) { return DefaultPlayerSkin.get(profile.getId()); }

}

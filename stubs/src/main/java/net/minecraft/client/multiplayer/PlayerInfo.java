// Stand-in for Minecraft's PlayerInfo: plain, written from this mod's calls.
package net.minecraft.client.multiplayer;

import com.mojang.authlib.GameProfile;
import net.minecraft.client.resources.DefaultPlayerSkin;
import net.minecraft.client.resources.PlayerSkin;

public class PlayerInfo {
    private final GameProfile profile;

    public PlayerInfo(GameProfile profile, boolean enforcesSecureChat) { this.profile = profile; }

    public GameProfile getProfile() { return profile; }
    /**
     * Default skin for the UUID; profile textures ignored.
     */
    public PlayerSkin getSkin() { return DefaultPlayerSkin.get(profile.getId()); }
}

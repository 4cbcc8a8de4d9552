// Stand-in for Minecraft's DefaultPlayerSkin: plain, written from this mod's calls.
package net.minecraft.client.resources;

import java.util.UUID;
import net.minecraft.resources.ResourceLocation;

public class DefaultPlayerSkin {
    private static final String[] NAMES = {"alex", "ari", "efe", "kai", "makena", "noor", "steve", "sunny", "zuri"};
    private static final PlayerSkin[] SKINS = new PlayerSkin[NAMES.length * 2];

    static {
        for (int i = 0; i < NAMES.length; i++) {
            SKINS[i] = skin("slim", NAMES[i], PlayerSkin.Model.SLIM);
            SKINS[i + NAMES.length] = skin("wide", NAMES[i], PlayerSkin.Model.WIDE);
        }
    }

    private static PlayerSkin skin(String dir, String name, PlayerSkin.Model model) {
        return new PlayerSkin(ResourceLocation.withDefaultNamespace("textures/entity/player/" + dir + "/" + name + ".png"), null, null, null, model, true);
    }

    public static PlayerSkin get(UUID id) { return SKINS[Math.floorMod(id.hashCode(), SKINS.length)]; }
}

// Stand-in for Minecraft's MobCategory: plain, written from this mod's calls.
package net.minecraft.world.entity;

import com.mojang.serialization.Codec;
import net.minecraft.util.StringRepresentable;

/**
 * Only four categories, with no spawn caps; Minecraft's enum has more, each with a cap.
 */
public enum MobCategory implements StringRepresentable {
    MONSTER("monster", false, false),
    CREATURE("creature", true, true),
    AMBIENT("ambient", true, false),
    MISC("misc", true, true);

    public static final Codec<MobCategory> CODEC = StringRepresentable.fromEnum(MobCategory::values);

    private final String name;
    private final boolean isFriendly;
    private final boolean isPersistent;

    MobCategory(String name, boolean isFriendly, boolean isPersistent) {
        this.name = name;
        this.isFriendly = isFriendly;
        this.isPersistent = isPersistent;
    }

    public String getName() { return name; }

    public boolean isFriendly() { return isFriendly; }

    public boolean isPersistent() { return isPersistent; }

    @Override
    public String getSerializedName() { return name; }
}

// Stand-in for Minecraft's EntityTypeTest: plain, written from this mod's calls.
package net.minecraft.world.level.entity;

public interface EntityTypeTest<B, T extends B> {
    static <B, T extends B> EntityTypeTest<B, T> forClass(Class<T> cls) {
        return new EntityTypeTest<>() {
            @Override
            public T tryCast(B value) {
                return cls.isInstance(value) ? cls.cast(value) : null;
            }

            @Override
            public Class<? extends B> getBaseClass() {
                return cls;
            }
        };
    }

    T tryCast(B value);

    Class<? extends B> getBaseClass();
}

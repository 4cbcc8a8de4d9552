// Stand-in for Minecraft's ProjectileDeflection: plain, written from this mod's calls.
package net.minecraft.world.entity.projectile;

import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;

@FunctionalInterface
public interface ProjectileDeflection {
    ProjectileDeflection NONE = (projectile, deflector, random) -> {};
    ProjectileDeflection REVERSE = (projectile, deflector, random) -> {
        float turn = 170.0F + random.nextFloat() * 20.0F;
        projectile.setDeltaMovement(projectile.getDeltaMovement().scale(-0.5));
        projectile.setYRot(projectile.getYRot() + turn);
        projectile.yRotO += turn;
        projectile.hasImpulse = true;
    };

    void deflect(Projectile projectile, Entity deflector, RandomSource random);
}

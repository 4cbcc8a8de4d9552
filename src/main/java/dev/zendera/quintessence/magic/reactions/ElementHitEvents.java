/*
 * Turns server-side damage and lightning strikes into element hits. melee classifies a damage
 * source as a Blow (tamed mob, thrall or staff-wielding player). onDamage credits that Blow to the
 * owning player where one exists and forwards it to ElementHits.hit with the post-damage amount.
 * Lightning goes through as a WORLD hit with no source.
 */
package dev.zendera.quintessence.magic.reactions;

import dev.zendera.quintessence.core.Quintessence;
import dev.zendera.quintessence.magic.SpellDamage;
import dev.zendera.quintessence.magic.necro.Thralls;
import dev.zendera.quintessence.magic.staff.StaffMaterial;
import dev.zendera.quintessence.magic.staff.Staffs;

import java.util.Optional;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Player;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.entity.EntityStruckByLightningEvent;
import net.neoforged.neoforge.event.entity.living.LivingDamageEvent;

public final class ElementHitEvents {
    private static final ResourceLocation SOUL = Quintessence.id("soul");
    private static final ResourceLocation LIGHTNING = Quintessence.id("lightning");

    private ElementHitEvents() {
    }

    public record Blow(HitKind kind, LivingEntity attacker, ResourceLocation element) {
    }

    /**
     * Spell damage is skipped, and the direct entity must be the attacker itself, so projectiles
     * and other indirect hits yield nothing.
     */
    public static Optional<Blow> melee(ServerLevel level, DamageSource source) {
        if (source.is(SpellDamage.SPELL)) return Optional.empty();
        Entity attacker = source.getEntity();
        if (attacker == null || source.getDirectEntity() != attacker
                || !(attacker instanceof LivingEntity living)) {
            return Optional.empty();
        }
        // Tamed is tested before thrall, so a mob that counts as both is treated as tamed, with
        // the earth element.
        if (Thralls.isTamed(living)) {
            return Optional.of(new Blow(HitKind.TAMED, living, Quintessence.id("earth")));
        }
        if (Thralls.isThrall(living)) {
            return Optional.of(new Blow(HitKind.THRALL, living, SOUL));
        }
        // A player only produces a blow while holding a staff whose core material maps to an
        // element; otherwise the result is empty.
        if (living instanceof Player) {
            return Staffs.held(living)
                    .flatMap(d -> Staffs.material(level.registryAccess(), d.core()))
                    .flatMap(StaffMaterial::element)
                    .map(el -> new Blow(HitKind.STAFF, living, el));
        }
        return Optional.empty();
    }

    @SubscribeEvent
    public static void onDamage(LivingDamageEvent.Post event) {
        if (!(event.getEntity().level() instanceof ServerLevel level)) return;
        melee(level, event.getSource()).ifPresent(b -> {
            // Thrall and tamed blows are credited to the owner player when the attacker is a Mob,
            // while the attacker itself still goes through as the direct entity.
            LivingEntity credited = b.kind() == HitKind.THRALL || b.kind() == HitKind.TAMED
                    ? ((b.attacker() instanceof Mob m)
                            ? Thralls.ownerPlayer(m) : b.attacker())
                    : b.attacker();
            // If no owner is found, the attacker is credited instead, which keeps the source
            // non-null so the hit can still react.
            if (credited == null) credited = b.attacker();
            ElementHits.hit(level, b.kind(), credited, event.getEntity(),
                    b.attacker(), b.element(), event.getNewDamage());
        });
    }

    @SubscribeEvent
    public static void onLightning(EntityStruckByLightningEvent event) {
        if (!(event.getEntity() instanceof LivingEntity target)) return;
        if (!(target.level() instanceof ServerLevel level)) return;
        // With a null source and WORLD unable to react, lightning can only mark the lightning
        // element on the target, using a fixed damage of 5.
        ElementHits.hit(level, HitKind.WORLD, null, target, event.getLightning(), LIGHTNING, 5.0f);
    }
}

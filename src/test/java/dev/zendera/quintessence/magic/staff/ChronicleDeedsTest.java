/*
 * Gives a player a held copper staff and checks its chronicle component as deeds happen. Spell
 * damage reaches the chronicle in batches: a kill flushes what was batched before it, and the
 * killing blow's own share arrives on a later flush. A plain melee hit adds no kill, and entering
 * the Nether adds its dimension id.
 */
package dev.zendera.quintessence.magic.staff;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.zendera.quintessence.Host;
import dev.zendera.quintessence.core.CoreSupport;
import dev.zendera.quintessence.magic.SpellDamage;
import dev.zendera.quintessence.registry.QDataComponents;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.item.ItemStack;
import org.junit.jupiter.api.Test;

/** A held staff's chronicle keeps the spell damage it dealt, its spell kills and the dimensions it entered. */
class ChronicleDeedsTest {
    @Test
    void spellDamageKillsAndDimensionsAreWrittenIntoTheHeldStaff() {
        ServerPlayer p = Host.player("CvChronicler");
        ServerLevel level = p.serverLevel();
        p.teleportTo(133_000.5, 64, 0.5);
        ResourceLocation copper = ResourceLocation.parse("quintessence:copper");
        // Built from three copper parts, one for each StaffPart.
        ItemStack staff = Staffs.staff(Host.server().registryAccess(), StaffData.of(
                new PartData(StaffPart.CORE, copper), new PartData(StaffPart.HEAD, copper), new PartData(StaffPart.HANDLE, copper)));
        p.setItemInHand(InteractionHand.MAIN_HAND, staff);
        Zombie z = CoreSupport.zombie(level, 133_002.5, 64, 0.5);
        float health = z.getHealth();
        // SpellDamage.hurt is passed the player both as the source and as the caster.
        SpellDamage.hurt(level, z, p, p, 6F, 0xFF0000);
        SpellDamage.hurt(level, z, p, p, 100F, 0xFF0000); // the kill flushes the damage batched before it
        Chronicle c = p.getMainHandItem().get(QDataComponents.CHRONICLE.get());
        // One kill from the 100-damage blow; only the 6 batched before it have been written so
        // far.
        assertEquals(1, c.kills());
        assertEquals(6L, c.damage());
        Host.tick(100); // the killing blow's share comes with the next flush
        // The total counts only the health the zombie had, not the 100 dealt: with 20 health, that
        // is 6 + 14 = 20.
        assertEquals((long) health, p.getMainHandItem().get(QDataComponents.CHRONICLE.get()).damage());
        // a plain hit by hand is not the staff's deed
        Zombie other = CoreSupport.zombie(level, 133_003.5, 64, 0.5);
        // A player-attack damage source does not go through SpellDamage, so the kill count stays
        // at 1.
        other.hurt(level.damageSources().playerAttack(p), 100F);
        assertEquals(1, p.getMainHandItem().get(QDataComponents.CHRONICLE.get()).kills());

        p.teleportTo(Host.server().getLevel(ServerLevel.NETHER), 16.5, 70, 0.5, 0F, 0F);
        // The chronicle is read right after the teleport, with no tick in between.
        assertTrue(p.getMainHandItem().get(QDataComponents.CHRONICLE.get()).dimensions().contains("minecraft:the_nether"));
        // Puts the player back in the overworld.
        p.teleportTo(Host.server().overworld(), 133_000.5, 64, 0.5, 0F, 0F);
    }
}

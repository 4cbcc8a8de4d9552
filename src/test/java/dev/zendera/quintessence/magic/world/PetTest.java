/*
 * The first test spawns a wild pet of kind Pet.DANTE by command. It checks that a bone offer takes
 * nothing and feeds cod until the pet is tamed, with one fish eaten per offer. Once the pet is
 * owned, fish heals 4 and a bare hand toggles sitting, and the saved NBT must carry kind, sitting
 * state and owner. The second test checks the bone sword's durability of 180 and that bone, not
 * cod, repairs it.
 */
package dev.zendera.quintessence.magic.world;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.zendera.quintessence.Host;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.phys.AABB;
import org.junit.jupiter.api.Test;

/** Wild pets: the admin command spawns one, food tames it, then food heals and a bare hand sits it down. */
class PetTest {
    private static final int X = 36_000;

    @Test
    void wildDanteIsSpawnedTamedWithFishHealedAndSat() {
        ServerPlayer p = Host.player("WdPets");
        p.teleportTo(X + 0.5, 64, 0.5);
        assertEquals(1, Host.server().getCommands().performPrefixedCommand(p.createCommandSourceStack(), "quintessence pet dante"));
        // The first pet within three blocks of the player is the one just spawned.
        Pet pet = p.serverLevel().getEntitiesOfClass(Pet.class, new AABB(p.blockPosition()).inflate(3)).get(0);
        assertFalse(pet.tamed());
        assertEquals(Pet.DANTE, pet.kind());
        // a bone is not Dante's food: nothing is taken
        p.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.BONE, 5));
        p.interactOn(pet, InteractionHand.MAIN_HAND);
        assertEquals(5, p.getMainHandItem().getCount());
        // cod: each offer is eaten, one in three takes
        p.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.COD, 64));
        int fed = 0;
        // The cap of 60 offers keeps a long run of failed rolls from looping forever.
        while (!pet.tamed() && fed < 60) {
            p.interactOn(pet, InteractionHand.MAIN_HAND);
            fed++;
        }
        assertTrue(pet.tamed());
        // Every offer eats one cod whether or not it takes, e.g. taming on the third offer leaves
        // 61.
        assertEquals(64 - fed, p.getMainHandItem().getCount());
        assertEquals(p.getUUID(), pet.ownerId());
        // owned: fish heals 4
        pet.setHealth(pet.getMaxHealth() - 6);
        p.interactOn(pet, InteractionHand.MAIN_HAND);
        assertEquals(pet.getMaxHealth() - 2, pet.getHealth(), 1e-4);
        // a bare hand toggles sitting, which is saved
        p.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
        p.interactOn(pet, InteractionHand.MAIN_HAND);
        assertTrue(pet.sitting());
        CompoundTag saved = new CompoundTag();
        // The saved keys are PetKind, Sitting and PetOwner, with the owner as a UUID string.
        pet.addAdditionalSaveData(saved);
        assertEquals(Pet.DANTE, saved.getInt("PetKind"));
        assertTrue(saved.getBoolean("Sitting"));
        assertEquals(p.getUUID().toString(), saved.getString("PetOwner"));
        pet.discard();
    }

    @Test
    void boneSwordWearsLikeStoneAndMendsWithBone() {
        Host.server();
        var sword = (net.minecraft.world.item.TieredItem) dev.zendera.quintessence.registry.QItems.BONE_SWORD.get();
        // A max damage of 180 is what makes it wear like stone.
        assertEquals(180, new ItemStack(sword).getMaxDamage());
        assertTrue(sword.getTier().getRepairIngredient().test(new ItemStack(Items.BONE)));
        assertFalse(sword.getTier().getRepairIngredient().test(new ItemStack(Items.COD)));
    }
}

package dev.zendera.quintessence.client.world;

import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.blaze3d.vertex.PoseStack;

import dev.zendera.quintessence.Host;
import dev.zendera.quintessence.core.Quintessence;
import dev.zendera.quintessence.magic.world.Pet;

import net.minecraft.client.Minecraft;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.Test;
import software.bernie.geckolib.cache.object.GeoBone;
import software.bernie.geckolib.renderer.GeoEntityRenderer;

/** A melee pet's hair (or a ram's mane), bones of its own model, swings back as it runs forward. */
class PetHairSwingTest {

    @SuppressWarnings("unchecked")
    private static GeoBone[] pose(Pet pet, String bone) {
        var renderer = (GeoEntityRenderer<Pet>) Minecraft.getInstance().getEntityRenderDispatcher().getRenderer(pet);
        assertNotNull(renderer);
        // Each frame the renderer bakes the pet's model, its bones at rest, and lets it pose them;
        // two frames fall in each game tick.
        for (int frame = 0; frame < 14; frame++) {
            pet.tickCount = frame / 2;
            renderer.render(pet, 0, 0, new PoseStack(), Minecraft.getInstance().renderBuffers().bufferSource(), 0xF000F0);
        }
        GeoBone[] bones = new GeoBone[3];
        for (int i = 0; i < 3; i++) {
            bones[i] = renderer.getGeoModel().getAnimationProcessor().getBone(bone + i);
        }
        return bones;
    }

    private static Pet running(ServerPlayer owner, int kind) {
        Pet pet = Pet.create(owner, kind, Quintessence.id("fire"), 1);
        pet.yBodyRot = 0; // facing +Z
        pet.setDeltaMovement(new Vec3(0, 0, 0.2));
        return pet;
    }

    @Test
    void meleePetsHairSwingsOnTheirBonesAndTheRamsManeRootMovesLess() {
        ServerPlayer owner = Host.player("Hair");
        GeoBone[] hair = pose(running(owner, Pet.MICHAEL), "hair_");
        assertTrue(hair[0].getRotX() > 0, "hair tilts back when running forward");

        GeoBone[] mane = pose(running(owner, Pet.FURRAS), "mane_");
        assertTrue(mane[0].getRotX() > 0 && mane[0].getRotX() < hair[0].getRotX());
    }
}

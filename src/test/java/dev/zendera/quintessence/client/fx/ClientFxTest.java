/*
 * Checks client visuals driven by data set on the server player: cast-pose and flight-pose
 * rotations on a humanoid model, whether the glow renderer takes an effect itself, and rune
 * circles being dropped on logout. State is attached with server.setData and read back through the
 * local player from me(). Each test that sets a cast or pose puts it back to IDLE.
 */
package dev.zendera.quintessence.client.fx;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.zendera.quintessence.Host;
import dev.zendera.quintessence.client.fx.glow.GlowFx;
import dev.zendera.quintessence.client.fx.glow.GlowSprites;
import dev.zendera.quintessence.core.Quintessence;
import dev.zendera.quintessence.magic.spells.CastPose;
import dev.zendera.quintessence.magic.spells.CastState;
import dev.zendera.quintessence.magic.spells.SpellDef;
import dev.zendera.quintessence.api.FxKind;
import dev.zendera.quintessence.network.FxPayload;
import dev.zendera.quintessence.network.RuneCirclesPayload;
import dev.zendera.quintessence.registry.QAttachments;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.network.PacketDistributor;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Client effects: the pose hook's targets, glow routing of streaks, rune circles across a logout. */
class ClientFxTest {
    private static ServerPlayer server;

    @BeforeAll
    static void join() {
        server = Host.player("ClientFx");
    }

    private static LocalPlayer me() {
        return Minecraft.getInstance().player;
    }

    /**
     * A fresh model each time, so every rotation starts at zero and any nonzero value comes from
     * the hook under test.
     */
    private static HumanoidModel<LocalPlayer> model() {
        Map<String, ModelPart> parts = new HashMap<>();
        for (String n : List.of("head", "hat", "body", "right_arm", "left_arm", "right_leg", "left_leg"))
            parts.put(n, new ModelPart(List.of(), new HashMap<>()));
        return new HumanoidModel<>(new ModelPart(List.of(), parts));
    }

    @Test
    void castPoseMovesTheArmsAndFlyingPoseTheHead() {
        long now = server.level().getGameTime();
        // A slam pose starting now and ending 40 ticks later.
        server.setData(QAttachments.CAST_POSE.get(), new CastPose(CastPose.Kind.SLAM.ordinal(), now, now + 40, 10, 0xFF0000));
        HumanoidModel<LocalPlayer> m = model();
        // Sampled 5 ticks into the pose, while it is still running.
        CastPoseAnimator.apply(m, me(), me().tickCount + 5);
        assertNotEquals(0f, m.rightArm.xRot);
        assertNotEquals(0f, m.leftArm.xRot);
        // An ended pose leaves the arms alone.
        server.setData(QAttachments.CAST_POSE.get(), CastPose.IDLE);
        // Sampled with the pose ended, so the arm's x rotation must stay at zero.
        HumanoidModel<LocalPlayer> idle = model();
        CastPoseAnimator.apply(idle, me(), me().tickCount);
        assertEquals(0f, idle.rightArm.xRot);

        // Flying with a body-form spell while moving makes the model lie along travel.
        server.setData(QAttachments.CAST.get(), new CastState(Optional.of(Quintessence.id("fly")), 0, now, 0,
                SpellDef.CastType.INSTANT, 1f));
        try {
            // Each tick moves the player 0.6 blocks east, with xo holding the old x, so the client
            // sees horizontal travel while flying.
            for (int i = 0; i < 5; i++) {
                me().xo = me().getX();
                me().setPos(me().getX() + 0.6, me().getY(), me().getZ());
                Minecraft.getInstance().tick();
            }
            assertTrue(FlightPose.lying(me()) > 0);
            HumanoidModel<LocalPlayer> flying = model();
            FlightPose.pose(flying, me());
            assertTrue(flying.head.xRot < 0);
            assertTrue(flying.rightArm.zRot > 0 && flying.leftArm.zRot < 0);
        } finally {
            // Clears the fly cast even if an assertion fails.
            server.setData(QAttachments.CAST.get(), CastState.IDLE);
        }
    }

    @Test
    void glowStyleLeavesStreaksToTheWorldRenderer() {
        // Glow routing needs its sprites loaded before the checks below mean anything.
        assertTrue(GlowSprites.ready());
        var level = Minecraft.getInstance().level;
        // A streak runs from one point to another 10 blocks east; the vortex has a single point.
        FxPayload streak = new FxPayload(FxKind.STREAK.id(), 0, 70, 0, 10, 70, 0, 0xFF8800, 1f, 0, 0);
        FxPayload vortex = new FxPayload(FxKind.VORTEX.id(), 0, 70, 0, 0, 70, 0, 0xFF8800, 1f, 0, 0);
        // False means the glow path leaves the streak to the world renderer; true means it drew
        // the vortex itself.
        assertFalse(GlowFx.world(level, streak, 1.0));
        assertTrue(GlowFx.world(level, vortex, 1.0));
    }

    @Test
    void runeCirclesAreForgottenOnLogout() {
        var rune = Quintessence.id("empower");
        // The payload's rune is visible through RuneCircles straight away, with no ticks in
        // between.
        PacketDistributor.sendToPlayer(server, new RuneCirclesPayload(me().getId(), List.of(rune)));
        assertEquals(List.of(rune), RuneCircles.of(me()));
        // Posts the logout event directly, and the circles are expected to be cleared by it.
        NeoForge.EVENT_BUS.post(new ClientPlayerNetworkEvent.LoggingOut(Minecraft.getInstance().gameMode, me()));
        assertTrue(RuneCircles.of(me()).isEmpty());
    }
}

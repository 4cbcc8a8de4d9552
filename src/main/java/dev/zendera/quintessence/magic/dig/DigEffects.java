package dev.zendera.quintessence.magic.dig;

import dev.zendera.quintessence.api.FxKind;
import dev.zendera.quintessence.magic.elements.Elements;
import dev.zendera.quintessence.network.DigBurnPayload;
import dev.zendera.quintessence.network.Fx;
import dev.zendera.quintessence.registry.QSounds;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.network.PacketDistributor;

/// Dig's feedback: burn positions streamed to nearby clients, the pulse ring, and
/// one grouped sound when the dig completes.
public final class DigEffects {

    /// Radius around each chunk's centre within which players receive the burns.
    private static final double RANGE = 96;

    /**
     * A burnTicks of zero or less marks the burn as instant.
     */
    public record Timing(long startTick, int burnTicks) { }

    private DigEffects() { }

    /// Stream the burn positions, chunk by chunk, to every player within range of
    /// each chunk's centre.
    public static void slice(ServerLevel level, ServerPlayer caster, List<BlockPos> positions,
                             DigStyle style, Timing timing) {
        // An empty list sends nothing.
        if (positions.isEmpty()) return;
        int rgb = Elements.color(Elements.registry(level.registryAccess()), style.element());
        int look = look(style.element());
        for (List<BlockPos> chunk : DigBurnPayload.chunks(positions)) {
            List<Long> longs = new ArrayList<>(chunk.size());
            double cx = 0, cy = 0, cz = 0;
            for (BlockPos p : chunk) {
                longs.add(p.asLong());
                cx += p.getX(); cy += p.getY(); cz += p.getZ();
            }
            int n = chunk.size();
            // each chunk carries the caster's eye position.
            DigBurnPayload payload = new DigBurnPayload(look, timing.burnTicks() <= 0, rgb,
                    Math.min(255, timing.burnTicks()),
                    (float) caster.getX(), (float) caster.getEyeY(), (float) caster.getZ(), longs);
            // The averaged block corners plus 0.5 give the chunk's mean block centre. No player is
            // excluded, so the caster receives it too when in range.
            PacketDistributor.sendToPlayersNear(level, null,
                    cx / n + 0.5, cy / n + 0.5, cz / n + 0.5, RANGE, payload);
        }
    }

    /// The pulse ring around the centre, radius clamped to 0.5..3.
    public static void ring(ServerLevel level, Vec3 centre, DigStyle style, float radius) {
        int rgb = Elements.color(Elements.registry(level.registryAccess()), style.element());
        Fx.play(level, FxKind.RING, centre, rgb, Mth.clamp(radius, 0.5f, 3f));
    }

    /// Completion: one grouped sound at the centroid - the hiss, the chime, and a
    /// sizzle when the style smelts or is fire. More blocks play louder; harder
    /// blocks play lower.
    public static void finished(ServerLevel level, List<BlockPos> gone, DigStyle style, float hardness) {
        if (gone.isEmpty()) return;
        double cx = 0, cy = 0, cz = 0;
        for (BlockPos p : gone) { cx += p.getX(); cy += p.getY(); cz += p.getZ(); }
        int n = gone.size();
        float scale = volume(n);
        float pitch = pitch(hardness);
        // Example: blocks at x 0 and 3 centre the sound at x 2.0.
        double px = cx / n + 0.5, py = cy / n + 0.5, pz = cz / n + 0.5;
        play(level, QSounds.DIG_HISS.get(), px, py, pz, scale, pitch);
        play(level, QSounds.DIG_CHIME.get(), px, py, pz, scale * 0.5f, pitch * 0.7f);
        if (style.smelt() || DigStyle.FIRE.equals(style.element())) {
            play(level, QSounds.DIG_SIZZLE.get(), px, py, pz, scale * 0.8f,
                    0.9f + 0.2f * level.random.nextFloat());
        }
    }

    /// The grouped sound's volume curve: grows with the block count, capped at 1.
    public static float volume(int blocks) {
        // One block plays at 0.38; 22 or more blocks play at full volume. Negative counts count as
        // zero.
        return Mth.clamp(0.35f + 0.03f * Math.max(0, blocks), 0.35f, 1.0f);
    }

    /// The pitch curve: harder blocks, lower note.
    public static float pitch(float hardness) {
        // Hardness 0 gives 1.4 and hardness 1.5 gives 1.34. The 0.6 floor is reached at hardness
        // 20.
        return Mth.clamp(1.4f - 0.04f * Math.max(0, hardness), 0.6f, 1.4f);
    }

    private static void play(ServerLevel level, SoundEvent sound, double x, double y, double z,
                             float volume, float pitch) {
        level.playSound(null, x, y, z, sound, SoundSource.BLOCKS, volume, pitch);
    }

    static int look(ResourceLocation element) {
        // Matches on the path only, ignoring the namespace; any other element uses look 5.
        return switch (element.getPath()) {
            case "earth" -> DigBurnPayload.EARTH;
            case "fire" -> DigBurnPayload.FIRE;
            case "water" -> DigBurnPayload.WATER;
            case "air" -> DigBurnPayload.AIR;
            case "aether" -> DigBurnPayload.AETHER;
            default -> DigBurnPayload.OTHER;
        };
    }
}

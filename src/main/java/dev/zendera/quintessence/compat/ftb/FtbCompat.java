package dev.zendera.quintessence.compat.ftb;

import dev.ftb.mods.ftbchunks.api.FTBChunksAPI;
import dev.ftb.mods.ftblibrary.math.ChunkDimPos;
import dev.ftb.mods.ftbteams.api.FTBTeamsAPI;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

/** Hooks into FTB Teams and FTB Chunks. */
public final class FtbCompat {

    private FtbCompat() {}

    /** True when both are players in the same FTB team; non-players never match. */
    public static boolean sameTeam(LivingEntity caster, Entity other) {
        if (!(caster instanceof Player a) || !(other instanceof Player b)) return false;
        FTBTeamsAPI.API api = FTBTeamsAPI.api();
        // A manager that has not loaded yet counts as no shared team, so the check fails closed
        // instead of reaching for the manager.
        if (!api.isManagerLoaded()) return false;
        return api.getManager().arePlayersInSameTeam(a.getUUID(), b.getUUID());
    }

    /** FTB Chunks claim check. */
    public static boolean claimed(Level level, BlockPos pos) {
        FTBChunksAPI.API api = FTBChunksAPI.api();
        // Any claim counts, whoever owns it. Before the claim manager loads, every position reads
        // as unclaimed.
        return api.isManagerLoaded() && api.getManager().getChunk(new ChunkDimPos(level, pos)) != null;
    }
}

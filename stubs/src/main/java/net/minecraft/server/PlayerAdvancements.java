// Stand-in for Minecraft's PlayerAdvancements: plain, written from this mod's calls.
package net.minecraft.server;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.advancements.AdvancementHolder;
import net.minecraft.advancements.AdvancementProgress;
import net.minecraft.server.level.ServerPlayer;

public class PlayerAdvancements {
    private final ServerPlayer player;
    private final Map<AdvancementHolder, AdvancementProgress> progress = new HashMap<>();

    public PlayerAdvancements(ServerPlayer player) {
        this.player = player;
    }

    public AdvancementProgress getOrStartProgress(AdvancementHolder holder) {
        return progress.computeIfAbsent(holder, h -> new AdvancementProgress(h.value().criteria()));
    }

    public boolean award(AdvancementHolder holder, String criterion) {
        AdvancementProgress p = getOrStartProgress(holder);
        boolean wasDone = p.isDone();
        boolean changed = p.grantProgress(criterion);
        if (changed && !wasDone && p.isDone()) {
            // Completion only prints a line here; the game's class also grants rewards and may
            // announce it.
            System.out.println("[advancement " + player.getGameProfile().getName() + "] " + holder.id());
        }
        return changed;
    }

    public ServerPlayer getPlayer() { return player; }
}

package dev.zendera.quintessence.client.fx;

import dev.zendera.quintessence.client.ClientSpells;
import dev.zendera.quintessence.core.QClientConfig;
import dev.zendera.quintessence.magic.BloodDebt;
import dev.zendera.quintessence.magic.ManaPool;
import dev.zendera.quintessence.registry.QAttachments;
import dev.zendera.quintessence.registry.QSounds;

import net.minecraft.client.Minecraft;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.entity.player.Player;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;

/**
 * Gentle nudges, not alarms: a low-mana heartbeat, a blood-debt pulse, and a click as a spell slot comes off cooldown. Tempo (and the pulse's volume) react to
 * how bad things get. Config-gated.
 */
public final class FeedbackSounds {

    /** Below this mana fraction the heartbeat starts (never in creative). */
    static final float LOW_MANA = 0.15F;

    /** Below this blood-debt level the pulse stays silent. */
    static final int DEBT_LEVEL = 3;

    /**
     * Tick counters shared across ticks. Each resets to 0 when its condition ends, so the next
     * sound waits a full interval.
     */
    private static int beat;
    private static int pulse;
    private static boolean wasCooling;
    private static long lastClick;

    private FeedbackSounds() {}

    /**
     * Plays a sound through the UI pipeline, not positioned in the world, scaled by the feedback group volume.
     */
    private static void play(SoundEvent sound, float volume, float pitch) {
        Minecraft.getInstance()
                .getSoundManager()
                .play(SimpleSoundInstance.forUI(sound, pitch, volume * SoundGroups.volume(SoundGroups.Group.FEEDBACK)));
    }

    @SubscribeEvent
    public static void onTick(ClientTickEvent.Post e) {
        Minecraft mc = Minecraft.getInstance();
        Player p = mc.player;
        if (p == null || mc.level == null || mc.isPaused() || !QClientConfig.get(QClientConfig.FEEDBACK)) return;
        if (p.isCreative() || p.isSpectator()) return;

        ManaPool mana = p.getData(QAttachments.MANA);
        // A pool with no capacity counts as full. That avoids dividing by zero and keeps the
        // heartbeat silent.
        float fraction = mana.max() <= 0 ? 1 : mana.mana() / mana.max();
        if (fraction < LOW_MANA && mana.max() > 0) {
            // The worse it gets, the faster the heart beats.
            int interval = (int) (14 + 20 * (fraction / LOW_MANA));
            if (++beat >= interval) {
                beat = 0;
                play(QSounds.HEARTBEAT.get(), 0.5F, 1F);
            }
        } else beat = 0;

        int level = p.getData(QAttachments.BLOOD_DEBT).level();
        if (level >= DEBT_LEVEL) {
            // Interval is 70 - 8 * level, floored at 24: level 3 gives 46 ticks, level 5 gives 30,
            // level 6 and up give 24. Volume rises 0.08 per level from 0.25 and is capped at 0.7
            // (level 5 gives 0.65).
            if (++pulse >= Math.max(24, 70 - level * 8)) {
                pulse = 0;
                play(QSounds.BLOOD_PULSE.get(), Math.min(0.7F, 0.25F + 0.08F * level), 1F);
            }
        } else pulse = 0;

        // Click when the selected spell's cooldown just ran out (10-tick gap to avoid repeated clicks).
        ClientSpells.SlotView view = ClientSpells.view(p, ClientSpells.selected(p));
        boolean cooling = view.spell().isPresent() && view.cooldownLeft() > 0;
        // Fires only on the tick a cooldown goes from running to done. A slot switch that ends
        // cooling also counts, hence the 10-tick gap.
        if (wasCooling && !cooling && mc.level.getGameTime() - lastClick > 10) {
            lastClick = mc.level.getGameTime();
            play(QSounds.COOLDOWN_READY.get(), 0.4F, 1F);
        }
        wasCooling = cooling;
    }
}

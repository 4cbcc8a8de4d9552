package dev.zendera.quintessence.client.necro;

import dev.zendera.quintessence.client.fx.glow.GlowFx;
import dev.zendera.quintessence.core.QClientConfig;
import dev.zendera.quintessence.magic.necro.Thralls;
import dev.zendera.quintessence.registry.QAttachments;

import net.minecraft.client.Minecraft;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;

/**
 * Slow green motes curling off active thralls — an idle summon reads as a living
 * presence, not dark geometry. Named thralls carry a brighter, more frequent
 * trickle plus the occasional glint, telling "works under its own name" from
 * the nameless muscle. One gated random onset per thrall per tick, so the budget
 * is the thrall count; skipped entirely with effects off or quality low.
 */
public final class ThrallFx {

    private ThrallFx() {}

    @SubscribeEvent
    public static void onTick(ClientTickEvent.Post event) {
        var mc = Minecraft.getInstance();
        // Skips all thralls when there is no level or player, when glow effects are off, or when
        // effect quality is low.
        if (mc.level == null || mc.player == null || !GlowFx.on()
                || QClientConfig.get(QClientConfig.EFFECT_QUALITY) == QClientConfig.EffectQuality.LOW) return;
        double q = GlowFx.quantity();
        for (Entity e : mc.level.entitiesForRendering()) {
            // Only untamed thralls emit motes. Tamed ones drop out here, as they do in
            // ThrallGlowLayer.
            if (!(e instanceof Mob m) || !m.hasData(QAttachments.THRALL)
                    || m.hasData(QAttachments.TAMED)) continue;
            // Compares squared distances: 32 * 32 = 1024 keeps emitters within 32 blocks without a
            // square root.
            if (m.distanceToSqr(mc.player) > 32 * 32 || m.isInvisible()) continue;
            boolean named = Thralls.isNamed(m);
            // This is a per-tick chance scaled by GlowFx.quantity(). At a quantity of 1, a named
            // thrall emits on about half its ticks and an unnamed one on about 18%.
            if (mc.level.random.nextDouble() > (named ? 0.5 : 0.18) * q) continue;
            RandomSource r = mc.level.random;
            // Spawn points spread ±half the bounding-box width on x and z, and run from feet to
            // top on y.
            double x = m.getX() + (r.nextDouble() - 0.5) * m.getBbWidth();
            double y = m.getY() + r.nextDouble() * m.getBbHeight();
            double z = m.getZ() + (r.nextDouble() - 0.5) * m.getBbWidth();
            // About one in three named emissions is a glint.
            boolean glint = named && r.nextInt(3) == 0;
            // Upward speed runs 0.025..0.045. The integer argument runs 22..31.
            GlowFx.drift(mc.level, glint ? "shine" : "mote", x, y, z,
                    (r.nextDouble() - 0.5) * 0.010, 0.025 + r.nextDouble() * 0.020,
                    (r.nextDouble() - 0.5) * 0.010, 0x6FE0B8,
                    named ? 0.20F : 0.12F, 0.020F,
                    22 + r.nextInt(10), named ? 0.8F : 0.6F);
        }
    }
}

package dev.zendera.quintessence.magic.status;

import dev.zendera.quintessence.core.QConfig;
import dev.zendera.quintessence.core.Quintessence;
import dev.zendera.quintessence.magic.hex.Hex;
import dev.zendera.quintessence.magic.hex.Hexes;
import dev.zendera.quintessence.magic.reactions.ElementAura;
import dev.zendera.quintessence.registry.QAttachments;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;

/**
 * Derives what is active on an entity right now: hexes, aura marks, and the
 * basic conditions (burning, chilled, frail, wet).
 */
public final class Statuses {
    /** Status kinds, each with its display colour. */
    public enum Kind {
        /**
         * Colours are 0xRRGGBB.
         */
        BURNING(0xFF8A2B), WET(0x4FA8FF), CHILLED(0xBFEFFF),
        FRAIL(0xD9E6F2), MARKED(0xFFFFFF), HEX(0xB48CFF);

        public final int color;

        Kind(int color) {
            this.color = color;
        }

        /**
         * Uses Locale.ROOT so ids used in texture paths and translation keys are the same in every
         * locale.
         */
        public String id() {
            return name().toLowerCase(Locale.ROOT);
        }
    }

    /**
     * One active status. {@code element} is non-null only for {@link Kind#MARKED}
     * and carries which element the mark is; {@code hex} is set only for {@link Kind#HEX}.
     */
    public record Entry(Kind kind, ResourceLocation element, float fraction, Hex hex) {
        public Entry(Kind kind, ResourceLocation element, float fraction) {
            this(kind, element, fraction, null);
        }

        public ResourceLocation icon() {
            // For example, a BURNING entry gives textures/status/burning.png, and a hex entry uses
            // "hex_" plus its hex kind id.
            return Quintessence.id("textures/status/" + (hex != null ? "hex_" + hex.kind().id() : kind.id()) + ".png");
        }

        public int color() {
            return hex != null ? hex.kind().color() : kind.color;
        }

        /** The localized display name. */
        public Component name() {
            if (hex != null) return Component.translatable(hex.kind().key());
            // Falls back to the element's path when there is no translation for it.
            if (element != null) return Component.translatable("quintessence.status.marked",
                    Component.translatableWithFallback(
                            "element." + element.getNamespace() + "." + element.getPath(), element.getPath()));
            return Component.translatable("quintessence.status." + kind.id());
        }
    }

    private Statuses() {
    }

    /**
     * Everything currently active on {@code e}: hexes first, then aura marks,
     * then conditions. Each entry carries the fill fraction it should show:
     * a hex's own remaining share, the share of the reaction window left for a
     * mark, the freezing progress for chilled, the remaining frail time over
     * 600 ticks, and a full fraction for burning and wet.
     */
    public static List<Entry> of(LivingEntity e, long now) {
        // The order of the list follows the order in which the sections below add entries.
        List<Entry> out = new ArrayList<>();

        for (Hex hex : Hexes.of(e).active(now))
            out.add(new Entry(Kind.HEX, null, hex.fraction(now), hex));

        if (e.hasData(QAttachments.AURA)) {
            ElementAura aura = e.getData(QAttachments.AURA);
            // A floor of 1 avoids dividing by zero. With 30 ticks remaining of a 60-tick window,
            // the fraction is 0.5.
            double window = Math.max(1, QConfig.get(QConfig.REACTION_WINDOW_TICKS));
            for (ResourceLocation element : aura.active(now)) {
                out.add(new Entry(Kind.MARKED, element,
                        (float) Math.min(1.0, aura.remaining(element, now) / window)));
            }
        }
        if (e.isOnFire()) out.add(new Entry(Kind.BURNING, null, 1f));
        // With 70 ticks frozen of 140 required, the fraction is 0.5. The floor of 1 guards a zero
        // requirement.
        if (e.getTicksFrozen() > 0)
            out.add(new Entry(Kind.CHILLED, null,
                    Math.min(1f, (float) e.getTicksFrozen() / Math.max(1, e.getTicksRequiredToFreeze()))));
        // With 300 ticks left, the fraction is 0.5. Anything beyond 600 ticks is capped at a full
        // fraction.
        if (e.hasData(QAttachments.FRAIL_UNTIL) && e.getData(QAttachments.FRAIL_UNTIL) > now)
            out.add(new Entry(Kind.FRAIL, null,
                    Math.min(1f, (e.getData(QAttachments.FRAIL_UNTIL) - now) / 600f)));
        // wet is a blanket tag, so it only shows alongside something real above
        if (!out.isEmpty() && e.isInWaterRainOrBubble()) out.add(new Entry(Kind.WET, null, 1f));
        return out;
    }
}

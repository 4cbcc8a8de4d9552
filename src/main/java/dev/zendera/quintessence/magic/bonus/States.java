/*
 * Decides whether a single condition state holds for a player. Bonuses passes in a per-pass memo,
 * so the ley line distance and the rift check are computed at most once per pass however many
 * rules test them. Several threshold states fall back to a default when the condition value is
 * zero or negative.
 */
package dev.zendera.quintessence.magic.bonus;

import dev.zendera.quintessence.magic.ManaPool;
import dev.zendera.quintessence.magic.path.Rites;
import dev.zendera.quintessence.magic.spells.TraitEvents;
import dev.zendera.quintessence.magic.staff.Staffs;
import dev.zendera.quintessence.magic.weather.LeyLines;
import dev.zendera.quintessence.magic.weather.WeatherDirector;
import dev.zendera.quintessence.magic.wellspring.WellspringEvents;
import dev.zendera.quintessence.magic.world.Familiars;
import dev.zendera.quintessence.magic.world.Rifts;
import dev.zendera.quintessence.registry.QAttachments;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;

/** Evaluates a {@link Condition} against a player; the costlier states are cached in the memo. */
final class States {

    private States() {
    }

    static boolean test(ServerPlayer p, Condition c, Bonuses.Memo memo) {
        ServerLevel level = p.serverLevel();
        return switch (c.state()) {
            case MANA_FULL -> {
                ManaPool m = QAttachments.mana(p);
                // With value 0 the threshold is 0.95, so a pool with max 100 counts as full from
                // 95 mana.
                yield m.max() > 0 && m.mana() >= m.max() * (c.value() > 0 ? c.value() : 0.95);
            }
            case MANA_BELOW -> {
                ManaPool m = QAttachments.mana(p);
                // Unlike MANA_FULL, no default applies here, so value 0 compares against 0.
                yield m.max() > 0 && m.mana() < m.max() * c.value();
            }
            // Value is a fraction of max health; 0.5 with max health 20 holds below 10.
            case HEALTH_BELOW -> p.getHealth() < p.getMaxHealth() * c.value();
            case IN_RAIN -> level.isRainingAt(p.blockPosition());
            case IN_WATER -> p.isInWater();
            // Compares the full dimension id string, namespace included, against the condition's
            // id.
            case DIMENSION -> level.dimension().location().toString().equals(c.id());
            case NEAR_LEY_LINE -> {
                if (level.dimension() != Level.OVERWORLD) {
                    yield false; // ley lines are only checked in the overworld
                }
                if (memo.ley == null) {
                    // The distance is cached in the memo, so later ley line conditions in the same
                    // pass reuse it even with a different threshold.
                    memo.ley = LeyLines.of(WeatherDirector.leySeed(level)).distance(p.getX(), p.getZ());
                }
                // With value 0 the distance limit is 1.6 blocks.
                yield memo.ley < (c.value() > 0 ? c.value() : 1.6);
            }
            case IN_COMBAT -> TraitEvents.fighting(p);
            case DURING_RITE -> Rites.running(p);
            case NIGHT -> level.isNight();
            case SNEAKING -> p.isShiftKeyDown();
            case HOLDING_STAFF -> Staffs.hand(p) != null;
            case IN_RIFT -> {
                if (memo.rift == null) {
                    // Cached like the ley distance, so the rift check runs once per pass.
                    memo.rift = Rifts.fighting(p);
                }
                yield memo.rift;
            }
            // With value 0 the search radius is 8 blocks.
            case FAMILIAR_NEAR -> Familiars.near(p, c.value() > 0 ? c.value() : 8);
            case AT_WELLSPRING -> WellspringEvents.touching(p);
        };
    }
}

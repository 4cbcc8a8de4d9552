package dev.zendera.quintessence.client.fx;

import dev.zendera.quintessence.client.fx.glow.GlowFx;
import dev.zendera.quintessence.core.QClientConfig;

import net.minecraft.client.Minecraft;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.OwnableEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;

/**
 * Follows one incoming effect at a time so every draw routine can ask, without being threaded
 * with arguments, whether and how strongly to draw: the admission cap and the "How much you see"
 * factor are single choke points every backend funnels through.
 */
public final class FxBudget {

    /** Rim ring tints the friend/foe signal wraps a player's sphere in. */
    public static final int ALLY_RIM = 0x5CC8FF;
    public static final int FOE_RIM = 0xFF3050;

    private static final FxBudgetModel MODEL = new FxBudgetModel();

    /**
     * State of the followed effect. It is meaningful only between begin and end, and every getter
     * checks active first.
     */
    private static boolean active;
    /**
     * -1 marks an untagged effect, which relationOf treats as your own.
     */
    private static int source = -1;
    private static FxBudgetModel.Relation relation = FxBudgetModel.Relation.OWN;
    private static float alpha = 1f;
    private static int perCap;
    private static int totalCap;
    private static long tick;

    private FxBudget() {}

    /**
     * Start following an incoming effect and return its density multiplier from the
     * "How much you see" settings (relation and camera distance). Also sets up the alpha
     * multiplier and the admission caps for this effect.
     */
    public static double begin(int sourceId, double x, double y, double z) {
        Minecraft mc = Minecraft.getInstance();
        // With no level nothing is followed, and the effect keeps full density.
        if (mc.level == null) {
            end();
            return 1;
        }
        source = sourceId;
        relation = relationOf(mc, sourceId);
        // Config holds a percentage; the model expects a 0..1 fraction.
        double others = QClientConfig.get(QClientConfig.FX_OTHERS_PERCENT) / 100.0;
        // Distance is measured from the camera.
        Vec3 cam = mc.gameRenderer.getMainCamera().getPosition();
        double dist = Math.sqrt(cam.distanceToSqr(x, y, z));
        double f = FxBudgetModel.factor(relation, others, dist,
                QClientConfig.get(QClientConfig.FX_FALLOFF_NEAR),
                QClientConfig.get(QClientConfig.FX_FALLOFF_FAR));
        // Alpha depends on relation strength only, not distance. Far effects thin in density but
        // not in transparency.
        alpha = FxBudgetModel.alpha(FxBudgetModel.strength(relation, others));
        double scale = QClientConfig.get(QClientConfig.EFFECT_QUALITY).scale;
        double density = QClientConfig.particleDensity();
        // Caps are recomputed per effect, so config changes apply to the next effect.
        perCap = FxBudgetModel.cap(QClientConfig.get(QClientConfig.FX_BUDGET_PLAYER), scale, density);
        totalCap = FxBudgetModel.cap(QClientConfig.get(QClientConfig.FX_BUDGET_TOTAL), scale, density);
        // Game time drives the admission window in FxBudgetModel.admit.
        tick = mc.level.getGameTime();
        active = true;
        return f;
    }

    /**
     * Restores the defaults the getters fall back on. source and caps are left as they are because
     * admit ignores them while inactive.
     */
    public static void end() {
        active = false;
        relation = FxBudgetModel.Relation.OWN;
        alpha = 1f;
    }

    /**
     * May the optional decorative layers of this effect draw? Always true outside a followed
     * effect; otherwise counted against the per-source and total caps.
     */
    public static boolean admit() {
        // Draws outside begin/end are never counted against the caps.
        return !active || MODEL.admit(source, tick, perCap, totalCap);
    }

    /** Thinning as transparency: multiplied into the alpha of every effect draw call. */
    public static float alphaMul() {
        return active ? alpha : 1f;
    }

    public static FxBudgetModel.Relation relation() {
        return active ? relation : FxBudgetModel.Relation.OWN;
    }

    /** Whether the friend/foe signature ring should wrap this effect's player. */
    public static boolean rim() {
        return active
                && (relation == FxBudgetModel.Relation.ALLY || relation == FxBudgetModel.Relation.FOE)
                && QClientConfig.get(QClientConfig.FX_FRIEND_FOE_TINT);
    }

    public static int rimColour() {
        // Any relation other than FOE gives the ally colour; callers gate on rim() first.
        return relation == FxBudgetModel.Relation.FOE ? FOE_RIM : ALLY_RIM;
    }

    /**
     * Push ally and foe effect colours toward the signature blue (ally) or red (foe), a quarter
     * of the way, so hues stay distinguishable even with the tint on.
     */
    public static int tinted(int rgb, int sourceId) {
        Minecraft mc = Minecraft.getInstance();
        // Works the relation out itself, so it also works outside begin/end.
        if (mc.level == null || !QClientConfig.get(QClientConfig.FX_FRIEND_FOE_TINT)) return rgb;
        FxBudgetModel.Relation r = relationOf(mc, sourceId);
        if (r != FxBudgetModel.Relation.ALLY && r != FxBudgetModel.Relation.FOE) return rgb;
        // 0.25 is the quarter-way mix toward the signature colour.
        return GlowFx.mixed(rgb, r == FxBudgetModel.Relation.FOE ? FOE_RIM : ALLY_RIM, 0.25f);
    }

    /** Readout of the admission counters. */
    public static String stats() {
        return "made " + MODEL.made() + ", dropped " + MODEL.dropped();
    }

    public static void resetStats() {
        MODEL.resetCounters();
    }

    /**
     * Who produced the effect. Untagged effects, and any effect while no level or player is
     * present, count as your own; an unknown entity is OTHER; your pets, anything allied to you
     * and players not on an opposing team are ALLY; everything else is FOE.
     */
    static FxBudgetModel.Relation relationOf(Minecraft mc, int sourceId) {
        // A negative id means the effect carries no source tag.
        if (sourceId < 0 || mc.level == null || mc.player == null) return FxBudgetModel.Relation.OWN;
        if (sourceId == mc.player.getId()) return FxBudgetModel.Relation.OWN;
        Entity e = mc.level.getEntity(sourceId);
        if (e == null) return FxBudgetModel.Relation.OTHER;
        // Pets are checked by owner before isAlliedTo, so your own pet is always ALLY.
        if (e instanceof OwnableEntity pet && mc.player.getUUID().equals(pet.getOwnerUUID())) {
            return FxBudgetModel.Relation.ALLY;
        }
        if (e.isAlliedTo(mc.player)) return FxBudgetModel.Relation.ALLY;
        if (e instanceof Player) {
            // A player with no team counts as ALLY. Only a player whose team is not allied to
            // yours is FOE.
            return e.getTeam() != null && !e.getTeam().isAlliedTo(mc.player.getTeam())
                    ? FxBudgetModel.Relation.FOE : FxBudgetModel.Relation.ALLY;
        }
        // Non-player entities not allied to you, such as mobs, are FOE.
        return FxBudgetModel.Relation.FOE;
    }
}

package dev.zendera.quintessence.client.morph;

import dev.zendera.quintessence.core.Quintessence;
import dev.zendera.quintessence.magic.morph.MorphForm;
import dev.zendera.quintessence.magic.morph.Morphs;

import java.util.Iterator;
import java.util.Map;
import java.util.Optional;
import java.util.WeakHashMap;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.entity.player.Player;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RenderPlayerEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;

/**
 * Stands a morphed player up as what it morphed into. One stand-in entity per player, rebuilt when
 * the form changes, posed from the player every frame and drawn in the player's place.
 */
@EventBusSubscriber(modid = "quintessence", value = Dist.CLIENT)
public final class MorphRender {
    private record Standin(ResourceLocation kind, LivingEntity entity) {}

    /** The stand-in cached per player; weakly keyed, so it does not keep the player alive. */
    private static final Map<Player, Standin> STANDINS = new WeakHashMap<>();

    private MorphRender() {}

    private static LivingEntity standin(Player p, MorphForm form) {
        Standin s = STANDINS.get(p);
        if (s != null && s.kind().equals(form.kind())) return s.entity();
        LivingEntity made = null;
        EntityType<?> type = BuiltInRegistries.ENTITY_TYPE.getOptional(form.kind()).orElse(null);
        if (type != null) {
            try {
                if (type.create(p.level()) instanceof LivingEntity living) made = living;
            } catch (RuntimeException e) {
                // The entity could not be created; the player is drawn as themselves.
                Quintessence.LOG.warn("Quintessence: could not make a stand-in for the morph into {}", form.kind(), e);
            }
        }
        STANDINS.put(p, new Standin(form.kind(), made));
        return made;
    }

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onRenderPre(RenderPlayerEvent.Pre e) {
        Player p = e.getEntity();
        Optional<MorphForm> form = Morphs.active(p);
        if (form.isEmpty() || form.get().isPlayer()) return;
        // An invisible morphed player is not drawn at all.
        if (p.isInvisible()) { e.setCanceled(true); return; }
        LivingEntity d = standin(p, form.get());
        if (d == null) return; // unknown, removed or unbuildable: the player is seen as themselves
        EntityRenderer<? super LivingEntity> renderer =
                Minecraft.getInstance().getEntityRenderDispatcher().getRenderer(d);
        if (renderer == null) return;
        copy(d, p);
        float partial = e.getPartialTick();
        try {
            // Drawn where, and lit how, the player is.
            renderer.render(d, Mth.lerp(partial, p.yRotO, p.getYRot()), partial,
                    e.getPoseStack(), e.getMultiBufferSource(), e.getPackedLight());
            e.setCanceled(true);
        } catch (RuntimeException ex) {
            // The player is seen as they are, not invisible.
            STANDINS.put(p, new Standin(form.get().kind(), null));   // this body will not do
            Quintessence.LOG.warn("Quintessence: the renderer of {} failed for a morph", form.get().kind(), ex);
        }
    }

    /** Copies position, facing, swing and hurt state from the player onto the stand-in. */
    private static void copy(LivingEntity d, Player p) {
        d.setPos(p.getX(), p.getY(), p.getZ());
        d.xo = p.xo; d.yo = p.yo; d.zo = p.zo;
        d.xOld = p.xOld; d.yOld = p.yOld; d.zOld = p.zOld;
        d.setYRot(p.getYRot());   d.yRotO = p.yRotO;
        d.setXRot(p.getXRot());   d.xRotO = p.xRotO;
        d.yBodyRot = p.yBodyRot;  d.yBodyRotO = p.yBodyRotO;
        d.yHeadRot = p.yHeadRot;  d.yHeadRotO = p.yHeadRotO;
        d.tickCount = p.tickCount;
        d.setOnGround(p.onGround());
        d.setDeltaMovement(p.getDeltaMovement());
        d.swinging = p.swinging;  d.swingTime = p.swingTime;
        d.attackAnim = p.attackAnim; d.oAttackAnim = p.oAttackAnim;
        d.swingingArm = p.swingingArm;
        d.hurtTime = p.hurtTime;  d.hurtDuration = p.hurtDuration;
        d.deathTime = p.deathTime;
        // Burning and crouching are read by the stand-in's renderer from the stand-in's own state.
        d.setRemainingFireTicks(p.isOnFire() ? 20 : 0);
        d.setPose(p.isCrouching() ? Pose.CROUCHING : Pose.STANDING);
        d.setCustomName(p.getDisplayName());
        d.setCustomNameVisible(p != Minecraft.getInstance().player);
    }

    @SubscribeEvent
    public static void onTick(ClientTickEvent.Post e) {
        if (STANDINS.isEmpty()) return;
        // Drop the stand-ins of players no longer morphed, and advance the walk animation of the rest.
        Iterator<Map.Entry<Player, Standin>> it = STANDINS.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<Player, Standin> entry = it.next();
            Player p = entry.getKey();
            if (p == null || !Morphs.morphed(p)) { it.remove(); continue; }   // the body is gone
            LivingEntity d = entry.getValue().entity();
            if (d == null) continue;
            d.walkAnimation.update(p.walkAnimation.speed(), 1.0F);
        }
    }

    /** The morphed player's nametag is the form's name. */
    @SubscribeEvent
    public static void onName(PlayerEvent.NameFormat e) {
        Optional<MorphForm> form = Morphs.active(e.getEntity());
        if (form.isPresent() && form.get().isPlayer() && !form.get().name().isEmpty())
            e.setDisplayname(Component.literal(form.get().name()));
    }
}

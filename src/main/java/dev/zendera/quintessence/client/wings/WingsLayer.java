/*
 * Draws wings on players whose Wings.tierOf result is present, using one of two procedurally built
 * models. definition turns a Shape into a mesh with, per wing, an upper-arm bone, a forearm
 * pivoting at its far end, and rows of feather cubes, each taking the next 3-pixel UV strip from
 * the static strip counter. The constructor bakes both registered definitions, and render picks
 * one by tier, poses both wings through set, then draws a base pass and, except for FEATHER, a
 * glow pass.
 */
package dev.zendera.quintessence.client.wings;

import com.mojang.blaze3d.vertex.PoseStack;

import dev.zendera.quintessence.core.Quintessence;
import dev.zendera.quintessence.magic.wings.Wings;
import dev.zendera.quintessence.magic.wings.WingsItem;

import java.util.Optional;

import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.model.geom.EntityModelSet;
import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EquipmentSlot;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;

/**
 * Player render layer for wings. The model is procedural: every feather is a
 * small cube with its own UV strip in the per-tier texture, so a new tier only
 * needs a texture. The STARSTEEL tier uses a larger "grand" model.
 */
public class WingsLayer extends RenderLayer<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>> {

    public static final ModelLayerLocation LAYER =
            new ModelLayerLocation(Quintessence.id("wings"), "main");

    public static final ModelLayerLocation LAYER_GRAND =
            new ModelLayerLocation(Quintessence.id("wings"), "grand");

    /**
     * These baked parts are mutated across every render call of this layer, so render must call
     * set on the chosen wings before each draw.
     */
    private final ModelPart left;
    private final ModelPart right;
    private final ModelPart root;
    private final ModelPart gLeft;
    private final ModelPart gRight;
    private final ModelPart gRoot;

    public WingsLayer(RenderLayerParent<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>> parent,
                      EntityModelSet models) {
        super(parent);
        this.root = models.bakeLayer(LAYER);
        this.left = root.getChild("left");
        this.right = root.getChild("right");
        this.gRoot = models.bakeLayer(LAYER_GRAND);
        this.gLeft = gRoot.getChild("left");
        this.gRight = gRoot.getChild("right");
    }

    /** Per-model feather lengths per row, bone lengths, fan step and texture layout. */
    record Shape(int[] primary, int[] secondary, int[] tertial, int[] covert, int[] secCovert,
                 int bone, int fore, float fan, int colWidth, int texW) {
        /**
         * UV strips one wing uses, bones included: NORMAL has 2+8+6+2+8+5 = 31 and GRAND has
         * 2+11+8+3+11+7 = 42.
         */
        int strips() {
            return 2 + primary.length + secondary.length + tertial.length
                    + covert.length + secCovert.length;
        }
    }

    /**
     * A cube of length len and depth 1 unwraps to 2*(len+1) pixels, so the 16-long primary needs
     * 34 of the 40-pixel column; 31 strips fill three columns inside the 128-pixel width.
     */
    static final Shape NORMAL = new Shape(
            new int[]{16, 16, 15, 14, 13, 12, 11, 9}, // primaries
            new int[]{10, 10, 9, 9, 8, 7},            // secondaries
            new int[]{7, 6},                          // tertials
            new int[]{8, 8, 7, 7, 6, 6, 5, 5},        // primary coverts
            new int[]{6, 6, 5, 5, 4},                 // secondary coverts
            6, 8, 0.17F, 40, 128);
    /**
     * Here the 24-long primary unwraps to exactly 50 pixels, and 42 strips need four columns
     * reaching u = 150, past a 128 width, hence 256.
     */
    static final Shape GRAND = new Shape(
            new int[]{24, 24, 23, 22, 21, 20, 19, 17, 15, 13, 11},
            new int[]{15, 15, 14, 14, 13, 12, 11, 9},
            new int[]{10, 9, 8},
            new int[]{12, 12, 11, 11, 10, 10, 9, 8, 7, 6, 5},
            new int[]{8, 8, 7, 7, 6, 5, 4},
            8, 11, 0.14F, 50, 256);

    private static final float UPPER_ROT = -0.35F;
    private static final float FOREARM_ROT = 0.55F;

    /** Index of the next texture strip; strips are laid out in columns of 11. */
    private static int strip;

    /**
     * Adds a len by h by 1 cube growing along +x on the left wing and -x on the right; for the
     * right wing px and angle are negated so the two wings mirror.
     */
    private static void feather(PartDefinition parent, Shape sh, String name, boolean right,
                                int len, float h, float px, float py, float pz, float angle) {
        int n = strip++;
        // Strip n sits in column n / 11 and row n % 11, each row 3 pixels high; strip 13 in NORMAL
        // starts at u = 40, v = 6.
        int u = (n / 11) * sh.colWidth();
        int v = (n % 11) * 3;
        float s = right ? -1 : 1;
        parent.addOrReplaceChild(name, CubeListBuilder.create().texOffs(u, v).mirror(right)
                        .addBox(right ? -len : 0, -h / 2, 0, len, h, 1),
                PartPose.offsetAndRotation(s * px, py, pz, 0, 0, s * angle));
    }

    public static LayerDefinition definition(Shape sh) {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition base = mesh.getRoot();
        boolean grand = sh == GRAND;
        for (int side = 0; side < 2; side++) {
            boolean r = side == 1;
            float sg = r ? -1 : 1;
            // Reset per side, so a left and a right feather of the same name share one texture
            // strip, the right one mirrored.
            strip = 0;
            PartDefinition wing = base.addOrReplaceChild(r ? "right" : "left",
                    CubeListBuilder.create(), PartPose.offset(sg * 1.2F, 1.5F, 2.6F));
            // upper arm bone, then the forearm chain pivoting at its end
            feather(wing, sh, "upper_bone", r, sh.bone(), 1f, 0, 0, 0.4F, UPPER_ROT);
            // The forearm pivots at the upper bone's end; on the left, NORMAL's bone of 6 gives
            // (5.64, -2.06).
            float ux = sh.bone() * (float) Math.cos(UPPER_ROT);
            float uy = sh.bone() * (float) Math.sin(UPPER_ROT);
            // fore is a sibling of upper_bone, so it does not inherit UPPER_ROT and adds it
            // itself: 0.55 - 0.35 = 0.20 rad.
            PartDefinition fore = wing.addOrReplaceChild("fore", CubeListBuilder.create(),
                    PartPose.offsetAndRotation(sg * ux, uy, 0, 0, 0, sg * (FOREARM_ROT + UPPER_ROT)));
            { // forearm shaft
                // Built inline, the shaft still takes the next strip, 1, so later numbering
                // matches strips().
                int n = strip++;
                fore.addOrReplaceChild("fore_bone", CubeListBuilder.create()
                        .texOffs((n / 11) * sh.colWidth(), (n % 11) * 3).mirror(r)
                        .addBox(r ? -sh.fore() : 0, -0.5f, 0.4F, sh.fore(), 1f, 1f), PartPose.ZERO);
            }
            float fan = sh.fan(); // angle step between neighbouring primaries
            for (int i = 0; i < sh.primary().length; i++) {
                // Primaries fan from the forearm tip, each fan radians past the last, so NORMAL
                // runs from -0.30 to 0.89; z alternates 0.2 and 0.75 so neighbours do not share a
                // plane.
                feather(fore, sh, "p" + i, r, sh.primary()[i], 2f, sh.fore(), 0,
                        0.2F + (i % 2) * 0.55F, -0.30F + i * fan);
            }
            // x steps from fore - 1 back toward the pivot by (fore - 1.5) / count; NORMAL gives 7,
            // 5.92 and on down to 1.58.
            for (int i = 0; i < sh.secondary().length; i++) {
                // secondaries strung along the forearm shaft, alternating depth
                feather(fore, sh, "s" + i, r, sh.secondary()[i], 2f,
                        sh.fore() - 1 - i * ((sh.fore() - 1.5F) / sh.secondary().length), 0,
                        0.2F + (i % 2) * 0.55F, 1.32F + i * 0.05F);
            }
            for (int i = 0; i < sh.tertial().length; i++) {
                // tertials spaced along the upper arm bone
                float d = 2f + i * (sh.bone() - 3f) / Math.max(1, sh.tertial().length);
                feather(wing, sh, "t" + i, r, sh.tertial()[i], 2f, d * (float) Math.cos(UPPER_ROT),
                        d * (float) Math.sin(UPPER_ROT), 0.2F + (i % 2) * 0.55F, 1.7F);
            }
            for (int i = 0; i < sh.covert().length; i++) { // primary coverts on the forearm
                // Half a fan step past each primary, so every covert lies between two primaries,
                // at z 1.0 or 1.05, beyond both primary depths.
                feather(fore, sh, "c" + i, r, sh.covert()[i], 2f, sh.fore(), 0,
                        1.0F + (i % 2) * 0.05F, -0.30F + i * fan + fan / 2);
            }
            for (int i = 0; i < sh.secCovert().length; i++) { // coverts over the secondaries
                feather(fore, sh, "sc" + i, r, sh.secCovert()[i], 2f,
                        sh.fore() - 1.6F - i * ((sh.fore() - 3f) / sh.secCovert().length), 0,
                        1.0F, 1.32F + i * 0.05F + 0.03F);
            }
            if (grand) { // STARSTEEL: two mantle strips at the wing root
                // The mantles and gem use fixed offsets from v 40, below the 33 pixels that 11
                // strip rows fill, so they miss the feather strips.
                wing.addOrReplaceChild("mantle",
                        CubeListBuilder.create().texOffs(12, 40).mirror(r)
                                .addBox(r ? -5 : -1, -1.5f, -0.4F, 6, 3, 1),
                        PartPose.rotation(0, 0, sg * -0.15F));
                wing.addOrReplaceChild("mantle2",
                        CubeListBuilder.create().texOffs(12, 46).mirror(r)
                                .addBox(r ? -3.5f : -0.5f, -0.5f, -1f, 4, 2, 1),
                        PartPose.rotation(0, 0, sg * 0.1F));
            }
        }

        if (grand) { // gem between the wing roots
            base.addOrReplaceChild("gem", CubeListBuilder.create()
                            .texOffs(0, 40).addBox(-1.5f, 1.2f, 2.3f, 3, 3, 2),
                    PartPose.ZERO);
        }
        return LayerDefinition.create(mesh, sh.texW(), 64);
    }

    public static void layers(EntityRenderersEvent.RegisterLayerDefinitions event) {
        event.registerLayerDefinition(LAYER, () -> definition(NORMAL));
        event.registerLayerDefinition(LAYER_GRAND, () -> definition(GRAND));
    }

    private static ResourceLocation texture(WingsItem.Tier t, boolean glow) {
        return Quintessence.id("textures/models/wings/" + t.id() + (glow ? "_glow" : "") + ".png");
    }

    @Override
    public void render(PoseStack pose, MultiBufferSource buffer, int light, AbstractClientPlayer player,
                       float limbSwing, float limbSwingAmount, float partialTick, float ageInTicks,
                       float netHeadYaw, float headPitch) {
        if (player.isInvisible() || player.isSpectator()) return;
        Optional<WingsItem.Tier> tier = Wings.tierOf(player);
        if (tier.isEmpty()) return;

        // Any chest item other than a WingsItem counts, pushing the wings 0.12 further out.
        boolean chestplate = !player.getItemBySlot(EquipmentSlot.CHEST).isEmpty()
                && !(player.getItemBySlot(EquipmentSlot.CHEST).getItem() instanceof WingsItem);
        boolean air = !player.onGround() && !player.isInWater() && !player.onClimbable();
        double rise = player.getDeltaMovement().y;
        boolean grand = tier.get() == WingsItem.Tier.STARSTEEL;
        boolean gliding = player.isFallFlying();
        float open = air ? 1f : 0f;   // open in the air, folded on the ground
        float speed = grand ? 0.6F : 1f;
        // The rate is 0.75 rad per tick when rising faster than 0.1, 0.4 with the flying ability
        // and 0.15 otherwise, times 0.6 for the grand model; the amplitude is 0.45 when rising and
        // 0.25 otherwise. A rising normal wing beats every 2π/0.75 ≈ 8.4 ticks.
        float flap = air && !gliding
                ? (float) Math.sin(ageInTicks * speed * (rise > 0.1 ? 0.75F
                : player.getAbilities().flying ? 0.4F : 0.15F))
                * (rise > 0.1 ? 0.45F : 0.25F)
                : 0f;
        float fold = 1.15F * (1f - open);

        ModelPart l = grand ? gLeft : left;
        ModelPart r = grand ? gRight : right;
        ModelPart rt = grand ? gRoot : root;
        set(l, 1, open, flap, fold, gliding ? 0.35F : 0f, grand);
        set(r, -1, open, flap, fold, gliding ? 0.35F : 0f, grand);

        pose.pushPose();
        // popPose below restores the stack so later layers are not moved.
        getParentModel().body.translateAndRotate(pose); // wings follow the body part
        if (chestplate) pose.translate(0, 0, 0.12F); // push the wings out past the chestplate
        rt.render(pose, buffer.getBuffer(RenderType.entityCutoutNoCull(texture(tier.get(), false))),
                light, OverlayTexture.NO_OVERLAY, -1);
        if (tier.get() != WingsItem.Tier.FEATHER) { // the feather tier has no glow layer
            // 15728880 is full packed block and sky light, so the glow ignores the world's
            // lighting; colour -1 leaves the texture untinted.
            rt.render(pose, buffer.getBuffer(RenderType.eyes(texture(tier.get(), true))),
                    15728880, OverlayTexture.NO_OVERLAY, -1);
        }
        pose.popPose();
    }

    /**
     * side is 1 for the left wing and -1 for the right. zRot is 0.15 + 1.15 = 1.30 folded on the
     * ground and 0.15 - 0.21 = -0.06 when gliding; yRot for an open normal wing is 0.60, 0.705
     * when gliding, and 0.75 for the grand model.
     */
    private static void set(ModelPart wing, int side, float open, float flap, float fold, float glide, boolean grand) {
        // zRot raises, flaps and folds the wing; yRot spreads it open behind the back
        wing.zRot = side * (0.15F + flap + fold - glide * 0.6F);
        wing.yRot = -side * (0.15F + (grand ? 0.6F : 0.45F) * open + glide * 0.3F);
    }
}

package dev.zendera.quintessence.magic.necro;

import static dev.zendera.quintessence.magic.ThrallAndCastSupport.lastKey;
import static org.junit.jupiter.api.Assertions.assertEquals;

import dev.zendera.quintessence.Host;
import dev.zendera.quintessence.core.CoreSupport;
import dev.zendera.quintessence.registry.QBlocks;
import dev.zendera.quintessence.registry.QItems;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.BlockHitResult;
import org.junit.jupiter.api.Test;

/** The grave altar drives the grave rites by what the necromancer holds. */
class GraveAltarTest {
    private static final int X = 33_000;

    private static void use(ServerPlayer p, BlockPos altar, ItemStack held) {
        ServerLevel level = p.serverLevel();
        p.setItemInHand(InteractionHand.MAIN_HAND, held);
        BlockHitResult hit = CoreSupport.hit(altar);
        ItemInteractionResult r = level.getBlockState(altar).useItemOn(held, level, p, InteractionHand.MAIN_HAND, hit);
        if (r == ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION) level.getBlockState(altar).useWithoutItem(level, p, hit);
    }

    @Test
    void altarRunsTheRiteOfWhatIsHeld() {
        ServerPlayer p = Host.player("NcAltar");
        BlockPos altar = new BlockPos(X, 64, 0);
        p.serverLevel().setBlock(altar, QBlocks.GRAVE_ALTAR.get().defaultBlockState(), 3);
        p.teleportTo(X + 1.5, 64, 0.5);
        // bone dust: the crown rite, refused below stage 3
        use(p, altar, new ItemStack(QItems.BONE_DUST.get(), 64));
        assertEquals("quintessence.grave.crown.stage", lastKey(p));
        // a phial: the anchor rite, with no thrall near
        use(p, altar, new ItemStack(QItems.SOUL_PHIAL.get()));
        assertEquals("quintessence.grave.result." + GraveRites.anchor(p, altar, new ItemStack(QItems.SOUL_PHIAL.get()))
                .name().toLowerCase(java.util.Locale.ROOT), lastKey(p));
        // an empty hand: the named-soul rite, refused below stage 3
        use(p, altar, ItemStack.EMPTY);
        assertEquals("quintessence.grave.named.stage", lastKey(p));
        // sneaking with no thrall to free: the altar tells its standing
        p.setShiftKeyDown(true);
        p.receivedMessages().clear();
        use(p, altar, ItemStack.EMPTY);
        p.setShiftKeyDown(false);
        assertEquals("quintessence.grave.status", lastKey(p));
    }
}

/*
 * A container menu bound to one gate core position and created on both sides. The server side
 * pushes GateCoreInfoPayload snapshots to its player, and the client stores them through setInfo
 * for the screen. The four slots only mirror the core's keys and refuse both placing and taking.
 * Button clicks are checked again against GateFrames.mayConfigure on the server before the gate is
 * toggled, the access is cycled or a destination is chosen, and each successful click sends a
 * fresh snapshot.
 */
package dev.zendera.quintessence.magic.gate;

import dev.zendera.quintessence.core.QConfig;
import dev.zendera.quintessence.magic.travel.Destination;
import dev.zendera.quintessence.network.GateCoreInfoPayload;
import dev.zendera.quintessence.registry.QBlocks;
import dev.zendera.quintessence.registry.QMenus;

import java.util.List;
import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.core.GlobalPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerLevelAccess;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * A gate core's screen: its four key slots on show, the destinations it can open, and the
 * switches. The server sends a {@link GateCoreInfoPayload} snapshot every second and after each
 * button: 100 opens or closes the gate, 101 steps the access, 200 + i chooses destination i.
 */
public class GateCoreMenu extends AbstractContainerMenu {
    /** How often, in ticks, the server refreshes the snapshot while the screen is open. */
    private static final int REFRESH = 20;
    /**
     * The order button 101 cycles through; after EVERYONE it wraps back to OWNER.
     */
    private static final List<String> ACCESS = List.of(CoreData.OWNER, CoreData.TEAM, CoreData.EVERYONE);

    private final BlockPos pos;
    private final Player player;
    /**
     * A local mirror rewritten from CoreData on each send; it holds copies, so nothing done to it
     * reaches the core.
     */
    private final SimpleContainer keys = new SimpleContainer(CoreData.MAX_KEYS);
    private GateCoreInfoPayload info;
    /**
     * Counts broadcastChanges calls on the server side and is never reset.
     */
    private int ticks;

    public GateCoreMenu(int id, Inventory inv, BlockPos pos) {
        super(QMenus.GATE_CORE.get(), id);
        this.pos = pos;
        this.player = inv.player;
        for (int i = 0; i < CoreData.MAX_KEYS; i++) {
            // Shown only: keys go in by using them on the core.
            addSlot(new Slot(keys, i, 8 + i * 18, 20) {
                @Override
                public boolean mayPlace(ItemStack stack) {
                    return false;
                }

                @Override
                public boolean mayPickup(Player p) {
                    return false;
                }
            });
        }
    }

    /** The latest snapshot; null until the first arrives. */
    public GateCoreInfoPayload info() {
        return info;
    }

    public void setInfo(GateCoreInfoPayload info) {
        this.info = info;
    }

    /**
     * The dimension comes from the player's current level, not from anything stored with the menu.
     */
    private GlobalPos core() {
        return GlobalPos.of(player.level().dimension(), pos);
    }

    @Override
    public void broadcastChanges() {
        // The first call sends at once because ticks starts at 0; after that, one send per REFRESH
        // calls, at counts 0, 20, 40 and so on. The client never sends.
        if (player instanceof ServerPlayer sp && ticks++ % REFRESH == 0) send(sp);
        super.broadcastChanges();
    }

    @Override
    public boolean clickMenuButton(Player p, int id) {
        if (!(p instanceof ServerPlayer sp)) return false;
        MinecraftServer server = sp.getServer();
        GateFrames frames = GateFrames.get(server);
        Optional<CoreData> data = frames.core(core());
        // Checked on every click, so a player who lost their rights while the screen stayed open
        // can no longer change anything.
        if (data.isEmpty() || !GateFrames.mayConfigure(server, data.get(), sp)) return false;
        CoreData d = data.get();
        boolean done;
        if (id == 100) {
            // The toggle is stored directly and always counts as done.
            frames.put(core(), d.withEnabled(!d.enabled()));
            done = true;
        } else if (id == 101) {
            // From TEAM, index 1 gives (1 + 1) % 3 = 2, which is EVERYONE; an access not in the
            // list gives indexOf -1, so (-1 + 1) % 3 = 0 picks OWNER.
            done = GateFrames.setAccess(server, core(), ACCESS.get((ACCESS.indexOf(d.access()) + 1) % ACCESS.size()));
        } else {
            List<GateFrames.Available> av = GateFrames.available(server, core());
            // Any other id is read as a destination index: 203 chooses entry 3, and ids below 200
            // give a negative index and do nothing.
            int i = id - 200;
            done = i >= 0 && i < av.size() && GateFrames.choose(server, core(), av.get(i).id());
        }
        if (done) send(sp);
        return done;
    }

    /** Mirrors the held keys into the slots and sends the screen its snapshot. */
    private void send(ServerPlayer sp) {
        MinecraftServer server = sp.getServer();
        CoreData d = GateFrames.get(server).core(core()).orElse(null);
        // When the core record is gone, the previous snapshot and slots are left as they were.
        if (d == null) return;
        // Reads keys() from index 0 to MAX_KEYS - 1, one copy per slot.
        for (int i = 0; i < CoreData.MAX_KEYS; i++) keys.setItem(i, d.keys().get(i).copy());
        List<GateCoreInfoPayload.Entry> entries = GateFrames.available(server, core()).stream()
                .map(a -> new GateCoreInfoPayload.Entry(a.id(), GateKeyItem.destination(server.registryAccess(), a.key())
                        .map(Destination::color).orElse(0x9A7CFF), a.count()))
                .toList();
        List<KeyVaultBlockEntity> vaults = GateFrames.vaultsOf(server, core());
        // With a link, the price is GateFrames.cost to that target; without one, it is the
        // configured use cost.
        int cost = d.link().map(to -> GateFrames.cost(core(), to)).orElse(QConfig.get(QConfig.FRAME_USE_COST));
        PacketDistributor.sendToPlayer(sp, new GateCoreInfoPayload(containerId, entries, d.chosen(),
                GateFrames.reason(core()).name(), d.mana(), QConfig.get(QConfig.FRAME_MANA_CAP), d.enabled(), d.access(),
                cost, QConfig.get(QConfig.FRAME_PAY_FROM_PLAYER), vaults.size(),
                vaults.stream().mapToInt(KeyVaultBlockEntity::keyCount).sum()));
    }

    @Override
    public ItemStack quickMoveStack(Player p, int index) {
        // Shift-click moves nothing, since the slots accept neither placing nor taking.
        return ItemStack.EMPTY;
    }

    @Override
    public boolean stillValid(Player p) {
        // Closes the screen when the player is out of range or the block at pos is no longer a
        // gate core.
        return stillValid(ContainerLevelAccess.create(p.level(), pos), p, QBlocks.GATE_CORE.get());
    }
}

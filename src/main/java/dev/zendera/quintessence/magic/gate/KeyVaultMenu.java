package dev.zendera.quintessence.magic.gate;

import dev.zendera.quintessence.magic.StashMenu;
import dev.zendera.quintessence.registry.QBlocks;
import dev.zendera.quintessence.registry.QMenus;

import net.minecraft.world.Container;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.ContainerLevelAccess;

/** The key vault's store: 27 slots that hold dimension keys only. */
public class KeyVaultMenu extends StashMenu {

    /** The client side, filled by the server's slot updates. */
    public KeyVaultMenu(int id, Inventory inv) {
        this(id, inv, new SimpleContainer(KeyVaultBlockEntity.SLOTS), ContainerLevelAccess.NULL);
    }

    public KeyVaultMenu(int id, Inventory inv, Container container, ContainerLevelAccess access) {
        super(QMenus.KEY_VAULT.get(), id, inv, container, access, QBlocks.KEY_VAULT.get());
    }
}

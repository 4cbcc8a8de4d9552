package dev.zendera.quintessence.magic.scribe;

import dev.zendera.quintessence.magic.StashMenu;
import dev.zendera.quintessence.registry.QBlocks;
import dev.zendera.quintessence.registry.QMenus;

import net.minecraft.world.Container;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.ContainerLevelAccess;

/** The library's shelves: 27 slots that hold written scrolls only. */
public class LibraryMenu extends StashMenu {

    /** The client side, filled by the server's slot updates. */
    public LibraryMenu(int id, Inventory inv) {
        this(id, inv, new SimpleContainer(LibraryBlockEntity.SLOTS), ContainerLevelAccess.NULL);
    }

    public LibraryMenu(int id, Inventory inv, Container container, ContainerLevelAccess access) {
        super(QMenus.LIBRARY.get(), id, inv, container, access, QBlocks.LIBRARY.get());
    }
}

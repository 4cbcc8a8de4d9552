/*
 * Menu for the artificer's table block: eight table slots followed by the player's 36 inventory
 * slots. Buttons forge material into a staff part, join three parts into a staff, split a staff
 * back into parts, or write a note from formula fragments; setRune and rename are called directly
 * and edit a head or staff where it lies. The table is a SimpleContainer whose setChanged also
 * calls slotsChanged, so every edit reaches the menu. Upgrades travel between the core and the
 * staff, and chronicles are merged on assembly and copied on disassembly. Closing the menu on the
 * server returns the table's items to the player.
 */
package dev.zendera.quintessence.magic.staff;

import dev.zendera.quintessence.magic.Knowledge;
import dev.zendera.quintessence.magic.SlotGhost;
import dev.zendera.quintessence.magic.Sockets;
import dev.zendera.quintessence.magic.forge.Upgrades;
import dev.zendera.quintessence.magic.fragment.Fragments;
import dev.zendera.quintessence.magic.path.PathEvents;
import dev.zendera.quintessence.magic.path.Paths;
import dev.zendera.quintessence.registry.QAttachments;
import dev.zendera.quintessence.registry.QBlocks;
import dev.zendera.quintessence.registry.QDataComponents;
import dev.zendera.quintessence.registry.QDatapackRegistries;
import dev.zendera.quintessence.registry.QItems;
import dev.zendera.quintessence.registry.QMenus;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import net.minecraft.core.RegistryAccess;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Container;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerLevelAccess;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

/**
 * Slots: 0 material, 1 forged part output, 2 core, 3 head, 4 handle,
 * 5 staff, 6 formula fragments, 7 written note — then the player's
 * inventory. Buttons 0-2 forge the material into a core/head/handle, 3
 * assembles, 4 disassembles, 5 writes a note from the fragments.
 */
public class ArtificersTableMenu extends AbstractContainerMenu {

    public static final int MATERIAL = 0;
    public static final int OUTPUT = 1;
    public static final int CORE = 2;
    public static final int HEAD = 3;
    public static final int HANDLE = 4;
    public static final int STAFF = 5;
    public static final int FRAGMENT = 6;
    public static final int NOTE = 7;
    public static final int TABLE_SLOTS = 8;

    public static final int BUTTON_ASSEMBLE = 3;
    public static final int BUTTON_TAKE_APART = 4;
    public static final int BUTTON_WRITE_NOTE = 5;

    public static final int WIDTH = 206;
    public static final int HEIGHT = 252;
    /** Player-inventory Y; rows 0-2 at INV_Y, hotbar at INV_Y + 58. */
    public static final int INV_Y = 170;
    /** Y of the fragment and note slots. */
    public static final int RESEARCH_Y = 138;

    /**
     * Overriding setChanged routes container edits to the menu's slotsChanged hook.
     */
    private final Container table = new SimpleContainer(TABLE_SLOTS) {
        @Override
        public void setChanged() {
            super.setChanged();
            slotsChanged(this);
        }
    };
    private final ContainerLevelAccess access;
    private final Player player;

    /**
     * With ContainerLevelAccess.NULL, stillValid always passes and removed never clears the
     * container, so items are only returned by the menu built with a real level access.
     */
    public ArtificersTableMenu(int id, Inventory inv) {
        this(id, inv, ContainerLevelAccess.NULL);
    }

    public ArtificersTableMenu(int id, Inventory inv, ContainerLevelAccess access) {
        super(QMenus.ARTIFICERS_TABLE.get(), id);
        this.access = access;
        this.player = inv.player;

        // Only stacks that Staffs.materialOf recognizes as staff material can be placed.
        addSlot(new Slot(table, MATERIAL, 14, 24) {
            @Override
            public boolean mayPlace(ItemStack stack) {
                return Staffs.materialOf(inv.player.level().registryAccess(), stack).isPresent();
            }
        });
        // The output slot only allows taking; forge fills it directly.
        addSlot(new Slot(table, OUTPUT, 176, 24) {
            @Override
            public boolean mayPlace(ItemStack stack) {
                return false;
            }
        });

        addSlot(SlotGhost.of(partSlot(CORE, StaffPart.CORE, 14, 66), "core"));
        addSlot(SlotGhost.of(partSlot(HEAD, StaffPart.HEAD, 36, 66), "head"));
        addSlot(SlotGhost.of(partSlot(HANDLE, StaffPart.HANDLE, 58, 66), "handle"));
        addSlot(SlotGhost.of(new Slot(table, STAFF, 118, 66) {
            @Override
            public boolean mayPlace(ItemStack stack) {
                return stack.is(QItems.STAFF.get());
            }
        }, "staff"));

        // Research pair: formula fragments and the note written from them.
        addSlot(SlotGhost.of(new Slot(table, FRAGMENT, 14, RESEARCH_Y) {
            @Override
            public boolean mayPlace(ItemStack stack) {
                return isFragment(stack);
            }
        }, "fragment"));
        // The note slot is filled by writeNote and only allows taking.
        addSlot(new Slot(table, NOTE, 176, RESEARCH_Y) {
            @Override
            public boolean mayPlace(ItemStack stack) {
                return false;
            }
        });

        // Player inventory rows, then the hotbar.
        for (int r = 0; r < 3; r++) {
            for (int c = 0; c < 9; c++) {
                // Main inventory indices 9 to 35 become menu slots 8 to 34; for example r = 1, c =
                // 2 is inventory index 20 at x 59, y 188.
                addSlot(new Slot(inv, c + r * 9 + 9, 23 + c * 18, INV_Y + r * 18));
            }
        }
        for (int c = 0; c < 9; c++) {
            // Hotbar indices 0 to 8 become menu slots 35 to 43, drawn at y 228.
            addSlot(new Slot(inv, c, 23 + c * 18, INV_Y + 58));
        }
    }

    /**
     * A part slot accepts only a StaffPartItem of the matching part and holds a single item.
     */
    private Slot partSlot(int index, StaffPart part, int x, int y) {
        return new Slot(table, index, x, y) {
            @Override
            public boolean mayPlace(ItemStack stack) {
                return stack.getItem() instanceof StaffPartItem p && p.part() == part;
            }

            @Override
            public int getMaxStackSize() {
                return 1;
            }
        };
    }

    public ItemStack get(int slot) {
        return table.getItem(slot);
    }

    @Override
    public boolean clickMenuButton(Player p, int id) {
        // Ids 0 to 2 index StaffPart.values(), so the enum's declaration order decides which part
        // each button forges.
        boolean done = switch (id) {
            case 0, 1, 2 -> forge(p, StaffPart.values()[id]);
            case BUTTON_ASSEMBLE -> assemble(p);
            case BUTTON_TAKE_APART -> takeApart();
            case BUTTON_WRITE_NOTE -> writeNote();
            default -> false;
        };
        // Changes are only sent to the client when the action succeeded.
        if (done) broadcastChanges();
        return done;
    }

    /** Present only when slot 0 holds forgeable material the player can pay for and the output is free. */
    public Optional<StaffMaterial> forgeable(Player p, StaffPart part) {
        ItemStack mat = table.getItem(MATERIAL);
        // An occupied output blocks forging, so a finished part is never overwritten.
        if (!table.getItem(OUTPUT).isEmpty()) return Optional.empty();
        RegistryAccess access = p.level().registryAccess();
        // The material id resolves to its registry entry, then the stack must hold at least
        // part.cost items and the player must be in creative mode or have enough levels; for
        // example, a cost of 3 with 2 items gives empty.
        return Staffs.materialOf(access, mat)
                .flatMap(id -> Staffs.material(access, id))
                .filter(m -> mat.getCount() >= part.cost
                        && (p.getAbilities().instabuild || p.experienceLevel >= m.levelCost()));
    }

    private boolean forge(Player p, StaffPart part) {
        Optional<StaffMaterial> m = forgeable(p, part);
        if (m.isEmpty()) return false;
        // Cannot be empty here, since forgeable just resolved the same stack.
        ResourceLocation id = Staffs.materialOf(p.level().registryAccess(), table.getItem(MATERIAL)).orElseThrow();
        // Creative players, and materials with no level cost, pay no experience.
        if (!p.getAbilities().instabuild && m.get().levelCost() > 0) {
            p.giveExperienceLevels(-m.get().levelCost());
        }
        // removeItem takes exactly part.cost items from the material stack.
        table.removeItem(MATERIAL, part.cost);
        table.setItem(OUTPUT, Staffs.part(new PartData(part, id)));
        return true;
    }

    /** True when all three parts are in place and the staff slot is empty. */
    public boolean canAssemble() {
        // part returns null for an empty slot or for an item without part data.
        return table.getItem(STAFF).isEmpty()
                && part(CORE) != null && part(HEAD) != null && part(HANDLE) != null;
    }

    private static Chronicle chronicleOf(ItemStack part) {
        return part.get(QDataComponents.CHRONICLE.get());
    }

    private PartData part(int slot) {
        return table.getItem(slot).get(QDataComponents.STAFF_PART.get());
    }

    private boolean assemble(Player p) {
        if (!canAssemble()) return false;
        // The StaffData is read before the part slots are cleared below.
        StaffData data = StaffData.of(part(CORE), part(HEAD), part(HANDLE));
        // Upgrades ride on the core; of the parts' chronicles, the fullest survives.
        Upgrades upgrades = table.getItem(CORE).get(QDataComponents.UPGRADES.get());
        // The stacks are kept here because setItem with EMPTY replaces them in the container, and
        // their chronicles are still needed.
        ItemStack[] joined = {table.getItem(CORE), table.getItem(HEAD), table.getItem(HANDLE)};
        for (int s : new int[] {CORE, HEAD, HANDLE}) table.setItem(s, ItemStack.EMPTY);
        // Gives null when no part yields a chronicle.
        Chronicle memory = Chronicle.fullest(Arrays.asList(
                chronicleOf(joined[0]), chronicleOf(joined[1]), chronicleOf(joined[2]))).orElse(null);
        ItemStack staff = Staffs.staff(p.level().registryAccess(), data, memory);
        // Only the core's upgrades are put on the new staff.
        if (upgrades != null) staff.set(QDataComponents.UPGRADES.get(), upgrades);
        table.setItem(STAFF, staff);
        // Reports the head material's tier to path progress.
        if (p instanceof ServerPlayer sp) {
            // Path progress receives the tier of the head's material, and only on the server.
            Staffs.material(p.level().registryAccess(), data.head())
                    .ifPresent(m -> PathEvents.onStaff(sp, m.tier()));
        }
        return true;
    }

    public boolean canTakeApart() {
        // Needs a stack carrying staff data in slot 5 and all three part slots empty, so no part
        // is overwritten.
        return table.getItem(STAFF).has(QDataComponents.STAFF.get())
                && table.getItem(CORE).isEmpty() && table.getItem(HEAD).isEmpty()
                && table.getItem(HANDLE).isEmpty();
    }

    private boolean takeApart() {
        if (!canTakeApart()) return false;
        StaffData data = table.getItem(STAFF).get(QDataComponents.STAFF.get());
        Upgrades upgrades = table.getItem(STAFF).get(QDataComponents.UPGRADES.get());
        // Kept so its chronicle can be read after the slot is emptied.
        ItemStack taken = table.getItem(STAFF);
        table.setItem(STAFF, ItemStack.EMPTY);
        // Upgrades return onto the core.
        ItemStack core = Staffs.part(data.part(StaffPart.CORE));
        if (upgrades != null) core.set(QDataComponents.UPGRADES.get(), upgrades);
        table.setItem(CORE, core);
        table.setItem(HEAD, Staffs.part(data.part(StaffPart.HEAD)));
        table.setItem(HANDLE, Staffs.part(data.part(StaffPart.HANDLE)));
        // Every part keeps the staff's chronicle.
        Chronicle memory = taken.get(QDataComponents.CHRONICLE.get());
        if (memory != null) {
            for (int s : new int[] {CORE, HEAD, HANDLE}) {
                // The same chronicle is set on each of the three rebuilt parts.
                table.getItem(s).set(QDataComponents.CHRONICLE.get(), memory);
            }
        }
        return true;
    }

    // ---- head rune-crafting ----

    /**
     * The head runes are set on: the head part in slot 3 when present, else
     * the head of the staff in slot 5.
     */
    public Optional<PartData> runeTarget() {
        // A loose head takes priority over the head of a staff.
        PartData head = part(HEAD);
        if (head != null) return Optional.of(head);
        StaffData staff = table.getItem(STAFF).get(QDataComponents.STAFF.get());
        return staff == null ? Optional.empty() : Optional.of(staff.part(StaffPart.HEAD));
    }

    /**
     * Sets or clears one socket of the target head. The socket must exist on
     * the material; a rune must be registered and known. On the server the
     * new rune's pieces are taken from the player and the old rune's given
     * back. Setting the same rune again changes nothing.
     */
    public boolean setRune(Player p, int socket, Optional<ResourceLocation> rune) {
        Optional<PartData> target = runeTarget();
        if (target.isEmpty()) return false;
        RegistryAccess access = p.level().registryAccess();
        // The socket count comes from the head's material given the player's path sockets; an
        // unknown material gives 0, which rejects every socket.
        int slots = Staffs.material(access, target.get().material())
                .map(m -> m.runeSlots(Paths.staffSockets(p))).orElse(0);
        if (socket < 0 || socket >= slots) return false;
        // An empty rune means clearing the socket and skips the registry and knowledge checks.
        if (rune.isPresent() && (access.registryOrThrow(QDatapackRegistries.RUNE).get(rune.get()) == null
                || !p.getData(QAttachments.KNOWLEDGE).knowsRune(rune.get()))) {
            return false;
        }
        // The runes list may be shorter than the socket count; missing entries count as empty.
        Optional<ResourceLocation> old = socket < target.get().runes().size()
                ? target.get().runes().get(socket) : Optional.empty();
        // Setting the same rune again succeeds without charging anything.
        if (old.equals(rune)) return true;
        // Only the server checks and moves pieces; the client skips this and still applies the
        // edit below.
        if (p instanceof ServerPlayer sp) {
            Map<Sockets.Piece, Integer> need = Sockets.pieces(List.of(rune));
            // All the new rune's pieces are checked before anything is taken, so a failed check
            // leaves the inventory untouched.
            if (!Sockets.has(sp, need)) return false;
            Sockets.take(sp, need);
            Sockets.give(sp, Sockets.pieces(List.of(old)));
        }
        PartData head = target.get().withRune(socket, rune);
        if (part(HEAD) != null) {
            // The copy keeps the head's other components; only the part data is replaced.
            ItemStack loose = table.getItem(HEAD).copy();
            loose.set(QDataComponents.STAFF_PART.get(), head);
            table.setItem(HEAD, loose);
        } else {
            StaffData s = table.getItem(STAFF).get(QDataComponents.STAFF.get());
            ItemStack staff = table.getItem(STAFF).copy();
            staff.set(QDataComponents.STAFF.get(),
                    new StaffData(s.core(), s.head(), s.handle(), head.runes()));
            table.setItem(STAFF, staff);
        }
        broadcastChanges();
        return true;
    }

    // ---- staff naming and research ----

    /** Renames the staff in slot 5. */
    public boolean rename(Player p, String name) {
        // Only a stack carrying staff data can be renamed; the name is written into its chronicle.
        ItemStack staff = table.getItem(STAFF);
        if (!staff.has(QDataComponents.STAFF.get())) return false;
        Chronicle c = Chronicles.of(staff).withName(name);
        staff.set(QDataComponents.CHRONICLE.get(), c);
        broadcastChanges();
        return true;
    }

    private static boolean isFragment(ItemStack stack) {
        // A fragment also needs a school that Fragments.isSchool accepts.
        return stack.is(QItems.FORMULA_FRAGMENT.get())
                && Fragments.school(stack).filter(Fragments::isSchool).isPresent();
    }

    /** True when enough fragments stand in slot 6 with the note slot free. */
    public boolean canWriteNote() {
        ItemStack fragments = table.getItem(FRAGMENT);
        // Example: if perNote is 4, a stack of 5 qualifies and leaves 1 after writing.
        return isFragment(fragments) && fragments.getCount() >= Fragments.perNote()
                && table.getItem(NOTE).isEmpty();
    }

    private boolean writeNote() {
        if (!canWriteNote()) return false;
        ItemStack fragments = table.getItem(FRAGMENT);
        ResourceLocation school = Fragments.school(fragments).orElseThrow();
        fragments.shrink(Fragments.perNote());
        // A stack shrunk to zero is replaced by EMPTY.
        table.setItem(FRAGMENT, fragments.isEmpty() ? ItemStack.EMPTY : fragments);
        table.setItem(NOTE, Fragments.note(school));
        return true;
    }

    @Override
    public ItemStack quickMoveStack(Player p, int index) {
        Slot slot = slots.get(index);
        if (!slot.hasItem()) return ItemStack.EMPTY;
        ItemStack stack = slot.getItem();
        ItemStack copy = stack.copy();
        // Indices from TABLE_SLOTS up are the player's inventory.
        if (index >= TABLE_SLOTS) {
            // Player inventory -> table slots by fit.
            boolean moved = false;
            // Table slots are tried in this order and the first that accepts the stack and takes
            // items wins; the output and note slots are never targets.
            for (int s : new int[] {CORE, HEAD, HANDLE, STAFF, FRAGMENT, MATERIAL}) {
                // moveItemStackTo succeeds on a partial move, and part slots take only one item.
                if (slots.get(s).mayPlace(stack) && moveItemStackTo(stack, s, s + 1, false)) {
                    moved = true;
                    break;
                }
            }
            if (!moved) return ItemStack.EMPTY;
        } else if (!moveItemStackTo(stack, TABLE_SLOTS, slots.size(), true)) {
            return ItemStack.EMPTY;
        }
        // A fully moved stack empties the source slot; otherwise the slot is marked changed.
        if (stack.isEmpty()) slot.setByPlayer(ItemStack.EMPTY);
        else slot.setChanged();
        return copy;
    }

    @Override
    public boolean stillValid(Player p) {
        // Closes the menu when the player is too far from the table block or the block is gone.
        return stillValid(access, p, QBlocks.ARTIFICERS_TABLE.get());
    }

    @Override
    public void removed(Player p) {
        super.removed(p);
        // clearContainer hands the table items back to the player only when access holds a real
        // level.
        access.execute((level, pos) -> clearContainer(p, table));
    }
}

/*
 * Lets the player aim a Far Gate at a typed coordinate or at another player, then opens, cancels,
 * saves or deletes destinations by sending FarGateActionPayload messages to the server. The screen
 * is built from a FarGateOpenPayload whose caster position, dimension list, saved places, player
 * list and mana figures stay fixed. Only the copied place list, the dimension index, the scroll
 * offset and the picked player change. Every input edit calls update(), which checks validity and
 * cost through FarGateMath to enable or disable the open button. render() recomputes the same cost
 * each frame to display it. The acted flag keeps a cancel from being sent after an open.
 */
package dev.zendera.quintessence.client.gui;

import dev.zendera.quintessence.magic.gate.FarGateMath;
import dev.zendera.quintessence.magic.gate.FarPlaces;
import dev.zendera.quintessence.network.FarGateActionPayload;
import dev.zendera.quintessence.network.FarGateOpenPayload;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.Renderable;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.PacketDistributor;

/** The Far Gate charge screen: places, players, a dimension cycle, and the transport cost. */
public class FarGateScreen extends Screen {

    /**
     * Panel width and height in pixels; left() and top() centre this box in the window.
     */
    private static final int W = 300, H = 214;
    /**
     * ROW is the pixel height of one list row, used by both click hit-testing and drawing.
     */
    private static final int ROW = 12, ROWS = 5;

    private final FarGateOpenPayload data;
    /**
     * Mutable copy of the payload's places, so saves and deletes show at once without waiting for
     * a new payload.
     */
    private final List<FarPlaces.Place> places;

    private boolean placeTab = true;
    /**
     * Set once an open or cancel has been sent, so onClose does not send a second, cancel action.
     */
    private boolean acted;

    /**
     * Index into data.dimensions(); stays 0 when that list is empty.
     */
    private int dimension;
    /**
     * Index of the first list entry shown; reset to 0 on a tab switch and after a delete.
     */
    private int scroll;
    /**
     * Player chosen on the player tab; null until a row is clicked, which keeps the open button
     * disabled on that tab.
     */
    private UUID picked;
    private String pickedName = "";

    private EditBox x;
    private EditBox y;
    private EditBox z;
    private EditBox name;
    private Button dimButton;
    private Button tabPlace;
    private Button tabPlayer;
    private Button go;
    private Button save;

    private FarGateScreen(FarGateOpenPayload data) {
        super(Component.translatable("spell.quintessence.far_gate"));
        this.data = data;
        this.places = new ArrayList<>(data.places());
        // indexOf returns -1 when the caster's dimension is missing from the list, and max clamps
        // that to the first entry; e.g. list [overworld, nether] with current nether gives 1.
        this.dimension = Math.max(0, data.dimensions().indexOf(data.dimension()));
    }

    public static void open(FarGateOpenPayload data) {
        Minecraft.getInstance().setScreen(new FarGateScreen(data));
    }

    private int left() {
        // Integer centring; e.g. a 427-wide window gives (427 - 300) / 2 = 63.
        return (width - W) / 2;
    }

    private int top() {
        return (height - H) / 2;
    }

    @Override
    protected void init() {
        int l = left();
        int t = top();

        tabPlace = addRenderableWidget(Button.builder(Component.translatable("quintessence.fargate.ui.place"),
                b -> {
                    setTab(true);
                }).bounds(l + 8, t + 22, 70, 16).build());
        tabPlayer = addRenderableWidget(Button.builder(Component.translatable("quintessence.fargate.ui.player"),
                b -> {
                    setTab(false);
                }).bounds(l + 82, t + 22, 70, 16).build());

        // The coordinate fields start at the caster's own block position.
        x = field(l + 24, t + 48, 62,  Integer.toString(data.x()));
        y = field(l + 104, t + 48, 52,  Integer.toString(data.y()));
        z = field(l + 174, t + 48, 62,  Integer.toString(data.z()));
        // A blank Y stays valid: distance then uses the caster's Y, and send flags it as blank.
        y.setHint(Component.translatable("quintessence.fargate.ui.ground"));

        dimButton = addRenderableWidget(Button.builder(Component.empty(), b -> {
            // Cycles forward and wraps, e.g. index 2 of 3 becomes 0; max(1, …) avoids a modulo by
            // zero when the list is empty, leaving the index at 0.
            dimension = (dimension + 1) % Math.max(1, data.dimensions().size());
            update();
        }).bounds(l + 8, t + 68, 284, 16).build());

        name = new EditBox(font, l + 8, t + 170, 150, 14,
                Component.translatable("quintessence.fargate.ui.name"));
        name.setMaxLength(24);
        name.setHint(Component.translatable("quintessence.fargate.ui.name"));
        addRenderableWidget(name);
        save = addRenderableWidget(Button.builder(Component.translatable("quintessence.fargate.ui.save"),
                b -> savePlace()).bounds(l + 162, t + 169, 60, 16).build());

        go = addRenderableWidget(Button.builder(Component.translatable("quintessence.fargate.ui.open"),
                b -> go()).bounds(l + 8, t + 190, 140, 18).build());
        addRenderableWidget(Button.builder(Component.translatable("quintessence.fargate.ui.cancel"),
                b -> onClose()).bounds(l + 152, t + 190, 140, 18).build());

        // Must run after every widget exists, since setTab changes their visibility and update()
        // reads dimButton and go.
        setTab(true);
    }

    private EditBox field(int px, int py, int w, String value) {
        EditBox box = new EditBox(font, px, py, w, 14, Component.empty());
        // Nine characters keep any value within int range, e.g. 999999999. The filter allows only
        // an optional leading minus then digits, so "" and "-" are the non-numbers number() must
        // reject.
        box.setMaxLength(9);
        box.setFilter(s -> s.matches("-?\\d*"));
        box.setValue(value);
        // Every keystroke re-runs update so the open button tracks the typed coordinates.
        box.setResponder(s -> update());
        return addRenderableWidget(box);
    }

    void setTabForTests(boolean place) {
        setTab(place);
    }

    private void setTab(boolean place) {
        placeTab = place;
        // Scroll resets because the two tabs have different lists and row counts.
        scroll = 0;
        boolean p = place;
        // Coordinates, dimension, name and save exist only on the place tab; on the player tab the
        // list moves up into their space (see listTop).
        x.visible = y.visible = z.visible = p;
        dimButton.visible = p;
        name.visible = p;
        save.visible = p;
        update();
    }

    /** Refresh the labels and the go button from the current inputs. */
    private void update() {
        // With an empty dimension list the caster's own dimension is shown; otherwise the cycled
        // entry is shown.
        String dim = data.dimensions().isEmpty()
                ? data.dimension() : data.dimensions().get(dimension);
        dimButton.setMessage(Component.translatable("quintessence.fargate.ui.dimension", dim));
        // Open is enabled only when the input is complete and FarGateMath.allowed accepts the
        // price against the payload's mana and maximum.
        go.active = valid() && affordable();
    }

    /**
     * Returns null instead of throwing for blank input or a lone minus, both of which the filter
     * lets through while typing; e.g. "-12" gives -12, "-" gives null.
     */
    private static Integer number(EditBox box) {
        try {
            return box.getValue().isBlank() || box.getValue().equals("-") ? null
                    : Integer.parseInt(box.getValue());
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private boolean valid() {
        if (placeTab) {
            // X and Z are required; Y may be blank but not a lone minus.
            return number(x) != null && number(z) != null
                    && (y.getValue().isBlank() || number(y) != null);
        }
        // The player tab needs only a selection; if that player is not loaded, distance() returns
        // -1.
        return picked != null;
    }

    private String dimensionId() {
        return data.dimensions().isEmpty()
                ? data.dimension() : data.dimensions().get(dimension);
    }

    /** Distance to the keyed destination; negative when it can't be computed yet. */
    private double distance() {
        var mc = Minecraft.getInstance();
        if (placeTab) {
            Integer px = number(x), pz = number(z);
            if (px == null || pz == null) {
                return -1;
            }
            Integer py = number(y);
            // X and Z target the block centre (+0.5), while Y is used as typed or falls back to
            // the caster's Y; e.g. typed 10, blank, -4 gives (10.5, caster Y, -3.5).
            return FarGateMath.distance(data.x(), data.y(), data.z(),
                    px + 0.5, py == null ? data.y() : py, pz + 0.5);
        }
        // Reads the picked player's live position from the client world; there is no player when
        // none is picked, no world is loaded or the player is not found, and the result is then
        // -1.
        var other = picked == null || mc.level == null ? null : mc.level.getPlayerByUUID(picked);
        if (other == null) {
            return -1;
        }
        return FarGateMath.distance(data.x(), data.y(), data.z(),
                other.getX(), other.getY(), other.getZ());
    }

    private double price() {
        double d = distance();
        // The dimension factor applies only on the place tab, when the cycled dimension differs
        // from the caster's; player targets are never priced as cross-dimension here.
        boolean other = placeTab && !dimensionId().equals(data.dimension());
        // An unknown distance of -1 is priced as distance 0.
        return FarGateMath.cost(Math.max(0, d), other,
                data.base(), data.rate(), data.dimensionFactor());
    }

    private boolean affordable() {
        return FarGateMath.allowed(price(), data.mana(), data.max());
    }

    // Action codes: 0 open at place, 1 open at player, 2 cancel, 3 delete place, 4 save place.
    private void send(int action, Optional<UUID> player, String nameValue) {
        // Unparsed coordinates are sent as 0; the separate blank-Y flag tells a blank Y apart from
        // a typed 0.
        Integer px = number(x);
        Integer py = number(y);
        Integer pz = number(z);
        PacketDistributor.sendToServer(new FarGateActionPayload(action, dimensionId(),
                px == null ? 0 : px, py == null ? 0 : py, pz == null ? 0 : pz,
                y.getValue().isBlank(), player, nameValue));
    }

    private void go() {
        // super.onClose bypasses this class's cancel send, and acted also keeps any later onClose
        // call silent.
        acted = true;
        if (placeTab) {
            send(0, Optional.empty(), "");
        } else {
            send(1, Optional.ofNullable(picked), "");
        }
        super.onClose();
    }

    private void savePlace() {
        // Needs X, Z and a name; a blank Y takes the caster's Y in the local copy.
        if (number(x) == null || number(z) == null || name.getValue().isBlank()) {
            return;
        }
        send(4, Optional.empty(), name.getValue());
        // Also update the local list so the saved place shows right away.
        String clean = FarPlaces.clean(name.getValue());
        var dim = net.minecraft.resources.ResourceLocation.tryParse(dimensionId());
        // The local list adds a new name only while it holds fewer than 16 places, but always
        // replaces an existing name regardless of case. E.g. at 16 places, saving "home" over
        // "Home" appears and "mine" does not. An empty cleaned name or an unparsable dimension
        // skips the local update, though the save message has already gone.
        if (dim != null && !clean.isEmpty()
                && (places.size() < 16
                        || places.stream().anyMatch(p -> p.name().equalsIgnoreCase(clean)))) {
            places.removeIf(p -> p.name().equalsIgnoreCase(clean));
            places.add(new FarPlaces.Place(clean,
                    ResourceLocation.tryParse(dimensionId()), new BlockPos(
                    number(x), number(y) == null ? data.y() : number(y), number(z))));
        }
        // Cleared so the next save needs a freshly typed name.
        name.setValue("");
    }

    @Override
    public void onClose() {
        // Any other close, such as the cancel button or Escape, sends a single cancel.
        if (!acted) {
            acted = true;
            send(2, Optional.empty(), "");
        }
        super.onClose();
    }

    @Override
    public boolean isPauseScreen() {
        // The game keeps running while this screen is open.
        return false;
    }

    /**
     * One list row: a place row carries the place and no player id, a player row carries an id and
     * no place.
     */
    private record Entry(String label, UUID player, FarPlaces.Place place) {
    }

    private List<Entry> entries() {
        List<Entry> out = new ArrayList<>();
        if (placeTab) {
            for (var p : currentPlaces()) {
                out.add(new Entry(p.name(), null, p));
            }
        } else {
            for (var w : data.players()) {
                out.add(new Entry(w.name(), w.id(), null));
            }
        }
        return out;
    }

    private List<FarPlaces.Place> currentPlaces() {
        return places;
    }

    private int listTop() {
        // The place-tab list sits below the coordinate and dimension rows, so it starts lower and
        // shows 5 rows instead of 9.
        return top() + (placeTab ? 90 : 54);
    }

    private int rows() {
        return placeTab ? 5 : 9;
    }

    @Override
    public boolean mouseScrolled(double mx, double my, double dx, double dy) {
        // Scroll is clamped to 0 through entries minus rows, e.g. 12 players with 9 rows allows 0
        // to 3; wheel up (positive dy) moves toward the top.
        int max = Math.max(0, entries().size() - rows());
        scroll = Math.max(0, Math.min(max, scroll - (int) Math.signum(dy)));
        return true;
    }

    @Override
    public boolean mouseClicked(double mx, double my, int button) {
        // Widgets take the click first, so fields and buttons win over the list area.
        if (super.mouseClicked(mx, my, button)) {
            return true;
        }
        List<Entry> list = entries();
        int l = left();
        for (int i = 0; i < rows(); i++) {
            int index = scroll + i;
            if (index >= list.size()) {
                break;
            }
            int ry = listTop() + i * ROW;
            // A row spans the panel width less 8 px margins on each side and is ROW pixels tall.
            if (mx < l + 8 || mx > l + W - 8 || my < ry || my >= ry + ROW) {
                continue;
            }
            Entry e = list.get(index);
            if (e.place() != null) {
                // Right-most slot deletes; anywhere else fills the coordinate fields from the place.
                if (mx > l + W - 24) {
                    // The place is also dropped from the local list at once, and scroll resets
                    // because the list shrank.
                    send(3, Optional.empty(), e.place().name());
                    places.removeIf(
                            p -> p.name().equalsIgnoreCase(e.place().name()));
                    scroll = 0;
                    return true;
                }
                x.setValue(Integer.toString(e.place().pos().getX()));
                y.setValue(Integer.toString(e.place().pos().getY()));
                z.setValue(Integer.toString(e.place().pos().getZ()));
                // Switches to the place's dimension only if the payload list contains it;
                // otherwise the current choice stays.
                int d = data.dimensions().indexOf(e.place().dimension().toString());
                if (d >= 0) {
                    dimension = d;
                }
                // Filling the name lets a re-save overwrite this same place.
                name.setValue(e.place().name());
            } else {
                picked = e.player();
                pickedName = e.label();
            }
            update();
            return true;
        }
        return false;
    }

    @Override
    public void render(GuiGraphics g, int mx, int my, float pt) {
        renderBackground(g, mx, my, pt);
        int l = left();
        int t = top();
        Draw.panel(g, l, t, W, H, Draw.PANEL, Draw.FRAME);
        g.drawString(font, title, l + 8, t + 7, Draw.GOLD, false);

        if (placeTab) {
            g.drawString(font, "X", l + 12, t + 52, 0xFFB0A4C6, false);
            g.drawString(font, "Y", l + 92, t + 52, 0xFFB0A4C6, false);
            g.drawString(font, "Z", l + 162, t + 52, 0xFFB0A4C6, false);
        } else {
            g.drawString(font, Component.translatable("quintessence.fargate.ui.pick"),
                    l + 8, t + 42, 0xFFB0A4C6, false);
        }

        // The list.
        List<Entry> list = entries();
        for (int i = 0; i < rows(); i++) {
            int index = scroll + i;
            if (index >= list.size()) {
                break;
            }
            Entry e = list.get(index);
            int ry = listTop() + i * ROW;
            boolean hover = mx >= l + 8 && mx <= l + W - 8 && my >= ry && my < ry + ROW;
            // Only player rows can show the chosen highlight; place rows show hover only.
            boolean chosen = e.player() != null && e.player().equals(picked);
            g.fill(l + 8, ry, l + W - 8, ry + ROW - 1,
                    chosen ? Draw.PANEL_HI : hover ? 0x40FFFFFF : 0x20FFFFFF);
            if (e.place() != null) {
                FarPlaces.Place p = e.place();
                g.drawString(font, e.label(), l + 12, ry + 2, 0xFFEDE6F7, false);
                g.drawString(font, p.pos().getX() + " " + p.pos().getY()
                        + " " + p.pos().getZ(), l + 120, ry + 2, 0xFFB0A4C6, false);
                // The red x marks the zone that mouseClicked treats as delete (mx > l + W - 24).
                g.drawString(font, "x", l + W - 18, ry + 2, 0xFFE06C6C, false);
            } else {
                g.drawString(font, e.label(), l + 12, ry + 2, 0xFFEDE6F7, false);
            }
        }
        if (list.isEmpty()) {
            g.drawString(font, Component.translatable(placeTab
                    ? "quintessence.fargate.ui.no_places" : "quintessence.fargate.ui.no_players"),
                    l + 12, listTop() + 2, 0xFF7D7195, false);
        }

        // The cost, green while affordable, red when not.
        double d = distance();
        double price = price();
        boolean ok = affordable();
        // On the player tab an unknown distance shows only the base cost and mana; on the place
        // tab a -1 distance is shown as 0.
        Component cost = d < 0 && !placeTab
                ? Component.translatable("quintessence.fargate.ui.cost_unknown",
                        (int) Math.round(data.base()), (int) Math.round(data.mana()))
                : Component.translatable("quintessence.fargate.ui.cost",
                        (int) Math.round(price), (int) Math.round(data.mana()),
                        (int) Math.round(Math.max(0, d)));
        Draw.wrapped(g, font, cost, l + 8, t + 150, 284,
                ok || d < 0 ? 0xFF7FE3B0 : 0xFFE06C6C);
        if (!placeTab && picked != null) {
            g.drawString(font, Component.literal("> " + pickedName),
                    l + 8, t + 170, Draw.GOLD, false);
        }
        // Warns when the price exceeds the maximum, in addition to the cost colour.
        if (price > data.max()) {
            g.drawString(font, Component.translatable("quintessence.fargate.ui.over_max",
                    (int) data.max()), l + 8, t + 140, 0xFFE06C6C, false);
        }

        // Widgets are drawn last, on top of the panel and the list.
        for (Renderable w : renderables) {
            w.render(g, mx, my, pt);
        }
    }
}

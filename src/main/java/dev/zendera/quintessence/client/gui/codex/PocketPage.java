/*
 * Builds and draws the pocket-dimension section of a settings tab. init adds the buttons and name
 * box to the tab's screen and asks the server for the pocket state. render relabels those widgets
 * each frame and draws the allow and deny lists, while click and scrolled turn mouse input into
 * removals and scroll offsets. All pocket state comes from one static payload that receive
 * replaces, and each toggle sends the negation of that cached value. init must run before render
 * or click, because the widget fields are null until then.
 */
package dev.zendera.quintessence.client.gui.codex;

import dev.zendera.quintessence.client.gui.Draw;
import dev.zendera.quintessence.magic.PlayerSettings;
import dev.zendera.quintessence.magic.pocket.PocketWallBlock;
import dev.zendera.quintessence.magic.pocket.Pockets;
import dev.zendera.quintessence.network.PocketActionPayload;
import dev.zendera.quintessence.network.PocketInfoPayload;
import dev.zendera.quintessence.network.SettingPayload;
import dev.zendera.quintessence.registry.QAttachments;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.util.Mth;
import net.neoforged.neoforge.network.PacketDistributor;

/** Settings-tab page for the player's pocket dimension. */
final class PocketPage {

  /**
   * Pixel height of one list row; drawing, click hit-testing and the scroll limits all use it, so
   * they stay consistent when it changes.
   */
  private static final int ROW = 12;
  /**
   * Static, so the cached reply outlives any one page instance; it holds EMPTY until receive first
   * runs.
   */
  private static PocketInfoPayload info = PocketInfoPayload.EMPTY;

  private final SettingsTab tab;
  private EditBox name;
  private Button door;
  private Button everyone;
  private Button team;
  private Button walls;
  private Button outside;
  private int scrollAllow;
  private int scrollDeny;

  PocketPage(SettingsTab tab) {
    this.tab = tab;
  }

  /**
   * Replaces the whole cached state, so every label and list picks it up on the next render.
   */
  static void receive(PocketInfoPayload payload) {
    info = payload;
  }

  /** The last pocket info received. */
  static PocketInfoPayload info() {
    return info;
  }

  /**
   * Reads the door flag from the local player's settings attachment; false when there is no local
   * player.
   */
  private static boolean doorOn() {
    LocalPlayer p = Minecraft.getInstance().player;
    return p != null && p.getData(QAttachments.SETTINGS).get(PlayerSettings.Setting.POCKET_DOOR);
  }

  private static Component onOff(boolean on) {
    return Component.translatable(on ? "quintessence.pocket.ui.on" : "quintessence.pocket.ui.off");
  }

  /**
   * The page never edits info itself, so a change only shows once a new payload arrives through
   * receive.
   */
  private static void send(int action, String arg, boolean flag) {
    PacketDistributor.sendToServer(new PocketActionPayload(action, arg, flag));
  }

  private int left() {
    return tab.x + 8;
  }

  private int top() {
    return tab.y + 26;
  }

  /** Two scrollable lists side by side: whitelist on the left, blacklist on the right. */
  private int listTop() {
    // 68 px below the content top, clearing the door button, the cost text at +18 and the name row
    // at +36 to +50.
    return top() + 68;
  }

  private int listHeight() {
    // Ends 48 px above the tab's bottom, leaving room for the two button rows at h-42 and h-22.
    return tab.y + tab.h - 48 - listTop();
  }

  private int listWidth() {
    // Half the width left after a 24 px margin; the right list starts listWidth()+8 over, so w=300
    // gives 138 px lists at x and x+146.
    return (tab.w - 24) / 2;
  }

  void init() {
    int x = left();
    int y = top();
    // The door is a player setting rather than a pocket action, so it goes through SettingPayload
    // with the inverse of the current value.
    door =
        tab.screen.add(
            Button.builder(
                    Component.empty(),
                    b ->
                        PacketDistributor.sendToServer(
                            new SettingPayload(PlayerSettings.Setting.POCKET_DOOR.ordinal(), !doorOn())))
                .bounds(x, y, 120, 14)
                .build());
    name =
        tab.screen.add(
            new EditBox(
                tab.font,
                x,
                y + 36,
                130,
                14,
                Component.translatable("quintessence.pocket.ui.name_hint")));
    name.setHint(Component.translatable("quintessence.pocket.ui.name_hint").withColor(0xFF7D7195));
    name.setMaxLength(16);
    tab.screen.add(
        Button.builder(Component.translatable("quintessence.pocket.ui.add_allow"), b -> add(PocketActionPayload.ADD_ALLOW))
            .bounds(x + 134, y + 36, 70, 14)
            .build());
    tab.screen.add(
        Button.builder(Component.translatable("quintessence.pocket.ui.add_deny"), b -> add(PocketActionPayload.ADD_DENY))
            .bounds(x + 208, y + 36, 70, 14)
            .build());
    // Three equal buttons per bottom row with 4 px gaps: w=300 gives bw=92, placing them at x,
    // x+96 and x+192.
    int bw = (tab.w - 24) / 3;
    int by = tab.y + tab.h - 22;
    everyone =
        tab.screen.add(
            Button.builder(
                    Component.empty(),
                    b -> send(PocketActionPayload.EVERYONE, "", !info.everyone()))
                .bounds(x, by, bw, 16)
                .build());
    team =
        tab.screen.add(
            Button.builder(Component.empty(), b -> send(PocketActionPayload.TEAM, "", !info.team()))
                .bounds(x + bw + 4, by, bw, 16)
                .build());
    tab.screen.add(
        Button.builder(
                Component.translatable("quintessence.pocket.ui.kick"),
                b -> send(PocketActionPayload.KICK_ALL, "", false))
            .bounds(x + 2 * (bw + 4), by, bw, 16)
            .build());
    // The next wall index wraps over seven values, so wall 6 sends "0"; the index travels as the
    // string argument.
    walls =
        tab.screen.add(
            Button.builder(
                    Component.empty(),
                    b ->
                        send(
                            PocketActionPayload.WALL,
                            Integer.toString((info.wall() + 1) % 7),
                            false))
                .bounds(x, by - 20, bw, 16)
                .build());
    // Spans the rest of the upper row: with bw=92 the width is 184-23+4 = 165.
    outside =
        tab.screen.add(
            Button.builder(
                    Component.empty(),
                    b -> send(PocketActionPayload.SEE_OUTSIDE, "", !info.seeOutside()))
                .bounds(x + bw + 4, by - 20, 2 * bw - bw / 4 + 4, 16)
                .build());
    // Asks the server for the current state so the labels need not stay on EMPTY; the answer comes
    // in through receive.
    send(PocketActionPayload.REQUEST, "", false);
  }

  /**
   * Blank or whitespace-only names are ignored; otherwise the trimmed name is sent and the box is
   * cleared without waiting for a reply.
   */
  private void add(int action) {
    String n = name.getValue().trim();
    if (n.isEmpty()) return;
    send(action, n, false);
    name.setValue("");
  }

  /**
   * Labels are rebuilt every frame from info and doorOn, so they follow new payloads without any
   * refresh call.
   */
  void render(GuiGraphics g, int mx, int my) {
    int x = left();
    int y = top();
    door.setMessage(Component.translatable("quintessence.pocket.ui.door").append(": ").append(onOff(doorOn())));
    everyone.setMessage(Component.translatable("quintessence.pocket.ui.everyone").append(": ").append(onOff(info.everyone())));
    walls.setMessage(
        Component.translatable("quintessence.pocket.ui.walls")
            .append(": ")
            .append(Component.translatable("quintessence.pocket.wall." + PocketWallBlock.Wall.of(info.wall()).lang())));
    outside.setMessage(Component.translatable("quintessence.pocket.ui.outside").append(": ").append(onOff(info.seeOutside())));
    team.setMessage(Component.translatable("quintessence.pocket.ui.team").append(": ").append(onOff(info.team())));
    String place =
        info.door().isEmpty()
            ? Component.translatable("quintessence.pocket.ui.no_place").getString()
            : Component.translatable("quintessence.pocket.ui.place", info.door()).getString();
    Draw.fit(g, tab.font, Component.literal(place), x + 126, y + 3, tab.w - 150, 0xFFB0A4C6);
    // The share is a fraction that is rounded to whole percent, so 0.125 shows as 13%.
    String cost = Math.round(Pockets.share(tab.access()) * 100.0) + "%";
    Draw.wrapped(
        g,
        tab.font,
        Component.translatable(info.exists() ? "quintessence.pocket.ui.cost" : "quintessence.pocket.ui.no_pocket", cost),
        x,
        y + 18,
        tab.w - 24,
        0xFFB0A4C6);
    if (door.isHoveredOrFocused())
      tab.tooltip(
          List.of(
              Component.translatable("quintessence.pocket.ui.door").withColor(Draw.GOLD),
              Component.translatable("quintessence.pocket.ui.door_desc")));
    if (everyone.isHoveredOrFocused())
      tab.tooltip(Component.translatable("quintessence.pocket.ui.everyone_desc"));
    if (walls.isHoveredOrFocused())
      tab.tooltip(Component.translatable("quintessence.pocket.ui.walls_desc"));
    if (outside.isHoveredOrFocused())
      tab.tooltip(Component.translatable("quintessence.pocket.ui.outside_desc"));
    if (team.isHoveredOrFocused())
      tab.tooltip(Component.translatable("quintessence.pocket.ui.team_desc"));
    list(g, mx, my, x, listTop(), "quintessence.pocket.ui.whitelist", info.allow(), scrollAllow, 0xFF7FE3B0);
    list(
        g,
        mx,
        my,
        x + listWidth() + 8,
        listTop(),
        "quintessence.pocket.ui.blacklist",
        info.deny(),
        scrollDeny,
        0xFFE06C6C);
  }

  /**
   * Draws the panel with its title and the count against info.listCap above it, then clips row
   * drawing to the panel's inner area.
   */
  private void list(GuiGraphics g, int mx, int my, int x, int y, String title, List<PocketInfoPayload.Person> people, int scroll, int color) {
    int w = listWidth();
    int h = listHeight();
    Draw.panel(g, x, y, w, h);
    g.drawString(
        tab.font,
        Component.translatable(title)
            .append(
                "  "
                    + Component.translatable("quintessence.pocket.ui.cap", people.size(), info.listCap()).getString()),
        x + 4,
        y - 10,
        color,
        false);
    g.enableScissor(x + 1, y + 1, x + w - 1, y + h - 1);
    if (people.isEmpty())
      g.drawString(tab.font, Component.translatable("quintessence.pocket.ui.empty"), x + 6, y + 4, 0xFF7D7195, false);
    for (int i = 0; i < people.size(); i++) {
      // Row i sits 3 px below the panel top, shifted up by scroll; rows wholly outside are skipped
      // and the scissor trims partly visible ones.
      int ry = y + 3 + i * ROW - scroll;
      if (ry + ROW < y || ry > y + h) continue;
      boolean hover = Draw.in(mx, my, x + 2, ry, w - 4, ROW);
      if (hover) g.fill(x + 2, ry, x + w - 2, ry + ROW, Draw.alpha(Draw.FRAME, 70));
      g.drawString(tab.font, people.get(i).name(), x + 6, ry + 2, 0xFFEDE6F7, false);
      // The x turns red only over the row's rightmost 16 px, the same strip clickList accepts as a
      // remove hit.
      g.drawString(tab.font, "x", x + w - 12, ry + 2, hover && mx >= x + w - 16 ? 0xFFE06C6C : 0xFFB0A4C6, false);
    }
    g.disableScissor();
  }

  /**
   * Left button only; the || stops once the allow list takes the click, and coordinates are
   * truncated to ints.
   */
  boolean click(double mx, double my, int button) {
    if (button != 0) return false;
    return clickList((int) mx, (int) my, left(), info.allow(), scrollAllow, PocketActionPayload.REMOVE_ALLOW)
        || clickList((int) mx, (int) my, left() + listWidth() + 8, info.deny(), scrollDeny, PocketActionPayload.REMOVE_DENY);
  }

  private boolean clickList(int mx, int my, int x, List<PocketInfoPayload.Person> people, int scroll, int action) {
    int y = listTop();
    int w = listWidth();
    // Only the 16 px strip at the right edge counts, so clicking a name itself does nothing.
    if (!Draw.in(mx, my, x, y, w, listHeight()) || mx < x + w - 16) return false;
    // Reverses the row layout: with y=100 and scroll=12, a click at my=130 gives (27+12)/12 = 3,
    // the fourth person.
    int i = ((my - y - 3) + scroll) / ROW;
    if (i < 0 || i >= people.size()) return false;
    // The person is identified by id, not by the shown name.
    send(action, people.get(i).id().toString(), false);
    return true;
  }

  boolean scrolled(double mx, double my, double sy) {
    // Which column the cursor is over decides which list scrolls.
    boolean left = mx < left() + listWidth() + 4;
    // Each notch moves one row, clamped to 0..size*ROW-listHeight+6: ten people in a 100 px list
    // allow up to 26, and short lists stay at 0.
    if (left)
      scrollAllow = Mth.clamp(scrollAllow - (int) (sy * ROW), 0, Math.max(0, info.allow().size() * ROW - listHeight() + 6));
    else
      scrollDeny = Mth.clamp(scrollDeny - (int) (sy * ROW), 0, Math.max(0, info.deny().size() * ROW - listHeight() + 6));
    // Always consumes the event, even when the cursor is outside both lists.
    return true;
  }
}

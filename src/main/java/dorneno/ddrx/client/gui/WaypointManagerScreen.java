/*
 * Lists the waypoints returned by WaypointStore.all() as 34-pixel rows that scroll and are clipped
 * to the list area, above a row of New, Edit, Show / hide and Delete buttons. The selection is
 * stored as a waypoint id and looked up again on each use, so it stays correct when the list order
 * changes. Each frame, prepareFrameAnimations sizes and advances the scroll. registerContentGlass
 * then draws only the row panels inside a registration clip, and renderScreenContent draws the
 * panels with their text inside the method_44379 clip. Clicks map the pointer height plus the
 * scroll offset to a row index, and a double click also opens the editor.
 */
package dorneno.ddrx.client.gui;

import java.util.List;
import java.util.Locale;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_11909;
import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_437;

import dorneno.ddrx.client.navigation.Waypoint;
import dorneno.ddrx.client.navigation.WaypointStore;
import dorneno.ddrx.client.render.MenuChromeRenderer;
import dorneno.ddrx.client.ui.UiChrome;
import dorneno.ddrx.client.ui.DorneNoScreen;
import dorneno.ddrx.client.ui.animation.SmoothScroll;
import dorneno.ddrx.client.ui.widget.PillButton;

@Environment(EnvType.CLIENT)
public final class WaypointManagerScreen extends DorneNoScreen {
  private final class_437 parent;
  private final SmoothScroll scroll = new SmoothScroll(24);
  /**
   * Holds the id of the selected waypoint, or null when nothing is selected. If that id is no
   * longer in the store, current() returns null.
   */
  private String selected;

  public WaypointManagerScreen(class_437 parent) {
    super(class_2561.method_43470("Waypoints"));
    this.parent = parent;
  }

  private int listX() {
    // The list is 312 pixels wide, so 156 is half its width.
    return this.field_22789 / 2 - 156;
  }

  private int listTop() {
    return 62;
  }

  private int listBottom() {
    // Leaves room below the list for the button row, which is placed at field_22790 - 32.
    return this.field_22790 - 46;
  }

  @Override
  protected void method_25426() {
    super.method_25426();
    WaypointStore.updateScope();
    int x = listX();
    int y = this.field_22790 - 32;
    this.method_37063(
        new PillButton(x, y, 74, 20, class_2561.method_43470("New"), () -> open(null))
            .accent(true));
    this.method_37063(
        new PillButton(
            x + 80,
            y,
            74,
            20,
            class_2561.method_43470("Edit"),
            () -> {
              if (current() != null) {
                open(current());
              }
            }));
    this.method_37063(
        new PillButton(
            x + 160,
            y,
            74,
            20,
            class_2561.method_43470("Show / hide"),
            () -> {
              Waypoint w = current();
              if (w != null) {
                // The flag is flipped on a copy and the copy is passed to WaypointStore.put,
                // instead of changing the instance returned by all().
                w = w.copy();
                w.enabled = !w.enabled;
                WaypointStore.put(w);
              }
            }));
    this.method_37063(
        new PillButton(
            x + 240,
            y,
            72,
            20,
            class_2561.method_43470("Delete"),
            () -> {
              // Acts on the stored id without checking that it still exists, and selected is not
              // cleared afterwards.
              if (selected != null) {
                WaypointStore.remove(selected);
              }
            }));
  }

  private Waypoint current() {
    return WaypointStore.all().stream()
        .filter(w -> w.id.equals(selected))
        .findFirst()
        .orElse(null);
  }

  private void open(Waypoint w) {
    // When the store is not available, New, Edit and double clicks do nothing.
    if (WaypointStore.available()) {
      setScreenRevealed(new WaypointEditorScreen(this, w, false));
    }
  }

  @Override
  protected void prepareFrameAnimations() {
    // The maximum scroll is the content height minus the visible height. For example, 10 waypoints
    // give 340 - (field_22790 - 108).
    scroll.setMaxScroll(WaypointStore.all().size() * 34 - (listBottom() - listTop()));
    scroll.tick();
  }

  private void rows(class_332 g, boolean text) {
    int x = listX();
    int y = listTop() - Math.round(scroll.offset());
    for (Waypoint w : WaypointStore.all()) {
      // Only rows that overlap the range from listTop to listBottom are drawn, and y still
      // advances for every row so that row positions stay correct.
      if (y + 32 >= listTop() && y < listBottom()) {
        MenuChromeRenderer.panel(
            g,
            x,
            y,
            x + 312,
            y + 30,
            3,
            w.id.equals(selected) ? -1339273101 : -1608767952,
            1082046719,
            1);
        // With text false only the panels are drawn, which is what the glass registration uses.
        // With text true a colour strip, the name and the detail line are added.
        if (text) {
          g.method_25294(
              x + 7, y + 8, x + 11, y + 22, w.color(0));
          g.method_51433(
              this.field_22793,
              (w.enabled ? "" : "[hidden] ")
                  + this.field_22793.method_27523(w.name, 210),
              x + 18,
              y + 4,
              -1,
              false);
          // Locale.ROOT keeps number formatting independent of the user's locale, and %.0f rounds
          // each coordinate, so 12.6 is shown as 13.
          String detail =
              String.format(
                  Locale.ROOT,
                  "%s  %.0f / %.0f / %.0f",
                  w.dimension,
                  w.x,
                  w.y,
                  w.z);
          g.method_51433(
              this.field_22793,
              this.field_22793.method_27523(detail, 286),
              x + 18,
              y + 17,
              -5391156,
              false);
        }
      }
      y += 34;
    }
  }

  @Override
  protected void registerScreenGlass(class_332 g, int mx, int my, float dt) {
    UiChrome.container(
        g, listX() - 12, 36, listX() + 324, listBottom() + 6, 10);
  }

  @Override
  protected void registerContentGlass(class_332 g, int mx, int my, float dt) {
    MenuChromeRenderer.pushRegistrationClip(
        listX(), listTop(), listX() + 312, listBottom());
    // The finally block pops the registration clip even if drawing a row throws.
    try {
      rows(g, false);
    } finally {
      MenuChromeRenderer.popRegistrationClip();
    }
  }

  @Override
  protected void renderScreenContent(class_332 g, int mx, int my, float dt) {
    g.method_25300(
        this.field_22793,
        WaypointStore.status().isEmpty()
            ? "Current world / server"
            : WaypointStore.status(),
        this.field_22789 / 2,
        44,
        -1511691);
    g.method_44379(listX(), listTop(), listX() + 312, listBottom());
    try {
      rows(g, true);
    } finally {
      g.method_44380();
    }
    // The empty-list message is drawn inside the list area, below its top edge.
    if (WaypointStore.all().isEmpty()) {
      g.method_25300(
          this.field_22793,
          "No waypoints yet",
          this.field_22789 / 2,
          listTop() + 24,
          -5259314);
    }
  }

  @Override
  public boolean method_25402(class_11909 e, boolean twice) {
    // Only button 0 inside the list bounds is handled here. Any other click goes to super.
    if (e.method_74245() == 0
        && e.comp_4798() >= listX()
        && e.comp_4798() < listX() + 312
        && e.comp_4799() >= listTop()
        && e.comp_4799() < listBottom()) {
      // Each row is 30 pixels plus a 4-pixel gap. A click at listTop + 40 with an offset of 30
      // gives 70 / 34 = 2, the third row. Clicks in a gap select the row above it.
      int index = (int) ((e.comp_4799() - listTop() + scroll.offset()) / 34);
      java.util.List<Waypoint> values = WaypointStore.all();
      if (index >= 0 && index < values.size()) {
        selected = values.get(index).id;
        // A double click selects the row and also opens it for editing.
        if (twice) {
          open(values.get(index));
        }
        return true;
      }
    }
    return super.method_25402(e, twice);
  }

  @Override
  public boolean method_25401(double x, double y, double dx, double dy) {
    // The wheel event is always consumed, wherever the pointer is.
    scroll.onWheel(dy);
    return true;
  }

  @Override
  public void method_25419() {
    this.closeToRevealed(parent);
  }
}

/*
 * Shows a form that either edits a waypoint or, in direction mode, picks a destination and starts
 * navigation. The constructor prepares a draft waypoint. Each init rebuilds the text fields from
 * that draft but keeps any text already typed. The two steppers change the draft's colour mode and
 * the chosen destination. save() parses the fields back into the draft, validates it, and then
 * either starts navigation and enables the direction module or stores the waypoint. Rendering
 * re-reads the colour fields every frame, so the gradient preview follows what is being typed.
 */
package dorneno.ddrx.client.gui;

import java.util.Arrays;
import java.util.List;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_437;
import net.minecraft.class_746;

import dorneno.ddrx.client.config.ConfigManager;
import dorneno.ddrx.client.module.OverlayModule;
import dorneno.ddrx.client.module.OverlayModuleRegistry;
import dorneno.ddrx.client.navigation.NavigationState;
import dorneno.ddrx.client.navigation.Waypoint;
import dorneno.ddrx.client.navigation.WaypointStore;
import dorneno.ddrx.client.render.ColorUtil;
import dorneno.ddrx.client.ui.UiChrome;
import dorneno.ddrx.client.ui.DorneNoScreen;
import dorneno.ddrx.client.ui.widget.GlassTextField;
import dorneno.ddrx.client.ui.widget.PillButton;
import dorneno.ddrx.client.ui.widget.ValueStepper;

@Environment(EnvType.CLIENT)
public final class WaypointEditorScreen extends DorneNoScreen {
  private final class_437 parent;
  /**
   * Working waypoint that save() fills and hands on. It is a fresh Waypoint or the result of
   * point.copy(), never the passed object itself.
   */
  private final Waypoint draft;
  /**
   * True selects "Get direction" mode: the dimension is forced to the current one, a destination
   * stepper is added and the save button starts navigation.
   */
  private final boolean direction;
  private GlassTextField name, dimension, xField, yField, zField, startColor, endColor;
  /**
   * An empty string means no message is drawn.
   */
  private String error = "";
  /**
   * Layout anchors computed in init and reused by the render methods so that labels, panel and
   * preview line up with the fields.
   */
  private int left, top, panelX1, panelY1, panelX2, panelY2;
  /**
   * -1 means custom coordinates; 0 or more is an index into WaypointStore.currentDimension().
   */
  private int selected = -1;

  public WaypointEditorScreen(class_437 parent, Waypoint point, boolean direction) {
    super(class_2561.method_43470(direction ? "Get direction" : "Waypoint"));
    this.parent = parent;
    this.direction = direction;
    this.draft = point == null ? new Waypoint() : point.copy();
    // A new waypoint defaults to the current dimension and, when a player exists, to the player's
    // position.
    if (point == null) {
      draft.name = "Waypoint";
      class_746 player = class_310.method_1551().field_1724;
      draft.dimension = WaypointStore.dimension();
      if (player != null) {
        draft.x = player.method_31477();
        draft.y = player.method_31478();
        draft.z = player.method_31479();
      }
    }
  }

  private GlassTextField field(int x, int y, int w, String value, String label) {
    GlassTextField f =
        new GlassTextField(this.field_22793, x, y, w, 20, class_2561.method_43470(label));
    f.method_1880(64);
    f.method_1852(value);
    this.method_37063(f);
    return f;
  }

  @Override
  protected void method_25426() {
    // init runs again on later re-inits, and rebuilding the fields from the draft would lose
    // unsaved typing, so the seven field values are captured first. A null name means this is the
    // first init and nothing needs keeping.
    String[] old =
        name == null
            ? null
            : new String[] {
              name.method_1882(),
              dimension.method_1882(),
              xField.method_1882(),
              yField.method_1882(),
              zField.method_1882(),
              startColor.method_1882(),
              endColor.method_1882()
            };
    super.method_25426();
    // The card is 300 wide and centred, with the panel 14 pixels wider each side. For a width of
    // 640, left is 170 and the panel spans 156 to 484. For a height of 480 in direction mode, top
    // is max(48, 133) = 133.
    left = this.field_22789 / 2 - 150;
    int cardH = direction ? 214 : 188;
    top = Math.max(48, (this.field_22790 - cardH) / 2);
    panelX1 = left - 14;
    panelY1 = top - 32;
    panelX2 = left + 314;
    panelY2 = top + cardH;
    name = field(left, top, 148, draft.name, "Name");
    dimension = field(left + 156, top, 156, draft.dimension, "Dimension");
    // Receives false in direction mode, where the dimension is always the current one.
    dimension.method_1888(!direction);
    if (direction) {
      dimension.method_1852(WaypointStore.dimension());
    }
    xField = field(left, top + 40, 100, Double.toString(draft.x), "X");
    yField = field(left + 106, top + 40, 100, Double.toString(draft.y), "Y");
    zField = field(left + 212, top + 40, 100, Double.toString(draft.z), "Z");
    startColor = field(left, top + 80, 148, ColorUtil.toHex(draft.color, false), "Color");
    endColor =
        field(left + 156, top + 80, 156, ColorUtil.toHex(draft.endColor, false), "End color");
    if (old != null) {
      GlassTextField[] fs = {
        name, dimension, xField, yField, zField, startColor, endColor
      };
      for (int i = 0; i < fs.length; i++) {
        fs[i].method_1852(old[i]);
      }
      // Restoring the old text would overwrite the forced dimension, so it is set again
      // afterwards.
      if (direction) {
        dimension.method_1852(WaypointStore.dimension());
      }
    }
    this.method_37063(
        new ValueStepper(
            left,
            top + 110,
            312,
            20,
            () -> class_2561.method_43470("Color: " + draft.colorMode),
            () -> cycle(1),
            () -> cycle(-1)));
    if (direction) {
      this.method_37063(
          new ValueStepper(
              left,
              top + 136,
              312,
              20,
              this::destinationLabel,
              () -> choose(1),
              () -> choose(-1)));
    }
    int actionsY = direction ? top + 168 : top + 142;
    this.method_37063(
        new PillButton(
                left,
                actionsY,
                148,
                22,
                class_2561.method_43470(direction ? "Start" : "Save"),
                this::save)
            .accent(true));
    this.method_37063(
        new PillButton(
            left + 164, actionsY, 148, 22, class_2561.method_43471("gui.cancel"),
            this::method_25419));
  }

  private class_2561 destinationLabel() {
    if (selected < 0) {
      return class_2561.method_43471("dorneno.direction.custom_coords");
    }
    return class_2561.method_43469("dorneno.direction.waypoint", draft.name);
  }

  /**
   * An unknown mode gives index -1, so +1 lands on SOLID and -1 on ANIMATED. CHROMA +1 wraps to
   * floorMod(4, 4) = 0, which is SOLID.
   */
  private void cycle(int delta) {
    String[] vals = {"SOLID", "GRADIENT", "ANIMATED", "CHROMA"};
    int i = Arrays.asList(vals).indexOf(draft.colorMode);
    draft.colorMode = vals[Math.floorMod(i + delta, vals.length)];
  }

  /**
   * The slots run from -1 (custom) to size-1, so they are shifted up by one before the modulo and
   * back down after. With 3 waypoints and selected 2, +1 gives floorMod(4, 4) - 1 = -1. From -1, a
   * step of -1 gives 2. The count is recomputed on each call, so a list that shrinks still yields
   * a valid index.
   */
  private void choose(int delta) {
    java.util.List<Waypoint> points = WaypointStore.currentDimension();
    int count = points.size() + 1;
    selected = Math.floorMod(selected + delta + 1, count) - 1;
    // Going back to custom resets the name and fills in the player's coordinates; the dimension
    // field is left alone.
    if (selected < 0) {
      draft.name = "Waypoint";
      name.method_1852(draft.name);
      class_746 player = class_310.method_1551().field_1724;
      if (player != null) {
        xField.method_1852(player.method_31477() + "");
        yField.method_1852(player.method_31478() + "");
        zField.method_1852(player.method_31479() + "");
      }
      return;
    }
    // Only the name goes into the draft here; the coordinates reach it when save() reads the
    // fields.
    Waypoint w = points.get(selected);
    name.method_1852(w.name);
    xField.method_1852(w.x + "");
    yField.method_1852(w.y + "");
    zField.method_1852(w.z + "");
    draft.name = w.name;
  }

  /**
   * A NumberFormatException from parseDouble is an IllegalArgumentException, so bad coordinates,
   * bad colours and a failed store check all end in the same message below.
   */
  private void save() {
    try {
      draft.name = name.method_1882().trim();
      draft.dimension =
          direction ? WaypointStore.dimension() : dimension.method_1882().trim();
      draft.x = Double.parseDouble(xField.method_1882());
      draft.y = Double.parseDouble(yField.method_1882());
      draft.z = Double.parseDouble(zField.method_1882());
      // The regex is checked first because parseHex would otherwise hide a bad value behind its
      // white fallback.
      if (!startColor.method_1882().matches("#?[0-9a-fA-F]{6}")
          || !endColor.method_1882().matches("#?[0-9a-fA-F]{6}")) {
        throw new IllegalArgumentException();
      }
      draft.color = ColorUtil.parseHex(startColor.method_1882(), 0xFFFFFFFF);
      draft.endColor = ColorUtil.parseHex(endColor.method_1882(), 0xFFFFFFFF);
      if (!WaypointStore.valid(draft)) {
        throw new IllegalArgumentException();
      }
      if (direction) {
        NavigationState.start(draft);
        // If the module is not registered, both direction modules are switched on through the
        // config instead. The config is saved in either case.
        OverlayModule module = OverlayModuleRegistry.byId("get_direction");
        if (module != null) {
          module.setEnabled(true);
        } else {
          for (String id : new String[] {"get_direction", "direction_info"}) {
            ConfigManager.get().moduleConfig(id).enabled = true;
          }
        }
        ConfigManager.save();
        // Passes null rather than the parent, so this mode leaves the screen instead of going back
        // to the previous one.
        this.field_22787.method_1507(null);
      } else if (WaypointStore.put(draft)) {
        this.method_25419();
      } else {
        // put returned false; the store's status text is shown if it has one, otherwise the limit
        // message.
        error = WaypointStore.status().isEmpty() ? "Waypoint limit reached." : WaypointStore.status();
      }
    } catch (IllegalArgumentException e) {
      this.error = "Enter a name, valid dimension, coordinates and two #RRGGBB colors.";
    }
  }

  @Override
  protected void registerScreenGlass(class_332 g, int mx, int my, float dt) {
    UiChrome.container(g, panelX1, panelY1, panelX2, panelY2, 10);
  }

  @Override
  protected void renderScreenContent(class_332 g, int mx, int my, float dt) {
    g.method_25300(
        this.field_22793,
        direction ? "Choose a waypoint or enter coordinates" : "Edit waypoint",
        this.field_22789 / 2,
        panelY1 + 10,
        -1511691);
    String[] labels = {"Name", "Dimension", "X", "Y", "Z", "Start color", "End color"};
    int[][] p = {
      {left, top - 12},
      {left + 156, top - 12},
      {left, top + 28},
      {left + 106, top + 28},
      {left + 212, top + 28},
      {left, top + 68},
      {left + 156, top + 68}
    };
    for (int i = 0; i < labels.length; i++) {
      g.method_51433(
          this.field_22793, labels[i], p[i][0], p[i][1], -3813156, false);
    }
    // Each frame the colours are re-parsed with the current value as fallback, so the preview
    // keeps its last valid colour while a hex value is only half typed.
    draft.color = ColorUtil.parseHex(startColor.method_1882(), draft.color);
    draft.endColor = ColorUtil.parseHex(endColor.method_1882(), draft.endColor);
    int previewY = direction ? top + 194 : top + 168;
    // 312 one-pixel columns; i / 311f runs from 0 at the first column to exactly 1 at the last.
    for (int i = 0; i < 312; i++) {
      g.method_25294(
          left + i,
          previewY,
          left + i + 1,
          previewY + 6,
          draft.color(i / 311f));
    }
    if (!error.isEmpty()) {
      // The message is wrapped to the screen width minus 20 and centred just above the bottom
      // edge.
      g.method_25300(
          this.field_22793,
          this.field_22793.method_27523(error, this.field_22789 - 20),
          this.field_22789 / 2,
          this.field_22790 - 12,
          -24416);
    }
  }

  /**
   * Both Cancel and closing the screen go back to the screen that opened this editor.
   */
  @Override
  public void method_25419() {
    this.closeToRevealed(parent);
  }
}

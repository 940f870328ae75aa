/*
 * Shows a set of extra actions as a two-column grid of PillButtons, followed by one wide accented
 * back button. The constructor takes its own copy of the Extra list. The grid is built again on
 * each call to method_25426, and closing returns to the parent screen through closeToRevealed.
 */
package dorneno.ddrx.client.gui;

import java.util.List;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2561;
import net.minecraft.class_437;
import net.minecraft.class_7919;

import dorneno.ddrx.client.ui.DorneNoScreen;
import dorneno.ddrx.client.ui.widget.PillButton;

@Environment(EnvType.CLIENT)
public final class VanillaMenuMoreScreen extends DorneNoScreen {
  private final class_437 parent;
  private final java.util.List<Extra> extras;

  @Environment(EnvType.CLIENT)
  public record Extra(
      class_2561 label, boolean active, Runnable action, class_7919 tooltip) {
  }

  public VanillaMenuMoreScreen(class_437 parent, java.util.List<Extra> extras) {
    super(class_2561.method_43471("dorneno.pause.more"));
    this.parent = parent;
    // List.copyOf makes an unmodifiable copy, so later changes to the caller's list do not change
    // the grid. It throws a NullPointerException if the list or any of its elements is null.
    this.extras = java.util.List.copyOf(extras);
  }

  @Override
  protected void method_25426() {
    super.method_25426();
    // 308 is two 150-wide buttons plus an 8-pixel gap, and startX offsets that block by half the
    // leftover of field_22789.
    int startX = (this.field_22789 - 308) / 2;
    int y = 52;
    int col = 0;
    for (Extra extra : extras) {
      // The column step of 158 is the 150-pixel button width plus the 8-pixel gap, so column 1
      // starts at startX + 158.
      int x = startX + col * 158;
      PillButton button =
          new PillButton(x, y, 150, 22, extra.label(), extra.action());
      button.field_22763 = extra.active();
      if (extra.tooltip() != null) {
        button.method_47400(extra.tooltip());
      }
      this.method_37063(button);
      // After the second button the row is full, so col resets and y moves down by 28: a 22-pixel
      // button plus a 6-pixel gap.
      if (++col >= 2) {
        col = 0;
        y += 28;
      }
    }
    // With an odd count the last row holds one button and y has not yet advanced. For example, 3
    // extras sit at y 52, 52 and 80, and y ends at 108.
    if (col != 0) {
      y += 28;
    }
    // The back button sits 8 pixels below the grid but never lower than field_22790 - 36.
    this.method_37063(
        new PillButton(
                startX,
                Math.min(y + 8, this.field_22790 - 36),
                308,
                22,
                class_2561.method_43471("gui.back"),
                this::method_25419)
            .accent(true));
  }

  @Override
  public void method_25419() {
    this.closeToRevealed(this.parent);
  }
}

/*
 * Restyles vanilla pause and options screens by swapping their buttons for PillButton and
 * IconButton widgets, and, for the options hub, moving everything into centered rows. collect
 * walks the screen's widgets in top-to-bottom, left-to-right order. It keeps class_357, class_5676
 * and class_347 widgets as they are and replaces buttons through a WidgetHost that removes the old
 * widget and adds the new one. Each press action is wrapped with the caller's wrapAction. Every
 * result becomes an Item tagged with a Role, and layout groups Items by role and stacks them down
 * from CONTENT_TOP.
 */
package dorneno.ddrx.client.ui;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.function.Predicate;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_339;
import net.minecraft.class_347;
import net.minecraft.class_357;
import net.minecraft.class_364;
import net.minecraft.class_4185;
import net.minecraft.class_437;
import net.minecraft.class_5676;
import net.minecraft.class_7842;
import net.minecraft.class_7919;
import net.minecraft.class_8662;

import dorneno.ddrx.DorneNo;
import dorneno.ddrx.client.compat.video.VideoSettingsScreens;
import dorneno.ddrx.client.gui.VanillaMenuMoreScreen;
import dorneno.ddrx.client.mixin.accessor.ButtonAccessor;
import dorneno.ddrx.client.mixin.accessor.ScreenWidgetsAccessor;
import dorneno.ddrx.client.ui.widget.IconButton;
import dorneno.ddrx.client.ui.widget.PillButton;

/**
 * Arranges vanilla pause/options widgets into a unified card layout.
 * <p>
 * Text buttons are replaced with {@link PillButton}, small square buttons with {@link IconButton}.
 */
@Environment(EnvType.CLIENT)
public final class VanillaMenuLayout {

    /** Gap between two buttons on the same row. */
    public static final int COL_GAP = 8;
    /** Vertical gap between stacked rows. */
    public static final int ROW_GAP = 6;
    /** Row height (pill height). */
    public static final int ROW_H = 22;
    /** Narrow width when a grid shows two buttons per row. */
    public static final int HALF_W = 150;
    /** Full width for single-column rows. */
    public static final int FULL_W = HALF_W * 2 + COL_GAP;
    /** Size of a square icon button. */
    public static final int ICON = 22;

    /** Vanilla titles above this y are hidden; the layout starts here. */
    public static final int CONTENT_TOP = 52;
    /** Buttons with a width and height less than or equal to this value are considered compact icon buttons. */
    public static final int COMPACT_MAX = 30;

    private VanillaMenuLayout() {}

    /** Hides vanilla title text widgets placed above {@link #CONTENT_TOP}. */
    public static void hideVanillaTitles(class_437 screen) {
        for (class_364 child : List.copyOf(screen.method_25396())) {
            // Only class_7842 widgets whose y is less than 52 are hidden; titles lower on the
            // screen stay as they are.
            if (child instanceof class_7842 title && title.method_46427() < CONTENT_TOP) {
                title.field_22764 = false;
            }
        }
    }

    /** Restyles the pause screen buttons in place, without moving them. */
    public static void restylePause(
            class_437 screen,
            WidgetHost host,
            java.util.function.Function<Runnable, Runnable> wrapAction,
            java.util.function.Function<class_2561, IconButton.IconPainter> compactPauseIcons
    ) {
        hideVanillaTitles(screen);
        // The pause screen uses isResume as the accent test, has no press override and gets icon
        // painters for compact buttons. Because layout is not called, every replacement keeps the
        // old button's position and size.
        collect(screen, host, wrapAction, VanillaMenuLayout::isResume, null, compactPauseIcons);
    }

    /** Restyles and lays out the vanilla options hub; the video settings button opens the video settings screen. */
    public static void restyleHub(class_437 screen, java.util.function.Function<Runnable, Runnable> wrapAction) {
        // A screen that does not implement the accessor throws ClassCastException here. The
        // restyle stops, but buttons already replaced stay replaced.
        try {
            hideVanillaTitles(screen);
            var access = (ScreenWidgetsAccessor) screen;
            var host = hostFromAccessor(access);

            // For the hub, isDone marks the accent and the video override is used. compactIcons is
            // null, so compact buttons are kept unchanged.
            var items = collect(screen, host, wrapAction, VanillaMenuLayout::isDone, videoOverride(screen), null);
            // pauseOverflow is false here, so the body keeps every item and no More button is
            // built.
            layout(screen, host, items, false, wrapAction);
        } catch (ClassCastException | LinkageError e) {
            DorneNo.LOGGER.warn("Options restyle skipped", e);
        }
    }

    private static WidgetHost hostFromAccessor(ScreenWidgetsAccessor access) {
        return new WidgetHost() {
            @Override
            public void remove(class_339 widget) {
                access.dorneno$removeWidget(widget);
            }

            @Override
            public <T extends class_339> T add(T widget) {
                // Unchecked cast of whatever the accessor returns.
                return (T) access.dorneno$addRenderableWidget(widget);
            }
        };
    }

    private static java.util.function.Function<class_2561, Runnable> videoOverride(class_437 parent) {
        // Returns null for any other message, which restyleTextButton treats as "keep the button's
        // own press handler".
        return message -> {
            if (isVideoSettings(message)) {
                return () -> VideoSettingsScreens.open(parent);
            }
            return null;
        };
    }

    @Environment(EnvType.CLIENT)
    private record Metrics(int left, int half, int full, int gap, int row, int icon) {
    }

    @Environment(EnvType.CLIENT)
    private record Item(class_339 widget, class_2561 message, boolean active, Role role, boolean accent, Runnable action) {
        /**
         * The widget is left in place with a no-op action, so if it overflowed into the More
         * screen, pressing it there would do nothing.
         */
        static Item keep(class_339 widget, Role role, boolean accent) {
            return new Item(widget, widget.method_25369(), widget.field_22763, role, accent, () -> {
            });
        }
    }

    private static List<Item> collect(
            class_437 screen,
            WidgetHost host,
            java.util.function.Function<Runnable, Runnable> wrapAction,
            Predicate<class_2561> accent,
            java.util.function.Function<class_2561, Runnable> overridePress,
            java.util.function.Function<class_2561, IconButton.IconPainter> compactIcons
    ) {
        List<Item> items = new ArrayList<>();
        List<class_339> snapshot = new ArrayList<>();
        for (class_364 child : screen.method_25396()) {
            if (child instanceof class_339 w) {
                snapshot.add(w);
            }
        }
        // Sorted by y, then x: widgets at (10,40), (0,60) and (200,40) are visited as (10,40),
        // (200,40), (0,60). This order becomes the body order in layout.
        snapshot.sort(Comparator.comparingInt(class_339::method_46427).thenComparingInt(class_339::method_46426));

        for (var widget : snapshot) {
            // Skips class_7842 widgets and widgets that are already restyled, so running the
            // restyle again on the same screen does not wrap them twice.
            if (widget instanceof class_7842 || widget instanceof PillButton || widget instanceof IconButton) {
                continue;
            }
            if (widget instanceof class_357 slider) {
                items.add(Item.keep(slider, Role.SLIDER, accent.test(slider.method_25369())));
                continue;
            }
            if (widget instanceof class_5676<?> cycle) {
                items.add(Item.keep(cycle, Role.CYCLE, accent.test(cycle.method_25369())));
                continue;
            }
            if (widget instanceof class_347 lock) {
                items.add(Item.keep(lock, Role.COMPACT, false));
                continue;
            }
            // A class_8662, or a button whose width and height are both at most 30 (20×20 yes,
            // 20×40 no), counts as compact. Other buttons fall through to the text path below.
            if (widget instanceof class_4185 button && (
                    button instanceof class_8662
                            || button.method_25368() <= COMPACT_MAX && button.method_25364() <= COMPACT_MAX
            )) {
                Item compact = restyleCompact(host, wrapAction, button, compactIcons);
                if (compact != null) {
                    items.add(compact);
                }
                continue;
            }
            if (widget instanceof class_4185 button) {
                Item replaced = restyleTextButton(host, wrapAction, accent, overridePress, button);
                if (replaced != null) {
                    items.add(replaced);
                }
            }
        }
        return items;
    }

    private static Item restyleCompact(
            WidgetHost host,
            java.util.function.Function<Runnable, Runnable> wrapAction,
            class_4185 button,
            java.util.function.Function<class_2561, IconButton.IconPainter> compactIcons
    ) {
        // With no painter function, compact buttons stay as they are but still get the COMPACT
        // role.
        if (compactIcons == null) {
            return Item.keep(button, Role.COMPACT, false);
        }
        try {
            class_4185.class_4241 onPress = ((ButtonAccessor) button).dorneno$getOnPress();
            // The original handler is captured before the button is removed, so the wrapped action
            // still calls it with the old button.
            Runnable action = wrapAction.apply(() -> onPress.onPress(button));
            host.remove(button);
            // The square side is the smaller dimension and at least 1: a 20×24 button gives 20,
            // and a zero-width one gives 1.
            int size = Math.max(1, Math.min(button.method_25368(), button.method_25364()));
            IconButton icon = new IconButton(
                    button.method_46426(),
                    button.method_46427(),
                    size,
                    button.method_25369(),
                    compactIcons.apply(button.method_25369()),
                    action
            );
            icon.field_22763 = button.field_22763;
            icon.method_47400(class_7919.method_47407(button.method_25369()));
            host.add(icon);
            return new Item(icon, button.method_25369(), icon.field_22763, Role.COMPACT, false, action);
        } catch (ClassCastException | LinkageError e) {
            DorneNo.LOGGER.warn("Pause compact restyle skipped for {}", button.method_25369().getString(), e);
            return Item.keep(button, Role.COMPACT, false);
        }
    }

    private static Item restyleTextButton(
            WidgetHost host,
            java.util.function.Function<Runnable, Runnable> wrapAction,
            Predicate<class_2561> accent,
            java.util.function.Function<class_2561, Runnable> overridePress,
            class_4185 button
    ) {
        class_2561 message = button.method_25369();
        // Full width when the button is at least 180 wide (HALF_W + 30) or is a resume, quit or
        // done button. A 200-wide button is FULL and a 98-wide one is HALF.
        boolean full = button.method_25368() >= HALF_W + 30 || isResume(message) || isQuit(message) || isDone(message);
        // Checked in priority order: resume, quit, done, then width.
        Role role = isResume(message)
                ? Role.RESUME
                : isQuit(message)
                        ? Role.QUIT
                        : isDone(message)
                                ? Role.DONE
                                : full
                                        ? Role.FULL
                                        : Role.HALF;
        try {
            class_4185.class_4241 onPress = ((ButtonAccessor) button).dorneno$getOnPress();
            Runnable action = () -> onPress.onPress(button);
            if (overridePress != null) {
                Runnable over = overridePress.apply(message);
                // The override replaces the press only when it returns non-null.
                if (over != null) {
                    action = over;
                }
            }
            // Wrapping happens after the override, so an overriding action is wrapped too.
            action = wrapAction.apply(action);
            host.remove(button);
            var pill = new PillButton(
                    button.method_46426(),
                    button.method_46427(),
                    button.method_25368(),
                    button.method_25364(),
                    message,
                    action
            );
            pill.field_22763 = button.field_22763;
            // The pill is also accented for RESUME and DONE, but the Item records only the
            // predicate's result.
            pill.accent(accent.test(message) || role == Role.RESUME || role == Role.DONE);
            if (role == Role.RESUME) {
                pill.icon(DorneNoIcons::power);
            }
            host.add(pill);
            return new Item(pill, message, pill.field_22763, role, accent.test(message), action);
        } catch (ClassCastException | LinkageError e) {
            DorneNo.LOGGER.warn("Menu button restyle skipped for {}", message.getString(), e);
            return Item.keep(button, role, accent.test(message));
        }
    }

    private static void layout(
            class_437 screen,
            WidgetHost host,
            List<Item> items,
            boolean pauseOverflow,
            java.util.function.Function<Runnable, Runnable> wrapAction
    ) {
        Metrics metrics = hubMetrics(screen);
        int left = metrics.left;
        int y = CONTENT_TOP;

        // The 36-pixel bottom margin limits only the body budget; rows placed later can still go
        // below it.
        int bottomLimit = screen.field_22790 - 36;
        List<Item> compact = new ArrayList<>();
        List<Item> resume = new ArrayList<>();
        List<Item> quit = new ArrayList<>();
        List<Item> done = new ArrayList<>();
        List<Item> body = new ArrayList<>();
        for (Item item : items) {
            switch (item.role) {
                case RESUME -> resume.add(item);
                case QUIT -> quit.add(item);
                case DONE -> done.add(item);
                case COMPACT -> {
                    if (item.widget.field_22763) {
                        compact.add(item);
                    } else {
                        // Inactive compact buttons are hidden rather than placed
                        item.widget.field_22764 = false;
                    }
                }
                default -> body.add(item);
            }
        }

        for (Item item : resume) {
            placeFull(item, metrics, left, y);
            y += metrics.row + ROW_GAP;
        }

        // Example: height 240 gives a limit of 204. One resume row puts y at 52 + 28 = 80. One
        // quit row, one done row and a compact row take 28 each, leaving 204 − 80 − 84 = 40. That
        // is one row of 28, so 2 body items.
        int bodyBudget = bottomLimit
                - y
                - rowCount(quit) * (metrics.row + ROW_GAP)
                - rowCount(done) * (metrics.row + ROW_GAP)
                - (compact.isEmpty() ? 0 : metrics.icon + ROW_GAP)
                - (pauseOverflow ? metrics.row + ROW_GAP : 0);
        // At least one row is allowed even if the budget is negative; each row counts as two
        // items.
        int maxBodyRows = Math.max(1, bodyBudget / (metrics.row + ROW_GAP));
        int maxBodyItems = maxBodyRows * 2;
        List<Item> overflow = new ArrayList<>();
        // Items are moved to overflow only when pauseOverflow is set; otherwise the whole body is
        // placed regardless of the budget.
        if (pauseOverflow && body.size() > maxBodyItems) {
            overflow.addAll(body.subList(maxBodyItems, body.size()));
            body = new ArrayList<>(body.subList(0, maxBodyItems));
        }

        int col = 0;
        for (int i = 0; i < body.size(); i++) {
            Item item = body.get(i);
            // FULL items, and class_357 items at least 180 wide, take a whole row. A half item
            // waiting alone in column 1 has its row closed first, leaving the right slot empty.
            boolean full = item.role == Role.FULL || item.role == Role.SLIDER && item.widget.method_25368() >= HALF_W + 30;
            if (full) {
                if (col == 1) {
                    y += metrics.row + ROW_GAP;
                    col = 0;
                }
                placeFull(item, metrics, left, y);
                y += metrics.row + ROW_GAP;
            } else {
                if (item.role == Role.CYCLE && i + 1 < body.size() && body.get(i + 1).role == Role.COMPACT) {
                }
                // Column 0 starts at left and column 1 at left + 158.
                int x = left + col * (metrics.half + metrics.gap);
                placeHalf(item, metrics, x, y);
                col++;
                if (col >= 2) {
                    col = 0;
                    y += metrics.row + ROW_GAP;
                }
            }
        }
        // Closes a row that holds only one half item, so the next section starts below it.
        if (col != 0) {
            y += metrics.row + ROW_GAP;
        }

        if (!compact.isEmpty()) {
            // Three icons give a row width of 3×22 + 2×8 = 82, centered at screen width / 2 − 41.
            int rowW = compact.size() * metrics.icon + (compact.size() - 1) * metrics.gap;
            int x = screen.field_22789 / 2 - rowW / 2;
            for (Item item : compact) {
                placeCompact(item, metrics, x, y);
                x += metrics.icon + metrics.gap;
            }
            y += metrics.icon + ROW_GAP;
        }

        if (!overflow.isEmpty()) {
            List<VanillaMenuMoreScreen.Extra> extras = new ArrayList<>();
            for (Item item : overflow) {
                // Overflowed widgets are hidden, and their captured message, active flag and
                // action are listed on the More screen opened with this screen as parent.
                item.widget.field_22764 = false;
                extras.add(new VanillaMenuMoreScreen.Extra(item.message, item.active, item.action, null));
            }
            PillButton more = new PillButton(
                    left,
                    y,
                    metrics.full,
                    metrics.row,
                    class_2561.method_43471("dorneno.pause.more"),
                    wrapAction.apply(() -> {
                        class_310 mc = class_310.method_1551();
                        if (mc != null) {
                            mc.method_1507(new VanillaMenuMoreScreen(screen, extras));
                        }
                    })
            );
            host.add(more);
            y += metrics.row + ROW_GAP;
        }

        // Done rows are placed before quit rows, so quit always ends up at the bottom.
        for (Item item : done) {
            placeFull(item, metrics, left, y);
            y += metrics.row + ROW_GAP;
        }
        for (Item item : quit) {
            placeFull(item, metrics, left, y);
            y += metrics.row + ROW_GAP;
        }
    }

    private static Metrics hubMetrics(class_437 screen) {
        // Centers the 308-wide column: a screen 427 wide gives left = 59.
        int left = (screen.field_22789 - FULL_W) / 2;
        return new Metrics(left, HALF_W, FULL_W, COL_GAP, ROW_H, ICON);
    }

    private static int rowCount(List<Item> items) {
        // Each quit or done item takes one full row, so the row count equals the item count.
        return items.isEmpty() ? 0 : items.size();
    }

    private static void placeFull(Item item, Metrics metrics, int left, int y) {
        item.widget.method_55444(metrics.full, metrics.row, left, y);
        // Placing a widget also makes it visible again if something had hidden it earlier.
        item.widget.field_22764 = true;
    }

    private static void placeHalf(Item item, Metrics metrics, int x, int y) {
        item.widget.method_55444(metrics.half, metrics.row, x, y);
        item.widget.field_22764 = true;
    }

    private static void placeCompact(Item item, Metrics metrics, int x, int y) {
        item.widget.method_55444(metrics.icon, metrics.icon, x, y);
        item.widget.field_22764 = true;
    }

    public static boolean isResume(class_2561 message) {
        return matches(message, "menu.returnToGame");
    }

    public static boolean isQuit(class_2561 message) {
        return matches(message, "menu.returnToMenu", "menu.disconnect", "menu.quit", "menu.returnToTitle");
    }

    public static boolean isDone(class_2561 message) {
        return matches(message, "gui.done", "gui.back");
    }

    public static boolean isVideoSettings(class_2561 message) {
        return matches(message, "options.video", "options.videoTitle");
    }

    /**
     * Compares the displayed string with each key's translation in the current language, so any
     * widget whose label equals that text matches, however it was built.
     */
    public static boolean matches(class_2561 message, String... keys) {
        var text = message.getString();
        for (var key : keys) {
            if (text.equals(class_2561.method_43471(key).getString())) {
                return true;
            }
        }
        return false;
    }

    /** Adds and removes widgets on the screen being restyled. */
    @Environment(EnvType.CLIENT)
    public interface WidgetHost {
        void remove(class_339 widget);

        <T extends class_339> T add(T widget);
    }

    @Environment(EnvType.CLIENT)
    private enum Role {
        RESUME,
        QUIT,
        DONE,
        FULL,
        HALF,
        SLIDER,
        CYCLE,
        COMPACT
    }
}

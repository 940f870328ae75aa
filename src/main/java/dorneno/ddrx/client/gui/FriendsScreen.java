/*
 * Shows a friends screen with an add-by-name field and button on top and a scrolling list below
 * it. The list has four sections: friends, incoming requests, outgoing requests and blocked
 * players, and each row has its own action buttons. Friend data arrives as a
 * FriendsLauncherIPC.FriendsStatus: first from the cache at setup, then from async refreshes
 * started at setup, every 1.5 seconds while frames are prepared, and after each row action, all
 * delivered to onStatusUpdated, which swaps in the new status and rebuilds the entry list.
 * rebuildEntries turns that status into ListEntry records placed in unscrolled content
 * coordinates. The glass pass, the draw pass and the click handler each walk those entries,
 * shifting the mouse Y by the scroll offset, and each repeats the same right-to-left button
 * layout.
 */
package dorneno.ddrx.client.gui;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_11905;
import net.minecraft.class_11908;
import net.minecraft.class_11909;
import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_437;

import org.lwjgl.glfw.GLFW;

import dorneno.ddrx.brand.Branding;
import dorneno.ddrx.client.cloudclient.FriendsLauncherIPC;
import dorneno.ddrx.client.cloudclient.SilentLanInvite;
import dorneno.ddrx.client.render.MenuChromeRenderer;
import dorneno.ddrx.client.render.PlayerHeads;
import dorneno.ddrx.client.render.DorneNoFonts;
import dorneno.ddrx.client.render.DorneNoText;
import dorneno.ddrx.client.ui.GlassPanel;
import dorneno.ddrx.client.ui.UiChrome;
import dorneno.ddrx.client.ui.DorneNoIcons;
import dorneno.ddrx.client.ui.DorneNoScreen;
import dorneno.ddrx.client.ui.animation.SmoothScroll;
import dorneno.ddrx.client.ui.animation.UiMotion;
import dorneno.ddrx.client.ui.animation.WidgetHoverMotion;
import dorneno.ddrx.client.ui.widget.GlassTextField;
import dorneno.ddrx.client.ui.widget.PillButton;

@Environment(EnvType.CLIENT)
public final class FriendsScreen extends DorneNoScreen {
    /**
     * Layout sizes in GUI pixels. List content starts at LIST_TOP, and each section header
     * advances the layout by SECTION_H plus 4 pixels.
     */
    private static final int MARGIN = 14;
    private static final int ADD_TOP = 40;
    private static final int ADD_H = 22;
    private static final int ADD_BTN_W = 108;
    private static final int ADD_GAP = 8;
    private static final int FIELD_TEXT_PAD = 22;
    private static final int LIST_TOP = 72;
    private static final int CONTENT_BOTTOM_MARGIN = 12;
    private static final int SCROLLBAR_W = 3;
    private static final int SCROLL_STEP = 28;
    private static final int ROW_H = 48;
    private static final int ROW_GAP = 6;
    private static final int SECTION_H = 16;
    private static final int SECTION_GAP = 10;

    /**
     * Widths of the row action pills. Each pill is placed by subtracting its width from a running
     * right edge, so changing one width moves every pill to its left.
     */
    private static final int BTN_W = 64;
    private static final int BTN_H = 22;
    private static final int BTN_GAP = 6;
    private static final int BLOCK_BTN_W = 52;
    private static final int CHAT_BTN_W = 38;
    private static final int UNBLOCK_BTN_W = 78;
    private static final int REQUEST_BTN_W = 72;
    private static final int CANCEL_BTN_W = 58;
    /**
     * 1.5 seconds between background status refreshes while the screen is open.
     */
    private static final long POLL_INTERVAL_NANOS = 1_500_000_000L;

    private final class_437 parent;
    /**
     * Scroll state for the list; SCROLL_STEP is handed to it as the wheel step, and rebuildEntries
     * sets its maximum.
     */
    private final SmoothScroll scroll = new SmoothScroll(SCROLL_STEP);
    /**
     * Positioned headers, hints and person rows, rebuilt from status on every update and read by
     * rendering and click handling.
     */
    private final List<ListEntry> entries = new ArrayList<>();
    private final WidgetHoverMotion addFieldHover = new WidgetHoverMotion();

    private GlassTextField addField;
    private PillButton addButton;

    /**
     * Latest friends data, never null: null results are replaced with the empty status.
     */
    private FriendsLauncherIPC.FriendsStatus status = FriendsLauncherIPC.FriendsStatus.empty();
    /**
     * System.nanoTime deadline for the next periodic refresh.
     */
    private long nextPollNanos;
    /**
     * Cached result of SilentLanInvite.canInvite(), refreshed on setup, on each poll and on each
     * status update; it decides whether online friends get an invite pill.
     */
    private boolean canInvite;

    public FriendsScreen(class_437 parent) {
        super(class_2561.method_43471("text.dorneno.friends.title"));
        this.parent = parent;
    }

    private int barX1() {
        return 8;
    }

    /**
     * Right edge shared by the add bar and the list, leaving a strip at the screen's right for the
     * scrollbar; with a width of 400 it is 400 - 14 + 6 - 3 - 4 = 385.
     */
    private int barX2() {
        return field_22789 - MARGIN + 6 - SCROLLBAR_W - 4;
    }

    private int listX1() {
        return barX1();
    }

    private int listY1() {
        return LIST_TOP - 6;
    }

    private int listX2() {
        return barX2();
    }

    private int listY2() {
        return field_22790 - CONTENT_BOTTOM_MARGIN;
    }

    /**
     * Width of the add field's chrome, which takes the bar width minus the button and gap. With a
     * width of 400 that is 385 - 8 - 108 - 8 = 261. The 80 floor keeps the field usable on narrow
     * windows, even if the button then reaches past barX2.
     */
    private int fieldW() {
        return Math.max(80, barX2() - barX1() - ADD_BTN_W - ADD_GAP);
    }

    /**
     * Re-places the field and button from the current width. It runs at the start of the glass
     * pass, the render pass and click handling, so both follow a resize. The field's text box
     * starts FIELD_TEXT_PAD in from the chrome, leaving room for the icon drawn at x1 + 8.
     */
    private void layoutAddBar() {
        int fieldW = fieldW();
        if (addField != null) {
            addField.place(barX1() + FIELD_TEXT_PAD, ADD_TOP, fieldW - FIELD_TEXT_PAD, ADD_H);
        }
        if (addButton != null) {
            addButton.method_55444(ADD_BTN_W, ADD_H, barX1() + fieldW + ADD_GAP, ADD_TOP);
        }
    }

    /**
     * Builds the add field and the accent add button at the same positions layoutAddBar computes.
     * It then shows the cached status at once so the list is not blank, starts an async refresh,
     * and pushes the first periodic poll one full interval out.
     */
    @Override
    protected void method_25426() {
        super.method_25426();
        int fieldW = fieldW();

        addField = new GlassTextField(field_22793, barX1() + FIELD_TEXT_PAD, ADD_TOP, fieldW - FIELD_TEXT_PAD, ADD_H,
                class_2561.method_43471("text.dorneno.friends.add_placeholder"));
        addField.method_1880(16);
        addField.setUiHint(class_2561.method_43471("text.dorneno.friends.add_placeholder"));
        method_25429(addField);

        addButton = new PillButton(barX1() + fieldW + ADD_GAP, ADD_TOP, ADD_BTN_W, ADD_H,
                class_2561.method_43471("text.dorneno.friends.btn_add"), this::onAddClicked).accent(true);
        method_37063(addButton);

        status = FriendsLauncherIPC.cachedStatus();
        canInvite = SilentLanInvite.canInvite();
        nextPollNanos = System.nanoTime() + POLL_INTERVAL_NANOS;
        FriendsLauncherIPC.refreshAsync(true, this::onStatusUpdated);
        rebuildEntries();
    }

    /**
     * Reads the trimmed name and hands it to addFriendAsync. An empty name is still forwarded, and
     * the field is left as is. A non-empty name clears the field before the request is sent, so a
     * repeat press does not resend it.
     */
    private void onAddClicked() {
        if (addField == null) {
            return;
        }
        String username = addField.method_1882().trim();
        System.err.println("[DorneNo-IPC] Add Friend clicked, field='" + username + "'");
        if (username.isEmpty()) {
            FriendsLauncherIPC.addFriendAsync("", this::onStatusUpdated);
            return;
        }
        addField.method_1852("");
        FriendsLauncherIPC.addFriendAsync(username, this::onStatusUpdated);
    }

    /**
     * Callback for every async request. Results are dropped once field_22787 is null or its
     * field_1755 no longer refers to this screen, so late replies do not touch a closed screen.
     * Otherwise heads are prefetched for every listed person and the entries are rebuilt.
     */
    private void onStatusUpdated(FriendsLauncherIPC.FriendsStatus next) {
        if (field_22787 == null || field_22787.field_1755 != this) {
            return;
        }
        status = next != null ? next : FriendsLauncherIPC.FriendsStatus.empty();
        canInvite = SilentLanInvite.canInvite();
        prefetchHeads(status);
        rebuildEntries();
    }

    private static void prefetchHeads(FriendsLauncherIPC.FriendsStatus status) {
        prefetchHeads(status.friends());
        prefetchHeads(status.incomingRequests());
        prefetchHeads(status.outgoingRequests());
        prefetchHeads(status.blocked());
    }

    /**
     * Starts a head load for each person, keyed by display name and the UUID parsed from
     * person.id.
     */
    private static void prefetchHeads(List<FriendsLauncherIPC.FriendEntry> people) {
        for (FriendsLauncherIPC.FriendEntry person : people) {
            PlayerHeads.prefetch(person.displayName(), PlayerHeads.parseUuid(person.id));
        }
    }

    /**
     * Lays out all four sections top to bottom, then sizes the scroll range from the lowest entry.
     * For example, with a width of 400, x1 = 18 and rowW = 385 - 10 - 18 = 357. With three friends
     * and no other people, the blocked header lands at y = 324, giving lastBottom = 324 + 16 + 6 =
     * 346. With a height of 300, visibleH = 288 - 72 = 216 and maxScroll = 346 - 72 - 216 = 58.
     */
    private void rebuildEntries() {
        entries.clear();
        int y = LIST_TOP;
        int x1 = listX1() + 10;
        int rowW = listX2() - 10 - x1;

        y = appendSection(y, x1, rowW, "text.dorneno.friends.section_friends", status.friends(), RowKind.FRIEND,
                "text.dorneno.friends.empty");
        y = appendSection(y, x1, rowW, "text.dorneno.friends.section_requests", status.incomingRequests(),
                RowKind.REQUEST, null);
        y = appendSection(y, x1, rowW, "text.dorneno.friends.section_outgoing", status.outgoingRequests(),
                RowKind.OUTGOING, null);
        appendSection(y, x1, rowW, "text.dorneno.friends.blocked_title", status.blocked(), RowKind.BLOCKED, null);

        int lastBottom = LIST_TOP;
        for (ListEntry e : entries) {
            lastBottom = Math.max(lastBottom, e.y + e.h + ROW_GAP);
        }
        int visibleH = listY2() - LIST_TOP;
        // Clamped at 0 so a short list cannot scroll.
        scroll.setMaxScroll(Math.max(0, lastBottom - LIST_TOP - visibleH));
    }

    /**
     * Adds one header, then either one row per person or, for an empty list, an optional hint, and
     * returns the y where the next section starts. Empty sections still show their header. Only
     * the friends section passes a hint key; the others just collapse to the header.
     */
    private int appendSection(int y, int x1, int rowW, String headerKey, List<FriendsLauncherIPC.FriendEntry> people,
            RowKind rowKind, String emptyHintKey) {
        // Every section but the first gets SECTION_GAP above its header; the first starts exactly
        // at LIST_TOP.
        if (y > LIST_TOP) {
            y += SECTION_GAP;
        }
        entries.add(ListEntry.header(headerKey, x1, y, rowW));
        y += SECTION_H + 4;
        if (people.isEmpty()) {
            if (emptyHintKey != null) {
                entries.add(ListEntry.hint(emptyHintKey, x1, y, rowW));
                y += ROW_H;
            }
            return y;
        }
        for (FriendsLauncherIPC.FriendEntry person : people) {
            entries.add(ListEntry.row(rowKind, person, x1, y, rowW));
            y += ROW_H + ROW_GAP;
        }
        return y;
    }

    /**
     * Advances scroll smoothing each frame and fires at most one refresh per interval. The
     * deadline is reset before the request is sent, so a slow reply does not cause repeated
     * requests.
     */
    @Override
    protected void prepareFrameAnimations() {
        scroll.tick();
        if (System.nanoTime() >= nextPollNanos) {
            nextPollNanos = System.nanoTime() + POLL_INTERVAL_NANOS;
            canInvite = SilentLanInvite.canInvite();
            FriendsLauncherIPC.refreshAsync(this::onStatusUpdated);
        }
    }

    /**
     * Glass pass for fixed chrome: the list container and the add field's panel, drawn after
     * layoutAddBar so they match the widgets' current positions.
     */
    @Override
    protected void registerScreenGlass(class_332 gfx, int mouseX, int mouseY, float partialTick) {
        layoutAddBar();
        UiChrome.container(gfx, listX1(), listY1(), listX2(), listY2(), 10);
        drawAddFieldChrome(gfx, mouseX, mouseY);
    }

    /**
     * The field counts as hovered while the pointer is over its chrome or while
     * addField.method_25370() is true. That keeps the hover animation raised while it holds that
     * state, not only under the mouse.
     */
    private void updateAddFieldHover(int mouseX, int mouseY) {
        int x1 = barX1();
        int x2 = barX1() + fieldW();
        boolean motion = UiMotion.uiMotionEnabled();
        boolean hovered = mouseX >= x1 && mouseX < x2 && mouseY >= ADD_TOP && mouseY < ADD_TOP + ADD_H;
        addFieldHover.update(hovered || (addField != null && addField.method_25370()), motion);
    }

    /**
     * Draws the field's rounded panel inside the hover transform. The fill is brightened by the
     * hover progress, and the push result is passed to popTransform so pop matches push.
     */
    private void drawAddFieldChrome(class_332 gfx, int mouseX, int mouseY) {
        updateAddFieldHover(mouseX, mouseY);
        int x1 = barX1();
        int x2 = barX1() + fieldW();
        boolean motion = UiMotion.uiMotionEnabled();
        float hover = addFieldHover.progress();
        boolean pushed = addFieldHover.pushTransform(gfx, x1, ADD_TOP, x2, ADD_TOP + ADD_H, motion);
        int fill = WidgetHoverMotion.brightenOnHover(UiChrome.FIELD_FILL, hover);
        MenuChromeRenderer.panel(gfx, x1, ADD_TOP, x2, ADD_TOP + ADD_H, 11, fill, UiChrome.FIELD_BORDER, 1);
        addFieldHover.popTransform(gfx, pushed);
    }

    /**
     * Glass pass for person rows only: headers and hints are skipped. Rows entirely above LIST_TOP
     * or below the clip after scrolling are culled, with ROW_H as their height.
     */
    @Override
    protected void registerContentGlass(class_332 gfx, int mouseX, int mouseY, float partialTick) {
        float scrollOffset = scroll.offset();
        int clipBottom = listY2();
        withScrollClip(gfx, listX1() + 4, LIST_TOP, listX2() - 4, clipBottom, scrollOffset, gfx2 -> {
            // Entries are stored in unscrolled coordinates, so the mouse Y is shifted by the
            // rounded offset before hover tests.
            int adjMY = mouseY + Math.round(scrollOffset);
            for (ListEntry e : entries) {
                if (e.kind == RowKind.HEADER || e.kind == RowKind.HINT) {
                    continue;
                }
                float screenY = e.y - scrollOffset;
                if (screenY + ROW_H < LIST_TOP || screenY > clipBottom) {
                    continue;
                }
                drawRowChrome(gfx2, e, mouseX, adjMY);
                registerRowActionGlass(gfx2, e, mouseX, adjMY);
            }
        });
    }

    /**
     * Draws the glass behind each row's action pills. It must mirror the button layout in
     * drawRowContent and the click handler, or glass, labels and hit areas drift apart.
     */
    private void registerRowActionGlass(class_332 gfx, ListEntry e, int mouseX, int mouseY) {
        int btnY = e.y + (e.h - BTN_H) / 2;
        // Action buttons are laid out right to left from the row's inner edge.
        int next = e.x + e.w - 10;

        // For a friend row with x = 18 and w = 357, next starts at 365. Chat is then placed at
        // 327, Block at 269, and the remaining pills step left from 263.
        if (e.kind == RowKind.FRIEND) {
            next -= CHAT_BTN_W;
            registerActionGlass(gfx, next, btnY, CHAT_BTN_W, BTN_H, true, mouseX, mouseY);
            next -= BTN_GAP + BLOCK_BTN_W;
            registerActionGlass(gfx, next, btnY, BLOCK_BTN_W, BTN_H, false, mouseX, mouseY);
            next -= BTN_GAP;

            if (e.person != null && e.person.hasInvite()) {
                next -= BTN_W;
                registerActionGlass(gfx, next, btnY, BTN_W, BTN_H, true, mouseX, mouseY);
                next -= BTN_GAP;
            }
            if (e.person != null && e.person.hasOutgoingInvite()) {
                next -= CANCEL_BTN_W;
                registerActionGlass(gfx, next, btnY, CANCEL_BTN_W, BTN_H, false, mouseX, mouseY);
            } else if (canInvite && e.person != null && e.person.online) {
                next -= BTN_W;
                registerActionGlass(gfx, next, btnY, BTN_W, BTN_H, false, mouseX, mouseY);
                next -= BTN_GAP;
            }
            // The join-request pill only appears for an online, joinable friend with no invite in
            // either direction.
            if (e.person != null && e.person.online && e.person.isJoinable() && !e.person.hasInvite()
                    && !e.person.hasOutgoingInvite()) {
                next -= REQUEST_BTN_W;
                registerActionGlass(gfx, next, btnY, REQUEST_BTN_W, BTN_H, false, mouseX, mouseY);
            }
        } else if (e.kind == RowKind.REQUEST) {
            next -= BLOCK_BTN_W;
            registerActionGlass(gfx, next, btnY, BLOCK_BTN_W, BTN_H, false, mouseX, mouseY);
            next -= BTN_GAP + BTN_W;
            registerActionGlass(gfx, next, btnY, BTN_W, BTN_H, true, mouseX, mouseY);
        } else if (e.kind == RowKind.BLOCKED) {
            next -= UNBLOCK_BTN_W;
            registerActionGlass(gfx, next, btnY, UNBLOCK_BTN_W, BTN_H, true, mouseX, mouseY);
        }
    }

    /**
     * Same fill and border colors as drawActionButton but with no label; the corner radius h / 2
     * gives a pill shape.
     */
    private void registerActionGlass(class_332 gfx, int x, int y, int w, int h, boolean accent, int mouseX,
            int mouseY) {
        boolean hovered = mouseX >= x && mouseX < x + w && mouseY >= y && mouseY < y + h;
        int fill = accent ? (hovered ? 0xE04A8CFF : 0xD0397AEE) : (hovered ? 0x55FFFFFF : 0x33FFFFFF);
        int border = accent ? 0x66A8D4FF : 0x30D2DEEA;
        MenuChromeRenderer.panel(gfx, x, y, x + w, y + h, h / 2, fill, border, 1);
    }

    /**
     * Main draw pass for the add bar's icon and text, then the list and scrollbar. When
     * MenuChromeRenderer.usesGpuGlass() is false, the field panel is painted here as well.
     */
    @Override
    protected void renderScreenContent(class_332 gfx, int mouseX, int mouseY, float partialTick) {
        layoutAddBar();
        updateAddFieldHover(mouseX, mouseY);
        if (!MenuChromeRenderer.usesGpuGlass()) {
            drawAddFieldChrome(gfx, mouseX, mouseY);
        }
        int fieldW = fieldW();
        if (addField != null) {
            int x1 = barX1();
            int x2 = x1 + fieldW;
            boolean motion = UiMotion.uiMotionEnabled();
            boolean pushed = addFieldHover.pushTransform(gfx, x1, ADD_TOP, x2, ADD_TOP + ADD_H, motion);
            int iconSize = 10;
            DorneNoIcons.friends(gfx, x1 + 8, ADD_TOP + (ADD_H - iconSize) / 2, iconSize, 0xFF9AA3AE);
            // The field is drawn inside a scissor region from the text inset to the chrome's right
            // edge, so long text cannot spill over the icon or the button.
            gfx.method_44379(x1 + FIELD_TEXT_PAD, ADD_TOP + 1, x2 - 2, ADD_TOP + ADD_H - 1);
            addField.method_25394(gfx, mouseX, mouseY, partialTick);
            gfx.method_44380();
            addFieldHover.popTransform(gfx, pushed);
        }

        float scrollOffset = scroll.offset();
        int clipBottom = listY2();

        // When not a cloud client and there is no data, a centered message replaces the list, and
        // the scrollbar is not drawn.
        if (!Branding.isCloudClient() && status.isEmpty()) {
            drawCenteredEmpty(gfx, clipBottom, "text.dorneno.friends.unavailable");
            return;
        }

        withScrollClip(gfx, listX1() + 4, LIST_TOP, listX2() - 4, clipBottom, scrollOffset, gfx2 -> {
            int adjMY = mouseY + Math.round(scrollOffset);
            for (ListEntry e : entries) {
                float screenY = e.y - scrollOffset;
                // Headers and hints are culled with SECTION_H + 4, the space appendSection gives
                // them, rather than ROW_H.
                int h = e.kind == RowKind.HEADER || e.kind == RowKind.HINT ? SECTION_H + 4 : ROW_H;
                if (screenY + h < LIST_TOP || screenY > clipBottom) {
                    continue;
                }
                switch (e.kind) {
                    case HEADER -> drawHeader(gfx2, e);
                    case HINT -> drawHint(gfx2, e);
                    case FRIEND, REQUEST, OUTGOING, BLOCKED -> drawRowContent(gfx2, e, mouseX, adjMY);
                }
            }
        });
        // The scrollbar is drawn outside the clip so it stays fixed while the list moves.
        if (scroll.canScroll()) {
            drawScrollbar(gfx, clipBottom, scrollOffset);
        }
    }

    /**
     * Centers a large faded friends icon and a translated message in the middle of the list area.
     */
    private void drawCenteredEmpty(class_332 gfx, int clipBottom, String key) {
        int midY = LIST_TOP + (clipBottom - LIST_TOP) / 2;
        DorneNoIcons.friends(gfx, field_22789 / 2 - 14, midY - 28, 28, 0x669AA3AE);
        DorneNoText.drawUiStringCentered(gfx, field_22793, class_2561.method_43471(key),
                field_22789 / 2, midY + 8, 0xFFB9C2CF, false, false);
    }

    /**
     * Draws the section title in a header font and gray color. A faint one-pixel rule then runs
     * from 6 pixels past the title's width to the row's right edge, at about half the font height.
     */
    private void drawHeader(class_332 gfx, ListEntry e) {
        class_2561 header = DorneNoFonts
                .uiHeader(class_2561.method_43471(e.langKey).method_27694(s -> s.method_36139(0xFF6C7280)));
        gfx.method_51439(field_22793, header, e.x, e.y + 2, 0xFF6C7280, false);
        int lineX = e.x + field_22793.method_27525(header) + 6;
        int lineY = e.y + field_22793.field_2000 / 2 + 1;
        gfx.method_25294(lineX, lineY, e.x + e.w, lineY + 1, 0x20FFFFFF);
    }

    private void drawHint(class_332 gfx, ListEntry e) {
        DorneNoText.drawUiString(gfx, field_22793, class_2561.method_43471(e.langKey),
                e.x + 4, e.y + 8, 0xFF8A919C, false, false);
    }

    /**
     * Row background panel, slightly brighter when the adjusted mouse point falls inside the row's
     * rectangle.
     */
    private void drawRowChrome(class_332 gfx, ListEntry e, int mouseX, int mouseY) {
        boolean hovered = mouseX >= e.x && mouseX < e.x + e.w && mouseY >= e.y && mouseY < e.y + e.h;
        int fill = hovered ? 0x44202830 : 0x33182028;
        MenuChromeRenderer.panel(gfx, e.x, e.y, e.x + e.w, e.y + e.h, 10, fill, 0x30D2DEEA, 1);
    }

    /**
     * Draws a row's contents: bottom divider, head, name, a kind-specific status line, and the
     * action pills.
     */
    private void drawRowContent(class_332 gfx, ListEntry e, int mouseX, int mouseY) {
        gfx.method_25294(e.x + 10, e.y + e.h - 1, e.x + e.w - 10, e.y + e.h, 0x24FFFFFF);

        FriendsLauncherIPC.FriendEntry person = e.person;
        int iconSize = 20;
        int iconX = e.x + 10;
        int iconY = e.y + (e.h - iconSize) / 2;
        UUID uuid = PlayerHeads.parseUuid(person.id);
        // Offline friends get a translucent head; every other row draws it opaque.
        int headArgb = e.kind == RowKind.FRIEND && !person.online ? 0xA0FFFFFF : 0xFFFFFFFF;
        PlayerHeads.draw(gfx, person.displayName(), uuid, iconX, iconY, iconSize, headArgb);

        int nameX = iconX + iconSize + 8;
        int nameY = e.y + 7;
        DorneNoText.drawUiString(gfx, field_22793, class_2561.method_43470(person.displayName()),
                nameX, nameY, 0xFFFFFFFF, false, false);

        if (e.kind == RowKind.FRIEND) {
            class_2561 statusLabel;
            int statusColor;
            // A received invite takes priority over online or offline in the friend's status text.
            if (person.hasInvite()) {
                statusLabel = class_2561.method_43471("text.dorneno.friends.invite_received");
                statusColor = 0xFFFFC857;
            } else if (person.online) {
                statusLabel = class_2561.method_43471("text.dorneno.friends.status_online");
                statusColor = 0xFF6DFF9A;
            } else {
                statusLabel = class_2561.method_43471("text.dorneno.friends.status_offline");
                statusColor = 0xFF8A919C;
            }
            int statusY = nameY + field_22793.field_2000 + 1;
            DorneNoText.drawUiString(gfx, field_22793, statusLabel, nameX, statusY, statusColor, false, false);

            // An extra third line appears only for online friends with a non-blank presence label.
            String presence = person.presenceLabel();
            if (person.online && presence != null && !presence.isBlank()) {
                DorneNoText.drawUiString(gfx, field_22793, class_2561.method_43470(presence),
                        nameX, statusY + field_22793.field_2000, 0xFF9AA3AE, false, false);
            }
        } else if (e.kind == RowKind.REQUEST) {
            DorneNoText.drawUiString(gfx, field_22793, class_2561.method_43471("text.dorneno.friends.request_pending"),
                    nameX, nameY + field_22793.field_2000 + 1, 0xFFFFC857, false, false);
        } else if (e.kind == RowKind.OUTGOING) {
            DorneNoText.drawUiString(gfx, field_22793, class_2561.method_43471("text.dorneno.friends.waiting"),
                    nameX, nameY + field_22793.field_2000 + 1, 0xFF9AA3AE, false, false);
        } else if (e.kind == RowKind.BLOCKED) {
            DorneNoText.drawUiString(gfx, field_22793, class_2561.method_43471("text.dorneno.friends.status_blocked"),
                    nameX, nameY + field_22793.field_2000 + 1, 0xFFFF6B6B, false, false);
        }

        // Same right-to-left layout as registerRowActionGlass and the click handler; keep all
        // three in step.
        int btnY = e.y + (e.h - BTN_H) / 2;
        int next = e.x + e.w - 10;

        if (e.kind == RowKind.FRIEND) {
            next -= CHAT_BTN_W;
            drawActionButton(gfx, next, btnY, CHAT_BTN_W, BTN_H, class_2561.method_43470("Chat"), true, mouseX, mouseY);
            next -= BTN_GAP;

            next -= BLOCK_BTN_W;
            drawActionButton(gfx, next, btnY, BLOCK_BTN_W, BTN_H, class_2561.method_43471("text.dorneno.friends.btn_block"), false, mouseX, mouseY);
            next -= BTN_GAP;
            if (person.hasInvite()) {
                next -= BTN_W;
                drawActionButton(gfx, next, btnY, BTN_W, BTN_H,
                        class_2561.method_43471("text.dorneno.friends.btn_accept"), true, mouseX, mouseY);
                next -= BTN_GAP;
            }
            if (person.hasOutgoingInvite()) {
                next -= CANCEL_BTN_W;
                drawActionButton(gfx, next, btnY, CANCEL_BTN_W, BTN_H,
                        class_2561.method_43471("text.dorneno.friends.btn_cancel_invite"), false, mouseX, mouseY);
                next -= BTN_GAP;
            } else if (canInvite && person.online) {
                next -= BTN_W;
                drawActionButton(gfx, next, btnY, BTN_W, BTN_H,
                        class_2561.method_43471("text.dorneno.friends.btn_invite"), false, mouseX, mouseY);
                next -= BTN_GAP;
            }
            if (person.online && person.isJoinable() && !person.hasInvite() && !person.hasOutgoingInvite()) {
                next -= REQUEST_BTN_W;
                drawActionButton(gfx, next, btnY, REQUEST_BTN_W, BTN_H,
                        class_2561.method_43471("text.dorneno.friends.btn_request_join"), false, mouseX, mouseY);
            }
        } else if (e.kind == RowKind.REQUEST) {
            next -= BLOCK_BTN_W;
            drawActionButton(gfx, next, btnY, BLOCK_BTN_W, BTN_H,
                    class_2561.method_43471("text.dorneno.friends.btn_block"), false, mouseX, mouseY);
            next -= BTN_GAP;

            next -= BTN_W;
            drawActionButton(gfx, next, btnY, BTN_W, BTN_H,
                    class_2561.method_43471("text.dorneno.friends.btn_accept"), true, mouseX, mouseY);
        } else if (e.kind == RowKind.BLOCKED) {
            next -= UNBLOCK_BTN_W;
            drawActionButton(gfx, next, btnY, UNBLOCK_BTN_W, BTN_H,
                    class_2561.method_43471("text.dorneno.friends.btn_unblock"), true, mouseX, mouseY);
        }
    }

    /**
     * Draws a pill with a centered label. With w = 64 and a label 30 pixels wide, the text starts
     * at x + 17. The vertical position uses the font height against h = 22.
     */
    private void drawActionButton(class_332 gfx, int x, int y, int w, int h, class_2561 label,
            boolean accent, int mouseX, int mouseY) {
        boolean hovered = mouseX >= x && mouseX < x + w && mouseY >= y && mouseY < y + h;
        int fill = accent ? (hovered ? 0xE04A8CFF : 0xD0397AEE) : (hovered ? 0x55FFFFFF : 0x33FFFFFF);
        int border = accent ? 0x66A8D4FF : 0x30D2DEEA;
        MenuChromeRenderer.panel(gfx, x, y, x + w, y + h, h / 2, fill, border, 1);
        int textW = field_22793.method_27525(label);
        DorneNoText.drawUiString(gfx, field_22793, label, x + (w - textW) / 2, y + (h - field_22793.field_2000) / 2,
                0xFFFFFFFF, false, false);
    }

    /**
     * Draws a proportional thumb. With trackH = 216 and maxScroll = 58, barH = 216 * 216 / 274 =
     * 170. At an offset of 29, barY = 72 + 29 * (216 - 170) / 58 = 95. The 20-pixel minimum keeps
     * the thumb grabbable on long lists.
     */
    private void drawScrollbar(class_332 gfx, int clipBottom, float scrollOffset) {
        int trackH = clipBottom - LIST_TOP;
        float maxScroll = scroll.maxScroll();
        if (maxScroll <= 0.01f || trackH <= 0) {
            return;
        }
        // trackH * trackH is int arithmetic before the float division, so very tall tracks could
        // overflow only beyond about 46,000 pixels.
        int barH = Math.max(20, (int) (trackH * trackH / (trackH + maxScroll)));
        int barY = LIST_TOP + (int) (scrollOffset * (trackH - barH) / maxScroll);
        GlassPanel.fillRounded(gfx, field_22789 - SCROLLBAR_W - 2, barY, field_22789 - 2, barY + barH, 1, 0x60FFFFFF);
    }

    /**
     * Wheel input over the list, including the scrollbar strip to its right, goes to the smooth
     * scroll and is consumed. Anything else falls through to the superclass.
     */
    @Override
    public boolean method_25401(double mouseX, double mouseY, double scrollX, double scrollY) {
        if (mouseY >= LIST_TOP && mouseY <= listY2() && mouseX >= listX1() && mouseX <= listX2() + SCROLLBAR_W + 4) {
            scroll.onWheel(scrollY);
            return true;
        }
        return super.method_25401(mouseX, mouseY, scrollX, scrollY);
    }

    /**
     * Click handling. The add field is tested first, using its chrome rectangle rather than its
     * inset text box, so a click on the icon area also gives it the click and focus.
     */
    @Override
    public boolean method_25402(class_11909 event, boolean doubleClick) {
        layoutAddBar();
        int fieldW = fieldW();
        if (addField != null
                && event.comp_4799() >= ADD_TOP
                && event.comp_4799() < ADD_TOP + ADD_H
                && event.comp_4798() >= barX1()
                && event.comp_4798() < barX1() + fieldW) {
            addField.method_25348(event, doubleClick);
            method_25395(addField);
            return true;
        }
        // List clicks are handled only when method_74245() is 0 and the Y is within the list band.
        // There is no horizontal bound, so button hit tests alone decide.
        if (event.method_74245() == 0 && event.comp_4799() >= LIST_TOP && event.comp_4799() <= listY2()) {
            float scrollOffset = scroll.offset();
            int mx = (int) event.comp_4798();
            // The click Y is converted into the entries' unscrolled coordinates, matching the
            // render passes.
            int my = (int) event.comp_4799() + Math.round(scrollOffset);
            for (ListEntry e : entries) {
                // Headers and hints carry no person and have no buttons.
                if (e.person == null) {
                    continue;
                }
                int btnY = e.y + (e.h - BTN_H) / 2;
                int next = e.x + e.w - 10;
                if (e.kind == RowKind.FRIEND) {
                    next -= CHAT_BTN_W;
                    if (hit(mx, my, next, btnY, CHAT_BTN_W, BTN_H)) {
                        // Opens the chat screen with this screen as its parent, without sending a
                        // status request.
                        field_22787.method_1507(new FriendsChatScreen(this));
                        return true;
                    }
                    next -= BTN_GAP;
                    next -= BLOCK_BTN_W;
                    if (hit(mx, my, next, btnY, BLOCK_BTN_W, BTN_H)) {
                        FriendsLauncherIPC.blockFriendAsync(e.person.displayName(), this::onStatusUpdated);
                        return true;
                    }
                    next -= BTN_GAP;
                    if (e.person.hasInvite()) {
                        next -= BTN_W;
                        if (hit(mx, my, next, btnY, BTN_W, BTN_H)) {
                            FriendsLauncherIPC.acceptWorldInviteAsync(e.person.displayName(), this::onStatusUpdated);
                            return true;
                        }
                        next -= BTN_GAP;
                    }
                    if (e.person.hasOutgoingInvite()) {
                        next -= CANCEL_BTN_W;
                        if (hit(mx, my, next, btnY, CANCEL_BTN_W, BTN_H)) {
                            FriendsLauncherIPC.revokeWorldInviteAsync(e.person.displayName(), this::onStatusUpdated);
                            return true;
                        }
                        next -= BTN_GAP;
                    } else if (canInvite && e.person.online) {
                        next -= BTN_W;
                        if (hit(mx, my, next, btnY, BTN_W, BTN_H)) {
                            // Inviting goes through SilentLanInvite rather than FriendsLauncherIPC
                            // and passes no callback. The list changes only on the next poll or
                            // another update.
                            SilentLanInvite.inviteFriend(e.person.displayName());
                            return true;
                        }
                        next -= BTN_GAP;
                    }
                    if (e.person.online && e.person.isJoinable() && !e.person.hasInvite() && !e.person.hasOutgoingInvite()) {
                        next -= REQUEST_BTN_W;
                        if (hit(mx, my, next, btnY, REQUEST_BTN_W, BTN_H)) {
                            FriendsLauncherIPC.requestJoinAsync(e.person.displayName(), this::onStatusUpdated);
                            return true;
                        }
                    }
                } else if (e.kind == RowKind.REQUEST) {
                    next -= BLOCK_BTN_W;
                    if (hit(mx, my, next, btnY, BLOCK_BTN_W, BTN_H)) {
                        FriendsLauncherIPC.blockFriendAsync(e.person.displayName(), this::onStatusUpdated);
                        return true;
                    }
                    next -= BTN_GAP;
                    next -= BTN_W;
                    if (hit(mx, my, next, btnY, BTN_W, BTN_H)) {
                        FriendsLauncherIPC.acceptFriendAsync(e.person.displayName(), this::onStatusUpdated);
                        return true;
                    }
                } else if (e.kind == RowKind.BLOCKED) {
                    next -= UNBLOCK_BTN_W;
                    if (hit(mx, my, next, btnY, UNBLOCK_BTN_W, BTN_H)) {
                        FriendsLauncherIPC.unblockFriendAsync(e.person.displayName(), this::onStatusUpdated);
                        return true;
                    }
                }
            }
        }
        return super.method_25402(event, doubleClick);
    }

    /**
     * While the add field holds focus, Enter or keypad Enter submits the name as the button would.
     * Other keys go to the field first and then to the superclass if the field does not consume
     * them.
     */
    @Override
    public boolean method_25404(class_11908 event) {
        if (method_25399() == addField && addField != null) {
            if (event.comp_4795() == GLFW.GLFW_KEY_ENTER || event.comp_4795() == GLFW.GLFW_KEY_KP_ENTER) {
                onAddClicked();
                return true;
            }
            if (addField.method_25404(event)) {
                return true;
            }
        }
        return super.method_25404(event);
    }

    /**
     * Typed characters go only to the add field while it is focused; its return value is final,
     * with no superclass fallback.
     */
    @Override
    public boolean method_25400(class_11905 event) {
        if (method_25399() == addField && addField != null) {
            return addField.method_25400(event);
        }
        return super.method_25400(event);
    }

    /**
     * Half-open rectangle test: the left and top edges hit, the right and bottom edges do not, so
     * adjacent pills separated by BTN_GAP never both match.
     */
    private static boolean hit(int mx, int my, int x, int y, int w, int h) {
        return mx >= x && mx < x + w && my >= y && my < y + h;
    }

    /**
     * Closing returns to the screen this one was opened from.
     */
    @Override
    public void method_25419() {
        closeToRevealed(parent);
    }

    /**
     * HEADER and HINT are layout-only entries; the other four are person rows whose kind selects
     * status text and buttons.
     */
    @Environment(EnvType.CLIENT)
    private enum RowKind {
        HEADER,
        HINT,
        FRIEND,
        REQUEST,
        OUTGOING,
        BLOCKED
    }

    /**
     * One positioned list item in unscrolled content coordinates. A person is set only for rows,
     * and a langKey only for headers and hints.
     */
    @Environment(EnvType.CLIENT)
    private static final class ListEntry {
        final RowKind kind;
        final FriendsLauncherIPC.FriendEntry person;
        final String langKey;
        final int x;
        final int y;
        final int w;
        final int h;

        private ListEntry(RowKind kind, FriendsLauncherIPC.FriendEntry person, String langKey,
                int x, int y, int w, int h) {
            this.kind = kind;
            this.person = person;
            this.langKey = langKey;
            this.x = x;
            this.y = y;
            this.w = w;
            this.h = h;
        }

        /**
         * Headers record SECTION_H as their height, while appendSection advances 4 pixels more and
         * the render cull uses that larger value.
         */
        static ListEntry header(String langKey, int x, int y, int w) {
            return new ListEntry(RowKind.HEADER, null, langKey, x, y, w, SECTION_H);
        }

        /**
         * A hint takes a full row height; appendSection adds no ROW_GAP after it.
         */
        static ListEntry hint(String langKey, int x, int y, int w) {
            return new ListEntry(RowKind.HINT, null, langKey, x, y, w, ROW_H);
        }

        static ListEntry row(RowKind kind, FriendsLauncherIPC.FriendEntry person, int x, int y, int w) {
            return new ListEntry(kind, person, null, x, y, w, ROW_H);
        }
    }
}

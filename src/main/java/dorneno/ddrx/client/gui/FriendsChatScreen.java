/*
 * Implements a two-pane chat screen: a scrollable conversation list built from chat conversations
 * and the friend list, and beside it the selected thread with a message composer. Async calls to
 * ChatLauncherIPC and FriendsLauncherIPC fill the shared conversations and messages lists. Loading
 * flags and a check that this screen is still shown guard those callbacks, and a 1.5 s poll
 * repeats both loads. Each frame a glass pass and a draw pass recompute the same geometry, and the
 * mouse handlers hit-test it a third time. Boolean flags drive two modal dialogs and a thread
 * menu, and they route input before the normal handlers.
 */
package dorneno.ddrx.client.gui;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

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
import dorneno.ddrx.client.cloudclient.ChatLauncherIPC;
import dorneno.ddrx.client.cloudclient.FriendsLauncherIPC;
import dorneno.ddrx.client.render.MenuChromeRenderer;
import dorneno.ddrx.client.render.PlayerHeads;
import dorneno.ddrx.client.render.DorneNoText;
import dorneno.ddrx.client.ui.UiChrome;
import dorneno.ddrx.client.ui.DorneNoScreen;
import dorneno.ddrx.client.ui.animation.SmoothScroll;
import dorneno.ddrx.client.ui.widget.GlassTextField;

@Environment(EnvType.CLIENT)
public final class FriendsChatScreen extends DorneNoScreen {
    /**
     * Layout constants in pixels. MARGIN is the outer inset, LIST_W the list width, TOP and BOTTOM
     * the space above the panes and below the thread, and ROW_H the height of one conversation
     * row; rows are laid out with a 4 px gap.
     */
    private static final int MARGIN = 14;
    private static final int LIST_W = 116;
    private static final int TOP = 38;
    private static final int BOTTOM = 42;
    private static final int ROW_H = 38;
    /**
     * 1.5 seconds in System.nanoTime units, the interval between automatic reloads.
     */
    private static final long POLL_NANOS = 1_500_000_000L;

    /**
     * Screen handed to closeToRevealed when this screen closes.
     */
    private final class_437 parent;
    private final SmoothScroll conversationScroll = new SmoothScroll(22f);
    private final SmoothScroll messageScroll = new SmoothScroll(28f);
    /**
     * Rows in display order, replaced wholesale by each loadConversations callback; entries whose
     * id starts with "peer:" are local placeholders with no server conversation.
     */
    private final List<ChatLauncherIPC.Conversation> conversations = new ArrayList<>();
    /**
     * Messages of the selected conversation, sorted by createdAt, with the mine flag recomputed
     * locally.
     */
    private final List<ChatLauncherIPC.ChatMessage> messages = new ArrayList<>();
    /**
     * Message id mapped to the wall-clock millisecond at which it was first loaded; it drives the
     * bubble fade-in.
     */
    private final Map<String, Long> appearedAt = new HashMap<>();
    private GlassTextField composer;
    private GlassTextField groupTitle;
    private GlassTextField addFriendField;
    private String selectedConversationId;
    /**
     * Id of the message whose action row is open. While it is set in a real conversation, sending
     * the composer edits this message instead of posting a new one.
     */
    private String selectedMessageId;
    private long nextPollNanos;
    /**
     * Each flag is set while a request is in flight, so the poll and user actions don't start
     * overlapping loads.
     */
    private boolean conversationsLoading;
    private boolean historyLoading;
    /**
     * While either dialog flag is set, that dialog takes every click and wheel event.
     */
    private boolean groupDialog;
    private boolean addFriendDialog;
    private boolean moreMenu;

    public FriendsChatScreen(class_437 parent) {
        super(class_2561.method_43470(Branding.wordmark() + " Chat"));
        this.parent = parent;
    }

    /**
     * Horizontal layout: the list spans leftX to leftX + LIST_W, and the thread starts 8 px to its
     * right and ends MARGIN before field_22789. For field_22789 = 640 the list is 14..130 and the
     * thread 138..626.
     */
    private int leftX() { return MARGIN; }

    private int threadX() { return leftX() + LIST_W + 8; }

    private int rightX() { return this.field_22789 - MARGIN; }

    /**
     * Bottom edge of both panes, leaving BOTTOM plus 6 px for the composer bar; field_22790 = 480
     * gives 432.
     */
    private int threadBottom() { return this.field_22790 - BOTTOM - 6; }

    /**
     * Builds the three text fields. Only the composer is added as a child here; each dialog field
     * is added when its dialog opens and removed when it closes, so hidden fields take no input.
     * The first poll is pushed 1.5 s out because a load starts right away.
     */
    @Override
    protected void method_25426() {
        super.method_25426();
        composer = new GlassTextField(this.field_22793, threadX() + 8, this.field_22790 - BOTTOM + 6,
                Math.max(40, rightX() - threadX() - 52), 20, class_2561.method_43470("Nachricht schreiben …"));
        // Length limits: 1000 characters for messages, 48 for group names, 16 for usernames.
        composer.method_1880(1000);
        composer.arrowFocusable(false);
        composer.setUiHint(class_2561.method_43470("Nachricht schreiben …"));
        this.method_25429(composer);
        // The group title field is positioned once here and never moved. It lines up with
        // drawGroupDialog's x + 20, since both start at field_22789 / 2 - 76.
        groupTitle = new GlassTextField(this.field_22793, this.field_22789 / 2 - 76, this.field_22790 / 2 - 9, 152, 22,
                class_2561.method_43470("Gruppenname"));
        groupTitle.method_1880(48);
        groupTitle.setUiHint(class_2561.method_43470("Gruppenname"));
        addFriendField = new GlassTextField(this.field_22793, this.field_22789 / 2 - 76, this.field_22790 / 2 - 9, 152, 22,
                class_2561.method_43470("Username"));
        addFriendField.method_1880(16);
        addFriendField.setUiHint(class_2561.method_43470("Freund hinzufügen"));
        nextPollNanos = System.nanoTime() + POLL_NANOS;
        loadConversations();
    }

    /**
     * Chains two async calls, chat conversations first and then a friends refresh, and rebuilds
     * the list only in the inner callback so both results are used together. The flag clears when
     * the first call returns, so a poll may start a new chat request while the friends refresh is
     * still running.
     */
    private void loadConversations() {
        if (conversationsLoading) return;
        conversationsLoading = true;
        // Chat conversations and the friends list are merged into one list; friends
        // without a direct conversation get a placeholder "peer:" row.
        ChatLauncherIPC.conversationsAsync(chatList -> {
            conversationsLoading = false;
            // Drops the result if the screen was closed or replaced, that is, if field_1755 of
            // field_22787 is no longer this screen.
            if (this.field_22787 == null || this.field_22787.field_1755 != this) return;
            FriendsLauncherIPC.refreshAsync(false, status -> {
                if (this.field_22787 == null || this.field_22787.field_1755 != this) return;
                conversations.clear();
                // Direct conversations are keyed by lowercase peer name so friends match
                // regardless of case. Groups and direct conversations without a peer name go
                // straight into the list.
                Map<String, ChatLauncherIPC.Conversation> byPeer = new HashMap<>();
                for (ChatLauncherIPC.Conversation conversation : chatList) {
                    if (conversation.group()) {
                        conversations.add(conversation);
                        continue;
                    }
                    String peer = conversation.peerName();
                    if (!peer.isBlank()) byPeer.put(peer.toLowerCase(Locale.ROOT), conversation);
                    else conversations.add(conversation);
                }
                // Each friend takes its matching conversation out of byPeer or gets a placeholder;
                // blank names and "?" are skipped. Example: chats Alex (direct) and Team (group)
                // with friends alex and Bo give Team, Alex and a peer:Bo placeholder.
                for (FriendsLauncherIPC.FriendEntry friend : status.friends()) {
                    String name = friend.displayName();
                    if (name.isBlank() || "?".equals(name)) continue;
                    ChatLauncherIPC.Conversation existing = byPeer.remove(name.toLowerCase(Locale.ROOT));
                    if (existing != null) conversations.add(existing);
                    else conversations.add(new ChatLauncherIPC.Conversation(
                            "peer:" + name, name, name, null, false, "Noch keine Nachrichten", null));
                }
                // Direct conversations whose peer isn't a friend stay listed. The final order is
                // case-insensitive by display name, so the example becomes Alex, Bo, Team.
                for (ChatLauncherIPC.Conversation leftover : byPeer.values()) conversations.add(leftover);
                conversations.sort(Comparator.comparing(
                        ChatLauncherIPC.Conversation::displayName, String.CASE_INSENSITIVE_ORDER));
                // Each row takes ROW_H + 4 = 42 px, and the visible body is threadBottom - TOP -
                // 26. Ten rows with threadBottom 432 give 420 - 368 = 52.
                conversationScroll.setMaxScroll(conversations.size() * (ROW_H + 4) -
                        (threadBottom() - TOP - 26));
                // After the first message to a friend, a server conversation replaces the
                // placeholder and the old peer: id vanishes from the list. This finds the direct
                // conversation with that peer name and moves the selection to it.
                if (selectedConversationId != null && selectedConversationId.startsWith("peer:")
                        && selectedConversation() == null) {
                    String peerName = selectedConversationId.substring("peer:".length());
                    for (ChatLauncherIPC.Conversation conversation : conversations) {
                        if (!conversation.group() && conversation.peerName().equalsIgnoreCase(peerName)) {
                            selectConversation(conversation.id());
                            break;
                        }
                    }
                }
                // With nothing selected, the first row is chosen so the thread pane is filled when
                // the screen opens.
                if (selectedConversationId == null && !conversations.isEmpty()) {
                    selectConversation(conversations.getFirst().id());
                }
            });
        });
    }

    /**
     * Re-selecting the current id does nothing, which keeps repeated clicks from wiping the loaded
     * messages. A switch resets selection, menu, scroll and messages. Placeholders have no history
     * to fetch, so they return early with empty fade-in timestamps.
     */
    private void selectConversation(String id) {
        if (id == null || id.equals(selectedConversationId)) return;
        selectedConversationId = id;
        selectedMessageId = null;
        moreMenu = false;
        messageScroll.reset();
        messages.clear();
        if (id.startsWith("peer:")) {
            appearedAt.clear();
            return;
        }
        loadHistory();
    }

    /**
     * Fetches up to 60 messages of the selected real conversation. The id is captured so that a
     * reply arriving after the user switched threads is discarded.
     */
    private void loadHistory() {
        if (selectedConversationId == null || selectedConversationId.startsWith("peer:")) return;
        if (historyLoading) return;
        historyLoading = true;
        String conversationId = selectedConversationId;
        ChatLauncherIPC.historyAsync(conversationId, null, 60, next -> {
            historyLoading = false;
            if (this.field_22787 == null || this.field_22787.field_1755 != this
                    || !conversationId.equals(selectedConversationId)) return;
            // Checked before the list is replaced: the view follows new messages only if it was
            // empty or within 18 px of the bottom, so a poll doesn't pull the reader away from
            // older messages.
            boolean followBottom = messages.isEmpty() || messageScroll.nearBottom(18f);
            // mine comes from a case-insensitive comparison of each sender name with the local
            // name read through method_1548. With no local name, every message counts as someone
            // else's.
            String me = this.field_22787.method_1548() == null
                    ? "" : this.field_22787.method_1548().method_1676();
            messages.clear();
            for (ChatLauncherIPC.ChatMessage message : next) {
                boolean mine = !me.isBlank() && message.senderName().equalsIgnoreCase(me);
                messages.add(new ChatLauncherIPC.ChatMessage(message.id(), message.senderName(),
                        message.senderId(), mine, message.content(), message.type(), message.createdAt(), message.payload()));
            }
            // createdAt strings compare lexicographically, and messages with a null timestamp go
            // last.
            messages.sort(Comparator.comparing(ChatLauncherIPC.ChatMessage::createdAt,
                    Comparator.nullsLast(String::compareTo)));
            long now = System.currentTimeMillis();
            // putIfAbsent stamps only ids not seen before, so each poll animates just the new
            // messages and doesn't restart the others.
            for (ChatLauncherIPC.ChatMessage message : messages) appearedAt.putIfAbsent(message.id(), now);
            // The scrollable height is the content minus the visible thread body threadBottom -
            // TOP - 38, never below 0.
            messageScroll.setMaxScroll(Math.max(0, messageContentHeight() - (threadBottom() - TOP - 38)));
            if (followBottom) messageScroll.scrollToBottom();
        });
    }

    /**
     * Runs every frame. It advances both scroll animations and, once nextPollNanos has passed,
     * reloads the list and the current thread. The deadline moves before loading, so a slow
     * request doesn't trigger a reload every frame.
     */
    @Override
    protected void prepareFrameAnimations() {
        conversationScroll.tick();
        messageScroll.tick();
        if (System.nanoTime() >= nextPollNanos) {
            nextPollNanos = System.nanoTime() + POLL_NANOS;
            loadConversations();
            loadHistory();
        }
    }

    /**
     * Backdrops for the list pane, the thread pane and the composer bar under the thread.
     */
    @Override
    protected void registerScreenGlass(class_332 gfx, int mouseX, int mouseY, float partialTick) {
        UiChrome.container(gfx, leftX(), TOP, leftX() + LIST_W, threadBottom(), 10);
        UiChrome.container(gfx, threadX(), TOP, rightX(), threadBottom(), 10);
        UiChrome.container(gfx, threadX(), this.field_22790 - BOTTOM, rightX(), this.field_22790 - 8, 10);
    }

    /**
     * Every rectangle here repeats the geometry of the matching draw method and click handler. A
     * change in one place must be copied to the other two, or glass, drawing and hit areas drift
     * apart.
     */
    @Override
    protected void registerContentGlass(class_332 gfx, int mouseX, int mouseY, float partialTick) {
        registerConversationListGlass(gfx, mouseX, mouseY);
        registerThreadGlass(gfx, mouseX, mouseY);
        registerComposerGlass(gfx, mouseX, mouseY);
        if (moreMenu) {
            // The menu hangs under the ⋯ button: 84 px wide, with two 14 px items at +4 and +21.
            int mx = rightX() - 88, my = TOP + 24;
            MenuChromeRenderer.panel(gfx, mx, my, rightX() - 4, my + 40, 8,
                    -266328528, -1867983617, 1);
            registerButtonGlass(gfx, mx + 4, my + 4, 76, 14, false, mouseX, mouseY);
            registerButtonGlass(gfx, mx + 4, my + 21, 76, 14, true, mouseX, mouseY);
        }
        if (groupDialog) {
            // The group dialog is 192 x 90 and centered, and the add-friend dialog is 192 x 80. In
            // both, the buttons sit 24 px above the bottom edge.
            int x = this.field_22789 / 2 - 96, y = this.field_22790 / 2 - 45;
            int x2 = x + 192, y2 = y + 90;
            MenuChromeRenderer.panel(gfx, x, y, x2, y2, 12, -266328528,
                    -1867983617, 1);
            registerButtonGlass(gfx, x + 21, y2 - 24, 72, 17, true, mouseX, mouseY);
            registerButtonGlass(gfx, x + 99, y2 - 24, 72, 17, false, mouseX, mouseY);
        }
        if (addFriendDialog) {
            int x = this.field_22789 / 2 - 96, y = this.field_22790 / 2 - 40;
            int x2 = x + 192, y2 = y + 80;
            MenuChromeRenderer.panel(gfx, x, y, x2, y2, 12, -266328528,
                    -1867983617, 1);
            registerButtonGlass(gfx, x + 21, y2 - 24, 72, 17, true, mouseX, mouseY);
            registerButtonGlass(gfx, x + 99, y2 - 24, 72, 17, false, mouseX, mouseY);
        }
    }

    private void registerConversationListGlass(
            class_332 gfx, int mouseX, int mouseY) {
        registerButtonGlass(gfx, leftX() + LIST_W - 46, TOP + 4, 18, 16, true, mouseX, mouseY);
        registerButtonGlass(gfx, leftX() + LIST_W - 26, TOP + 4, 18, 16, false, mouseX, mouseY);
        // This clip matches the scissor set in drawConversationList, so rows scrolled out of the
        // list register no glass outside it.
        MenuChromeRenderer.pushRegistrationClip(leftX(), TOP + 26, leftX() + LIST_W, threadBottom());
        int y = TOP + 26 - Math.round(conversationScroll.offset());
        for (ChatLauncherIPC.Conversation conversation : conversations) {
            // Rows entirely outside the pane are skipped, but y still advances for every row.
            if (y + ROW_H >= TOP && y <= threadBottom()) {
                boolean selected = conversation.id().equals(selectedConversationId);
                int fill = selected ? -2143716626 : 572530728;
                MenuChromeRenderer.panel(gfx, leftX() + 4, y, leftX() + LIST_W - 4, y + ROW_H,
                        8, fill, selected ? -2136419073 : 819125994, 1);
            }
            y += ROW_H + 4;
        }
        MenuChromeRenderer.popRegistrationClip();
    }

    private void registerThreadGlass(
            class_332 gfx, int mouseX, int mouseY) {
        // No thread chrome without a selected conversation, matching drawThread.
        if (selectedConversation() == null) return;
        registerButtonGlass(gfx, rightX() - 24, TOP + 6, 16, 16, false, mouseX, mouseY);
        MenuChromeRenderer.pushRegistrationClip(threadX(), TOP + 38, rightX(), threadBottom());
        int y = TOP + 38 - Math.round(messageScroll.offset());
        for (ChatLauncherIPC.ChatMessage message : messages) {
            int h = messageHeight(message);
            if (y + h >= TOP + 34 && y <= threadBottom()) {
                // A bubble is at most two thirds of the thread width (at least 70) and text width
                // plus 16 (at least 50). A 488 px thread allows 325, and a 40 px text gives a 56
                // px bubble.
                int available = Math.max(70, (rightX() - threadX()) * 2 / 3);
                int textW = Math.min(available, Math.max(50, this.field_22793.method_1727(message.content()) + 16));
                int x = message.mine() ? rightX() - textW - 8 : threadX() + 8;
                long age = System.currentTimeMillis() - appearedAt.getOrDefault(message.id(), 0L);
                float reveal = Math.min(1f, age / 180f);
                x += Math.round((1f - reveal) * (message.mine() ? 8 : -8));
                int alpha = (int) (208 * reveal) << 24;
                int fill = alpha | (message.mine() ? 3767022 : 2830394);
                boolean selected = message.id().equals(selectedMessageId);
                MenuChromeRenderer.panel(gfx, x, y, x + textW, y + h, 9, fill,
                        selected ? -5712641 : 0x45FFFFFF, 1);
                if (message.special()) registerButtonGlass(gfx, x + 8, y + h - 19,
                        Math.min(76, textW - 16), 15, true, mouseX, mouseY);
                // The action row sits 2 px below the selected bubble: Reply and Fwd for all
                // messages, Edit and Del only for own ones, matching drawMessageActions.
                if (selected) {
                    registerButtonGlass(gfx, x, y + h + 2, 38, 15, false, mouseX, mouseY);
                    registerButtonGlass(gfx, x + 41, y + h + 2, 30, 15, false, mouseX, mouseY);
                    if (message.mine()) {
                        registerButtonGlass(gfx, x + 74, y + h + 2, 40, 15, false, mouseX, mouseY);
                        registerButtonGlass(gfx, x + 117, y + h + 2, 34, 15, false, mouseX, mouseY);
                    }
                }
            }
            // A selected message pushes the following ones down 19 px for its action row.
            // messageContentHeight and handleMessageClick add the same amount.
            y += h + 5 + (message.id().equals(selectedMessageId) ? 19 : 0);
        }
        MenuChromeRenderer.popRegistrationClip();
    }

    private void registerComposerGlass(
            class_332 gfx, int mouseX, int mouseY) {
        registerButtonGlass(gfx, rightX() - 40, this.field_22790 - BOTTOM + 6, 32, 20, true, mouseX, mouseY);
    }

    /**
     * Uses the same fills and h / 2 corner radius as drawButton, without the label.
     */
    private void registerButtonGlass(class_332 gfx, int x, int y, int w, int h,
            boolean accent, int mouseX, int mouseY) {
        boolean hover = hit(mouseX, mouseY, x, y, w, h);
        MenuChromeRenderer.panel(gfx, x, y, x + w, y + h, h / 2,
                accent ? (hover ? -531985153 : -801539346)
                        : (hover ? 0x55FFFFFF : 0x33FFFFFF),
                accent ? 1722340607 : 819125994, 1);
    }

    /**
     * Dialogs are drawn last so they cover both panes.
     */
    @Override
    protected void renderScreenContent(class_332 gfx, int mouseX, int mouseY, float partialTick) {
        drawConversationList(gfx, mouseX, mouseY);
        drawThread(gfx, mouseX, mouseY);
        drawComposer(gfx, mouseX, mouseY, partialTick);
        if (groupDialog) drawGroupDialog(gfx, mouseX, mouseY, partialTick);
        if (addFriendDialog) drawAddFriendDialog(gfx, mouseX, mouseY, partialTick);
    }

    private void drawConversationList(class_332 gfx, int mouseX, int mouseY) {
        DorneNoText.drawUiString(gfx, this.field_22793, class_2561.method_43470("Chats"),
                leftX() + 8, TOP + 7, 0xFFFFFFFF, false, false);
        drawButton(gfx, leftX() + LIST_W - 46, TOP + 4, 18, 16, "+", mouseX, mouseY, true);
        drawButton(gfx, leftX() + LIST_W - 26, TOP + 4, 18, 16, "G", mouseX, mouseY, false);
        // Scissors the rows to the list body below the header. method_44380 ends the scissor
        // before the scroll bar is drawn.
        gfx.method_44379(leftX(), TOP + 26, leftX() + LIST_W, threadBottom());
        int y = TOP + 26 - Math.round(conversationScroll.offset());
        for (ChatLauncherIPC.Conversation conversation : conversations) {
            if (y + ROW_H >= TOP && y <= threadBottom()) {
                boolean selected = conversation.id().equals(selectedConversationId);
                int fill = selected ? -2143716626 : 572530728;
                MenuChromeRenderer.panel(gfx, leftX() + 4, y, leftX() + LIST_W - 4, y + ROW_H,
                        8, fill, selected ? -2136419073 : 819125994, 1);
                PlayerHeads.draw(gfx, conversation.peerName(),
                        PlayerHeads.parseUuid(conversation.peerId()), leftX() + 9, y + 8, 20, 0xFFFFFFFF);
                // Name and preview are trimmed to 74 px next to the 20 px head.
                drawTrimmed(gfx, conversation.displayName(), leftX() + 34, y + 6, 74, 0xFFFFFFFF);
                drawTrimmed(gfx, conversation.preview(), leftX() + 34, y + 18, 74, -6642770);
            }
            y += ROW_H + 4;
        }
        gfx.method_44380();
        drawScrollBar(gfx, conversationScroll, leftX() + LIST_W - 3, TOP + 26, threadBottom());
    }

    private void drawThread(class_332 gfx, int mouseX, int mouseY) {
        ChatLauncherIPC.Conversation conversation = selectedConversation();
        if (conversation == null) {
            DorneNoText.drawUiStringCentered(gfx, this.field_22793, class_2561.method_43470("Wähle einen Chat"),
                    (threadX() + rightX()) / 2, TOP + 30, -6642770, false, false);
            return;
        }
        // Header: a caption, then the head drawn 14 px left of the centered name, which itself is
        // shifted 6 px right.
        String eyebrow = conversation.group() ? "Gruppenchat" : "Direct message";
        DorneNoText.drawUiStringCentered(gfx, this.field_22793, class_2561.method_43470(eyebrow),
                (threadX() + rightX()) / 2, TOP + 6, -6642770, false, false);
        PlayerHeads.draw(gfx, conversation.peerName(), PlayerHeads.parseUuid(conversation.peerId()),
                (threadX() + rightX()) / 2 - field_22793.method_1727(conversation.displayName()) / 2 - 14, TOP + 18, 14);
        DorneNoText.drawUiStringCentered(gfx, this.field_22793, class_2561.method_43470(conversation.displayName()),
                (threadX() + rightX()) / 2 + 6, TOP + 18, 0xFFFFFFFF, false, false);
        drawButton(gfx, rightX() - 24, TOP + 6, 16, 16, "⋯", mouseX, mouseY, false);

        gfx.method_44379(threadX(), TOP + 38, rightX(), threadBottom());
        int y = TOP + 38 - Math.round(messageScroll.offset());
        for (ChatLauncherIPC.ChatMessage message : messages) {
            int h = messageHeight(message);
            // Bubbles outside the visible band are skipped, but their height still advances y.
            if (y + h >= TOP + 34 && y <= threadBottom()) {
                drawMessage(gfx, message, y, h, mouseX, mouseY);
            }
            y += h + 5 + (message.id().equals(selectedMessageId) ? 19 : 0);
        }
        gfx.method_44380();
        drawScrollBar(gfx, messageScroll, rightX() - 3, TOP + 38, threadBottom());

        // The menu is drawn after the messages so it covers them.
        if (moreMenu) {
            int mx = rightX() - 88, my = TOP + 24;
            MenuChromeRenderer.panel(gfx, mx, my, rightX() - 4, my + 40, 8,
                    -266328528, -1867983617, 1);
            drawButton(gfx, mx + 4, my + 4, 76, 14, "Entfreunden", mouseX, mouseY, false);
            drawButton(gfx, mx + 4, my + 21, 76, 14, "Blockieren", mouseX, mouseY, true);
        }
    }

    /**
     * Own bubbles are right-aligned and others left-aligned. Others show the sender name on top,
     * so their text starts at y + 16 and their bubbles are taller.
     */
    private void drawMessage(class_332 gfx, ChatLauncherIPC.ChatMessage message,
                             int y, int h, int mouseX, int mouseY) {
        int available = Math.max(70, (rightX() - threadX()) * 2 / 3);
        int textW = Math.min(available, Math.max(50, this.field_22793.method_1727(message.content()) + 16));
        int x = message.mine() ? rightX() - textW - 8 : threadX() + 8;
        // Bubbles fade and slide in during the first 180 ms after they appear
        long age = System.currentTimeMillis() - appearedAt.getOrDefault(message.id(), 0L);
        // At 90 ms, reveal is 0.5: the bubble sits 4 px from its resting place and alpha is 104 of
        // 208. Ids missing from appearedAt default to 0 and show fully at once.
        float reveal = Math.min(1f, age / 180f);
        x += Math.round((1f - reveal) * (message.mine() ? 8 : -8));
        // Alpha goes into the top byte of the ARGB fill; the lower bytes hold a fixed colour for
        // each side.
        int alpha = (int) (208 * reveal) << 24;
        int fill = alpha | (message.mine() ? 3767022 : 2830394);
        boolean selected = message.id().equals(selectedMessageId);
        MenuChromeRenderer.panel(gfx, x, y, x + textW, y + h, 9, fill,
                selected ? -5712641 : 0x45FFFFFF, 1);
        if (!message.mine() && !message.senderName().isBlank()) {
            drawTrimmed(gfx, message.senderName(), x + 8, y + 5, textW - 16, -6642770);
        }
        drawTrimmed(gfx, message.content(), x + 8, y + (message.mine() ? 7 : 16), textW - 16, 0xFFFFFFFF);
        if (message.special()) drawSpecialAction(gfx, message, x + 8, y + h - 19, textW - 16, mouseX, mouseY);
        if (selected) drawMessageActions(gfx, message, x, y + h + 2, textW, mouseX, mouseY);
    }

    /**
     * The label follows the lowercased type. An unknown type still gets an accent button, with an
     * empty label; handleSpecial switches on the same type strings.
     */
    private void drawSpecialAction(class_332 gfx, ChatLauncherIPC.ChatMessage message,
            int x, int y, int w, int mouseX, int mouseY) {
        String label = switch (message.type().toLowerCase()) {
            case "world_invite" -> message.mine() ? "Widerrufen" : "Beitreten";
            case "join_request" -> "Hinzufügen";
            case "modpack_share" -> "Hinzufügen";
            default -> "";
        };
        drawButton(gfx, x, y, Math.min(76, w), 15, label, mouseX, mouseY, true);
    }

    private void drawMessageActions(class_332 gfx, ChatLauncherIPC.ChatMessage message,
                                    int x, int y, int w, int mouseX, int mouseY) {
        // bx advances by each button width plus 3 px, giving offsets 41, 74 and 117, which
        // registerThreadGlass and handleMessageClick repeat.
        int bx = x;
        drawButton(gfx, bx, y, 38, 15, "Reply", mouseX, mouseY, false); bx += 41;
        drawButton(gfx, bx, y, 30, 15, "Fwd", mouseX, mouseY, false); bx += 33;
        if (message.mine()) {
            drawButton(gfx, bx, y, 40, 15, "Edit", mouseX, mouseY, false); bx += 43;
            drawButton(gfx, bx, y, 34, 15, "Del", mouseX, mouseY, false);
        }
    }

    private void drawComposer(class_332 gfx, int mouseX, int mouseY, float partialTick) {
        if (composer == null) return;
        // Re-placed each frame so the composer follows size changes. The width formula matches
        // method_25426 and leaves room for the Send button.
        composer.place(threadX() + 8, this.field_22790 - BOTTOM + 6, Math.max(40, rightX() - threadX() - 52), 20);
        composer.method_25394(gfx, mouseX, mouseY, partialTick);
        drawButton(gfx, rightX() - 40, this.field_22790 - BOTTOM + 6, 32, 20, "Send", mouseX, mouseY, true);
    }

    private void drawGroupDialog(class_332 gfx, int mouseX, int mouseY, float partialTick) {
        int x = this.field_22789 / 2 - 96, y = this.field_22790 / 2 - 45;
        int x2 = x + 192, y2 = y + 90;
        MenuChromeRenderer.panel(gfx, x, y, x2, y2, 12, -266328528,
                -1867983617, 1);
        DorneNoText.drawUiStringCentered(gfx, this.field_22793, class_2561.method_43470("Gruppe erstellen"),
                this.field_22789 / 2, y + 11, 0xFFFFFFFF, false, false);
        groupTitle.method_25394(gfx, mouseX, mouseY, partialTick);
        // The invitee shown is the selected conversation's peer, which handleGroupClick reads
        // again on create.
        String invite = selectedConversation() == null ? "keine Auswahl" : selectedConversation().peerName();
        drawTrimmed(gfx, "Lädt ein: " + invite, x + 20, y + 39, 152, -6642770);
        drawButton(gfx, x + 21, y2 - 24, 72, 17, "Erstellen", mouseX, mouseY, true);
        drawButton(gfx, x + 99, y2 - 24, 72, 17, "Abbruch", mouseX, mouseY, false);
    }

    private void drawAddFriendDialog(class_332 gfx, int mouseX, int mouseY, float partialTick) {
        int x = this.field_22789 / 2 - 96, y = this.field_22790 / 2 - 40;
        int x2 = x + 192, y2 = y + 80;
        MenuChromeRenderer.panel(gfx, x, y, x2, y2, 12, -266328528,
                -1867983617, 1);
        DorneNoText.drawUiStringCentered(gfx, this.field_22793, class_2561.method_43470("Freund hinzufügen"),
                this.field_22789 / 2, y + 11, 0xFFFFFFFF, false, false);
        // Unlike the group title, this field is re-placed each frame at the dialog's content
        // position.
        addFriendField.place(x + 20, y + 28, 152, 22);
        addFriendField.method_25394(gfx, mouseX, mouseY, partialTick);
        drawButton(gfx, x + 21, y2 - 24, 72, 17, "Senden", mouseX, mouseY, true);
        drawButton(gfx, x + 99, y2 - 24, 72, 17, "Abbruch", mouseX, mouseY, false);
    }

    /**
     * Accent buttons use a stronger fill, and hover changes only the fill. field_2000 serves as
     * the text height when centering the label vertically.
     */
    private void drawButton(class_332 gfx, int x, int y, int w, int h,
                            String label, int mouseX, int mouseY, boolean accent) {
        boolean hover = hit(mouseX, mouseY, x, y, w, h);
        MenuChromeRenderer.panel(gfx, x, y, x + w, y + h, h / 2,
                accent ? (hover ? -531985153 : -801539346)
                        : (hover ? 0x55FFFFFF : 0x33FFFFFF),
                accent ? 1722340607 : 819125994, 1);
        DorneNoText.drawUiStringCentered(gfx, this.field_22793, class_2561.method_43470(label),
                x + w / 2, y + (h - this.field_22793.field_2000) / 2, 0xFFFFFFFF, false, false);
    }

    /**
     * Thumb length follows visible over total height, at least 12 px. With h = 200 and maxScroll
     * 200 the thumb is 40000 / 400 = 100 px, and at offset 100 it starts 50 px below top.
     * Returning early when the scroll can't move also avoids dividing by zero maxScroll.
     */
    private void drawScrollBar(class_332 gfx, SmoothScroll scroll, int x, int top, int bottom) {
        if (!scroll.canScroll()) return;
        int h = bottom - top;
        int thumb = Math.max(12, Math.round(h * h / (h + scroll.maxScroll())));
        int y = top + Math.round((h - thumb) * scroll.offset() / scroll.maxScroll());
        gfx.method_25294(x, top, x + 2, bottom, 0x18FFFFFF);
        gfx.method_25294(x, y, x + 2, y + thumb, -1866937379);
    }

    /**
     * Text that fits is drawn as is. Otherwise method_27523 cuts it to the width minus the
     * ellipsis width and "…" is appended. Null text draws nothing.
     */
    private void drawTrimmed(class_332 gfx, String text, int x, int y, int width, int color) {
        if (text == null) return;
        String value = this.field_22793.method_1727(text) <= width ? text
                : this.field_22793.method_27523(text, Math.max(0, width - this.field_22793.method_1727("…"))) + "…";
        DorneNoText.drawUiString(gfx, this.field_22793, class_2561.method_43470(value), x, y, color, false, false);
    }

    private int messageHeight(ChatLauncherIPC.ChatMessage message) {
        // Special messages need room for their button and others for a sender line: 45, 23 or 32
        // px.
        return message.special() ? 45 : (message.mine() ? 23 : 32);
    }

    /**
     * Sums the layout heights, with the 5 px gap and the selected message's 19 px action row. A
     * special, an own and another's message give 50 + 28 + 37 = 115, or 134 with one selected.
     */
    private int messageContentHeight() {
        int total = 0;
        for (ChatLauncherIPC.ChatMessage message : messages)
            total += messageHeight(message) + 5 + (message.id().equals(selectedMessageId) ? 19 : 0);
        return total;
    }

    /**
     * Linear search by id. Returns null when nothing is selected or the id has left the list, such
     * as a replaced placeholder.
     */
    private ChatLauncherIPC.Conversation selectedConversation() {
        for (ChatLauncherIPC.Conversation conversation : conversations) {
            if (conversation.id().equals(selectedConversationId)) return conversation;
        }
        return null;
    }

    /**
     * Open dialogs take every click, and clicks other than button 0 from method_74245 go to super.
     * The Send button and the composer are tested before handleMessageClick, because that method
     * clears the selected message on any miss and would drop an edit in progress.
     */
    @Override
    public boolean method_25402(class_11909 event, boolean doubleClick) {
        int mx = (int) event.comp_4798(), my = (int) event.comp_4799();
        if (addFriendDialog) return handleAddFriendClick(event, mx, my, doubleClick);
        if (groupDialog) return handleGroupClick(event, mx, my, doubleClick);
        if (event.method_74245() != 0) return super.method_25402(event, doubleClick);
        if (hit(mx, my, leftX() + LIST_W - 46, TOP + 4, 18, 16)) {
            addFriendDialog = true; this.method_25429(addFriendField);
            this.method_25395(addFriendField); return true;
        }
        if (hit(mx, my, leftX() + LIST_W - 26, TOP + 4, 18, 16)) {
            groupDialog = true; this.method_25429(groupTitle);
            this.method_25395(groupTitle); return true;
        }
        if (selectedConversation() != null && hit(mx, my, rightX() - 24, TOP + 6, 16, 16)) {
            moreMenu = !moreMenu; return true;
        }
        // Menu items act on the selected conversation's peer, do nothing for a blank peer, and
        // reload the list once the friend call returns.
        if (moreMenu) {
            int menuX = rightX() - 88, menuY = TOP + 24;
            String peer = selectedConversation() == null ? "" : selectedConversation().peerName();
            if (hit(mx, my, menuX + 4, menuY + 4, 76, 14) && !peer.isBlank()) {
                FriendsLauncherIPC.removeFriendAsync(peer, ignored -> loadConversations());
                moreMenu = false; return true;
            }
            if (hit(mx, my, menuX + 4, menuY + 21, 76, 14) && !peer.isBlank()) {
                FriendsLauncherIPC.blockFriendAsync(peer, ignored -> loadConversations());
                moreMenu = false; return true;
            }
        }
        // Rows are hit-tested at their scrolled positions, but only inside the list body, so rows
        // hidden above or below it catch no clicks.
        int rowY = TOP + 26 - Math.round(conversationScroll.offset());
        for (ChatLauncherIPC.Conversation conversation : conversations) {
            if (my >= TOP + 26 && my < threadBottom() && hit(mx, my, leftX() + 4, rowY, LIST_W - 8, ROW_H)) {
                selectConversation(conversation.id()); return true;
            }
            rowY += ROW_H + 4;
        }
        if (hit(mx, my, rightX() - 40, this.field_22790 - BOTTOM + 6, 32, 20)) {
            sendComposer(); return true;
        }
        if (composer != null && hit(mx, my, composer.method_46426(), composer.method_46427(),
                composer.method_25368(), composer.method_25364())) {
            composer.method_25348(event, doubleClick); this.method_25395(composer); return true;
        }
        // Thread clicks that miss every bubble clear the selected message before falling through
        // to super.
        return handleMessageClick(mx, my) || super.method_25402(event, doubleClick);
    }

    /**
     * Returns true for every click, so nothing behind the dialog reacts. The dialog closes and the
     * list reloads only when addFriendAsync's callback runs, and a blank name leaves the dialog
     * open.
     */
    private boolean handleAddFriendClick(class_11909 event, int mx, int my, boolean doubleClick) {
        int x = this.field_22789 / 2 - 96, y = this.field_22790 / 2 - 40, y2 = y + 80;
        if (event.method_74245() == 0 && hit(mx, my, x + 21, y2 - 24, 72, 17)) {
            String name = addFriendField.method_1882().trim();
            if (!name.isEmpty()) {
                FriendsLauncherIPC.addFriendAsync(name, ignored -> {
                    addFriendDialog = false;
                    this.method_37066(addFriendField);
                    loadConversations();
                });
            }
            return true;
        }
        if (event.method_74245() == 0 && hit(mx, my, x + 99, y2 - 24, 72, 17)) {
            addFriendDialog = false;
            this.method_37066(addFriendField);
            return true;
        }
        // Clicks on the field pass through to it whatever the mouse button.
        if (hit(mx, my, addFriendField.method_46426(), addFriendField.method_46427(),
                addFriendField.method_25368(), addFriendField.method_25364())) {
            addFriendField.method_25348(event, doubleClick);
            this.method_25395(addFriendField);
            return true;
        }
        return true;
    }

    /**
     * Rebuilds each bubble's rectangle exactly as drawMessage does, including the slide offset
     * during the fade-in, so the hit area follows the moving bubble. Outside the thread body it
     * returns false and leaves the selection alone.
     */
    private boolean handleMessageClick(int mx, int my) {
        if (my < TOP + 38 || my >= threadBottom() || mx < threadX() || mx >= rightX()) return false;
        int y = TOP + 38 - Math.round(messageScroll.offset());
        for (ChatLauncherIPC.ChatMessage message : messages) {
            int h = messageHeight(message);
            int w = Math.min(Math.max(70, (rightX() - threadX()) * 2 / 3),
                    Math.max(50, this.field_22793.method_1727(message.content()) + 16));
            int x = message.mine() ? rightX() - w - 8 : threadX() + 8;
            float reveal = Math.min(1f, (System.currentTimeMillis() - appearedAt.getOrDefault(message.id(), 0L)) / 180f);
            x += Math.round((1f - reveal) * (message.mine() ? 8 : -8));
            // The special button lies inside the bubble, so it is checked before the bubble
            // itself.
            if (message.special() && hit(mx, my, x + 8, y + h - 19, Math.min(76, w - 16), 15)) {
                handleSpecial(message); return true;
            }
            if (hit(mx, my, x, y, w, h)) {
                selectedMessageId = message.id(); return true;
            }
            // Reply quotes the message into the composer as "> sender: text" plus a newline and
            // clears the selection, so the next send posts instead of editing.
            if (message.id().equals(selectedMessageId) && hit(mx, my, x, y + h + 2, 38, 15)) {
                composer.method_1852("> " + message.senderName() + ": " + message.content() + "\n"); selectedMessageId = null; this.method_25395(composer); return true;
            }
            if (message.id().equals(selectedMessageId) && hit(mx, my, x + 41, y + h + 2, 30, 15)) {
                forwardSelected(message); return true;
            }
            // Edit loads the text and keeps the message selected, which makes sendComposer call
            // editAsync.
            if (message.mine() && message.id().equals(selectedMessageId) && hit(mx, my, x + 74, y + h + 2, 40, 15)) {
                composer.method_1852(message.content()); this.method_25395(composer); return true;
            }
            if (message.mine() && message.id().equals(selectedMessageId) && hit(mx, my, x + 117, y + h + 2, 34, 15)) {
                // History reloads only if the delete reports success.
                ChatLauncherIPC.deleteAsync(selectedConversationId, message.id(), true,
                        ok -> { if (ok) loadHistory(); });
                return true;
            }
            y += h + 5 + (message.id().equals(selectedMessageId) ? 19 : 0);
        }
        selectedMessageId = null;
        return false;
    }

    /**
     * World invites are revoked for own messages and accepted otherwise, and join requests are
     * accepted. Modpack shares and other types do nothing here, though drawSpecialAction still
     * shows a button for them.
     */
    private void handleSpecial(ChatLauncherIPC.ChatMessage message) {
        switch (message.type().toLowerCase()) {
            case "world_invite" -> {
                if (message.mine()) FriendsLauncherIPC.revokeWorldInviteAsync(message.senderName(), ignored -> {});
                else FriendsLauncherIPC.acceptWorldInviteAsync(message.senderName(), ignored -> {});
            }
            case "join_request" -> FriendsLauncherIPC.respondJoinRequestAsync(message.senderName(), true, ignored -> {});
            case "modpack_share" -> {}
            default -> {}
        }
    }

    /**
     * Targets the first real conversation in list order, which is alphabetical, other than the
     * current one. Placeholders are skipped because they have no server id, and without a target
     * nothing is sent.
     */
    private void forwardSelected(ChatLauncherIPC.ChatMessage message) {
        ChatLauncherIPC.Conversation target = conversations.stream()
                .filter(c -> !c.id().equals(selectedConversationId) && !c.id().startsWith("peer:")).findFirst().orElse(null);
        if (target != null) ChatLauncherIPC.forwardAsync(message.id(), target.id(), ignored -> {});
    }

    /**
     * Modal like the add-friend dialog. Create invites the selected conversation's peer, if any.
     * Its callback closes the dialog, reloads the list and selects the new id; until the reload
     * lands that id isn't in the list, so the thread shows no selection.
     */
    private boolean handleGroupClick(class_11909 event, int mx, int my, boolean doubleClick) {
        int x = this.field_22789 / 2 - 96, y = this.field_22790 / 2 - 45, y2 = y + 90;
        if (event.method_74245() == 0 && hit(mx, my, x + 21, y2 - 24, 72, 17)) {
            String title = groupTitle.method_1882().trim();
            if (!title.isEmpty()) {
                ChatLauncherIPC.Conversation selected = selectedConversation();
                List<String> invitees = selected == null || selected.peerName().isBlank()
                        ? List.of() : List.of(selected.peerName());
                ChatLauncherIPC.createGroupAsync(title, invitees, id -> {
                    groupDialog = false; this.method_37066(groupTitle); loadConversations();
                    if (id != null) selectConversation(id);
                });
            }
            return true;
        }
        if (event.method_74245() == 0 && hit(mx, my, x + 99, y2 - 24, 72, 17)) {
            groupDialog = false; this.method_37066(groupTitle); return true;
        }
        if (hit(mx, my, groupTitle.method_46426(), groupTitle.method_46427(),
                groupTitle.method_25368(), groupTitle.method_25364())) {
            groupTitle.method_25348(event, doubleClick); this.method_25395(groupTitle); return true;
        }
        return true;
    }

    /**
     * A placeholder conversation is sent by peer name with a null conversation id. With a message
     * selected in a real conversation, the text replaces that message; otherwise it is posted and,
     * on success, list and history reload. The composer is emptied at once, before the result is
     * known.
     */
    private void sendComposer() {
        if (composer == null || selectedConversationId == null) return;
        String text = composer.method_1882();
        if (text.isBlank()) return;
        String editing = selectedMessageId;
        String conversationId = selectedConversationId;
        String peer = null;
        if (conversationId.startsWith("peer:")) {
            peer = conversationId.substring("peer:".length());
            conversationId = null;
        }
        if (editing != null && conversationId != null) {
            ChatLauncherIPC.editAsync(conversationId, editing, text,
                    ok -> { if (ok) loadHistory(); });
            selectedMessageId = null;
        } else {
            ChatLauncherIPC.sendAsync(conversationId, peer, text,
                    ok -> { if (ok) { loadConversations(); loadHistory(); } });
        }
        composer.method_1852("");
    }

    /**
     * Dialogs swallow the wheel. Otherwise the list body scrolls conversations, the thread body
     * scrolls messages, and anything else goes to super.
     */
    @Override
    public boolean method_25401(double mouseX, double mouseY, double scrollX, double scrollY) {
        if (groupDialog || addFriendDialog) return true;
        if (mouseY >= TOP + 26 && mouseY < threadBottom() && mouseX >= leftX() && mouseX < leftX() + LIST_W)
            conversationScroll.onWheel(scrollY);
        else if (mouseY >= TOP + 38 && mouseY < threadBottom() && mouseX >= threadX() && mouseX < rightX())
            messageScroll.onWheel(scrollY);
        else return super.method_25401(mouseX, mouseY, scrollX, scrollY);
        return true;
    }

    /**
     * Escape closes either dialog, removes both dialog fields and focuses the composer; with no
     * dialog open it goes to super. A focused add-friend field gets every other key, so Enter
     * doesn't submit that dialog. In the group dialog Enter goes to the title field; elsewhere it
     * sends the composer.
     */
    @Override
    public boolean method_25404(class_11908 event) {
        if (event.comp_4795() == GLFW.GLFW_KEY_ESCAPE) {
            if (addFriendDialog || groupDialog) {
                addFriendDialog = false; groupDialog = false;
                this.method_37066(groupTitle); this.method_37066(addFriendField); this.method_25395(composer);
                return true;
            }
            return super.method_25404(event);
        }
        if (this.method_25399() == addFriendField) return addFriendField.method_25404(event);
        if (event.comp_4795() == GLFW.GLFW_KEY_ENTER || event.comp_4795() == GLFW.GLFW_KEY_KP_ENTER) {
            if (groupDialog) return groupTitle.method_25404(event);
            sendComposer(); return true;
        }
        if (this.method_25399() == composer) return composer.method_25404(event);
        if (this.method_25399() == groupTitle) return groupTitle.method_25404(event);
        return super.method_25404(event);
    }

    /**
     * Typed characters go to the composer or the group title when focused; other focus targets go
     * to super.
     */
    @Override
    public boolean method_25400(class_11905 event) {
        if (this.method_25399() == composer) return composer.method_25400(event);
        if (this.method_25399() == groupTitle) return groupTitle.method_25400(event);
        return super.method_25400(event);
    }

    /**
     * Half-open rectangle test: x = 10 with width = 5 covers 10 to 14.
     */
    private static boolean hit(int mx, int my, int x, int y, int width, int height) {
        return mx >= x && mx < x + width && my >= y && my < y + height;
    }

    @Override
    public void method_25419() { closeToRevealed(parent); }
}

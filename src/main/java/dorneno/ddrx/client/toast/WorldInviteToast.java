/*
 * Shows a launcher world-invite notification as a toast with accept and reject buttons, and sends
 * the chosen answer back through FriendsLauncherIPC. The constructor fixes the title, message and
 * identity token, and starts fetching the sender's head. Each update registers the toast with
 * ToastClickDispatcher once and picks the wanted visibility from elapsed time. Each render draws
 * the panel, head, text and buttons, and stores the button rectangles that click handling tests
 * against. Clicks are only accepted after dorneno$setScreenOrigin has supplied the toast's screen
 * position; a button click sets finished, which pins visibility to field_2209 and ignores any
 * later clicks.
 */
package dorneno.ddrx.client.toast;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_368;
import net.minecraft.class_374;

import dorneno.ddrx.client.cloudclient.FriendsLauncherIPC;
import dorneno.ddrx.client.cloudclient.LauncherNotificationsIPC;
import dorneno.ddrx.client.render.PlayerHeads;
import dorneno.ddrx.client.render.DorneNoText;
import dorneno.ddrx.client.ui.GlassPanel;

/**
 * Toast (220×58) for launcher world invites, with accept and reject buttons.
 */
@Environment(EnvType.CLIENT)
public final class WorldInviteToast implements class_368, ClickableToast {
    private static final int WIDTH = 220;
    private static final int HEIGHT = 58;
    private static final int HEAD = 22;
    private static final int BTN_W = 58;
    private static final int BTN_H = 16;
    private static final long DISPLAY_MS = 30_000L;

    private final String username;
    private final class_2561 title;
    private final class_2561 message;
    private final Object token;
    private WorldInviteToast.class_369 wantedVisibility = WorldInviteToast.class_369.field_2210;
    private boolean registered;
    private boolean finished;

    private int originX;
    private int originY;
    private boolean hasOrigin;
    private int acceptX;
    private int acceptY;
    private int rejectX;
    private int rejectY;

    public WorldInviteToast(LauncherNotificationsIPC.LauncherNotification n) {
        // A null username becomes empty, and a blank username later stops the accept and reject
        // calls from reaching the launcher.
        this.username = n.username() == null ? "" : n.username().trim();
        this.title = class_2561.method_43471("text.dorneno.toast.world_invite.title");
        String msg = n.message();
        if (msg != null && !msg.isBlank()) {
            this.message = class_2561.method_43470(msg);
        } else {
            // Used only when the notification has no usable message; a missing or blank world name
            // shows as "?" in the translated body.
            String world = n.worldName() != null && !n.worldName().isBlank() ? n.worldName() : "?";
            this.message = class_2561.method_43469(
                    "text.dorneno.toast.world_invite.body", username, world);
        }
        String tokenKey = !n.inviteId().isBlank() ? n.inviteId() : n.id();
        // The token is the invite id unless it is blank, otherwise the notification id, and the
        // username only if that id is null.
        this.token = tokenKey != null ? tokenKey : this.username;
        PlayerHeads.prefetch(username);
    }

    public int method_29049() {
        return WIDTH;
    }

    public int method_29050() {
        return HEIGHT;
    }

    public int method_45072() {
        return 2;
    }

    public Object method_1987() {
        return this.token;
    }

    public WorldInviteToast.class_369 method_61988() {
        return this.wantedVisibility;
    }

    /**
     * Registration happens lazily on the first update rather than in the constructor, and is
     * redone after method_71995 clears the flag.
     */
    public void method_61989(class_374 manager, long visibilityTime) {
        if (!this.registered) {
            ToastClickDispatcher.register(this);
            this.registered = true;
        }

        double mult = manager.method_48221();
        // The 30 second limit is scaled by the manager's multiplier, so 2.0 keeps the toast
        // requested for 60000 ms unless it is finished first.
        if (!this.finished && visibilityTime < (long) (DISPLAY_MS * mult)) {
            this.wantedVisibility = WorldInviteToast.class_369.field_2210;
        } else {
            this.wantedVisibility = WorldInviteToast.class_369.field_2209;
        }
    }

    public void method_71995() {
        // Clearing registered lets the next update register the toast again.
        ToastClickDispatcher.unregister(this);
        this.registered = false;
    }

    public void method_1986(class_332 gfx, class_327 font, long visibilityTime) {
        GlassPanel.panel(gfx, 0, 0, WIDTH, HEIGHT, 10, 0xE0182028, 0x30D2DEEA, 1);

        int headX = 8;
        int headY = 14;
        PlayerHeads.draw(gfx, this.username, headX, headY, HEAD);

        // With the head at x 8 and 22 wide, text starts at x 38, leaving 220 - 38 - 10 = 172
        // pixels for the message line.
        int textX = headX + HEAD + 8;
        DorneNoText.drawUiString(gfx, font, this.title, textX, 6, -1, false, false);
        String line = font.method_27523(this.message.getString(), WIDTH - textX - 10);
        DorneNoText.drawUiString(gfx, font, class_2561.method_43470(line), textX, 6 + font.field_2000 + 1, 0xFFB0B6C0,
                false, false);

        // Accept spans x 88 to 146 and reject x 152 to 210, both at y 34 to 50, inside the 220×58
        // panel; dorneno$handleClick tests against these stored values.
        this.acceptX = 88;
        this.rejectX = this.acceptX + BTN_W + 6;
        this.acceptY = 34;
        this.rejectY = this.acceptY;

        class_310 mc = class_310.method_1551();
        // Integer.MIN_VALUE is a sentinel that can never fall inside a button, so no hover shows
        // when the origin is unknown or the cursor check fails.
        int mouseX = Integer.MIN_VALUE;
        int mouseY = Integer.MIN_VALUE;
        if (this.hasOrigin && mc != null && mc.method_22683() != null && !mc.field_1729.method_1613()) {
            // The cursor is shifted by the stored origin into toast-local coordinates, the same
            // space as the button rectangles.
            mouseX = (int) mc.field_1729.method_68879(mc.method_22683()) - this.originX;
            mouseY = (int) mc.field_1729.method_68883(mc.method_22683()) - this.originY;
        }

        drawButton(gfx, font, this.acceptX, this.acceptY, BTN_W, BTN_H,
                class_2561.method_43471("text.dorneno.friends.btn_accept"), true, mouseX, mouseY);
        drawButton(gfx, font, this.rejectX, this.rejectY, BTN_W, BTN_H,
                class_2561.method_43471("text.dorneno.toast.btn_reject"), false, mouseX, mouseY);
    }

    private static void drawButton(class_332 gfx, class_327 font, int x, int y, int w, int h, class_2561 label,
                                   boolean accent, int mouseX, int mouseY) {
        // Bounds are half-open, matching hit, so the hover and click areas are the same.
        boolean hovered = mouseX >= x && mouseX < x + w && mouseY >= y && mouseY < y + h;
        int fill = accent
                ? (hovered ? 0xE04A8CFF : 0xD0397AEE)
                : (hovered ? 0x66FF6B6B : 0x44C05050);
        int border = accent ? 0x66A8D4FF : 0x55FF8A8A;
        // This call takes corner coordinates rather than a size, and a radius of h / 2 = 8 rounds
        // the ends.
        GlassPanel.panel(gfx, x, y, x + w, y + h, h / 2, fill, border, 1);
        int textW = font.method_27525(label);
        // Centres the label, so a 30-pixel label in a 58-pixel button starts 14 pixels in.
        int textX = x + (w - textW) / 2;
        DorneNoText.drawUiString(gfx, font, label, textX, y + (h - font.field_2000) / 2, -1, false, false);
    }

    @Override
    public void dorneno$setScreenOrigin(int x, int y) {
        this.originX = x;
        this.originY = y;
        this.hasOrigin = true;
    }

    @Override
    public boolean dorneno$handleClick(double mouseX, double mouseY) {
        // A finished or hidden toast, or one whose origin is not yet known, lets the click pass
        // on.
        if (this.finished || !this.hasOrigin || this.wantedVisibility == WorldInviteToast.class_369.field_2209) {
            return false;
        }

        double lx = mouseX - this.originX;
        double ly = mouseY - this.originY;
        // Clicks outside the 220×58 area return false so other handlers can take them.
        if (lx < 0 || ly < 0 || lx >= WIDTH || ly >= HEIGHT) {
            return false;
        }

        if (hit(lx, ly, this.acceptX, this.acceptY, BTN_W, BTN_H)) {
            // Marking finished before the launcher call blocks a second click from sending another
            // answer.
            this.finished = true;
            this.wantedVisibility = WorldInviteToast.class_369.field_2209;
            ToastClickDispatcher.unregister(this);
            if (!this.username.isBlank()) {
                FriendsLauncherIPC.acceptWorldInviteAsync(this.username, null);
            }
            return true;
        }
        if (hit(lx, ly, this.rejectX, this.rejectY, BTN_W, BTN_H)) {
            this.finished = true;
            this.wantedVisibility = WorldInviteToast.class_369.field_2209;
            ToastClickDispatcher.unregister(this);
            if (!this.username.isBlank()) {
                FriendsLauncherIPC.rejectWorldInviteAsync(this.username, null);
            }
            return true;
        }
        // A click inside the toast but off both buttons is still consumed.
        return true;
    }

    private static boolean hit(double mx, double my, int x, int y, int w, int h) {
        return mx >= x && mx < x + w && my >= y && my < y + h;
    }
}

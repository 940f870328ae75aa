/*
 * Shows a card with a player head, a title, a one-line message and two buttons, and turns a click
 * on a button into an accept or reject of a world invite for the notification's username. The
 * toast registers itself with ToastClickDispatcher on its first method_61989 call and receives its
 * screen origin through dorneno$setScreenOrigin. It uses that origin to move mouse positions into
 * local coordinates. method_1986 stores the button rectangles that dorneno$handleClick later
 * tests, so click hits rely on at least one prior render. A timeout or a button click switches the
 * requested visibility to field_2209.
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

/** A join request was accepted: Join accepts the world invite, Dismiss rejects it. */
@Environment(EnvType.CLIENT)
public final class JoinRequestAcceptedToast implements class_368, ClickableToast {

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

    /**
     * Starts as field_2210 and becomes field_2209 after the timeout or a button click.
     */
    private class_368.class_369 wantedVisibility = class_368.class_369.field_2210;
    private boolean registered;
    private boolean finished;

    /**
     * Screen position of the toast's top-left corner; hasOrigin stays false until
     * dorneno$setScreenOrigin runs, and until then no hover or click is recognised.
     */
    private int originX;
    private int originY;
    private boolean hasOrigin;
    /**
     * Button positions in toast-local pixels, written by method_1986 and read by
     * dorneno$handleClick.
     */
    private int joinX;
    private int joinY;
    private int dismissX;
    private int dismissY;

    public JoinRequestAcceptedToast(LauncherNotificationsIPC.LauncherNotification notification) {
        // A null username becomes empty, and an empty or blank name later suppresses the accept or
        // reject request.
        this.username = notification.username() == null ? "" : notification.username().trim();
        this.title = class_2561.method_43471("text.dorneno.toast.join_request_accepted.title");
        String msg = notification.message();
        // A non-blank message from the notification is shown verbatim; otherwise a translated body
        // that includes the username is used.
        if (msg != null && !msg.isBlank()) {
            this.message = class_2561.method_43470(msg);
        } else {
            this.message = class_2561.method_43469(
                    "text.dorneno.toast.join_request_accepted.body",
                    username
            );
        }
        // The token uses a non-blank inviteId first, then the notification id, and falls back to
        // "join-ok-" plus the username only if that id is null.
        String tokenKey = !notification.inviteId().isBlank()
                ? notification.inviteId()
                : notification.id();
        this.token = tokenKey != null ? tokenKey : "join-ok-" + username;
        PlayerHeads.prefetch(this.username);
    }

    @Override
    public int method_29049() { return WIDTH; }

    @Override
    public int method_29050() { return HEIGHT; }

    @Override
    public int method_45072() { return 2; }

    @Override
    public Object method_1987() { return token; }

    @Override
    public class_368.class_369 method_61988() { return wantedVisibility; }

    @Override
    public void method_61989(class_374 manager, long visibilityTime) {
        if (!registered) {
            ToastClickDispatcher.register(this);
            registered = true;
        }
        double mult = manager.method_48221();
        // The toast stays field_2210 while unfinished and while visibilityTime is under 30 000 ms
        // scaled by method_48221; with a multiplier of 1.5 the limit is 45 000 ms.
        if (!finished && visibilityTime < (long) (DISPLAY_MS * mult)) {
            wantedVisibility = class_368.class_369.field_2210;
        } else {
            wantedVisibility = class_368.class_369.field_2209;
        }
    }

    @Override
    public void method_71995() {
        // Clearing registered lets a later method_61989 register the toast again.
        ToastClickDispatcher.unregister(this);
        registered = false;
    }

    @Override
    public void method_1986(class_332 gfx, class_327 font, long visibilityTime) {
        GlassPanel.panel(gfx, 0, 0, WIDTH, HEIGHT, 10, 0xE0182028, 0x30D2DEEA, 1);

        int headX = 8;
        int headY = 14;
        PlayerHeads.draw(gfx, username, headX, headY, HEAD);

        // With the head at x = 8 and 22 px wide, text starts at x = 38, which leaves 220 − 38 − 10
        // = 172 px that method_27523 trims the message to.
        int textX = headX + HEAD + 8;
        DorneNoText.drawUiString(gfx, font, title, textX, 6, 0xFFFFFFFF, false, false);
        String line = font.method_27523(message.getString(), WIDTH - textX - 10);
        DorneNoText.drawUiString(
                gfx,
                font,
                class_2561.method_43470(line),
                textX,
                6 + font.field_2000 + 1,
                0xFFB0B6C0,
                false,
                false
        );

        // On the 220×58 card, Join spans x 88–146 and Dismiss x 152–210, both at y 34–50.
        joinX = WIDTH - 12 - BTN_W * 2 - 4;
        dismissX = WIDTH - 10 - BTN_W;
        joinY = HEIGHT - 8 - BTN_H;
        dismissY = joinY;

        class_310 mc = class_310.method_1551();
        // Integer.MIN_VALUE keeps both buttons unhovered while the origin is unknown or while
        // field_1729.method_1613() is true.
        int mouseX = Integer.MIN_VALUE;
        int mouseY = Integer.MIN_VALUE;
        if (hasOrigin && mc != null && mc.method_22683() != null && !mc.field_1729.method_1613()) {
            // The origin is subtracted so the mouse position lies in the same local space as the
            // button rectangles.
            mouseX = (int) mc.field_1729.method_68879(mc.method_22683()) - originX;
            mouseY = (int) mc.field_1729.method_68883(mc.method_22683()) - originY;
        }
        drawButton(gfx, font, joinX, joinY, BTN_W, BTN_H,
                class_2561.method_43471("text.dorneno.friends.btn_join"), true, mouseX, mouseY);
        drawButton(gfx, font, dismissX, dismissY, BTN_W, BTN_H,
                class_2561.method_43471("text.dorneno.toast.btn_dismiss"), false, mouseX, mouseY);
    }

    private static void drawButton(
            class_332 gfx,
            class_327 font,
            int x,
            int y,
            int w,
            int h,
            class_2561 label,
            boolean accent,
            int mouseX,
            int mouseY
    ) {
        // Uses half-open bounds, so the pixel at x + w is outside. Join takes the blue fills and
        // Dismiss the red ones, each brighter when hovered.
        boolean hovered = mouseX >= x && mouseX < x + w && mouseY >= y && mouseY < y + h;
        int fill = accent
                ? (hovered ? 0xE04A8CFF : 0xD0397AEE)
                : (hovered ? 0x66FF6B6B : 0x44C05050);
        int border = accent ? 0x66A8D4FF : 0x55FF8A8A;
        GlassPanel.panel(gfx, x, y, x + w, y + h, h / 2, fill, border, 1);
        int textW = font.method_27525(label);
        // The label is centred: (58 − textW) / 2 horizontally and (16 − font height) / 2
        // vertically inside the button.
        DorneNoText.drawUiString(
                gfx,
                font,
                label,
                x + (w - textW) / 2,
                y + (h - font.field_2000) / 2,
                0xFFFFFFFF,
                false,
                false
        );
    }

    @Override
    public void dorneno$setScreenOrigin(int x, int y) {
        originX = x;
        originY = y;
        hasOrigin = true;
    }

    @Override
    public boolean dorneno$handleClick(double mouseX, double mouseY) {
        // Nothing is handled once the toast is finished, before an origin is known, or after it
        // has switched to field_2209.
        if (finished || !hasOrigin || wantedVisibility == class_368.class_369.field_2209) {
            return false;
        }
        double lx = mouseX - originX;
        double ly = mouseY - originY;
        // A click outside the card returns false; inside it, even between the buttons, the method
        // returns true.
        if (lx < 0 || ly < 0 || lx >= WIDTH || ly >= HEIGHT) {
            return false;
        }
        // Either button marks the toast finished, hides it and unregisters it before sending the
        // async request, so a second click cannot send it again; the result callback ignores the
        // outcome.
        if (hit(lx, ly, joinX, joinY, BTN_W, BTN_H)) {
            finished = true;
            wantedVisibility = class_368.class_369.field_2209;
            ToastClickDispatcher.unregister(this);
            if (!username.isBlank()) {
                FriendsLauncherIPC.acceptWorldInviteAsync(username, ok -> {});
            }
            return true;
        }
        if (hit(lx, ly, dismissX, dismissY, BTN_W, BTN_H)) {
            finished = true;
            wantedVisibility = class_368.class_369.field_2209;
            ToastClickDispatcher.unregister(this);
            if (!username.isBlank()) {
                FriendsLauncherIPC.rejectWorldInviteAsync(username, ok -> {});
            }
            return true;
        }
        return true;
    }

    /**
     * Half-open bounds, matching the hover test in drawButton.
     */
    private static boolean hit(double mx, double my, int x, int y, int w, int h) {
        return mx >= x && mx < x + w && my >= y && my < y + h;
    }
}

/*
 * Shows an incoming join request as a 220×58 toast with the requester's head, a title, one line of
 * message text, and accept and deny buttons. The first update call registers the toast with
 * ToastClickDispatcher, which then passes left-clicks to dorneno$handleClick. Clicks only count
 * after dorneno$setScreenOrigin has given the toast's screen position. Render stores the button
 * rectangles that the click handler tests. Accept sends a LAN invite and deny sends a refusal
 * through the launcher IPC; either one marks the toast finished and hides it, and otherwise it
 * hides after 30 seconds scaled by the manager's multiplier.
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
import dorneno.ddrx.client.cloudclient.SilentLanInvite;
import dorneno.ddrx.client.render.PlayerHeads;
import dorneno.ddrx.client.render.DorneNoText;
import dorneno.ddrx.client.ui.GlassPanel;

/**
 * Vanilla {@link class_368} for an incoming join request, dismissed on accept/deny.
 * Player head + title + message with accept and deny buttons.
 */
@Environment(EnvType.CLIENT)
public final class JoinRequestToast implements class_368, ClickableToast {
    private static final int WIDTH = 220;
    private static final int HEIGHT = 58;
    private static final int PAD = 8;
    private static final int HEAD = 22;
    private static final int BTN_W = 58;
    private static final int BTN_H = 16;
    /**
     * Base lifetime in milliseconds before the multiplier in method_61989 is applied.
     */
    private static final long DISPLAY_MS = 30_000L;

    private final String username;
    private final class_2561 title;
    private final class_2561 message;
    private final Object token;

    private class_368.class_369 wantedVisibility = class_368.class_369.field_2210;
    private boolean registered;
    /**
     * Set by either button; once true, updates keep the toast at field_2209 and further clicks are
     * ignored.
     */
    private boolean finished;

    private int originX;
    private int originY;
    /**
     * Stays false until dorneno$setScreenOrigin runs, so hover and click handling stay off until
     * the screen position is known.
     */
    private boolean hasOrigin;
    private int acceptX;
    private int acceptY;
    private int denyX;
    private int denyY;

    public JoinRequestToast(LauncherNotificationsIPC.LauncherNotification notification) {
        // A null username becomes empty, and the button handlers then skip the network call for a
        // blank name.
        this.username = notification.username() == null ? "" : notification.username().trim();
        this.title = class_2561.method_43471("text.dorneno.toast.join_request.title");
        String msg = notification.message();
        // A null or blank launcher message falls back to the translated body with the username
        // filled in.
        this.message = msg == null || msg.isBlank()
                ? class_2561.method_43469("text.dorneno.toast.join_request.body", username)
                : class_2561.method_43470(msg);
        // Without a notification id, two requests from the same user share the token "join-req-"
        // plus the name.
        this.token = notification.id() != null ? notification.id() : "join-req-" + username;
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

    @Override
    public Object method_1987() {
        return token;
    }

    @Override
    public class_368.class_369 method_61988() {
        return wantedVisibility;
    }

    @Override
    public void method_61989(class_374 manager, long visibilityTime) {
        // Registration is lazy and keyed on the flag, so a toast that method_71995 unregistered is
        // registered again by its next update.
        if (!registered) {
            ToastClickDispatcher.register(this);
            registered = true;
        }
        double mult = manager.method_48221();
        // Example: with a multiplier of 1.5 the toast switches to field_2209 once visibilityTime
        // reaches 45000 ms, or at once when a button has finished it.
        if (finished || visibilityTime >= (long) (DISPLAY_MS * mult)) {
            wantedVisibility = class_368.class_369.field_2209;
        } else {
            wantedVisibility = class_368.class_369.field_2210;
        }
    }

    @Override
    public void method_71995() {
        ToastClickDispatcher.unregister(this);
        registered = false;
    }

    @Override
    public void method_1986(class_332 gfx, class_327 font, long visibilityTime) {
        GlassPanel.panel(gfx, 0, 0, WIDTH, HEIGHT, 10, 0xE0182028, 0x30D2DEEA, 1);

        int headX = PAD;
        int headY = 14;
        PlayerHeads.draw(gfx, username, headX, headY, HEAD);

        // Text starts after the head and both paddings: 8 + 22 + 8 = 38.
        int textX = headX + HEAD + PAD;
        DorneNoText.drawUiString(gfx, font, title, textX, 6, 0xFFFFFFFF, false, false);
        // The message is cut to the width left of the 220 px toast, 220 - 38 - 10 = 172 px, so
        // only one line is drawn.
        String line = font.method_27523(message.getString(), WIDTH - textX - 10);
        DorneNoText.drawUiString(gfx, font, class_2561.method_43470(line),
                textX, 6 + 9 + 1, 0xFFB0B6C0, false, false);

        // Button rectangles are refreshed on every render and read back by dorneno$handleClick:
        // accept spans x 88–146, deny x 152–210, both at y 58 - 16 - 8 = 34.
        acceptX = 88;
        denyX = 152;
        acceptY = HEIGHT - BTN_H - 8;
        denyY = acceptY;
        class_310 mc = class_310.method_1551();
        // Integer.MIN_VALUE sits left of and above every button, so neither button shows hover
        // when no cursor position can be worked out.
        int mouseX = Integer.MIN_VALUE;
        int mouseY = Integer.MIN_VALUE;
        if (hasOrigin && mc != null && mc.method_22683() != null && !mc.field_1729.method_1613()) {
            // The window cursor position is shifted by the stored origin into toast-local
            // coordinates, the same space as the button rectangles.
            mouseX = (int) mc.field_1729.method_68879(mc.method_22683()) - originX;
            mouseY = (int) mc.field_1729.method_68883(mc.method_22683()) - originY;
        }
        drawButton(gfx, font, acceptX, acceptY, BTN_W, BTN_H,
                class_2561.method_43471("text.dorneno.friends.btn_accept"), true, mouseX, mouseY);
        drawButton(gfx, font, denyX, denyY, BTN_W, BTN_H,
                class_2561.method_43471("text.dorneno.toast.btn_deny"), false, mouseX, mouseY);
    }

    private static void drawButton(class_332 gfx, class_327 font, int x, int y, int w, int h,
                                   class_2561 label, boolean accent, int mouseX, int mouseY) {
        boolean hovered = mouseX >= x && mouseX < x + w && mouseY >= y && mouseY < y + h;
        // The accent button is blue and the other red, and each is brighter when hovered.
        int fill = accent
                ? (hovered ? 0xE04A8CFF : 0xD0397AEE)
                : (hovered ? 0x66FF6B6B : 0x44C05050);
        int border = accent ? 0x66A8D4FF : 0x55FF8A8A;
        // A corner radius of h / 2 gives the 16 px buttons fully rounded ends.
        GlassPanel.panel(gfx, x, y, x + w, y + h, h / 2, fill, border, 1);
        int textW = font.method_27525(label);
        // The label is centred in the button, and 9 is the line height used for vertical centring.
        DorneNoText.drawUiString(gfx, font, label, x + (w - textW) / 2, y + (h - 9) / 2, 0xFFFFFFFF, false, false);
    }

    @Override
    public void dorneno$setScreenOrigin(int x, int y) {
        originX = x;
        originY = y;
        hasOrigin = true;
    }

    @Override
    public boolean dorneno$handleClick(double mouseX, double mouseY) {
        // Clicks are refused once the toast is finished or set to field_2209, and also before an
        // origin exists, because local coordinates can't be computed then.
        if (finished || !hasOrigin || wantedVisibility == class_368.class_369.field_2209) {
            return false;
        }
        double lx = mouseX - originX;
        double ly = mouseY - originY;
        // Clicks outside the 220×58 box return false, so the dispatcher can try other toasts.
        if (lx < 0 || ly < 0 || lx >= WIDTH || ly >= HEIGHT) {
            return false;
        }
        if (hit(lx, ly, acceptX, acceptY, BTN_W, BTN_H)) {
            finished = true;
            wantedVisibility = class_368.class_369.field_2209;
            // The toast unregisters right away instead of waiting for method_71995, so a second
            // click can't reach it.
            ToastClickDispatcher.unregister(this);
            if (!username.isBlank()) {
                SilentLanInvite.inviteFriend(username);
            }
            return true;
        }
        if (hit(lx, ly, denyX, denyY, BTN_W, BTN_H)) {
            finished = true;
            wantedVisibility = class_368.class_369.field_2209;
            ToastClickDispatcher.unregister(this);
            if (!username.isBlank()) {
                // The refusal is sent asynchronously and its result is ignored.
                FriendsLauncherIPC.respondJoinRequestAsync(username, false, ok -> { });
            }
            return true;
        }
        // A click inside the toast but off both buttons is still consumed, so it does not fall
        // through to whatever lies beneath.
        return true;
    }

    private static boolean hit(double mx, double my, int x, int y, int w, int h) {
        return mx >= x && mx < x + w && my >= y && my < y + h;
    }
}

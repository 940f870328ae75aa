/*
 * Shows a 260×40 notification toast with a title, one cut-to-width line of message text and, when
 * a username is given, that player's head on the left. The toast has no buttons and is not
 * clickable. It switches to field_2209 once its display time, scaled by the toast manager's
 * multiplier, has passed.
 */
package dorneno.ddrx.client.toast;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2561;
import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_368;
import net.minecraft.class_374;

import dorneno.ddrx.client.render.PlayerHeads;
import dorneno.ddrx.client.render.DorneNoText;
import dorneno.ddrx.client.ui.GlassPanel;

/** Notification toast with an optional small player head, a title and one line of message text. */
@Environment(EnvType.CLIENT)
public final class PlayerHeadInfoToast implements class_368 {
    private static final int WIDTH = 260;
    private static final int HEIGHT = 40;
    private static final int PAD = 8;
    private static final int HEAD = 22;
    private static final long DISPLAY_MS = 6_000L;

    private final String username;
    private final class_2561 title;
    private final class_2561 message;
    private final Object token;
    /**
     * Per-instance lifetime; the constructor replaces any value of zero or less with the 6000 ms
     * default.
     */
    private final long displayMs;

    private class_368.class_369 wantedVisibility = class_368.class_369.field_2210;

    public PlayerHeadInfoToast(String username, class_2561 title, class_2561 message, Object token) {
        this(username, title, message, token, DISPLAY_MS);
    }

    public PlayerHeadInfoToast(String username, class_2561 title, class_2561 message, Object token, long displayMs) {
        this.username = username == null ? "" : username.trim();
        this.title = title;
        this.message = message;
        // Without a caller token the toast uses itself as its token, so each such toast is
        // distinct from every other.
        this.token = token != null ? token : this;
        this.displayMs = displayMs > 0L ? displayMs : DISPLAY_MS;
        if (!this.username.isEmpty()) {
            // The head is fetched ahead of the first render only when there is a name to look up.
            PlayerHeads.prefetch(this.username);
        }
    }

    public int method_29049() {
        return WIDTH;
    }

    public int method_29050() {
        return HEIGHT;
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
        double mult = manager.method_48221();
        // Example: a displayMs of 6000 with a multiplier of 2 switches to field_2209 once
        // visibilityTime reaches 12000 ms.
        wantedVisibility = visibilityTime >= (long) (displayMs * mult)
                ? class_368.class_369.field_2209
                : class_368.class_369.field_2210;
    }

    @Override
    public void method_1986(class_332 gfx, class_327 font, long visibilityTime) {
        GlassPanel.panel(gfx, 0, 0, WIDTH, HEIGHT, 10, 0xE0182028, 0x30D2DEEA, 1);

        // Text starts at x 10 without a head and at 8 + 22 + 8 = 38 with one.
        int textX = PAD + 2;
        if (!username.isEmpty()) {
            // The head is centred vertically: (40 - 22) / 2 = 9.
            int headY = (HEIGHT - HEAD) / 2;
            PlayerHeads.draw(gfx, username, PAD, headY, HEAD);
            textX = PAD + HEAD + PAD;
        }

        DorneNoText.drawUiString(gfx, font, title, textX, 8, 0xFFFFFFFF, false, false);
        // With a head, the message is cut to 260 - 38 - 8 = 214 px.
        String line = font.method_27523(message.getString(), WIDTH - textX - PAD);
        DorneNoText.drawUiString(gfx, font, class_2561.method_43470(line),
                textX, 8 + 9 + 1, 0xFFB0B6C0, false, false);
    }
}

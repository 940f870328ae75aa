/*
 * A pop-up colour picker for the client that edits either one colour or a two-stop gradient,
 * storing each stop as HSV plus alpha floats. open or openGradient loads the starting colours,
 * sets the mode flags and lays the popup out next to an anchor widget. The owner must then call
 * tick to run the open/close animation, call render to draw it, and forward mouse events. A click
 * picks a region: the mode chips, the stop chips, the axis toggle, the SV square, the hue bar or
 * the alpha bar. Dragging rewrites the fields of the stop being edited, and every change goes out
 * through emit. The layout fields are shared by drawing and hit testing, so both must keep the
 * same geometry.
 */
package dorneno.ddrx.client.ui.widget;

import java.util.function.IntConsumer;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_11909;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_332;

import org.lwjgl.glfw.GLFW;

import dorneno.ddrx.client.render.ColorUtil;
import dorneno.ddrx.client.render.DorneNoFonts;
import dorneno.ddrx.client.ui.GlassPanel;
import dorneno.ddrx.client.ui.animation.AnimFloat;

/**
 * Every open resets the mode flags and both colour stops, so one instance can be reopened for
 * different targets.
 */
@Environment(EnvType.CLIENT)
public final class ColorPickerPopup {
    /**
     * POP_W and SQ_W are pixel widths; the other layout constants are pixel heights or spacings,
     * and they also add up to popH. SQ_W also sets the resolution of the SV field, hue bar and
     * alpha ramp, which are drawn one pixel column at a time.
     */
    private static final int POP_W = 156;
    private static final int SQ_W = 144;
    private static final int SQ_H = 72;
    private static final int BAR_H = 10;
    private static final int GAP = 5;
    private static final int PAD = 7;
    private static final int TOOL_H = 18;
    private static final int STOP_H = 22;
    /**
     * Passed to AnimFloat.tick on every tick.
     */
    private static final float OPEN_SPEED = 52f;

    /**
     * Moves toward 1 on open and toward 0 on close. Its value drives the fade, the pop scale and
     * the isVisible/isInteractive thresholds.
     */
    private final AnimFloat visibility = new AnimFloat(0f);
    // HSVA of the start (solid) color and of the gradient end stop.
    private float h = 0f;
    private float s = 1f;
    private float v = 1f;
    private float a = 1f;
    /**
     * These end-stop defaults are overwritten by every open.
     */
    private float h2 = 0.55f;
    private float s2 = 0.70f;
    private float v2 = 0.55f;
    private float a2 = 1f;

    /**
     * When false, the alpha bar is hidden, and startArgb/endArgb force full opacity.
     */
    private boolean includeAlpha;
    /**
     * Only openGradient sets this. It shows the Solid/Gradient chips.
     */
    private boolean allowGradient;
    private boolean gradientMode;
    /**
     * Picks whether the SV, hue and alpha controls read and write the h2 set or the h set. Each
     * use pairs it with gradientMode, so it has no effect in solid mode.
     */
    private boolean editingEnd;
    private boolean gradientHorizontal;
    /**
     * open supplies only callback and openGradient supplies only gradientListener; the other one
     * stays null.
     */
    private IntConsumer callback;
    private GradientListener gradientListener;
    /**
     * Set by recomputeLayout and read by render and by every hit test.
     */
    private int popX, popY, popH;
    private int sqX, sqY;
    /**
     * The pivot for the scale animation: the horizontal centre and top edge of the anchor.
     */
    private float anchorX, anchorY;
    /**
     * Set by mouseClicked and cleared by mouseReleased or close. mouseDragged checks them in the
     * order SV, hue, alpha.
     */
    private boolean draggingSv;
    private boolean draggingHue;
    private boolean draggingAlpha;
    /**
     * Blocks interaction at once on close, even while visibility is still above the 0.2
     * interactive threshold.
     */
    private boolean closing;

    public void open(int anchorScreenX, int anchorScreenY, int anchorW, int anchorH,
                     int initialArgb, boolean allowAlpha, IntConsumer setter,
                     int screenW, int screenH) {
        // Solid-only entry point. initialArgb also fills the end stop, but gradient mode stays
        // off, so the end stop is never shown or emitted.
        open(anchorScreenX, anchorScreenY, anchorW, anchorH, initialArgb, allowAlpha,
                false, false, initialArgb, false, setter, null, screenW, screenH);
    }

    public void openGradient(int anchorScreenX, int anchorScreenY, int anchorW, int anchorH,
                             int startArgb, int endArgb, boolean gradientHorizontal,
                             boolean allowAlpha, boolean startInGradient,
                             GradientListener listener,
                             int screenW, int screenH) {
        // Gradient-capable entry point. startInGradient chooses which chip is active at first, and
        // only the listener is wired.
        open(anchorScreenX, anchorScreenY, anchorW, anchorH, startArgb, allowAlpha,
                true, startInGradient, endArgb, gradientHorizontal, null, listener,
                screenW, screenH);
    }

    private void open(int anchorScreenX, int anchorScreenY, int anchorW, int anchorH,
                      int solidArgb, boolean allowAlpha, boolean allowGradient, boolean startInGradient,
                      int endArgb, boolean gradientHorizontal,
                      IntConsumer setter, GradientListener listener,
                      int screenW, int screenH) {
        this.includeAlpha = allowAlpha;
        this.allowGradient = allowGradient;
        // Gradient mode is entered only when it is allowed.
        this.gradientMode = allowGradient && startInGradient;
        this.editingEnd = false;
        this.gradientHorizontal = gradientHorizontal;
        this.callback = setter;
        this.gradientListener = listener;
        this.closing = false;
        float[] hsva = new float[4];
        // One scratch array is reused for both conversions; alpha is read only when allowAlpha is
        // set.
        ColorUtil.argbToHsv(solidArgb, allowAlpha, hsva);
        h = hsva[0]; s = hsva[1]; v = hsva[2]; a = hsva[3];
        ColorUtil.argbToHsv(endArgb, allowAlpha, hsva);
        h2 = hsva[0]; s2 = hsva[1]; v2 = hsva[2]; a2 = hsva[3];
        // If both stops share their RGB (alpha ignored), the end stop gets a contrasting colour
        // instead. Example: h=0.8, s=1, v=1 gives h2=(1.25)%1=0.25, s2=max(0.55,0.85)=0.85 and
        // v2=max(0.35,0.65)=0.65; a2 is kept.
        if (this.gradientMode && (solidArgb & 0xFFFFFF) == (endArgb & 0xFFFFFF)) {
            h2 = (h + 0.45f) % 1f;
            s2 = Math.max(0.55f, s * 0.85f);
            v2 = Math.max(0.35f, v * 0.65f);
        }
        // Must come after the mode flags are set, because popH depends on allowGradient,
        // gradientMode and includeAlpha.
        recomputeLayout(anchorScreenX, anchorScreenY, anchorW, anchorH, screenW, screenH);
        // Snapping to 0 first makes every open replay the animation, even if the popup is still
        // visible.
        visibility.snap(0f);
        visibility.setTarget(1f);
    }

    private void recomputeLayout(int anchorScreenX, int anchorScreenY, int anchorW, int anchorH,
                                 int screenW, int screenH) {
        int toolsH = allowGradient ? TOOL_H + GAP : 0;
        int stopsH = gradientMode ? STOP_H + GAP : 0;
        int gradientRowH = gradientMode ? BAR_H + GAP : 0;
        // Rows are stacked from top to bottom. Gradient mode with alpha gives
        // 7+23+27+72+5+10+15+15+7 = 181; solid without alpha gives 7+72+5+10+7 = 101.
        popH = PAD + toolsH + stopsH + SQ_H + GAP + BAR_H
                + (includeAlpha ? BAR_H + GAP : 0)
                + gradientRowH
                + PAD;
        // Point the popup scales around during the open/close animation.
        this.anchorX = anchorScreenX + anchorW * 0.5f;
        this.anchorY = anchorScreenY;
        popX = Math.round(this.anchorX - POP_W * 0.5f);
        // The popup is placed 4 px above the anchor. If that would start within 4 px of the top
        // edge, it flips to 4 px below the anchor instead.
        popY = anchorScreenY - popH - 4;
        if (popY < 4) popY = anchorScreenY + anchorH + 4;
        // Both axes are then clamped to a 4 px screen margin. On a screen smaller than the popup,
        // the outer max wins and pins it at 4.
        popX = Math.max(4, Math.min(popX, screenW - POP_W - 4));
        popY = Math.max(4, Math.min(popY, screenH - popH - 4));
        // Centres the 144 px controls inside the 156 px popup, which gives a 6 px inset.
        sqX = popX + (POP_W - SQ_W) / 2;
        // Every control row is placed relative to sqY, so this must account for the optional tool
        // and stop rows above it.
        sqY = popY + PAD + toolsH + stopsH;
    }

    public void close() {
        // Makes isInteractive false at once, while the fade-out still runs.
        closing = true;
        visibility.setTarget(0f);
        // Drops any active drag, so mouseDragged stops changing colours.
        draggingAlpha = false;
        draggingHue = false;
        draggingSv = false;
    }

    public void tick() {
        visibility.tick(OPEN_SPEED);
    }

    /**
     * Stays true while the value is above the threshold or still moving, so render keeps drawing
     * through the whole fade-out.
     */
    public boolean isVisible() { return visibility.get() > 0.001f || !visibility.isSettled(); }

    public boolean isInteractive() {
        return visibility.get() > 0.2f && !closing;
    }

    /**
     * Back-out easing with a slight overshoot: 0 at t = 0, 1 at t = 1.
     */
    private static float popScale(float t) {
        // Example at t=0.5: 1 + 2.22*(-0.125) + 1.22*0.25 = 1.0275, which is the overshoot. At t=0
        // the result is 1 - 2.22 + 1.22 = 0.
        float clamped = Math.max(0f, Math.min(1f, t));
        float c1 = 1.22f;
        float c3 = c1 + 1f;
        return 1f + c3 * (float) Math.pow(clamped - 1f, 3) + c1 * (float) Math.pow(clamped - 1f, 2);
    }

    private static float fadeAlpha(float t) {
        // Opacity is simply visibility clamped to [0,1].
        return Math.max(0f, Math.min(1f, t));
    }

    public void registerGlass(class_332 ctx) { }

    public void render(class_332 ctx, class_327 font, int mouseX, int mouseY, float partialTicks) {
        if (!isVisible()) return;
        float progress = visibility.get();
        float t = fadeAlpha(progress);
        // Used only to skip drawing once the fade rounds to fully transparent.
        int alpha = Math.round(t * 255f);
        if (alpha <= 0) return;
        ctx.method_51448().pushMatrix();
        // Translate, scale, then translate back, so the popup grows around the anchor point. The
        // scale runs from 0.9 to 1.0, reaching about 1.003 at the overshoot.
        ctx.method_51448().translate(anchorX, anchorY);
        float scale = 0.9f + 0.1f * popScale(progress);
        ctx.method_51448().scale(scale, scale);
        ctx.method_51448().translate(-anchorX, -anchorY);
        int fill = ColorUtil.applyAlpha(0xF0141821, t);
        int border = ColorUtil.applyAlpha(0x40FFFFFF, t);
        GlassPanel.panel(ctx, popX, popY, popX + POP_W, popY + popH, 8, fill, border, 1);

        // Draw order follows the layout from top to bottom, matching the row offsets in
        // recomputeLayout.
        if (allowGradient) {
            drawTools(ctx, font, t);
        }
        if (gradientMode) {
            drawStops(ctx, font, t);
        }
        drawSvSquare(ctx, t);
        drawHueBar(ctx, t);
        if (includeAlpha) drawAlphaBar(ctx, t);
        if (gradientMode) drawGradientPreview(ctx, font, t);
        // Balances the pushMatrix above, so later drawing is not scaled.
        ctx.method_51448().popMatrix();
    }

    private void drawTools(class_332 ctx, class_327 font, float fadeAlpha) {
        int y = popY + PAD;
        // (144-4)/2 = 70 px per chip with a 4 px gap. handleToolClick and handleStopClick use the
        // same split for hit testing.
        int w = (SQ_W - 4) / 2;
        drawToolChip(ctx, font, sqX, y, w, TOOL_H, !gradientMode, class_2561.method_43471("dorneno.colorpicker.solid"), fadeAlpha);
        drawToolChip(ctx, font, sqX + w + 4, y, w, TOOL_H, gradientMode, class_2561.method_43471("dorneno.colorpicker.gradient"), fadeAlpha);
    }

    private void drawStops(class_332 ctx, class_327 font, float fadeAlpha) {
        // This assumes the tool row sits above. That holds, because gradientMode requires
        // allowGradient.
        int y = popY + PAD + TOOL_H + GAP;
        // An 18 px swatch in the 22 px chip gives a 2 px inset at top and bottom.
        int swatch = 18;
        int w = (SQ_W - 4) / 2;
        drawStopChip(ctx, font, sqX, y, w, STOP_H, !editingEnd, class_2561.method_43471("dorneno.colorpicker.stop_start"), startArgb(), swatch, fadeAlpha);
        drawStopChip(ctx, font, sqX + w + 4, y, w, STOP_H, editingEnd, class_2561.method_43471("dorneno.colorpicker.stop_end"), endArgb(), swatch, fadeAlpha);
    }

    private void drawStopChip(class_332 ctx, class_327 font, int x, int y, int w, int h, boolean active,
                              class_2561 label, int color, int swatch, float fadeAlpha) {
        int fill = ColorUtil.applyAlpha(active ? 0xE0397AEE : 0xAA2A323C, fadeAlpha);
        int border = ColorUtil.applyAlpha(active ? 0x804A8CFF : 0x30FFFFFF, fadeAlpha);
        GlassPanel.panel(ctx, x, y, x + w, y + h, 6, fill, border, 1);

        int sx1 = x + 3;
        int sy1 = y + (h - swatch) / 2;
        int sx2 = sx1 + swatch;
        int sy2 = sy1 + swatch;
        // Without alpha, the swatch shows only the RGB with the alpha byte forced to FF.
        int swatchColor = includeAlpha ? color : (0xFF000000 | (color & 0x00FFFFFF));
        GlassPanel.panel(ctx, sx1, sy1, sx2, sy2, 3,
                ColorUtil.applyAlpha(0xFF0A0C10, fadeAlpha),
                ColorUtil.applyAlpha(0x55FFFFFF, fadeAlpha),
                1);
        GlassPanel.fillRounded(ctx, sx1 + 1, sy1 + 1, sx2 - 1, sy2 - 1, 2,
                ColorUtil.applyAlpha(swatchColor, fadeAlpha));

        class_2561 text = DorneNoFonts.ui(label);
        int tx = sx2 + 4;
        // Centres the text using the font line height, plus a 1 px nudge.
        int ty = y + (h - font.field_2000) / 2 + 1;
        ctx.method_51439(font, text, tx, ty, ColorUtil.applyAlpha(0xFFFFFFFF, fadeAlpha), false);
    }

    private void drawToolChip(class_332 ctx, class_327 font, int x, int y, int w, int h, boolean active,
                              class_2561 label, float fadeAlpha) {
        int fill = ColorUtil.applyAlpha(active ? 0xE0397AEE : 0xAA2A323C, fadeAlpha);
        int border = ColorUtil.applyAlpha(active ? 0x554A8CFF : 0x30FFFFFF, fadeAlpha);
        GlassPanel.panel(ctx, x, y, x + w, y + h, 6, fill, border, 1);
        class_2561 text = DorneNoFonts.ui(label);
        int tw = font.method_27525(text);
        ctx.method_51439(font, text, x + (w - tw) / 2, y + (h - font.field_2000) / 2 + 1,
                ColorUtil.applyAlpha(0xFFFFFFFF, fadeAlpha), false);
    }

    private void drawSvSquare(class_332 ctx, float fadeAlpha) {
        GlassPanel.panel(ctx, sqX - 1, sqY - 1, sqX + SQ_W + 1, sqY + SQ_H + 1, 4,
                ColorUtil.applyAlpha(0xFF0A0C10, fadeAlpha),
                ColorUtil.applyAlpha(0x40FFFFFF, fadeAlpha),
                1);
        // Per-pixel saturation/value field for the current hue.
        float renderH = editingEnd && gradientMode ? h2 : h;
        // 144*72 one-pixel fills per frame. Columns map s from 0 to 1, and rows map v from 1 at
        // the top to 0 at the bottom.
        for (int x = 0; x < SQ_W; x++) {
            float ss = x / (float) (SQ_W - 1);
            for (int y = 0; y < SQ_H; y++) {
                float vv = 1f - y / (float) (SQ_H - 1);
                int col = ColorUtil.applyAlpha(ColorUtil.hsvToArgb(renderH, ss, vv, 1f), fadeAlpha);
                ctx.method_25294(sqX + x, sqY + y, sqX + x + 1, sqY + y + 1, col);
            }
        }
        // Crosshair
        float renderS = editingEnd && gradientMode ? s2 : s;
        float renderV = editingEnd && gradientMode ? v2 : v;
        // The inverse of the same mapping. Example: s=0.5 gives round(71.5)=72, so cx=sqX+72.
        int cx = sqX + Math.round(renderS * (SQ_W - 1));
        int cy = sqY + Math.round((1f - renderV) * (SQ_H - 1));
        int white = ColorUtil.applyAlpha(0xFFFFFFFF, fadeAlpha);
        int dark = ColorUtil.applyAlpha(0xFF000000, fadeAlpha);
        // White 7 px arms are drawn first, then dark 5 px arms on top, which leaves white tips and
        // a dark centre visible on any background.
        ctx.method_25294(cx - 3, cy, cx + 4, cy + 1, white);
        ctx.method_25294(cx, cy - 3, cx + 1, cy + 4, white);
        ctx.method_25294(cx - 2, cy, cx + 3, cy + 1, dark);
        ctx.method_25294(cx, cy - 2, cx + 1, cy + 3, dark);
    }

    private void drawHueBar(class_332 ctx, float fadeAlpha) {
        int hbY = sqY + SQ_H + GAP;
        GlassPanel.panel(ctx, sqX - 1, hbY - 1, sqX + SQ_W + 1, hbY + BAR_H + 1, 5,
                ColorUtil.applyAlpha(0xFF0A0C10, fadeAlpha),
                ColorUtil.applyAlpha(0x40FFFFFF, fadeAlpha),
                1);
        for (int x = 0; x < SQ_W; x++) {
            // Hue runs from 0 to 1 across the width at full saturation and value, the same scale
            // that updateHue uses.
            float hh = x / (float) (SQ_W - 1);
            int col = ColorUtil.applyAlpha(ColorUtil.hsvToArgb(hh, 1f, 1f, 1f), fadeAlpha);
            ctx.method_25294(sqX + x, hbY, sqX + x + 1, hbY + BAR_H, col);
        }
        float renderH = editingEnd && gradientMode ? h2 : h;
        int hx = sqX + Math.round(renderH * (SQ_W - 1));
        drawHandle(ctx, hx, hbY - 1, BAR_H + 2, fadeAlpha);
    }

    private void drawAlphaBar(class_332 ctx, float fadeAlpha) {
        int abY = sqY + SQ_H + GAP + BAR_H + GAP;
        GlassPanel.panel(ctx, sqX - 1, abY - 1, sqX + SQ_W + 1, abY + BAR_H + 1, 5,
                ColorUtil.applyAlpha(0xFF0A0C10, fadeAlpha),
                ColorUtil.applyAlpha(0x40FFFFFF, fadeAlpha),
                1);
        // Checker pattern drawn beneath the translucent ramp so transparency
        // is visible.
        float rh = editingEnd && gradientMode ? h2 : h;
        float rs = editingEnd && gradientMode ? s2 : s;
        float rv = editingEnd && gradientMode ? v2 : v;
        // The alpha is stripped, so each column of the ramp takes its opacity only from its
        // position.
        int rgb = ColorUtil.hsvToArgb(rh, rs, rv, 1f) & 0x00FFFFFF;
        for (int x = 0; x < SQ_W; x++) {
            // A checker of 4 px columns alternating light and mid grey.
            int checker = ((x / 4) % 2 == 0) ? ColorUtil.applyAlpha(0xFFCCCCCC, fadeAlpha) : ColorUtil.applyAlpha(0xFF888888, fadeAlpha);
            ctx.method_25294(sqX + x, abY, sqX + x + 1, abY + BAR_H, checker);
            // Alpha rises from 0 to 255 across the width, scaled by the fade. Example: x=143 at
            // full fade gives 255.
            int aa = Math.round((x * 255f / (SQ_W - 1)) * fadeAlpha);
            int col = (rgb | (aa << 24));
            ctx.method_25294(sqX + x, abY, sqX + x + 1, abY + BAR_H, col);
        }
        float ra = editingEnd && gradientMode ? a2 : a;
        int ax = sqX + Math.round(ra * (SQ_W - 1));
        drawHandle(ctx, ax, abY - 1, BAR_H + 2, fadeAlpha);
    }

    private void drawGradientPreview(class_332 ctx, class_327 font, float fadeAlpha) {
        // Must match the y used in inGradientPreview.
        int y = sqY + SQ_H + GAP + BAR_H + (includeAlpha ? BAR_H + GAP : 0) + GAP;
        int start = ColorUtil.applyAlpha(startArgb(), fadeAlpha);
        int end = ColorUtil.applyAlpha(endArgb(), fadeAlpha);
        // The bar stops 28 px short of the right edge; the 24 px axis button follows after a 4 px
        // gap.
        GlassPanel.fillRoundedGradient(ctx, sqX, y, sqX + SQ_W - 28, y + 10, 3,
                start, end, gradientHorizontal);
        int btnX = sqX + SQ_W - 24;
        int fill = ColorUtil.applyAlpha(0xAA2A323C, fadeAlpha);
        int border = ColorUtil.applyAlpha(0x40FFFFFF, fadeAlpha);
        GlassPanel.panel(ctx, btnX, y - 1, sqX + SQ_W, y + 11, 4, fill, border, 1);
        String axis = gradientHorizontal ? "H" : "V";
        class_2561 text = DorneNoFonts.ui(class_2561.method_43470(axis));
        int tw = font.method_27525(text);
        ctx.method_51439(font, text, btnX + (24 - tw) / 2, y, ColorUtil.applyAlpha(0xFFE7EBF0, fadeAlpha), false);
    }

    /**
     * Thin vertical handle: dark outline with a bright inner line.
     */
    private void drawHandle(class_332 ctx, int cx, int y, int h, float fadeAlpha) {
        ctx.method_25294(cx - 1, y, cx + 2, y + h,
                ColorUtil.applyAlpha(0xFF000000, fadeAlpha));
        ctx.method_25294(cx, y + 1, cx + 1, y + h - 1,
                ColorUtil.applyAlpha(0xFFFFFFFF, fadeAlpha));
    }

    public boolean contains(double mouseX, double mouseY) {
        // Returns false while closing or faded, so clicks fall through to whatever is behind.
        return isInteractive() && mouseX >= popX && mouseX < popX + POP_W && mouseY >= popY && mouseY < popY + popH;
    }

    public boolean mouseClicked(class_11909 event, boolean doubleClick) {
        if (!isInteractive()) return false;
        double x = event.comp_4798(), y = event.comp_4799();
        // Only the left button edits. Other buttons reach the final contains check and are just
        // consumed inside the popup.
        if (event.method_74245() == GLFW.GLFW_MOUSE_BUTTON_LEFT) {
            if (allowGradient && inTools(x, y)) {
                handleToolClick(x, y);
                return true;
            }
            if (gradientMode && inStops(x, y)) {
                handleStopClick(x);
                return true;
            }
            if (gradientMode && inGradientPreview(x, y)) {
                handlePreviewClick(x, y);
                return true;
            }
            // Starting a drag also applies the click position at once.
            if (inSv(x, y)) { draggingSv = true; updateSv(x, y); return true; }
            if (inHue(x, y)) { draggingHue = true; updateHue(x); return true; }
            if (includeAlpha && inAlpha(x, y)) { draggingAlpha = true; updateAlpha(x); return true; }
        }
        // Eat clicks inside popup so the backdrop doesn't close it on panel clicks.
        return contains(x, y);
    }

    public boolean mouseDragged(class_11909 event, double dx, double dy) {
        if (!isInteractive()) return false;
        double x = event.comp_4798(), y = event.comp_4799();
        // The update methods clamp positions, so dragging past an edge pins the value at 0 or 1.
        if (draggingSv) { updateSv(x, y); return true; }
        if (draggingHue) { updateHue(x); return true; }
        if (draggingAlpha) { updateAlpha(x); return true; }
        return false;
    }

    public boolean mouseReleased(class_11909 event) {
        // A release is consumed only if it ends a drag.
        if (draggingSv || draggingHue || draggingAlpha) {
            draggingSv = draggingHue = draggingAlpha = false;
            return true;
        }
        return false;
    }

    private boolean inTools(double x, double y) {
        int top = popY + PAD;
        return x >= sqX && x < sqX + SQ_W && y >= top && y < top + TOOL_H;
    }

    private boolean inStops(double x, double y) {
        int top = popY + PAD + TOOL_H + GAP;
        return x >= sqX && x < sqX + SQ_W && y >= top && y < top + STOP_H;
    }

    private boolean inGradientPreview(double x, double y) {
        int py = sqY + SQ_H + GAP + BAR_H + (includeAlpha ? BAR_H + GAP : 0) + GAP;
        // Reaches 2 px above and to 12 px below the row, covering the axis button, which extends 1
        // px past the bar on each side.
        return x >= sqX && x < sqX + SQ_W && y >= py - 2 && y < py + 12;
    }

    private void handleToolClick(double x, double y) {
        int w = (SQ_W - 4) / 2;
        // Clicks at or after sqX+74 choose Gradient. The 4 px gap counts toward Solid.
        boolean wantGradient = x >= sqX + w + 4;
        // Clicking the chip that is already active changes nothing and emits nothing.
        if (wantGradient != gradientMode) {
            gradientMode = wantGradient;
            editingEnd = false;
            // The same contrast seeding as in open, applied when the current stops share their
            // RGB.
            if (gradientMode && (startArgb() & 0xFFFFFF) == (endArgb() & 0xFFFFFF)) {
                h2 = (h + 0.45f) % 1f;
                s2 = Math.max(0.55f, s * 0.85f);
                v2 = Math.max(0.35f, v * 0.65f);
            }
            // popH changes with the mode, so the popup must be laid out again.
            relayoutFromCurrentAnchor();
            emit();
        }
    }

    private void handleStopClick(double x) {
        int w = (SQ_W - 4) / 2;
        // Only switches which stop the controls edit; no colour changes, so nothing is emitted.
        editingEnd = x >= sqX + w + 4;
    }

    private void handlePreviewClick(double x, double y) {
        // Only the button area toggles the axis, and that area includes the 4 px gap. Clicks on
        // the preview bar itself are consumed with no effect.
        if (x > sqX + SQ_W - 28) {
            gradientHorizontal = !gradientHorizontal;
            emit();
        }
    }

    private void relayoutFromCurrentAnchor() {
        class_310 mc = class_310.method_1551();
        if (mc != null && mc.field_1755 != null) {
            // Builds an anchor from the current box: it keeps popX and sets popY to old popY + old
            // popH - new popH, so the bottom edge stays put unless a flip or clamp applies. The
            // pivot moves to the popup's bottom centre. If class_310.method_1551() or its
            // field_1755 is null, the layout is left as it was.
            recomputeLayout(popX, popY + popH + 4, POP_W, 1,
                    mc.field_1755.field_22789, mc.field_1755.field_22790);
        }
    }

    private boolean inSv(double x, double y) {
        return x >= sqX && x < sqX + SQ_W && y >= sqY && y < sqY + SQ_H;
    }
    private boolean inHue(double x, double y) {
        int hbY = sqY + SQ_H + GAP;
        return x >= sqX && x < sqX + SQ_W && y >= hbY && y < hbY + BAR_H;
    }
    private boolean inAlpha(double x, double y) {
        int abY = sqY + SQ_H + GAP + BAR_H + GAP;
        return x >= sqX && x < sqX + SQ_W && y >= abY && y < abY + BAR_H;
    }

    private void updateSv(double x, double y) {
        // Divides by 143 so the last column maps exactly to 1. Example: x=sqX+143 gives s=1.
        float ss = ColorUtil.clamp01((float) (x - sqX) / (SQ_W - 1));
        float vv = ColorUtil.clamp01(1f - (float) (y - sqY) / (SQ_H - 1));
        if (editingEnd && gradientMode) {
            s2 = ss;
            v2 = vv;
        } else {
            s = ss;
            v = vv;
        }
        emit();
    }
    private void updateHue(double x) {
        float hh = ColorUtil.clamp01((float) (x - sqX) / (SQ_W - 1));
        if (editingEnd && gradientMode) h2 = hh; else h = hh;
        emit();
    }
    private void updateAlpha(double x) {
        float aa = ColorUtil.clamp01((float) (x - sqX) / (SQ_W - 1));
        if (editingEnd && gradientMode) a2 = aa; else a = aa;
        emit();
    }

    private void emit() {
        // In gradient mode with a listener, both stops and the axis are sent. Otherwise the start
        // colour goes to onSolid and to the callback, whichever of them is set.
        if (gradientMode && gradientListener != null) {
            gradientListener.onGradient(startArgb(), endArgb(), gradientHorizontal);
            return;
        }
        int argb = startArgb();
        if (gradientListener != null) gradientListener.onSolid(argb);
        if (callback != null) callback.accept(argb);
    }

    private int startArgb() {
        // Alpha is forced to 1 when alpha editing is off, so emitted colours are opaque.
        return ColorUtil.hsvToArgb(h, s, v, includeAlpha ? a : 1f);
    }

    private int endArgb() {
        return ColorUtil.hsvToArgb(h2, s2, v2, includeAlpha ? a2 : 1f);
    }

    /**
     * onSolid receives the start colour while in Solid mode; onGradient receives both stops and
     * the orientation.
     */
    @Environment(EnvType.CLIENT)
    public interface GradientListener {
        void onSolid(int argb);

        void onGradient(int color1, int color2, boolean horizontal);
    }
}

/*
 * When the "custom_chat" overlay module is enabled and available, this mixin restyles class_408.
 * It adds a search field, moves and restyles the existing field_2382, and draws rounded panels in
 * place of the plain fill. The search field is built at the tail of method_25426, and every edit
 * is written to CustomChatViewState. Each method_25394 call runs in two stages: the HEAD hook
 * draws the input chrome and may leave the GPU glass pass on, and the TAIL hook places the search
 * field, draws hover details and always switches that pass back off. Click and key hooks send
 * input to the search field or to styled chat text, and method_25432 resets the shared query and
 * the per-instance state.
 */
package dorneno.ddrx.client.mixin;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_11876;
import net.minecraft.class_11908;
import net.minecraft.class_11909;
import net.minecraft.class_2558;
import net.minecraft.class_2561;
import net.minecraft.class_2583;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_342;
import net.minecraft.class_408;
import net.minecraft.class_437;

import org.lwjgl.glfw.GLFW;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

import dorneno.ddrx.client.compat.ChatHover;
import dorneno.ddrx.client.compat.liquidglass.LiquidGlassCompats;
import dorneno.ddrx.client.config.ModuleConfig;
import dorneno.ddrx.client.mixin.accessor.EditBoxAccessor;
import dorneno.ddrx.client.module.OverlayModule;
import dorneno.ddrx.client.module.OverlayModuleRegistry;
import dorneno.ddrx.client.module.impl.customchat.CustomChatRenderer;
import dorneno.ddrx.client.module.impl.customchat.CustomChatViewState;
import dorneno.ddrx.client.render.MenuChromeRenderer;
import dorneno.ddrx.client.render.DorneNoFonts;
import dorneno.ddrx.client.render.liquidglass.LiquidGlassUiPass;
import dorneno.ddrx.client.ui.DorneNoIcons;
import dorneno.ddrx.client.ui.UiChrome;
import dorneno.ddrx.client.ui.widget.GlassTextField;

@Environment(EnvType.CLIENT)
@Mixin(class_408.class)
public abstract class ChatScreenMixin extends class_437 {
    /**
     * Input bar geometry in pixels: on a 320 by 240 screen the bar spans x 4 to 316 and y 214 to
     * 234, because 240 - 20 - 6 = 214.
     */
    @Unique private static final int dorneno$INPUT_H = 20;
    @Unique private static final int dorneno$INPUT_BOTTOM_PAD = 6;
    @Unique private static final int dorneno$INPUT_SIDE_PAD = 4;
    /**
     * Left space kept free inside both panels for the 10-pixel icon drawn 5 pixels in, so the text
     * fields start this far right of each panel's edge.
     */
    @Unique private static final int dorneno$ICON_PAD = 20;

    @Shadow protected class_342 field_2382;

    /**
     * Built only when the module is on at method_25426 and nulled in method_25432, so every hook
     * checks it for null.
     */
    @Unique private GlassTextField dorneno$searchBox;
    /**
     * Reset in method_25432 so a reused instance restyles; the render HEAD hook retries while it
     * is false, for example when field_2382 was still null at init.
     */
    @Unique private boolean dorneno$inputStyled;
    /**
     * True only from the HEAD render hook that flushed GPU glass until the TAIL hook of the same
     * frame; it tells TAIL to skip the CPU search panel and to switch the glass pass off.
     */
    @Unique private boolean dorneno$gpuChromeActive;

    /**
     * Only here so the class compiles against class_437; Mixin does not merge this constructor
     * into the target.
     */
    protected ChatScreenMixin() {
        super(class_2561.method_43473());
    }

    @Inject(method = "method_25426", at = @At("TAIL"))
    private void dorneno$initChrome(CallbackInfo ci) {
        if (!dorneno$customChatEnabled()) {
            return;
        }
        int[] search = dorneno$searchBoxBounds();
        int searchX = search[0];
        int searchY = search[1];
        int searchW = search[2] - search[0];
        int searchH = search[3] - search[1];
        // Text starts ICON_PAD past the panel's left edge, and its width is clamped to at least 40
        // so that very narrow chat bounds still give a usable field.
        dorneno$searchBox = new GlassTextField(this.field_22793, searchX + dorneno$ICON_PAD, searchY, Math.max(40, searchW - dorneno$ICON_PAD), searchH,
                class_2561.method_43471("dorneno.module.custom_chat.search"))
                .arrowFocusable(false);
        dorneno$searchBox.method_1880(64);
        // Seeded from the shared state, and the responder below writes back every edit, so
        // CustomChatViewState holds the field's current text.
        dorneno$searchBox.method_1852(CustomChatViewState.get().searchQuery());
        dorneno$searchBox.setUiHint(class_2561.method_43471("dorneno.module.custom_chat.search_hint"));
        dorneno$searchBox.method_1863(q -> CustomChatViewState.get().setSearchQuery(q));
        this.method_25429(dorneno$searchBox);
        dorneno$styleInputField();
    }

    @WrapOperation(method = "method_25394", at = @At(value = "INVOKE", target = "Lnet/minecraft/class_332;method_25294(IIIII)V"))
    private void dorneno$skipVanillaInputWell(class_332 gfx, int x1, int y1, int x2, int y2, int color, Operation<Void> original) {
        // The wrap matches every method_25294 call in method_25394, not just one, so all of them
        // are dropped while the module is on and pass through unchanged when it is off.
        if (!dorneno$customChatEnabled()) {
            original.call(gfx, x1, y1, x2, y2, color);
        }
    }

    @Inject(method = "method_25394", at = @At("HEAD"))
    private void dorneno$drawInputChrome(class_332 gfx, int mouseX, int mouseY, float partialTick, CallbackInfo ci) {
        // Cleared first so the flag only reflects this frame's path, including the early returns
        // below.
        dorneno$gpuChromeActive = false;
        if (!dorneno$customChatEnabled() || field_2382 == null) {
            return;
        }
        if (!dorneno$inputStyled) {
            dorneno$styleInputField();
        }
        int[] box = dorneno$inputBox();
        int x1 = box[0];
        int y1 = box[1];
        int x2 = box[2];
        int y2 = box[3];
        int h = y2 - y1;
        // Geometry is set again each frame so the field follows the current screen size; at width
        // 320 the box is 4..316, giving width 312 - 20 - 4 = 288 at x 24.
        field_2382.method_1858(false);
        field_2382.method_55444(Math.max(40, x2 - x1 - dorneno$ICON_PAD - dorneno$INPUT_SIDE_PAD), h, x1 + dorneno$ICON_PAD, y1);
        dorneno$alignInputText();

        int[] search = dorneno$searchBoxBounds();
        // In GPU mode both panels are registered and flushed as one glass batch before the target
        // body runs. The phase returns to DRAW even if drawing throws, and the pass stays on until
        // the TAIL hook.
        if (MenuChromeRenderer.usesGpuGlass()) {
            LiquidGlassUiPass.set(LiquidGlassUiPass.Phase.REGISTER);
            try {
                MenuChromeRenderer.panel(gfx, x1, y1, x2, y2, h / 2, UiChrome.FIELD_FILL, UiChrome.FIELD_BORDER, 1);
                MenuChromeRenderer.panel(gfx, search[0], search[1], search[2], search[3],
                        (search[3] - search[1]) / 2, UiChrome.FIELD_FILL, UiChrome.FIELD_BORDER, 1);
                LiquidGlassCompats.get().flushGlassBatch(false);
            } finally {
                LiquidGlassUiPass.set(LiquidGlassUiPass.Phase.DRAW);
            }
            dorneno$gpuChromeActive = true;
            DorneNoIcons.customChat(gfx, x1 + 5, y1 + (h - 10) / 2, 10, UiChrome.TEXT_MUTED);
            return;
        }
        // CPU path draws only the input panel here; the search panel is drawn in the TAIL hook so
        // it sits over the chat.
        MenuChromeRenderer.panel(gfx, x1, y1, x2, y2, h / 2, UiChrome.FIELD_FILL, UiChrome.FIELD_BORDER, 1);
        DorneNoIcons.customChat(gfx, x1 + 5, y1 + (h - 10) / 2, 10, UiChrome.TEXT_MUTED);
    }

    @Inject(method = "method_25394", at = @At("TAIL"))
    private void dorneno$renderSearch(class_332 gfx, int mouseX, int mouseY, float partialTick, CallbackInfo ci) {
        if (!dorneno$customChatEnabled()) {
            // If the module was switched off after HEAD turned glass on, the pass is still
            // released.
            if (dorneno$gpuChromeActive) {
                LiquidGlassUiPass.off();
                dorneno$gpuChromeActive = false;
            }
            return;
        }
        try {
            if (dorneno$searchBox != null) {
                int[] search = dorneno$searchBoxBounds();
                int searchX = search[0];
                int searchY = search[1];
                int searchW = search[2] - search[0];
                int searchH = search[3] - search[1];
                int x2 = search[2];
                // Re-placed every frame because the bounds depend on the module config and the
                // font, which can change while the screen is open.
                dorneno$searchBox.place(searchX + dorneno$ICON_PAD, searchY, Math.max(40, searchW - dorneno$ICON_PAD), searchH);
                if (dorneno$gpuChromeActive) {
                    DorneNoIcons.search(gfx, searchX + 5, searchY + (searchH - 10) / 2, 10, UiChrome.TEXT_MUTED);
                } else {
                    MenuChromeRenderer.panel(gfx, searchX, searchY, x2, searchY + searchH, searchH / 2, UiChrome.FIELD_FILL, UiChrome.FIELD_BORDER, 1);
                    DorneNoIcons.search(gfx, searchX + 5, searchY + (searchH - 10) / 2, 10, UiChrome.TEXT_MUTED);
                }
                // The field is drawn inside a rectangle running from its text start to 2 pixels
                // short of the panel's right edge and 1 pixel inside top and bottom; method_44380
                // closes it right after.
                gfx.method_44379(searchX + dorneno$ICON_PAD, searchY + 1, x2 - 2, searchY + searchH - 1);
                dorneno$searchBox.method_25394(gfx, mouseX, mouseY, partialTick);
                gfx.method_44380();
            }
            // The same flag drives the click handler, so hover and click agree on which styles
            // count.
            boolean insertMode = class_310.method_1551().method_74187();
            class_2583 hovered = CustomChatRenderer.findStyleAt(this.field_22793, mouseX, mouseY, insertMode);
            if (hovered != null) {
                ChatHover.draw(gfx, this.field_22793, hovered, mouseX, mouseY);
                // The cursor changes exactly for the styles dorneno$handleCustomChatClick would
                // act on: a method_10970 value, or a method_10955 value in insert mode.
                if (hovered.method_10970() != null || (insertMode && hovered.method_10955() != null)) {
                    gfx.method_74037(class_11876.field_62455);
                }
            }
        } finally {
            // Runs even if drawing throws, so the glass pass never outlives the frame.
            if (dorneno$gpuChromeActive) {
                LiquidGlassUiPass.off();
                dorneno$gpuChromeActive = false;
            }
        }
    }

    @Inject(method = "method_25402", at = @At("HEAD"), cancellable = true)
    private void dorneno$clickSearch(class_11909 event, boolean doubleClick, CallbackInfoReturnable<Boolean> cir) {
        if (!dorneno$customChatEnabled()) {
            return;
        }
        int[] search = dorneno$searchBoxBounds();
        double mx = event.comp_4798();
        double my = event.comp_4799();
        if (dorneno$searchBox != null) {
            // Hit test uses the whole panel, icon area included, with half-open bounds, so a panel
            // at x 4..229 accepts x 4.0 to 228.99.
            if (mx >= search[0] && mx < search[2] && my >= search[1] && my < search[3]) {
                // Focus flags are swapped before method_25395 and the click is forwarded;
                // returning true keeps the original body from also handling it.
                dorneno$searchBox.method_25365(true);
                if (field_2382 != null) {
                    field_2382.method_25365(false);
                }
                this.method_25395(dorneno$searchBox);
                dorneno$searchBox.method_25348(event, doubleClick);
                cir.setReturnValue(true);
                return;
            }
            // A click elsewhere only unfocuses search and then falls through to the normal
            // handling.
            if (dorneno$searchBox.method_25370()) {
                dorneno$searchBox.method_25365(false);
            }
        }
        // Only when event.method_74245() is 0 are styled chat segments tried; if nothing is hit,
        // the original method runs.
        if (event.method_74245() == 0 && dorneno$handleCustomChatClick(mx, my)) {
            cir.setReturnValue(true);
        }
    }

    /**
     * In insert mode a method_10955 value wins over a click event. Returns false when nothing
     * applies, so the caller lets the original handling run.
     */
    @Unique
    private boolean dorneno$handleCustomChatClick(double mouseX, double mouseY) {
        class_310 mc = class_310.method_1551();
        boolean insertMode = mc.method_74187();
        class_2583 style = CustomChatRenderer.findStyleAt(this.field_22793, mouseX, mouseY, insertMode);
        if (style == null) {
            return false;
        }
        if (insertMode && style.method_10955() != null) {
            this.method_25415(style.method_10955(), false);
            return true;
        }
        class_2558 clickEvent = style.method_10970();
        if (clickEvent == null) {
            return false;
        }
        // Cast through Object because the compiler sees the mixin class, not the target type.
        this.method_71999(clickEvent, mc, (class_437) (Object) this);
        return true;
    }

    @Inject(method = "method_25404", at = @At("HEAD"), cancellable = true)
    private void dorneno$searchKeys(class_11908 event, CallbackInfoReturnable<Boolean> cir) {
        // Keys are intercepted only while the search field has focus; otherwise the original
        // method handles them.
        if (!dorneno$customChatEnabled() || dorneno$searchBox == null || !dorneno$searchBox.method_25370()) {
            return;
        }
        // Escape clears the query in both the state and the field and hands focus back to
        // field_2382, consuming the key so the original body never sees it.
        if (event.comp_4795() == GLFW.GLFW_KEY_ESCAPE) {
            dorneno$searchBox.method_25365(false);
            CustomChatViewState.get().setSearchQuery("");
            dorneno$searchBox.method_1852("");
            if (field_2382 != null) {
                this.method_25395(field_2382);
                field_2382.method_25365(true);
            }
            cir.setReturnValue(true);
            return;
        }
        // Tab goes straight back to field_2382 instead of moving on through other widgets.
        if (event.comp_4795() == GLFW.GLFW_KEY_TAB) {
            dorneno$searchBox.method_25365(false);
            if (field_2382 != null) {
                this.method_25395(field_2382);
                field_2382.method_25365(true);
            }
            cir.setReturnValue(true);
            return;
        }
        // Enter is swallowed so the original body cannot act on it while search is focused.
        if (event.comp_4795() == GLFW.GLFW_KEY_ENTER || event.comp_4795() == GLFW.GLFW_KEY_KP_ENTER) {
            cir.setReturnValue(true);
            return;
        }
        // Keys the field does not use fall through to the original method.
        if (dorneno$searchBox.method_25404(event)) {
            cir.setReturnValue(true);
        }
    }

    @Inject(method = "method_25432", at = @At("HEAD"))
    private void dorneno$clearSearch(CallbackInfo ci) {
        // The query is shared state, so clearing it here means the next open starts unfiltered.
        CustomChatViewState.get().setSearchQuery("");
        dorneno$searchBox = null;
        dorneno$inputStyled = false;
        if (dorneno$gpuChromeActive) {
            LiquidGlassUiPass.off();
            dorneno$gpuChromeActive = false;
        }
    }

    /**
     * Applies the color 0xFFE7EBF0 (alpha FF, fully opaque), a muted hint in the UI font and
     * GlassTextField's formatter, then the same geometry the render hook uses.
     */
    @Unique
    private void dorneno$styleInputField() {
        if (field_2382 == null) {
            return;
        }
        field_2382.method_1858(false);
        field_2382.method_71503(false);
        field_2382.method_1868(0xFFE7EBF0);
        field_2382.method_47404(
                DorneNoFonts.ui(class_2561.method_43471("dorneno.module.custom_chat.input_hint"))
                        .method_27694(s -> s.method_36139(UiChrome.TEXT_MUTED)));
        field_2382.method_73210(GlassTextField::formatWithUiFont);
        int[] box = dorneno$inputBox();
        int x1 = box[0];
        int y1 = box[1];
        int x2 = box[2];
        int y2 = box[3];
        int h = y2 - y1;
        field_2382.method_55444(Math.max(40, x2 - x1 - dorneno$ICON_PAD - dorneno$INPUT_SIDE_PAD), h, x1 + dorneno$ICON_PAD, y1);
        dorneno$alignInputText();
        dorneno$inputStyled = true;
    }

    @Unique
    private void dorneno$alignInputText() {
        if (field_2382 == null) {
            return;
        }
        // Font line height
        int lineH = 9;
        // Centres the 9-pixel line in the field: for height 20, (20 - 9) / 2 = 5, plus 1, puts the
        // text 6 pixels below the field's top.
        int y = field_2382.method_46427() + Math.max(0, (field_2382.method_25364() - lineH) / 2) + 1;
        ((EditBoxAccessor) field_2382).dorneno$setTextY(y);
    }

    /**
     * Returns {x1, y1, x2, y2} anchored to the bottom of the screen; for 320x240 this is {4, 214,
     * 316, 234}.
     */
    @Unique
    private int[] dorneno$inputBox() {
        int x1 = dorneno$INPUT_SIDE_PAD;
        int y1 = this.field_22790 - dorneno$INPUT_H - dorneno$INPUT_BOTTOM_PAD;
        int x2 = this.field_22789 - dorneno$INPUT_SIDE_PAD;
        int y2 = y1 + dorneno$INPUT_H;
        return new int[]{x1, y1, x2, y2};
    }

    /**
     * Puts the search bar at searchBarY of the chat box's top edge. The chat box width is
     * chatWidth times sizeFactor, rounded, so 300 at 0.75 gives 225, and its height comes from
     * maxBoxHeight. ensureDefaults runs on every call because this runs every frame and on each
     * click.
     */
    @Unique
    private int[] dorneno$searchBoxBounds() {
        ModuleConfig cfg = dorneno$chatConfig();
        CustomChatRenderer.ensureDefaults(cfg);
        float size = CustomChatRenderer.sizeFactor(cfg);
        int chatW = Math.round(CustomChatRenderer.chatWidth(cfg) * size);
        int chatH = CustomChatRenderer.maxBoxHeight(this.field_22793, cfg, size);
        int chatX = CustomChatRenderer.VANILLA_MESSAGE_INDENT;
        int chatY = this.field_22790 - CustomChatRenderer.VANILLA_BOTTOM_MARGIN - chatH;
        int searchY = CustomChatRenderer.searchBarY(chatY);
        int searchH = CustomChatViewState.SEARCH_H;
        return new int[]{chatX, searchY, chatX + chatW, searchY + searchH};
    }

    @Unique
    private static boolean dorneno$customChatEnabled() {
        OverlayModule module = OverlayModuleRegistry.byId("custom_chat");
        // All three must hold: the module is registered, its config is enabled and it reports
        // itself available.
        return module != null && module.config().enabled && module.availability().isAvailable();
    }

    @Unique
    private static ModuleConfig dorneno$chatConfig() {
        OverlayModule module = OverlayModuleRegistry.byId("custom_chat");
        // The fallback gives the bounds maths a default config when the module is not registered.
        return module != null ? module.config() : new ModuleConfig();
    }
}

package dorneno.ddrx.client.render;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2561;
import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_5481;

import dorneno.ddrx.client.config.ModuleConfig;

/**
 * Централизованный helper отрисовки текста HUD-оверлеев:
 *
 * <ul>
 *   <li>{@link #draw(class_332, class_327, class_2561, int, int, int, ModuleConfig)} —
 *       обычный Text.</li>
 *   <li>{@link #draw(class_332, class_327, class_5481, int, int, int, ModuleConfig)} —
 *       готовый OrderedText с цветом и стилями.</li>
 *   <li>{@link #draw(class_332, class_327, String, int, int, int, ModuleConfig)} —
 *       простая строка.</li>
 * </ul>
 *
 * <p>Тень — чёрная копия текста с прозрачностью из {@link ModuleConfig#shadowDepth},
 * смещённая на 1px вниз-вправо.</p>
 */
@Environment(EnvType.CLIENT)
public final class OverlayText {
    private OverlayText() {}

    /** Нарисовать обычный Text. */
    public static void draw(class_332 gfx, class_327 font, class_2561 text,
                            int x, int y, int color, ModuleConfig cfg) {
        draw(gfx, font, text.method_30937(), x, y, color, cfg);
    }

    /** Нарисовать уже собранный OrderedText (цвет/стили); тень рисуется
     *  отдельным вызовом со смещением. */
    public static void draw(class_332 gfx, class_327 font, class_5481 text,
                            int x, int y, int color, ModuleConfig cfg) {
        if (shouldShadow(cfg)) {
            // Копия текста с чёрным цветом всех фрагментов, рисуется под исходным.
            class_5481 black = sink -> text.accept((i, style, cp) ->
                    sink.accept(i, style.method_36139(0), cp));
            gfx.method_51430(font, black, x + 1, y + 1, shadowColor(cfg), false);
        }
        gfx.method_51430(font, text, x, y, color, false);
    }

    /** String-версия (без стилей). */
    public static void draw(class_332 gfx, class_327 font, String text,
                            int x, int y, int color, ModuleConfig cfg) {
        if (shouldShadow(cfg)) {
            // Собственная тень: тот же текст чёрным с альфой, смещённый на 1px.
            gfx.method_51433(font, text, x + 1, y + 1, shadowColor(cfg), false);
        }
        gfx.method_51433(font, text, x, y, color, false);
    }

    private static boolean shouldShadow(ModuleConfig cfg) {
        return cfg != null && cfg.textShadow && cfg.shadowDepth > 0f;
    }

    /** Альфа тени = shadowDepth, цвет чёрный. */
    private static int shadowColor(ModuleConfig cfg) {
        float depth = Math.max(0f, Math.min(1f, cfg.shadowDepth));
        int alpha = Math.round(depth * 255.0f);
        return (alpha << 24);
    }
}

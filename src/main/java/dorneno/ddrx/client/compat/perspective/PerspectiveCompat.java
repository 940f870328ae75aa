package dorneno.ddrx.client.compat.perspective;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

/**
 * Third-person / perspective compatibility interface.
 *
 * --- Version timeline ---
 *
 * 1.13+ (Modern - enum CameraType):
 *   options.setCameraType(...)
 *
 * 1.8.9–1.12.2 (Legacy reflective - int thirdPersonView):
 *   поле: net.minecraft.client.settings.GameSettings.thirdPersonView (0=1st, 1=3rd back, 2=3rd front)
 *   Minecraft.getMinecraft().gameSettings.thirdPersonView
 *
 * Other versions: Noop.
 */
@Environment(EnvType.CLIENT)
public interface PerspectiveCompat {

    /* ===== запрос / переключение ===== */
    boolean isFirstPerson();

    default boolean isThirdPersonBack() {
        return !isFirstPerson();
    }

    default boolean isThirdPersonFront() {
        return !isFirstPerson() && !isThirdPersonBack();
    }

    void setFirstPerson();

    void setThirdPersonBack();

    void setThirdPersonFront();

    void cyclePerspective(); // 1st -> 3rd back -> 3rd front -> 1st

    /**
     * Мгновенное переключение 1-е лицо <-> 3-е лицо (сзади).
     */
    default void toggle() {
        if (isFirstPerson()) setThirdPersonBack();
        else setFirstPerson();
    }
}

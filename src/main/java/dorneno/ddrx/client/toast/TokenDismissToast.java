/*
 * Builds a toast that draws nothing and takes no space: its three size methods return 0 and
 * method_1986 is empty. The visibility it reports stays field_2209, because method_61989 resets it
 * to that value on each call. Its only payload is the token that method_1987 returns.
 */
package dorneno.ddrx.client.toast;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_368;
import net.minecraft.class_374;

/** Dismisses a matching vanilla toast (e.g. cancelled world invite). */
@Environment(EnvType.CLIENT)
public final class TokenDismissToast implements class_368 {
    private final Object token;
    private class_368.class_369 wantedVisibility = class_368.class_369.field_2209;

    public TokenDismissToast(Object token) {
        // A null token falls back to this instance, so the key is never null and is unique to this
        // toast.
        this.token = token != null ? token : this;
    }

    @Override
    public int method_29049() {
        return 0;
    }

    @Override
    public int method_29050() {
        return 0;
    }

    @Override
    public int method_45072() {
        return 0;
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
        wantedVisibility = class_368.class_369.field_2209;
    }

    @Override
    public void method_1986(class_332 gfx, class_327 font, long visibilityTime) {
    }
}

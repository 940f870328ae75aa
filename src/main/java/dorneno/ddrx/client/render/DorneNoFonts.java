/*
 * Gives the UI one shared base style constant, and a variant of it with method_10982(true) for
 * headers and the logo. The component helpers take the result of method_27661 and apply those
 * styles.
 */
package dorneno.ddrx.client.render;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2561;
import net.minecraft.class_2583;
import net.minecraft.class_5250;

/** Text styles for the Wind UI client. */
@Environment(EnvType.CLIENT)
public final class DorneNoFonts {

    private DorneNoFonts() {
    }

    /** Readable module text — vanilla typography. */
    public static class_2583 moduleTextStyle() {
        return class_2583.field_24360;
    }

    public static class_2583 uiStyle() {
        return class_2583.field_24360;
    }

    public static class_2583 uiHeaderStyle() {
        return class_2583.field_24360.method_10982(true);
    }

    public static class_2583 logoStyle() {
        return class_2583.field_24360.method_10982(true);
    }

    public static class_5250 ui(class_2561 component) {
        // Applies no extra style.
        return component.method_27661();
    }

    public static class_5250 uiHeader(class_2561 component) {
        // uiHeader and logo currently apply identical styles.
        return component.method_27661().method_27696(uiHeaderStyle());
    }

    public static class_5250 logo(class_2561 component) {
        return component.method_27661().method_27696(logoStyle());
    }
}

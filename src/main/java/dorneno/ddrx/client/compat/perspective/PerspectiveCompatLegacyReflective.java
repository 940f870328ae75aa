/*
 * Drives the camera perspective on older clients through reflection alone, so the game classes are
 * never referenced at compile time. The constructor resolves the client singleton and two public
 * fields once. Every query or setter then reads or writes the int in thirdPersonView on whatever
 * settings object gameSettings holds at that moment. The setters and checks map to the values 0, 1
 * and 2, and cyclePerspective advances through them in that order.
 */
package dorneno.ddrx.client.compat.perspective;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

/**
 * Legacy perspective control for 1.8.9-1.12.2 (thirdPersonView int) via reflection.
 * Accesses Minecraft.gameSettings.thirdPersonView (0=1st, 1=3rd back, 2=3rd front).
 */
@Environment(EnvType.CLIENT)
public final class PerspectiveCompatLegacyReflective implements PerspectiveCompat {

    private final Object minecraft;
    private final Field gameSettingsField;
    private final Field thirdPersonViewField;

    /**
     * Any missing class, method or field ends construction with IllegalStateException, so an
     * instance that was built has all three handles resolved.
     */
    public PerspectiveCompatLegacyReflective() {
        try {
            Class<?> minecraftClass = Class.forName("net.minecraft.client.Minecraft");
            Method getMinecraft = minecraftClass.getMethod("getMinecraft");
            // The receiver is null because getMinecraft is invoked as a static method.
            this.minecraft = getMinecraft.invoke(null);

            this.gameSettingsField = minecraftClass.getField("gameSettings");
            Class<?> gameSettingsClass = gameSettingsField.getType();
            this.thirdPersonViewField = gameSettingsClass.getField("thirdPersonView");
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Legacy (1.8.9-1.12.2) perspective API not present on this game version", e);
        }
    }

    @Override
    public boolean isFirstPerson() {
        return readThirdPersonView() == 0;
    }

    @Override
    public void setFirstPerson() {
        writeThirdPersonView(0);
    }

    @Override
    public void setThirdPersonBack() {
        writeThirdPersonView(1);
    }

    @Override
    public void setThirdPersonFront() {
        writeThirdPersonView(2);
    }

    @Override
    public boolean isThirdPersonBack() {
        return readThirdPersonView() == 1;
    }

    @Override
    public boolean isThirdPersonFront() {
        return readThirdPersonView() == 2;
    }

    @Override
    public void cyclePerspective() {
        // Wraps modulo 3: a stored 2 becomes (2 + 1) % 3 = 0, which is back to first person.
        writeThirdPersonView((readThirdPersonView() + 1) % 3);
    }

    private int readThirdPersonView() {
        try {
            // The settings object is fetched from the client on each access rather than cached, so
            // a reassigned gameSettings field is followed.
            Object gameSettings = gameSettingsField.get(minecraft);
            return thirdPersonViewField.getInt(gameSettings);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private void writeThirdPersonView(int value) {
        try {
            Object gameSettings = gameSettingsField.get(minecraft);
            thirdPersonViewField.setInt(gameSettings, value);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}

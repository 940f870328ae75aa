/*
 * Runs after method_3763 on class_1132 returns and forwards the port and trimmed level name to
 * LauncherIPC. A missing port aborts with a warning. A failure to read the name still sends the
 * port.
 */
package dorneno.ddrx.client.mixin;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1132;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

import dorneno.ddrx.DorneNo;
import dorneno.ddrx.client.cloudclient.LauncherIPC;

/**
 * When an SP world is opened to LAN, sends the port and world name
 * to the launcher via IPC.
 */
@Environment(EnvType.CLIENT)
@Mixin(class_1132.class)
public abstract class IntegratedServerLanMixin {

    @Inject(method = "method_3763(Lnet/minecraft/class_1934;ZI)Z", at = @At("RETURN"))
    private void dorneno$notifyLauncherLanPort(CallbackInfoReturnable<Boolean> cir) {
        // A false result means opening failed, so nothing is sent.
        if (!cir.getReturnValueZ()) return;

        class_1132 self = (class_1132) (Object) this;
        int port = self.method_3756();
        // Zero or negative ports are treated as unusable.
        if (port <= 0) {
            DorneNo.LOGGER.warn("[DorneNo] LAN opened but no usable port could be resolved");
            return;
        }

        String worldName = "";
        try {
            String levelName = self.method_27728().method_150();
            // A null level name leaves the default. Otherwise the name is trimmed, so surrounding
            // whitespace is not sent.
            if (levelName != null) worldName = levelName.trim();
        } catch (Throwable t) {
            DorneNo.LOGGER.debug("[DorneNo] Could not read level name for LAN IPC", t);
        }

        LauncherIPC.sendLanPortToLauncher(port, worldName);
    }
}

package dorneno.ddrx.client.compat.scoreboard;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

/**
 * Installs the client-side hook that lets {@code CustomScoreboardModule} replace the
 * vanilla in-world scoreboard sidebar.
 *
 * <ul>
 *   <li>{@code 1.21+}: {@code HudElementRegistry.replaceElement(VanillaHudElements.SCOREBOARD, ...)}.
 *       The wrapper skips the original element (i.e. hides vanilla) whenever our custom module wants to render.</li>
 *   <li>Other versions: no-op - custom scoreboard simply does not replace anything.</li>
 * </ul>
 */
@Environment(EnvType.CLIENT)
public interface ScoreboardHookCompat {

    /**
     * @return whether install() actually wired our hook into the game/loader registration system. {@code false} for the no-op stubs.
     */
    boolean isSupported();

    /**
     * One-shot installation called during client init.
     */
    void install();
}

/*
 * Holds the mod's shared constants (MOD_ID and a logger named after it), logs a line on startup,
 * and builds namespaced class_2960 values from a path.
 */
package dorneno.ddrx;

import net.fabricmc.api.ModInitializer;
import net.minecraft.class_2960;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DorneNo implements ModInitializer {
    public static final String MOD_ID = "dorneno";
    public static final Logger LOGGER = LoggerFactory.getLogger(MOD_ID);

    @Override
    public void onInitialize() {
        LOGGER.info("DorneNo started");
    }

    public static class_2960 id(String path) {
        return class_2960.method_60655(MOD_ID, path);
    }
}

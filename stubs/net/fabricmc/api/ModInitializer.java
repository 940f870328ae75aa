// Stand-in for Fabric Loader's ModInitializer, not Fabric: the main entrypoint the stand-in host starts.
package net.fabricmc.api;

public interface ModInitializer {
    void onInitialize();
}

// Stand-in for Fabric Loader's ClientModInitializer, not Fabric: the client entrypoint the stand-in host starts.
package net.fabricmc.api;

public interface ClientModInitializer {
    void onInitializeClient();
}

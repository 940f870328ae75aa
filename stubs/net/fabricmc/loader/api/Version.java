// Stand-in for Fabric Loader's Version, not Fabric: a mod's version string.
package net.fabricmc.loader.api;

public final class Version {
    private final String friendly;

    Version(String friendly) {
        this.friendly = friendly;
    }

    public String getFriendlyString() {
        return friendly;
    }
}

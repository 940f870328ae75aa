package dorneno.ddrx.brand;

import dorneno.ddrx.cloudclient.CloudClientTransfer;

/**
 * The brand this client runs under: CloudClient when the CloudClient launcher
 * left its transfer file in the game directory, DorneNo otherwise.
 * Resolved once, on the first call, and kept.
 */
public final class Branding {

    private static volatile BrandMode mode;

    private Branding() {
    }

    public static BrandMode mode() {
        BrandMode m = mode;
        if (m == null) {
            m = CloudClientTransfer.exists() ? BrandMode.CLOUDCLIENT : BrandMode.DORNENO;
            mode = m;
        }
        return m;
    }

    public static String displayName() {
        return mode().displayName();
    }

    public static String wordmark() {
        return mode().displayName();
    }

    public static boolean isCloudClient() {
        return mode() == BrandMode.CLOUDCLIENT;
    }
}

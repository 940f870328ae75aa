package dorneno.ddrx.brand;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import com.google.gson.JsonParser;

import dorneno.ddrx.cloudclient.CloudClientTransfer;

/**
 * The brand this client runs under: CloudClient when the CloudClient launcher
 * left its transfer file (a settings object) in the game directory, DorneNo
 * otherwise, an empty or broken file included.
 * Resolved once, on the first call, and kept.
 */
public final class Branding {

    private static volatile BrandMode mode;

    private Branding() {
    }

    public static BrandMode mode() {
        BrandMode m = mode;
        if (m == null) {
            m = transferFileUsable() ? BrandMode.CLOUDCLIENT : BrandMode.DORNENO;
            mode = m;
        }
        return m;
    }

    private static boolean transferFileUsable() {
        if (!CloudClientTransfer.exists()) {
            return false;
        }
        try {
            return JsonParser.parseString(Files.readString(CloudClientTransfer.path(), StandardCharsets.UTF_8)).isJsonObject();
        } catch (IOException | RuntimeException e) {
            return false;
        }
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

package dorneno.ddrx.brand;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.lang.reflect.Field;
import java.nio.file.Files;

import org.junit.jupiter.api.Test;

import dorneno.ddrx.cloudclient.CloudClientTransfer;

class BrandingTest {
    private static void forget() throws Exception {
        Field mode = Branding.class.getDeclaredField("mode");
        mode.setAccessible(true);
        mode.set(null, null);
    }

    @Test
    void aUsableTransferFileMarksTheCloudClientBrand() throws Exception {
        Files.deleteIfExists(CloudClientTransfer.path());
        forget();
        assertEquals(BrandMode.DORNENO, Branding.mode());
        assertEquals("DorneNo", Branding.wordmark());

        Files.createDirectories(CloudClientTransfer.directory());
        Files.writeString(CloudClientTransfer.path(), "{}");
        try {
            forget();
            assertEquals(true, Branding.isCloudClient());
            assertEquals("Cloud", Branding.mode().primaryPart());
            assertEquals("Client", Branding.mode().accentPart());

            Files.writeString(CloudClientTransfer.path(), "{\"ui_quality\": [");
            forget();
            assertEquals(BrandMode.DORNENO, Branding.mode());
        } finally {
            Files.delete(CloudClientTransfer.path());
            forget();
        }
    }
}

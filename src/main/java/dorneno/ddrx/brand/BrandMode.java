package dorneno.ddrx.brand;

/** The two brands DorneNo can show, and how each wordmark is split for two-tone drawing. */
public enum BrandMode {
    DORNENO("DorneNo", "DorneNo", ""),
    CLOUDCLIENT("CloudClient", "Cloud", "Client");

    private final String displayName;
    private final String primaryPart;
    private final String accentPart;

    BrandMode(String displayName, String primaryPart, String accentPart) {
        this.displayName = displayName;
        this.primaryPart = primaryPart;
        this.accentPart = accentPart;
    }

    public String displayName() {
        return displayName;
    }

    /** Whether the wordmark is drawn as a primary and an accent part. */
    public boolean splitWordmark() {
        return !accentPart.isEmpty();
    }

    public String primaryPart() {
        return primaryPart;
    }

    public String accentPart() {
        return accentPart;
    }
}

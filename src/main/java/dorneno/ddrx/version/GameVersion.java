package dorneno.ddrx.version;

/**
 * A Minecraft game version such as {@code 1.21.10}, compared numerically
 * component by component ({@code 1.21.9 < 1.21.10}, {@code 1.21 == 1.21.0}).
 *
 * <p>{@link #parse(String)} never throws: text it cannot read gives
 * {@link #UNKNOWN}, which sorts below every real version so that every
 * bounded {@link VersionRange} leaves it out and registries fall back.
 */
public final class GameVersion implements Comparable<GameVersion> {

    /** The version could not be detected or read. */
    public static final GameVersion UNKNOWN = new GameVersion("unknown", new int[0]);

    private final String raw;
    private final int[] parts;

    private GameVersion(String raw, int[] parts) {
        this.raw = raw;
        this.parts = parts;
    }

    /** Reads the leading dotted numbers of {@code text} ("1.21.10", "1.20.1-rc1"); UNKNOWN otherwise. */
    public static GameVersion parse(String text) {
        if (text == null) {
            return UNKNOWN;
        }
        String trimmed = text.trim();
        String[] tokens = trimmed.split("[^0-9.]", 2)[0].split("\\.");
        int[] parts = new int[tokens.length];
        try {
            for (int i = 0; i < tokens.length; i++) {
                parts[i] = Integer.parseInt(tokens[i]);
            }
        } catch (NumberFormatException e) {
            return UNKNOWN;
        }
        return new GameVersion(trimmed, parts);
    }

    /** The text this version was parsed from. */
    public String raw() {
        return raw;
    }

    @Override
    public int compareTo(GameVersion other) {
        if (this == UNKNOWN || other == UNKNOWN) {
            return this == other ? 0 : (this == UNKNOWN ? -1 : 1);
        }
        int length = Math.max(parts.length, other.parts.length);
        for (int i = 0; i < length; i++) {
            int a = i < parts.length ? parts[i] : 0;
            int b = i < other.parts.length ? other.parts[i] : 0;
            if (a != b) {
                return Integer.compare(a, b);
            }
        }
        return 0;
    }

    @Override
    public String toString() {
        return raw;
    }
}

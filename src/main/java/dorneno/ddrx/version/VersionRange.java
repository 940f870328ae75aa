package dorneno.ddrx.version;

/**
 * An inclusive range of Minecraft game versions a feature supports.
 *
 * <p>Either bound may be {@code null} to mean "open-ended".
 *
 * <p>Examples:
 * <pre>{@code
 * VersionRange.of("1.16.5", "1.18.2");    // 1.16.5 .. 1.18.2
 * VersionRange.atLeast("1.20");           // 1.20 and newer
 * VersionRange.atMost("1.15.2");          // up to 1.15.2
 * VersionRange.ALL;                       // every version
 * }</pre>
 */
public final class VersionRange {

    /** Matches every game version. */
    public static final VersionRange ALL = new VersionRange(null, null);

    private final GameVersion from;
    private final GameVersion to;

    private VersionRange(GameVersion from, GameVersion to) {
        this.from = from;
        this.to = to;
    }

    /** Inclusive range between two game version strings. */
    public static VersionRange of(String from, String to) {
        return new VersionRange(
            from == null ? null : GameVersion.parse(from),
            to == null ? null : GameVersion.parse(to)
        );
    }

    /** Everything from {@code from} onwards. */
    public static VersionRange atLeast(String from) {
        return new VersionRange(GameVersion.parse(from), null);
    }

    /** Everything up to and including {@code to}. */
    public static VersionRange atMost(String to) {
        return new VersionRange(null, GameVersion.parse(to));
    }

    /** Exactly one game version. */
    public static VersionRange exactly(String version) {
        GameVersion v = GameVersion.parse(version);
        return new VersionRange(v, v);
    }

    /** True if {@code version} falls inside this range. */
    public boolean contains(GameVersion version) {
        if (from != null && version.compareTo(from) < 0) {
            return false;
        }
        if (to != null && version.compareTo(to) > 0) {
            return false;
        }
        return true;
    }

    public String describe() {
        if (from == null && to == null) {
            return "all versions";
        }
        if (to == null) {
            return ">=" + from.raw();
        }
        if (from == null) {
            return "<=" + to.raw();
        }
        return from.raw() + " - " + to.raw();
    }

    @Override
    public String toString() {
        return describe();
    }
}

/*
 * Packs a server's major and minor version into one integer, major * 100 + minor, so versions
 * compare as plain numbers.
 */
package org.alnonex.util;

/**
 * Lightweight server version helper for feature compatibility.
 */
public final class ServerVersion {
    private final int compact;

    private ServerVersion(int compact) {
        this.compact = compact;
    }

    public static ServerVersion detect() {
        String raw = VersionUtil.getServerVersion();
        // Only the first two dot-separated numbers count: "1.20.4" gives 1 * 100 + 20 = 120. Fewer
        // than two parts or a non-numeric part falls back to 117, which formats as "1.17".
        String[] parts = raw.split("\\.");
        if (parts.length < 2) {
            return new ServerVersion(117);
        }
        try {
            int major = Integer.parseInt(parts[0]);
            int minor = Integer.parseInt(parts[1]);
            return new ServerVersion(major * 100 + minor);
        } catch (NumberFormatException ignored) {
            return new ServerVersion(117);
        }
    }

    public boolean isAtLeast(int major, int minor) {
        // For a compact value of 120, isAtLeast(1, 17) tests 120 >= 117 and returns true.
        return compact >= major * 100 + minor;
    }

    public int compact() {
        return compact;
    }

    public String formatted() {
        int major = compact / 100;
        int minor = compact % 100;
        return major + "." + minor;
    }
}

// Stand-in for Minecraft's ServerAddress (class_639), not the game: lets DorneNo run without Minecraft.
package net.minecraft;

/** A host and port parsed from "host", "host:port" or "[ipv6]:port" (port 25565 when absent or bad). */
public final class class_639 {
    private static final int DEFAULT_PORT = 25565;

    private final String host;
    private final int port;

    public class_639(String host, int port) {
        this.host = host;
        this.port = port;
    }

    public static class_639 method_2950(String address) {
        String text = address == null ? "" : address.trim();
        String host = text;
        String portText = null;
        if (text.startsWith("[")) {
            int close = text.indexOf(']');
            if (close > 0) {
                host = text.substring(1, close);
                if (text.length() > close + 1 && text.charAt(close + 1) == ':') {
                    portText = text.substring(close + 2);
                }
            }
        } else {
            int colon = text.lastIndexOf(':');
            if (colon >= 0 && text.indexOf(':') == colon) {
                host = text.substring(0, colon);
                portText = text.substring(colon + 1);
            }
        }
        // Minecraft's parse returns its invalid address for a null address or a bad or
        // out-of-range port, but here a null address gives an empty host and a bad or out-of-range
        // port becomes 25565.
        int port = DEFAULT_PORT;
        if (portText != null) {
            try {
                int parsed = Integer.parseInt(portText);
                if (parsed > 0 && parsed <= 65535) {
                    port = parsed;
                }
            } catch (NumberFormatException ignored) {
                port = DEFAULT_PORT;
            }
        }
        return new class_639(host, port);
    }

    public String host() {
        return host;
    }

    public int port() {
        return port;
    }

    @Override
    public String toString() {
        return host.contains(":") ? "[" + host + "]:" + port : host + ":" + port;
    }
}

/*
 * Keeps a bounded, timestamped in-memory list of compatibility events and mirrors each one to the
 * mod logger. The dump combines the current CompatStatus notice with those events, and that text
 * can be put on the clipboard.
 */
package dorneno.ddrx.client.compat;

import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_310;

import dorneno.ddrx.DorneNo;

/** Recent compatibility events, kept for the diagnostics dump. */
@Environment(EnvType.CLIENT)
public final class DiagnosticsLog {
    private static final int MAX_LINES = 200;
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("HH:mm:ss");
    /**
     * The list is synchronized, but compound steps such as add-then-trim and iteration still lock
     * on it explicitly.
     */
    private static final List<String> LINES = Collections.synchronizedList(new ArrayList<>());

    private DiagnosticsLog() {
    }

    public static void note(String message) {
        if (message == null || message.isBlank()) {
            return;
        }
        String line = "[" + LocalTime.now().format(TIME) + "] " + message;
        synchronized (LINES) {
            LINES.add(line);
            // Drops the oldest lines first; at 201 entries one is removed, leaving the newest 200.
            while (LINES.size() > MAX_LINES) {
                LINES.removeFirst();
            }
        }
        DorneNo.LOGGER.info("[DorneNo][diag] {}", message);
    }

    public static String dump() {
        StringBuilder sb = new StringBuilder();
        sb.append("DorneNo diagnostics\n");
        // Built before the lock is taken; the first non-null notice is noted here, so it also
        // appears among the events printed below.
        String notice = CompatStatus.buildNoticeText();
        if (notice != null) {
            sb.append("Status: ").append(notice).append('\n');
        } else {
            sb.append("Status: OK\n");
        }
        sb.append("---\n");
        synchronized (LINES) {
            if (LINES.isEmpty()) {
                sb.append("(no events yet)\n");
            } else {
                for (String line : LINES) {
                    sb.append(line).append('\n');
                }
            }
        }
        return sb.toString();
    }

    public static void copyToClipboard() {
        class_310 mc = class_310.method_1551();
        // Skipped when no client instance is returned.
        if (mc != null) {
            mc.field_1774.method_1455(dump());
        }
    }
}

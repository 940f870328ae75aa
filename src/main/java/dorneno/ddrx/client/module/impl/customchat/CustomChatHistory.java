/*
 * Keeps one shared, capped list of parsed chat entries for the custom chat overlay. The list is
 * tied to a context key from CustomChatStore, so each server or world keeps its own saved history.
 * onMessage checks that the module is enabled and switches context if the key changed. It then
 * works out the sender, own-message and mention flags and appends the entry. ensureSeeded fills an
 * empty list from the accessor's message list at most once per context, and saves run either on
 * the calling thread or on one background thread that writes only the newest queued snapshot.
 */
package dorneno.ddrx.client.module.impl.customchat;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_303;
import net.minecraft.class_7469;
import net.minecraft.class_8623;

import org.jetbrains.annotations.Nullable;

import dorneno.ddrx.client.config.ModuleConfig;
import dorneno.ddrx.client.mixin.accessor.ChatComponentAccessor;
import dorneno.ddrx.client.module.OverlayModule;
import dorneno.ddrx.client.module.OverlayModuleRegistry;

@Environment(EnvType.CLIENT)
public final class CustomChatHistory {
    /**
     * Cap on kept entries. Each add or load path drops the oldest entries from index 0 until the
     * size is at most this value, and seeding stops adding once it is reached.
     */
    public static final int MAX_MESSAGES = 1000;

    /**
     * Matches a leading <name> plus trailing spaces, with group 1 as the name; e.g. "<Steve> hi"
     * gives Steve with match end 8.
     */
    private static final Pattern SENDER_ANGLE = Pattern.compile("^<([^>]+)>\\s*");
    /**
     * Matches a name of 1 to 32 word characters, dots or hyphens, then one of the separators, then
     * at least one whitespace. "Bob: hi" gives Bob, while "Bob:hi" does not match because the
     * whitespace is required.
     */
    private static final Pattern SENDER_SPEAKER = Pattern.compile(
            "^([\\w.\\-]{1,32})\\s*(?:»|>|→|:|-)\\s+");
    /** Leading bracketed tag before the real speaker name. */
    private static final Pattern LEADING_BRACKET_TAG = Pattern.compile("^\\[([^\\]]{1,32})]\\s+");
    /** Min interval between name-mention chat pings. */
    private static final long PING_COOLDOWN_NANOS = 750_000_000L;

    private static final CustomChatHistory INSTANCE = new CustomChatHistory();
    /**
     * A single daemon thread runs queued saves one at a time in submission order and does not keep
     * the JVM alive.
     */
    private static final java.util.concurrent.ExecutorService PERSIST_EXECUTOR =
            java.util.concurrent.Executors.newSingleThreadExecutor(r -> {
                Thread t = new Thread(r, "dorneno-chat-persist");
                t.setDaemon(true);
                return t;
            });

    /**
     * Oldest entry first, newest last; guarded by this object's monitor.
     */
    private final List<CustomChatEntry> messages = new ArrayList<>();
    /**
     * System.nanoTime of the last name ping, compared against PING_COOLDOWN_NANOS.
     */
    private long lastPingNanos;
    /**
     * Set once the list was filled from disk or from the accessor, or when seeding failed, so
     * ensureSeeded copies at most once per context.
     */
    private boolean seededFromVanilla;
    /**
     * True only when the current context's entries came from a non-empty file; onWorldJoin skips
     * reloading only when this is true and the key is unchanged.
     */
    private boolean loadedFromDisk;
    @Nullable
    private String contextKey;
    /**
     * Rows scrolled back from the newest entry, kept within 0..size-1 by clampScrollUnlocked.
     */
    private int scrollOffset;
    /**
     * Pixels per row, used to turn the row offset into a pixel target; setApproxRowHeight keeps it
     * at least 8.
     */
    private float approxRowHeight = 12f;
    /**
     * Bumped on each background save request; a queued save writes only if no newer request
     * followed it, so a burst of messages ends in one write of the latest snapshot.
     */
    private final java.util.concurrent.atomic.AtomicInteger persistGeneration =
            new java.util.concurrent.atomic.AtomicInteger();

    private CustomChatHistory() {
    }

    public static CustomChatHistory get() {
        return INSTANCE;
    }

    /**
     * Returns an immutable copy, so callers can iterate without the lock while new messages
     * arrive.
     */
    public synchronized List<CustomChatEntry> snapshot() {
        return List.copyOf(messages);
    }

    public synchronized int size() {
        return messages.size();
    }

    public synchronized int scrollOffset() {
        return scrollOffset;
    }

    /**
     * After clamping, the pixel target is offset times row height and the maximum is (size-1)
     * times row height. For example, 50 entries at 12px with offset 3 give a target of 36 and a
     * maximum of 588.
     */
    public synchronized void scroll(int amount) {
        if (amount == 0) {
            return;
        }
        scrollOffset += amount;
        clampScrollUnlocked();
        CustomChatViewState view = CustomChatViewState.get();
        float maxPx = Math.max(0f, (messages.size() - 1) * approxRowHeight);
        view.setScrollTargetPx(scrollOffset * approxRowHeight, maxPx);
    }

    /**
     * Resets both the row offset and the view's own scroll state.
     */
    public synchronized void resetScroll() {
        scrollOffset = 0;
        CustomChatViewState.get().resetScrollVisual();
    }

    public synchronized float approxRowHeight() {
        return approxRowHeight;
    }

    public synchronized void setApproxRowHeight(float height) {
        approxRowHeight = Math.max(8f, height);
    }

    /**
     * Empties the list and writes the empty list synchronously under the current key; contextKey
     * and loadedFromDisk are left as they are.
     */
    public synchronized void clear() {
        messages.clear();
        seededFromVanilla = false;
        scrollOffset = 0;
        persistUnlocked(true);
    }

    /**
     * First saves the outgoing history under the old key, then reloads only if the key changed or
     * the list did not come from disk. A non-empty load counts as seeded, so accessor messages are
     * not copied on top of it. An empty load leaves seeding to ensureSeeded.
     */
    public void onWorldJoin() {
        synchronized (this) {
            persistUnlocked(true);
            String key = CustomChatStore.resolveContextKey();
            if (key.equals(this.contextKey) && this.loadedFromDisk) {
                return;
            }
            this.messages.clear();
            this.scrollOffset = 0;
            this.seededFromVanilla = false;
            this.loadedFromDisk = false;
            this.contextKey = key;
            List<CustomChatEntry> loaded = CustomChatStore.load(key);
            if (!loaded.isEmpty()) {
                this.messages.addAll(loaded);
                while (this.messages.size() > MAX_MESSAGES) {
                    this.messages.removeFirst();
                }
                this.loadedFromDisk = true;
                this.seededFromVanilla = true;
            }
        }
    }

    /**
     * Writes the current history under its key, then drops all state; with contextKey null, later
     * saves are skipped until a context is set again.
     */
    public void onWorldLeave() {
        synchronized (this) {
            persistUnlocked(true);
            this.messages.clear();
            this.scrollOffset = 0;
            this.seededFromVanilla = false;
            this.loadedFromDisk = false;
            this.contextKey = null;
        }
    }

    /**
     * The key is resolved outside the lock, and an "offline" key leaves the held history
     * untouched. On a key change, the old history is saved synchronously before the new one is
     * loaded, like onWorldJoin. Unlike onWorldJoin, nothing is reloaded while the key stays the
     * same.
     */
    public void ensureContext() {
        String key = CustomChatStore.resolveContextKey();
        if ("offline".equals(key)) {
            return;
        }
        synchronized (this) {
            if (!key.equals(this.contextKey)) {
                persistUnlocked(true);
                this.messages.clear();
                this.scrollOffset = 0;
                this.seededFromVanilla = false;
                this.loadedFromDisk = false;
                this.contextKey = key;
                List<CustomChatEntry> loaded = CustomChatStore.load(key);
                if (!loaded.isEmpty()) {
                    this.messages.addAll(loaded);
                    while (this.messages.size() > MAX_MESSAGES) {
                        this.messages.removeFirst();
                    }
                    this.loadedFromDisk = true;
                    this.seededFromVanilla = true;
                }
            }
        }
    }

    /**
     * Does nothing while the module is disabled; otherwise the entry is stamped with the current
     * wall time and the value of field_1705.method_1738() as its tick.
     */
    public void onMessage(net.minecraft.class_2561 content, class_7469 signature) {
        if (!isModuleEnabled()) {
            return;
        }
        ensureContext();
        addParsed(content, net.minecraft.class_310.method_1551().field_1705.method_1738(), System.currentTimeMillis());
    }

    /**
     * The first seededFromVanilla check is an unlocked fast path and is repeated under the lock. A
     * list that already has entries, such as one loaded from disk, is only marked as seeded.
     */
    public void ensureSeeded() {
        if (!isModuleEnabled()) {
            return;
        }
        ensureContext();
        if (this.seededFromVanilla) {
            return;
        }
        net.minecraft.class_310 mc = net.minecraft.class_310.method_1551();
        if (mc.field_1705 == null) {
            return;
        }
        try {
            List<class_303> vanilla = ((ChatComponentAccessor) mc.field_1705.method_1743()).dorneno$getAllMessages();
            synchronized (this) {
                if (this.seededFromVanilla) {
                    return;
                }
                if (!this.messages.isEmpty()) {
                    this.seededFromVanilla = true;
                    return;
                }
                // The accessor list is copied, then reversed before appending, because the history
                // keeps its newest entry last.
                List<class_303> copy = new ArrayList<>(vanilla);
                Collections.reverse(copy);
                long now = System.currentTimeMillis();
                int tick = mc.field_1705.method_1738();
                for (class_303 msg : copy) {
                    if (this.messages.size() >= MAX_MESSAGES) {
                        break;
                    }
                    // Send time is estimated at 50 ms per tick of age; e.g. current tick 1000 and
                    // message tick 940 give 60 ticks, so sentAt is now minus 3000 ms. Negative
                    // ages clamp to 0.
                    int ageTicks = Math.max(0, tick - msg.comp_892());
                    long sentAt = now - ageTicks * 50L;
                    // animate false back-dates the creation time by one second, the same value
                    // that loaded entries get.
                    addParsedUnlocked(msg.comp_893(), msg.comp_892(), sentAt, false);
                }
                this.seededFromVanilla = true;
                persistUnlocked();
            }
        } catch (Throwable ignored) {
            this.seededFromVanilla = true;
        }
    }

    private void addParsed(net.minecraft.class_2561 content, int tick, long sentAtMillis) {
        synchronized (this) {
            addParsedUnlocked(content, tick, sentAtMillis, true);
            persistUnlocked(false);
        }
    }

    /**
     * The sender parse yields both the sender and the end of the prefix, and mentionsName starts
     * searching after that prefix so the sender's own name is not counted. Own messages never
     * count as mentions.
     */
    private void addParsedUnlocked(net.minecraft.class_2561 content, int tick, long sentAtMillis, boolean animate) {
        net.minecraft.class_310 mc = net.minecraft.class_310.method_1551();
        net.minecraft.class_746 player = mc.field_1724;
        String plain = content.getString();
        String localName = player != null ? player.method_7334().name() : null;
        SenderParse parsed = parseSender(plain, localName);
        boolean own = isOwnMessage(plain, localName, parsed, mc);
        boolean mentions = !own && localName != null && mentionsName(plain, localName, parsed.prefixEnd());
        long created = animate ? System.nanoTime() : System.nanoTime() - 1_000_000_000L;
        CustomChatEntry entry = new CustomChatEntry(content, plain, parsed.sender(), own, mentions, sentAtMillis, created, tick);
        messages.add(entry);
        while (messages.size() > MAX_MESSAGES) {
            messages.removeFirst();
        }
        // When scrolled back, the offset grows by one, so the view keeps showing the same entries
        // as the new one is added at the bottom. At offset 0 the view follows new messages.
        if (scrollOffset > 0) {
            scrollOffset++;
            clampScrollUnlocked();
            float maxPx = Math.max(0f, (messages.size() - 1) * approxRowHeight);
            CustomChatViewState.get().setScrollTargetPx(scrollOffset * approxRowHeight, maxPx);
        }
        ModuleConfig cfg = moduleConfig();
        // namePing defaults to on; a sound plays at most once per PING_COOLDOWN_NANOS (0.75 s),
        // however many mentions arrive in that time.
        if (cfg != null && cfg.extraBoolean("namePing", true) && mentions) {
            long now = System.nanoTime();
            if (now - lastPingNanos >= PING_COOLDOWN_NANOS) {
                lastPingNanos = now;
                mc.method_1483().method_4873(net.minecraft.class_1109.method_47978(net.minecraft.class_3417.field_14622, 1.2f));
            }
        }
    }

    /**
     * Keeps the offset within 0..size-1, so an empty list forces 0.
     */
    private void clampScrollUnlocked() {
        int max = Math.max(0, messages.size() - 1);
        if (scrollOffset > max) {
            scrollOffset = max;
        }
        if (scrollOffset < 0) {
            scrollOffset = 0;
        }
    }

    private void persistUnlocked() {
        persistUnlocked(false);
    }

    /**
     * Does nothing without a context or when the key is "offline". The snapshot is copied while
     * the caller holds the lock, so the save thread never touches the live list. With sync true
     * the write happens on the calling thread; otherwise it is queued with a new generation
     * number.
     */
    private void persistUnlocked(boolean sync) {
        if (this.contextKey == null || "offline".equals(this.contextKey)) {
            return;
        }
        String key = this.contextKey;
        List<CustomChatEntry> snapshot = List.copyOf(this.messages);
        if (sync) {
            CustomChatStore.save(key, snapshot);
            return;
        }
        int gen = persistGeneration.incrementAndGet();
        PERSIST_EXECUTOR.execute(() -> {
            // Skipped when a later background request was queued after this one; that later task
            // writes a newer snapshot.
            if (gen != persistGeneration.get()) {
                return;
            }
            CustomChatStore.save(key, snapshot);
        });
    }

    private static boolean isModuleEnabled() {
        ModuleConfig cfg = moduleConfig();
        return cfg != null && cfg.enabled;
    }

    @Nullable
    private static ModuleConfig moduleConfig() {
        OverlayModule module = OverlayModuleRegistry.byId("custom_chat");
        return module != null ? module.config() : null;
    }

    @Nullable
    static String extractSender(String plain) {
        return parseSender(plain, null).sender();
    }

    /**
     * Returns the sender, or null, and prefixEnd, an index into the original string where the body
     * starts, with stripped leading whitespace included. Forms are tried in order: bracket tags,
     * <name>, name plus separator, then the preferred name followed by whitespace.
     */
    static SenderParse parseSender(String plain, @Nullable String preferName) {
        if (plain == null || plain.isEmpty()) {
            return SenderParse.NONE;
        }
        String working = plain.trim();
        // The trimmed text starts right after the leading whitespace, so its index is the number
        // of stripped characters; e.g. "  hi" gives 2.
        int consumed = plain.indexOf(working);
        if (consumed < 0) {
            consumed = 0;
        }
        // Strip leading bracket tags when another speaker marker follows.
        while (true) {
            Matcher tag = LEADING_BRACKET_TAG.matcher(working);
            if (!tag.find()) {
                break;
            }
            String rest = working.substring(tag.end());
            if (rest.isEmpty() || !looksLikeSpeakerStart(rest, preferName)) {
                break;
            }
            consumed += tag.end();
            working = rest;
        }
        Matcher angle = SENDER_ANGLE.matcher(working);
        if (angle.find()) {
            return new SenderParse(angle.group(1), consumed + angle.end());
        }
        Matcher speaker = SENDER_SPEAKER.matcher(working);
        if (speaker.find()) {
            return new SenderParse(speaker.group(1), consumed + speaker.end());
        }
        // Fallback: line starts with the preferred name followed by whitespace.
        if (preferName != null && !preferName.isEmpty()) {
            String lower = working.toLowerCase(Locale.ROOT);
            String name = preferName.toLowerCase(Locale.ROOT);
            if (lower.startsWith(name)) {
                int end = name.length();
                if (end >= working.length() || !isNameChar(working.charAt(end))) {
                    if (end < working.length() && Character.isWhitespace(working.charAt(end))) {
                        int prefixEnd = consumed + end;
                        while (prefixEnd < plain.length() && Character.isWhitespace(plain.charAt(prefixEnd))) {
                            prefixEnd++;
                        }
                        return new SenderParse(preferName, prefixEnd);
                    }
                }
            }
        }
        // No sender found; prefixEnd still covers any stripped whitespace and tags.
        return new SenderParse(null, consumed);
    }

    /**
     * True when rest starts with a speaker form, with the preferred name as a whole word, or with
     * another bracket tag, which lets the caller's loop strip several tags in a row.
     */
    private static boolean looksLikeSpeakerStart(String rest, @Nullable String preferName) {
        if (SENDER_ANGLE.matcher(rest).find() || SENDER_SPEAKER.matcher(rest).find()) {
            return true;
        }
        if (preferName != null && !preferName.isEmpty()) {
            String lower = rest.toLowerCase(Locale.ROOT);
            String name = preferName.toLowerCase(Locale.ROOT);
            if (lower.startsWith(name)) {
                int end = name.length();
                return end >= rest.length() || !isNameChar(rest.charAt(end));
            }
        }
        return LEADING_BRACKET_TAG.matcher(rest).find();
    }

    /**
     * A message is own when the parsed sender equals the local name, ignoring case. Otherwise the
     * last string from method_1809 must equal the body after the prefix or end the whole line. The
     * local name must also appear within the first name-length plus 24 characters. Any error
     * counts as not own.
     */
    static boolean isOwnMessage(String plain, @Nullable String localName, SenderParse parsed, net.minecraft.class_310 mc) {
        if (localName == null || localName.isEmpty()) {
            return false;
        }
        if (parsed.sender() != null && localName.equalsIgnoreCase(parsed.sender())) {
            return true;
        }
        try {
            class_8623<String> recent = mc.field_1705.method_1743().method_1809();
            if (recent == null || recent.isEmpty()) {
                return false;
            }
            String last = recent.peekLast();
            if (last == null || last.isEmpty()) {
                return false;
            }
            String body = plain.substring(Math.min(parsed.prefixEnd(), plain.length())).trim();
            if (!body.equals(last) && !plain.endsWith(last)) {
                return false;
            }
            String head = plain.substring(0, Math.min(plain.length(), localName.length() + 24));
            return head.toLowerCase(Locale.ROOT).contains(localName.toLowerCase(Locale.ROOT));
        } catch (Throwable ignored) {
            return false;
        }
    }

    /**
     * Parses the sender with the local name as the preferred name, then searches after that
     * prefix.
     */
    static boolean mentionsName(String plain, String localName) {
        return mentionsName(plain, localName, parseSender(plain, localName).prefixEnd());
    }

    /**
     * Case-insensitive whole-word search from skipPrefixEnd. A hit needs non-name characters on
     * both sides, so "bob" matches in "hi bob!" but not in "bobby". After a rejected hit, the
     * search resumes at its end.
     */
    static boolean mentionsName(String plain, String localName, int skipPrefixEnd) {
        if (localName == null || localName.isEmpty()) {
            return false;
        }
        String lower = plain.toLowerCase(Locale.ROOT);
        String name = localName.toLowerCase(Locale.ROOT);
        int from = Math.max(0, skipPrefixEnd);
        int idx = lower.indexOf(name, from);
        while (idx >= 0) {
            boolean startOk = idx == 0 || !isNameChar(lower.charAt(idx - 1));
            int end = idx + name.length();
            boolean endOk = end >= lower.length() || !isNameChar(lower.charAt(end));
            if (startOk && endOk) {
                return true;
            }
            idx = lower.indexOf(name, end);
        }
        return false;
    }

    /**
     * Characters treated as part of a name; anything else counts as a word boundary.
     */
    private static boolean isNameChar(char c) {
        return Character.isLetterOrDigit(c) || c == '_' || c == '-' || c == '.';
    }

    /**
     * prefixEnd indexes the original string; NONE is returned for null or empty input.
     */
    @Environment(EnvType.CLIENT)
    record SenderParse(@Nullable String sender, int prefixEnd) {
        static final SenderParse NONE = new SenderParse(null, 0);
    }

    /** Sample chat entries. */
    public static List<CustomChatEntry> demoEntries() {
        long now = System.nanoTime();
        long wall = System.currentTimeMillis();
        int tick = net.minecraft.class_310.method_1551().field_1705 != null
                ? net.minecraft.class_310.method_1551().field_1705.method_1738()
                : 0;
        List<CustomChatEntry> list = new ArrayList<>(3);
        list.add(new CustomChatEntry(net.minecraft.class_2561.method_43470("<Steve> Hey, check this out!"),
                "<Steve> Hey, check this out!", "Steve", false, false, wall - 120_000L, now - 2_000_000_000L, tick - 40));
        list.add(new CustomChatEntry(net.minecraft.class_2561.method_43470("<Alex> Nice overlay you got there"),
                "<Alex> Nice overlay you got there", "Alex", false, false, wall - 60_000L, now - 1_000_000_000L, tick - 20));
        String local = net.minecraft.class_310.method_1551().field_1724 != null
                ? net.minecraft.class_310.method_1551().field_1724.method_7334().name()
                : "You";
        list.add(new CustomChatEntry(net.minecraft.class_2561.method_43470("<" + local + "> Thanks!"),
                "<" + local + "> Thanks!", local, true, false, wall - 5_000L, now - 200_000_000L, tick - 4));
        return list;
    }
}

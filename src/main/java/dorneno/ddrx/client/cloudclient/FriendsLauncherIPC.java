/*
 * Talks over HTTP to a local launcher process to read and change a friends roster, with endpoints
 * set by system properties. A GET to the status URL is parsed leniently into a FriendsStatus of
 * sorted FriendEntry lists and stored in CACHE. Each mutating action POSTs a small JSON body and
 * then forces a refresh, whatever the outcome. Refreshes share state: FETCHING allows one GET at a
 * time, lastFetchNanos throttles automatic polls, REFRESH_QUEUED chains one extra GET, and
 * PENDING_CALLBACK holds the callback that receives results through the client's execute queue.
 * Errors go to stderr, the logger and a toast.
 */
package dorneno.ddrx.client.cloudclient;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Consumer;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_370;

import dorneno.ddrx.DorneNo;
import dorneno.ddrx.brand.Branding;
import dorneno.ddrx.client.compat.LocalMessages;

/**
 * HTTP IPC with a local launcher to load/manage DorneNo friend rosters.
 */
@Environment(EnvType.CLIENT)
public final class FriendsLauncherIPC {
	/**
	 * Read once at class load. Each endpoint below defaults to this base plus a path, but has its
	 * own property, and an endpoint whose property is set ignores the base.
	 */
	public static final String IPC_BASE = System.getProperty(
		"cloudClient.launcherIpcBase",
		"http://127.0.0.1:17474"
	);

	public static final String STATUS_URL = System.getProperty(
		"cloudClient.friendsStatusIpcUrl",
		IPC_BASE + "/friends"
	);

	public static final String ADD_URL = System.getProperty(
		"cloudClient.friendsAddIpcUrl",
		IPC_BASE + "/send-request"
	);

	public static final String ACCEPT_URL = System.getProperty(
		"cloudClient.friendsAcceptIpcUrl",
		IPC_BASE + "/accept-request"
	);

	public static final String BLOCK_URL = System.getProperty(
		"cloudClient.friendsBlockIpcUrl",
		IPC_BASE + "/block-user"
	);

	/** POST {username} to unblock a user. */
	public static final String UNBLOCK_URL = System.getProperty(
		"cloudClient.friendsUnblockIpcUrl",
		IPC_BASE + "/unblock-user"
	);

	public static final String REMOVE_URL = System.getProperty(
		"cloudClient.friendsRemoveIpcUrl",
		IPC_BASE + "/remove-friend"
	);

	public static final String INVITE_TO_WORLD_URL = System.getProperty(
		"cloudClient.inviteToWorldIpcUrl",
		IPC_BASE + "/invite-to-world"
	);

	/** POST {username} to accept a world invite from this friend. */
	public static final String ACCEPT_WORLD_INVITE_URL = System.getProperty(
		"cloudClient.acceptWorldInviteIpcUrl",
		IPC_BASE + "/accept-world-invite"
	);

	public static final String REJECT_WORLD_INVITE_URL = System.getProperty(
		"cloudClient.rejectWorldInviteIpcUrl",
		IPC_BASE + "/reject-world-invite"
	);

	/** POST {username} to revoke a pending world invite. */
	public static final String REVOKE_WORLD_INVITE_URL = System.getProperty(
		"cloudClient.revokeWorldInviteIpcUrl",
		IPC_BASE + "/revoke-world-invite"
	);

	/** POST {username} to ask a player to let us join them. */
	public static final String REQUEST_JOIN_URL = System.getProperty(
		"cloudClient.requestJoinIpcUrl",
		IPC_BASE + "/request-join"
	);

	/** POST {username, accept} — approves or denies an incoming join request from this friend. */
	public static final String RESPOND_JOIN_REQUEST_URL = System.getProperty(
		"cloudClient.respondJoinRequestIpcUrl",
		IPC_BASE + "/respond-join-request"
	);

	/** Default local endpoint a guest connects to when joining. */
	public static final String GUEST_PROXY_HOST = "127.0.0.1";
	/**
	 * Integer.getInteger falls back to 25565 when the property is missing or does not parse as an
	 * integer.
	 */
	public static final int GUEST_PROXY_PORT = Integer.getInteger("cloudClient.guestProxyPort", 25565);

	/**
	 * One id is shared by every toast call in this class.
	 */
	private static final class_370.class_9037 TOAST_ID = new class_370.class_9037(8000L);
	/**
	 * HTML escaping is off, so characters such as <, > or & in a username are written literally in
	 * the POST bodies rather than as unicode escapes.
	 */
	private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
	/**
	 * This covers only connecting; each request adds its own timeout, 3 seconds for the GET and 5
	 * for the POSTs.
	 */
	private static final HttpClient CLIENT = HttpClient.newBuilder()
		.connectTimeout(Duration.ofSeconds(3))
		.build();

	/** Minimum spacing between automatic GET /friends polls (nanoseconds). */
	private static final long POLL_MIN_INTERVAL_NANOS = 1_500_000_000L;

	/**
	 * Zero means no fetch has started yet, and refreshAsync then skips the throttle.
	 */
	private static volatile long lastFetchNanos = 0L;
	/**
	 * True while a GET is outstanding. refreshAsync sets it by compare-and-set, and doFetch clears
	 * it on every exit path.
	 */
	private static final AtomicBoolean FETCHING = new AtomicBoolean(false);
	/** Set when a forced refresh arrives while a GET is in flight; another GET is chained after it finishes. */
	private static final AtomicBoolean REFRESH_QUEUED = new AtomicBoolean(false);
	/**
	 * Holds only the most recent non-null callback and is never cleared. Every completed GET
	 * notifies whatever is stored at that moment, even a GET started without a callback.
	 */
	private static final AtomicReference<Consumer<FriendsStatus>> PENDING_CALLBACK = new AtomicReference<>();
	/**
	 * Replaced after every completed GET. A transport or HTTP failure stores the previous value
	 * again, but a body that fails to parse stores an empty status.
	 */
	private static final AtomicReference<FriendsStatus> CACHE = new AtomicReference<>(FriendsStatus.empty());
	// Defaults to the local guest proxy until another endpoint is remembered.
	private static final AtomicReference<JoinEndpoint> LAST_JOIN_ENDPOINT =
		new AtomicReference<>(new JoinEndpoint(GUEST_PROXY_HOST, GUEST_PROXY_PORT));
	/**
	 * Boolean.getBoolean is true only when the property equals "true", ignoring case.
	 */
	private static final boolean DEBUG_FRIENDS_SYNC_TOASTS =
		Boolean.getBoolean("cloudClient.debugFriendsSyncToasts");

	/**
	 * All members are static, so no instance is created.
	 */
	private FriendsLauncherIPC() {}

	public static FriendsStatus cachedStatus() {
		return CACHE.get();
	}

	public static void rememberJoinEndpoint(String host, int port) {
		String safeHost = host == null || host.isBlank() ? GUEST_PROXY_HOST : host.trim();
		int safePort = port > 0 ? port : GUEST_PROXY_PORT;
		LAST_JOIN_ENDPOINT.set(new JoinEndpoint(safeHost, safePort));
		DorneNo.LOGGER.info("[DorneNo] Remembered guest join endpoint {}:{}", safeHost, safePort);
	}

	public static JoinEndpoint lastJoinEndpoint() {
		return LAST_JOIN_ENDPOINT.get();
	}

	@Environment(EnvType.CLIENT)
	public record JoinEndpoint(String host, int port) {
	}

	/** Automatic poll — skipped if a request is in flight or the last fetch was recent. */
	public static void refreshAsync(Consumer<FriendsStatus> onClientThread) {
		refreshAsync(false, onClientThread);
	}

	/**
	 * @param force bypass in-flight / throttle checks — use after a mutating POST completes
	 */
	public static synchronized void refreshAsync(boolean force, Consumer<FriendsStatus> onClientThread) {
		// The timestamp is taken before the checks so the same value can become lastFetchNanos.
		long now = System.nanoTime();
		// A forced call skips both the in-flight check and the throttle.
		if (!force) {
			// Here the caller gets the cached status right away instead of a new GET. With the
			// last fetch at 10.0 s, a call at 11.0 s (1.0 s gap, under 1.5) gets the cache, while
			// one at 11.6 s fetches.
			if (FETCHING.get() || (lastFetchNanos != 0L && now - lastFetchNanos < POLL_MIN_INTERVAL_NANOS)) {
				notifyClient(onClientThread, CACHE.get());
				return;
			}
		}
		// The callback is stored before the compare-and-set, so a caller that finds a GET in
		// flight still receives that GET's result.
		if (onClientThread != null) {
			PENDING_CALLBACK.set(onClientThread);
		}
		// When the flag is already set, a forced call marks one queued refresh. Several forced
		// calls during one GET collapse into a single chained GET.
		if (!FETCHING.compareAndSet(false, true)) {
			if (force) {
				REFRESH_QUEUED.set(true);
			}
			return;
		}
		// Forced fetches update the timestamp too, so they also delay the next automatic poll.
		lastFetchNanos = now;
		doFetch();
	}

	/**
	 * Callers must already have set FETCHING to true, and every exit here must set it back to
	 * false.
	 */
	private static void doFetch() {
		HttpRequest request;
		try {
			request = HttpRequest.newBuilder(URI.create(STATUS_URL))
				.timeout(Duration.ofSeconds(3))
				.header("Accept", "application/json")
				.GET()
				.build();
		} catch (Exception e) {
			// The flag is reset here because no completion handler will run to clear it, and
			// otherwise every later refresh would be refused.
			FETCHING.set(false);
			reportError("friends GET", "Invalid URL: " + STATUS_URL + " — " + e);
			return;
		}
		System.err.println("[DorneNo-IPC] GET " + STATUS_URL);
		// The handler runs on the HTTP client's thread, which is why results reach callers through
		// notifyClient rather than directly.
		CLIENT.sendAsync(request, HttpResponse.BodyHandlers.ofString())
			.whenComplete((response, error) -> {
				try {
					FriendsStatus parsed;
					// On an unreachable launcher or a non-2xx status, the callback still receives
					// the last cached roster.
					if (error != null) {
						System.err.println("[DorneNo-IPC-ERROR] friends GET — " + error);
						DorneNo.LOGGER.warn("[DorneNo] friends GET unreachable: {}", error.toString());
						parsed = CACHE.get();
					} else if (response.statusCode() < 200 || response.statusCode() >= 300) {
						System.err.println("[DorneNo-IPC-ERROR] friends GET HTTP " + response.statusCode());
						parsed = CACHE.get();
					} else {
						parsed = parseStatus(response.body());
						System.err.println("[DorneNo-IPC] friends OK friends=" + parsed.friends().size()
							+ " incoming=" + parsed.incomingRequests().size()
							+ " outgoing=" + parsed.outgoingRequests().size()
							+ " blocked=" + parsed.blocked().size());
						// Logged as a sync success only for 2xx responses.
						notifySyncSuccess(parsed);
					}
					CACHE.set(parsed);
					// The result goes to the latest stored callback, which may belong to a
					// different caller than the one that started this GET.
					notifyClient(PENDING_CALLBACK.get(), parsed);
				} finally {
					// This is in a finally block so the in-flight flag clears even if parsing or
					// notifying throws.
					FETCHING.set(false);
					// The compare-and-set consumes the flag, so one queued request yields exactly
					// one chained forced GET. That GET goes to the stored callback and is started
					// from the HTTP thread.
					if (REFRESH_QUEUED.compareAndSet(true, false)) {
						refreshAsync(true, PENDING_CALLBACK.get());
					}
				}
			});
	}

	/**
	 * Each of these wrappers posts {"username": trimmed name} to its endpoint. The action string
	 * labels the logs and toasts.
	 */
	public static void addFriendAsync(String username, Consumer<FriendsStatus> onClientThread) {
		postUsername(ADD_URL, username, "send-request", onClientThread);
	}

	public static void acceptFriendAsync(String username, Consumer<FriendsStatus> onClientThread) {
		postUsername(ACCEPT_URL, username, "accept-request", onClientThread);
	}

	public static void blockFriendAsync(String username, Consumer<FriendsStatus> onClientThread) {
		postUsername(BLOCK_URL, username, "block-user", onClientThread);
	}

	public static void unblockFriendAsync(String username, Consumer<FriendsStatus> onClientThread) {
		postUsername(UNBLOCK_URL, username, "unblock-user", onClientThread);
	}

	public static void removeFriendAsync(String username, Consumer<FriendsStatus> onClientThread) {
		postUsername(REMOVE_URL, username, "remove-friend", onClientThread);
	}

	public static void inviteToWorldAsync(String username, Consumer<FriendsStatus> onClientThread) {
		postUsername(INVITE_TO_WORLD_URL, username, "invite-to-world", onClientThread);
	}

	/**
	 * Only the log uses the trimmed name here. The raw username is passed on, and postUsername
	 * trims it again.
	 */
	public static void acceptWorldInviteAsync(String username, Consumer<FriendsStatus> onClientThread) {
		String safe = username == null ? "" : username.trim();
		DorneNo.LOGGER.info("[DorneNo][WorldInvite] Accept clicked → POST {} username={}", ACCEPT_WORLD_INVITE_URL, safe);
		System.err.println("[DorneNo][WorldInvite] Accept clicked → " + safe);
		postUsername(ACCEPT_WORLD_INVITE_URL, username, "accept-world-invite", onClientThread);
	}

	public static void rejectWorldInviteAsync(String username, Consumer<FriendsStatus> onClientThread) {
		String safe = username == null ? "" : username.trim();
		DorneNo.LOGGER.info("[DorneNo][WorldInvite] Reject clicked → username={}", safe);
		postUsername(REJECT_WORLD_INVITE_URL, username, "reject-world-invite", onClientThread);
	}

	public static void revokeWorldInviteAsync(String username, Consumer<FriendsStatus> onClientThread) {
		postUsername(REVOKE_WORLD_INVITE_URL, username, "revoke-world-invite", onClientThread);
	}

	/** POST to the launcher to request joining the target player. */
	public static void requestJoinAsync(String username, Consumer<FriendsStatus> onClientThread) {
		postUsername(REQUEST_JOIN_URL, username, "request-join", onClientThread);
	}

	/**
	 * Approves or denies an incoming join request from the given player, then refreshes the roster.
	 */
	public static void respondJoinRequestAsync(String username, boolean accept, Consumer<FriendsStatus> onClientThread) {
		// Follows the same flow as postUsername, but the body also carries the accept flag, and
		// there are no start or success toasts, only error reports.
		try {
			String safe = username == null ? "" : username.trim();
			if (safe.isEmpty()) {
				reportError("respond-join-request", "Empty username — nothing sent.");
				return;
			}
			// For example, ("Alex", true) serialises to {"username":"Alex","accept":true}.
			String json = GSON.toJson(new JoinRequestResponsePayload(safe, accept));
			HttpRequest request = HttpRequest.newBuilder(URI.create(RESPOND_JOIN_REQUEST_URL))
				.timeout(Duration.ofSeconds(5))
				.header("Content-Type", "application/json; charset=utf-8")
				.header("Accept", "application/json")
				.POST(HttpRequest.BodyPublishers.ofString(json))
				.build();

			CLIENT.sendAsync(request, HttpResponse.BodyHandlers.ofString())
				.thenAccept(response -> {
					// A non-2xx status is reported, but the roster is still refreshed.
					if (response.statusCode() < 200 || response.statusCode() >= 300) {
						reportError("respond-join-request", "HTTP " + response.statusCode());
					}
					refreshAsync(true, onClientThread);
				})
				.exceptionally(error -> {
					// A failed send is reported, and the roster is refreshed here as well.
					reportError("respond-join-request", error.toString());
					refreshAsync(true, onClientThread);
					return null;
				});
		} catch (Exception e) {
			// Catches setup failures such as URI.create rejecting a malformed URL, so the caller
			// gets an error toast instead of an exception.
			reportError("respond-join-request", "Request setup failed: " + e);
		}
	}

	/**
	 * Shared path for the username-only actions: validate, log, toast, POST, then force a refresh.
	 */
	private static void postUsername(
		String url,
		String username,
		String action,
		Consumer<FriendsStatus> onClientThread
	) {
		try {
			String safe = username == null ? "" : username.trim();
			// A null or blank username never reaches the network and produces an error toast
			// instead.
			if (safe.isEmpty()) {
				reportError(action, "Empty username — nothing sent.");
				return;
			}
			String json = GSON.toJson(new UsernamePayload(safe));
			System.err.println("[DorneNo-IPC] POST " + url);
			System.err.println("[DorneNo-IPC] payload: " + json);
			DorneNo.LOGGER.info("[DorneNo] {} POST {} body={}", action, url, json);
			// A toast titled with the action appears before the request is sent. A second toast
			// titled "<action> OK" follows on a 2xx response.
			notifyPlayer(action, safe);

			HttpRequest request = HttpRequest.newBuilder(URI.create(url))
				.timeout(Duration.ofSeconds(5))
				.header("Content-Type", "application/json; charset=utf-8")
				.header("Accept", "application/json")
				.POST(HttpRequest.BodyPublishers.ofString(json))
				.build();

			CLIENT.sendAsync(request, HttpResponse.BodyHandlers.ofString())
				.thenAccept(response -> {
					int status = response.statusCode();
					String body = response.body() == null ? "" : response.body();
					// Caps the logged body. A 300-character body becomes its first 120 characters
					// plus an ellipsis.
					String preview = body.length() > 120 ? body.substring(0, 120) + "…" : body;
					System.err.println("[DorneNo-IPC] " + action + " HTTP " + status + " body=" + preview);
					if (status < 200 || status >= 300) {
						reportError(action, "HTTP " + status + " from " + url
							+ (preview.isBlank() ? "" : " — " + preview));
					} else {
						notifyPlayer(action + " OK", safe);
					}
					// Refresh the roster regardless of the outcome.
					refreshAsync(true, onClientThread);
				})
				.exceptionally(error -> {
					// Walks down to the innermost cause so the message names the underlying error
					// rather than its wrapper. The self-cause test stops a throwable that lists
					// itself as its cause from looping.
					Throwable root = error;
					while (root.getCause() != null && root.getCause() != root) {
						root = root.getCause();
					}
					reportError(action, root.getClass().getSimpleName() + ": " + root.getMessage()
						+ " @ " + url);
					// The refresh runs on failure too, so the UI re-reads the launcher's state.
					refreshAsync(true, onClientThread);
					return null;
				});
		} catch (Exception e) {
			reportError(action, "Request setup failed: " + e);
		}
	}

	/**
	 * Each error is written to stderr, logged at error level and shown to the player.
	 */
	private static void reportError(String context, String detail) {
		String line = "[DorneNo-IPC-ERROR] " + context + " — " + detail;
		System.err.println(line);
		DorneNo.LOGGER.error(line);
		notifyPlayerError(detail);
	}

	/** Shows an error toast and, when in a world, a chat line. */
	private static void notifyPlayerError(String detail) {
		// Without a client instance, nothing is shown.
		class_310 client = class_310.method_1551();
		if (client == null) return;
		// Messages over 80 characters are cut to 80 plus an ellipsis. The same short text is used
		// in the toast and in chat.
		String shortMsg = detail.length() > 80 ? detail.substring(0, 80) + "…" : detail;
		client.execute(() -> {
			class_370.method_1990(
				client.method_1566(),
				TOAST_ID,
				class_2561.method_43470(Branding.wordmark() + ": IPC Error"),
				class_2561.method_43470(shortMsg)
			);
			if (client.field_1724 != null) {
				LocalMessages.show(class_2561.method_43470("§c[DorneNo Error] " + shortMsg), false);
			}
		});
	}

	private static void notifyPlayer(String title, String message) {
		class_310 client = class_310.method_1551();
		if (client == null) return;
		client.execute(() -> class_370.method_1990(
			client.method_1566(),
			TOAST_ID,
			class_2561.method_43470(Branding.wordmark() + ": " + title),
			class_2561.method_43470(message)
		));
	}

	/**
	 * Always logs a count summary, but shows a toast only when the debug property is set.
	 */
	private static void notifySyncSuccess(FriendsStatus parsed) {
		String summary = "friends=" + parsed.friends().size()
			+ " in=" + parsed.incomingRequests().size()
			+ " out=" + parsed.outgoingRequests().size()
			+ " blocked=" + parsed.blocked().size();
		DorneNo.LOGGER.info("[DorneNo] Friends sync OK — {} ({})", summary, STATUS_URL);
		if (!DEBUG_FRIENDS_SYNC_TOASTS) return;
		class_310 client = class_310.method_1551();
		if (client == null) return;
		client.execute(() -> class_370.method_1990(
			client.method_1566(),
			TOAST_ID,
			class_2561.method_43470(Branding.wordmark() + ": Friends sync"),
			class_2561.method_43470(summary)
		));
	}

	/**
	 * With no callback or no client instance, the result is dropped, though CACHE has already been
	 * updated by then.
	 */
	private static void notifyClient(Consumer<FriendsStatus> onClientThread, FriendsStatus parsed) {
		if (onClientThread == null) return;
		class_310 client = class_310.method_1551();
		if (client == null) return;
		client.execute(() -> onClientThread.accept(parsed));
	}

	/**
	 * Accepts either a bare array, read as friends only, or an object with four lists. A blank
	 * body, another JSON kind or a parse error yields an empty status.
	 */
	static FriendsStatus parseStatus(String body) {
		if (body == null || body.isBlank()) return FriendsStatus.empty();
		try {
			JsonElement root = JsonParser.parseString(body);
			if (root.isJsonArray()) {
				return new FriendsStatus(
					parseEntryArray(root.getAsJsonArray()),
					List.of(),
					List.of(),
					List.of()
				);
			}
			if (!root.isJsonObject()) return FriendsStatus.empty();
			JsonObject obj = root.getAsJsonObject();
			// The friends and blocked lists have one key each. Incoming and outgoing accept three
			// alias keys, and the first one present wins even when its value is not an array,
			// which then gives an empty list.
			List<FriendEntry> friends = parseEntryArray(obj.get("friends"));
			List<FriendEntry> incoming = parseEntryArray(firstPresent(
				obj,
				"incoming",
				"incoming_requests",
				"pending_incoming"
			));
			List<FriendEntry> outgoing = parseEntryArray(firstPresent(
				obj,
				"outgoing",
				"outgoing_requests",
				"pending_outgoing"
			));
			List<FriendEntry> blocked = parseEntryArray(obj.get("blocked"));
			return new FriendsStatus(friends, incoming, outgoing, blocked);
		} catch (Exception e) {
			DorneNo.LOGGER.warn("[DorneNo] Failed to parse /friends JSON: {}", e.toString());
			System.err.println("[DorneNo-IPC-ERROR] parse /friends — " + e);
			return FriendsStatus.empty();
		}
	}

	/**
	 * Returns the first present key's value even if it is JSON null. It returns null only when no
	 * key is present.
	 */
	private static JsonElement firstPresent(JsonObject obj, String... keys) {
		for (String key : keys) {
			if (obj.has(key)) return obj.get(key);
		}
		return null;
	}

	/**
	 * Anything other than an array gives an empty list, and items that parseEntry rejects are
	 * skipped.
	 */
	private static List<FriendEntry> parseEntryArray(JsonElement el) {
		if (el == null || !el.isJsonArray()) return List.of();
		JsonArray array = el.getAsJsonArray();
		// The sort key !f.online puts online entries first because false orders before true. Names
		// then compare case-insensitively, so "alex" comes before "Bob".
		List<FriendEntry> out = new ArrayList<>();
		for (JsonElement item : array) {
			FriendEntry entry = parseEntry(item);
			if (entry != null) out.add(entry);
		}
		// Online first, then A–Z
		out.sort(Comparator
			.comparing((FriendEntry f) -> !f.online)
			.thenComparing(FriendEntry::displayName, String.CASE_INSENSITIVE_ORDER));
		// The returned list is unmodifiable, and FriendsStatus copies it once more.
		return Collections.unmodifiableList(out);
	}

	/**
	 * A plain string becomes an entry with only a name. An object is bound by Gson and then
	 * patched from alias keys. Anything else, or an entry with no usable name, returns null.
	 */
	private static FriendEntry parseEntry(JsonElement item) {
		if (item == null || item.isJsonNull()) return null;
		if (item.isJsonPrimitive() && item.getAsJsonPrimitive().isString()) {
			String name = item.getAsString().trim();
			if (name.isEmpty()) return null;
			FriendEntry entry = new FriendEntry();
			entry.name = name;
			return entry;
		}
		if (!item.isJsonObject()) return null;
		JsonObject obj = item.getAsJsonObject();
		FriendEntry entry;
		try {
			// Gson fills fields whose names match the JSON keys, such as id, name, online and
			// has_invite.
			entry = GSON.fromJson(obj, FriendEntry.class);
		} catch (RuntimeException e) {
			// Non-boolean flag forms are read below; keep the id from here.
			entry = new FriendEntry();
			entry.id = firstString(obj, "id");
		}
		// Makes sure the field writes below never run on a null entry.
		if (entry == null) entry = new FriendEntry();

		// The aliases are tried in order: username, name, player, display_name, then displayName.
		if (entry.name == null || entry.name.isBlank()) {
			entry.name = firstString(obj, "username", "name", "player", "display_name", "displayName");
		}
		// Entries without a non-blank name are dropped.
		if (entry.name == null || entry.name.isBlank()) return null;
		entry.name = entry.name.trim();

		// A flag is overwritten only when some alias is present, so a value Gson already bound
		// otherwise stays.
		Boolean online = firstBoolean(obj, "online", "is_online", "isOnline");
		if (online != null) entry.online = online;

		Boolean hasInvite = firstBoolean(obj, "has_invite", "hasInvite", "invite_ready", "inviteReady");
		if (hasInvite != null) entry.has_invite = hasInvite;

		Boolean outgoing = firstBoolean(obj, "has_outgoing_invite", "hasOutgoingInvite");
		if (outgoing != null) entry.has_outgoing_invite = outgoing;

		// The top-level flag is read here but applied after the presence block, so it overrides
		// the nested value.
		Boolean joinable = firstBoolean(obj, "joinable", "can_join", "canJoin");
		// Nested `presence` object; a top-level joinable flag takes precedence over its own.
		if (obj.has("presence") && obj.get("presence").isJsonObject()) {
			JsonObject p = obj.getAsJsonObject("presence");
			entry.presence_state = firstString(p, "state");
			entry.presence_detail = firstString(p, "detail");
			entry.presence_version = firstString(p, "version");
			Boolean pJoin = firstBoolean(p, "joinable", "can_join", "canJoin");
			if (pJoin != null) entry.joinable = pJoin;
			// A party_size of 2 or more replaces the detail with the count. For example, 3 becomes
			// detail "3", which presenceLabel shows as "Playing together with 3 players". Smaller
			// values leave the detail as it was, and non-numeric values are caught.
			if (p.has("party_size") && p.get("party_size").isJsonPrimitive()) {
				try {
					int n = p.get("party_size").getAsInt();
					if (n >= 2) entry.presence_detail = Integer.toString(n);
				} catch (Exception ignored) {
				}
			}
		}
		if (joinable != null) entry.joinable = joinable;
		return entry;
	}

	/**
	 * Read a boolean-ish value. Accepts JSON booleans, numeric 0/1, and string forms like
	 * "true"/"1"/"online". Returns null when the key is missing so callers can keep the
	 * previous value instead of clobbering it with a default-false.
	 */
	private static Boolean firstBoolean(JsonObject obj, String... keys) {
		// Unrecognised values fall through to the next alias. For example, "Online" trims and
		// lowercases to true, 2 is non-zero and gives true, while "yes" matches nothing and the
		// next key is tried.
		for (String key : keys) {
			if (!obj.has(key) || obj.get(key).isJsonNull()) continue;
			JsonElement el = obj.get(key);
			if (el.isJsonPrimitive()) {
				JsonPrimitive prim = el.getAsJsonPrimitive();
				if (prim.isBoolean()) return prim.getAsBoolean();
				if (prim.isNumber()) return prim.getAsInt() != 0;
				if (prim.isString()) {
					String v = prim.getAsString().trim().toLowerCase();
					if (v.equals("true") || v.equals("1") || v.equals("online")) return true;
					if (v.equals("false") || v.equals("0") || v.equals("offline")) return false;
				}
			}
		}
		return null;
	}

	/**
	 * Only non-empty string primitives count. A numeric value such as "id": 42 is skipped and can
	 * give null.
	 */
	private static String firstString(JsonObject obj, String... keys) {
		for (String key : keys) {
			if (!obj.has(key) || obj.get(key).isJsonNull()) continue;
			JsonElement el = obj.get(key);
			if (el.isJsonPrimitive() && el.getAsJsonPrimitive().isString()) {
				String v = el.getAsString().trim();
				if (!v.isEmpty()) return v;
			}
		}
		return null;
	}

	/**
	 * Serialises to {"username": ...} for postUsername.
	 */
	@Environment(EnvType.CLIENT)
	private record UsernamePayload(String username) {
	}

	@Environment(EnvType.CLIENT)
	private record JoinRequestResponsePayload(String username, boolean accept) {
	}

	@Environment(EnvType.CLIENT)
	public record FriendsStatus(
		List<FriendEntry> friends,
		List<FriendEntry> incomingRequests,
		List<FriendEntry> outgoingRequests,
		List<FriendEntry> blocked
	) {
		/**
		 * Null lists become empty, and the others are copied into immutable lists. List.copyOf
		 * rejects null elements, which parseEntryArray never adds.
		 */
		public FriendsStatus {
			friends = friends == null ? List.of() : List.copyOf(friends);
			incomingRequests = incomingRequests == null ? List.of() : List.copyOf(incomingRequests);
			outgoingRequests = outgoingRequests == null ? List.of() : List.copyOf(outgoingRequests);
			blocked = blocked == null ? List.of() : List.copyOf(blocked);
		}

		public static FriendsStatus empty() {
			return new FriendsStatus(List.of(), List.of(), List.of(), List.of());
		}

		/**
		 * True only when all four lists are empty.
		 */
		public boolean isEmpty() {
			return friends.isEmpty()
				&& incomingRequests.isEmpty()
				&& outgoingRequests.isEmpty()
				&& blocked.isEmpty();
		}
	}

	@Environment(EnvType.CLIENT)
	public static final class FriendEntry {
		/**
		 * The public fields carry the JSON key names, so Gson binds them without field mapping.
		 */
		public String id;
		public String name;
		public boolean online;
		public boolean has_invite;
		public boolean has_outgoing_invite;
		public boolean joinable;
		public String presence_state;
		public String presence_detail;
		public String presence_version;

		/**
		 * A null name shows as "?".
		 */
		public String displayName() {
			return name == null ? "?" : name.trim();
		}

		public boolean hasInvite() {
			return has_invite;
		}

		public boolean hasOutgoingInvite() {
			return has_outgoing_invite;
		}

		/** True when flagged joinable, or when the presence state is singleplayer or together. */
		public boolean isJoinable() {
			if (joinable) return true;
			// The state is trimmed and lowercased first, so " Together " with joinable false still
			// returns true.
			String state = presence_state == null ? "" : presence_state.trim().toLowerCase();
			return state.equals("singleplayer") || state.equals("together");
		}

		/** Readable presence text, or null when there is none or it is hidden. */
		public String presenceLabel() {
			// State matching ignores case and surrounding spaces. An unknown state shows the
			// detail, or the raw state when there is no detail.
			if (presence_state == null || presence_state.isBlank()) return null;
			String state = presence_state.trim().toLowerCase();
			if (state.equals("hidden") || state.equals("none")) return null;
			String detail = presence_detail == null ? "" : presence_detail.trim();
			return switch (state) {
				case "launcher" -> "In Launcher";
				case "menu" -> "In starting screen";
				case "singleplayer" -> "In singleplayer";
				case "multiplayer" -> detail.isEmpty() ? "Playing on a server" : "Playing on " + detail;
				case "together" -> {
					// Only a numeric detail of 2 or more uses the count wording. A detail of
					// "Alex" fails to parse and gives "Playing together with Alex", and "1" gives
					// "Playing together with 1".
					int n = 0;
					try {
						n = Integer.parseInt(detail.trim());
					} catch (NumberFormatException ignored) {
					}
					if (n >= 2) yield "Playing together with " + n + " players";
					yield detail.isEmpty() ? "Playing together" : "Playing together with " + detail;
				}
				// The fallback returns presence_state untrimmed, as received.
				default -> detail.isEmpty() ? presence_state : detail;
			};
		}
	}
}

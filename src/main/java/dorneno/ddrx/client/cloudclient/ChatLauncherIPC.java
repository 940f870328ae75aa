/*
 * Talks to the launcher's local chat and group HTTP endpoints on behalf of the client UI. Each
 * public method builds a query URL or a JSON body and sends it asynchronously through one shared
 * HttpClient. Results always reach the caller through notifyClient, on the client's executor,
 * never on the HTTP thread. The two GET paths parse loosely shaped JSON, accepting several
 * alternative key names, into immutable lists of Conversation and ChatMessage records, and deliver
 * an empty list on any failure. POST paths report a boolean, or the new conversation id for group
 * creation.
 */
package dorneno.ddrx.client.cloudclient;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_310;

import dorneno.ddrx.DorneNo;

@Environment(EnvType.CLIENT)
public final class ChatLauncherIPC {

    private static final Gson GSON = new Gson();
    /**
     * One client is shared by every request. It has a 3-second connect limit, and each request
     * also sets its own 5-second overall timeout.
     */
    private static final HttpClient CLIENT = HttpClient.newBuilder()
            .connectTimeout(Duration.ofSeconds(3))
            .build();

    /**
     * Declared above the endpoint fields, which read it while static initializers run in textual
     * order.
     */
    private static final String BASE = FriendsLauncherIPC.IPC_BASE;

    /**
     * Each URL is read once at class initialization from the named system property, defaulting to
     * BASE plus the path. A property set later has no effect.
     */
    public static final String CONVERSATIONS_URL =
            endpoint("cloudClient.chatConversationsIpcUrl", "/chat/conversations");
    public static final String HISTORY_URL =
            endpoint("cloudClient.chatHistoryIpcUrl", "/chat/history");
    public static final String SEND_URL =
            endpoint("cloudClient.chatSendIpcUrl", "/chat/send");
    public static final String EDIT_URL =
            endpoint("cloudClient.chatEditIpcUrl", "/chat/edit");
    public static final String DELETE_URL =
            endpoint("cloudClient.chatDeleteIpcUrl", "/chat/delete");
    public static final String FORWARD_URL =
            endpoint("cloudClient.chatForwardIpcUrl", "/chat/forward");
    public static final String GROUP_CREATE_URL =
            endpoint("cloudClient.groupCreateIpcUrl", "/group/create");
    public static final String GROUP_INVITE_URL =
            endpoint("cloudClient.groupInviteIpcUrl", "/group/invite");
    public static final String GROUP_LEAVE_URL =
            endpoint("cloudClient.groupLeaveIpcUrl", "/group/leave");
    public static final String GROUP_KICK_URL =
            endpoint("cloudClient.groupKickIpcUrl", "/group/kick");
    public static final String GROUP_PERMS_URL =
            endpoint("cloudClient.groupSetPermsIpcUrl", "/group/set-perms");

    private ChatLauncherIPC() {
    }

    public static void conversationsAsync(Consumer<List<Conversation>> callback) {
        getAsync(CONVERSATIONS_URL, ChatLauncherIPC::parseConversations, callback, List.of());
    }

    public static void historyAsync(
            String conversationId, String beforeId, int limit, Consumer<List<ChatMessage>> callback) {
        // The limit is clamped to 1..100, so 0 becomes 1 and 250 becomes 100. before_id is
        // appended only when non-blank. A null conversationId is encoded as an empty value.
        String url = HISTORY_URL + "?conversation_id=" + encode(conversationId)
                + "&limit=" + Math.max(1, Math.min(limit, 100))
                + (beforeId == null || beforeId.isBlank() ? "" : "&before_id=" + encode(beforeId));
        getAsync(url, ChatLauncherIPC::parseMessages, callback, List.of());
    }

    public static void sendAsync(String conversationId, String content, Consumer<Boolean> callback) {
        // Convenience overload that addresses the message by conversation only, with no peer.
        sendAsync(conversationId, null, content, callback);
    }

    public static void sendAsync(
            String conversationId, String peer, String content, Consumer<Boolean> callback) {
        JsonObject body = new JsonObject();
        // Each target field is trimmed and left out when null or blank, so a call with both blank
        // sends only kind and body. A null content is sent as an empty body.
        if (conversationId != null && !conversationId.isBlank()) {
            body.addProperty("conversation_id", conversationId.trim());
        }
        if (peer != null && !peer.isBlank()) {
            body.addProperty("peer", peer.trim());
        }
        body.addProperty("kind", "text");
        body.addProperty("body", content == null ? "" : content);
        postAsync(SEND_URL, body, callback);
    }

    public static void editAsync(
            String conversationId, String messageId, String content, Consumer<Boolean> callback) {
        // Null arguments reach the server as empty strings, through payload.
        postAsync(EDIT_URL, payload("conversation_id", conversationId, "message_id", messageId, "body", content), callback);
    }

    public static void deleteAsync(
            String conversationId, String messageId, boolean forEveryone, Consumer<Boolean> callback) {
        JsonObject body = payload("conversation_id", conversationId, "message_id", messageId);
        // The flag is sent as the string "all" or "self", not as a JSON boolean.
        body.addProperty("for", forEveryone ? "all" : "self");
        postAsync(DELETE_URL, body, callback);
    }

    public static void forwardAsync(
            String messageId, String targetConversationId, Consumer<Boolean> callback) {
        postAsync(FORWARD_URL, payload("message_id", messageId, "target_conversation_id", targetConversationId), callback);
    }

    public static void createGroupAsync(
            String title, List<String> invitees, Consumer<String> callback) {
        // invitees must be non-null. Null or blank entries are skipped and the rest are trimmed,
        // so [" a ", "", null] sends ["a"].
        JsonObject body = payload("title", title);
        JsonArray members = new JsonArray();
        for (String invitee : invitees) {
            if (invitee != null && !invitee.isBlank()) {
                members.add(invitee.trim());
            }
        }
        body.add("members", members);
        // The id is taken from the first of the three keys with a usable value. A reply without
        // one and a failed request both deliver null, so the caller cannot tell the two apart.
        postJsonAsync(GROUP_CREATE_URL, body, response -> {
            String id = firstString(response, "conversation_id", "conversationId", "id");
            notifyClient(callback, id);
        }, () -> notifyClient(callback, null));
    }

    public static void inviteToGroupAsync(
            String conversationId, String username, Consumer<Boolean> callback) {
        postAsync(GROUP_INVITE_URL, payload("conversation_id", conversationId, "username", username), callback);
    }

    public static void leaveGroupAsync(String conversationId, Consumer<Boolean> callback) {
        postAsync(GROUP_LEAVE_URL, payload("conversation_id", conversationId), callback);
    }

    public static void kickFromGroupAsync(
            String conversationId, String username, Consumer<Boolean> callback) {
        postAsync(GROUP_KICK_URL, payload("conversation_id", conversationId, "username", username), callback);
    }

    public static void setGroupPermissionsAsync(
            String conversationId, String username, String permissions, Consumer<Boolean> callback) {
        postAsync(GROUP_PERMS_URL,
                payload("conversation_id", conversationId, "username", username, "permissions", permissions),
                callback);
    }

    private static String endpoint(String property, String path) {
        return System.getProperty(property, BASE + path);
    }

    private static String encode(String value) {
        // Null is encoded as an empty string, so the query parameter is present but empty.
        return URLEncoder.encode(value == null ? "" : value, StandardCharsets.UTF_8);
    }

    // Builds a JSON object from alternating key/value arguments.
    private static JsonObject payload(Object... pairs) {
        JsonObject object = new JsonObject();
        // Stopping at i + 1 < length drops a trailing key that has no value. Booleans become JSON
        // booleans, and every other value becomes a string, with null turned into "". Example:
        // payload("a", 1, "b") gives {"a":"1"}.
        for (int i = 0; i + 1 < pairs.length; i += 2) {
            String key = String.valueOf(pairs[i]);
            Object value = pairs[i + 1];
            if (value instanceof Boolean flag) {
                object.addProperty(key, flag);
            } else {
                object.addProperty(key, value == null ? "" : String.valueOf(value));
            }
        }
        return object;
    }

    private static <T> void getAsync(
            String url, Parser<T> parser, Consumer<T> callback, T fallback) {
        try {
            // Errors thrown while building or sending, such as from URI.create on a malformed URL,
            // go to the outer catch. There they are logged and the fallback is delivered.
            HttpRequest request = HttpRequest.newBuilder(URI.create(url))
                    .timeout(Duration.ofSeconds(5))
                    .header("Accept", "application/json")
                    .GET()
                    .build();
            CLIENT.sendAsync(request, HttpResponse.BodyHandlers.ofString())
                    .whenComplete((response, throwable) -> {
                        // response is null whenever throwable is set, and the short-circuit keeps
                        // the status check from reading it. Any status outside 200..299 delivers
                        // the fallback.
                        if (throwable != null || response.statusCode() < 200 || response.statusCode() >= 300) {
                            logFailure("GET", url, throwable, response);
                            notifyClient(callback, fallback);
                            return;
                        }
                        try {
                            // A body that fails to parse is logged and replaced by the fallback,
                            // so the callback is called exactly once either way.
                            notifyClient(callback, parser.parse(response.body()));
                        } catch (Exception parseError) {
                            DorneNo.LOGGER.warn("[DorneNo] Could not parse chat response from {}: {}",
                                    url, parseError.toString());
                            notifyClient(callback, fallback);
                        }
                    });
        } catch (Exception error) {
            logFailure("GET", url, error, null);
            notifyClient(callback, fallback);
        }
    }

    private static void postAsync(String url, JsonObject body, Consumer<Boolean> callback) {
        // The response body is ignored. Any 2xx reply reports true and any failure reports false.
        postJsonAsync(url, body, response -> notifyClient(callback, true), () -> notifyClient(callback, false));
    }

    private static void postJsonAsync(
            String url, JsonObject body, Consumer<JsonObject> success, Runnable failure) {
        try {
            HttpRequest request = HttpRequest.newBuilder(URI.create(url))
                    .timeout(Duration.ofSeconds(5))
                    .header("Content-Type", "application/json; charset=utf-8")
                    .header("Accept", "application/json")
                    .POST(HttpRequest.BodyPublishers.ofString(GSON.toJson(body), StandardCharsets.UTF_8))
                    .build();
            CLIENT.sendAsync(request, HttpResponse.BodyHandlers.ofString())
                    .whenComplete((response, throwable) -> {
                        if (throwable != null || response.statusCode() < 200 || response.statusCode() >= 300) {
                            logFailure("POST", url, throwable, response);
                            failure.run();
                            return;
                        }
                        try {
                            // Any 2xx reply counts as success. A blank body, a non-object JSON
                            // body or unparseable text is passed on as an empty object rather than
                            // reported as a failure.
                            JsonElement parsed = response.body().isBlank()
                                    ? new JsonObject() : JsonParser.parseString(response.body());
                            success.accept(parsed.isJsonObject() ? parsed.getAsJsonObject() : new JsonObject());
                        } catch (Exception parseError) {
                            success.accept(new JsonObject());
                        }
                    });
        } catch (Exception error) {
            logFailure("POST", url, error, null);
            failure.run();
        }
    }

    private static void logFailure(
            String method, String url, Throwable error, HttpResponse<String> response) {
        // Prefers the exception text. Otherwise it reports the status, or "?" when there is no
        // response.
        String detail = error != null
                ? error.toString()
                : "HTTP " + (response == null ? "?" : response.statusCode());
        DorneNo.LOGGER.warn("[DorneNo] Chat IPC {} {} failed: {}", method, url, detail);
    }

    private static List<Conversation> parseConversations(String body) {
        JsonElement root = JsonParser.parseString(body);
        // Entries that are not objects, or have no usable id, are skipped. Group status is true
        // when any listed flag is true or kind equals "group" in any case.
        JsonArray array = arrayFrom(root, "conversations", "items", "data");
        List<Conversation> result = new ArrayList<>();
        for (JsonElement entry : array) {
            if (!entry.isJsonObject()) {
                continue;
            }
            JsonObject object = entry.getAsJsonObject();
            String id = firstString(object, "id", "conversation_id", "conversationId");
            if (id == null) {
                continue;
            }
            boolean group = firstBoolean(object, "is_group", "isGroup", "group")
                    || "group".equalsIgnoreCase(orEmpty(firstString(object, "kind")));
            String peerName = orEmpty(firstString(object, "peer_name", "peerName", "username", "last_sender"));
            // When no direct name field exists, the first member object with a non-blank username
            // or name becomes peerName.
            if (peerName.isBlank() && object.has("members") && object.get("members").isJsonArray()) {
                for (JsonElement member : object.getAsJsonArray("members")) {
                    if (!member.isJsonObject()) {
                        continue;
                    }
                    String username = firstString(member.getAsJsonObject(), "username", "name");
                    if (username != null && !username.isBlank()) {
                        peerName = username;
                        break;
                    }
                }
            }
            String preview = orEmpty(firstString(object, "preview", "last_message", "lastMessage"));
            // A last_message object is not a string value, so the first lookup misses it. This
            // second step reads its body, content or text instead.
            if (preview.isBlank() && object.has("last_message") && object.get("last_message").isJsonObject()) {
                preview = orEmpty(firstString(object.getAsJsonObject("last_message"), "body", "content", "text"));
            }
            String title = orEmpty(firstString(object, "title", "name", "display_name", "displayName"));
            // Title falls back to peerName, so a conversation with only {"id":"7","username":"x"}
            // gets the title "x".
            if (title.isBlank()) {
                title = peerName;
            }
            result.add(new Conversation(id, title, peerName,
                    firstString(object, "peer_id", "peerId", "user_id", "userId"),
                    group, preview,
                    firstString(object, "updated_at", "updatedAt")));
        }
        // The copy is immutable, so callers cannot change the list they receive.
        return List.copyOf(result);
    }

    private static List<ChatMessage> parseMessages(String body) {
        JsonElement root = JsonParser.parseString(body);
        JsonArray array = arrayFrom(root, "messages", "items", "data", "history");
        List<ChatMessage> result = new ArrayList<>();
        for (JsonElement entry : array) {
            if (!entry.isJsonObject()) {
                continue;
            }
            JsonObject object = entry.getAsJsonObject();
            String id = firstString(object, "id", "message_id", "messageId");
            if (id == null) {
                continue;
            }
            // When there is no payload object, the whole entry is passed as the payload.
            JsonObject payload = object.has("payload") && object.get("payload").isJsonObject()
                    ? object.getAsJsonObject("payload") : object;
            // senderName, content and type are never null, because orEmpty turns missing values
            // into "". senderId and createdAt may be null.
            result.add(new ChatMessage(id,
                    orEmpty(firstString(object, "sender_name", "senderName", "username", "sender")),
                    firstString(object, "sender_id", "senderId", "user_id", "userId"),
                    firstBoolean(object, "mine", "is_mine", "isMine", "outgoing"),
                    orEmpty(firstString(object, "content", "text", "body")),
                    orEmpty(firstString(object, "type", "message_type", "messageType")),
                    firstString(object, "created_at", "createdAt", "timestamp"),
                    payload));
        }
        return List.copyOf(result);
    }

    private static JsonArray arrayFrom(JsonElement root, String... names) {
        // A top-level array wins. Otherwise the first listed key holding an array is used, so
        // {"items":{},"data":[...]} yields data. Anything else gives an empty array.
        if (root != null && root.isJsonArray()) {
            return root.getAsJsonArray();
        }
        if (root != null && root.isJsonObject()) {
            JsonObject object = root.getAsJsonObject();
            for (String name : names) {
                if (object.has(name) && object.get(name).isJsonArray()) {
                    return object.getAsJsonArray(name);
                }
            }
        }
        return new JsonArray();
    }

    private static String firstString(JsonObject object, String... names) {
        for (String name : names) {
            // Blank strings do not count and the search moves on to the next key. Numbers are
            // turned into text through getAsLong, so an id of 42 becomes "42". Booleans are
            // skipped.
            if (object.has(name) && object.get(name).isJsonPrimitive()) {
                try {
                    JsonPrimitive primitive = object.get(name).getAsJsonPrimitive();
                    if (primitive.isString()) {
                        String value = primitive.getAsString();
                        if (value != null && !value.isBlank()) {
                            return value;
                        }
                    } else if (primitive.isNumber()) {
                        return String.valueOf(primitive.getAsLong());
                    }
                } catch (Exception ignored) {
                }
            }
        }
        return null;
    }

    private static boolean firstBoolean(JsonObject object, String... names) {
        for (String name : names) {
            if (object.has(name) && object.get(name).isJsonPrimitive()) {
                try {
                    // The first key holding any primitive decides the result, and later keys are
                    // checked only if getAsBoolean throws.
                    return object.get(name).getAsBoolean();
                } catch (Exception ignored) {
                }
            }
        }
        return false;
    }

    private static String orEmpty(String value) {
        return value == null ? "" : value;
    }

    private static <T> void notifyClient(Consumer<T> callback, T value) {
        // A null callback is ignored. Otherwise the value is posted with client.execute, and
        // nothing is delivered if method_1551() returns null.
        if (callback == null) {
            return;
        }
        class_310 client = class_310.method_1551();
        if (client != null) {
            client.execute(() -> callback.accept(value));
        }
    }

    @Environment(EnvType.CLIENT)
    private interface Parser<T> {
        T parse(String body);
    }

    @Environment(EnvType.CLIENT)
    public record Conversation(
            String id,
            String title,
            String peerName,
            String peerId,
            boolean group,
            String preview,
            String updatedAt
    ) {
        public String displayName() {
            // Falls back from title to peerName, then to the literal "Conversation". Both fields
            // are non-null when built by parseConversations.
            return !title.isBlank() ? title : (!peerName.isBlank() ? peerName : "Conversation");
        }
    }

    @Environment(EnvType.CLIENT)
    public record ChatMessage(
            String id,
            String senderName,
            String senderId,
            boolean mine,
            String content,
            String type,
            String createdAt,
            JsonObject payload
    ) {
        public boolean special() {
            // type is compared without regard to case. It is never null for messages built by
            // parseMessages, because a missing type becomes "".
            return type.equalsIgnoreCase("world_invite")
                    || type.equalsIgnoreCase("join_request")
                    || type.equalsIgnoreCase("modpack_share");
        }
    }
}

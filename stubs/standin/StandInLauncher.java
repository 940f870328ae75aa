// Stand-in for the CloudClient launcher, not the launcher: a loopback HTTP server answering the mod's launcher calls from state it keeps.
package standin;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.BiConsumer;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/**
 * Started as {@code standin.StandInLauncher [port] [seed.json]} (port 17474 by default) on 127.0.0.1.
 * The seed names the users ({@code self} is the one the mod plays; ids are their offline UUIDs unless
 * given), their presence and open LAN world, and who are friends, who asked whom, who blocked whom, the
 * world invites, join requests and conversations. Every request acts as {@code self}, or as the user a
 * {@code ?as=NAME} query names, so a run can play the other side too. A POST changes the state and
 * queues the notifications it makes for either side; a GET reports the state; a notification is
 * returned once. Refusals are JSON {@code {"error": ...}} with 400, 403, 404 or 409.
 */
public final class StandInLauncher {
    private static final DateTimeFormatter TIME =
            DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'").withZone(ZoneOffset.UTC);

    private final HttpServer server;
    private final Map<String, User> users = new LinkedHashMap<>();
    private final Set<Link> friends = new HashSet<>();
    private final Set<Link> requests = new HashSet<>();
    private final Set<Link> blocks = new HashSet<>();
    private final Set<Link> joinRequests = new HashSet<>();
    private final Map<Link, String> invites = new HashMap<>();
    private final Map<String, Conversation> conversations = new LinkedHashMap<>();
    private final long session = System.currentTimeMillis();
    private final User self;
    private long generation;
    private long lastTime;
    private int nextId;

    private StandInLauncher(int port, JsonObject seed) throws IOException {
        for (JsonElement u : array(seed, "users")) {
            JsonObject o = u.getAsJsonObject();
            User user = new User(o.get("name").getAsString(), o.has("id") ? o.get("id").getAsString() : null);
            user.presence = o.has("presence") ? o.getAsJsonObject("presence") : null;
            user.lan = o.has("lan") ? o.getAsJsonObject("lan") : null;
            users.put(user.key(), user);
        }
        String selfName = seed.has("self") ? seed.get("self").getAsString() : StandInWorld.PLAYER_NAME;
        self = users.computeIfAbsent(selfName.toLowerCase(Locale.ROOT), k -> new User(selfName, null));
        pairs(seed, "friends", (a, b) -> befriend(a, b, true));
        pairs(seed, "requests", (a, b) -> requests.add(new Link(a, b)));
        pairs(seed, "blocked", (a, b) -> blocks.add(new Link(a, b)));
        pairs(seed, "invites", (a, b) -> invites.put(new Link(a, b), id("i")));
        pairs(seed, "join_requests", (a, b) -> joinRequests.add(new Link(a, b)));
        for (JsonElement c : array(seed, "conversations")) {
            JsonObject o = c.getAsJsonObject();
            Conversation conversation = new Conversation(o.has("id") ? o.get("id").getAsString() : id("c"),
                    o.has("group") && o.get("group").getAsBoolean(), o.has("title") ? o.get("title").getAsString() : "");
            for (JsonElement m : array(o, "members")) {
                conversation.perms.put(user(m.getAsString()), conversation.group && conversation.perms.isEmpty() ? "owner" : "member");
            }
            for (JsonElement m : array(o, "messages")) {
                JsonObject mo = m.getAsJsonObject();
                conversation.add(this, user(mo.get("sender").getAsString()), "text", mo.get("body").getAsString());
            }
            conversations.put(conversation.id, conversation);
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** Starts a launcher on {@code port} (0: any free one) with the state of the seed file (null: only the host's player). */
    public static StandInLauncher start(int port, Path seed) throws IOException {
        JsonObject state = seed == null ? new JsonObject()
                : JsonParser.parseString(Files.readString(seed)).getAsJsonObject();
        return new StandInLauncher(port, state);
    }

    public static void main(String[] args) throws IOException {
        StandInLauncher launcher = start(args.length > 0 ? Integer.parseInt(args[0]) : 17474,
                args.length > 1 ? Path.of(args[1]) : null);
        System.out.println("Stand-in launcher on http://127.0.0.1:" + launcher.port() + " as " + launcher.self.name
                + "; point the mod at it with -DcloudClient.launcherIpcBase=http://127.0.0.1:" + launcher.port()
                + " -DcloudClient.lanIpcUrl=http://127.0.0.1:" + launcher.port() + "/lan");
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        String method = exchange.getRequestMethod();
        String path = exchange.getRequestURI().getPath();
        Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
        int status = 200;
        JsonObject reply;
        String as = "";
        try (exchange) {
            try {
                User caller = query.containsKey("as") ? user(query.get("as")) : self;
                as = caller.name;
                JsonObject body = new JsonObject();
                if ("POST".equals(method)) {
                    JsonElement parsed = JsonParser.parseString(new String(exchange.getRequestBody().readAllBytes(),
                            StandardCharsets.UTF_8));
                    if (!parsed.isJsonObject()) {
                        throw new Refused(400, "expected a JSON object");
                    }
                    body = parsed.getAsJsonObject();
                }
                reply = answer(method + " " + path, caller, query, body);
                if ("POST".equals(method)) {
                    generation++;
                }
            } catch (Refused e) {
                status = e.status;
                reply = new JsonObject();
                reply.addProperty("error", e.getMessage());
            } catch (RuntimeException e) {
                status = 400;
                reply = new JsonObject();
                reply.addProperty("error", String.valueOf(e.getMessage()));
            }
            System.out.println("[StandInLauncher] " + method + " " + path + (as.isEmpty() ? "" : " as " + as) + " -> " + status);
            byte[] bytes = reply.toString().getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            exchange.sendResponseHeaders(status, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        }
    }

    private JsonObject answer(String route, User caller, Map<String, String> query, JsonObject body) {
        return switch (route) {
            case "GET /friends" -> friendsOf(caller);
            case "GET /presence-online" -> {
                JsonObject out = ok();
                out.addProperty("synced", true);
                out.addProperty("session", session);
                out.addProperty("generation", generation);
                JsonArray ids = new JsonArray();
                for (User u : users.values()) {
                    if (friends.contains(new Link(caller, u)) && u.online()) {
                        ids.add(u.id);
                    }
                }
                out.add("uuids", ids);
                yield out;
            }
            case "GET /presence" -> caller.presence == null ? new JsonObject() : caller.presence;
            case "POST /presence" -> setPresence(caller, body);
            case "GET /lan" -> caller.lan == null ? new JsonObject() : caller.lan;
            case "POST /lan" -> {
                int port = body.has("port") ? body.get("port").getAsInt() : 0;
                if (port <= 0 || port > 65535) {
                    throw new Refused(400, "port must be 1-65535");
                }
                caller.lan = new JsonObject();
                caller.lan.addProperty("port", port);
                caller.lan.addProperty("world_name", string(body, "world_name"));
                yield ok();
            }
            case "GET /notifications" -> {
                JsonObject out = ok();
                JsonArray list = new JsonArray();
                caller.notifications.forEach(list::add);
                caller.notifications.clear();
                out.add("notifications", list);
                yield out;
            }
            case "GET /chat/conversations" -> {
                JsonObject out = ok();
                JsonArray list = new JsonArray();
                for (Conversation c : conversations.values()) {
                    if (c.perms.containsKey(caller)) {
                        list.add(c.json(caller));
                    }
                }
                out.add("conversations", list);
                yield out;
            }
            case "GET /chat/history" -> history(conversation(query.get("conversation_id"), caller), caller, query);
            case "POST /chat/send", "POST /chat/edit", "POST /chat/delete", "POST /chat/forward" -> chat(route, caller, body);
            case "POST /group/create", "POST /group/invite", "POST /group/kick", "POST /group/leave",
                 "POST /group/set-perms" -> group(route, caller, body);
            case "POST /respond-join-request" -> {
                User guest = user(string(body, "username"));
                if (!joinRequests.remove(new Link(guest, caller))) {
                    throw new Refused(404, guest.name + " has not asked to join " + caller.name);
                }
                if (body.get("accept").getAsBoolean()) {
                    acceptJoin(caller, guest);
                } else {
                    notify(guest, "join-request-denied", caller, "");
                }
                yield ok();
            }
            default -> {
                if (!route.startsWith("POST /")) {
                    throw new Refused(404, "no such path");
                }
                userAction(route.substring("POST /".length()), caller, user(string(body, "username")));
                yield ok();
            }
        };
    }

    private JsonObject friendsOf(User viewer) {
        JsonObject out = ok();
        JsonArray friendList = new JsonArray();
        JsonArray incoming = new JsonArray();
        JsonArray outgoing = new JsonArray();
        JsonArray blocked = new JsonArray();
        for (User u : users.values()) {
            if (friends.contains(new Link(viewer, u))) {
                friendList.add(entry(viewer, u));
            }
            if (requests.contains(new Link(u, viewer))) {
                incoming.add(entry(viewer, u));
            }
            if (requests.contains(new Link(viewer, u))) {
                outgoing.add(entry(viewer, u));
            }
            if (blocks.contains(new Link(viewer, u))) {
                blocked.add(entry(viewer, u));
            }
        }
        out.add("friends", friendList);
        out.add("incoming", incoming);
        out.add("outgoing", outgoing);
        out.add("blocked", blocked);
        return out;
    }

    /** A person as the viewer sees them: presence only for friends. */
    private JsonObject entry(User viewer, User u) {
        boolean online = friends.contains(new Link(viewer, u)) && u.online();
        JsonObject e = new JsonObject();
        e.addProperty("id", u.id);
        e.addProperty("name", u.name);
        e.addProperty("online", online);
        e.addProperty("has_invite", invites.containsKey(new Link(u, viewer)));
        e.addProperty("has_outgoing_invite", invites.containsKey(new Link(viewer, u)));
        e.addProperty("joinable", online && u.presence.has("joinable") && u.presence.get("joinable").getAsBoolean());
        if (online) {
            e.add("presence", u.presence);
        }
        return e;
    }

    private JsonObject setPresence(User caller, JsonObject body) {
        String state = string(body, "state");
        if (state.isEmpty()) {
            throw new Refused(400, "state is required");
        }
        boolean wasOnline = caller.online();
        String before = caller.presence == null ? "" : string(caller.presence, "state") + "/" + string(caller.presence, "detail");
        JsonObject presence = new JsonObject();
        presence.addProperty("state", state);
        presence.addProperty("detail", string(body, "detail"));
        presence.addProperty("version", string(body, "version"));
        presence.addProperty("joinable", body.has("joinable") && body.get("joinable").getAsBoolean());
        caller.presence = presence;
        if (caller.online() && !before.equals(state + "/" + string(presence, "detail"))) {
            String detail = string(presence, "detail");
            for (User f : users.values()) {
                if (friends.contains(new Link(f, caller))) {
                    notify(f, wasOnline ? "friend-activity" : "friend-online", caller,
                            wasOnline ? caller.name + ": " + state + (detail.isEmpty() ? "" : " (" + detail + ")") : "");
                }
            }
        }
        return ok();
    }

    private void userAction(String action, User caller, User target) {
        Link out = new Link(caller, target);
        Link in = new Link(target, caller);
        boolean friend = friends.contains(out);
        switch (action) {
            case "send-request" -> {
                refuseIf(target == caller, 400, "cannot befriend oneself");
                refuseIf(friend || requests.contains(out), 409, "already friends or asked");
                refuseIf(blocks.contains(out) || blocks.contains(in), 403, "blocked");
                requests.add(out);
                notify(caller, "request-sent", target, "");
                notify(target, "friend-request-received", caller, "");
            }
            case "accept-request" -> {
                refuseIf(!requests.remove(in), 404, target.name + " has not asked");
                requests.remove(out);
                befriend(caller, target, true);
                notify(caller, "friend-added-success", target, "");
                notify(target, "request-accepted", caller, "");
            }
            case "block-user" -> {
                refuseIf(blocks.contains(out), 409, "already blocked");
                befriend(caller, target, false);
                for (Link link : List.of(out, in)) {
                    requests.remove(link);
                    joinRequests.remove(link);
                    invites.remove(link);
                }
                blocks.add(out);
                notify(caller, "user-blocked", target, "");
            }
            case "unblock-user" -> {
                refuseIf(!blocks.remove(out), 404, target.name + " is not blocked");
                notify(caller, "user-unblocked", target, "");
            }
            case "remove-friend" -> {
                refuseIf(!friend, 404, target.name + " is not a friend");
                befriend(caller, target, false);
                invites.remove(out);
                invites.remove(in);
            }
            case "invite-to-world" -> {
                refuseIf(!friend, 403, target.name + " is not a friend");
                refuseIf(caller.lan == null, 409, caller.name + " has no world open to LAN");
                if (joinRequests.remove(in)) {
                    acceptJoin(caller, target);
                    return;
                }
                String inviteId = id("i");
                invites.put(out, inviteId);
                worldNotification(target, "world-invite", caller, inviteId, false);
                chatMessage(caller, target, "world_invite", caller.name + " invited you to " + string(caller.lan, "world_name"));
            }
            case "accept-world-invite" -> {
                refuseIf(!invites.containsKey(in), 404, "no invite from " + target.name);
                refuseIf(target.lan == null, 409, target.name + " has no world open to LAN");
                worldNotification(caller, "world-invite", target, invites.remove(in), true);
            }
            case "reject-world-invite" -> refuseIf(invites.remove(in) == null, 404, "no invite from " + target.name);
            case "revoke-world-invite" -> {
                String inviteId = invites.remove(out);
                refuseIf(inviteId == null, 404, "no invite to " + target.name);
                notify(target, "world-invite-cancelled", caller, "").addProperty("invite_id", inviteId);
            }
            case "request-join" -> {
                refuseIf(!friend, 403, target.name + " is not a friend");
                refuseIf(!joinRequests.add(out), 409, "already asked");
                notify(caller, "join-request-sent", target, "");
                notify(target, "join-request", caller, "");
                chatMessage(caller, target, "join_request", caller.name + " asks to join your world");
            }
            default -> throw new Refused(404, "no such path");
        }
    }

    /** The host lets the guest in: ready to join when the host's world is open, else an invite to accept later. */
    private void acceptJoin(User host, User guest) {
        String inviteId = id("i");
        if (host.lan == null) {
            invites.put(new Link(host, guest), inviteId);
        }
        worldNotification(guest, "join-request-accepted", host, inviteId, host.lan != null);
    }

    private void worldNotification(User to, String type, User host, String inviteId, boolean ready) {
        JsonObject n = notify(to, type, host, "");
        n.addProperty("invite_id", inviteId);
        n.addProperty("ready", ready);
        if (host.lan != null) {
            n.addProperty("world_name", string(host.lan, "world_name"));
            n.addProperty("join_host", "127.0.0.1");
            n.addProperty("join_port", host.lan.get("port").getAsInt());
        }
    }

    private JsonObject chat(String route, User caller, JsonObject body) {
        JsonObject out = ok();
        switch (route) {
            case "POST /chat/send" -> {
                String text = string(body, "body");
                refuseIf(text.isBlank(), 400, "body is required");
                Conversation c;
                if (body.has("conversation_id")) {
                    c = conversation(string(body, "conversation_id"), caller);
                } else {
                    User peer = user(string(body, "peer"));
                    refuseIf(!friends.contains(new Link(caller, peer)), 403, peer.name + " is not a friend");
                    c = direct(caller, peer);
                }
                Message m = c.add(this, caller, body.has("kind") ? string(body, "kind") : "text", text);
                notify(caller, "action-confirm", caller, "chat send ok");
                out.addProperty("conversation_id", c.id);
                out.addProperty("message_id", m.id);
            }
            case "POST /chat/edit" -> {
                Message m = own(conversation(string(body, "conversation_id"), caller), string(body, "message_id"), caller);
                refuseIf(string(body, "body").isBlank(), 400, "body is required");
                m.body = string(body, "body");
                m.edited = true;
            }
            case "POST /chat/delete" -> {
                Conversation c = conversation(string(body, "conversation_id"), caller);
                switch (string(body, "for")) {
                    case "all" -> c.messages.remove(own(c, string(body, "message_id"), caller));
                    case "self" -> c.message(string(body, "message_id")).hiddenFor.add(caller);
                    default -> throw new Refused(400, "for must be all or self");
                }
            }
            default -> {
                String messageId = string(body, "message_id");
                Message original = conversations.values().stream()
                        .filter(c -> c.perms.containsKey(caller) && c.find(messageId) != null)
                        .map(c -> c.find(messageId)).findFirst().orElseThrow(() -> new Refused(404, "no message " + messageId));
                Conversation target = conversation(string(body, "target_conversation_id"), caller);
                out.addProperty("message_id", target.add(this, caller, "text", original.body).id);
            }
        }
        return out;
    }

    private JsonObject group(String route, User caller, JsonObject body) {
        JsonObject out = ok();
        if (route.equals("POST /group/create")) {
            refuseIf(string(body, "title").isBlank(), 400, "title is required");
            Conversation c = new Conversation(id("c"), true, string(body, "title"));
            c.perms.put(caller, "owner");
            for (JsonElement member : array(body, "members")) {
                c.perms.putIfAbsent(user(member.getAsString()), "member");
            }
            conversations.put(c.id, c);
            out.addProperty("conversation_id", c.id);
            return out;
        }
        Conversation c = conversation(string(body, "conversation_id"), caller);
        refuseIf(!c.group, 400, c.id + " is not a group");
        if (route.equals("POST /group/leave")) {
            c.perms.remove(caller);
            return out;
        }
        User member = user(string(body, "username"));
        String role = c.perms.get(caller);
        switch (route) {
            case "POST /group/invite" -> refuseIf(c.perms.putIfAbsent(member, "member") != null, 409, "already a member");
            case "POST /group/kick" -> {
                refuseIf(!role.equals("owner") && !role.equals("admin"), 403, "only the owner or an admin may kick");
                refuseIf(c.perms.remove(member) == null, 404, member.name + " is not a member");
            }
            default -> {
                refuseIf(!role.equals("owner"), 403, "only the owner may set permissions");
                refuseIf(!c.perms.containsKey(member) || string(body, "permissions").isBlank(), 400, "no such member or permissions");
                c.perms.put(member, string(body, "permissions"));
            }
        }
        return out;
    }

    private JsonObject history(Conversation c, User caller, Map<String, String> query) {
        List<Message> visible = c.messages.stream().filter(m -> !m.hiddenFor.contains(caller)).toList();
        int end = visible.size();
        if (query.containsKey("before_id")) {
            end = 0;
            while (end < visible.size() && !visible.get(end).id.equals(query.get("before_id"))) {
                end++;
            }
        }
        int limit = query.containsKey("limit") ? Integer.parseInt(query.get("limit")) : 50;
        JsonArray list = new JsonArray();
        for (Message m : visible.subList(Math.max(0, end - limit), end)) {
            JsonObject o = new JsonObject();
            o.addProperty("id", m.id);
            o.addProperty("sender_name", m.sender.name);
            o.addProperty("sender_id", m.sender.id);
            o.addProperty("body", m.body);
            o.addProperty("type", m.type);
            o.addProperty("created_at", m.createdAt);
            o.addProperty("edited", m.edited);
            list.add(o);
        }
        JsonObject out = ok();
        out.add("messages", list);
        return out;
    }

    private void chatMessage(User from, User to, String type, String text) {
        direct(from, to).add(this, from, type, text);
    }

    private Conversation direct(User a, User b) {
        for (Conversation c : conversations.values()) {
            if (!c.group && c.perms.keySet().equals(Set.of(a, b))) {
                return c;
            }
        }
        Conversation c = new Conversation(id("c"), false, "");
        c.perms.put(a, "member");
        c.perms.put(b, "member");
        conversations.put(c.id, c);
        return c;
    }

    private Conversation conversation(String id, User caller) {
        Conversation c = conversations.get(id);
        refuseIf(c == null, 404, "no conversation " + id);
        refuseIf(!c.perms.containsKey(caller), 403, caller.name + " is not in " + id);
        return c;
    }

    private static Message own(Conversation c, String messageId, User caller) {
        Message m = c.message(messageId);
        refuseIf(m.sender != caller, 403, "not your message");
        return m;
    }

    private JsonObject notify(User to, String type, User about, String message) {
        JsonObject n = new JsonObject();
        n.addProperty("id", id("n"));
        n.addProperty("type", type);
        n.addProperty("username", about.name);
        n.addProperty("message", message);
        n.addProperty("created_at", System.currentTimeMillis());
        to.notifications.add(n);
        return n;
    }

    private void befriend(User a, User b, boolean on) {
        for (Link link : List.of(new Link(a, b), new Link(b, a))) {
            if (on) {
                friends.add(link);
            } else {
                friends.remove(link);
            }
        }
    }

    private User user(String name) {
        refuseIf(name == null || name.isBlank(), 400, "username is required");
        User u = users.get(name.trim().toLowerCase(Locale.ROOT));
        refuseIf(u == null, 404, "no user '" + name + "'");
        return u;
    }

    private void pairs(JsonObject seed, String key, BiConsumer<User, User> add) {
        for (JsonElement pair : array(seed, key)) {
            add.accept(user(pair.getAsJsonArray().get(0).getAsString()), user(pair.getAsJsonArray().get(1).getAsString()));
        }
    }

    private String id(String prefix) {
        return prefix + (++nextId);
    }

    /** Now as a sortable timestamp, strictly later than the one before. */
    private String time() {
        lastTime = Math.max(System.currentTimeMillis(), lastTime + 1);
        return TIME.format(Instant.ofEpochMilli(lastTime));
    }

    private static JsonArray array(JsonObject o, String key) {
        return o.has(key) && o.get(key).isJsonArray() ? o.getAsJsonArray(key) : new JsonArray();
    }

    private static String string(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : "";
    }

    private static JsonObject ok() {
        JsonObject o = new JsonObject();
        o.addProperty("ok", true);
        return o;
    }

    private static void refuseIf(boolean refused, int status, String message) {
        if (refused) {
            throw new Refused(status, message);
        }
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> out = new HashMap<>();
        if (raw != null) {
            for (String part : raw.split("&")) {
                int eq = part.indexOf('=');
                if (eq > 0) {
                    out.put(part.substring(0, eq), URLDecoder.decode(part.substring(eq + 1), StandardCharsets.UTF_8));
                }
            }
        }
        return out;
    }

    private static final class User {
        final String name;
        final String id;
        final List<JsonObject> notifications = new ArrayList<>();
        JsonObject presence;
        JsonObject lan;

        User(String name, String id) {
            this.name = name;
            this.id = id != null ? id : UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8)).toString();
        }

        String key() {
            return name.toLowerCase(Locale.ROOT);
        }

        boolean online() {
            return presence != null && !"offline".equals(string(presence, "state"));
        }
    }

    private record Link(User from, User to) {
    }

    private static final class Conversation {
        final String id;
        final boolean group;
        final String title;
        final Map<User, String> perms = new LinkedHashMap<>();
        final List<Message> messages = new ArrayList<>();

        Conversation(String id, boolean group, String title) {
            this.id = id;
            this.group = group;
            this.title = title;
        }

        Message add(StandInLauncher launcher, User sender, String type, String body) {
            Message m = new Message(launcher.id("m"), sender, type, body, launcher.time());
            messages.add(m);
            return m;
        }

        Message find(String messageId) {
            return messages.stream().filter(m -> m.id.equals(messageId)).findFirst().orElse(null);
        }

        Message message(String messageId) {
            Message m = find(messageId);
            refuseIf(m == null, 404, "no message " + messageId);
            return m;
        }

        JsonObject json(User viewer) {
            JsonObject o = new JsonObject();
            o.addProperty("id", id);
            o.addProperty("is_group", group);
            if (group) {
                o.addProperty("title", title);
            } else {
                User peer = perms.keySet().stream().filter(u -> u != viewer).findFirst().orElse(viewer);
                o.addProperty("peer_name", peer.name);
                o.addProperty("peer_id", peer.id);
            }
            JsonArray members = new JsonArray();
            perms.forEach((u, role) -> {
                JsonObject m = new JsonObject();
                m.addProperty("username", u.name);
                m.addProperty("id", u.id);
                m.addProperty("permissions", role);
                members.add(m);
            });
            o.add("members", members);
            Message last = null;
            for (Message m : messages) {
                if (!m.hiddenFor.contains(viewer)) {
                    last = m;
                }
            }
            if (last != null) {
                o.addProperty("preview", last.body);
                o.addProperty("updated_at", last.createdAt);
            }
            return o;
        }
    }

    private static final class Message {
        final String id;
        final User sender;
        final String type;
        final String createdAt;
        final Set<User> hiddenFor = new HashSet<>();
        String body;
        boolean edited;

        Message(String id, User sender, String type, String body, String createdAt) {
            this.id = id;
            this.sender = sender;
            this.type = type;
            this.body = body;
            this.createdAt = createdAt;
        }
    }

    private static final class Refused extends RuntimeException {
        final int status;

        Refused(int status, String message) {
            super(message);
            this.status = status;
        }
    }
}

/*
 * Routes each launcher notification to one kind of toast, or to none, by testing its type in a
 * fixed order where the first matching branch wins. A null notification or a missing client ends
 * the call, and chat send confirmations and friend presence turned off in CloudClientBridge are
 * dropped before any branching. Friend and invite branches prefetch the sender's head through
 * PlayerHeads before queueing a toast. Ready join-request-accepted and world-invite notifications
 * record the endpoint with FriendsLauncherIPC before JoinServerConnector.joinAsync starts the
 * connection. Invite branches key their toasts by inviteToken, the same key that
 * world-invite-cancelled hands to TokenDismissToast.
 */
package dorneno.ddrx.client.toast;

import java.util.Locale;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2561;
import net.minecraft.class_310;

import dorneno.ddrx.brand.Branding;
import dorneno.ddrx.client.cloudclient.CloudClientBridge;
import dorneno.ddrx.client.cloudclient.FriendsLauncherIPC;
import dorneno.ddrx.client.cloudclient.JoinServerConnector;
import dorneno.ddrx.client.cloudclient.LauncherNotificationsIPC;
import dorneno.ddrx.client.render.PlayerHeads;

/** Presents launcher bridge notifications as Minecraft toasts. */
@Environment(EnvType.CLIENT)
public final class LauncherNotificationToasts {
    /**
     * Only static entry points; never instantiated.
     */
    private LauncherNotificationToasts() {
    }

    /**
     * The order of checks matters: exact type tests run before the isFriendRequest and
     * isWorldInvite predicates, so a notification matching both an earlier type string and a later
     * predicate takes the earlier branch.
     */
    public static void show(LauncherNotificationsIPC.LauncherNotification notification) {
        if (notification == null) {
            return;
        }
        class_310 client = class_310.method_1551();
        if (client == null) {
            return;
        }
        // Chat send confirmations produce no toast.
        if (isChatSendConfirm(notification)) {
            return;
        }
        // Each presence type is gated only by its own CloudClientBridge setting; other types
        // ignore these settings.
        if ("friend-online".equals(notification.type()) && !CloudClientBridge.notifyFriendOnlineEnabled()) {
            return;
        }
        if ("friend-activity".equals(notification.type()) && !CloudClientBridge.notifyFriendActivityEnabled()) {
            return;
        }
        // Friend presence uses short player-head toasts.
        if ("friend-online".equals(notification.type()) || "friend-activity".equals(notification.type())) {
            PlayerHeads.prefetch(notification.username());
            class_2561 title = "friend-online".equals(notification.type())
                    ? class_2561.method_43470("Online")
                    : class_2561.method_43470("Activity");
            // Non-blank launcher text wins; otherwise the username is shown, with a null username
            // becoming an empty string.
            class_2561 message = notification.message() != null && !notification.message().isBlank()
                    ? class_2561.method_43470(notification.message())
                    : class_2561.method_43470(notification.username() == null ? "" : notification.username());
            // Only presence toasts pass the extra 3_000L argument and are keyed by
            // notification.id() rather than an invite token.
            client.method_1566().method_1999(new PlayerHeadInfoToast(
                    notification.username(), title, message, notification.id(), 3_000L));
        } else if (notification.isFriendRequest()) {
            PlayerHeads.prefetch(notification.username());
            client.method_1566().method_1999(new FriendRequestToast(notification));
        } else if ("join-request".equals(notification.type())) {
            PlayerHeads.prefetch(notification.username());
            client.method_1566().method_1999(new JoinRequestToast(notification));
        } else if ("join-request-accepted".equals(notification.type())) {
            PlayerHeads.prefetch(notification.username());
            // When ready, no toast is queued: the endpoint is remembered and the join starts
            // asynchronously; otherwise JoinRequestAcceptedToast receives the whole notification.
            if (notification.ready()) {
                FriendsLauncherIPC.rememberJoinEndpoint(notification.joinHost(), notification.joinPort());
                JoinServerConnector.joinAsync(notification.joinHost(), notification.joinPort());
            } else {
                client.method_1566().method_1999(new JoinRequestAcceptedToast(notification));
            }
        } else if ("world-invite-cancelled".equals(notification.type())) {
            // For example, inviteId "abc" yields the token "abc", while a null or blank inviteId
            // falls back to id(), matching how the other invite branches build their keys.
            client.method_1566().method_1999(new TokenDismissToast(inviteToken(notification)));
        } else if ("world-invite-revoked".equals(notification.type())
                || "join-request-denied".equals(notification.type())) {
            PlayerHeads.prefetch(notification.username());
            class_2561 title = class_2561.method_43471("text.dorneno.toast.world_invite.error_title");
            // Launcher text wins when non-blank; otherwise a generic translated error body is
            // used.
            class_2561 message = notification.message() != null && !notification.message().isBlank()
                    ? class_2561.method_43470(notification.message())
                    : class_2561.method_43471("text.dorneno.toast.world_invite.error_body");
            client.method_1566().method_1999(new PlayerHeadInfoToast(
                    notification.username(), title, message, inviteToken(notification)));
        } else if ("world-invite-error".equals(notification.type())) {
            PlayerHeads.prefetch(notification.username());
            class_2561 title = class_2561.method_43471("text.dorneno.toast.world_invite.error_title");
            class_2561 message = notification.message() != null && !notification.message().isBlank()
                    ? class_2561.method_43470(notification.message())
                    : class_2561.method_43471("text.dorneno.toast.world_invite.error_body");
            client.method_1566().method_1999(new PlayerHeadInfoToast(
                    notification.username(), title, message, inviteToken(notification)));
        } else if ("world-invite-progress".equals(notification.type())) {
            PlayerHeads.prefetch(notification.username());
            class_2561 title = class_2561.method_43471("text.dorneno.toast.world_invite.preparing_title");
            // The fallback body is the translated preparing text with the username as its
            // argument.
            class_2561 message = notification.message() != null && !notification.message().isBlank()
                    ? class_2561.method_43470(notification.message())
                    : class_2561.method_43469("text.dorneno.toast.world_invite.preparing_body",
                    notification.username());
            client.method_1566().method_1999(new PlayerHeadInfoToast(
                    notification.username(), title, message, inviteToken(notification)));
        } else if (notification.isWorldInvite()) {
            PlayerHeads.prefetch(notification.username());
            Object token = inviteToken(notification);
            // A ready invite both starts the join and queues a joining toast under the invite
            // token; a not-ready invite queues WorldInviteToast built from the notification
            // instead.
            if (notification.ready()) {
                FriendsLauncherIPC.rememberJoinEndpoint(notification.joinHost(), notification.joinPort());
                JoinServerConnector.joinAsync(notification.joinHost(), notification.joinPort());
                class_2561 title = class_2561.method_43471("text.dorneno.toast.world_invite.title");
                class_2561 message = notification.message() != null && !notification.message().isBlank()
                        ? class_2561.method_43470(notification.message())
                        : class_2561.method_43469("text.dorneno.toast.world_invite.joining_body",
                        notification.username());
                client.method_1566().method_1999(new PlayerHeadInfoToast(
                        notification.username(), title, message, token));
            } else {
                client.method_1566().method_1999(new WorldInviteToast(notification));
            }
        } else {
            // Any other type takes its title and body from the two lookup methods below and is
            // keyed by notification.id().
            class_2561 title = titleFor(notification.type());
            class_2561 message = messageFor(notification);
            client.method_1566().method_1999(
                    new PlayerHeadInfoToast(notification.username(), title, message, notification.id()));
        }
    }

    /**
     * True only for action-confirm whose trimmed, lowercased text is exactly "chat send ok" or
     * "chat-send ok", so "  Chat Send OK " matches but "chat send ok!" does not; a null message
     * becomes empty and never matches.
     */
    private static boolean isChatSendConfirm(LauncherNotificationsIPC.LauncherNotification notification) {
        if (!"action-confirm".equals(notification.type())) {
            return false;
        }
        String message = notification.message() == null ? "" : notification.message().trim().toLowerCase(Locale.ROOT);
        return "chat send ok".equals(message) || "chat-send ok".equals(message);
    }

    /**
     * Returns inviteId when it has non-whitespace content, else id(); the Object result is passed
     * as the key to the invite toasts and to TokenDismissToast.
     */
    private static Object inviteToken(LauncherNotificationsIPC.LauncherNotification notification) {
        return notification.inviteId() != null && !notification.inviteId().isBlank()
                ? notification.inviteId()
                : notification.id();
    }

    private static class_2561 titleFor(String type) {
        // A null type is mapped to the empty string because switching on a null String throws;
        // unmatched types, including empty, get Branding.wordmark() as the title.
        return switch (type == null ? "" : type) {
            case "friend-added-success" -> class_2561.method_43471("text.dorneno.toast.friend_added.title");
            case "request-sent" -> class_2561.method_43471("text.dorneno.toast.request_sent.title");
            case "request-accepted" -> class_2561.method_43471("text.dorneno.toast.request_accepted.title");
            case "user-blocked" -> class_2561.method_43471("text.dorneno.toast.user_blocked.title");
            case "user-unblocked" -> class_2561.method_43471("text.dorneno.toast.user_unblocked.title");
            case "friend-online" -> class_2561.method_43470("Online");
            case "friend-activity" -> class_2561.method_43470("Activity");
            case "action-confirm", "modpack-share-sent", "join-request-sent" -> class_2561.method_43470("Done");
            default -> class_2561.method_43470(Branding.wordmark());
        };
    }

    private static class_2561 messageFor(LauncherNotificationsIPC.LauncherNotification n) {
        if (n.message() != null && !n.message().isBlank()) {
            return class_2561.method_43470(n.message());
        }
        // Reached only when the message is null or blank; a null or blank username becomes "?", so
        // request-sent without a username renders the request_sent body with "?" as its argument,
        // and unknown types show just that name.
        String user = n.username() == null || n.username().isBlank() ? "?" : n.username();
        return switch (n.type() == null ? "" : n.type()) {
            case "friend-added-success" -> class_2561.method_43469("text.dorneno.toast.friend_added.body", user);
            case "request-sent" -> class_2561.method_43469("text.dorneno.toast.request_sent.body", user);
            case "request-accepted" -> class_2561.method_43469("text.dorneno.toast.request_accepted.body", user);
            case "user-blocked" -> class_2561.method_43469("text.dorneno.toast.user_blocked.body", user);
            case "user-unblocked" -> class_2561.method_43469("text.dorneno.toast.user_unblocked.body", user);
            default -> class_2561.method_43470(user);
        };
    }
}

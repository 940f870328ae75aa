/*
 * Singleton state for the custom chat view that drives its open and close animations, search text,
 * scroll offset, new-message bump and container size. updateFocus is meant to be called repeatedly
 * with the current focus: it flips between the open and closing phases and stamps focusAnimNanos,
 * which historyRevealProgress later turns into an eased 0..1 progress. tick must run once per
 * frame to advance the four AnimFloat springs, or to snap them when UI motion is disabled. Setters
 * only store targets, so values move only as tick is called.
 */
package dorneno.ddrx.client.module.impl.customchat;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

import dorneno.ddrx.client.ui.animation.AnimFloat;
import dorneno.ddrx.client.ui.animation.UiMotion;

/**
 * 焦点展开：获得焦点时打开，失焦时关闭。
 * 关闭时 showHistory() 仍为 true，保留列表绘制以播放反向动画。
 */
@Environment(EnvType.CLIENT)
public final class CustomChatViewState {
    /** 打开动画时长 */
    public static final long OPEN_ANIM_NANOS = 320_000_000L;
    /** 关闭动画时长 */
    public static final long CLOSE_ANIM_NANOS = 280_000_000L;

    public static final int SEARCH_H = 18;
    public static final int SEARCH_GAP = 4;

    private static final CustomChatViewState INSTANCE = new CustomChatViewState();

    /**
     * updateFocus is the only writer of chatOpen and closing, and it never leaves both true:
     * opening clears closing, and closing clears chatOpen.
     */
    private boolean chatOpen;
    private boolean closing;
    /**
     * System.nanoTime() of the last phase change, read by historyRevealProgress and by the
     * close-expiry check in updateFocus.
     */
    private long focusAnimNanos;
    private String searchQuery = "";

    /** 历史向上滚动的像素目标（0 = 最底部） */
    private final AnimFloat scrollPx = new AnimFloat(0);
    /**
     * Clamped target kept apart from the spring so that tick can snap to it when motion is off,
     * and so noteMessageArrival can tell whether the view is at the bottom.
     */
    private float scrollTargetPx;

    /** 新消息到达时瞬间顶起，再弹回（收束过渡） */
    private final AnimFloat pushPx = new AnimFloat(0);

    private final AnimFloat containerH = new AnimFloat(0);
    private final AnimFloat containerW = new AnimFloat(0);

    private int lastMessageCount;
    /**
     * Long.MIN_VALUE means the first real timestamp always counts as different.
     */
    private long lastNewestSentAt = Long.MIN_VALUE;

    private CustomChatViewState() {
    }

    public static CustomChatViewState get() {
        return INSTANCE;
    }

    /**
     * Closing ends only on a later unfocused call made once CLOSE_ANIM_NANOS has passed, e.g.
     * unfocus at 0 ms, still closing on a call at 200 ms, cleared on a call at 300 ms.
     */
    public void updateFocus(boolean focused) {
        long now = System.nanoTime();
        if (focused) {
            // Regaining focus during the close animation restarts the open animation from now.
            if (!chatOpen || closing) {
                chatOpen = true;
                closing = false;
                focusAnimNanos = now;
                resetScrollVisual();
            }
        } else {
            if (chatOpen) {
                chatOpen = false;
                closing = true;
                focusAnimNanos = now;
                searchQuery = "";
                resetScrollVisual();
            } else if (closing && now - focusAnimNanos >= CLOSE_ANIM_NANOS) {
                closing = false;
            }
        }
    }

    /** 焦点展开阶段（打开动画播放中也为 true） */
    public boolean isChatOpen() {
        return chatOpen;
    }

    /** 关闭收起动画阶段 */
    public boolean isClosing() {
        return closing;
    }

    /** 是否绘制历史 + 搜索条（打开或关闭动画均为 true） */
    public boolean showHistory() {
        return chatOpen || closing;
    }

    public long focusAnimNanos() {
        return focusAnimNanos;
    }

    public String searchQuery() {
        return searchQuery;
    }

    public void setSearchQuery(String query) {
        this.searchQuery = query == null ? "" : query;
    }

    /** 把目标滚动量设为 targetPx（像素），由弹簧平滑跟随 */
    public void setScrollTargetPx(float targetPx, float maxPx) {
        // Target is clamped to 0..maxPx, e.g. -5 becomes 0 and 150 with maxPx 100 becomes 100; a
        // negative maxPx also yields 0.
        scrollTargetPx = Math.max(0, Math.min(maxPx, targetPx));
        if (UiMotion.uiMotionEnabled()) {
            scrollPx.setTarget(scrollTargetPx);
        } else {
            scrollPx.snap(scrollTargetPx);
        }
    }

    public void resetScrollVisual() {
        scrollTargetPx = 0;
        scrollPx.snap(0);
        pushPx.snap(0);
    }

    public float scrollPx() {
        return scrollPx.get();
    }

    public float pushPx() {
        return pushPx.get();
    }

    public float containerH() {
        return containerH.get();
    }

    /** 首次展开直接定位到目标高度，避免从 0 滑入 */
    public void setContainerTargetH(float h) {
        h = Math.max(0, h);
        // A current height below 1 counts as collapsed, so the first positive target snaps instead
        // of growing from 0.
        if (containerH.get() < 1f && h > 0) {
            containerH.snap(h);
            return;
        }
        if (UiMotion.uiMotionEnabled()) {
            containerH.setTarget(h);
        } else {
            containerH.snap(h);
        }
    }

    public float containerW() {
        return containerW.get();
    }

    /** 首次展开直接定位到目标宽度，避免从 0 滑入 */
    public void setContainerTargetW(float w) {
        w = Math.max(0, w);
        if (containerW.get() < 1f && w > 0) {
            containerW.snap(w);
            return;
        }
        if (UiMotion.uiMotionEnabled()) {
            containerW.setTarget(w);
        } else {
            containerW.snap(w);
        }
    }

    /** 有新消息且用户在底部时触发的底部顶起 */
    public void noteMessageArrival(int messageCount, long newestSentAt, float newestRowHeight) {
        // A bump needs both a higher count and a changed newest timestamp, so a repeated call with
        // the same data does not bump again.
        if (messageCount > lastMessageCount && newestSentAt != lastNewestSentAt) {
            if (scrollTargetPx < 0.5f && newestRowHeight > 0) {
                // Adds to the current offset so that quick arrivals stack, e.g. a remaining push
                // of 6 plus a row of 10 snaps to 16 and then springs back to 0.
                float bump = pushPx.get() + newestRowHeight;
                pushPx.snap(bump);
                pushPx.setTarget(0);
            }
        }
        // Recorded on every call, even without a bump, so the next call compares against the
        // latest values.
        lastMessageCount = messageCount;
        lastNewestSentAt = newestSentAt;
    }

    public void tick() {
        UiMotion.beginFrame();
        float speed = 18f;
        if (UiMotion.uiMotionEnabled()) {
            // The push spring runs at 18 × 1.15 = 20.7, and the containers run at 28.
            scrollPx.tick(speed);
            pushPx.tick(speed * 1.15f);
            containerH.tick(28f);
            containerW.tick(28f);
        } else {
            // With motion off, any unsettled scroll value jumps to scrollTargetPx and push jumps
            // to 0, while the containers snap to their current value.
            if (!scrollPx.isSettled()) {
                scrollPx.snap(scrollTargetPx);
            }
            if (!pushPx.isSettled()) {
                pushPx.snap(0);
            }
            if (!containerH.isSettled()) {
                containerH.snap(containerH.get());
            }
            if (!containerW.isSettled()) {
                containerW.snap(containerW.get());
            }
        }
    }

    /**
     * 焦点区域展开进度 0→1（OutCubic 插值）。
     * 关闭时返回反向 1→0。
     */
    public float historyRevealProgress(boolean animate) {
        if (!animate) {
            return closing ? 0f : 1f;
        }
        // Open example: an age of 160 ms out of 320 gives t = 0.5, u = 0.5, and e = 1 − 0.125 =
        // 0.875; closing at 140 ms out of 280 returns 1 − 0.875 = 0.125.
        long age = System.nanoTime() - focusAnimNanos;
        long duration = closing ? CLOSE_ANIM_NANOS : OPEN_ANIM_NANOS;
        float t;
        if (age >= duration) {
            t = 1f;
        } else if (age <= 0) {
            t = 0f;
        } else {
            t = (float) age / duration;
        }
        float e = easeOutCubic(t);
        return closing ? (1f - e) : e;
    }

    private static float easeOutCubic(float t) {
        // t is clamped to 0..1 before easing, so callers may pass values that are out of range.
        float u = 1f - Math.max(0f, Math.min(1f, t));
        return 1f - u * u * u;
    }
}

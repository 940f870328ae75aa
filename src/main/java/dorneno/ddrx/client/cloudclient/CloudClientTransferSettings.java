package dorneno.ddrx.client.cloudclient;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

@Environment(EnvType.CLIENT)
public final class CloudClientTransferSettings {
    /** Local video file used for the title-screen background. */
    public String background_video_path = "";
    public String ui_quality = "normal";
    public String overlay_quality = "normal";
    public String language = "en";
    /** CloudClient-managed client notifications. */
    public Boolean notify_friend_online = Boolean.TRUE;
    public Boolean notify_friend_activity = Boolean.TRUE;
}

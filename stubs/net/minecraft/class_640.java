// Stand-in for Minecraft's PlayerListEntry (class_640), not the game: lets DorneNo run without Minecraft.
package net.minecraft;

import com.mojang.authlib.GameProfile;

/** A tab-list entry: profile (name and UUID), latency in ms and skin. */
public class class_640 {
    private final GameProfile profile;
    public int latency;
    public class_8685 skin;

    public class_640(GameProfile profile, int latency, class_8685 skin) {
        this.profile = profile;
        this.latency = latency;
        this.skin = skin;
    }

    public class_640(GameProfile profile) {
        this(profile, 0, class_1068.method_62620());
    }

    public GameProfile method_2966() {
        return profile;
    }

    public int method_2959() {
        return latency;
    }

    public class_8685 method_52810() {
        return skin;
    }
}

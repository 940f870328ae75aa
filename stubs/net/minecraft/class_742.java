// Stand-in for Minecraft's AbstractClientPlayerEntity (class_742), not the game: lets DorneNo run without Minecraft.
package net.minecraft;

import com.mojang.authlib.GameProfile;

/** A player as the client sees it, with its skin. */
public class class_742 extends class_1657 {
    public class_8685 skin = class_1068.method_62620();

    public class_742(class_638 world, GameProfile profile) {
        super(world, profile);
    }

    public class_8685 method_52814() {
        return skin;
    }
}

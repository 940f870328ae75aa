// Stand-in for Mojang authlib's GameProfile, not the real library: lets DorneNo run without Minecraft.
package com.mojang.authlib;

import java.util.UUID;

/** A player's id and name. */
public record GameProfile(UUID id, String name) {
}

// Stand-in for Minecraft's CookieStorage (class_9112), not the game: lets DorneNo run without Minecraft.
package net.minecraft;

/** Cookies kept from an earlier connection to a server; the stand-in keeps none. */
public class class_9112 {
}

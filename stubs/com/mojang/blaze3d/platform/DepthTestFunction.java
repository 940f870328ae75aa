// Stand-in for Blaze3D's DepthTestFunction, not the game.
package com.mojang.blaze3d.platform;

public enum DepthTestFunction {
    NO_DEPTH_TEST
}

// Stand-in for Blaze3D's ShaderType, not the game.
package com.mojang.blaze3d.shaders;

public enum ShaderType {
    VERTEX,
    FRAGMENT
}

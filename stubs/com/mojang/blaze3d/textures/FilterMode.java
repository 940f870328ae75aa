// Stand-in for Blaze3D's FilterMode, not the game.
package com.mojang.blaze3d.textures;

public enum FilterMode {
    LINEAR
}

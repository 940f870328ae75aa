// Stand-in for Blaze3D's ShaderSource, not the game: looks up the GLSL text of a shader.
package com.mojang.blaze3d.shaders;

import net.minecraft.class_2960;

@FunctionalInterface
public interface ShaderSource {
    String get(class_2960 id, ShaderType type);
}

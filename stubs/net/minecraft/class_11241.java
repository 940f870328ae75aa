// Stand-in for Minecraft's TexturedQuadGuiElementRenderState (class_11241), not the game: lets DorneNo run without Minecraft.
package net.minecraft;

import com.mojang.blaze3d.pipeline.RenderPipeline;

import org.joml.Matrix3x2f;

/** A textured GUI quad: pipeline, texture, pose, corners, UVs, color and the scissor area it is clipped to. */
public record class_11241(RenderPipeline pipeline, class_11231 textureSetup, Matrix3x2f pose, int x1, int y1, int x2,
                          int y2, float u1, float u2, float v1, float v2, int color, class_8030 scissorArea) {
}

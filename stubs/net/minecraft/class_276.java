// Stand-in for Minecraft's Framebuffer (class_276), not the game: lets DorneNo run without Minecraft.
package net.minecraft;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.textures.GpuTexture;
import com.mojang.blaze3d.textures.GpuTextureView;
import com.mojang.blaze3d.textures.TextureFormat;

/** A render target: a stand-in color texture and, if asked for, a depth texture, both of the target's size. */
public abstract class class_276 {
    private static final int USAGE = 15;

    /** Texture width. */
    public int field_1482;
    /** Texture height. */
    public int field_1481;
    private final String label;
    private final boolean useDepth;
    private GpuTexture colorTexture;
    private GpuTextureView colorView;
    private GpuTexture depthTexture;
    private GpuTextureView depthView;

    protected class_276(String label, boolean useDepth) {
        this.label = label == null ? "framebuffer" : label;
        this.useDepth = useDepth;
    }

    public void method_1234(int width, int height) {
        method_1238();
        // This stub rejects only zero or negative sizes; the game's framebuffer also rejects sizes
        // above the device's maximum texture size.
        if (width <= 0 || height <= 0) {
            throw new IllegalArgumentException("Bad framebuffer size " + width + "x" + height);
        }
        colorTexture = RenderSystem.getDevice().createTexture(label + " / Color", USAGE, TextureFormat.RGBA8,
                width, height, 1, 1);
        colorView = RenderSystem.getDevice().createTextureView(colorTexture);
        if (useDepth) {
            depthTexture = RenderSystem.getDevice().createTexture(label + " / Depth", USAGE, TextureFormat.DEPTH32,
                    width, height, 1, 1);
            depthView = RenderSystem.getDevice().createTextureView(depthTexture);
        }
        field_1482 = width;
        field_1481 = height;
    }

    public void method_1238() {
        if (colorView != null) colorView.close();
        if (colorTexture != null) colorTexture.close();
        if (depthView != null) depthView.close();
        if (depthTexture != null) depthTexture.close();
        colorView = null;
        colorTexture = null;
        depthView = null;
        depthTexture = null;
    }

    public GpuTexture method_30277() {
        return colorTexture;
    }

    public GpuTextureView method_71639() {
        return colorView;
    }

    public GpuTextureView method_71640() {
        return depthView;
    }
}

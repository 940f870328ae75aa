// Stand-in for Blaze3D's GpuTexture, not the game: holds its size and format, stores no pixels.
package com.mojang.blaze3d.textures;

public class GpuTexture implements AutoCloseable {
    private final String label;
    private final int usage;
    private final TextureFormat format;
    private final int width;
    private final int height;
    private final int depthOrLayers;
    private final int mipLevels;
    private boolean closed;

    public GpuTexture(String label, int usage, TextureFormat format, int width, int height, int depthOrLayers,
                      int mipLevels) {
        if (width <= 0 || height <= 0 || depthOrLayers <= 0 || mipLevels <= 0) {
            throw new IllegalArgumentException("Bad texture size for " + label + ": " + width + "x" + height
                    + "x" + depthOrLayers + ", mips " + mipLevels);
        }
        this.label = label;
        this.usage = usage;
        this.format = format;
        this.width = width;
        this.height = height;
        this.depthOrLayers = depthOrLayers;
        this.mipLevels = mipLevels;
    }

    public String getLabel() {
        return label;
    }

    public int usage() {
        return usage;
    }

    public TextureFormat getFormat() {
        return format;
    }

    public int getWidth(int mipLevel) {
        return Math.max(1, width >> mipLevel);
    }

    public int getHeight(int mipLevel) {
        return Math.max(1, height >> mipLevel);
    }

    public int getDepthOrLayers() {
        return depthOrLayers;
    }

    public int getMipLevels() {
        return mipLevels;
    }

    public boolean isClosed() {
        return closed;
    }

    /**
     * Only sets the flag in this stub; the real texture also frees its GPU memory.
     */
    @Override
    public void close() {
        closed = true;
    }
}

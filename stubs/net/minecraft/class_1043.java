// Stand-in for Minecraft's NativeImageBackedTexture (class_1043), not the game: lets DorneNo run without Minecraft.
package net.minecraft;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.textures.TextureFormat;

import java.util.function.Supplier;

/** A texture backed by a {@link class_1011} image; uploading makes a stand-in GPU texture of the image's size. */
public class class_1043 extends class_1044 {
    private static final int USAGE = 15;

    private final Supplier<String> label;
    private class_1011 image;

    public class_1043(Supplier<String> label, class_1011 image) {
        this.label = label;
        this.image = image;
        method_4524();
    }

    public class_1011 method_4525() {
        return image;
    }

    public void method_4524() {
        if (image == null) {
            throw new IllegalStateException("Texture has no image: " + label.get());
        }
        int width = image.method_4307();
        int height = image.method_4323();
        if (texture == null || texture.isClosed()
                || texture.getWidth(0) != width || texture.getHeight(0) != height) {
            super.close();
            texture = RenderSystem.getDevice().createTexture(label.get(), USAGE, TextureFormat.RGBA8,
                    width, height, 1, 1);
            textureView = RenderSystem.getDevice().createTextureView(texture);
        }
    }

    @Override
    public void close() {
        if (image != null) {
            image.close();
            image = null;
        }
        super.close();
    }
}

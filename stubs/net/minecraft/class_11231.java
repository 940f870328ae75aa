// Stand-in for Minecraft's TextureSetup (class_11231), not the game: lets DorneNo run without Minecraft.
package net.minecraft;

import com.mojang.blaze3d.textures.GpuSampler;
import com.mojang.blaze3d.textures.GpuTextureView;

/** The texture and sampler a GUI element draws with. */
public record class_11231(GpuTextureView texture, GpuSampler sampler) {
    public static class_11231 method_70900(GpuTextureView texture, GpuSampler sampler) {
        return new class_11231(texture, sampler);
    }
}

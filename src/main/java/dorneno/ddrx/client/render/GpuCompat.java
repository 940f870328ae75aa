package dorneno.ddrx.client.render;

import com.mojang.blaze3d.systems.RenderPass;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.textures.FilterMode;
import com.mojang.blaze3d.textures.GpuTextureView;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_11231;

/** Render-pass texture and sampler helpers. */
@Environment(EnvType.CLIENT)
public final class GpuCompat {

    private GpuCompat() {
    }

    /** Binds a texture + sampler onto {@code pass}. */
    public static void bind(RenderPass pass, String name, GpuTextureView view, FilterMode filter) {
        pass.bindTexture(name, view, RenderSystem.getSamplerCache().method_75294(filter));
    }

    /** Texture + sampler in one {@code class_11231}. */
    public static class_11231 texture(GpuTextureView view, FilterMode filter) {
        return class_11231.method_70900(view, RenderSystem.getSamplerCache().method_75294(filter));
    }
}

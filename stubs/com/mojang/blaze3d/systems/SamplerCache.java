// Stand-in for Minecraft's sampler cache, not the game: one stand-in sampler per filter mode.
package com.mojang.blaze3d.systems;

import com.mojang.blaze3d.textures.FilterMode;
import com.mojang.blaze3d.textures.GpuSampler;

import java.util.EnumMap;
import java.util.Map;

public final class SamplerCache {
    private final Map<FilterMode, GpuSampler> samplers = new EnumMap<>(FilterMode.class);

    /** The sampler for {@code filter}, created on first use. */
    public GpuSampler method_75294(FilterMode filter) {
        return samplers.computeIfAbsent(filter, GpuSampler::new);
    }
}

// Stand-in for Blaze3D's GpuSampler, not the game: a sampler that holds its filter mode.
package com.mojang.blaze3d.textures;

public final class GpuSampler {
    private final FilterMode filter;

    public GpuSampler(FilterMode filter) {
        this.filter = filter;
    }

    public FilterMode filter() {
        return filter;
    }
}

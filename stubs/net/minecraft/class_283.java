// Stand-in for Minecraft's PostEffectPass (class_283), not the game: lets DorneNo run without Minecraft.
package net.minecraft;

import com.mojang.blaze3d.buffers.GpuBuffer;

import java.util.Map;

/** One pass of a post chain: its fragment program and its filled uniform blocks. */
public class class_283 {
    private final String program;
    private final Map<String, GpuBuffer> field_60123;

    public class_283(String program, Map<String, GpuBuffer> uniforms) {
        this.program = program;
        this.field_60123 = uniforms;
    }

    public String getProgram() {
        return program;
    }
}

// Stand-in for Blaze3D's RenderPipeline, not the game: holds the parameters it was built with.
package com.mojang.blaze3d.pipeline;

import com.mojang.blaze3d.platform.DepthTestFunction;
import com.mojang.blaze3d.vertex.VertexFormat;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.class_10789;
import net.minecraft.class_2960;

/**
 * This stub keeps only shaders, uniforms, samplers, depth test, depth and colour writes, a single
 * blend flag and the vertex format; Blaze3D's RenderPipeline also carries settings this stub
 * lacks, such as face culling, polygon mode and a blend function.
 */
public final class RenderPipeline {
    private final class_2960 location;
    private final class_2960 vertexShader;
    private final class_2960 fragmentShader;
    private final Map<String, class_10789> uniforms;
    private final List<String> samplers;
    private final DepthTestFunction depthTestFunction;
    private final boolean writeDepth;
    private final boolean blend;
    private final boolean writeColor;
    private final boolean writeAlpha;
    private final VertexFormat vertexFormat;
    private final VertexFormat.class_5596 vertexFormatMode;

    private RenderPipeline(Builder b) {
        this.location = b.location;
        this.vertexShader = b.vertexShader;
        this.fragmentShader = b.fragmentShader;
        this.uniforms = Collections.unmodifiableMap(new LinkedHashMap<>(b.uniforms));
        this.samplers = List.copyOf(b.samplers);
        this.depthTestFunction = b.depthTestFunction;
        this.writeDepth = b.writeDepth == null || b.writeDepth;
        this.blend = b.blend == null || b.blend;
        this.writeColor = b.writeColor == null || b.writeColor;
        this.writeAlpha = b.writeAlpha == null || b.writeAlpha;
        this.vertexFormat = b.vertexFormat;
        this.vertexFormatMode = b.vertexFormatMode;
    }

    public static Builder builder(Snippet... snippets) {
        Builder builder = new Builder();
        for (Snippet snippet : snippets) {
            builder.apply(snippet);
        }
        return builder;
    }

    public class_2960 getLocation() {
        return location;
    }

    public class_2960 getVertexShader() {
        return vertexShader;
    }

    public class_2960 getFragmentShader() {
        return fragmentShader;
    }

    public Map<String, class_10789> getUniforms() {
        return uniforms;
    }

    public List<String> getSamplers() {
        return samplers;
    }

    public DepthTestFunction getDepthTestFunction() {
        return depthTestFunction;
    }

    public boolean isWriteDepth() {
        return writeDepth;
    }

    public boolean hasBlend() {
        return blend;
    }

    public boolean isWriteColor() {
        return writeColor;
    }

    public boolean isWriteAlpha() {
        return writeAlpha;
    }

    public VertexFormat getVertexFormat() {
        return vertexFormat;
    }

    public VertexFormat.class_5596 getVertexFormatMode() {
        return vertexFormatMode;
    }

    @Override
    public String toString() {
        return String.valueOf(location);
    }

    /** A reusable set of builder settings that {@link #builder(Snippet...)} starts from. */
    public record Snippet(class_2960 vertexShader, class_2960 fragmentShader, Map<String, class_10789> uniforms,
                          List<String> samplers, DepthTestFunction depthTestFunction, Boolean writeDepth, Boolean blend,
                          Boolean writeColor, Boolean writeAlpha, VertexFormat vertexFormat,
                          VertexFormat.class_5596 vertexFormatMode) {
    }

    public static final class Builder {
        private class_2960 location;
        private class_2960 vertexShader;
        private class_2960 fragmentShader;
        private final Map<String, class_10789> uniforms = new LinkedHashMap<>();
        private final List<String> samplers = new ArrayList<>();
        private DepthTestFunction depthTestFunction;
        private Boolean writeDepth;
        private Boolean blend;
        private Boolean writeColor;
        private Boolean writeAlpha;
        private VertexFormat vertexFormat;
        private VertexFormat.class_5596 vertexFormatMode;

        private Builder() {
        }

        private void apply(Snippet s) {
            if (s.vertexShader() != null) vertexShader = s.vertexShader();
            if (s.fragmentShader() != null) fragmentShader = s.fragmentShader();
            if (s.uniforms() != null) uniforms.putAll(s.uniforms());
            if (s.samplers() != null) samplers.addAll(s.samplers());
            if (s.depthTestFunction() != null) depthTestFunction = s.depthTestFunction();
            if (s.writeDepth() != null) writeDepth = s.writeDepth();
            if (s.blend() != null) blend = s.blend();
            if (s.writeColor() != null) writeColor = s.writeColor();
            if (s.writeAlpha() != null) writeAlpha = s.writeAlpha();
            if (s.vertexFormat() != null) vertexFormat = s.vertexFormat();
            if (s.vertexFormatMode() != null) vertexFormatMode = s.vertexFormatMode();
        }

        public Builder withLocation(class_2960 location) {
            this.location = location;
            return this;
        }

        public Builder withVertexShader(class_2960 id) {
            this.vertexShader = id;
            return this;
        }

        public Builder withFragmentShader(class_2960 id) {
            this.fragmentShader = id;
            return this;
        }

        public Builder withUniform(String name, class_10789 type) {
            uniforms.put(name, type);
            return this;
        }

        public Builder withSampler(String name) {
            if (!samplers.contains(name)) {
                samplers.add(name);
            }
            return this;
        }

        public Builder withDepthTestFunction(DepthTestFunction function) {
            this.depthTestFunction = function;
            return this;
        }

        public Builder withDepthWrite(boolean write) {
            this.writeDepth = write;
            return this;
        }

        public Builder withoutBlend() {
            this.blend = false;
            return this;
        }

        public Builder withColorWrite(boolean color, boolean alpha) {
            this.writeColor = color;
            this.writeAlpha = alpha;
            return this;
        }

        public Builder withVertexFormat(VertexFormat format, VertexFormat.class_5596 mode) {
            this.vertexFormat = format;
            this.vertexFormatMode = mode;
            return this;
        }

        public RenderPipeline build() {
            if (location == null) throw new IllegalStateException("Pipeline has no location");
            if (vertexShader == null) throw new IllegalStateException("Pipeline " + location + " has no vertex shader");
            if (fragmentShader == null) throw new IllegalStateException("Pipeline " + location + " has no fragment shader");
            if (vertexFormat == null || vertexFormatMode == null) {
                throw new IllegalStateException("Pipeline " + location + " has no vertex format");
            }
            if (depthTestFunction == null) {
                depthTestFunction = DepthTestFunction.NO_DEPTH_TEST;
            }
            return new RenderPipeline(this);
        }

        /** The settings so far as a snippet other pipelines can start from. */
        public Snippet buildSnippet() {
            return new Snippet(vertexShader, fragmentShader, new LinkedHashMap<>(uniforms), List.copyOf(samplers),
                    depthTestFunction, writeDepth, blend, writeColor, writeAlpha, vertexFormat, vertexFormatMode);
        }
    }
}

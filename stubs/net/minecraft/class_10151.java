// Stand-in for Minecraft's ShaderLoader (class_10151), not the game: lets DorneNo run without Minecraft.
package net.minecraft;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.blaze3d.buffers.GpuBuffer;
import com.mojang.blaze3d.buffers.Std140Builder;
import com.mojang.blaze3d.buffers.Std140SizeCalculator;
import com.mojang.blaze3d.systems.RenderSystem;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.joml.Vector3f;

/**
 * Loads post chains from the classpath: {@code assets/<namespace>/post_effect/<path>.json}.
 * Each pass keeps its fragment program and gets one uniform buffer per uniform block, filled with the values
 * the file gives.
 */
public class class_10151 {
    private static final int USAGE_UNIFORM = 128;

    /** The post chain {@code id} loaded for {@code externalTargets}, or null when there is no such file. */
    public class_279 method_62941(class_2960 id, Set<class_2960> externalTargets) {
        String path = "assets/" + id.method_12836() + "/post_effect/" + id.method_12832() + ".json";
        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        if (loader == null) {
            loader = class_10151.class.getClassLoader();
        }
        // This reads the file from the classpath on every call, whereas the game's loader reads
        // post chains from resource packs during a reload and serves them from that cache.
        try (InputStream in = loader.getResourceAsStream(path)) {
            if (in == null) {
                return null;
            }
            JsonObject root;
            try (Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
                root = JsonParser.parseReader(reader).getAsJsonObject();
            }
            List<class_283> passes = new ArrayList<>();
            JsonArray passArray = root.has("passes") ? root.getAsJsonArray("passes") : new JsonArray();
            for (JsonElement element : passArray) {
                passes.add(pass(element.getAsJsonObject()));
            }
            return new class_279(id, List.copyOf(passes), externalTargets);
        } catch (IOException | RuntimeException e) {
            return null;
        }
    }

    private static class_283 pass(JsonObject json) {
        // A pass with no fragment_shader gets an empty program here, and vertex_shader, inputs and
        // output are never read, whereas the game's pass format requires both shader fields.
        String program = json.has("fragment_shader") ? json.get("fragment_shader").getAsString() : "";
        Map<String, GpuBuffer> uniforms = new LinkedHashMap<>();
        if (json.has("uniforms")) {
            for (Map.Entry<String, JsonElement> block : json.getAsJsonObject("uniforms").entrySet()) {
                JsonArray values = block.getValue().getAsJsonArray();
                Std140SizeCalculator size = new Std140SizeCalculator();
                for (JsonElement value : values) {
                    // Only float, vec2, vec3 and vec4 are accepted here, whereas the game's
                    // post-effect uniforms also take integer and matrix types.
                    switch (value.getAsJsonObject().get("type").getAsString()) {
                        case "float" -> size.putFloat();
                        case "vec2" -> size.putVec2();
                        case "vec3" -> size.putVec3();
                        case "vec4" -> size.putVec4();
                        default -> throw new IllegalArgumentException("Unsupported uniform type in " + program);
                    }
                }
                String name = block.getKey();
                GpuBuffer buffer = RenderSystem.getDevice().createBuffer(() -> program + " / " + name,
                        USAGE_UNIFORM, Math.max(16, size.align(16).get()));
                try (GpuBuffer.MappedView map = buffer.map()) {
                    Std140Builder builder = Std140Builder.intoBuffer(map.data());
                    for (JsonElement value : values) {
                        JsonObject v = value.getAsJsonObject();
                        float[] f = floats(v.get("value"));
                        switch (v.get("type").getAsString()) {
                            case "float" -> builder.putFloat(f[0]);
                            case "vec2" -> builder.putVec2(f[0], f[1]);
                            case "vec3" -> builder.putVec3(new Vector3f(f[0], f[1], f[2]));
                            default -> builder.putVec4(f[0], f[1], f[2], f[3]);
                        }
                    }
                }
                uniforms.put(name, buffer);
            }
        }
        return new class_283(program, uniforms);
    }

    private static float[] floats(JsonElement value) {
        if (value.isJsonArray()) {
            JsonArray array = value.getAsJsonArray();
            float[] out = new float[Math.max(4, array.size())];
            for (int i = 0; i < array.size(); i++) {
                out[i] = array.get(i).getAsFloat();
            }
            return out;
        }
        return new float[] {value.getAsFloat(), 0, 0, 0};
    }
}

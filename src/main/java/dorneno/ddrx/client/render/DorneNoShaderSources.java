package dorneno.ddrx.client.render;

import com.mojang.blaze3d.shaders.ShaderType;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Optional;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_3298;
import net.minecraft.class_3300;

import dorneno.ddrx.DorneNo;

/**
 * Resolves DorneNo-owned shader source text for pipeline precompilation.
 *
 * <p>This supplies a {@link Source} that reads DorneNo's {@code .vsh}/{@code .fsh}
 * text from the active resource manager.
 */
@Environment(EnvType.CLIENT)
public final class DorneNoShaderSources {
    /** Probe id used to check that shader resources have been loaded. */
    private static final class_2960 PROBE_VERTEX = DorneNo.id("core/blit_fullscreen");

    private DorneNoShaderSources() {
    }

    /**
     * Whether DorneNo shader resources are loaded and can be used for precompilation.
     *
     * @return {@code true} if core shaders are available
     */
    public static boolean isReady() {
        Source source = current();
        return source != null && source.get(PROBE_VERTEX, ShaderType.VERTEX) != null;
    }

    /**
     * {@return a {@link Source} backed by the active resource manager, or {@code null}
     * if it is not ready yet}.
     */
    public static Source current() {
        net.minecraft.class_310 mc = net.minecraft.class_310.method_1551();
        if (mc == null) {
            return null;
        }
        class_3300 resources = mc.method_1478();
        if (resources == null) {
            return null;
        }
        Source fromPack = fromResourceManager(resources);
        if (fromPack.get(PROBE_VERTEX, ShaderType.VERTEX) == null) {
            return null;
        }
        return fromPack;
    }

    /**
     * Builds a {@link Source} that reads shaders directly from a {@link class_3300}.
     *
     * @param resources the resource manager to read from
     * @return a source returning the shader text, or {@code null} if any resource can't be found
     */
    public static Source fromResourceManager(class_3300 resources) {
        return (id, type) -> readShaderFile(resources, id, type);
    }

    private static String readShaderFile(class_3300 resources, class_2960 programId, ShaderType type) {
        if (resources == null || programId == null || type == null) {
            return null;
        }

        class_2960 fileId = class_2960.method_60655(
                programId.method_12836(),
                "shaders/" + programId.method_12832() + extension(type));
        Optional<class_3298> resource = resources.method_14486(fileId);
        if (resource.isEmpty()) {
            return null;
        }

        try (InputStream in = resource.get().method_14482()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        } catch (Exception e) {
            DorneNo.LOGGER.warn("[DorneNo] Failed to read shader {} ({})", fileId, type, e);
            return null;
        }
    }

    private static String extension(ShaderType type) {
        return type == ShaderType.VERTEX ? ".vsh" : ".fsh";
    }

    /** Resolves a shader program + type to its GLSL source text. */
    @Environment(EnvType.CLIENT)
    @FunctionalInterface
    public interface Source {
        String get(class_2960 id, ShaderType type);
    }
}

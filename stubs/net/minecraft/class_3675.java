// Stand-in for Minecraft's InputUtil (class_3675), not the game: keys by GLFW code and type.
package net.minecraft;

import java.util.Objects;

public class class_3675 {
    /**
     * Only two key types here; Minecraft's InputUtil.Type has three.
     */
    public enum class_307 {
        field_1668,
        field_1672
    }

    public static final class class_306 {
        private final class_307 type;
        private final int code;

        public class_306(class_307 type, int code) {
            this.type = type;
            this.code = code;
        }

        public int method_1444() {
            return code;
        }

        @Override
        public boolean equals(Object o) {
            return o instanceof class_306 other && other.type == type && other.code == code;
        }

        @Override
        public int hashCode() {
            return Objects.hash(type, code);
        }
    }
}

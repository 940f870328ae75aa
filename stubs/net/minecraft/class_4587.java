// Stand-in for Minecraft's MatrixStack (class_4587), not the game: lets DorneNo run without Minecraft.
package net.minecraft;

import java.util.ArrayDeque;
import java.util.Deque;

import org.joml.Matrix3f;
import org.joml.Matrix4f;

/** A stack of pose entries, starting with the identity. */
public class class_4587 {
    private final Deque<class_4665> stack = new ArrayDeque<>();

    public class_4587() {
        stack.push(new class_4665(new Matrix4f(), new Matrix3f()));
    }

    public class_4665 method_23760() {
        return stack.peek();
    }

    /** One pose: a position matrix and a normal matrix. */
    public static class class_4665 {
        private final Matrix4f positionMatrix;
        private final Matrix3f normalMatrix;

        class_4665(Matrix4f positionMatrix, Matrix3f normalMatrix) {
            this.positionMatrix = positionMatrix;
            this.normalMatrix = normalMatrix;
        }

        public Matrix4f getPositionMatrix() {
            return positionMatrix;
        }

        public Matrix3f getNormalMatrix() {
            return normalMatrix;
        }
    }
}

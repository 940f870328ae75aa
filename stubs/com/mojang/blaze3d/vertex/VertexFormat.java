// Stand-in for Blaze3D's VertexFormat, not the game: a named vertex layout.
package com.mojang.blaze3d.vertex;

import java.util.List;

public final class VertexFormat {
    private final String name;
    private final List<String> elements;
    private final int vertexSize;

    public VertexFormat(String name, List<String> elements, int vertexSize) {
        this.name = name;
        this.elements = List.copyOf(elements);
        this.vertexSize = vertexSize;
    }

    public List<String> getElements() {
        return elements;
    }

    public int getVertexSize() {
        return vertexSize;
    }

    @Override
    public String toString() {
        return name;
    }

    /** Index type: how wide one index is. */
    public enum class_5595 {
        SHORT(2),
        INT(4);

        private final int bytes;

        class_5595(int bytes) {
            this.bytes = bytes;
        }

        public int bytes() {
            return bytes;
        }
    }

    /** Draw mode: how many vertices make one primitive, and the index pattern that draws it. */
    public enum class_5596 {
        field_27382(4, new int[] {0, 1, 2, 2, 3, 0});

        private final int primitiveVertices;
        private final int[] primitiveIndices;

        class_5596(int primitiveVertices, int[] primitiveIndices) {
            this.primitiveVertices = primitiveVertices;
            this.primitiveIndices = primitiveIndices;
        }

        public int primitiveVertices() {
            return primitiveVertices;
        }

        /** Index of the {@code i}-th index in a sequential buffer of this mode. */
        public int sequentialIndex(int i) {
            int primitive = i / primitiveIndices.length;
            return primitive * primitiveVertices + primitiveIndices[i % primitiveIndices.length];
        }

        public int indicesPerPrimitive() {
            return primitiveIndices.length;
        }
    }
}

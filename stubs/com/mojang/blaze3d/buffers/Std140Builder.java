// Stand-in for Blaze3D's Std140Builder, not the game: writes std140-aligned values into a ByteBuffer.
package com.mojang.blaze3d.buffers;

import java.nio.ByteBuffer;

import org.joml.Vector3fc;
import org.joml.Vector4fc;

public final class Std140Builder {
    private final ByteBuffer buffer;
    private final int start;

    private Std140Builder(ByteBuffer buffer) {
        this.buffer = buffer;
        this.start = buffer.position();
    }

    public static Std140Builder intoBuffer(ByteBuffer buffer) {
        return new Std140Builder(buffer);
    }

    public Std140Builder align(int alignment) {
        int offset = buffer.position() - start;
        int padded = (offset + alignment - 1) / alignment * alignment;
        for (int i = offset; i < padded; i++) {
            buffer.put((byte) 0);
        }
        return this;
    }

    public Std140Builder putFloat(float value) {
        align(4);
        buffer.putFloat(value);
        return this;
    }

    public Std140Builder putVec2(float x, float y) {
        align(8);
        buffer.putFloat(x).putFloat(y);
        return this;
    }

    public Std140Builder putVec3(Vector3fc vec) {
        align(16);
        buffer.putFloat(vec.x()).putFloat(vec.y()).putFloat(vec.z());
        return this;
    }

    public Std140Builder putVec4(float x, float y, float z, float w) {
        align(16);
        buffer.putFloat(x).putFloat(y).putFloat(z).putFloat(w);
        return this;
    }

    public Std140Builder putVec4(Vector4fc vec) {
        return putVec4(vec.x(), vec.y(), vec.z(), vec.w());
    }
}

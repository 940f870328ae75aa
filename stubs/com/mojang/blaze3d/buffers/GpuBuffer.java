// Stand-in for Blaze3D's GpuBuffer, not the game: a buffer that holds its size and usage and records nothing.
package com.mojang.blaze3d.buffers;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class GpuBuffer implements AutoCloseable {
    private final String label;
    private final int usage;
    private final ByteBuffer contents;
    private boolean closed;

    public GpuBuffer(String label, int usage, long size) {
        if (size < 0 || size > Integer.MAX_VALUE) {
            throw new IllegalArgumentException("Bad buffer size " + size + " for " + label);
        }
        this.label = label;
        this.usage = usage;
        this.contents = ByteBuffer.allocate((int) size).order(ByteOrder.nativeOrder());
    }

    public String getLabel() {
        return label;
    }

    public int usage() {
        return usage;
    }

    public long size() {
        return contents.capacity();
    }

    public boolean isClosed() {
        return closed;
    }

    @Override
    public void close() {
        closed = true;
    }

    /** A writable view of the whole buffer; used by the stand-in command encoder to map it. */
    public MappedView map() {
        if (closed) {
            throw new IllegalStateException("Buffer already closed: " + label);
        }
        ByteBuffer view = contents.duplicate().order(ByteOrder.nativeOrder());
        view.clear();
        return () -> view;
    }

    public interface MappedView extends AutoCloseable {
        ByteBuffer data();

        @Override
        default void close() {
        }
    }
}

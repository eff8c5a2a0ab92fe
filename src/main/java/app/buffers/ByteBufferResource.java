package app.buffers;

import java.nio.Buffer;
import java.nio.ByteBuffer;

import r1.e;

/**
 * Wraps one ByteBuffer and hands back that same buffer, rewound, on every request.
 */
public class ByteBufferResource implements e {
    public final ByteBuffer buffer;

    public ByteBufferResource(ByteBuffer buffer) {
        this.buffer = buffer;
    }

    @Override
    public Object a() {
        ((Buffer) buffer).position(0);
        return buffer;
    }

    @Override
    public void b() {
        // nothing to do
    }

    public static class Factory implements e.a_2 {
        @Override
        public Class<ByteBuffer> a() {
            return ByteBuffer.class;
        }

        @Override
        public e b(Object resource) {
            ByteBuffer buffer = (ByteBuffer) resource;
            return new ByteBufferResource(buffer);
        }
    }
}

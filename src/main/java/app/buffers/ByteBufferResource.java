/*
 * Lets Glide reread a ByteBuffer from the start. Its Factory wraps each ByteBuffer in a rewinder,
 * and each rewindAndGet call resets the buffer's position before returning the same buffer.
 */
package app.buffers;

import java.nio.Buffer;
import java.nio.ByteBuffer;

import com.bumptech.glide.load.data.DataRewinder;

public class ByteBufferResource implements DataRewinder {
    public final ByteBuffer buffer;

    public ByteBufferResource(ByteBuffer buffer) {
        this.buffer = buffer;
    }

    /**
     * Only the position is reset to 0; limit and contents are untouched. Calling position through
     * Buffer binds to Buffer.position(int), which every Java version has.
     */
    @Override
    public Object rewindAndGet() {
        ((Buffer) buffer).position(0);
        return buffer;
    }

    @Override
    public void cleanup() {
        // nothing to do
    }

    public static class Factory implements DataRewinder.Factory {
        @Override
        public Class<ByteBuffer> getDataClass() {
            return ByteBuffer.class;
        }

        @Override
        public DataRewinder build(Object resource) {
            // Glide passes the data object here, and anything other than a ByteBuffer fails this
            // cast.
            ByteBuffer buffer = (ByteBuffer) resource;
            return new ByteBufferResource(buffer);
        }
    }
}

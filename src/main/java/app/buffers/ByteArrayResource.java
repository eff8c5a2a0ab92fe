package app.buffers;

import java.util.Objects;

import t1.u_2;

/**
 * Holds one byte array and reports its length as b().
 */
public class ByteArrayResource implements u_2<byte[]> {
    public final byte[] bytes;

    public ByteArrayResource(byte[] bytes) {
        // Null is rejected here, so b() and get() can use the array without checks.
        this.bytes = Objects.requireNonNull(bytes, "Argument must not be null");
    }

    @Override
    public int b() {
        return bytes.length;
    }

    @Override
    public Class<byte[]> c() {
        return byte[].class;
    }

    @Override
    public Object get() {
        return bytes;
    }

    @Override
    public void a() {
    }
}

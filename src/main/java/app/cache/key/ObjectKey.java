/*
 * Wraps any non-null object as a Glide cache key. In-memory lookups compare keys through the
 * wrapped object's equals and hashCode, while the disk cache key is built from the bytes of its
 * toString in Key's charset.
 */
package app.cache.key;

import java.security.MessageDigest;
import java.util.Objects;

import com.bumptech.glide.load.Key;

/**
 * A {@link Key} that wraps an object and takes equality and the disk cache key from it.
 */
public final class ObjectKey implements Key {
    public final Object object;

    public ObjectKey(Object object) {
        // Null is rejected here with a NullPointerException, so the other methods dereference
        // object without checks.
        this.object = Objects.requireNonNull(object, "Argument must not be null");
    }

    @Override
    public void updateDiskCacheKey(MessageDigest messageDigest) {
        // Distinct objects that print the same share a disk entry. For example, two objects whose
        // toString is "42" feed identical bytes to the digest.
        messageDigest.update(object.toString().getBytes(CHARSET));
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof ObjectKey) {
            ObjectKey other = (ObjectKey) o;
            return object.equals(other.object);
        }
        return false;
    }

    @Override
    public int hashCode() {
        return object.hashCode();
    }

    @Override
    public String toString() {
        return "ObjectKey{" +
                "object=" + object +
                '}';
    }
}

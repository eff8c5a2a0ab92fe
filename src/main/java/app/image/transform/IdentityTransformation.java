package app.image.transform;

import android.content.Context;

import java.security.MessageDigest;

import load.Transformation;

import resource.SizedResource;

public final class IdentityTransformation<T> implements Transformation<T> {
    public static final Transformation<?> IDENTITY = new IdentityTransformation<>();

    @Override
    public SizedResource<T> transform(Context context, SizedResource<T> resource, int outWidth, int outHeight) {
        // Returns the same resource and ignores the requested size, so nothing is created or
        // released here.
        return resource;
    }

    @Override
    public void updateDiskCacheKey(MessageDigest messageDigest) {
        // do nothing.
    }
}

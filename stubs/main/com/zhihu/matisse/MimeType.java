// Stand-in for Matisse's MimeType (see com.zhihu.matisse.Matisse).
package com.zhihu.matisse;

/**
 * The image types a selection may offer.
 */
public enum MimeType {
    JPEG("image/jpeg"),
    PNG("image/png"),
    GIF("image/gif");

    public final String mimeTypeName;

    MimeType(String mimeTypeName) {
        this.mimeTypeName = mimeTypeName;
    }

    @Override
    public String toString() {
        return mimeTypeName;
    }
}

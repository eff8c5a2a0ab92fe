package app.image;

import app.broadcast.AppHolder;

/**
 * The tag that image requests are grouped under: the Application, as the other requests use.
 */
public class ImageTagHolder {

    public static final Object LOCK = new Object();

    public static ImageTagHolder instance;

    public Object tag;

    /**
     * The same tag, under the name some screens read.
     */
    public Object transformation;

    public ImageTagHolder() {
        tag = AppHolder.getInstance().application;
        transformation = tag;
    }

    public static ImageTagHolder getInstance() {
        synchronized (LOCK) {
            if (instance == null) {
                instance = new ImageTagHolder();
            }
            return instance;
        }
    }
}

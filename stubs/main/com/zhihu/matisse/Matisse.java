// Stand-in for the Matisse image picker (com.zhihu.android:matisse), which no registry here serves:
// a small working replacement. Matisse, SelectionCreator and SelectionSpec keep the choices that
// callers make; ui.MatisseActivity picks the images through the system's picker and returns their
// Uris. Only the members that the app calls.
package com.zhihu.matisse;

import android.app.Activity;

import java.util.Set;

/**
 * Entry point of a selection: which kinds of images may be picked.
 */
public class Matisse {
    public Matisse(Activity activity) {
    }

    public static Matisse from(Activity activity) {
        return new Matisse(activity);
    }

    public SelectionCreator choose(Set<MimeType> mimeTypes) {
        return new SelectionCreator(mimeTypes);
    }
}

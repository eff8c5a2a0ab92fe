package app.data;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.util.Locale;

/**
 * Manages image caching on the local file system.
 * Handles storage, loading, and retrieval of images organized by session.
 */
public class ImageCache {

  public File directory;

  public Context context;

  public static final Object LOCK = new Object();

  public static ImageCache instance;

  /**
   * Gets the singleton ImageCache instance.
   *
   * @return The singleton instance.
   */
  public static ImageCache getInstance() {
    synchronized (LOCK) {
      if (instance == null) {
        instance = new ImageCache();
      }
      return instance;
    }
  }

  /**
   * Gets the directory for storing images based on the session number.
   *
   * @return The image directory file, or null if the directory cannot be created.
   */
  public File getImageDirectory() {
    File root = new File(context.getFilesDir(), "image"); // Images root
    // mkdir creates one level only, so the image root must exist before the session folder below
    // can be made.
    if (!root.exists() && !root.mkdir()) {
      return null;
    }

    // The session number names the subfolder. For session 3 and image 17, the path is
    // image/3/17.jpg under the app's files directory.
    File directory = new File(root, Integer.toString(SessionStore.getInstance().getSize()));
    if (!directory.exists() && !directory.mkdir()) {
      return null;
    }

    return directory;
  }

  /**
   * Checks if an image exists in the cache.
   *
   * @param id The image ID.
   * @return True if the image exists in cache; false otherwise.
   */
  public boolean hasImage(int id) {
    File file = getImageFile(id);
    return file.exists();
  }

  /**
   * Gets the file object for an image.
   *
   * @param id The image ID.
   * @return The image file.
   */
  public File getImageFile(int id) {
    // Locale.US keeps the digits ASCII. Id 17 gives 17.jpg, and id -5 gives -5.jpg.
    String file = String.format(Locale.US, "%d.jpg", id);
    // This uses the directory field, not getImageDirectory, so directory must be set first; with a
    // null directory the bare file name becomes a relative path.
    return new File(directory, file);
  }

  /**
   * Loads an image from the cache.
   *
   * @param id The image ID.
   * @return The loaded bitmap, or null if the image does not exist.
   */
  public Bitmap loadBitmap(int id) {
    File file = getImageFile(id);
    return(file.exists()) ? BitmapFactory.decodeFile(file.getAbsolutePath()) : null;
  }

  /**
   * Moves an image into the cache.
   *
   * @param source The source image file, deleted after copying.
   * @param id The image ID.
   * @return True if the image was stored successfully; false otherwise.
   */
  public boolean storeImage(File source, int id) {
    File dest = getImageFile(id);
    FileChannel input = null;
    FileChannel output = null;
    try {
      input = new FileInputStream(source).getChannel();
      // Opening dest truncates any file already cached for this id.
      output = new FileOutputStream(dest).getChannel();
      input.transferTo(0, input.size(), output);
      input.close();
      // The source is deleted only after the transfer returns, and the delete result is ignored.
      // On IOException the source file is left in place.
      source.delete();
    } catch (IOException e) {
      return false;
    } finally {
      try {
        // input may already be closed above; closing a channel twice has no effect.
        if (input != null) {
          input.close();
        }
        if (output != null) {
          output.close();
        }
      } catch (IOException e) {
      }
    }

    return true;
  }
}

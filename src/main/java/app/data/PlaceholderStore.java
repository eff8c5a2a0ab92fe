package app.data;

import android.graphics.drawable.Drawable;

import co.ralmevan.auassistant.R;

import app.util.ResourceUtils;

/**
 * Manages placeholder images and colors.
 * Provides access to placeholder resources.
 */
public class PlaceholderStore {

  public ResourceProvider provider;

  public static final Object LOCK = new Object();

  public static PlaceholderStore instance;

  /**
   * Interface defining the source of placeholder resources.
   * Abstracts the underlying resource provider.
   */
  public interface ResourceProvider {}

  /**
   * Gets the singleton PlaceholderStore instance.
   *
   * @return The singleton instance.
   */
  public static PlaceholderStore getInstance() {
    synchronized (LOCK) {
      if (instance == null) {
        instance = new PlaceholderStore();
      }
      return instance;
    }
  }

  /**
   * Gets the primary color.
   *
   * @return The primary color.
   */
  public int getPrimaryColor() {
    // Each getter resolves a fixed resource ID through ResourceUtils on every call. Nothing is
    // cached in this store, and provider is not read.
    return ResourceUtils.getColor(R.color.colorPrimary);
  }

  /**
   * Gets the avatar placeholder drawable.
   *
   * @return The avatar placeholder drawable.
   */
  public Drawable getAvatarPlaceholder() {
    // A new lookup is made on each call, so callers should not expect the same Drawable object
    // twice.
    return ResourceUtils.getDrawable(R.drawable.ic_elralor_profile_avatar_placeholder);
  }

  /**
   * Gets the listing thumbnail placeholder drawable.
   *
   * @return The listing thumbnail placeholder drawable.
   */
  public Drawable getListingThumbnailPlaceholder() {
    return ResourceUtils.getDrawable(R.drawable.ic_elralor_listing_thumbnail_placeholder);
  }

  /** The listing placeholder under the name the chat rows use. */
  public Drawable getListingPlaceholder() {
    return getListingThumbnailPlaceholder();
  }
}

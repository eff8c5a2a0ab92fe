/*
 * Fills the listing screen once the full listing arrives. It stores the result, collects the image
 * URLs, builds the attribute rows, refreshes the seller's entry in the chat store and redraws the
 * list before turning loading off. Whether the contact bar then shows depends on the login state.
 */
package app.ui.callbacks;

import android.view.View;

import com.ralmevan.geclassifiedkit.ui.ClassifiedActivity;

import java.util.Iterator;

import account.AccountStore;
import app.chat2.ChatStore;
import model.ClassifiedActionResult;
import app.model.ListingImage;
import app.network.ApiResult;
import app.network.ResultCallback;

public class ClassifiedLoadCallback implements ResultCallback
{
  public final ClassifiedActivity classifiedActivity;

  public ClassifiedLoadCallback(final ClassifiedActivity classifiedActivity)
  {
    this.classifiedActivity = classifiedActivity;
  }

  @Override
  public void onError(ApiResult result)
  {
    classifiedActivity.setLoading(false);
    classifiedActivity.handleResponseError(result);
  }

  @Override
  public void onSuccess(Object object)
  {
    ClassifiedActionResult classified = (ClassifiedActionResult)object;
    classifiedActivity.classified = classified;
    // URLs are appended to the existing photo list without clearing it first.
    Iterator<ListingImage> iterator = classified.getImages().iterator();
    while (iterator.hasNext()) {
      ListingImage next = iterator.next();
      classifiedActivity.photoUrls.add(next.getImageUrl());
    }
    ClassifiedActivity.buildAttributes(classifiedActivity);
    // The seller's id, name and avatar URL in the chat store are set from the loaded listing's
    // user.
    ChatStore.getInstance().updateUserProfile(
      classifiedActivity.classified.getUser().getId(), classifiedActivity.classified.getUser().getName(),
      classifiedActivity.classified.getUser().getAvatar().getUrl());
    classifiedActivity.recyclerView.getAdapter().notifyDataSetChanged();
    classifiedActivity.setLoading(false);
    // Logged-out users always see the contact bar. Logged-in users see it only for another user's
    // listing, and only logged-in users get a menu rebuild.
    if (AccountStore.getInstance().isLoggedIn()) {
      // Contact options are only shown for other users' listings
      if (classifiedActivity.simpleClassified.getUser().getId() !=
        AccountStore.getInstance().account.getId()) {
        classifiedActivity.contactLayout.setVisibility(View.VISIBLE);
      }
      classifiedActivity.invalidateOptionsMenu();
    } else {
      classifiedActivity.contactLayout.setVisibility(View.VISIBLE);
    }
  }
}

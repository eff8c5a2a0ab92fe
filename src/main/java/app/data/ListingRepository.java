package app.data;

import androidx.fragment.app.a1_2;

import api.callbacks.ApiClient;
import api.callbacks.ProfileUpdateCallback;
import api.callbacks.StatusRecordCallback;
import api.callbacks.ProfileWriteCallback;

import app.chat2.ChatStore;
import model.User;
import app.network.ApiResult;
import app.network.ResultCallback;

import t4.ChatListing;
import t4.ChatUser;

import model.ChatOffer;
import model.Classified;

import i5.ApiHost;

import java.util.Locale;

import listing.ListingItem;

import nc.a0;
import nc.e;
import nc.z_2;

import text.StringUtils;

/**
 * Creates listing and user models from strings and fetches listings and users from the API.
 */
public class ListingRepository {

  public ApiHost host;

  public static final Object LOCK = new Object();

  public static ListingRepository instance;

  /**
   * Interface defining the source of listing and user data.
   * Combines user and listing API functionality.
   */
  public interface ApiHost {}

  /**
   * Gets the singleton ListingRepository instance.
   *
   * @return The singleton instance.
   */
  public static ListingRepository getInstance() {
    synchronized (LOCK) {
      if (instance == null) {
        instance = new ListingRepository();
      }
      return instance;
    }
  }

  /**
   * Creates a classified from its string form.
   *
   * @param text The string form.
   * @return The classified.
   */
  public Classified parseClassified(String text) {
    return Classified.parse(text);
  }

  /**
   * Creates a chat offer from its string form.
   *
   * @param text The string form.
   * @return The chat offer.
   */
  public ChatOffer parseChatOffer(String text) {
    return ChatOffer.parse(text);
  }

  /**
   * Not supported.
   *
   * @param text The string form.
   * @return Always null.
   */
  public ListingItem parseListingData(String text) {
    return null;
  }

  /**
   * Creates a user from its string form.
   *
   * @param text The string form.
   * @return The user.
   */
  public User parseUser(String text) {
    return User.parse(text);
  }

  /**
   * Fetches a listing from the API.
   * Updates the chat store with the fetched listing.
   *
   * @param id The ID of the listing to fetch.
   */
  public void fetchListing(final int id) {
    ResultCallback callback =
        new ResultCallback() {
          @Override
          public void onSuccess(Object result) {
            // The cast requires the handler to deliver a ChatListing; any other result type throws
            // ClassCastException here.
            ChatListing listing = (ChatListing) result;
            ChatStore.getInstance().saveListing(listing);
          }

          // Errors are dropped, so a failed fetch leaves ChatStore unchanged and nothing reports
          // the failure.
          @Override
          public void onError(ApiResult error) {
          }
        };
    // host must be a DefaultApiHost or null, or this cast throws ClassCastException before any
    // request is built.
    ApiHost apiHost = (ApiHost) host;
    ApiClient client = ApiClient.getInstance();
    ProfileUpdateCallback handler = new ProfileUpdateCallback(apiHost, callback);
    a0.a_2 requestBuilder = new a0.a_2();
    StringBuilder url = new StringBuilder();
    a1_2.j(url, "https://classifieds.example");
    // Locale.US keeps %d in ASCII digits whatever the device locale; for example, id 42 fills the
    // path segment as 42. The result reaches ChatStore only through the callback above, because
    // this method returns nothing.
    a0 request =
        StringUtils.buildRequest(
            Locale.US, "/api/v10/simple-classifieds/%d/", new Object[] {id}, url, requestBuilder);
    e call = client.httpClient.a(request);
    StatusRecordCallback dispatcher = new StatusRecordCallback(client, handler);
    ((z_2) call).e(dispatcher);
  }

  /**
   * Fetches the user for the given ID from the API.
   * Updates the chat store with the fetched user.
   *
   * @param listingId The ID to fetch.
   */
  public void fetchListingSummary(final int listingId) {
    ResultCallback callback =
        new ResultCallback() {
          @Override
          public void onSuccess(Object result) {
            ChatUser user = (ChatUser) result;
            ChatStore.getInstance().saveUser(user);
          }

          @Override
          public void onError(ApiResult error) {
          }
        };
    ApiHost apiHost = (ApiHost) host;
    // listingId is passed to fetchUser unchanged. On success the result is stored with saveUser as
    // a ChatUser, and on error it is dropped.
    ApiClient.getInstance().fetchUser(listingId, new ProfileWriteCallback(apiHost, callback));
  }
}

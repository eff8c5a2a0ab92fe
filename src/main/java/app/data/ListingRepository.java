package app.data;

import androidx.fragment.app.a1_2;

import api.callbacks.ApiClient;
import api.callbacks.ProfileUpdateCallback;
import api.callbacks.StatusRecordCallback;
import api.callbacks.ProfileWriteCallback;

import app.chat2.ChatStore;
import app.network.ApiResult;
import app.network.ResultCallback;

import t4.ChatListing;
import t4.ChatUser;

import java.util.Locale;

import listing.ListingItem;

import model.ChatOffer;
import model.Classified;
import model.User;

import okhttp3.Call;
import okhttp3.Request;

import app.request.RequestTemplates;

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
   * The chat store and the chat screen read message contents under these names: a listing card,
   * a user card, an offer and a viewing.
   */
  public Classified createStringValue(String text) {
    return parseClassified(text);
  }

  public Classified parseListing(String text) {
    return parseClassified(text);
  }

  public User createNumberValue(String text) {
    return parseUser(text);
  }

  public ChatOffer createLabelValue(String text) {
    return parseChatOffer(text);
  }

  public ChatOffer parseOffer(String text) {
    return parseChatOffer(text);
  }

  public ListingItem createEmptyValue(String text) {
    return parseListingData(text);
  }

  public ListingItem parseViewing(String text) {
    return parseListingData(text);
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
    // host must be an i5.ApiHost or null, or this cast throws ClassCastException before any
    // request is built.
    i5.ApiHost apiHost = (i5.ApiHost) host;
    ApiClient client = ApiClient.getInstance();
    ProfileUpdateCallback handler = new ProfileUpdateCallback(apiHost, callback);
    Request.Builder requestBuilder = new Request.Builder();
    StringBuilder url = new StringBuilder();
    a1_2.j(url, "https://classifieds.example");
    // Locale.US keeps %d in ASCII digits whatever the device locale; for example, id 42 fills the
    // path segment as 42. The result reaches ChatStore only through the callback above, because
    // this method returns nothing.
    Request request =
        RequestTemplates.buildRequest(
            Locale.US, "/api/v10/simple-classifieds/%d/", new Object[] {id}, url, requestBuilder);
    Call call = client.httpClient.newCall(request);
    StatusRecordCallback dispatcher = new StatusRecordCallback(client, handler);
    call.enqueue(dispatcher);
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
    i5.ApiHost apiHost = (i5.ApiHost) host;
    // listingId is passed to fetchUser unchanged. On success the result is stored with saveUser as
    // a ChatUser, and on error it is dropped.
    ApiClient.getInstance().getUserProfile(listingId, new ProfileWriteCallback(apiHost, callback));
  }
}

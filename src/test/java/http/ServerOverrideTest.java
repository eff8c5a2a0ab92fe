/*
 * Runs the app's shared OkHttp client against a StandInServer on loopback, with ServerOverride
 * pointing certain hosts at it. Each test starts the server on a free port and sets the override
 * first. Afterwards it clears the override before shutting the server down, so no later test keeps
 * sending to a closed port. The tests cover which hosts are redirected, token sign-in and the
 * Authorization header, a multipart listing post with its photo and a search, and the server's
 * maintenance answer. Requests go through the private call helper, which checks the status code
 * and then parses the body as JSON.
 */
package http;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import stubs.api.StandInServer;

/** The app's base client and host setting, against the stand-in API server on loopback. */
public class ServerOverrideTest {

  private StandInServer server;
  /**
   * This is the app's own client from HttpClientProvider, so each request goes through the
   * interceptors configured on it.
   */
  private final OkHttpClient client = HttpClientProvider.getInstance().client;

  @Before
  public void startServer() throws IOException {
    // Port 0 lets the system choose a free port, and server.url() then reports the one chosen.
    server = new StandInServer().start(0);
    ServerOverride.setServer(server.url());
  }

  @After
  public void stopServer() throws IOException {
    ServerOverride.setServer(null);
    server.shutdown();
  }

  @Test
  public void namedHostsReachTheStandInOthersStayAsWritten() throws IOException {
    // Although written for the service host, this request is answered by the server on loopback
    // with its city data.
    JsonElement states = call(new Request.Builder()
        .url("https://service.example/api/v2/states-cities/?country_id=1").build(), 200);
    assertEquals("Sydney", states.getAsJsonArray().get(0).getAsJsonObject()
        .getAsJsonArray("cities").get(0).getAsJsonObject().get("name").getAsString());
    try (Response picture = client.newCall(new Request.Builder()
        .url("https://graph.facebook.com/42/picture?type=square").build()).execute()) {
      assertEquals("image/jpeg", picture.header("Content-Type"));
    }

    List<HttpUrl> seen = new ArrayList<>();
    // addInterceptor appends to the copied list, so this interceptor runs after the client's
    // existing application interceptors and sees the URL as they leave it. Returning a 204 without
    // chain.proceed keeps the call off the network.
    OkHttpClient capturing = client.newBuilder().addInterceptor(chain -> {
      seen.add(chain.request().url());
      return new Response.Builder().request(chain.request()).protocol(Protocol.HTTP_1_1).code(204)
          .message("No Content").body(ResponseBody.create(null, "")).build();
    }).build();
    capturing.newCall(new Request.Builder().url("https://www.example.org/a?b=1").build()).execute();
    ServerOverride.setServer(null);
    capturing.newCall(new Request.Builder().url("https://api.classifieds.example/api/v2/me/").build()).execute();
    // With the override set, this host is still sent as written, so only named hosts are
    // redirected.
    assertEquals("https://www.example.org/a?b=1", seen.get(0).toString());
    // Once the override is cleared, the app's API host is also left as written.
    assertEquals("https://api.classifieds.example/api/v2/me/", seen.get(1).toString());
  }

  @Test
  public void signInFormGivesTokenAndTokenHeaderIsTheUser() throws IOException {
    FormBody wrong = new FormBody.Builder().add("username", "bob").add("password", "nope").build();
    // A wrong password gets 400, and call still parses the body, so error answers must be JSON
    // too.
    call(new Request.Builder().url("https://classifieds.example/api/v2/login/").post(wrong).build(), 400);
    FormBody form = new FormBody.Builder().add("username", "bob").add("password", "bob-pass").build();
    JsonObject signedIn = call(new Request.Builder().url("https://classifieds.example/api/v2/login/")
        .post(form).build(), 200).getAsJsonObject();
    assertEquals("bob", signedIn.getAsJsonObject("account").get("username").getAsString());

    String token = signedIn.get("token").getAsString();
    // The token from the sign-in body, sent by authorized as "Token <value>", identifies bob to
    // /me/.
    assertEquals("bob", me(token, 200).getAsJsonObject().get("username").getAsString());
    assertEquals("Invalid token.", me("not-a-token", 401).getAsJsonObject().get("message").getAsString());
    // With no Authorization header at all, /me/ answers 401, as it does for a bad token.
    call(new Request.Builder().url("https://api.classifieds.example/api/v2/me/").build(), 401);
  }

  @Test
  public void multipartListingKeepsPhotosAndAttributes() throws IOException {
    byte[] photo = {(byte) 0xFF, (byte) 0xD8, 1, 2, 3, (byte) 0xFF, (byte) 0xD9};
    MultipartBody body = new MultipartBody.Builder().setType(MultipartBody.FORM)
        .addFormDataPart("category", "11").addFormDataPart("title", "Tablet 10 inch")
        .addFormDataPart("price_value", "200").addFormDataPart("description", "Like new")
        .addFormDataPart("address", "Glebe").addFormDataPart("phone_number", "")
        .addFormDataPart("attribute_101", "1011")
        .addFormDataPart("photo_0", "photo_0.jpg", RequestBody.create(MediaType.parse("image/jpeg"), photo))
        .build();
    // Posted to api/v10 with alice's token, the listing comes back owned by alice.
    JsonObject listing = call(authorized("https://classifieds.example/api/v10/classifieds/", "alice-token")
        .post(body).build(), 200).getAsJsonObject();
    assertEquals("alice", listing.getAsJsonObject("user").get("username").getAsString());

    String imageUrl = listing.getAsJsonArray("images").get(0).getAsJsonObject().get("image_url").getAsString();
    try (Response image = client.newCall(new Request.Builder().url(imageUrl).build()).execute()) {
      // The image URL the server returns gives back exactly the bytes posted as photo_0.
      assertArrayEquals(photo, image.body().bytes());
    }
    JsonElement found = call(new Request.Builder().url("https://api.classifieds.example/api/v10/classifieds/"
        + "?city_id=1&offset=0&limit=20&category_id=1&attribute_101=1011").build(), 200);
    assertEquals(1, found.getAsJsonArray().size());
    // The search filters on the same attribute_101 value that was posted, and the one listing
    // found is the new one.
    assertEquals(listing.get("id"), found.getAsJsonArray().get(0).getAsJsonObject().get("id"));
  }

  @Test
  public void maintenanceSwitchAnswers502() throws IOException {
    // A new server is made for each test, so this switch does not carry into the next test.
    server.dispatcher.maintenance = true;
    assertTrue(me("alice-token", 502).getAsJsonObject().has("message"));
  }

  private JsonElement me(String token, int code) throws IOException {
    return call(authorized("https://api.classifieds.example/api/v2/me/", token).build(), code);
  }

  private static Request.Builder authorized(String url, String token) {
    return new Request.Builder().url(url).header("Authorization", "Token " + token);
  }

  /**
   * The status is asserted before the body is read, and try-with-resources closes the response
   * even when the assertion fails.
   */
  private JsonElement call(Request request, int code) throws IOException {
    try (Response response = client.newCall(request).execute()) {
      assertEquals(code, response.code());
      return JsonParser.parseString(response.body().string());
    }
  }
}

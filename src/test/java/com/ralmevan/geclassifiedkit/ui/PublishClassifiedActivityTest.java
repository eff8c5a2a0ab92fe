/*
 * End-to-end tests of publishing a listing against the API server, going from the post button
 * through the category screens to the form, then submitting and passing the result back up. The
 * listing is then edited as its owner: photos are kept, deleted and added, and rows are rebound.
 * Separate tests cover choice, store and date attributes and a missing required attribute, and an
 * unverified email. Screens started for a result are answered by calling onActivityResult directly
 * with each request code. row() finds an attribute's row by its position in attributes plus one,
 * since the photo row comes first. edit() opens the update screen and waits until the kept photos
 * are in the image disk cache, because updating resends them from there.
 */
package com.ralmevan.geclassifiedkit.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.squareup.picasso.MemoryPolicy;
import com.ralmevan.geappkit.elralor.ui.MultipleChoiceActivity;
import com.ralmevan.geappkit.elralor.ui.PlaceActivity;
import com.ralmevan.geappkit.elralor.ui.SingleChoiceActivity;
import com.zhihu.matisse.internal.entity.SelectionSpec;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import account.AccountStore;
import api.callbacks.ApiClient;
import api.callbacks.GroupListCallback;
import app.elralor.list.ChoiceViewHolder;
import app.elralor.list.DateViewHolder;
import app.elralor.list.PhotoGridHolder;
import app.elralor.list.PhotoHolder;
import app.elralor.list.TextAttributeHolder;
import app.elralor.list.TextViewAttributeHolder;
import app.image.ImageLoader;
import app.model.AccountModel;
import app.model.AttributeFormField;
import app.network.ApiResult;
import app.network.ResultCallback;
import co.ralmevan.auassistant.R;
import model.Category;
import model.Classified;
import model.ClassifiedActionResult;
import okhttp3.Cache;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import store.CategoryRepository;
import stubs.api.ApiState;
import testing.AppRule;
import viewholders.AttributeViewHolder;

/** Publishing a listing from the post button, and editing it as its owner. */
@RunWith(RobolectricTestRunner.class)
public class PublishClassifiedActivityTest {
    @Rule public final AppRule appRule = new AppRule().withServers();

    /**
     * Covers the whole flow in one test, because each later step needs the listing, its images and
     * the open listing page left by the step before.
     */
    @Test
    public void publishesWithPhotosAndAttributesThenEditsThePrice() throws Exception {
        signIn("alice-token");
        PostActivity post = Robolectric.buildActivity(PostActivity.class).setup().get();
        // Nothing has loaded the categories yet: the grid is empty until the home screen's load.
        assertEquals(0, post.recyclerView.getAdapter().getItemCount());
        // The categories are loaded as the home screen does and then announced by broadcast; the
        // post grid fills only after that, with 3 entries.
        loadCategoriesAsHome();
        AppRule.await(() -> post.recyclerView.getAdapter().getItemCount() == 3);
        post.recyclerView.measure(0, 0);
        post.recyclerView.layout(0, 0, 1000, 1000);
        // The first category starts PostCategoryActivity for its sub-categories; its first entry
        // in turn starts the form for category 11, as asserted below.
        post.recyclerView.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent sub = shadowOf(post).getNextStartedActivity();
        PostCategoryActivity category = Robolectric.buildActivity(PostCategoryActivity.class, sub).setup().get();
        RecyclerView categoryList = category.findViewById(R.id.post_category_recycler_view);
        categoryList.measure(0, 0);
        categoryList.layout(0, 0, 1000, 1000);
        categoryList.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent publishIntent = shadowOf(category).getNextStartedActivity();
        assertEquals(PublishClassifiedActivity.class.getName(), publishIntent.getComponent().getClassName());

        PublishClassifiedActivity publish = Robolectric.buildActivity(PublishClassifiedActivity.class, publishIntent).setup().get();
        // Attributes load from the server for the category; row() and fill() need them before they
        // can find any row.
        AppRule.await(() -> publish.attributes.size() > 0);
        fill(publish, "Title", "Phone with case");
        fill(publish, "Price", "250");
        // A number too long for the price field leaves the last one in place.
        fill(publish, "Price", "2500000000");
        fill(publish, "Address", "1 George St");
        fill(publish, "Description", "Barely used.");
        fill(publish, "Storage", "128");
        // Picks option 1 of the Condition choice; the assertions below show it is sent as "1012"
        // under attribute "101".
        chooseOption(publish, "Condition", 1);
        shadowOf(appRule.application).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // row() scrolled the form down to later rows, so the form scrolls back and lays out again
        // before the photo grid holder at position 0 is read.
        publish.recyclerView.scrollToPosition(0);
        publish.recyclerView.layout(0, 0, 1000, 4000);
        ((PhotoGridHolder) publish.recyclerView.findViewHolderForAdapterPosition(0)).listener.onAddPhoto();
        AppRule.await(() -> shadowOf(publish).peekNextStartedActivityForResult() != null);
        Intent picker = shadowOf(publish).getNextStartedActivityForResult().intent;
        assertEquals(AppMatisseActivity.class.getName(), picker.getComponent().getClassName());
        // The picker's shared selection settings allow at most 8 photos.
        assertEquals(8, SelectionSpec.getInstance().maxSelectable);
        // The picker's answer is fed straight into onActivityResult with two small images, giving
        // the form two photos.
        publish.onActivityResult(0, Activity.RESULT_OK, new Intent()
                .putParcelableArrayListExtra("extra_result_selection", images(2)));
        assertEquals(2, publish.photos.size());

        publish.onOptionsItemSelected(new RoboMenuItem(R.id.menu_item_submit));
        AppRule.await(publish::isFinishing);
        ApiState.Listing listing = null;
        // The listing's id is not known yet, so it is found by its title; if several match, the
        // last one wins.
        for (ApiState.Listing l : appRule.servers().api.state.listings.values()) {
            if ("Phone with case".equals(l.title)) listing = l;
        }
        assertNotNull(listing);
        assertEquals(250, listing.price);
        assertEquals(11, listing.categoryId);
        assertEquals(2, listing.images.size());
        // Attribute values are sent as lists of strings, keyed by attribute id: Storage under
        // "103" and Condition under "101".
        assertEquals(List.of("128"), listing.attributes.get("103"));
        assertEquals(List.of("1012"), listing.attributes.get("101"));
        Intent result = shadowOf(publish).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(publish).getResultCode());
        // The result goes up through the category screens to the post button's caller.
        category.onActivityResult(1, Activity.RESULT_OK, result);
        post.onActivityResult(0, shadowOf(category).getResultCode(), shadowOf(category).getResultIntent());
        assertTrue(post.isFinishing());
        // The result intent parses back to the created listing's id.
        ClassifiedActionResult published = PostCategoryActivity.parseClassifiedExtra(shadowOf(post).getResultIntent());
        assertEquals(listing.id, published.getId());

        // The owner opens the listing, as the home screen does with the result, and edits it: the
        // first photo is deleted, the second kept and sent again from the image cache.
        ClassifiedActivity shown = Robolectric.buildActivity(ClassifiedActivity.class,
                ClassifiedActivity.createIntent(appRule.application, new Classified(published))).setup().get();
        AppRule.await(() -> shown.classified != null);
        // The bytes of the second image are read before the edit, to compare with what the update
        // sends again.
        byte[] kept = media(listing.images.get(1));
        UpdateClassifiedActivity update = edit(shown);
        // This row() overload takes the list and attributes directly, since
        // UpdateClassifiedActivity is not a PublishClassifiedActivity.
        fill(row(update.recyclerView, update.attributes, "Price"), "199");
        fill(row(update.recyclerView, update.attributes, "Storage"), "256");
        ((PhotoGridHolder) update.recyclerView.findViewHolderForAdapterPosition(0)).listener.onPhotoClick(0);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(1, update.photos.size());
        update.onOptionsItemSelected(new RoboMenuItem(R.id.menu_item_submit));
        AppRule.await(update::isFinishing);
        assertEquals(199, listing.price);
        assertEquals(List.of("256"), listing.attributes.get("103"));
        // The condition picked at publishing is shown on the form and sent again.
        assertEquals(List.of("1012"), listing.attributes.get("101"));
        // One image is left, and its bytes equal the kept one's, so the kept photo was sent again
        // from the image cache rather than lost.
        assertEquals(1, listing.images.size());
        assertArrayEquals(kept, media(listing.images.get(0)));
        // The listing page refreshes after the update; the test waits for its classified to show
        // the new price before reading the header.
        AppRule.await(() -> shown.classified.getPrice() == 199);
        shown.recyclerView.measure(0, 0);
        shown.recyclerView.layout(0, 0, 1000, 4000);
        TextView price = shown.recyclerView.findViewById(R.id.listing_header_price_text_view);
        // The header text ends with the number, so a currency prefix does not affect the check.
        assertTrue(price.getText().toString().endsWith("199"));

        // A photo added to the kept one goes after it.
        UpdateClassifiedActivity again = edit(shown);
        again.onActivityResult(0, Activity.RESULT_OK, new Intent()
                .putParcelableArrayListExtra("extra_result_selection", images(1)));
        again.onOptionsItemSelected(new RoboMenuItem(R.id.menu_item_submit));
        AppRule.await(again::isFinishing);
        // The kept photo is still first, so the new one was placed after it.
        assertEquals(2, listing.images.size());
        assertArrayEquals(kept, media(listing.images.get(0)));

        // A row the list binds again to a longer field shows the field's whole value.
        UpdateClassifiedActivity last = edit(shown);
        // Rebinding one holder across fields checks that the Description value is not cut to the
        // Postal code field's limit, in either holder type.
        AttributeFormField postalCode = field(last.attributes, "Postal code");
        AttributeFormField about = field(last.attributes, "Description");
        TextAttributeHolder postal = (TextAttributeHolder) row(last.recyclerView, last.attributes, "Postal code");
        postal.bind(about);
        assertEquals("Barely used.", postal.editText.getText().toString());
        postal.bind(postalCode);
        TextViewAttributeHolder text = (TextViewAttributeHolder) row(last.recyclerView, last.attributes, "Description");
        text.bind(postalCode);
        text.bind(about);
        assertEquals("Barely used.", text.editText.getText().toString());

        // A photo cell bound again while its photo loads keeps the picked photo it shows next.
        last.onActivityResult(0, Activity.RESULT_OK, new Intent()
                .putParcelableArrayListExtra("extra_result_selection", images(1)));
        last.recyclerView.scrollToPosition(0);
        last.recyclerView.layout(0, 0, 1000, 4000);
        RecyclerView grid = ((PhotoGridHolder) last.recyclerView.findViewHolderForAdapterPosition(0)).recyclerView;
        // Grid position 1 is the kept photo's cell; position 3 shows photos.get(2), as the final
        // assertion pairs them, so grid positions run one ahead of photos.
        PhotoHolder cell = (PhotoHolder) grid.findViewHolderForAdapterPosition(1);
        String url = last.photos.get(0).image.getUrl();
        // Invalidating the URL makes the cell's bind at position 1 start a real load, which is
        // still pending when the cell is bound to position 3.
        ImageLoader.getInstance().invalidate(url);
        grid.getAdapter().onBindViewHolder(cell, 1);
        grid.getAdapter().onBindViewHolder(cell, 3);
        ImageView loaded = new ImageView(appRule.application);
        // Loading the same URL again, bypassing the memory cache, and waiting for it gives the
        // cell's earlier load time to complete before the assertion.
        ImageLoader.getInstance().load(url).memoryPolicy(MemoryPolicy.NO_CACHE).into(loaded);
        AppRule.await(() -> loaded.getDrawable() != null);
        // The cell still shows the picked photo's bitmap, so the late load of the kept photo did
        // not overwrite it.
        assertSame(last.photos.get(2).bitmap, ((BitmapDrawable) cell.imageView.getDrawable()).getBitmap());

        // A kept photo missing from the image cache stops the update with an error, so it stays.
        new File(new File(last.getCacheDir(), "picasso-cache"), Cache.key(HttpUrl.get(url)) + ".1").delete();
        // With the cached body file deleted, submit shows the photo-not-loaded error, and the
        // server still has 2 images.
        last.onOptionsItemSelected(new RoboMenuItem(R.id.menu_item_submit));
        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals(last.getString(R.string.post_error_photo_not_loaded), message.getText().toString());
        assertEquals(2, listing.images.size());
    }

    /** The named attribute. Group headers carry their group's name, which may be an attribute's too. */
    private static AttributeFormField field(List<AttributeFormField> attributes, String name) {
        // The first matching field wins; when there is none, an AssertionError naming the
        // attribute replaces a later NullPointerException.
        return attributes.stream().filter(a -> name.equals(a.getName()) && a.getFieldType() != 100).findFirst()
                .orElseThrow(() -> new AssertionError("no attribute " + name));
    }

    @Test
    public void aMissingRequiredAttributeShowsTheScreensError() throws Exception {
        signIn("alice-token");
        // A category with only an id and a name is enough for createIntent, which skips the post
        // and category screens.
        Category phones = new Gson().fromJson("{\"id\":11,\"name\":\"Phones\"}", Category.class);
        PublishClassifiedActivity publish = Robolectric.buildActivity(PublishClassifiedActivity.class,
                PublishClassifiedActivity.createIntent(appRule.application, phones)).setup().get();
        AppRule.await(() -> publish.attributes.size() > 0);
        fill(publish, "Title", "Phone");
        fill(publish, "Price", "10");
        fill(publish, "Address", "1 George St");
        // Title, price, address and a photo are supplied, so the error that appears is the one for
        // the empty Condition choice.
        publish.onActivityResult(0, Activity.RESULT_OK, new Intent()
                .putParcelableArrayListExtra("extra_result_selection", images(1)));
        int before = appRule.servers().api.state.listings.size();
        publish.onOptionsItemSelected(new RoboMenuItem(R.id.menu_item_submit));
        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals(publish.getString(R.string.post_error_attribute_empty, "Condition"), message.getText().toString());
        // An unchanged listing count shows the form sent nothing.
        assertEquals(before, appRule.servers().api.state.listings.size());
    }

    @Test
    public void choiceStoreAndDateAttributesAreSentAsPicked() throws Exception {
        signIn("alice-token");
        Category sofas = new Gson().fromJson("{\"id\":21,\"name\":\"Sofas\"}", Category.class);
        PublishClassifiedActivity publish = Robolectric.buildActivity(PublishClassifiedActivity.class,
                PublishClassifiedActivity.createIntent(appRule.application, sofas)).setup().get();
        AppRule.await(() -> publish.attributes.size() > 0);
        fill(publish, "Title", "Sofa");
        fill(publish, "Price", "80");
        fill(publish, "Address", "1 George St");
        publish.onActivityResult(0, Activity.RESULT_OK, new Intent()
                .putParcelableArrayListExtra("extra_result_selection", images(1)));

        ((ChoiceViewHolder) row(publish, "Material")).choiceView.performClick();
        MultipleChoiceActivity material = Robolectric.buildActivity(MultipleChoiceActivity.class,
                shadowOf(publish).getNextStartedActivityForResult().intent).setup().get();
        material.recyclerView.measure(0, 0);
        material.recyclerView.layout(0, 0, 1000, 1000);
        material.recyclerView.findViewHolderForAdapterPosition(0).itemView.performClick();
        material.recyclerView.findViewHolderForAdapterPosition(2).itemView.performClick();
        material.applyButton.performClick();
        // Request codes 2 and 3 route the multiple-choice and store-picker results to their rows,
        // as code 1 does in chooseOption.
        publish.onActivityResult(2, shadowOf(material).getResultCode(), shadowOf(material).getResultIntent());

        ((ChoiceViewHolder) row(publish, "Pick-up store")).choiceView.performClick();
        StorePickerActivity stores = Robolectric.buildActivity(StorePickerActivity.class,
                shadowOf(publish).getNextStartedActivityForResult().intent).setup().get();
        // The store list loads asynchronously; the second of the two stores becomes the listing's
        // place name.
        AppRule.await(() -> stores.stores.size() == 2);
        stores.recyclerView.measure(0, 0);
        stores.recyclerView.layout(0, 0, 1000, 1000);
        stores.recyclerView.findViewHolderForAdapterPosition(1).itemView.performClick();
        publish.onActivityResult(3, shadowOf(stores).getResultCode(), shadowOf(stores).getResultIntent());

        ((DateViewHolder) row(publish, "Available from")).dateView.performClick();
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePickerDialog months start at 0, so month 0 appears as 01 in the year-month-day
        // string asserted under "204".
        date.updateDate(2026, 0, 31);
        date.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
        // Idling runs the date listener, which is posted after the button click.
        ShadowLooper.idleMainLooper();

        publish.onOptionsItemSelected(new RoboMenuItem(R.id.menu_item_submit));
        AppRule.await(publish::isFinishing);
        ClassifiedActionResult published = PublishClassifiedActivity.getClassifiedExtra(shadowOf(publish).getResultIntent());
        ApiState.Listing listing = appRule.servers().api.state.listings.get(published.getId());
        assertEquals(List.of("2011", "2013"), listing.attributes.get("201"));
        assertEquals("Southbank pick-up point", listing.placeName);
        assertEquals(List.of("2026-01-31"), listing.attributes.get("204"));

        // The listing's page opens the picked store's place from its row.
        ClassifiedActivity shown = Robolectric.buildActivity(ClassifiedActivity.class,
                ClassifiedActivity.createIntent(appRule.application, new Classified(published))).setup().get();
        AppRule.await(() -> shown.classified != null);
        shown.recyclerView.measure(0, 0);
        // A 10000-pixel height makes every detail row exist; the loop starts at 1 to skip row 0
        // and clicks the row named Pick-up store.
        shown.recyclerView.layout(0, 0, 1000, 10000);
        for (int i = 1; i < shown.recyclerView.getAdapter().getItemCount(); i++) {
            RecyclerView.ViewHolder holder = shown.recyclerView.findViewHolderForAdapterPosition(i);
            if (holder instanceof AttributeViewHolder
                    && "Pick-up store".equals(((AttributeViewHolder) holder).nameTextView.getText().toString())) {
                holder.itemView.performClick();
            }
        }
        assertEquals(PlaceActivity.class.getName(), shadowOf(shown).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void anUnverifiedEmailIsSentToVerifyFirst() throws Exception {
        ApiState.User bob = appRule.servers().api.state.users.get(2);
        // Both flags are cleared on the server before signing in, so the account that signIn
        // fetches carries them.
        bob.emailVerified = false;
        bob.phoneVerified = false;
        signIn("bob-token");
        Category phones = new Gson().fromJson("{\"id\":11,\"name\":\"Phones\"}", Category.class);
        PublishClassifiedActivity publish = Robolectric.buildActivity(PublishClassifiedActivity.class,
                PublishClassifiedActivity.createIntent(appRule.application, phones)).setup().get();
        AppRule.await(() -> publish.attributes.size() > 0);
        // The verify banner is visible once attributes load, before any submit.
        assertEquals(View.VISIBLE, publish.verifyLayout.getVisibility());

        publish.onOptionsItemSelected(new RoboMenuItem(R.id.menu_item_submit));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        TextView message = dialog.findViewById(android.R.id.message);
        // Email and phone are both unverified, and the email message is the one shown.
        assertEquals(publish.getString(R.string.post_error_email_not_verified), message.getText().toString());
        // The positive button of this dialog starts EmailVerifyActivity.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(EmailVerifyActivity.class.getName(),
                shadowOf(publish).getNextStartedActivity().getComponent().getClassName());
    }

    private void signIn(String token) throws Exception {
        // Fetches the account for the token synchronously from /api/v2/me/ and saves it with the
        // token, so later screens act as that user.
        Request request = new Request.Builder().url(appRule.servers().api.url() + "/api/v2/me/")
                .header("Authorization", "Token " + token).build();
        String json = new OkHttpClient().newCall(request).execute().body().string();
        AccountStore.getInstance().saveAccount(new Gson().fromJson(json, AccountModel.class), token);
    }

    /** Opens the edit screen from the listing's page, with its photos shown (so in the image cache). */
    private static UpdateClassifiedActivity edit(ClassifiedActivity shown) {
        // The edit menu item starts UpdateClassifiedActivity, which is built from the intent the
        // listing page started.
        shown.onOptionsItemSelected(new RoboMenuItem(R.id.menu_item_edit));
        UpdateClassifiedActivity update = Robolectric.buildActivity(UpdateClassifiedActivity.class,
                shadowOf(shown).getNextStartedActivity()).setup().get();
        AppRule.await(() -> update.attributes.size() > 0);
        // The grid's kept photos have loaded, as a user sees them, into the image cache.
        File cache = new File(update.getCacheDir(), "picasso-cache");
        AppRule.await(() -> update.photos.stream().allMatch(
                photo -> new File(cache, Cache.key(HttpUrl.get(photo.image.getUrl())) + ".1").exists()));
        return update;
    }

    /** The bytes the stand-in holds for one of its media URLs. */
    private byte[] media(String url) {
        // Media URLs start with ApiState.MEDIA; the remainder is the key the server's media map
        // uses.
        return appRule.servers().api.state.media.get(url.substring(ApiState.MEDIA.length()));
    }

    /** Loads the categories as the home screen does at start, and announces them. */
    private void loadCategoriesAsHome() {
        ApiClient api = ApiClient.getInstance();
        Request request = new Request.Builder().url("https://listings.example/api/v11/categories/?country_code=AU").build();
        // The request is enqueued on the app's own HTTP client and parsed by GroupListCallback, so
        // categories arrive asynchronously as they would at start.
        api.httpClient.newCall(request).enqueue(new GroupListCallback(api, new ResultCallback() {
            @Override
            public void onSuccess(Object result) {
                // The repository is filled before the broadcast, so a screen reacting to the
                // broadcast finds the categories there.
                CategoryRepository.getInstance().categories = (List<Category>) result;
                LocalBroadcastManager.getInstance(appRule.application)
                        .sendBroadcast(new Intent("kDownloadCategorySucceedNotification"));
            }

            @Override
            public void onError(ApiResult error) {
                // Any load error fails with the server's message.
                throw new AssertionError(error.getMessage());
            }
        }));
    }

    /** The form row of the named attribute (form rows follow the photo row). */
    private static RecyclerView.ViewHolder row(RecyclerView form, List<AttributeFormField> attributes, String name) {
        // The photo row is position 0, so an attribute's row is its index in attributes plus one.
        // The form scrolls there and is laid out 4000 pixels tall so the holder exists.
        int position = attributes.indexOf(field(attributes, name)) + 1;
        form.scrollToPosition(position);
        form.measure(0, 0);
        form.layout(0, 0, 1000, 4000);
        return form.findViewHolderForAdapterPosition(position);
    }

    private static RecyclerView.ViewHolder row(PublishClassifiedActivity publish, String name) {
        return row(publish.recyclerView, publish.attributes, name);
    }

    private static void fill(PublishClassifiedActivity publish, String name, String text) {
        fill(row(publish, name), text);
    }

    private static void fill(RecyclerView.ViewHolder holder, String text) {
        // Only the two text holder types are handled; any other holder fails on the cast in the
        // else branch.
        if (holder instanceof TextAttributeHolder) {
            ((TextAttributeHolder) holder).editText.setText(text);
        } else {
            ((TextViewAttributeHolder) holder).editText.setText(text);
        }
    }

    private static void chooseOption(PublishClassifiedActivity publish, String name, int position) {
        ((ChoiceViewHolder) row(publish, name)).choiceView.performClick();
        Intent pick = shadowOf(publish).getNextStartedActivityForResult().intent;
        SingleChoiceActivity choice = Robolectric.buildActivity(SingleChoiceActivity.class, pick).setup().get();
        choice.recyclerView.measure(0, 0);
        choice.recyclerView.layout(0, 0, 1000, 1000);
        choice.recyclerView.findViewHolderForAdapterPosition(position).itemView.performClick();
        // Request code 1 routes the single choice back to its row, with the choice screen's own
        // result code and intent.
        publish.onActivityResult(1, shadowOf(choice).getResultCode(), shadowOf(choice).getResultIntent());
    }

    /** Small images in the app's cache, as the picker's content or file Uris. */
    private ArrayList<Uri> images(int count) throws Exception {
        ArrayList<Uri> uris = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            // Files are named by index, so each call overwrites the files that earlier calls wrote
            // under the same names.
            File file = new File(appRule.application.getCacheDir(), "photo" + i + ".png");
            Bitmap bitmap = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
            // Each image gets a colour one step apart, so their bytes differ and can be told apart
            // on the server.
            bitmap.eraseColor(0xff336699 + i);
            try (FileOutputStream out = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            uris.add(Uri.fromFile(file));
        }
        return uris;
    }
}

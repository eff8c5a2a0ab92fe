/*
 * Robolectric tests for the profile edit screen, run against the API server that
 * AppRule.withServers() starts, whose user records the tests read after each save. Both tests sign
 * in user 2, build EditProfileActivity, and lay out its RecyclerView so that field rows exist.
 * They then tap a row, drive or answer the screen it starts, and submit through the menu item. The
 * steps must run in order: rows only exist after measure and layout, and the server's user record
 * only changes once the activity has finished saving.
 */
package com.ralmevan.geclassifiedkit.ui;

import static com.ralmevan.geclassifiedkit.ui.Screens.follow;
import static com.ralmevan.geclassifiedkit.ui.Screens.returnResult;
import static com.ralmevan.geclassifiedkit.ui.Screens.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import account.AccountStore;
import app.profile.holder.EditProfileHolder;
import co.ralmevan.auassistant.R;
import stubs.api.ApiState;
import testing.AppRule;

@RunWith(RobolectricTestRunner.class)
public class EditProfileActivityTest {

    /**
     * The rule supplies the application and the servers; every assertion on server state reads
     * appRule.servers().api.state.
     */
    @Rule
    public final AppRule appRule = new AppRule().withServers();

    /**
     * Taps the avatar row, answers the picker with one 80×60 JPEG, submits, and checks that both
     * the server and the stored account carry a new avatar URL.
     */
    @Test
    public void anAvatarPickedFromThePickerIsSavedWithTheProfile() throws IOException {
        // bob has no phone number yet.
        UserActivityTest.signIn(appRule, 2, "bob-token");
        ApiState.User bob = appRule.servers().api.state.users.get(2);
        // Captured before the save, so that the comparison at the end proves the upload replaced
        // the URL rather than leaving it.
        String before = bob.avatarUrl;
        shadowOf(appRule.application).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        EditProfileActivity edit = Robolectric.buildActivity(EditProfileActivity.class).setup().get();
        RecyclerView fields = edit.recyclerView;
        // Without a measure and a layout the RecyclerView creates no view holders, and
        // findViewHolderForAdapterPosition would return null.
        fields.measure(0, 0);
        fields.layout(0, 0, 1000, 3000);
        // Position 0 is the avatar row, as the picker check that follows confirms.
        fields.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent picker = shadowOf(edit).getNextStartedActivity();
        assertEquals(AppMatisseActivity.class.getName(), picker.getComponent().getClassName());

        File photo = new File(appRule.application.getCacheDir(), "photo.jpg");
        // The image is 80 wide and 60 tall; the width assertion below relies on these numbers.
        Bitmap bitmap = Bitmap.createBitmap(80, 60, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(photo)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        ArrayList<Uri> selection = new ArrayList<>();
        selection.add(Uri.fromFile(photo));
        // The picker's result is delivered under the same "extra_result_selection" key the screen
        // reads, as a list holding the single file Uri.
        shadowOf(edit).receiveResult(picker, Activity.RESULT_OK, new Intent().putParcelableArrayListExtra("extra_result_selection", selection));
        // The source is 80 wide, so a width of 60 shows that the screen reshapes the picked image
        // rather than keeping its size.
        assertEquals(60, edit.avatarBitmap.getWidth());

        shadowOf(edit).clickMenuItem(R.id.menu_item_submit);
        // Submitting uploads and saves asynchronously, so the test waits until the activity
        // finishes before it reads the server record.
        AppRule.await(edit::isFinishing);
        String after = bob.avatarUrl;
        assertNotEquals(before, after);
        // The server stores the URL with the ApiState.MEDIA prefix, while the account holds it
        // under the server's /media/ path, so the prefix is swapped before the two are compared.
        assertEquals(after.replace(ApiState.MEDIA, appRule.servers().api.url() + "/media/"),
                AccountStore.getInstance().account.getAvatarUrl());
        // A non-empty media store shows that the image bytes reached the server, not just a URL
        // change.
        assertTrue(appRule.servers().api.state.media.size() > 0);
    }

    /**
     * Runs the phone verification screens from the profile's phone row, returns through them, then
     * saves the profile and checks the number stays verified on the server.
     */
    @Test
    public void aPhoneNumberVerifiedFromTheScreenStaysVerifiedWhenSaved() {
        UserActivityTest.signIn(appRule, 2, "bob-token");
        ApiState.User bob = appRule.servers().api.state.users.get(2);
        EditProfileActivity edit = Robolectric.buildActivity(EditProfileActivity.class).setup().get();
        edit.recyclerView.measure(0, 0);
        edit.recyclerView.layout(0, 0, 1000, 3000);
        // The phone row verifies a number without saving it; the profile save then keeps it verified.
        ((EditProfileHolder) edit.recyclerView.findViewHolderForAdapterPosition(6)).editText.performClick();
        PhoneNumberActivity number = follow(edit, PhoneNumberActivity.class);
        type(number, R.id.phone_number_edit_text, "0423 987 654");
        number.findViewById(R.id.next_button).performClick();
        // The next button only starts the verify screen after a server round trip, so the test
        // waits for the started intent before following it.
        AppRule.await(() -> shadowOf(number).peekNextStartedActivity() != null);
        PhoneVerifyActivity verify = follow(number, PhoneVerifyActivity.class);
        // The code is the one the server holds for this user, so verification succeeds.
        type(verify, R.id.verification_code_edit_text, bob.smsCode);
        verify.findViewById(R.id.verify_button).performClick();
        AppRule.await(verify::isFinishing);
        // Results are handed back in stack order: first from the verify screen to the number
        // screen, then from the number screen to the profile screen.
        returnResult(number, verify);
        returnResult(edit, number);

        shadowOf(edit).clickMenuItem(R.id.menu_item_submit);
        AppRule.await(edit::isFinishing);
        // The local number typed earlier is stored in international form, with the country code in
        // place of the leading zero.
        assertEquals("+61423987654", bob.phoneNumber);
        assertTrue(bob.phoneVerified);
    }
}

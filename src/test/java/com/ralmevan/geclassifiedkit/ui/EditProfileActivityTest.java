package com.ralmevan.geclassifiedkit.ui;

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
import co.ralmevan.auassistant.R;
import testing.AppRule;

@RunWith(RobolectricTestRunner.class)
public class EditProfileActivityTest {

    @Rule
    public final AppRule appRule = new AppRule().withServers();

    @Test
    public void anAvatarPickedFromThePickerIsSavedWithTheProfile() throws IOException {
        UserActivityTest.signIn(appRule, 1, "alice-token");
        String before = appRule.servers().api.state.users.get(1).avatarUrl;
        shadowOf(appRule.application).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        EditProfileActivity edit = Robolectric.buildActivity(EditProfileActivity.class).setup().get();
        RecyclerView fields = edit.recyclerView;
        fields.measure(0, 0);
        fields.layout(0, 0, 1000, 3000);
        fields.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent picker = shadowOf(edit).getNextStartedActivity();
        assertEquals(AppMatisseActivity.class.getName(), picker.getComponent().getClassName());

        File photo = new File(appRule.application.getCacheDir(), "photo.jpg");
        Bitmap bitmap = Bitmap.createBitmap(80, 60, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(photo)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        ArrayList<Uri> selection = new ArrayList<>();
        selection.add(Uri.fromFile(photo));
        shadowOf(edit).receiveResult(picker, Activity.RESULT_OK, new Intent().putParcelableArrayListExtra("extra_result_selection", selection));
        assertEquals(60, edit.avatarBitmap.getWidth());

        shadowOf(edit).clickMenuItem(R.id.menu_item_submit);
        AppRule.await(edit::isFinishing);
        String after = appRule.servers().api.state.users.get(1).avatarUrl;
        assertNotEquals(before, after);
        assertEquals(after, AccountStore.getInstance().account.getAvatarUrl());
        assertTrue(appRule.servers().api.state.media.size() > 0);
    }
}

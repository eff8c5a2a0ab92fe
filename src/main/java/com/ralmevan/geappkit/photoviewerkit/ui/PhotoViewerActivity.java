/*
 * Shows a list of photos full screen, one per swipeable page, with a black status bar and action
 * bar. createIntent packs the URL list and a start index into the intent, and onCreate reads them
 * back. PhotoPagerAdapter then uses photoUrls for the page count, for building one
 * PhotoViewerFragment per page, and for locating existing pages. The screen closes from the Done
 * menu item or when a page fragment calls onClose.
 */
package com.ralmevan.geappkit.photoviewerkit.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.Window;
import android.view.WindowManager;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import co.ralmevan.auassistant.R;

import com.ralmevan.geappkit.photoviewerkit.ui.view.PhotoViewerViewPager;

import photo.PhotoViewerFragment;

import app.ui.base.BaseActivity;

import androidx.appcompat.app.ActionBar;

import java.util.ArrayList;
import java.util.List;

import me.relex.circleindicator.CircleIndicator;

/*
 Full-screen photo viewer that pages through a list of photo URLs.
 Each page is shown by a PhotoViewerFragment.
 */

public class PhotoViewerActivity extends BaseActivity implements PhotoViewerFragment.OnCloseListener {
    // Data
    public List<String> photoUrls = new ArrayList<>();

    // MARK: Lifecycle

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.photoviewerkit_activity_photo_viewer);

        // Falls back to the first page when the extra is missing.
        int photoIndex = getIntent().getIntExtra(
                "com.ralmevan.geappkit.photo_start_index",
                0
        );
        // Replaces the empty list created with the field, so the adapter works on whatever list
        // the intent carried.
        photoUrls = getIntent().getStringArrayListExtra("com.ralmevan.geappkit.photo_urls");

        // Setup Navigation / Nav Bar
        Window window = getWindow();
        // clear FLAG_TRANSLUCENT_STATUS flag:
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        // let the window draw the system bar background, then change the color
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(Color.BLACK);

        ActionBar navBar = getSupportActionBar();
        if (navBar != null) {
            navBar.setBackgroundDrawable(new ColorDrawable(Color.BLACK));
        }

        PhotoViewerViewPager photoViewPager = (PhotoViewerViewPager)findViewById(
                R.id.photo_view_pager
        );
        CircleIndicator pageIndicator = (CircleIndicator)findViewById(R.id.photo_page_indicator);

        photoViewPager.setAdapter(new PhotoPagerAdapter(getSupportFragmentManager()));
        // The dot indicator is attached only for two or more photos, so a single photo shows no
        // dots.
        if (photoUrls.size() > 1) {
            pageIndicator.setViewPager(photoViewPager);
        }
        // Page 0 is already the pager's default, so the jump is made only for other indices. It
        // must come after setAdapter, because ViewPager ignores setCurrentItem while it has no
        // adapter.
        if (photoIndex != 0) {
            photoViewPager.setCurrentItem(photoIndex);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The inflated menu supplies menu_item_done, which onOptionsItemSelected handles.
        getMenuInflater().inflate(R.menu.photoviewerkit_activity_photo_viewer, menu);
        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    // MARK: View Interaction

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == R.id.menu_item_done) {
            // Return from Photo Viewer Activity
            finish();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    // MARK: Other Event Interaction

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return super.onTouchEvent(ev);
    }

    // MARK: PhotoViewerFragment.OnCloseListener Interface

    @Override
    public void onClose() {
        // Called by a page fragment through PhotoViewerFragment.OnCloseListener. It closes the
        // whole viewer, just as the Done item does.
        finish();
    }

    // MARK: Helper Inner Class Definitions

    public class PhotoPagerAdapter extends FragmentStatePagerAdapter {
        public PhotoPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return photoUrls.size();
        }

        @Override
        public int getItemPosition(Object object) {
            // Example: if the fragment's url is now at index 3 of photoUrls, the pager is told the
            // page belongs at position 3. The cast relies on getItem creating only
            // PhotoViewerFragment pages.
            String url = ((PhotoViewerFragment)object).url;
            int index = photoUrls.indexOf(url);
            if (index >= 0) {
                return index;
            } else {
                // -2 (POSITION_NONE): the page's URL is no longer in the list
                return -2;
            }
        }

        @Override
        public Fragment getItem(int position) {
            // A new fragment is built for each position. The URL is passed in the arguments
            // Bundle, which survives when FragmentStatePagerAdapter destroys and later recreates
            // the page.
            String photoUrl = photoUrls.get(position);
            PhotoViewerFragment fragment = new PhotoViewerFragment();
            Bundle arguments = new Bundle();
            arguments.putString("com.ralmevan.geappkit.photo_url", photoUrl);
            fragment.setArguments(arguments);
            return fragment;
        }
    }

    /**
     * The two extra keys written here must match the ones onCreate reads.
     */
    public static Intent createIntent(Context context, ArrayList<String> photoUrls, int startIndex) {
        Intent intent = new Intent(context, PhotoViewerActivity.class);
        intent.putStringArrayListExtra("com.ralmevan.geappkit.photo_urls", photoUrls);
        intent.putExtra("com.ralmevan.geappkit.photo_start_index", startIndex);
        return intent;
    }
}

// Stand-in for Matisse's MatisseActivity (see com.zhihu.matisse.Matisse): it hands the picking on to
// the system's image picker and returns what was picked as Matisse does.
package com.zhihu.matisse.ui;

import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.zhihu.matisse.MimeType;
import com.zhihu.matisse.internal.entity.SelectionSpec;

import java.util.ArrayList;

/**
 * Asks the system's picker for images of the selection's types and finishes with up to
 * maxSelectable of their Uris under "extra_result_selection"; a cancelled pick finishes cancelled.
 */
public class MatisseActivity extends AppCompatActivity {
    public static final String EXTRA_RESULT_SELECTION = "extra_result_selection";
    private static final int REQUEST_CODE_PICK = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        SelectionSpec spec = SelectionSpec.getInstance();
        if (spec.themeId != 0) {
            setTheme(spec.themeId);
        }
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("image/*");
        if (spec.mimeTypes != null) {
            ArrayList<String> types = new ArrayList<>();
            for (MimeType mimeType : spec.mimeTypes) {
                types.add(mimeType.mimeTypeName);
            }
            intent.putExtra(Intent.EXTRA_MIME_TYPES, types.toArray(new String[0]));
        }
        intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, spec.maxSelectable > 1);
        startActivityForResult(intent, REQUEST_CODE_PICK);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_CODE_PICK) {
            return;
        }
        ArrayList<Uri> selected = new ArrayList<>();
        if (resultCode == RESULT_OK && data != null) {
            // Matisse stops the user at maxSelectable while picking. The system picker can't be
            // capped, so picks beyond the limit are dropped here and the first ones are kept.
            int max = Math.max(1, SelectionSpec.getInstance().maxSelectable);
            ClipData clipData = data.getClipData();
            if (clipData != null) {
                for (int i = 0; i < clipData.getItemCount() && selected.size() < max; i++) {
                    selected.add(clipData.getItemAt(i).getUri());
                }
            } else if (data.getData() != null) {
                selected.add(data.getData());
            }
        }
        if (selected.isEmpty()) {
            setResult(RESULT_CANCELED);
        } else {
            // Only the Uris are returned. Matisse also returns the files' paths under a second
            // extra, which this stub never sets.
            setResult(RESULT_OK, new Intent().putParcelableArrayListExtra(EXTRA_RESULT_SELECTION, selected));
        }
        finish();
    }
}

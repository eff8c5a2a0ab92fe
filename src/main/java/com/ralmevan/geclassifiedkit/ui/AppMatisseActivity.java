package com.ralmevan.geclassifiedkit.ui;

import com.zhihu.matisse.ui.MatisseActivity;

/**
 * The app's image picker: the picker of the selection that the caller set up through Matisse
 * (types, how many, theme). It returns the chosen images' Uris under "extra_result_selection".
 */
public class AppMatisseActivity extends MatisseActivity {
}

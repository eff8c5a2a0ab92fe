/*
 * Lets the user report a classified by picking one of six preset reasons, or typing their own
 * after choosing the last one, and sends the result as a form POST. The adapter and the activity
 * share three fields: selectedReason, which stays -1 until a row is tapped; showCustomReason,
 * which adds a spacer row and a text input row; and customReason, written by the input row as the
 * user types. The submit menu item validates the choice, hides the keyboard, swaps the list for
 * the progress bar and enqueues the request. Its result goes to ReportClassifiedCallback through
 * EmptyAckCallback.
 */
package com.ralmevan.geclassifiedkit.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.appcompat.app.ActionBar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import api.callbacks.ApiClient;
import api.callbacks.EmptyAckCallback;

import app.elralor.list.TextViewAttributeHolder;
import app.ui.callbacks.ErrorHandlingActivity;
import app.ui.callbacks.ReportClassifiedCallback;

import co.ralmevan.auassistant.R;

import app.decoration.RecyclerStyler;

import app.ui.viewholder.SpacerViewHolder;
import rows.ReasonViewHolder;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.Request;

public class ReportClassifiedActivity extends ErrorHandlingActivity {
    public RecyclerView recyclerView;
    public ProgressBar progressBar;

    /**
     * Read from the launching intent in onCreate, falling back to 0 when the extra is missing, and
     * sent as the classified_id form field.
     */
    public int classifiedId;

    public static final int FIRST_PAGE = 0;

    public boolean showCustomReason;
    public int selectedReason;
    public String customReason;

    /**
     * Row position doubles as the reason index: positions 0 to 5 map to the six reason strings in
     * display order, and any other position yields null. The submit handler and the row click both
     * rely on index 5 being the free-text choice.
     */
    public final String getReasonText(int position) {
        switch (position) {
            case 0:
                return getString(R.string.report_classified_illegal);
            case 1:
                return getString(R.string.report_classified_counterfeit);
            case 2:
                return getString(R.string.report_classified_wrong_category);
            case 3:
                return getString(R.string.report_classified_spam);
            case 4:
                return getString(R.string.report_classified_repeated);
            case 5:
                return getString(R.string.report_classified_others);
            default:
                return null;
        }
    }

    public final void showProgress(final boolean show) {
        // Fade the list and the progress bar in or out against each other.
        int shortAnimTime = getResources().getInteger(android.R.integer.config_shortAnimTime);

        // Visibility is set before the fade and again in onAnimationEnd, so once the animation
        // finishes each view is GONE or VISIBLE to match show.
        recyclerView.setVisibility(show ? View.GONE : View.VISIBLE);
        recyclerView.animate().setDuration(shortAnimTime).alpha(
                show ? 0 : 1).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                recyclerView.setVisibility(show ? View.GONE : View.VISIBLE);
            }
        });

        progressBar.setVisibility(show ? View.VISIBLE : View.GONE);
        progressBar.animate().setDuration(shortAnimTime).alpha(
                show ? 1 : 0).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                progressBar.setVisibility(show ? View.VISIBLE : View.GONE);
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_report_classified);

        Intent intent = getIntent();
        classifiedId = intent.getIntExtra("co.ralmevan.assistant.classified_id", 0);

        // -1 marks that no reason has been chosen yet; submitting in that state only shows an
        // error.
        selectedReason = -1;

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        progressBar = (ProgressBar)findViewById(R.id.report_progress_bar);

        recyclerView = (RecyclerView)findViewById(R.id.report_classified_recycler_view);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        RecyclerStyler.apply(ReportClassifiedActivity.this, recyclerView);
        ReportClassifiedAdapter adapter = new ReportClassifiedAdapter();
        recyclerView.setAdapter(adapter);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.activity_report_classified, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.menu_item_submit) {
            // Checks run in order: first no selection, then an empty custom reason. Each failure
            // shows an error and returns true without sending anything.
            if (selectedReason == -1) {
                showError(getString(R.string.report_classified_error_choose_reason));
                return true;
            }

            String reason;
            // Index 5 is the free-text choice: a null or empty customReason is rejected, and
            // otherwise the typed text is sent as it is.
            if (selectedReason == 5) {
                if (TextUtils.isEmpty(customReason)) {
                    showError(getString(R.string.report_classified_error_empty_reason));
                    return true;
                } else {
                    reason = customReason;
                }
            } else {
                // Any other index sends the preset wording; for example, index 3 sends the spam
                // string.
                reason = getReasonText(selectedReason);
            }

            hideKeyboard();

            // The list is hidden behind the progress bar before the request starts, and this
            // method does not switch it back.
            showProgress(true);
            ApiClient api = ApiClient.getInstance();
            ReportClassifiedCallback callback = new ReportClassifiedCallback(this);

            // Form-encoded body with the classified id and the reason.
            String classifiedIdValue = Integer.toString(classifiedId);
            // Two form fields are sent: the id as decimal text, so 42 becomes "42", and the chosen
            // reason wording.
            FormBody formBody = new FormBody.Builder().add("classified_id", classifiedIdValue).add("reason", reason).build();
            Request request = android.support.v4.media.a_2.j(new Request.Builder(),
                    "https://classifieds.example/api/v2/classified-reports/", "POST", formBody);
            Call call = api.httpClient.newCall(request);
            // OkHttp's enqueue runs the call off the calling thread and returns at once, so the
            // menu handler finishes before any response arrives.
            call.enqueue(new EmptyAckCallback(api, callback));

            return true;
        } else if (id == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public class ReportClassifiedAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        public ReportClassifiedAdapter() {
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(ReportClassifiedActivity.this);

            if (viewType == 0) {
                return new ReasonViewHolder(inflater, parent);
            } else if (viewType == 1) {
                return new TextViewAttributeHolder(inflater, parent);
            } else {
                return new SpacerViewHolder(inflater, parent);
            }
        }

        @Override
        public int getItemCount() {
            // There are six reason rows normally; choosing the last reason adds row 6, a spacer,
            // and row 7, the text input, for eight rows in total.
            if (showCustomReason) {
                return 8;
            } else {
                return 6;
            }
        }

        // Rows 0-5 are the reasons; row 7 is the custom reason input, shown with "others".
        @Override
        public int getItemViewType(int position) {
            // Position 6, between the reasons and the input, falls through to type 2 and becomes a
            // SpacerViewHolder.
            if (position >= 0 && position <= 5) {
                return 0;
            } else if (position == 7) {
                return 1;
            } else {
                return 2;
            }
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            int viewType = getItemViewType(position);

            if (viewType == 0) {
                ReasonViewHolder reasonViewHolder = (ReasonViewHolder)holder;

                String reason = getReasonText(position);
                // The row whose position equals selectedReason is bound as checked; while
                // selectedReason is -1, no row is.
                if (position == selectedReason) {
                    reasonViewHolder.bind(reason, true);
                } else {
                    reasonViewHolder.bind(reason, false);
                }

                reasonViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A tap records the position as the selection and shows the input only for
                        // position 5. notifyDataSetChanged then rebinds every row, so the old
                        // check clears and the count moves between 6 and 8.
                        selectedReason = position;
                        if (position == 5) {
                            showCustomReason = true;
                        } else {
                            showCustomReason = false;
                        }
                        notifyDataSetChanged();
                    }
                });
            } else if (viewType == 1) {
                TextViewAttributeHolder attributeHolder = (TextViewAttributeHolder)holder;
                attributeHolder.editText.setHint(R.string.report_reason_of_report);
                // The listener is set on every bind, so whichever holder shows row 7 writes its
                // text into customReason.
                attributeHolder.listener = new TextViewAttributeHolder.TextValueListener() {
                    @Override
                    public void onValueChanged(String value) {
                        // customReason keeps its value if another reason is picked later; it is
                        // only read while selectedReason is 5.
                        customReason = value;
                    }
                };
            }
        }
    }
}

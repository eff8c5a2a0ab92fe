/*
 * Lets the user report a community topic or reply by picking one of six preset reasons, or typing
 * a custom one, and posting it to the server. onCreate reads the topic or reply id from the
 * intent. ReportAdapter lists the reasons, records the tapped row in selectedReason, and adds a
 * text field when the last option is chosen. The submit menu item checks the choice, swaps the
 * list for the progress bar with setLoading and enqueues an asynchronous POST whose result goes to
 * a CommunityReportCallback holding this activity. getReasonText maps a row position to its reason
 * string for both binding and submission, so the two stay in step.
 */
package com.ralmevan.geclassifiedkit.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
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
import api.callbacks.EmptyBodyCallback;

import app.ui.callbacks.CommunityReportCallback;
import app.ui.callbacks.ErrorHandlingActivity;

import co.ralmevan.auassistant.R;

import app.ui.viewholder.SpacerViewHolder;
import rows.ReasonViewHolder;
import app.elralor.list.TextViewAttributeHolder;
import app.decoration.RecyclerStyler;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.Request;

public class CommunityReportActivity extends ErrorHandlingActivity {
    /**
     * Default value for this activity.
     */
    public static final int
            DEFAULT_VALUE = 0;

    /**
     * Stays 0 when the intent carries no topic id. Submission only posts a topic report when this
     * is above zero, and it takes precedence over replyId.
     */
    public int topicId = DEFAULT_VALUE;

    /**
     * Used only when topicId is not above zero; a reply report is posted when this is above zero.
     */
    public int replyId = DEFAULT_VALUE;

    /**
     * Position of the tapped reason row, 0 to 5, or -1 when nothing is chosen yet.
     */
    public int selectedReason;

    public ProgressBar progressBar;

    public RecyclerView recyclerView;

    /**
     * True exactly when selectedReason is 5; getItemCount uses it to add the spacer and text field
     * rows.
     */
    public boolean customReasonSelected;

    /**
     * Copied from the text field on every edit, so it is null until the user types and keeps its
     * last value if another reason is picked later.
     */
    public String customReason;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_community_report);

        // Created with either a topic id or a reply id to report
        this.topicId = getIntent().getIntExtra("co.ralmevan.assistant.topic_id", DEFAULT_VALUE);
        this.replyId = getIntent().getIntExtra("co.ralmevan.assistant.reply_id", DEFAULT_VALUE);
        // -1 means no reason chosen, which makes the submit action show an error instead of
        // posting.
        this.selectedReason = -1;


        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        this.progressBar = findViewById(R.id.community_report_progress_bar);
        this.recyclerView = findViewById(R.id.community_report_recycler_view);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
        this.recyclerView.setLayoutManager(layoutManager);
        RecyclerStyler.apply(this, this.recyclerView);

        RecyclerView.Adapter adapter = new ReportAdapter();
        this.recyclerView.setAdapter(adapter);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The inflated menu provides the submit item handled in onOptionsItemSelected.
        getMenuInflater().inflate(R.menu.activity_community_report, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.menu_item_submit) {
            if (this.selectedReason == -1) {
                showError(getString(R.string.report_classified_error_choose_reason));
                return true;
            }

            String reason;
            // Row 5 is the "others" option: its label is not sent; the typed text is, and a null
            // or empty value is rejected by TextUtils.isEmpty.
            if (this.selectedReason == 5) {
                if (TextUtils.isEmpty(this.customReason)) {
                    showError(getString(R.string.report_classified_error_empty_reason));
                    return true;
                }
                reason = this.customReason;
            } else {
                // Preset reasons send the localized label of the row, for example selecting row 3
                // posts the spam string as the reason field.
                reason = getReasonText(this.selectedReason);
            }

            // Submit
            hideKeyboard();
            // setLoading(false) is not called in this class; the CommunityReportCallback built
            // below is handed this activity.
            this.setLoading(true);
            // A positive topicId wins when both ids are set; the form carries topic_id and reason.
            if (this.topicId > 0) {
                ApiClient apiClient = ApiClient.getInstance();
                int topicId = this.topicId;
                CommunityReportCallback callback = new CommunityReportCallback(this);
                String topicIdValue = Integer.toString(topicId);
                FormBody formBody = new FormBody.Builder().add("topic_id", topicIdValue).add("reason", reason).build();
                Request request = android.support.v4.media.a_2.j(new Request.Builder(),
                    "https://service.example/api/v2/community-topic-reports/", "POST", formBody);
                // The call is enqueued, so it runs asynchronously and this method returns at once;
                // EmptyBodyCallback receives both the client and the report callback.
                Call call = apiClient.httpClient.newCall(request);
                EmptyBodyCallback handler = new EmptyBodyCallback(apiClient, callback);
                call.enqueue(handler);
            } else if (this.replyId > 0) {
                ApiClient apiClient = ApiClient.getInstance();
                int replyId = this.replyId;
                CommunityReportCallback callback = new CommunityReportCallback(this);
                String replyIdValue = Integer.toString(replyId);
                FormBody formBody = new FormBody.Builder().add("reply_id", replyIdValue).add("reason", reason).build();
                Request request = android.support.v4.media.a_2.j(new Request.Builder(),
                    "https://service.example/api/v2/community-reply-reports/", "POST", formBody);
                Call call = apiClient.httpClient.newCall(request);
                EmptyBodyCallback handler = new EmptyBodyCallback(apiClient, callback);
                call.enqueue(handler);
            }


            // The event is consumed in every branch, including when neither id is above zero and
            // no request is sent.
            return true;
        } else if (id == android.R.id.home) {
            finish();
            return true;
        }


        return super.onOptionsItemSelected(item);
    }

    public final void setLoading(final boolean loading) {
        // Both fades use the platform's short animation time so the list and progress bar
        // cross-fade together.
        int shortAnimationDuration = getResources().getInteger(android.R.integer.config_shortAnimTime);
        // Visibility is set immediately and set again in onAnimationEnd, so the final state holds
        // once the alpha fade finishes.
        this.recyclerView.setVisibility(loading ? View.GONE : View.VISIBLE);
        this.recyclerView.animate().setDuration(shortAnimationDuration).alpha(loading ? 0 : 1)
            .setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    CommunityReportActivity.this.recyclerView.setVisibility(loading ? View.GONE : View.VISIBLE);
                }
            });

        // The progress bar mirrors the list: shown and fading in while loading, hidden and fading
        // out otherwise.
        this.progressBar.setVisibility(loading ? View.VISIBLE : View.GONE);
        this.progressBar.animate().setDuration(shortAnimationDuration).alpha(loading ? 1 : 0)
            .setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    CommunityReportActivity.this.progressBar.setVisibility(loading ? View.VISIBLE : View.GONE);
                }
            });
    }

    public class ReportAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(CommunityReportActivity.this);
            // Type 0 is a reason row, type 1 the custom text field, anything else a spacer,
            // matching getItemViewType.
            if (viewType == 0) {
                return new ReasonViewHolder(inflater, parent);
            } else if (viewType == 1) {
                return new TextViewAttributeHolder(inflater, parent);
            } else {
                return new SpacerViewHolder(inflater, parent);
            }
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            final int viewType = this.getItemViewType(position);
            if (viewType == 0) {
                ReasonViewHolder reasonHolder = (ReasonViewHolder) holder;

                // The position doubles as the reason index because rows 0 to 5 are exactly the six
                // reasons.
                String reasonText = getReasonText(position);
                // The check mark follows selectedReason, so only one row shows as selected after
                // each refresh.
                if (position == selectedReason) {
                    reasonHolder.bind(reasonText, true);
                } else {
                    reasonHolder.bind(reasonText, false);
                }

                reasonHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The position is captured at bind time; the full refresh below rebinds
                        // every row, so the captured positions stay current.
                        CommunityReportActivity.this.selectedReason = position;

                        if (CommunityReportActivity.this.selectedReason == 5) {
                            CommunityReportActivity.this.customReasonSelected = true;
                        } else {
                            CommunityReportActivity.this.customReasonSelected = false;
                        }

                        // A full refresh both moves the check mark and, when selection enters or
                        // leaves row 5, changes the item count between 6 and 8.
                        ReportAdapter.this.notifyDataSetChanged();
                    }
                });
            } else if (viewType == 1) {
                TextViewAttributeHolder reportHintViewHolder = (TextViewAttributeHolder) holder;
                // The hint is set and the listener replaced on every bind, so each edit copies the
                // current text into customReason.
                reportHintViewHolder.editText.setHint(R.string.report_reason_of_report);
                reportHintViewHolder.listener = new TextViewAttributeHolder.TextValueListener() {
                    @Override
                    public void onValueChanged(String value) {
                        CommunityReportActivity.this.customReason = value;
                    }
                };
            }
        }

        @Override
        public int getItemCount() {
            // Tapping row 5 gives 8 rows: reasons at 0 to 5, a spacer at 6 and the text field at
            // 7. Tapping any other reason drops back to 6 rows and removes the field.
            if (CommunityReportActivity.this.customReasonSelected) {
                return 8;
            } else {
                return 6;
            }
        }

        @Override
        public int getItemViewType(int position) {
            switch (position) {
                case 0:
                case 1:
                case 2:
                case 3:
                case 4:
                case 5:
                    return 0;
                case 7:
                    return 1;
                case 6:
                default:
                    return 2;
            }
        }
    }

    /**
     * Returns null for positions outside 0 to 5, which only spacer and text field rows have.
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
}

package app.profile.holder;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import co.ralmevan.auassistant.R;

/**
 * A field of the profile editor: its title and its value, which the user edits in place or, with
 * the chevron shown, on another screen. Each edit goes to listener.
 */
public class EditProfileHolder extends RecyclerView.ViewHolder {

    /**
     * Receives the field's text after each change.
     */
    public interface OnFieldEditedListener {
        void onFieldEdited(EditText editText, String text);
    }

    public TextView titleView;
    public EditText editText;
    public View chevronView;
    public OnFieldEditedListener listener;

    public EditProfileHolder(LayoutInflater inflater, ViewGroup parent) {
        super(inflater.inflate(R.layout.list_item_edit_profile, parent, false));

        titleView = (TextView) itemView.findViewById(R.id.edit_profile_title_text_view);
        editText = (EditText) itemView.findViewById(R.id.edit_profile_edit_text);
        chevronView = itemView.findViewById(R.id.edit_profile_chevron_view);
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (listener != null) {
                    listener.onFieldEdited(editText, s.toString());
                }
            }
        });
    }

    /**
     * The listener of an earlier field is dropped first, so the new value is not reported as an
     * edit of that field; the caller sets this field's listener and chevron after the call.
     */
    public void bind(String title, String value, String hint) {
        listener = null;
        titleView.setText(title);
        editText.setText(value);
        editText.setHint(hint);
        editText.setOnClickListener(null);
        chevronView.setVisibility(View.INVISIBLE);
    }
}

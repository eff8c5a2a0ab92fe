/*
 * Binds a free-text attribute to a single edit field and passes each change to a listener as a
 * plain string. bind detaches the watcher while it sets the hint, length limit and stored value,
 * then reattaches it. That way, loading a stored value is not reported as an edit.
 */
package app.elralor.list;

import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import co.ralmevan.auassistant.R;

import app.model.AttributeFormField;

public class TextViewAttributeHolder extends RecyclerView.ViewHolder {
    public interface TextValueListener {
        void onValueChanged(String value);
    }

    /**
     * May be null, in which case changes are dropped.
     */
    public TextValueListener listener;
    public TextWatcher watcher;

    public EditText editText;

    public TextViewAttributeHolder(LayoutInflater inflater, ViewGroup parent) {
        super(inflater.inflate(R.layout.elralor_list_item_text_view_attribute, parent, false));
        editText = (EditText) this.itemView.findViewById(R.id.attribute_edit_text);
        this.watcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) { }

            @Override
            public void afterTextChanged(Editable s) {
                // Fires on each change, for example once per typed character, and always with the
                // whole current text.
                if (listener != null) {
                    listener.onValueChanged(s.toString());
                }
            }
        };
        this.editText.addTextChangedListener(this.watcher);
    }

    public void bind(AttributeFormField item) {
        // Must come before setText below, which would otherwise report the loaded value.
        editText.removeTextChangedListener(watcher);
        editText.setHint(item.getDescription());
        if (item.getMaxLength() > 0) {
            editText.setFilters(new InputFilter[]{ new InputFilter.LengthFilter(item.getMaxLength())});
        } else {
            // A max length of zero or less falls back to 4096 characters.
            editText.setFilters(new InputFilter[]{ new InputFilter.LengthFilter(4096)});
        }
        // Set after the filter, so a recycled row's old length limit can't cut the stored value.
        editText.setText(item.defaultValue);
        editText.addTextChangedListener(this.watcher);
    }
}

/*
 * Shows one attribute as a label, an edit field and an optional unit, and reports each edit to a
 * listener. The watcher is created once; bind detaches it while loading the field's hint, length
 * limit, stored value, unit and input type, then reattaches it. That way, loading the stored text
 * is not reported as a user edit. The field type picks numeric, decimal, phone or plain text
 * input. A unit shows only for integer or decimal fields of the default attribute type that have a
 * non-empty unit.
 */
package app.elralor.list;

import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import co.ralmevan.auassistant.R;

import app.model.AttributeFormField;
import app.model.AttributeFormFieldType;
import app.model.AttributeType;

public class TextAttributeHolder extends RecyclerView.ViewHolder {
    public interface TextAttributeListener {
        void onValueChanged(EditText editText, String value);
    }

    /**
     * May be null. Edits are then ignored, while the watcher stays attached without calling
     * anything.
     */
    public TextAttributeListener listener;
    public TextWatcher watcher;

    public TextView nameText;
    public TextView unitText;
    public EditText editText;

    public TextAttributeHolder(LayoutInflater inflater, ViewGroup parent) {
        super(inflater.inflate(R.layout.elralor_list_item_text_attribute, parent, false));
        nameText = (TextView) this.itemView.findViewById(R.id.attribute_name_text_view);
        editText = (EditText) this.itemView.findViewById(R.id.attribute_edit_text);
        unitText = (TextView) this.itemView.findViewById(R.id.attribute_unit_text_view);

        this.watcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) { }

            @Override
            public void afterTextChanged(Editable s) {
                if (listener != null) {
                    // Detached so that the listener may change the text without re-entering here.
                    editText.removeTextChangedListener(this);
                    // The listener gets the field itself, so it can read or rewrite the text
                    // directly.
                    listener.onValueChanged(editText, s.toString());
                    editText.addTextChangedListener(this);
                }
            }
        };
        this.editText.addTextChangedListener(this.watcher);
    }

    public void bind(AttributeFormField item) {
        nameText.setText(item.getName());
        // Detached before any text change below; otherwise setText would fire afterTextChanged and
        // report the loaded value as an edit.
        editText.removeTextChangedListener(watcher);
        editText.setHint(item.getDescription());
        if (item.getMaxLength() > 0) {
            editText.setFilters(new InputFilter[]{ new InputFilter.LengthFilter(item.getMaxLength())});
        } else {
            // A field without a positive limit, for example a max length of 0 or -1, falls back to
            // 4096 characters.
            editText.setFilters(new InputFilter[]{ new InputFilter.LengthFilter(4096)});
        }
        // Set after the filter, so a recycled row's old length limit can't cut the stored value.
        editText.setText(item.defaultValue);

        // Integer and decimal fields follow the same unit rules and differ only in whether a
        // decimal point can be typed.
        if (item.getFieldType() == AttributeFormFieldType.AttributeFormFieldTypeInteger.getValue()) {
            if (item.getType() == AttributeType.AttributeTypeDefault.getValue()) {
                if (!TextUtils.isEmpty(item.getUnit())) {
                    unitText.setText(item.getUnit());
                    unitText.setVisibility(View.VISIBLE);
                } else {
                    unitText.setVisibility(View.GONE);
                }
            } else {
                unitText.setVisibility(View.GONE);
            }
            editText.setInputType(InputType.TYPE_CLASS_NUMBER);
        } else if (item.getFieldType() == AttributeFormFieldType.AttributeFormFieldTypeDecimal.getValue()) {
            if (item.getType() == AttributeType.AttributeTypeDefault.getValue()) {
                if (!TextUtils.isEmpty(item.getUnit())) {
                    unitText.setText(item.getUnit());
                    unitText.setVisibility(View.VISIBLE);
                } else {
                    unitText.setVisibility(View.GONE);
                }
            } else {
                unitText.setVisibility(View.GONE);
            }
            editText.setInputType((InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL));
        } else {
            // Non-numeric fields never show a unit, even when the field defines one.
            unitText.setVisibility(View.GONE);
            if (item.getType() == AttributeType.AttributeTypePhoneNumber.getValue()) {
                editText.setInputType(InputType.TYPE_CLASS_PHONE);
            } else {
                editText.setInputType(InputType.TYPE_CLASS_TEXT);
            }
        }

        // Reattached last, so only edits made after binding reach the listener.
        this.editText.addTextChangedListener(this.watcher);
    }

    public void setTextSize(float textSize) {
        this.nameText.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
    }
}

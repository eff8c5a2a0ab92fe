package app.elralor.list;

import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.CheckBox;

import androidx.recyclerview.widget.RecyclerView;

import co.ralmevan.auassistant.R;

import app.model.AttributeFormField;

/**
 * Form row for a yes/no field: a check box labelled with the field's name. The state lives in the
 * field's editable flag.
 */
public class BooleanViewHolder extends RecyclerView.ViewHolder {

    public CheckBox checkBox;

    public BooleanViewHolder(LayoutInflater inflater, ViewGroup parent) {
        super(inflater.inflate(R.layout.elralor_list_item_boolean_attribute, parent, false));
        this.checkBox = (CheckBox) this.itemView.findViewById(R.id.attribute_check_box);
    }

    /**
     * The listener of an earlier field is dropped before the box is set, so that field does not
     * take this one's state; the caller sets the new listener after the call.
     */
    public void bind(AttributeFormField field) {
        this.checkBox.setOnCheckedChangeListener(null);
        this.checkBox.setText(field.getName());
        this.checkBox.setChecked(field.editable);
    }

    public void setTextSize(float textSize) {
        this.checkBox.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
    }
}

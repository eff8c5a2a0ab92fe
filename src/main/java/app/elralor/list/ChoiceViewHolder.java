package app.elralor.list;

import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import co.ralmevan.auassistant.R;

import app.model.AttributeFormField;

/**
 * Form row for a field whose value is picked on another screen: the field's name and the current
 * value. The whole row is one button, read under several names.
 */
public class ChoiceViewHolder extends RecyclerView.ViewHolder {

    public TextView nameText;
    public TextView valueText;
    public View container;
    public View choiceView;
    public View button;

    public ChoiceViewHolder(LayoutInflater inflater, ViewGroup parent) {
        super(inflater.inflate(R.layout.elralor_list_item_single_choice_attribute, parent, false));
        this.nameText = (TextView) this.itemView.findViewById(R.id.attribute_name_text_view);
        this.valueText = (TextView) this.itemView.findViewById(R.id.attribute_value_text_view);
        this.container = this.choiceView = this.button = this.itemView.findViewById(R.id.attribute_choice_button);
    }

    /**
     * The value shown is the field's display text, set when a choice comes back.
     */
    public void bind(AttributeFormField field) {
        this.nameText.setText(field.getName());
        this.valueText.setText(field.defaultValue);
    }

    public void setTextSize(float textSize) {
        this.nameText.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
        this.valueText.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
    }
}

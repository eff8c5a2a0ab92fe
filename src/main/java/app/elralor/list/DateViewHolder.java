package app.elralor.list;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import co.ralmevan.auassistant.R;

import app.model.AttributeFormField;
import app.util.DateFormatter;

/**
 * Form row for a date field: the field's name and the chosen date. The whole row is the button
 * that opens the date picker; the value and the button are read under two names each.
 */
public class DateViewHolder extends RecyclerView.ViewHolder {

    public TextView nameText;
    public TextView textView;
    public TextView valueText;
    public View dateView;
    public View container;

    public DateViewHolder(LayoutInflater inflater, ViewGroup parent) {
        super(inflater.inflate(R.layout.elralor_list_item_date_attribute, parent, false));
        this.nameText = (TextView) this.itemView.findViewById(R.id.attribute_name_text_view);
        this.textView = this.valueText = (TextView) this.itemView.findViewById(R.id.attribute_value_text_view);
        this.dateView = this.container = this.itemView.findViewById(R.id.attribute_date_button);
    }

    /**
     * No date chosen yet shows an empty value.
     */
    public void bind(AttributeFormField field) {
        this.nameText.setText(field.getName());
        this.valueText.setText(field.createdDate == null ? null : DateFormatter.formatDate(field.createdDate));
    }
}

package attributeholder;

import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.recyclerview.widget.RecyclerView;

import co.ralmevan.auassistant.R;

/**
 * The button at the end of the filter form that applies it.
 */
public class FilterButtonHolder extends RecyclerView.ViewHolder {
    public Button button;

    public FilterButtonHolder(LayoutInflater inflater, ViewGroup parent) {
        super(inflater.inflate(R.layout.elralor_list_item_filter_button, parent, false));

        button = (Button) itemView.findViewById(R.id.filter_button);
    }
}

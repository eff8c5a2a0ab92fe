package viewholders;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import co.ralmevan.auassistant.R;

import app.elralor.list.ChoiceHolder;
import app.model.OptionSelection;

import java.util.List;

/**
 * A grid-choice attribute of a listing: its name and the chosen options, three to a row. The
 * caller sets selections and sizes the row to fit them.
 */
public class GridChoiceViewHolder extends RecyclerView.ViewHolder {
    public Context context;
    public TextView nameTextView;
    public RecyclerView recyclerView;

    public List<OptionSelection> selections;
    /**
     * Text size of the options in sp; zero keeps the size from their layout.
     */
    public float textSize = 0;

    public GridChoiceViewHolder(LayoutInflater inflater, ViewGroup parent, Context context) {
        super(inflater.inflate(R.layout.elralor_list_item_multiple_choice_attribute, parent, false));
        this.context = context;

        nameTextView = (TextView) itemView.findViewById(R.id.attribute_name_text_view);
        recyclerView = (RecyclerView) itemView.findViewById(R.id.attribute_recycler_view);
        // The grid never scrolls inside the listing; the row is made tall enough for it.
        recyclerView.setLayoutManager(new GridLayoutManager(context, 3) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        });
        recyclerView.setAdapter(new SelectionAdapter());
    }

    public class SelectionAdapter extends RecyclerView.Adapter<ChoiceHolder> {
        @Override
        public int getItemCount() {
            return selections == null ? 0 : selections.size();
        }

        @Override
        public ChoiceHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ChoiceHolder(LayoutInflater.from(context), parent);
        }

        @Override
        public void onBindViewHolder(ChoiceHolder holder, int position) {
            if (textSize != 0) {
                holder.textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
            }
            holder.textView.setText(selections.get(position).getOption().getName());
            holder.setSelected(true);
        }
    }
}

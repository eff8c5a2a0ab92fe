/*
 * Shows one attribute as a name above a three-column grid of options that toggle when tapped. bind
 * copies the field's options into choices and marks each one selected when its id appears in the
 * field's selectedOptions. It then resizes the row to fit every grid row and refreshes the inner
 * adapter, which reads choices and textSize from this holder. Each tap flips the option's flag
 * and, if a listener is set, passes it the full list of selected options.
 */
package app.elralor.list;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import co.ralmevan.auassistant.R;

import app.model.AttributeFormField;
import app.model.AttributeOption;

import java.util.ArrayList;
import java.util.List;

public class MultipleChoiceAttributeHolder extends RecyclerView.ViewHolder {
    public interface SelectionListener {
        void onSelectionChanged(List<AttributeOption> selectedOptions);
    }

    public Context context;
    public TextView  nameText;
    public RecyclerView recyclerView;

    /**
     * Shared with the inner adapter. It stays null until bind gets a field that has options, and
     * the adapter reports zero items while it is null.
     */
    public List<AttributeOption> choices;
    /**
     * Applied to choice labels only when non-zero. setTextSize below changes only the name label,
     * so this field must be set directly.
     */
    public float textSize = 0;

    public SelectionListener listener;

    public MultipleChoiceAttributeHolder(LayoutInflater inflater, ViewGroup parent, Context context) {
        super(inflater.inflate(R.layout.elralor_list_item_multiple_choice_attribute, parent, false));
        this.context = context;

        nameText = (TextView) this.itemView.findViewById(R.id.attribute_name_text_view);
        this.recyclerView = (RecyclerView) this.itemView.findViewById(R.id.attribute_recycler_view);
        // Vertical scrolling is off so the grid never scrolls inside the outer list; bind sizes
        // the row to show every option instead.
        this.recyclerView.setLayoutManager(new GridLayoutManager(context, 3) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        });
        this.recyclerView.setAdapter(new MultipleChoiceAdapter());
    }

    public void bind(AttributeFormField item) {
        nameText.setText(item.getName());
        if (item.getOptions() != null) {
            List<AttributeOption> list = new ArrayList<>();
            for (AttributeOption option : item.getOptions()) {
                // Cleared first because the flag lives on the option objects themselves and may
                // still hold a value from an earlier bind.
                option.selected = false;
                if (item.selectedOptions != null) {
                    for (AttributeOption selected: item.selectedOptions) {
                        if (selected.getId() == option.getId()) {
                            option.selected = true;
                            break;
                        }
                    }
                }
                list.add(option);
            }
            choices = list;

            // Grow the item so that all rows of three choices fit without scrolling.
            int rowCount = (choices.size() - 1) / 3 + 1;
            // Each row counts as 40 dp plus 10 dp overall, scaled by density below. For example, 7
            // choices give (7-1)/3+1 = 3 rows, 130 dp, and 390 px at density 3.0. An empty option
            // list still gives one row, because (0-1)/3 is 0 in integer division.
            int height = rowCount * 40 + 10;
            float density = context.getResources().getDisplayMetrics().density;
            // This cast requires the row's layout params to be RecyclerView.LayoutParams, so the
            // holder only works inside a RecyclerView.
            ViewGroup.MarginLayoutParams params = (RecyclerView.LayoutParams) itemView.getLayoutParams();
            params.height = Math.round((int) (height * density + 0.5f));
            itemView.setLayoutParams(params);

            RecyclerView.Adapter adapter = recyclerView.getAdapter();
            adapter.notifyDataSetChanged();
        }
    }

    public void setTextSize(float textSize) {
        this.nameText.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
    }

    public class MultipleChoiceAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        @Override
        public int getItemCount() {
            return (choices == null) ? 0 : choices.size();
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            ChoiceHolder holder1 = (ChoiceHolder) holder;
            AttributeOption option = choices.get(position);

            if (textSize != 0) {
                holder1.textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
            }

            String name = option.getName();
            holder1.textView.setText(name);
            // The click listener below captures this same option object, so a tap updates the
            // entry that bind stored in choices.
            holder1.setSelected(option.selected);

            holder1.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The view and the shared flag flip together, so a later rebind after
                    // scrolling shows the same state.
                    if (option.selected) {
                        holder1.setSelected(false);
                        option.selected = false;
                    } else {
                        holder1.setSelected(true);
                        option.selected = true;
                    }

                    if (listener != null) {
                        // The list is rebuilt from all choices on every tap, so the listener
                        // receives the complete current selection in display order, not just the
                        // tapped option.
                        List<AttributeOption> selectedOpitions = new ArrayList<>();
                        for (AttributeOption o: choices) {
                            if (o.selected) {
                                selectedOpitions.add(o);
                            }
                        }
                        listener.onSelectionChanged(selectedOpitions);
                    }
                }
            });
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(context);
            return new ChoiceHolder(inflater, parent);
        }
    }
}

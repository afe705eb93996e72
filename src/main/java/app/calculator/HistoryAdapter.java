/*
 * RecyclerView adapter over a list of history strings in which a null entry stands for a loading
 * row. getItemViewType picks the row type for each entry, onCreateViewHolder inflates the matching
 * layout, and onBindViewHolder fills in text only for text rows. The list is held by reference, so
 * the owner changes it directly and then calls the notify methods.
 */
package app.calculator;

import in.android.calculator.R;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

public class HistoryAdapter extends RecyclerView.Adapter {
    /**
     * A raw list whose non-null entries are cast to String at bind time; any other type throws
     * ClassCastException there.
     */
    public List items;
    /**
     * The view types: 0 for text and 1 for progress.
     */
    private final int VIEW_TYPE_ITEM = 0;
    private final int VIEW_TYPE_PROGRESS = 1;

    private class ItemViewHolder extends RecyclerView.ViewHolder {
        TextView textView;

        public ItemViewHolder(View view) {
            super(view);
            this.textView = view.findViewById(R.id.history_item_text);
        }
    }

    private class ProgressViewHolder extends RecyclerView.ViewHolder {
        ProgressBar progressBar;

        public ProgressViewHolder(View view) {
            super(view);

            this.progressBar = view.findViewById(R.id.history_progress_bar);
        }
    }

    public HistoryAdapter(List list) {
        this.items = list;
    }

    private void bindItemViewHolder(ItemViewHolder itemViewHolder, int position) {

        // position indexes items directly, so the list and the adapter's notifications must stay
        // in step.
        itemViewHolder.textView.setText((String) this.items.get(position));
    }

    /**
     * Progress rows carry no data, so there is nothing to bind.
     */
    private void bindProgressViewHolder(ProgressViewHolder progressViewHolder, int position) {
    }

    @Override
    public int getItemCount() {
        List list = this.items;
        // A null list counts as empty, so no rows are asked for.
        if (list == null) {
            return 0;
        }
        return list.size();
    }

    @Override
    public int getItemViewType(int position) {
        // A null entry stands for the loading indicator
        if (this.items.get(position) == null) {
            // Type 1 makes onCreateViewHolder inflate the progress layout; every other entry is type 0.
            return VIEW_TYPE_PROGRESS;
        }
        return VIEW_TYPE_ITEM;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof ItemViewHolder) {
            bindItemViewHolder((ItemViewHolder) holder, position);
        } else if (holder instanceof ProgressViewHolder) {
            bindProgressViewHolder((ProgressViewHolder) holder, position);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        if (viewType == VIEW_TYPE_ITEM) {
            return new ItemViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.history_text_row, viewGroup, false));
        }
        // Any view type other than 0 gets the progress layout.
        return new ProgressViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.history_progress_row, viewGroup, false));
    }
}

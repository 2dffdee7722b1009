/*
 * Supplies a RecyclerView with rows for the demo device's visible, non-beta filters, optionally
 * narrowed to one category. The constructor takes a snapshot of the filtered list once. Each bind
 * goes through getPresenter, which pairs the filter at that position with the current
 * FilterItemHandler, and that presenter fills the FilterViewHolder. Callers use
 * updateFilterItemView to have a single row rebound after its state changes.
 */
package com.melsazo.hereactivelistening.welcome;

import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.melsazo.here.model.impl.DemoDevice;
import com.melsazo.here.model.impl.FilterImpl;
import com.melsazo.hereactivelistening.R;
import com.melsazo.hereactivelistening.dashboard.presenters.FilterItemPresenter;
import com.melsazo.hereactivelistening.filters.FilterViewHolder;

import java.util.ArrayList;
import java.util.List;

public class DummyFiltersAdapter extends RecyclerView.Adapter<FilterViewHolder> {


    /**
     * Fixed at construction, and positions index it directly, so an overridden getItemCount must
     * not exceed its size.
     */
    List<FilterImpl> filters;
    int categoryId;
    SparseArray<FilterItemPresenter> presenters;
    FilterItemPresenter.FilterItemHandler filterItemHandler;

    public DummyFiltersAdapter(FilterItemPresenter.FilterItemHandler filterItemHandler, int categoryId) {
        super();
        this.categoryId = categoryId;
        filters = new ArrayList<>();
        // Keeps only filters that are visible, not beta and that have a category; for example,
        // categoryId 2 keeps a category-2 filter and drops a category-5 one.
        for (FilterImpl filter : DemoDevice.sDefaultDemoDevice.getSupportedFilters()) {
            if (!filter.isVisible() || filter.isBeta()) {
                continue;
            }
            if (filter.getCategoryId() != null) {
                // -1 accepts filters of every category
                if (filter.getCategoryId() == this.categoryId || this.categoryId == -1) {
                    filters.add(filter);
                }
            }
        }
        presenters = new SparseArray<>(filters.size());
        setFilterItemHandler(filterItemHandler);
    }



    @Override
    public int getItemCount() {
        return this.filters.size();
    }


    /**
     * Returning the position gives every row its own view type, so a holder inflated for one
     * position is never recycled into another.
     */
    @Override
    public int getItemViewType(int position) {
        return position;
    }

    @Override
    public FilterViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View root = LayoutInflater.from(parent.getContext()).inflate(R.layout.filter_list_item, parent, false);
        return new FilterViewHolder(root);
    }

    @Override
    public void onBindViewHolder(FilterViewHolder holder, int position) {
        // Passes null payloads, so a full bind and a partial bind take the same presenter path.
        onBindViewHolder(holder, position, null);
    }

    @Override
    public void onBindViewHolder(FilterViewHolder holder, int position, List<Object> payloads) {
        FilterItemPresenter presenter = getPresenter(position);
        presenter.bind(holder, payloads);
        holder.itemView.setClickable(false);
    }

    /**
     * Affects presenters built by getPresenter after this call.
     */
    public void setFilterItemHandler(FilterItemPresenter.FilterItemHandler filterItemHandler) {
        this.filterItemHandler = filterItemHandler;
    }

    public FilterImpl getFilter(int position) {
        return filters.get(position);
    }

    /**
     * Matches by equals and rebinds only the first equal row; a filter that is not in the list
     * causes no notification.
     */
    public void updateFilterItemView(FilterImpl filter) {
        for (int i = 0; i < filters.size(); i++) {
            FilterImpl f = filters.get(i);
            if (f.equals(filter)) {
                notifyItemChanged(i);
                break;
            }
        }
    }

    FilterItemPresenter getPresenter(int position) {
        FilterItemPresenter presenter = presenters.get(position);
        // When no presenter is held for the position, a new one is built from that position's
        // filter and the current handler.
        if (presenter == null) {
            presenter = new FilterItemPresenter(filters.get(position), this.filterItemHandler);
        }
        return presenter;
    }
}

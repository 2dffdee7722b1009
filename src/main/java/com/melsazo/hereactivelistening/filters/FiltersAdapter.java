/*
 * Backs a RecyclerView list with the filters supported by the app model's active or demo device,
 * keeping only those in one category, or in every category when categoryId is -1. The list is
 * empty until an ActiveDeviceChangedEvent reaches onDeviceUpdated over the Otto bus. That event is
 * only received between onStart and onStop, which register and unregister the adapter.
 * onDeviceUpdated rebuilds and sorts the list, and binding hands each row to a FilterItemPresenter
 * made from that row's filter and the current handler.
 */
package com.melsazo.hereactivelistening.filters;

import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.melsazo.here.model.impl.FilterImpl;
import com.melsazo.here.model.interfaces.IAppModel;
import com.melsazo.hereactivelistening.R;
import com.melsazo.hereactivelistening.dashboard.presenters.FilterItemPresenter;
import com.squareup.otto.Bus;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class FiltersAdapter extends RecyclerView.Adapter<FilterViewHolder> {

    SparseArray<FilterItemPresenter> presenters;
    FilterItemPresenter.FilterItemHandler filterItemHandler;
    IAppModel appModel;
    Bus bus;
    List<FilterImpl> filters;
    /**
     * A value of -1 matches filters of any category instead of one category id.
     */
    int categoryId;


    /**
     * Constructor
     */
    public FiltersAdapter(IAppModel appModel, Bus bus,
                          FilterItemPresenter.FilterItemHandler filterItemHandler,
                          int categoryId) {
        this.categoryId = categoryId;
        this.appModel = appModel;
        this.bus = bus;
        filters = new ArrayList<>();
        presenters = new SparseArray<>(filters.size());
        setFilterItemHandler(filterItemHandler);
    }


    /**
     * Adapter lifecycle methods
     */
    public void onStart() {
        // The adapter must be registered here before onDeviceUpdated can fill the list; before
        // that getItemCount returns 0.
        bus.register(this);
    }

    public void onStop() {
        bus.unregister(this);
    }


    /**
     * RecyclerView.Adapter method implementations
     */
    @Override
    public int getItemCount() {
        return filters.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Each position is its own view type, so RecyclerView only reuses a holder for the same
        // position.
        return position;
    }

    @Override
    public FilterViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.filter_list_item, parent, false);
        return new FilterViewHolder(view);
    }

    @Override
    public void onBindViewHolder(FilterViewHolder holder, int position) {
        // The payload-free bind goes through the payload overload, passing null as the payloads.
        onBindViewHolder(holder, position, null);
    }

    @Override
    public void onBindViewHolder(FilterViewHolder holder, int position, List<Object> payloads) {
        getPresenter(position).bind(holder, payloads);
    }


    /**
     * Other public methods
     */
    public void setFilterItemHandler(FilterItemPresenter.FilterItemHandler filterItemHandler) {
        this.filterItemHandler = filterItemHandler;
    }

    public FilterImpl getFilter(int position) {
        return filters.get(position);
    }

    /**
     * Matches with equals and refreshes only the first equal filter; if no filter matches, nothing
     * is notified.
     */
    public void updateFilterItemView(FilterImpl impl) {
        for (int i = 0; i < filters.size(); i++) {
            if (filters.get(i).equals(impl)) {
                notifyItemChanged(i);
                break;
            }
        }
    }


    /**
     * Helper methods
     */

    /**
     * Each filter item view is backed by a presenter. Returns the presenter stored for
     * the position, or a new one for the filter at that position if none is stored.
     */
    FilterItemPresenter getPresenter(int position) {
        FilterItemPresenter presenter = presenters.get(position);
        if (presenter == null) {
            // The new presenter takes the handler current at bind time, so a handler set later
            // through setFilterItemHandler applies to rows bound after that.
            presenter = new FilterItemPresenter(filters.get(position), filterItemHandler);
        }
        return presenter;
    }


     //Event Listener Methods

    /*
      Update the filter list, called on Event Bus from App Model
     */
    @Subscribe
    public void onDeviceUpdated(IAppModel.ActiveDeviceChangedEvent event) {
        // The same list instance is cleared and refilled, so filters from the previous device do
        // not remain.
        filters.clear();
        List<FilterImpl> filterImplsList = appModel.getActiveOrDemoDevice().getSupportedFilters();
        for (FilterImpl filterImpl : filterImplsList) {
            // The null check on the category id comes before the == comparison, which unboxes it
            // and would throw on null. For example, with categoryId 2, a visible non-beta filter
            // of category 2 is kept and one of category 3 is dropped.
            if (filterImpl.isVisible()
                    && !filterImpl.isBeta()
                    && filterImpl.getCategoryId() != null
                    && (filterImpl.getCategoryId() == categoryId || categoryId == -1)) {
                filters.add(filterImpl);
            }
        }
        // Sorts by comparing the localized names with compareTo, so row order follows the names
        // and not the device's order.
        Collections.sort(filters, new Comparator() {
            @Override
            public int compare(Object o, Object o1) {
                return compareByLocalizedName((FilterImpl) o, (FilterImpl) o1);
            }

            public int compareByLocalizedName(FilterImpl filter1, FilterImpl filter2) {
                return filter1.getLocalizedName().compareTo(filter2.getLocalizedName());
            }
        });

        // The whole list is replaced, so every row is invalidated rather than single items.
        notifyDataSetChanged();
    }
}

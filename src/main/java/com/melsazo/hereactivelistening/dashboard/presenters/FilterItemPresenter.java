/*
 * Binds one filter into a FilterViewHolder: the name text, a transition name taken from the filter
 * id, the selected state reported by the handler, and a click listener that forwards to the
 * handler. The filter is mutable through setFilter, so one presenter cached on a reused view can
 * serve different filters. A null handler is replaced with a no-op instance.
 */
package com.melsazo.hereactivelistening.dashboard.presenters;

import android.support.annotation.NonNull;
import android.support.v4.view.ViewCompat;
import android.view.View;

import com.melsazo.here.model.impl.FilterImpl;
import com.melsazo.hereactivelistening.filters.FilterViewHolder;

import java.util.List;

public class FilterItemPresenter {
    private FilterImpl filter;
    private FilterItemHandler handler;

    public FilterItemPresenter(@NonNull FilterImpl filter, FilterItemHandler handler) {
        this.filter = filter;

        setFilterItemHandler(handler);
    }

    public void bind(final FilterViewHolder holder, final List<Object> payloads) {
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The filter field is read when the click happens, not at bind time, so a later
                // setFilter changes which filter is reported even without a rebind.
                FilterItemPresenter.this.handler.onFilterClick(filter, holder);
            }
        });

        holder.mNameTextView.setText(filter.getLocalizedName());
        // Gives each item a transition name from its filter id, which shared-element transitions
        // use to match views.
        ViewCompat.setTransitionName(holder.itemView, filter.getFilterId());

        // The active state is queried only here, so a change in the handler's answer shows after
        // the next bind.
        holder.mFilterAnimWidget.setSelected(handler.isFilterActive(filter));
    }

    public void setFilter(@NonNull FilterImpl filter) {
        this.filter = filter;
    }

    public void setFilterItemHandler(FilterItemHandler handler) {
        this.handler = (handler == null) ? FilterItemHandler.sNullHandler : handler;
    }

    public interface FilterItemHandler {
        /**
         * Reports every filter as inactive and ignores clicks.
         */
        FilterItemHandler sNullHandler = new FilterItemHandler() {
            @Override
            public boolean isFilterActive(FilterImpl filter) {
                return false;
            }

            @Override
            public void onFilterClick(@NonNull FilterImpl filter, FilterViewHolder viewHolder) {

            }
        };

        boolean isFilterActive(FilterImpl filter);
        void onFilterClick(@NonNull FilterImpl filter, final FilterViewHolder viewHolder);
    }
}
